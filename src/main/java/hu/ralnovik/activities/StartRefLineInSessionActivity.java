/*
 * Configures the new-session item dialog for reference lines: the title and prompt, a start button
 * for an existing reference line, and a new-reference-line button, each with its label and icon.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

public class StartRefLineInSessionActivity extends AbstractNewSessionItemDialogActivity {

	@Override
	public void setupItemButtons() {
		titleView.setText(getString(R.string.start_refline_title));
		itemTitleView.setText(getString(R.string.select_refline_or_new));
		firstButton.setLabel(getResources().getString(R.string.start_refline));
		firstButton.setIcon(getResources().getDrawable(R.drawable.btn_var3));
		
		secondButton.setLabel(getResources().getString(R.string.btn_new_refline));
		secondButton.setIcon(getResources().getDrawable(R.drawable.btn_new_refline));
	}
}
