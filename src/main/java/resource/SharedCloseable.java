/*
 * Hands out one shared instance: of ignores both arguments and returns it, the constructor stores
 * nothing, and close has no effect.
 */
package resource;

import java.io.Closeable;

public final class SharedCloseable implements Closeable {

  private static final SharedCloseable INSTANCE = new SharedCloseable(false, null);

  private SharedCloseable(boolean isStaticWrapper, ResourceOwner ownerToken) {
  }

  public static SharedCloseable of(boolean isStaticWrapper, ResourceReleaser resourceReleaser) {
    return INSTANCE;
  }

  @Override
  public final void close() {
  }
}
