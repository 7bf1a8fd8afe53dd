/*
 * Returns the Cast framework's process-wide CastContext for the given context, passing straight
 * through to CastContext.getSharedInstance.
 */
package cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Hands out the Cast framework's shared context.
 */
public class CastContextHolder {

    public static CastContext getInstance(Context context) {
        return CastContext.getSharedInstance(context);
    }
}
