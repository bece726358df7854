/*
 * Receives start, end, open, close and error events, along with data payloads, codes and headers.
 */
package unnamed;

public interface MessageListener {
    void onStart();
    void onEnd();
    void onOpen();
    void onClose();
    void onError();
    void onData(byte[] data, String type,
                String encoding, boolean masked
    );
    void onCode(int code);
    void onHeader(String name, String value);
}
