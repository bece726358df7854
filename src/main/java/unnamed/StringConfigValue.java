/*
 * Gservices-backed string setting that passes its key and default value to GservicesValue.
 */
package unnamed;

import com.google.android.gms.common.config.GservicesValue;

public final class StringConfigValue extends GservicesValue<String> {
   public StringConfigValue(String key, String defaultValue) {
      super(key, defaultValue);
   }
}
