package fensaza.library;

/**
 * What the web page does when the player returns. CALLBACK carries the name of the script
 * function to run; the name is shared process-wide, as SyncedReceiver sets it on the constant.
 */
public enum PlayAfterAction {
    NONE,
    REFRESH,
    CALLBACK;

    private String callbackName;

    public String getCallbackName() {
        return callbackName;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }
}
