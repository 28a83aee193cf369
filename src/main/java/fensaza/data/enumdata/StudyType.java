package fensaza.data.enumdata;

/**
 * Kind of the last study kept for quick study. The code is what the history table stores.
 */
public enum StudyType {
    REGULAR(0),
    MICRO(1);

    private final int code;

    StudyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code is a regular course, the study type of every history before MICRO.
     */
    public static StudyType valueOf(int code) {
        return code == MICRO.code ? MICRO : REGULAR;
    }
}
