// Stand-in for the ad SDK's argument checks (the SDK is not in this build).
package com.mopub.common;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Only checkNotNull; the SDK's class has more checks.
     */
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Parameter must not be null");
        }
    }
}
