package unnamed;

/**
 * Receives the body of an HTTPS reply (used by the feature licence activation).
 */
public interface IHttpsCallback {

    void onResponse(String response);
}
