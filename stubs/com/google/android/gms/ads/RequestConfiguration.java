// Stand-in for the Google Mobile Ads SDK (an ad service, not served with this API): only what
// TelvoLiaAdmob calls. No network: each result is posted to the main thread after the call returns.
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {

    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static final class Builder {

        /**
         * This is null unless set, whereas the SDK's builder starts with an empty list.
         */
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
