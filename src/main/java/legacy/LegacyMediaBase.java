/*
 * Deprecated subclass of MediaBase that adds no members.
 */
package legacy;

import mediacore.MediaBase;

@Deprecated
public class LegacyMediaBase extends MediaBase {
}
