package json;

/** Thrown by GsonHelper when a JSON text cannot be read into the type asked for. */
public class DataParseException extends Exception {
    public DataParseException(Throwable cause) {
        // The Gson error is kept as the cause, with its message and stack.
        super(cause);
    }
}
