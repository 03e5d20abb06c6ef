/*
 * Stand-in (stubs/, see README) for the Google Mobile Ads SDK's AdRequest: the ad service is not
 * rebuilt here. It holds nothing and is never sent anywhere.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
