/*
 * Receives a request's result or failure code, tagged with its request type.
 */
package weather.data;

public interface WeatherCallback {
    void onSuccess(RequestType requestType, String response, String extraParam);
    void onFailure(RequestType requestType, int errorCode, String errorMessage);
}
