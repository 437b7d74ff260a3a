/*
 * Holds HTTP client settings gathered through the nested Builder: an Android Context, an
 * environment code, application and network interceptor lists, a GsonBuilder, and host-related
 * values. Each Builder setter stores one value and returns the builder, so calls can be chained.
 * build() checks that a context was set and then hands the builder to the private constructor,
 * which copies every field.
 */
package com.app.http;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public final class ClientConfig {
    final Context context;
    final int environment;

    final List<Interceptor> interceptors;
    final List<Interceptor> netInterceptors;
    final GsonBuilder gsonBuilder;

    final String scheme;
    final String host;
    final List<String> ignoredHosts;
    final HostConfig hostConfig;


    /**
     * Fields are assigned by reference, so the interceptor lists, ignoredHosts and the GsonBuilder
     * are shared with the builder. A builder reused after build() shares them with configs it
     * built earlier.
     */
    private ClientConfig(Builder builder) {
        this.context = builder.context;
        this.environment = builder.environment;
        this.interceptors = builder.interceptors;
        this.netInterceptors = builder.netInterceptors;
        this.gsonBuilder = builder.gsonBuilder;
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.ignoredHosts = builder.ignoredHosts;
        this.hostConfig = builder.hostConfig;
    }

    public static final class Builder {
        private Context context;
        /**
         * Defaults to 0, which is one of the three codes setEnvironment accepts.
         */
        private int environment = 0;
        private List<Interceptor> interceptors;
        private List<Interceptor> netInterceptors;
        private GsonBuilder gsonBuilder;

        private String scheme;
        private String host;
        private List<String> ignoredHosts;
        private HostConfig hostConfig;

        public Builder() {
            // ignoredHosts starts as an empty list and the Builder has no setter that replaces it,
            // so a built config never holds null here.
            this.ignoredHosts = new ArrayList<>();
        }

        public Builder setContext(Context context) {
            // A null context is rejected at the call itself, before build() would reject it.
            if (context == null) throw new NullPointerException("context == null");
            this.context = context;
            return this;
        }

        public Builder setEnvironment(int environment) {
            // Only 0, 1 and 2 are accepted. Any other value, for example 3, throws and leaves the
            // previously set environment in place.
            if (environment == 0
                    || environment == 1
                    || environment == 2) {
                this.environment = environment;
            } else {
                throw new NullPointerException("env wrong");
            }
            return this;
        }

        public Builder setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Builder setNetInterceptors(List<Interceptor> netInterceptors) {
            this.netInterceptors = netInterceptors;
            return this;
        }

        public Builder setHostConfig(HostConfig hostConfig) {
            this.hostConfig = hostConfig;
            return this;
        }

        public Builder setGsonBuilder(GsonBuilder gsonBuilder) {
            this.gsonBuilder = gsonBuilder;
            return this;
        }

        /**
         * context is the one required setting. Apart from ignoredHosts, every other reference
         * field may still be null in the built config.
         */
        public ClientConfig build() {
            if (context == null) {
                throw new IllegalStateException("context == null");
            } else {
                return new ClientConfig(this);
            }
        }
    }

}
