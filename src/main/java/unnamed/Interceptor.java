/*
 * Declares an interception hook that receives a Chain, whose proceed turns a Request into a
 * Response.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {
	Response intercept(Chain chain);

	interface Chain {
	      Response proceed(Request request) throws IOException;
	  }

}
