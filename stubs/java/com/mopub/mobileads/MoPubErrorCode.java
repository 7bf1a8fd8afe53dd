// Stand-in for the ad SDK's banner error codes (the SDK is not in this build). The placeholder
// banner never fails, so no code is ever reported.
package com.mopub.mobileads;

/**
 * Has no constants, unlike the SDK's enum.
 */
public enum MoPubErrorCode {
}
