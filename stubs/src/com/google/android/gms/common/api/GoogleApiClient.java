/*
 * Stand-in for Google Play services' GoogleApiClient (not served here, and no such service on
 * these machines). It connects to nothing; it only lets Act_Main's onStart / onStop run.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Builds even with no API added, whereas Play services' builder throws then.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
