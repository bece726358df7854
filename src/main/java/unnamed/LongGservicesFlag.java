/*
 * Declares a Gservices flag of type Long, passing its key and default value to GservicesValue
 * unchanged.
 */
package unnamed;

import com.google.android.gms.common.config.GservicesValue;

public final class LongGservicesFlag extends GservicesValue<Long> {
    public LongGservicesFlag(String key, Long defaultValue) {
        super(key, defaultValue);
    }
}
