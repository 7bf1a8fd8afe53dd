/*
 * Holds a login reply's status, secret, token and nonce. isOk accepts only a case-insensitive "ok"
 * status together with a non-empty secret.
 */
package data.model;

import android.text.TextUtils;

import app.util.StringUtils;

public class LoginResponse {

    private String status;
    private String secret;
    private String token;
    @SuppressWarnings("unused")
    private String nonce;

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isOk() {
        return "ok".equalsIgnoreCase(status) && !TextUtils.isEmpty(getSecret());
    }

    public void setToken(final String token) {
        // Null or empty tokens are ignored and keep the previous value. Any other token is stored
        // after passing through StringUtils.capitalize.
        if (!TextUtils.isEmpty(token)) {
            this.token = StringUtils.capitalize(token);
        }
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    public void setNonce(final String nonce) {
        this.nonce = nonce;
    }
}
