package fensaza.data.enumdata;

/**
 * Where downloads are stored. The code is the external_memory value of the download tables
 * ("2" = removable memory).
 */
public enum StorageType {
    INTERNAL("1"),
    EXTERNAL("2");

    private final String code;

    StorageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
