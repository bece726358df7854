package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Generic OnClickListener that is associated with an intent.
 */
public final class IntentClickListener implements View.OnClickListener {

    public final Context context;
    public final Intent intent;

    /**
     * From a non-activity context, starting the intent requires FLAG_ACTIVITY_NEW_TASK.
     */
    public IntentClickListener(Context ctx, Intent i) {
        this.context = ctx;
        this.intent = i;
    }

    @Override
    public final void onClick(View v) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the intent; the click is ignored.
        }
    }
}
