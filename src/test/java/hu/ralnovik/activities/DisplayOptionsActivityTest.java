/*
 * The first test changes model, line colour and line indexing, then saves. It expects the settings
 * to hold them, one broadcast per announced change, and a reopened screen showing the stored
 * choices. The second test follows the texture button without licence feature 6 through the unlock
 * prompt into TextureSelectionActivity and back, and expects the picked texture not to be stored.
 * Listeners from OptionsTestSupport.listen are registered before the screen opens.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsActivityTest extends FreshAppTest {

    @Test
    public void modelColoursAndIndexingAreKeptAndAnnounced() {
        List<Intent> modelChanges = OptionsTestSupport.listen(IntentFilters.MODEL_SELECTION_CHANGED_INTENT);
        List<Intent> indexing = OptionsTestSupport.listen(IntentFilters.DISPLAY_LINE_INDEXING_ENABLED_CHANGED);
        // The checkbox is set to the opposite of the stored value, so the change is real whatever
        // the default is.
        boolean indexingBefore = UserSettingsSingleton.getInstance().isNavigationLineIndexingEnabled();

        DisplayOptionsActivity activity = Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.model_option_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.line_color_option_spinner)).setSelection(3);
        ((CheckBox) activity.findViewById(R.id.line_indexing_enabled)).setChecked(!indexingBefore);
        // Idling lets the spinner and checkbox listeners run before save reads the screen.
        OptionsTestSupport.idle();
        activity.findViewById(R.id.button_save_options).performClick();
        OptionsTestSupport.idle();

        assertTrue(activity.isFinishing());
        assertEquals(2, UserSettingsSingleton.getInstance().getModelId());
        assertEquals(3, UserSettingsSingleton.getInstance().getLineColor());
        assertEquals(!indexingBefore, UserSettingsSingleton.getInstance().isNavigationLineIndexingEnabled());
        // The test expects exactly one broadcast of each kind from this save.
        assertEquals(1, modelChanges.size());
        assertEquals(1, indexing.size());
        // The fallback passed is the old value, so a broadcast without the extra fails the check.
        assertEquals(!indexingBefore, indexing.get(0).getBooleanExtra("DISPLAY_LINE_INDEXING_ENABLED_STATE", indexingBefore));

        DisplayOptionsActivity reopened = Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();
        OptionsTestSupport.idle();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.model_option_spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) reopened.findViewById(R.id.line_color_option_spinner)).getSelectedItemPosition());
    }

    @Test
    public void customTextureStaysLockedWithoutFeatureSix() {
        // The rest of this test depends on the fresh app holding no feature 6.
        assertFalse(SecureSharedPreferences.getInstance().hasValidFeature(6));
        int stored = UserSettingsSingleton.getInstance().getSelectedTexture();
        DisplayOptionsActivity activity = Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();

        activity.findViewById(R.id.button_texture).performClick();
        Dialog unlockPrompt = ShadowDialog.getLatestDialog();
        assertTrue(unlockPrompt.isShowing());
        unlockPrompt.findViewById(android.R.id.button1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextureSelectionActivity.class.getName(), picker.getComponent().getClassName());

        // The picker answers with result code 200 and the texture index.
        TextureSelectionActivity textures = Robolectric.buildActivity(TextureSelectionActivity.class, picker).setup().get();
        RecyclerView grid = textures.findViewById(R.id.textureGrid);
        // Measuring and laying out the grid makes it bind view holders; without that,
        // findViewHolderForAdapterPosition finds nothing.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals(13, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(5);
        assertNotNull(holder);
        holder.itemView.performClick();
        assertTrue(textures.isFinishing());
        // The picker answers with result code 200 and index 5 under TextureResource.
        assertEquals(200, shadowOf(textures).getResultCode());
        Intent result = shadowOf(textures).getResultIntent();
        assertEquals(5, result.getIntExtra("TextureResource", -1));

        // Without the licence the answer is dropped, so the stored texture stays.
        shadowOf(activity).receiveResult(picker, 200, result);
        // The answer was delivered without the licence, so saving keeps the texture read before
        // the screen opened.
        activity.findViewById(R.id.button_save_options).performClick();
        assertEquals(stored, UserSettingsSingleton.getInstance().getSelectedTexture());
    }
}
