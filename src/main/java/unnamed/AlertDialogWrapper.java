/*
 * Builds a CustomDialog.CheckboxDialog with an optional message, header, header text size and up
 * to three buttons, and routes each button press to a DialogInterface.OnClickListener. The
 * constructors fill the dialog and install one callback. That callback reads the listener fields
 * only when a button is pressed, so listeners set after construction, or even after show, still
 * take effect. Each press runs its listener, if one is set, and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogWrapper {

    /*
    Alert dialógus a buildernek köszönhetõen szöveggel és címmel megjeleníthetõ.
     */

    public CustomDialog.CheckboxDialog builder = null;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener neutralListener;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogWrapper(Context context, String title, String positiveText) {
        this(context, null, title, positiveText, null, null, null);
    }

    public AlertDialogWrapper(Context context, String title, String positiveText, String negativeText) {
        this(context, null, title, positiveText, negativeText, null, null);
    }

    /**
     * Takes the title before the text, the reverse of the full constructor, and swaps them when
     * delegating; fontSize sizes the header, not the message.
     */
    public AlertDialogWrapper(Context context, String title, String text, String positiveText, Integer fontSize) {
        this(context, text, title, positiveText, null, null, fontSize);
    }

    public AlertDialogWrapper(
            Context context,
            String text,
            String title,
            String positiveText,
            String negativeText,
            String neutralText,
            Integer fontSize
    ) {
        builder = new CustomDialog.CheckboxDialog(context);

        if(text != null)
            builder.setMessage(text);

        if(title != null)
            builder.setHeaderText(title);

        // A null or empty label skips the setter, so that button keeps whatever label the dialog
        // already has.
        if(positiveText != null && !positiveText.isEmpty())
            builder.setPositiveButtonText(positiveText);

        if(negativeText != null && !negativeText.isEmpty())
            builder.setNegativeButtonText(negativeText);

        if(neutralText != null && !neutralText.isEmpty())
            builder.setNeutralButtonText(neutralText);

        if(fontSize != null)
            builder.setHeaderTextSize(fontSize);

        //set the dialog callback methods
        builder.setListener(new CustomDialog.CheckboxDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                // The dialog itself is the DialogInterface handed to the listener; dismissDialog
                // runs afterwards even when no listener is set.
                if(positiveListener != null)
                    positiveListener.onClick(builder, DialogInterface.BUTTON_POSITIVE);

                dismissDialog();
            }

            @Override
            public void onNeutral() {
                if(neutralListener != null)
                    neutralListener.onClick(builder, DialogInterface.BUTTON_NEUTRAL);

                dismissDialog();
            }

            @Override
            public void onNegative() {
                if(negativeListener != null)
                    negativeListener.onClick(builder, DialogInterface.BUTTON_NEGATIVE);

                dismissDialog();
            }
        });
    }

    public void dismissDialog(){
        Dialog dialog = builder;
        // builder is a public field and may be reassigned to null, in which case dismissing does
        // nothing.
        if(dialog != null)
            dialog.dismiss();
    }

    /*
    These methods allow controlling the dialog's behaviour-
     */
    public void setThirdButtonText(String label){
        // Sets the neutral button's label, the same one the neutralText constructor argument sets.
        builder.setNeutralButtonText(label);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener){
        this.negativeListener = listener;
    }

    public void setNeutralListener(DialogInterface.OnClickListener listener){
        this.neutralListener = listener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener){
        this.positiveListener = listener;
    }

    public void show(){
        builder.show();
    }

}
