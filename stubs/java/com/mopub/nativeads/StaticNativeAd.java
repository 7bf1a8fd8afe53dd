// Stand-in for the ad SDK's static native ad (the SDK is not in this build): the ad source that
// creates one fills in its texts, image URLs and style extras.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticNativeAd extends BaseNativeAd {

    protected String title;
    protected String text;
    protected String callToAction;
    protected String mainImageUrl;
    protected String iconImageUrl;
    protected String privacyInformationIconImageUrl;
    protected String privacyInformationIconClickThroughUrl;
    protected final Map<String, Object> extras = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getPrivacyInformationIconImageUrl() {
        return privacyInformationIconImageUrl;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return privacyInformationIconClickThroughUrl;
    }

    /**
     * Returns the live map, so callers' changes reach this ad; the SDK's getExtras returns a copy
     * instead.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }
}
