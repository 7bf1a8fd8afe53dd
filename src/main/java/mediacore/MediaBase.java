package mediacore;

/**
 * Root of the media types; it has no members of its own.
 */
public class MediaBase {
}
