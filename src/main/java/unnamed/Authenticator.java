/*
 * Produces a follow-up Request for a route and response; NONE returns null for every input.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;

public interface Authenticator {
    public static final Authenticator NONE = new Authenticator() {
        @Override
        public Request authenticate(Route route, Response response) {
            return null;
        }
    };

    Request authenticate(Route route, Response response);
}
