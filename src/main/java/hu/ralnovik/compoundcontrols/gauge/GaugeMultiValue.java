/*
 * Compound view that shows three formatted numbers, three icons and a message line by inflating a
 * layout into this LinearLayout. init fills the text-view fields that setValues and setMessage
 * use, so it must run first; the constructor calls it. All three values share one DecimalFormat,
 * and detaching the view from its window is reported to an optional listener.
 */
package hu.ralnovik.compoundcontrols.gauge;

import hu.ralnovik.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import unnamed.GaugeListener;

public class GaugeMultiValue extends LinearLayout {
    public DecimalFormat decimalFormat;
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;

    public TextView messageText;

    public GaugeListener detachListener;

    /**
     * This class defines only this constructor, so the view is created from XML or with an
     * explicit AttributeSet.
     */
    public GaugeMultiValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }


    /**
     * The icon is looked up on every call rather than cached, and the result is null if the
     * inflated layout lacks this id.
     */
    public ImageView getIcon1(){
        return (ImageView)findViewById(R.id.imageView1);
    }
    public ImageView getIcon2(){
        return (ImageView)findViewById(R.id.imageView2);
    }
    public ImageView getIcon3(){
        return (ImageView)findViewById(R.id.imageView3);
    }

    public void init(Context context, AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as root with attachToRoot true adds the layout's views as its
        // children, which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.gauge_multi_value, this, true);
        firstText =(TextView)findViewById(R.id.gauge_multi_text_value1);
        // The same font asset is loaded separately for each of the three values, while the message
        // text keeps the font set in the layout.
        firstText.setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        secondText =(TextView)findViewById(R.id.gauge_multi_text_value2);
        secondText.setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        thirdText =(TextView)findViewById(R.id.gauge_multi_text_value3);
        thirdText.setTypeface( Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
        messageText =(TextView)findViewById(R.id.gauge_mess_text);
        // The default format follows the default locale and shows exactly one fraction digit with
        // locale grouping, so 1234.56 becomes "1,234.6" in an English locale.
        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.toLocalizedPattern();
    }

    /**
     * DecimalFormat keeps min ≤ max by lowering the minimum when a smaller maximum is set, so a
     * call with (3, 2) ends with both values at 2.
     */
    public void setFractionDigits(int minFractionDigits, int maxFractionDigits)
    {
        decimalFormat.setMinimumFractionDigits(minFractionDigits);
        decimalFormat.setMaximumFractionDigits(maxFractionDigits);
    }

    /**
     * All three values use the shared format; call setFractionDigits first to change the precision
     * of all of them at once.
     */
    public void setValues(double valueOne,double valueTwo,double valueThree){
        firstText.setText(decimalFormat.format(valueOne));
        secondText.setText(decimalFormat.format(valueTwo));
        thirdText.setText(decimalFormat.format(valueThree));
    }

    /**
     * A later call replaces the previous listener, and passing null stops notifications.
     */
    public void setDetachListener(GaugeListener detachListener){
        this.detachListener = detachListener;
    }

    /**
     * GONE removes the icon from the layout so that neighbouring views take its space, unlike
     * INVISIBLE.
     */
    public void setIcon1Visible(boolean isVisible){
        if(isVisible){
            findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.imageView1).setVisibility(View.GONE);
        }
    }

    public void setIcon2Visible(boolean isVisible){
        if(isVisible){
            findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.imageView2).setVisibility(View.GONE);
        }
    }

    public void setIcon3Visible(boolean isVisible){
        if(isVisible){
            findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.imageView3).setVisibility(View.GONE);
        }
    }

    /**
     * Each call makes the message line visible, and nothing in this class hides it again; an empty
     * string leaves an empty visible line.
     */
    public void setMessage(String text){
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(text);
    }

    /**
     * super runs first so that the view finishes its own detach before the listener is told; when
     * no listener is set, nothing else happens.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Notify the listener when the view is detached
        if(detachListener!=null){
            detachListener.onDetachedFromWindow();
        }
    }
}
