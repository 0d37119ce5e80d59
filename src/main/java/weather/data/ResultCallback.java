/*
 * Receives one request's outcome: a success flag and a result object.
 */
package weather.data;

public interface ResultCallback {
    void onResult(boolean isSuccess, Object result);
}
