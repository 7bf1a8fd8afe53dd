/*
 * Checks how AdUnit.fromJson picks a subclass from item_type and id, using JSON that always
 * carries unit id u and position 3.
 */
package data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class AdUnitRulesTest {

    private static AdUnit parse(String type, String id, boolean bottomBanner) throws Exception {
        return AdUnit.fromJson(new JSONObject().put("item_type", type).put("id", id).put("ad_unit_id", "u")
                .put("ad_unit_pos", 3), bottomBanner);
    }

    @Test
    public void theTypeAndIdChooseTheKindOfUnit() throws Exception {
        AdUnit standard = parse("mopub_unit", "mopub_unit_small", false);
        assertTrue(standard instanceof StandardAdUnit);
        assertEquals(3, standard.getPosition());
        // The JSON has no repeat or keywords key, so the parsed unit falls back to repeat 0 and no
        // keywords.
        assertEquals(0, standard.getRepeat());
        assertEquals("", standard.getKeywords());

        // For small native units the bottomBanner flag alone decides isSmall; a large id, or any
        // other item type, yields null rather than a unit.
        assertTrue(((NativeAdUnit) parse("mopub_unit_native", "mopub_unit_small", true)).isSmall());
        assertFalse(((NativeAdUnit) parse("mopub_unit_native", "mopub_unit_small", false)).isSmall());
        assertTrue(parse("mopub_unit_native", "mopub_unit_medium", false) instanceof MediumAdUnit);
        assertNull(parse("mopub_unit_native", "mopub_unit_large", false));
        assertNull(parse("video", "mopub_unit_small", false));
    }
}
