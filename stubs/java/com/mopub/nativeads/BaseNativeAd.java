// Stand-in for the ad SDK's base native ad (the SDK is not in this build).
package com.mopub.nativeads;

/**
 * Empty, unlike the SDK's class with prepare, clear and destroy.
 */
public abstract class BaseNativeAd {
}
