/*
 * Identifies a window by the WindowId of a view, taken when the key is built; two keys are equal,
 * and hash alike, when their WindowIds are equal.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

public class WindowIdKey implements WindowKey
{
    public final WindowId windowId;

    public WindowIdKey(View view)
    {
        windowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof WindowIdKey
            && ((WindowIdKey) obj).windowId.equals(this.windowId);
    }

    @Override
    public int hashCode()
    {
        return windowId.hashCode();
    }
}
