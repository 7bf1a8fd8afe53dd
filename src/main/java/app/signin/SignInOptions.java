/*
 * Value object for sign-in options with nine fields. equals and hashCode both cover all nine, so
 * instances can serve as map keys or be compared by value.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.signin.zaf;

public final class SignInOptions implements Api.ApiOptions.Optional, Api.ApiOptions {

    /**
     * Shared instance built with false or null for every argument.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean requestProfile;

    private final boolean requestEmail;

    private final String serverClientId;

    private final boolean forceCodeForRefreshToken;

    private final boolean forceAccountSelection;

    private final String hostedDomain;

    private final String accountName;

    /**
     * Boxed so the value can be null, which Objects.equal and Objects.hashCode handle.
     */
    private final Long expirationTimeMillis;

    private final Long refreshTimeMillis;

    @Override
    public final boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof SignInOptions)) return false;
        SignInOptions signinoptions = (SignInOptions) object;
        // Objects.equal is null-safe for the String and Long fields and autoboxes the booleans.
        // Two instances are therefore equal when every field pair matches, with null matching
        // null.
        return Objects.equal(requestProfile, signinoptions.requestProfile) && Objects.equal(requestEmail, signinoptions.requestEmail) && Objects.equal(serverClientId, signinoptions.serverClientId) && Objects.equal(forceCodeForRefreshToken, signinoptions.forceCodeForRefreshToken) && Objects.equal(forceAccountSelection, signinoptions.forceAccountSelection) && Objects.equal(hostedDomain, signinoptions.hostedDomain) && Objects.equal(accountName, signinoptions.accountName) && Objects.equal(expirationTimeMillis, signinoptions.expirationTimeMillis) && Objects.equal(refreshTimeMillis, signinoptions.refreshTimeMillis);
    }
    @Override
    public final int hashCode() {
        // Hashes the same nine fields as equals, in declaration order, so equal instances always
        // get equal hashes.
        return Objects.hashCode(new Object[] {
                Boolean.valueOf(requestProfile), Boolean.valueOf(requestEmail), serverClientId, Boolean.valueOf(forceCodeForRefreshToken), Boolean.valueOf(forceAccountSelection), hostedDomain, accountName, expirationTimeMillis, refreshTimeMillis
        });
    }

    // The arguments are ignored; every option keeps its default value.
    SignInOptions(boolean flag, boolean flag1, String s, boolean flag2, String s1, String s2, boolean flag3, Long long1, Long long2, zaf token) {
        requestProfile = false;
        requestEmail = false;
        serverClientId = null;
        forceCodeForRefreshToken = false;
        forceAccountSelection = false;
        hostedDomain = null;
        accountName = null;
        expirationTimeMillis = null;
        refreshTimeMillis = null;
    }
}
