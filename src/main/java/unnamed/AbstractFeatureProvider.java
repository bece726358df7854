/*
 * Base for zai subclasses that test a zabq with matches and build its Feature array with
 * createFeatures.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zai;

public abstract class AbstractFeatureProvider extends zai {

  public AbstractFeatureProvider(int i) {
    super(i);
  }

  public abstract Feature[] createFeatures( zabq<?> requestingApis );

  public abstract boolean matches( zabq<?> requestingApis );
}
