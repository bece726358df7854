/*
 * Pairs an ApiKey with a TaskCompletionSource of Boolean in public fields; the getters return them
 * as set, and no code here fills or completes them.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ApiTaskEntry {
	public ApiKey<?> apiKey;
	public TaskCompletionSource<Boolean> completionSource;

	public final ApiKey<?> getApiKey() {
		return apiKey;
	}

	public final TaskCompletionSource<Boolean> getCompletionSource() {
		return completionSource;
	}
}
