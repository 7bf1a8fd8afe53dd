/*
 * Optional options type that SignInApi uses as the parameter of INTERNAL_API.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

public final class InternalOptions
        implements Api.ApiOptions.Optional {

    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
