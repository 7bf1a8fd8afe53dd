/*
 * Deprecated subclass of PlayerBase that adds no members.
 */
package legacy;

import player.PlayerBase;

@Deprecated
public class LegacyPlayerBase extends PlayerBase {
}
