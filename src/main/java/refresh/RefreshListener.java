/*
 * A single callback, onRefresh, taking no arguments and returning nothing.
 */
package refresh;

public interface RefreshListener {
    void onRefresh();
}
