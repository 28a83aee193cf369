package fensaza.data.enumdata;

/**
 * The tab a study was started from (tab ids of NewjkTabControl). Any other tab is ETC.
 */
public enum TabLocation {
    HOME(401),
    CLASSROOM(405),
    DOWNLOAD(428),
    CONFIG(420),
    ETC(0);

    private final int tabId;

    TabLocation(int tabId) {
        this.tabId = tabId;
    }

    public int getTabId() {
        return tabId;
    }

    public static TabLocation valueOf(int tabId) {
        for (TabLocation location : values()) {
            if (location.tabId == tabId) {
                return location;
            }
        }
        return ETC;
    }
}
