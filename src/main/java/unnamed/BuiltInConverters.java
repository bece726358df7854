/*
 * Supplies default converters to a Converter.Factory. Request bodies and String values pass
 * through unchanged. Response bodies are either handed back as they are or fully buffered,
 * depending on a Streaming annotation, and Void results are closed and discarded. Each factory
 * method returns null for any type it does not match, and each converter is a stateless singleton
 * held in INSTANCE.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Utils;

public final class BuiltInConverters extends Converter.Factory {
	  @Override
	  public Converter<?, RequestBody> requestBodyConverter(Type type,
	      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
	    // The raw type is tested for assignability, so RequestBody, any subclass of it and any
	    // parameterized form of these all match.
	    if (RequestBody.class.isAssignableFrom(Utils.getRawType(type))) {
	        return RequestBodyConverter.INSTANCE;
	      }
	      return null;
	    }

	  @Override
	  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
	      Retrofit retrofit) {
	    // This is an identity comparison, so a subclass of ResponseBody does not match here and
	    // gets null.
	    if (type == ResponseBody.class) {
	        // With @Streaming the body is returned unread and still open. Without it the whole
	        // body is read into memory first.
	        return Utils.isAnnotationPresent(annotations, Streaming.class)
	            ? StreamingResponseBodyConverter.INSTANCE
	            : BufferedResponseBodyConverter.INSTANCE;
	      }
	      // For Void the body is never read, so the converter only closes it and yields null.
	      if (type == Void.class) {
	        return VoidResponseBodyConverter.INSTANCE;
	      }

	    return null;
	  }

	  @Override
		public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
	      // Only String itself matches. Any other type, including CharSequence, gets null.
	      if (type == String.class) {
	          return StringRequestBodyConverter.INSTANCE;
	        }
	      return null;
	    }

	  public static final class VoidResponseBodyConverter implements Converter<ResponseBody, Void> {
	    public static final VoidResponseBodyConverter INSTANCE = new VoidResponseBodyConverter();

	    @Override
	    public Void convert(ResponseBody value) {
	      // Closing releases the body's resources, because nothing will read its content.
	      value.close();
	      return null;
	    }
	  }

	  public static final class StreamingResponseBodyConverter
	      implements Converter<ResponseBody, ResponseBody> {
	    public static final StreamingResponseBodyConverter INSTANCE = new StreamingResponseBodyConverter();

	    @Override
	    public ResponseBody convert(ResponseBody value) {
	      return value;
	    }
	  }

	  public static final class BufferedResponseBodyConverter
	      implements Converter<ResponseBody, ResponseBody> {
	    public static final BufferedResponseBodyConverter INSTANCE = new BufferedResponseBodyConverter();

	    @Override
	    public ResponseBody convert(ResponseBody value) throws IOException {
	      // The finally block closes the original body even when buffering throws. The buffered
	      // copy that is returned no longer reads from it.
	      try {
	        // Buffer the entire body to avoid future I/O.
	        return Utils.buffer(value);
	      } finally {
	        value.close();
	      }
	    }
	  }

	  public static final class RequestBodyConverter implements Converter<RequestBody, RequestBody> {
	    public static final RequestBodyConverter INSTANCE = new RequestBodyConverter();

	    @Override public RequestBody convert(RequestBody value) {
	      return value;
	    }
	  }

	  public static final class ToStringConverter implements Converter<Object, String> {
	    public static final ToStringConverter INSTANCE = new ToStringConverter();

	    @Override
	    public String convert(Object value) {
	      // A null value throws NullPointerException here instead of converting.
	      return value.toString();
	    }
	  }

	  public static final class StringRequestBodyConverter implements Converter<String, String> {
	    public static final StringRequestBodyConverter INSTANCE = new StringRequestBodyConverter();

	    @Override public String convert(String value) {
	      return value;
	    }
	  }
	}
