/*
 * Contract for encoding an HTTP request and decoding its response. Implementations write request
 * headers and body, finish the request, read response headers, open the response body and can
 * cancel the exchange.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpEngine;

public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void finishRequest() throws IOException;

    ResponseBody openResponseBody(Response response);

    Response.Builder readResponseHeaders() throws IOException;

    void setEngine(HttpEngine httpEngine);

    void writeRequestBody(RequestBuffer retryableSink) throws IOException;

    void writeRequestHeaders(Request request) throws IOException;
}
