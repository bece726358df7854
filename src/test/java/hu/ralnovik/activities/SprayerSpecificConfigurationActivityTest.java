/*
 * Tests the sprayer configuration screen, opened in modes 1 to 4 through the ACTIVITY_OPEN_MODE
 * extra, together with the nozzle selection and creation screens. Each of modes 1 to 3 is
 * confirmed once, and each change broadcast is counted. Mode 4 edits the pressure and a nozzle
 * picked from the ISO list, and all values are read back after the configuration singleton is
 * cleared. Other tests check the round trip through other units, and that a new nozzle is stored
 * with its pressure rows only when every capacity is filled in.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ShapeRecord;

@RunWith(RobolectricTestRunner.class)
public class SprayerSpecificConfigurationActivityTest extends FreshAppTest {

    /**
     * The intent is built directly with the mode extra, and setup runs the activity up to resumed.
     * The controller is returned so a caller can pause and resume it.
     */
    static ActivityController<SprayerSpecificConfigurationActivity> open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SprayerSpecificConfigurationActivity.class);
        intent.putExtra("ACTIVITY_OPEN_MODE", mode);
        return Robolectric.buildActivity(SprayerSpecificConfigurationActivity.class, intent).setup();
    }

    /**
     * Finishing after the confirm click is the sign that the entered values were accepted and
     * saved.
     */
    static void confirm(SprayerSpecificConfigurationActivity activity) {
        activity.findViewById(R.id.dialog_oem_information_button_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pressureRateTankAndNozzleAreKept() {
        // The listeners are registered before any screen opens, so every broadcast sent during the
        // test is counted.
        List<Intent> pressure = OptionsTestSupport.listen(IntentFilters.SPRAYER_CONFIGURATION_PRESSURE_CHANGED_INTENT);
        List<Intent> rate = OptionsTestSupport.listen(IntentFilters.SPRAYER_CONFIGURATION_APPRATE_CHANGED_INTENT);
        List<Intent> tank = OptionsTestSupport.listen(IntentFilters.SPRAYER_CONFIGURATION_LIQUID_LEVEL_CHANGED_INTENT);
        List<Intent> nozzle = OptionsTestSupport.listen(IntentFilters.SPRAYER_CONFIGURATION_NOZZLE_CHANGED_INTENT);

        SprayerSpecificConfigurationActivity activity = open(1).get();
        activity.speedEdit.setText("2.5");
        confirm(activity);
        activity = open(2).get();
        activity.applicationRateEdit.setText("150");
        confirm(activity);
        activity = open(3).get();
        activity.liquidLevelEdit.setText("800");
        confirm(activity);
        // Idling delivers the queued broadcasts before the counts are checked; each listener
        // expects exactly one, one per confirmed mode.
        OptionsTestSupport.idle();
        assertEquals(1, pressure.size());
        assertEquals(1, rate.size());
        assertEquals(1, tank.size());

        // the full set: nozzle spacing, and a nozzle picked from the ISO list
        ActivityController<SprayerSpecificConfigurationActivity> full = open(4);
        // The controller is kept so the screen can be paused and resumed after the nozzle pick.
        activity = full.get();
        activity.pressureEdit.setText("0.75");
        activity.nozzleNameView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        NozzleSelectionActivity selection = Robolectric.buildActivity(NozzleSelectionActivity.class, pick).setup().get();
        // Position 3 of the ISO list is the nozzle later shown as "ISO-025".
        selection.nozzleSpinner.setSelection(3);
        OptionsTestSupport.idle();
        selection.findViewById(R.id.confirmButton).performClick();
        OptionsTestSupport.idle();
        assertEquals(1, nozzle.size());
        // Pausing and resuming makes the screen redisplay the stored nozzle choice; the name is
        // shown padded with two spaces on each side.
        full.pause().resume();
        assertEquals("  ISO-025  ", activity.nozzleNameView.getText().toString());
        confirm(activity);

        // everything comes back from the stored settings
        BSCConfigurationSingleton.instance = null;
        // The singleton was cleared, so every field below must come from the stored settings.
        // Numbers come back formatted as stored, for example "150.0" for a typed "150".
        activity = open(4).get();
        assertEquals("2.5", activity.speedEdit.getText().toString());
        assertEquals("150.0", activity.applicationRateEdit.getText().toString());
        assertEquals("800.0", activity.liquidLevelEdit.getText().toString());
        assertEquals("0.75", activity.pressureEdit.getText().toString());
        assertEquals("  ISO-025  ", activity.nozzleNameView.getText().toString());
    }

    @Test
    public void untouchedFlowScaleAndTankRemainingKeepTheirValuesInOtherUnits() {
        // Unit 1 is gallons for volume and mph for speed, per the comment below.
        UserSettingsSingleton.getInstance().setVolumeUnit(1);
        UserSettingsSingleton.getInstance().setSpeedUnit(1);
        BSCConfigurationSingleton.getInstance().setScaleB(100f);
        BSCConfigurationSingleton.getInstance().setRangeD(10);
        // Nothing is edited before confirming. The values are shown converted with one decimal and
        // read back, so the tolerances allow for that rounding: 0.5 for scale B and 0.1 for range
        // D.
        confirm(open(4).get());
        // shown in gallons and mph with one decimal, read back into litres and km/h
        assertEquals(100f, BSCConfigurationSingleton.getInstance().getScaleB(), 0.5f);
        assertEquals(10, BSCConfigurationSingleton.getInstance().getRangeD(), 0.1);
    }

    @Test
    public void newNozzleIsStoredWithItsPressureRows() {
        NozzleSelectionActivity selection = Robolectric.buildActivity(NozzleSelectionActivity.class).setup().get();
        int before = selection.nozzleSpinner.getAdapter().getCount();
        selection.createNozzleButton.performClick();
        Intent create = shadowOf(selection).getNextStartedActivity();
        CreateNozzleActivity form = Robolectric.buildActivity(CreateNozzleActivity.class, create).setup().get();

        // a new nozzle: one row per pressure, the capacities to fill in
        assertEquals(CreateNozzleActivity.nozzleSizes.length, form.pointRows.size());
        // Row i gets capacity 0.5 + 0.25·i, so row 3 gets 1.25 and is stored with its prefilled
        // pressure as the pair {3, 1.25}.
        form.nameInput.setText("MY-03");
        for (int i = 0; i < form.pointRows.size(); i++) {
            form.pointRows.get(i).secondField.setText(Double.toString(0.5 + i * 0.25));
        }
        ((Spinner) form.findViewById(R.id.spinner_color)).setSelection(4);
        OptionsTestSupport.idle();
        form.saveButton.performClick();
        assertTrue(form.isFinishing());

        // read back from the IsoNozzleItems table
        IsoNozzleHandler.instance = null;
        // Clearing the handler instance makes getNozzles read the IsoNozzleItems table again
        // instead of using a cached list.
        List<ShapeRecord> nozzles = IsoNozzleHandler.getInstance(RuntimeEnvironment.getApplication()).getNozzles();
        assertEquals(before + 1, nozzles.size());
        ShapeRecord created = nozzles.get(nozzles.size() - 1);
        assertEquals("MY-03", created.getCode());
        assertEquals(before, created.getShapeType());
        assertEquals("#ff1064a7", created.getName());
        assertArrayEquals(new double[]{3, 1.25}, created.getPoints()[3], 1e-9);
        assertEquals(form.pointRows.size(), created.getPoints().length);
    }

    @Test
    public void newNozzleWithEmptyCapacitiesIsNotStored() {
        NozzleSelectionActivity selection = Robolectric.buildActivity(NozzleSelectionActivity.class).setup().get();
        int before = selection.nozzleSpinner.getAdapter().getCount();
        selection.createNozzleButton.performClick();
        Intent create = shadowOf(selection).getNextStartedActivity();
        CreateNozzleActivity form = Robolectric.buildActivity(CreateNozzleActivity.class, create).setup().get();

        // the pressures are prefilled, the capacities left empty
        form.nameInput.setText("MY-04");
        ((Spinner) form.findViewById(R.id.spinner_color)).setSelection(2);
        // Because the capacities are empty, the save is refused: the form stays open, a dialog is
        // shown and the nozzle count is unchanged.
        OptionsTestSupport.idle();
        form.saveButton.performClick();

        assertFalse(form.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        IsoNozzleHandler.instance = null;
        assertEquals(before, IsoNozzleHandler.getInstance(RuntimeEnvironment.getApplication()).getNozzles().size());
    }
}
