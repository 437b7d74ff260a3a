/*
 * Routing rule for one host. It holds a replacement host, a key into HostRegistry's URL table, an
 * enabled flag and a version, plus a cache key derived from them.
 */
package com.app.http;

import android.text.TextUtils;

class HostRule {
    private String host;
    private String key;
    private boolean enabled;
    private int version;
    private volatile String cacheKey;

    HostRule(String host, String key, boolean enabled, int version) {
        this.host = host;
        this.key = key;
        this.enabled = enabled;
        this.version = version;

        // None of the fields is reassigned after construction, so the cache key computed here
        // stays consistent with them.
        this.cacheKey = buildCacheKey();
    }

    public String getKey() {
        return key;
    }

    public String getHost() {
        return host;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Parts are joined with underscores, and the key part is omitted when empty. For example, key
     * "api", enabled, version 3 gives "api_1_3", while no key, disabled, version 0 gives "0_0".
     */
    private String buildCacheKey() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(key)) {
            builder.append(key);
            builder.append("_");
        }

        builder.append(enabled ? "1" : "0");
        builder.append("_");
        builder.append(version);
        return builder.toString();
    }
}
