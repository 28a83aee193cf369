package fensaza.exception;

/**
 * An error whose message is shown to the user in a toast.
 */
public class ToToastException extends Exception {
    public ToToastException(String message) {
        super(message);
    }
}
