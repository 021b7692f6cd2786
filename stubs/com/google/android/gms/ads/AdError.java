// Stand-in for the Google Mobile Ads SDK (an ad service, not served with this API): only what
// TelvoLiaAdmob calls. No network: each result is posted to the main thread after the call returns.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This is always null in this stub, whereas the SDK returns any underlying cause.
     */
    public AdError getCause() {
        return null;
    }
}
