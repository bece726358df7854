/*
 * Turns any value into an HTTP request body by serializing it to JSON bytes with the given Jackson
 * ObjectWriter and labeling the body application/json with UTF-8.
 */
package unnamed;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    public final ObjectWriter writer;

    public JacksonRequestBodyConverter(ObjectWriter writer) {
        this.writer = writer;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // Serialization errors surface as the IOException subclasses Jackson throws.
        byte[] newValue = writer.writeValueAsBytes(value);
        return RequestBody.create(MEDIA_TYPE, newValue);
    }
}
