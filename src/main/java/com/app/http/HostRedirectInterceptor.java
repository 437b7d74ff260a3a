/*
 * OkHttp interceptor that retargets a request using the HostRule that HostRegistry holds for the
 * request's host. If the rule's key maps to a root URL whose host or scheme differs from the
 * request's, the request is sent to that root's scheme, host and port. Otherwise, a non-empty
 * replacement host on the rule is applied. Requests whose host has no rule pass through unchanged.
 */
package com.app.http;

import android.text.TextUtils;

import com.app.http.common.util.StringUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HostRedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String scheme = request.url().scheme();
        String host = request.url().host();

        HostRule hostRule = HostRegistry.rules.get(host);
        if (hostRule != null) {
            HttpUrl specRootUrl = null;
            if (StringUtils.hasText(hostRule.getKey())) {
                // The URL table is read under the HotRefreshHelper read lock, so a lookup does not
                // overlap a writer that holds the matching write lock.
                HotRefreshHelper.lockHolder.readLock().lock();
                try {
                    specRootUrl = HostRegistry.urls.get(hostRule.getKey());
                } finally {
                    HotRefreshHelper.lockHolder.readLock().unlock();
                }
            }

            if (specRootUrl != null) {
                // Only host and scheme are compared. A root that matches both but has a different
                // port does not trigger the redirect above.
                boolean isTarget = specRootUrl.host().equals(host)
                        && specRootUrl.scheme().equals(scheme);
                if (!isTarget) {
                    HttpUrl url = request.url().newBuilder()
                            .scheme(specRootUrl.scheme())
                            .host(specRootUrl.host())
                            .port(specRootUrl.port())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }
            // Reached when the rule has no root URL or the request already targets it. Only the
            // host changes here; the scheme, port, path and query are kept.
            if (!TextUtils.isEmpty(hostRule.getHost())) {
                host = hostRule.getHost();
                HttpUrl url = request.url().newBuilder().host(host).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }

        return chain.proceed(request);
    }
}
