/*
 * Declares the hooks an HTTP cache offers OkHttp code: lookup by request, tracking of hits and
 * cache strategies, updating or removing entries, and opening an editor for a response.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.CacheStrategy;

public interface HttpCacheInterceptor {
    void trackCacheStrategy(CacheStrategy strategy);

    Response getCachedResponse(Request request);

    void trackHit();

    void updateCache(Response networkResponse, Response cacheResponse);

    void removeCached(Request request);

    SessionHolder openCacheEditor(Response response);
}
