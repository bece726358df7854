package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Tells the user to check a cable. The checkbox carries the given "don't show again" text: when it
 * is ticked on OK, later show() calls in this process do nothing.
 */
public class CableErrorDialog extends CustomDialog.CheckboxDialog {
    public static boolean suppressed = false;

    public CableErrorDialog(Context context, String message, String checkboxText) {
        super(context);
        setMessage(message);
        setCheckboxText(checkboxText);
        setPositiveButtonText(context.getString(R.string.ok));
        setListener(new ButtonCallback() {
            @Override
            public void onPositive() {
                if (isCheckboxChecked()) {
                    suppressed = true;
                }
                dismiss();
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onNeutral() {
            }
        });
    }

    @Override
    public void show() {
        if (!suppressed) {
            super.show();
        }
    }
}
