package okhttp3;

import java.io.IOException;

import okhttp3.internal.cache.CacheRequest;

/**
 * 对 {@link Cache} 内部缓存的读写, 放在 okhttp3 包内以访问 Cache 的包内方法
 */
public class CacheDelegate {
    private final Cache cache;

    public CacheDelegate(Cache cache) {
        this.cache = cache;
    }

    public Response get(Request request) {
        return cache.get(request);
    }

    public CacheRequest put(Response response) {
        return cache.put(response);
    }

    public void remove(Request request) throws IOException {
        cache.remove(request);
    }
}
