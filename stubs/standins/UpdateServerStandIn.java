// Stand-in for the app's update server (the updater's route.txt and update files), a host these
// machines lack. Own code: it serves, on 127.0.0.1, the route JSON {"popup","version",
// "versionCode","file"} at FOLDER + "route.txt" and the one update file at FOLDER + its name.
package standins;

import java.io.IOException;

public class UpdateServerStandIn extends HttpStandIn {

    public static final String FOLDER = "/releases/app/";

    private final String route;
    private final String fileName;
    private final byte[] file;

    public UpdateServerStandIn(String version, int versionCode, String fileName, byte[] file) throws IOException {
        this.route = "{\"popup\":true,\"version\":\"" + version + "\",\"versionCode\":" + versionCode
                + ",\"file\":\"" + fileName + "\"}";
        this.fileName = fileName;
        this.file = file;
    }

    /** The folder address the updater is pointed at; it ends with "/". */
    public String folderUrl() {
        return url(FOLDER);
    }

    @Override
    protected Response respond(Request request) {
        if (request.method.equals("GET") && request.path.equals(FOLDER + "route.txt")) {
            return Response.text(200, "text/plain", route);
        }
        if (request.method.equals("GET") && request.path.equals(FOLDER + fileName)) {
            return new Response(200, "application/vnd.android.package-archive", file);
        }
        return Response.text(404, "text/plain", "Not Found");
    }
}
