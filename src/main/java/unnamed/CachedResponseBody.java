/*
 * Response body whose length and media type come from stored headers and whose bytes come from the
 * ByteSource given at construction; source returns that same object on every call.
 */
package unnamed;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.http.OkHeaders;

public final class CachedResponseBody extends ResponseBody {
    public final Headers headers;
    public final ByteSource source;

    public CachedResponseBody(Headers headers, ByteSource source) {
        this.headers = headers;
        this.source = source;
    }

    @Override
    public long contentLength() {
        return OkHeaders.contentLength(this.headers);
    }

    @Override
    public MediaType contentType() {
        String contentType = this.headers.get("Content-Type");
        // Returns null when the headers carry no Content-Type.
        return contentType != null ? MediaType.parse(contentType) : null;
    }

    @Override
    public ByteSource source() {
        return this.source;
    }
}
