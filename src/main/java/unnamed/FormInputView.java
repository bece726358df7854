package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A form row with two input fields and a submit button.
 */
public class FormInputView extends LinearLayout {
    /** The submit button in the layout. */
    public Button submitButton;

    /** The first input field in the layout. */
    public EditText firstField;

    /** The second input field in the layout. */
    public EditText secondField;

    /** The parent context. */
    public Context context;

    /**
     * @param context The <code>Context/code> that this component is in.
     */
    public FormInputView(Context context, View.OnClickListener onSubmitListener) {
        super(context);
        // context is stored before inflateLayout runs, because inflateLayout reads it to get the
        // inflater.
        this.context = context;
        inflateLayout();

        // submitButton is only assigned inside inflateLayout, so the listener can only be attached
        // after inflation. A null listener leaves the button with no click handler.
        submitButton.setOnClickListener(onSubmitListener);
    }

    /**
     * Gets the text of the second input field.
     *
     * @return A <code>String/code> that contains the text of the second input
     *          field.
     */
    public String getSecondText(){
        return secondField.getText().toString();
    }

    /**
     * Gets the text of the first input field.
     *
     * @return A <code>String/code> that contains the text of the first input
     *          field.
     */
    public String getFirstText(){
        return firstField.getText().toString();
    }

    /**
     * Inflates the layout of the control.
     */
    public final void inflateLayout() {
        LayoutInflater li = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the form_input views become children of this layout and v is this
        // view, so the lookups below search them.
        View v = li.inflate(R.layout.form_input, this, true);

        submitButton = (Button)v.findViewById(R.id.submitButton);

        firstField = (EditText)v.findViewById(R.id.firstField);

        secondField = (EditText)v.findViewById(R.id.secondField);
    }

    /**
     * Sets the text of the second field.
     *
     * @param text The text to set the second field to.
     */
    public void setSecondText(String text){
        this.secondField.setText(text);
    }

    /**
     * Sets the text of the first field.
     *
     * @param text The text to set the first field to.
     */
    public void setFirstText(String text){
        this.firstField.setText(text);
    }
}
