/*
 * Names a Boolean Gservices setting by key with a default value; GservicesValue supplies all of
 * its behaviour.
 */
package unnamed;

import com.google.android.gms.common.config.GservicesValue;

public final class BooleanConfigValue extends GservicesValue<Boolean> {
    public BooleanConfigValue(String str, Boolean bool) {
        super(str, bool);
    }
}
