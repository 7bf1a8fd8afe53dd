/*
 * An immutable holder of one ad session's id, set once and read back unchanged.
 */
package ads;

/**
 * One ad session, known to the page's script by its id.
 */
public final class AdContext {

  private final String sessionId;

  public AdContext(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }
}
