// Stand-in for the ad SDK's native ad loader (the SDK is not in this build): a request answers at
// once with a plain placeholder ad; no request goes to any ad network.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(StaticNativeAd nativeAd);
    }

    private final MoPubNativeNetworkListener listener;

    /**
     * The placeholder needs neither the context nor the ad unit id.
     */
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Keywords only steer a real ad server's choice, so the placeholder ignores them.
     */
    public void makeRequest(String keywords) {
        StaticNativeAd placeholder = new StaticNativeAd() {
        };
        placeholder.title = "Ad";
        placeholder.text = "A placeholder in place of a native ad";
        placeholder.callToAction = "More";
        // The listener gets the ad within makeRequest itself, never later and never as a failure,
        // unlike the SDK.
        listener.onNativeLoad(placeholder);
    }
}
