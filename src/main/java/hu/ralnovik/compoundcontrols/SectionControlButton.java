/*
 * Routes clicks through itself: setOnClickListener keeps the given listener and registers this
 * view as the platform listener. onClick then forwards each click with this button as the view,
 * but only once a listener has been set.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SectionControlButton extends LinearLayout implements View.OnClickListener
{
    public Drawable drawable;
    public ImageView icon;
    public OnClickListener clickListener;

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
        super.setOnClickListener(this);
    }

    protected SectionControlButton(Context context) {
        super(context);
    }
}
