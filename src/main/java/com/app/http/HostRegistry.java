/*
 * Static lookup tables used by HostRedirectInterceptor: host rules keyed by request host, and root
 * URLs keyed by a rule's key.
 */
package com.app.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

class HostRegistry {
    final static Map<String, HostRule> rules = new HashMap<>();
    final static Map<String, HttpUrl> urls = new HashMap<>();
}
