/*
 * When a() runs, it starts the stored intent from the stored fragment with the stored request
 * code, so the result comes back to that fragment; a null intent does nothing.
 */
package unnamed;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.zag;

public final class StartActivityForResultTask extends zag {
    public final Intent intent;
    public final Fragment fragment;
    public final int requestCode;

    public StartActivityForResultTask(Intent intent, Fragment fragment, int requestCode) {
        this.intent = intent;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void a() {
        Intent intent = this.intent;
        // Only the intent is checked, so the fragment must be non-null whenever an intent is
        // given.
        if (intent != null) {
            this.fragment.startActivityForResult(intent, this.requestCode);
        }
    }
}
