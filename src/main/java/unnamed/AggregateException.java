/*
 * Exception that holds one ConnectionResult per ApiKey; getMessage builds a summary prefix, then
 * one "name: result" entry per key, joined with "; ".
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class AggregateException extends Exception {

    public final ArrayBackedMap<ApiKey<?>, ConnectionResult> apiResults;

    public AggregateException(ArrayBackedMap<ApiKey<?>, ConnectionResult> apiResults) {
        this.apiResults = apiResults;
    }

    @Override
    public String getMessage() {
        List<String> arrayList = new ArrayList<>();
        // Stays true only if x() is false for every result, which picks the "None of the queried
        // APIs" prefix; one true x() switches to "Some ...", and an empty map also gets "None".
        boolean allUnavailable = true;
        for (ApiKey<?> apiKey : this.apiResults.keySet()) {
            // A key mapped to null makes checkNotNull throw inside getMessage.
            ConnectionResult connectionResult = Preconditions.checkNotNull(this.apiResults.get(apiKey));
            if (connectionResult.x()) {
                allUnavailable = false;
            }
            String apiName = apiKey.a();
            String resultText = String.valueOf(connectionResult);
            arrayList.add(new StringBuilder((String.valueOf(apiName).length() + 2) + resultText.length()).append(apiName).append(": ").append(resultText).toString());
        }
        StringBuilder sb = new StringBuilder();
        String str = allUnavailable ? "None of the queried APIs are available. " : "Some of the queried APIs are unavailable. ";
        String joined = String.valueOf(TextUtils.join("; ", arrayList));
        sb.append(str);
        sb.append(joined);
        return sb.toString();
    }
}
