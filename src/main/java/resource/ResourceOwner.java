package resource;

/**
 * Marks the holder that a shared resource belongs to.
 */
public interface ResourceOwner {
}
