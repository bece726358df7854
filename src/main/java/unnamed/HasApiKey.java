/*
 * Type that can supply an ApiKey parameterized by its Api.ApiOptions.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ApiKey;

public interface HasApiKey<O extends Api.ApiOptions> {
  ApiKey<O> getApiKey();
}
