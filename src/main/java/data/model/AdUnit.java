/*
 * Builds ad unit descriptions from JSON, choosing a subclass by "item_type" and, for native units,
 * by "id". It then fills the shared id, position, repeat and keywords fields. Unknown types or ids
 * yield null rather than an exception.
 */
package data.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnit {

    private String adUnitId;

    private String keywords;

    private int position;

    private int repeat;

    public static AdUnit fromJson(final JSONObject json, final boolean bottomBanner) throws JSONException {

        if (json == null) {
            return null;
        }

        AdUnit adUnit = null;
        // Both "item_type" and "id" are required: getString throws JSONException when either is
        // missing, even for types that never look at the id.
        final String itemType = json.getString("item_type");
        final String itemId = json.getString("id");

        switch (itemType) {

            case "mopub_unit":
                adUnit = new StandardAdUnit();
                break;

            case "mopub_unit_native":
                // Example: item_type "mopub_unit_native" with id "mopub_unit_medium" gives a
                // MediumAdUnit. With id "mopub_unit_small" it gives a NativeAdUnit whose small
                // flag is bottomBanner. Any other id leaves adUnit null.
                switch (itemId) {
                    case "mopub_unit_small":
                        adUnit = new NativeAdUnit(bottomBanner);
                        break;

                    case "mopub_unit_medium":
                        adUnit = new MediumAdUnit();
                        break;
                }
                break;
        }

        if (adUnit == null) {
            return null;
        }

        // "ad_unit_id" is mandatory and throws when absent. Position and repeat default to 0 and
        // keywords to an empty string.
        adUnit.setAdUnitId(json.getString("ad_unit_id"));
        adUnit.setPosition(json.optInt("ad_unit_pos"));
        adUnit.setRepeat(json.optInt("ad_unit_repeat"));
        adUnit.setKeywords(json.optString("keywords"));

        return adUnit;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getPosition() {
        return position;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setRepeat(final int repeat) {
        this.repeat = repeat;
    }
}
