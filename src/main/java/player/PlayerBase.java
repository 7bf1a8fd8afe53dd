package player;

/**
 * Root of the player types; it has no members of its own.
 */
public class PlayerBase {
}
