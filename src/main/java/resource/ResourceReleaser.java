/*
 * Callback interface with one method, called with the resource of type T to release.
 */
package resource;

/**
 * Frees a resource once no one holds it any more.
 */
public interface ResourceReleaser<T> {

  void release(T resource);
}
