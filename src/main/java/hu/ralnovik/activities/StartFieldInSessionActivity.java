/*
 * Configures the new-session item dialog for fields: the title and prompt, a start-field button,
 * and a new-field button, each with its own label and icon.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

public class StartFieldInSessionActivity extends AbstractNewSessionItemDialogActivity {

	@Override
	public void setupItemButtons() {
		titleView.setText(getString(R.string.start_field));
		itemTitleView.setText(R.string.select_field_or_new);
		firstButton.setLabel(getResources().getString(R.string.start_field));
		firstButton.setIcon(getResources().getDrawable(R.drawable.btn_var2));
		
		secondButton.setLabel(getResources().getString(R.string.btn_new_field));
		secondButton.setIcon(getResources().getDrawable(R.drawable.btn_new_field));
	}
}
