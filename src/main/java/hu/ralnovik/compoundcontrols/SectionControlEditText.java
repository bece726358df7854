/*
 * Inflates a section row into this layout, shows a number, a two-decimal value and the distance
 * unit from the unit handler, and lets a highlight colour be toggled on the background. The
 * number, value and background views share one listener, and each click reports the stored int and
 * double fields rather than the displayed text. The fields are written only through the setters,
 * so callers set the number and value before clicks carry real data.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.ralnovik.unithandler.UnitHandlerSingleton;

/**
 * Represents a compound control showing a section number, a floating point
 * value with its unit and an icon. Clicking the number, the value or the
 * background notifies the listener.
 */
public class SectionControlEditText extends LinearLayout {

	public TextView numberText;
	public TextView valueText;
	public ImageView iconView;
	public RelativeLayout backgroundLayout;

	/**
	 * Reported to the listener until setNumber or setIntValue changes it.
	 */
	public int intValue = 1;
	/**
	 * Reported as 0.0 until setDoubleValue is called.
	 */
	public double doubleValue = 0.0;

	public OnSectionClickListener listener;

	public SectionControlEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs during construction, so the child views exist before any setter can use them.
		initViews(context);
	}

	public void highlightBackground() {
		backgroundLayout.setBackgroundColor(getResources().getColor(
				R.color.section_edit_text_highlight_color));
	}

	public double getDoubleValue() {
		return this.doubleValue;
	}

	public void resetBackground() {
		backgroundLayout.setBackgroundColor(getResources().getColor(
				R.color.main_bg));
	}

	public final void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children findable through findViewById below.
		inflater.inflate(R.layout.compound_section_control, this, true);

		numberText = (TextView) findViewById(R.id.section_control_edit_number);
		// Loads the font from assets each time a control is built.
		Typeface impactLabelFont = Typeface.createFromAsset(
				context.getAssets(), "fonts/Impact/impact.ttf");
		numberText.setTypeface(impactLabelFont);
		numberText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onValueClick(intValue, doubleValue);
				}
			}
		});

		((TextView) findViewById(R.id.section_control_edit_unit))
				.setText(UnitHandlerSingleton.getInstance(getContext())
						.getDistanceUnit());
		valueText = (TextView) findViewById(R.id.section_control_edit_text);
		valueText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onValueClick(intValue, doubleValue);
				}
			}
		});

		iconView = (ImageView) findViewById(R.id.section_control_edit_icon);
		backgroundLayout = (RelativeLayout) findViewById(R.id.section_control_edit_background);

		backgroundLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onValueClick(intValue, doubleValue);
				}
			}
		});
	}

	public void setIconResource(int resId) {
		this.iconView.setImageResource(resId);
	}

	/**
	 * Changes only the reported value; the number shown on screen stays as it was.
	 */
	public void setIntValue(int value) {
		this.intValue = value;
	}

	public void setNumber(int number) {
		numberText.setText(Integer.toString(number));
		// Keeps the displayed number and the reported int the same, for example 3 shows "3" and
		// clicks report 3.
		setIntValue(number);
	}

	public void setListener(OnSectionClickListener listener) {
		this.listener = listener;
	}

	public void setDoubleValue(double newValue) {
		this.doubleValue = newValue;
		// Formats with the default locale and rounds to two places, so 2.345 may show as "2.35" or
		// "2,35".
		valueText.setText(String.format("%.2f", newValue));
	}

	/**
	 * Only shrinks: with a limit of 200, a width of 300 becomes 200 and a width of 150 stays. It
	 * needs layout params to be assigned already.
	 */
	public void limitWidth(int width) {
		if (this.getLayoutParams().width > width) {
			this.getLayoutParams().width = width;
		}
	}

	public interface OnSectionClickListener {
		public void onValueClick(int intValue, double doubleValue);
	}
}
