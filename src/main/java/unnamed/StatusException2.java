/*
 * Exception that wraps a Status and takes its message from the status code and text.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException2 extends Exception
{
    @Deprecated
    public final Status status;
    
    public StatusException2(final Status status) {
        super(messageFor(status));
        this.status = status;
    }
    
    /**
     * Uses an empty text when the status message is null, so code 8 with no message gives "8: ".
     * The extra 13 chars of capacity fit the longest int text, 11 chars, plus the separator; a
     * null status throws here.
     */
    private static String messageFor(final Status status) {
        final int statusCode = status.getStatusCode();
        String message;
        if (status.getStatusMessage() != null) {
            message = status.getStatusMessage();
        }
        else {
            message = "";
        }
        final String value = String.valueOf(message);
        final StringBuilder sb = new StringBuilder(value.length() + 13);
        sb.append(statusCode);
        sb.append(": ");
        sb.append(value);
        return sb.toString();
    }
    
    public Status getStatus() {
        return this.status;
    }
}
