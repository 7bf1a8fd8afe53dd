/*
 * Wraps an Android Uri as an immutable value used for both page ids and API URLs. Its Builder
 * wraps Uri.Builder so that one URL can be derived from another. toBuilder starts from the current
 * URI, so callers can append segments or parameters to a base, such as the API root, without
 * changing that base. Equality and hashing use the full string, so the same URI spelled
 * differently (other parameter order or other encoding) counts as a different value.
 */
package api;

import android.net.Uri;

import java.util.List;

/**
 * The app's URI, for page ids (http://&lt;type&gt;/&lt;segments&gt;?&lt;params&gt;, the type being
 * the host) and for API requests alike. Two are equal when their strings are.
 */
public final class ApiSession {

    private final Uri uri;

    private ApiSession(Uri uri) {
        this.uri = uri;
    }

    public static ApiSession parse(String uri) {
        return new ApiSession(Uri.parse(uri));
    }

    public String getScheme() {
        return uri.getScheme();
    }

    /**
     * The page type: the URI's host.
     */
    public String getType() {
        return uri.getHost();
    }

    public List<String> getPathSegments() {
        return uri.getPathSegments();
    }

    public int getPathSegmentCount() {
        return uri.getPathSegments().size();
    }

    /**
     * Returns the first decoded value for key, or null when the key is absent.
     */
    public String getQueryParameter(String key) {
        return uri.getQueryParameter(key);
    }

    public String getEncodedQuery() {
        return uri.getEncodedQuery();
    }

    public Builder toBuilder() {
        return new Builder(uri.buildUpon());
    }

    @Override
    public boolean equals(Object o) {
        // toString on another ApiSession returns its uri's string, so this compares the two full
        // strings.
        return o instanceof ApiSession && uri.toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return uri.toString().hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    public static final class Builder {

        private final Uri.Builder builder;

        public Builder() {
            this(new Uri.Builder());
        }

        private Builder(Uri.Builder builder) {
            this.builder = builder;
        }

        public Builder setScheme(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        /**
         * Sets the page type, which is the URI's host.
         */
        public Builder setPath(String type) {
            // encodedAuthority takes the text as already encoded, so it is not escaped.
            builder.encodedAuthority(type);
            return this;
        }

        /**
         * Appends a path as it is: "me/history" stays two segments.
         */
        public Builder appendSegment(String path) {
            builder.appendEncodedPath(path);
            return this;
        }

        /**
         * Appends one segment, encoding any slash in it.
         */
        public Builder appendPath(String segment) {
            builder.appendPath(segment);
            return this;
        }

        public Builder addQueryParam(String key, String value) {
            builder.appendQueryParameter(key, value);
            return this;
        }

        /**
         * Replaces the whole query with already-encoded text, so parameters added before this call
         * are lost.
         */
        public Builder setQuery(String query) {
            builder.encodedQuery(query);
            return this;
        }

        /**
         * Rebuilds the query from a snapshot, re-appending every parameter except key with all its
         * values, grouped by first appearance. For example, ?a=1&b=2&a=3 without b becomes
         * ?a=1&a=3. Values are decoded and then encoded again, so their escaping may change.
         */
        public Builder removeQueryParam(String key) {
            // build() does not consume the builder, so the same builder is cleared and refilled
            // below.
            Uri current = builder.build();
            builder.clearQuery();
            for (String name : current.getQueryParameterNames()) {
                if (!name.equals(key)) {
                    for (String value : current.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value);
                    }
                }
            }
            return this;
        }

        public ApiSession build() {
            return new ApiSession(builder.build());
        }
    }
}
