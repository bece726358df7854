/*
 * ContextBaseView subclass whose constructor also stores the given context in the inherited
 * context field.
 */
package unnamed;

import android.content.Context;

public class ContextBaseView2 extends ContextBaseView {

    public ContextBaseView2(Context context) {
        super(context);
        this.context = context;
    }
}
