/*
 * Exception that passes a Status unchanged to StatusException2's constructor.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public class StatusException extends StatusException2 {
	public StatusException(Status result) {
		super(result);
	}
}
