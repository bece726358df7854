/*
 * Base for a three-button dialog that closes itself and returns a result code telling the caller
 * which button was pressed. onCreate finds the buttons and the title view, gives the cancel button
 * its icon and label, and binds all three listeners before handing the other two buttons to
 * setupItemButtons. setupContent supplies the dialog body by adding its layout to
 * contentContainer.
 */
package hu.ralnovik.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;

public abstract class AbstractNewSessionItemDialogActivity extends DefaultDialogActivity
{

    public AbstractNewSessionItemDialogActivity()
    {
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        firstButton = (OptionsMenuButtonWithIcon)findViewById(R.id.new_session_item_first_button);
        secondButton = (OptionsMenuButtonWithIcon)findViewById(R.id.new_session_item_second_button);
        cancelButton = (OptionsMenuButtonWithIcon)findViewById(R.id.new_session_item_cancel_button);
        cancelButton.setIcon(getResources().getDrawable(R.drawable.new_session_item_cancel_icon));
        cancelButton.setLabel(getResources().getString(R.string.action_cancel));
        itemTitleView = (TextView)findViewById(R.id.new_session_item_title);
        firstButton.setOnClickListener(new FirstButtonClickListener());
        secondButton.setOnClickListener(new SecondButtonClickListener());
        cancelButton.setOnClickListener(new CancelButtonClickListener());
        // Runs last, so subclasses find all three buttons, itemTitleView and the click handlers
        // already bound. Only the cancel button gets its icon and label here; the other two are
        // left to the subclass.
        setupItemButtons();
    }

    public void setupContent()
    {
        // The body layout is inflated without a parent and then appended, so it lands after
        // whatever contentContainer already holds.
        contentContainer.addView(View.inflate(this, R.layout.new_session_item_dialog_content, null));
    }

    /**
     * Subclasses set the first and second buttons' icons and labels here; the result codes those
     * buttons return are fixed by this class.
     */
    public abstract void setupItemButtons();

    public OptionsMenuButtonWithIcon cancelButton;
    public OptionsMenuButtonWithIcon firstButton;
    public OptionsMenuButtonWithIcon secondButton;
    public TextView itemTitleView;

    class FirstButtonClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            // The codes 111 and 222 differ from each other and from RESULT_CANCELED, so the
            // launching activity can tell all three outcomes apart. setResult runs before finish
            // so the code is in place when the activity closes.
            setResult(111);
            finish();
        }

        FirstButtonClickListener()
        {
            super();
        }
    }


    class SecondButtonClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            setResult(222);
            finish();
        }

        SecondButtonClickListener()
        {
            super();
        }
    }


    class CancelButtonClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            // Cancel returns RESULT_CANCELED, the same code an activity reports when it is closed
            // without a result set, such as with the back key.
            setResult(RESULT_CANCELED);
            finish();
        }

        CancelButtonClickListener()
        {
            super();
        }
    }

}
