/*
 * Orders Scope objects by their scope URI strings in natural String order. It is a raw Comparator,
 * so a non-Scope argument throws ClassCastException, and INSTANCE is its only instance.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {

  private ScopeComparator() {
  }

  @Override
  public final int compare(Object first, Object second) {
    Scope firstScope = (Scope) first;
    Scope secondScope = (Scope) second;
    return firstScope.getScopeUri().compareTo(secondScope.getScopeUri());
  }

  public static final ScopeComparator INSTANCE = new ScopeComparator();
}
