/*
 * Wraps an ad session's verification scripts in a read-only map.
 */
package ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an ad session asks of its page: the verification scripts to inject, each under its key.
 */
public final class AdRequest {

  private final Map<String, ScriptSource> scripts;

  public AdRequest(Map<String, ScriptSource> scripts) {
    // The map is copied into a LinkedHashMap first, so later changes to the caller's map don't
    // show here and its iteration order is kept.
    this.scripts = Collections.unmodifiableMap(new LinkedHashMap<>(scripts));
  }

  public Map<String, ScriptSource> getScripts() {
    return scripts;
  }
}
