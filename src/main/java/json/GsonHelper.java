/*
 * Wraps a single Gson instance for writing objects to JSON and reading them back.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** The app's JSON reader and writer, on Gson. */
public class GsonHelper {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Only this overload turns Gson's unchecked JsonParseException into the checked
     * DataParseException; the Class overload lets it propagate.
     */
    public <T> T fromJson(String json, Type typeOfT) throws DataParseException {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonParseException e) {
            throw new DataParseException(e);
        }
    }
}
