// Stand-in for the cloud sync server that hu.ralnovik.sync.CloudSyncClient talks to, a host these
// machines lack. Own code: it keeps one account and the rows of the six sync tables in memory and
// answers, on 127.0.0.1, the endpoints of CloudSyncAPIInterface: authenticate, check-sync,
// upload-start, upload, upload-end, get-row-number-since, download-chunk, release-connection, ping.
// Uploaded rows are held per transaction and stored at upload-end, stamped with the server time;
// get-row-number-since and download-chunk see the rows stamped after the given date.
package standins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each request by its path without the query: ping, and authenticate by POST, need no
 * token, and every other path answers 403 unless x-access-token equals the token issued for the
 * configured email and activation code. store stamps a row with the larger of the wall clock and
 * one past the last stamp, so stamps rise strictly even within one millisecond. download-chunk
 * clamps offset and limit to the matching rows, and check-sync counts stored location rows whose
 * parent field equals each sent Id against its Count. A malformed body or number answers 400 with
 * the exception message.
 */
public class CloudSyncStandIn extends HttpStandIn {

    /** Location table and its parent id field for each check-sync list. */
    private static final String[][] CHECKS = {
            {"Boundaries", "Boundaries", "BoundaryLocations", "BoundaryTableId"},
            {"Jobs", "Jobs", "JobLocations", "JobId"},
            {"ReferenceLine", "ReferenceLines", "ReferenceLinePoints", "LineId"}};

    private final ObjectMapper mapper = new ObjectMapper();
    private final String email;
    private final String activationCode;
    private final String token = "token-" + Long.toHexString(System.nanoTime());

    /** Table name -> (row Id -> stored row). */
    private final Map<String, Map<String, ObjectNode>> tables = new HashMap<>();
    /** Table name -> (row Id -> server time of storing). */
    private final Map<String, Map<String, Long>> stamps = new HashMap<>();
    /** Transaction name -> rows uploaded since its upload-start, as {table, row}. */
    private final Map<String, List<Object[]>> open = new HashMap<>();
    private long clock;

    public CloudSyncStandIn(String email, String activationCode) throws IOException {
        this.email = email;
        this.activationCode = activationCode;
    }

    /** The base address the client is pointed at; it ends with "/". */
    public String baseUrl() {
        return url("/");
    }

    /** Stores a row as if another device had uploaded it. */
    public synchronized void putRow(String table, String json) throws IOException {
        store(table, (ObjectNode) mapper.readTree(json));
    }

    /** The stored rows of a table, in the order they were first stored. */
    public synchronized List<JsonNode> rows(String table) {
        Map<String, ObjectNode> rows = tables.get(table);
        return rows == null ? new ArrayList<JsonNode>() : new ArrayList<JsonNode>(rows.values());
    }

    private void store(String table, ObjectNode row) {
        String id = row.path("Id").asText();
        if (!tables.containsKey(table)) {
            tables.put(table, new LinkedHashMap<String, ObjectNode>());
            stamps.put(table, new HashMap<String, Long>());
        }
        tables.get(table).put(id, row);
        stamps.get(table).put(id, Math.max(System.currentTimeMillis(), ++clock));
        clock = stamps.get(table).get(id);
    }

    private List<ObjectNode> since(String table, long date) {
        List<ObjectNode> result = new ArrayList<>();
        Map<String, ObjectNode> rows = tables.get(table);
        if (rows != null) {
            for (Map.Entry<String, ObjectNode> row : rows.entrySet()) {
                if (stamps.get(table).get(row.getKey()) > date) {
                    result.add(row.getValue());
                }
            }
        }
        return result;
    }

    @Override
    protected synchronized Response respond(Request request) {
        int q = request.path.indexOf('?');
        String path = q < 0 ? request.path : request.path.substring(0, q);
        Map<String, String> query = q < 0 ? new HashMap<String, String>() : form(request.path.substring(q + 1));
        try {
            if (path.equals("/ping")) {
                return Response.text(200, "text/plain", "pong");
            }
            if (path.equals("/authenticate") && request.method.equals("POST")) {
                Map<String, String> fields = form(request.bodyText());
                if (email.equals(fields.get("email_addr")) && activationCode.equals(fields.get("activation_code"))) {
                    return Response.text(200, "application/json", "{\"token\":\"" + token + "\"}");
                }
                return Response.text(401, "application/json", "{\"message\":\"Wrong email or activation code\"}");
            }
            if (!token.equals(request.headers.get("x-access-token"))) {
                return Response.text(403, "application/json", "{\"message\":\"No valid token\"}");
            }
            switch (path) {
                case "/release-connection":
                    return Response.text(200, "application/json", "{}");
                case "/upload-start":
                    open.put(mapper.readTree(request.body).path("transactionName").asText(), new ArrayList<Object[]>());
                    return Response.text(200, "application/json", "{}");
                case "/upload": {
                    List<Object[]> rows = open.get(query.get("transactionName"));
                    if (rows == null) {
                        return Response.text(409, "application/json", "{\"message\":\"No upload started\"}");
                    }
                    for (JsonNode row : mapper.readTree(request.body)) {
                        rows.add(new Object[]{query.get("tableName"), row});
                    }
                    return Response.text(200, "application/json", "{}");
                }
                case "/upload-end": {
                    List<Object[]> rows = open.remove(mapper.readTree(request.body).path("transactionName").asText());
                    if (rows == null) {
                        return Response.text(409, "application/json", "{\"message\":\"No upload started\"}");
                    }
                    for (Object[] row : rows) {
                        store((String) row[0], (ObjectNode) row[1]);
                    }
                    return Response.text(200, "application/json", "{}");
                }
                case "/get-row-number-since":
                    return Response.text(200, "application/json",
                            String.valueOf(since(query.get("tableName"), Long.parseLong(query.get("date"))).size()));
                case "/download-chunk": {
                    List<ObjectNode> rows = since(query.get("tableName"), Long.parseLong(query.get("timestamp")));
                    int offset = (int) Math.min(Long.parseLong(query.get("offset")), rows.size());
                    int end = (int) Math.min(offset + Long.parseLong(query.get("limit")), rows.size());
                    return Response.text(200, "application/json", mapper.writeValueAsString(rows.subList(offset, end)));
                }
                case "/check-sync": {
                    // Reports the ids whose number of locations/points differs from the stored one.
                    JsonNode body = mapper.readTree(request.body);
                    ObjectNode answer = mapper.createObjectNode();
                    for (String[] check : CHECKS) {
                        ArrayNode ids = answer.putArray(check[1]);
                        for (JsonNode item : body.path(check[0])) {
                            long stored = 0;
                            for (JsonNode row : rows(check[2])) {
                                if (row.path(check[3]).asText().equals(item.path("Id").asText())) {
                                    stored++;
                                }
                            }
                            if (stored != item.path("Count").asLong()) {
                                ids.add(item.path("Id").asLong());
                            }
                        }
                    }
                    return Response.text(200, "application/json", mapper.writeValueAsString(answer));
                }
                default:
                    return Response.text(404, "text/plain", "Not Found");
            }
        } catch (IOException | RuntimeException e) {
            return Response.text(400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
