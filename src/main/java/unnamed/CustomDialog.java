/*
 * Builds styled, non-cancelable dialogs on one shared frame layout: the base dialog supplies a
 * content container and a message area, and two nested variants inflate their own content into
 * that container. Each variant looks up its header, three buttons and its own widgets, applies the
 * same font, white text and button background, and hides every button until text is set for it.
 * Button clicks go to an optional ButtonCallback held in a public field; the dialog never
 * dismisses itself, so the callback decides what follows. The checkbox variant adds one checkbox,
 * while the input variant adds a subtitle and a hint, each revealing one text field.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;

/**
 * Loads the shared frame as the content view in its constructor; views a subclass adds later
 * become reachable through findViewById only after addCustomView.
 */
public class CustomDialog extends Dialog
{
    public CustomDialog(final Context context) {
        // The second argument is a theme resource id handed to Dialog, applied before the content
        // view is set.
        super(context, 2131886084);
        this.setContentView(R.layout.custom_dialog_frame);
    }
    
    /**
     * Appends the view to the frame's content container; calling it more than once stacks views in
     * call order.
     */
    public void addCustomView(final View view) {
        ((LinearLayout)this.findViewById(R.id.custom_dialog_content)).addView(view);
    }
    
    /**
     * Reveals the message area and sets its text; nothing in this class hides the area again, so
     * once shown it stays shown.
     */
    public void showMessage(final String text) {
        this.findViewById(R.id.custom_dialog_message_area).setVisibility(View.VISIBLE);
        ((TextView)this.findViewById(R.id.custom_dialog_message)).setText(text);
    }
    
    /**
     * Dialog variant with one checkbox and up to three buttons; texts should be set before show so
     * the needed buttons become visible.
     */
    public static class CheckboxDialog extends CustomDialog
    {
        /**
         * The view fields are public and bound once in the constructor; listener stays null until
         * setListener, and clicks are then ignored.
         */
        public Button negativeButton;
        public Button neutralButton;
        public ButtonCallback listener;
        public Button positiveButton;
        public CheckBox checkBox;
        public TextView headerView;
        
        public CheckboxDialog(final Context context) {
            super(context);
            // Attaching the inflated layout must come before the lookups below so that views
            // inside it can be found.
            this.addCustomView(LayoutInflater.from(context).inflate(R.layout.custom_dialog_checkbox_content, null));
            // Header and buttons are found by platform ids; button1, button2 and button3 map to
            // positive, negative and neutral.
            this.headerView = (TextView)this.findViewById(android.R.id.text1);
            this.positiveButton = (Button)this.findViewById(android.R.id.button1);
            this.negativeButton = (Button)this.findViewById(android.R.id.button2);
            this.neutralButton = (Button)this.findViewById(android.R.id.button3);
            this.checkBox = (CheckBox)this.findViewById(R.id.checkbox_dialog_checkbox);
            // Each handler reads listener at click time, so a callback set after construction, or
            // replaced later, is the one called; a null listener makes the click a no-op.
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (CheckboxDialog.this.listener != null) {
                        CheckboxDialog.this.listener.onPositive();
                    }
                }
            });
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (CheckboxDialog.this.listener != null) {
                        CheckboxDialog.this.listener.onNegative();
                    }
                }
            });
            this.neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (CheckboxDialog.this.listener != null) {
                        CheckboxDialog.this.listener.onNeutral();
                    }
                }
            });
            // One pixel size from a dimension resource serves the header and all three buttons; it
            // is passed as raw pixels so it is not scaled again.
            final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_text_size);
            // The font is loaded from assets anew for each view that uses it.
            this.headerView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize);
            this.headerView.setTextColor(Color.WHITE);
            this.positiveButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.negativeButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.neutralButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.positiveButton.setTextColor(Color.WHITE);
            this.negativeButton.setTextColor(Color.WHITE);
            this.neutralButton.setTextColor(Color.WHITE);
            this.positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize);
            this.negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize);
            this.neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize);
            this.positiveButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.negativeButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.neutralButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            // Buttons start hidden; each button-text setter reveals its button, so a button
            // without text never appears.
            this.positiveButton.setVisibility(View.GONE);
            this.negativeButton.setVisibility(View.GONE);
            this.neutralButton.setVisibility(View.GONE);
            // Back presses cannot cancel the dialog; it closes only when code dismisses it.
            this.setCancelable(false);
        }
        
        /**
         * Reads the checkbox state at call time, so it reflects the user's latest toggle.
         */
        public boolean isCheckboxChecked() {
            return this.checkBox.isChecked();
        }
        
        /**
         * Reveals the checkbox as well as labelling it; without this call it keeps the visibility
         * the inflated layout gave it.
         */
        public void setCheckboxText(final String text) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setText(text);
        }
        
        public void setHeaderText(final String text) {
            this.headerView.setText(text);
        }
        
        /**
         * Takes a dimension resource id, not a pixel value; the id is resolved to pixels and
         * applied raw, overriding the size set in the constructor.
         */
        public void setHeaderTextSize(final int n) {
            this.headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)this.getContext().getResources().getDimensionPixelSize(n));
        }
        
        /**
         * Stores the callback that all three button handlers read; null makes clicks do nothing.
         */
        public void setListener(final ButtonCallback listener) {
            this.listener = listener;
        }
        
        /**
         * Delegates to showMessage, which also reveals the message area.
         */
        public void setMessage(final String s) {
            this.showMessage(s);
        }
        
        /**
         * Setting text also reveals the button; no setter here hides it again.
         */
        public void setNegativeButtonText(final String text) {
            this.negativeButton.setText(text);
            this.negativeButton.setVisibility(View.VISIBLE);
        }
        
        public void setNeutralButtonText(final String text) {
            this.neutralButton.setText(text);
            this.neutralButton.setVisibility(View.VISIBLE);
        }
        
        public void setPositiveButtonText(final String text) {
            this.positiveButton.setText(text);
            this.positiveButton.setVisibility(View.VISIBLE);
        }
        
        /**
         * Receives button clicks, one method per button; none is called while the listener is
         * null.
         */
        public interface ButtonCallback
        {
            void onNegative();
            
            void onNeutral();
            
            void onPositive();
        }
    }
    
    /**
     * Dialog variant with up to two text fields, each shown only when its label is set, plus up to
     * three buttons.
     */
    public static class InputDialog extends CustomDialog
    {
        /**
         * Bound once in the constructor; both fields start hidden, as do the subtitle, hint and
         * buttons.
         */
        public Button negativeButton;
        public Button neutralButton;
        public ButtonCallback listener;
        public Button positiveButton;
        public EditText inputView;
        public EditText secondInputView;
        public TextView headerView;
        public TextView subtitleView;
        public TextView hintView;
        
        public InputDialog(final Context context) {
            super(context);
            // As in the checkbox variant, the content must be attached before these lookups.
            this.addCustomView(LayoutInflater.from(context).inflate(R.layout.custom_dialog_input_content, null));
            this.headerView = (TextView)this.findViewById(android.R.id.text1);
            this.subtitleView = (TextView)this.findViewById(R.id.input_dialog_subtitle);
            this.hintView = (TextView)this.findViewById(R.id.input_dialog_hint);
            this.inputView = (EditText)this.findViewById(R.id.input_dialog_input);
            this.secondInputView = (EditText)this.findViewById(R.id.input_dialog_second_input);
            this.positiveButton = (Button)this.findViewById(android.R.id.button1);
            this.negativeButton = (Button)this.findViewById(android.R.id.button2);
            this.neutralButton = (Button)this.findViewById(android.R.id.button3);
            // Click handling matches the checkbox variant: the current listener is read per click
            // and a null one is skipped.
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (InputDialog.this.listener != null) {
                        InputDialog.this.listener.onPositive();
                    }
                }
            });
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (InputDialog.this.listener != null) {
                        InputDialog.this.listener.onNegative();
                    }
                }
            });
            this.neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (InputDialog.this.listener != null) {
                        InputDialog.this.listener.onNeutral();
                    }
                }
            });
            // Only the header uses the larger dialog text size; the subtitle, hint, both fields
            // and all buttons share the body size read next.
            final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_text_size);
            this.headerView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize);
            this.headerView.setTextColor(Color.WHITE);
            final int dimensionPixelSize2 = context.getResources().getDimensionPixelSize(R.dimen.input_dialog_body_text_size);
            this.subtitleView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.subtitleView.setTextColor(Color.WHITE);
            // Subtitle and first field are hidden together here and revealed together by
            // setSubtitle.
            this.subtitleView.setVisibility(View.GONE);
            this.inputView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.inputView.setTextColor(Color.WHITE);
            this.inputView.setVisibility(View.GONE);
            this.hintView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.hintView.setTextColor(Color.WHITE);
            this.hintView.setVisibility(View.GONE);
            this.secondInputView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.secondInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.secondInputView.setTextColor(Color.WHITE);
            // Hint and second field likewise pair up and are revealed together by setHint.
            this.secondInputView.setVisibility(View.GONE);
            this.positiveButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.negativeButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.neutralButton.setBackgroundResource(R.drawable.custom_dialog_button_background);
            this.positiveButton.setTextColor(Color.WHITE);
            this.negativeButton.setTextColor(Color.WHITE);
            this.neutralButton.setTextColor(Color.WHITE);
            this.positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)dimensionPixelSize2);
            this.positiveButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.negativeButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.neutralButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            this.positiveButton.setVisibility(View.GONE);
            this.negativeButton.setVisibility(View.GONE);
            this.neutralButton.setVisibility(View.GONE);
            this.setCancelable(false);
        }
        
        /**
         * Each null or empty argument is skipped, leaving its part hidden; for example, passing
         * only a header and positive text yields one button and no input fields. The first string
         * goes to the message area.
         */
        public InputDialog(final Context context, final String s, final String headerText, final String subtitle, final String hint, final String positiveButtonText, final String negativeButtonText, final String neutralButtonText) {
            this(context);
            if (s != null && !s.isEmpty()) {
                this.setMessage(s);
            }
            if (headerText != null && !headerText.isEmpty()) {
                this.setHeaderText(headerText);
            }
            if (subtitle != null && !subtitle.isEmpty()) {
                this.setSubtitle(subtitle);
            }
            if (hint != null && !hint.isEmpty()) {
                this.setHint(hint);
            }
            if (positiveButtonText != null && !positiveButtonText.isEmpty()) {
                this.setPositiveButtonText(positiveButtonText);
            }
            if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
                this.setNegativeButtonText(negativeButtonText);
            }
            if (neutralButtonText != null && !neutralButtonText.isEmpty()) {
                this.setNeutralButtonText(neutralButtonText);
            }
        }
        
        /**
         * Takes an android.text.InputType bit set for the first field; it applies even while the
         * field is hidden.
         */
        public void setInputType(final int inputType) {
            this.inputView.setInputType(inputType);
        }
        
        public void setSecondInputType(final int inputType) {
            this.secondInputView.setInputType(inputType);
        }
        
        public void setHeaderText(final String text) {
            this.headerView.setText(text);
        }
        
        public void setListener(final ButtonCallback listener) {
            this.listener = listener;
        }
        
        public void setMessage(final String s) {
            this.showMessage(s);
        }
        
        public void setPositiveButtonText(final String text) {
            this.positiveButton.setText(text);
            this.positiveButton.setVisibility(View.VISIBLE);
        }
        
        /**
         * The subtitle acts as the first field's label: setting it shows both.
         */
        public void setSubtitle(final String text) {
            this.subtitleView.setText(text);
            this.subtitleView.setVisibility(View.VISIBLE);
            this.inputView.setVisibility(View.VISIBLE);
        }
        
        /**
         * Setting the hint shows the second field, so a dialog with both subtitle and hint
         * collects two values.
         */
        public void setHint(final String text) {
            this.hintView.setText(text);
            this.hintView.setVisibility(View.VISIBLE);
            this.secondInputView.setVisibility(View.VISIBLE);
        }
        
        public void setNeutralButtonText(final String text) {
            this.neutralButton.setText(text);
            this.neutralButton.setVisibility(View.VISIBLE);
        }
        
        public void setNegativeButtonText(final String text) {
            this.negativeButton.setText(text);
            this.negativeButton.setVisibility(View.VISIBLE);
        }
        
        /**
         * Same three methods as the checkbox variant's callback but a distinct type, so a callback
         * for one dialog cannot be passed to the other unless it implements both.
         */
        public interface ButtonCallback
        {
            void onNegative();
            
            void onNeutral();
            
            void onPositive();
        }
    }
}
