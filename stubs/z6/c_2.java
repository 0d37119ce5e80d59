/*
 * Stand-in for Firebase's `Firebase` entry object (firebase-common KTX), which no registry serves:
 * the receiver that `Firebase.app` (z6.n_2.a) is called on.
 */
package z6;

public final class c_2 {
    public static final c_2 a = new c_2();

    private c_2() {
    }
}
