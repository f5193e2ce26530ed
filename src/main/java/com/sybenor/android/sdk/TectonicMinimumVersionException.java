package com.sybenor.android.sdk;

/**
 * Raised with code APPLICATION_OUT_OF_DATE (-1003), which isSdkError does not count, so it never
 * triggers a reconnect.
 */
public class TectonicMinimumVersionException extends TectonicException {
    // Application Version Meta-Data.
    public int currentVersionCode;
    public int minimumVersionCode;
    public String upgradeUrl;

    public TectonicMinimumVersionException(int currentVersionCode, int minimumVersionCode, String upgradeUrl) {
        // Message example: current 12, minimum 15 gives "Version is out of date: 12. Requires v15.
        // (-1003)" once getMessage appends the code.
        super("Version is out of date: " + currentVersionCode + ". Requires v" + minimumVersionCode + ".", TectonicException.APPLICATION_OUT_OF_DATE);
        this.currentVersionCode = currentVersionCode;
        this.minimumVersionCode = minimumVersionCode;
        this.upgradeUrl = upgradeUrl;
    }

    /** Return the version code of the application that triggered this exception. */
    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    /** Return the minimum application version supported by the tectonic configuration. */
    public int getMinimumVersionCode() {
        return minimumVersionCode;
    }


    /** Return the URL where the latest version of the application can be found. */
    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
