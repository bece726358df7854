// Stand-in for the Mailchimp list API that the newsletter screen posts to, a host these machines
// lack. Own code: on 127.0.0.1 it takes POST BASE + "/lists/<list>/members/" with Basic
// authorization and answers 200 with the posted member, as the list API does for a new member.
package standins;

import java.io.IOException;

public class MailchimpStandIn extends HttpStandIn {

    public static final String BASE = "/3.0";

    public MailchimpStandIn() throws IOException {
    }

    /** The API base address the newsletter screen is pointed at. */
    public String baseUrl() {
        return url(BASE);
    }

    @Override
    protected Response respond(Request request) {
        if (!request.method.equals("POST") || !request.path.startsWith(BASE + "/lists/")
                || !request.path.endsWith("/members/")) {
            return Response.text(404, "application/json", "{\"status\":404,\"title\":\"Resource Not Found\"}");
        }
        String authorization = request.headers.get("authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return Response.text(401, "application/json", "{\"status\":401,\"title\":\"API Key Missing\"}");
        }
        return new Response(200, "application/json", request.body);
    }
}
