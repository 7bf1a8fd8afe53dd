package cast;

/**
 * Told of the Cast state (1: no devices available, 2: not connected, 3: connecting, 4: connected).
 */
public interface CastStateListener extends com.google.android.gms.cast.framework.CastStateListener {
}
