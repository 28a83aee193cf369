package fensaza.exception;

/**
 * Not an error: passed to LogSendManager so that a debug event carries the stack trace of the
 * place that logged it.
 */
public class DebugException extends Exception {
    public DebugException() {
        super("DEBUG");
    }
}
