/*
 * Runs the spraying navigation screen: it ties the section-control block, gauges and monitors to
 * the saved sprayer settings and raises sound and visual alarms from live readings. The static
 * methods build the working-width follow line, set up the 3D model and scene, and turn
 * prescription-map area strings into a rate pushed to the section-control and variable-rate
 * blocks. On the instance side, onCreate loads the configuration, builds the follow line and
 * registers local broadcast receivers. bindListeners then routes section-control output into the
 * views and the alarm checks, and onResume reloads the settings and resets the alarm state. The
 * static configuration and the threshold and timer fields are the state these paths share.
 */
package hu.ralnovik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.colorindex.ColorHandler;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.RgbColor;
import unnamed.SectionStateListener;
import unnamed.SprayOutput;

import static com.privotor.display.S3GlobalDefinitions.*;
import static hu.ralnovik.gpssource.GpsSources.LOCATION_ARCHIVE_GPS_SOURCE;
import static hu.ralnovik.gpssource.GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE;
import static hu.ralnovik.gpssource.GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE;
import static hu.ralnovik.gpssource.GpsSources.LOCATION_MG_NODE_GPS_SOURCE;
import static hu.ralnovik.intent.IntentFilters.SPRAYER_CONFIGURATION_APPRATE_CHANGED_INTENT;
import static hu.ralnovik.intent.IntentFilters.SPRAYER_CONFIGURATION_LIQUID_LEVEL_CHANGED_INTENT;
import static hu.ralnovik.intent.IntentFilters.SPRAYER_CONFIGURATION_NOZZLE_CHANGED_INTENT;
import static hu.ralnovik.intent.IntentFilters.SPRAYER_CONFIGURATION_PRESSURE_CHANGED_INTENT;
import static hu.ralnovik.intent.IntentFilters.TILT_MESSAGE;

public class NavigationActivity extends AbstractNavigationActivity {

    /**
     * Loaded once when the class loads, then loaded again in onCreate and onResume. It is static
     * so that the static scene and follow-line methods read the same settings as the instance
     * listeners.
     */
    public static BSCConfigurationSingleton configuration = UserSettingsSingleton.getInstance().loadSectionControlConfig();
    /**
     * Alarm thresholds and the target rate are set by resetAlarmState. measuredRate stays null
     * until the first onAppRateChanged callback.
     */
    public double maxPressure;
    public double lowTankLevel;
    public Double targetAppRate;
    public Double measuredRate;

    /**
     * -1 means no deviation is being timed. alarmElapsed holds the milliseconds since
     * alarmStartTime, and both go back to these values whenever the rate is within tolerance or
     * the alarms are reset.
     */
    public long alarmStartTime = -1;
    public long alarmElapsed = 0;

    /**
     * Tilt extras default to 190.0 when missing, and only angles below 180.0 reach a monitor, so a
     * missing value leaves that monitor unchanged. The angle is negated before it is shown, so a
     * TILT_X of 5.0 is drawn at -5.0.
     */
    public final BroadcastReceiver tiltReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(TILT_MESSAGE.name())){
                double tiltX = intent.getDoubleExtra("TILT_X", 190.0 );
                double tiltY = intent.getDoubleExtra("TILT_Y", 190.0 );

                if( tiltXMonitor!=null && tiltX < 180.0 ){
                    tiltXMonitor.setAngle( (float) -tiltX );
                }
                if( tiltYMonitor!=null && tiltY < 180.0 ){
                    tiltYMonitor.setAngle( (float) -tiltY );
                }
            }
        }
    };

        /**
         * One receiver handles all four configuration intents, dispatching on the action name. The
         * pressure and app-rate branches skip their work when the monitors or the block do not
         * exist yet. The liquid-level and nozzle branches call their views directly, so they rely
         * on those views already being created.
         */
        public final BroadcastReceiver sprayerConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(SPRAYER_CONFIGURATION_PRESSURE_CHANGED_INTENT.name())){
                    if( pressureMonitor!=null && sectionControlBlock!=null ) {
                        pressureMonitor.loadConfiguredValue();
                        sectionControlBlock.setSegmentLevel(2);
                        sectionControlBlock.setSegmentState( 2 );
                    }
                }

                if(action.equals(SPRAYER_CONFIGURATION_APPRATE_CHANGED_INTENT.name())){
                    if( appRateMonitor!=null && sectionControlBlock!=null ) {
                        appRateMonitor.refreshRate();
                        sectionControlBlock.setSegmentLevel(2);
                        sectionControlBlock.setSegmentState( 2 );
                        // After an app-rate change, the block is also stopped on top of being put
                        // back to segment level and state 2.
                        sectionControlBlock.stop();
                    }
                }

                if(action.equals(SPRAYER_CONFIGURATION_LIQUID_LEVEL_CHANGED_INTENT.name())){
                    tankLevelMonitor.refresh();
                }

                if(action.equals(SPRAYER_CONFIGURATION_NOZZLE_CHANGED_INTENT.name())){
                    nozzleSelector.updateNozzleSelection();
                }
            }
        };

     /**
      * Builds the segment string and the two lateral extents for the follow line, in millimetres.
      * With section control inactive and a vehicle width of 6.0, half the width is 3000, so the
      * string is "3000_3000". A one-section configuration gets "_0" appended to its section names.
      */
     public static void initializeWideTractorFollowLine() {
        String includedSegments;
        if (configuration.isActive()) {
            includedSegments = configuration.buildSectionNames();
            if (configuration.getSectionCount() == 1) includedSegments = includedSegments + "_0";
        } else {
            String width = Integer.toString((int) (UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 * 1000.0));
            includedSegments = width + "_" + width;
        }

        // The two extents are half the width minus and plus the center offset, then scaled by
        // 1000. For example, width 6.0 with offset 0.5 gives 2500.0 and 3500.0.
        onAddFollowLine(WIDE_TRACTOR_FOLLOW_LINE, ColorHandler.getInstance(BaseApplication.getAppContext()).getColor(UserSettingsSingleton.getInstance().getLineColor()),
                (UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset()) * 1000.0,
                (UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset()) * 1000.0,
                includedSegments, 0.0, 0.0);
        FileLog.i("ANavigationActivity", "SectionControlWidthSettings: " + includedSegments);
    }

    public static void onCarCreatedCallback() {}

    public static void onCurrentAreaCallback(float value) {}
    public static void onJCBLineAreasCallback(String areaValuesString, String positionsString) {}

    @SuppressWarnings("unused")
    public static void onJCBLineAreasCallback(String lineString, String areaValuesString, String areasString) {
        FileLog.i("onJCBLineAreasCallback", "onJCBLineAreas called, values are (line, areas, ids): " + lineString + ", " + areaValuesString +", "+areasString);
        if( AbstractNavigationActivity.isPrescriptionMapAvailable() ) {
            String[] areaValues = areaValuesString.split("_");

            List<AreaCount> areaCountList = new ArrayList<>();
            int positionIt = 0;
            // A "-1" value is skipped, but its position is still counted so the indexes keep
            // lining up with the area ids. Each non-skipped value bumps the count of every earlier
            // entry with the same value and then adds a new entry with count 1. So "5_5_-1_7"
            // gives 5@0 count 2, 5@1 count 1 and 7@3 count 1.
            for (String areaValue : areaValues) {
                if (!areaValue.equals("-1")) {
                    for (AreaCount areaCountItem : areaCountList) {
                        if (areaCountItem.areaValue.equals(areaValue)) areaCountItem.count++;
                    }
                    areaCountList.add( new AreaCount(areaValue,positionIt,1) );
                }
                positionIt++;
            }

            double rateValue = 0.0;
            AreaCount actualAreaValue = null;
            RgbColor<Integer, Integer, Integer> rgb = new RgbColor<>(0xbb,0xbb,0xbb);
            // The area value with the highest count wins
            for (AreaCount areaCount : areaCountList ) {
                // Strict greater-than means a tie keeps the earliest entry. In the example, 5@0
                // with count 2 wins, so area id index 0 is used. With no entries at all, the rate
                // stays 0.0 and the color stays the grey default.
                if( actualAreaValue==null || areaCount.count > actualAreaValue.count ) {
                    actualAreaValue = areaCount;
                }
            }
            int actualAreaId = -1;
            if( actualAreaValue != null ){
                String[] areaId = areasString.split("_");
                // An id such as "12.0" fails integer parsing and is truncated through the double
                // parse to 12. The id then selects the block color from the color table.
                try { actualAreaId = Integer.parseInt( areaId[actualAreaValue.areaIndex] );
                } catch ( NumberFormatException ignored ) {
                    actualAreaId = (int)Double.parseDouble( areaId[actualAreaValue.areaIndex] );
                }
                rgb = AbstractNavigationActivity.colorTable.findColorByIndex( actualAreaId );

                // A decimal comma is turned into a point, so "2,5" parses as 2.5. A value that
                // still fails to parse leaves rateValue at 0.0.
                if( actualAreaValue!=null && actualAreaValue.areaValue!=null && actualAreaValue.areaValue.contains(",") )
                    actualAreaValue.areaValue = actualAreaValue.areaValue.replaceFirst(",",".");
                if( actualAreaValue!=null ) {
                    try {
                        rateValue = Double.parseDouble( actualAreaValue.areaValue );
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A value of "NaN" parses to NaN and skips every update. Negative rates are clamped to
            // zero before they reach the section-control, app-rate and variable-rate views.
            if(!Double.isNaN(rateValue)) {
                if ( rateValue < 0.0 ) rateValue = 0.0;

                if (AbstractNavigationActivity.sectionControlBlock != null) {
                    AbstractNavigationActivity.sectionControlBlock.setPosition((float) rateValue);
                    if (AbstractNavigationActivity.appRateMonitor != null)
                        AbstractNavigationActivity.appRateMonitor.updateRate((float) rateValue, false);
                }
                if (AbstractNavigationActivity.variableRateBlock != null) {
                    AbstractNavigationActivity.variableRateBlock.setValue((float) rateValue);
                    if (rgb != null) {
                        FileLog.i("onJCBLineAreasCallback", "rgb: (" + rgb.first + "," + rgb.second + "," + rgb.third + ") , rateValue: "+rateValue+", actualAreaId: "+actualAreaId);
                        AbstractNavigationActivity.variableRateBlock.setBlockColor((RgbColor) rgb);
                    }
                }
            }
        }
    }

    public static void updateZoomDistance(float visibleDistance) {
    }

    /**
     * Services are started before the segment pre-time is set on the wide follow line.
     */
    public static void onJCBReady() {
        AbstractNavigationActivity.startServices();
        onSetSegmentPreTime(WIDE_TRACTOR_FOLLOW_LINE, (float)0.55);
    }

    public static void onModelColorChange() {
        onChangeCarColor(170, 0, 0);
    }

    /**
     * With section control active, this enables it and applies delays B and C as the on and off
     * segmentation delays. Automatic segmentation is disabled in both branches, and mixed mode is
     * initialised only when the block exists.
     */
    public static void onStaticSceneInitialization() {
        onSetLegacyMode(0, 0, 1);
        if (configuration.isActive()) {
            onSetSectionControl(ENABLE);
            onSetSegmentationDelayOn(WIDE_TRACTOR_FOLLOW_LINE, configuration.getDelayB());
            onSetSegmentationDelayOff(WIDE_TRACTOR_FOLLOW_LINE, configuration.getDelayC());
            onSetFollowLineAutomaticSegmentation(WIDE_TRACTOR_FOLLOW_LINE, 0);
            if( sectionControlBlock!=null ) {
                sectionControlBlock.initMixedMode();
            }
        } else {
            onSetFollowLineAutomaticSegmentation(WIDE_TRACTOR_FOLLOW_LINE, 0);
            onSetSectionControl(DISABLE);
        }
    }

    /**
     * Chooses the vehicle model and attachment from the implement code, but only while the user
     * settings are not loaded. Otherwise only a small arrow model is shown. Implement 2 picks the
     * front or back sprayer attachment by the sign of the antenna distance. Tractor attachments
     * pull both extents in by 0.15, while codes 3 and 4 do not. A code not listed changes no model
     * but still sets the follow-line height and the helper arrow.
     */
    public static void set3DModel(int implement) {
        double customHeight = UserSettingsSingleton.getInstance().getAntennaDistance();
        String model = S3GlobalDefinitions.TRACTOR_MODEL_W_SPRAYER;
        String attachment = "";
        if (!UserSettingsSingleton.getInstance().isSettingsLoaded()) {
            if (implement == 0) {
                onChangeModel(ARROW_MODELL_CONV, UserSettingsSingleton.getInstance().getModelScale(), 2.0, 3.0, 2.0);
                onChangeCarArrowHeight(HEIGHT_ARROW_MODELL_CONV);
            } else if (implement == 1) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
            } else if (implement == 2 && customHeight < 0.0) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                onChangeAttachment("Model_Tractor_Puma_FrontSprayer", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, -3.7, attachment);
            } else if (implement == 2 && customHeight >= 0.0) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                onChangeAttachment("Model_Tractor_Puma_BackSprayer", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, 2.0, attachment);
            } else if (implement == 5) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                onChangeAttachment("Model_Tractor_Puma_Cultivator", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, 2.0, attachment);
            } else if (implement == 6) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                onChangeAttachment("Model_Tractor_Puma_Plough", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset() - 0.15, 2.0, attachment);
            } else if (implement == 3) {
                onChangeModel(HARVESTER_MODEL, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                onChangeAttachment("Model_Combine_Lexion530MG_Draper", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset(), UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset(), 5.0, attachment);
            } else if (implement == 4) {
                onChangeModel(model, UserSettingsSingleton.getInstance().getModelScale(), UserSettingsSingleton.getInstance().getVehicleWidth(), 2.0, 2.0);
                // The seeder attachment receives the section names. Segment color demo mode is
                // enabled only for the gyroscope and archive GPS sources.
                onChangeAttachment("Model_Tractor_Puma_Seeder", UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 - UserSettingsSingleton.getInstance().getCenterOffset(), UserSettingsSingleton.getInstance().getVehicleWidth() / 2.0 + UserSettingsSingleton.getInstance().getCenterOffset(), 2.0, configuration.buildSectionNames());
                if (UserSettingsSingleton.getInstance().getGpsSource() == LOCATION_GYROSCOPE_GPS_SOURCE.getCode() || UserSettingsSingleton.getInstance().getGpsSource() == LOCATION_ARCHIVE_GPS_SOURCE.getCode())
                    onSetSegmentsColorDemo(ENABLE);
            }
            // The follow line's Z offset is the antenna distance plus the reserved offset. A
            // negative antenna distance therefore lowers it.
            onSetFollowLineOffsetZ(WIDE_TRACTOR_FOLLOW_LINE, customHeight + UserSettingsSingleton.getInstance().getReservedOffset());
            onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(), 42, 65, 86, 200);
        } else {
            onChangeModel(ARROW_MODELL_CONV, UserSettingsSingleton.getInstance().getModelScale(), 0.1f, 0.1f, 0.1f);
            onChangeCarArrowHeight(HEIGHT_ARROW_MODELL_CONV);
        }
    }

    /**
     * One distinct area-value occurrence from the area callback. areaIndex is the position where
     * this entry was added, and count is how many matching values came at or after it.
     */
    public static class AreaCount {
        public String areaValue;
        public int areaIndex;
        public int count;
        public AreaCount(String actualAreaValue, int index, int count) {
            areaValue = actualAreaValue;
            areaIndex = index;
            this.count = count;
        }
    }

    @Override
    public void bindListeners() {
        // The master switch state is mirrored into the menu and into the master-switch flag. Only
        // ON activates that flag, and every other state clears it.
        sectionControlBlock.setStateListener(new SectionStateListener() {
            @Override
            public void onMainSwitchStateChanged(MasterButtonStateEnum state) {
                FileLog.i("ANavigationActivity", "onMainSwitchStateChanged: " + state);
                if (menuView != null) {
                    menuView.setMasterState(state);
                }
                if (state == MasterButtonStateEnum.ON) {
                    setMasterSwitchActive(true);
                } else {
                    setMasterSwitchActive(false);
                }
            }

            @Override
            public void onSectionStateChanged(int position) {
                controlPanel.setEnabledSegments(position);
            }
        });

        sectionControlBlock.setPositionListener( new SprayOutput() {
            @Override
            public void onOutputChanged(float position, float internalPosition) {
                sprayOutputView.updateFlow(position, internalPosition);
            }

            // targetAppRate must be set before this runs, which onCreate does through
            // resetAlarmState. With a target of 100, a reading of 98.5 differs by 1.5, which is
            // under 2.0, so both the view and measuredRate get 100.
            @Override
            public void onAppRateChanged(float appRate) {
                // Values within 2 % of the target are shown as the target
                if ( Math.abs(targetAppRate - appRate) < 0.02 * targetAppRate ) appRate = ((float)targetAppRate.doubleValue());
                appRateView.updateRate(appRate, true);
                measuredRate = (double) appRate;
                checkAppRateAlarm();
            }

            @Override
            public void onTargetRateChanged(float appRate) {
                appRateMonitor.updateRate(appRate, false);
                targetAppRate = (double) appRate;
            }

            @Override
            public void onPressureChanged(float pressure, float flow) {
                pressureMonitor.updatePressure(pressure, flow);
                // The pressure alarm runs only for the four listed variants when detection is
                // enabled. The sound plays only above 0.01 speed, but the gauge's alarm state
                // follows the pressure even when standing still.
                if ((configuration.getVariants() == BSCVariants.BSC_FLOW
                        || configuration.getVariants() == BSCVariants.BSC_PRESS
                        || configuration.getVariants() == BSCVariants.BSC_PLUS
                        || configuration.getVariants() == BSCVariants.FLUXX )
                        && UserSettingsSingleton.getInstance().isAlarmBscPressureOverloadDetectEnabled()) {
                    if (pressure > maxPressure) {
                        if (gpsSource.getSpeed() > 0.01)
                            Alarm.playSoundOnly( UserSettingsSingleton.getInstance().getAlarmBscPressureOverloadSoundId() );
                        pressureMonitor.setAlarmState(true);
                    } else {
                        pressureMonitor.setAlarmState(false);
                    }
                }
            }

            @Override
            public void onLiquidLevelChanged(float liquidLevel) {
                tankLevelMonitor.updateLevel(liquidLevel);
                if ((configuration.getVariants() == BSCVariants.BSC_PRESS
                        || configuration.getVariants() == BSCVariants.BSC_FLOW
                        || configuration.getVariants() == BSCVariants.BSC_PLUS
                        || configuration.getVariants() == BSCVariants.FLUXX) && UserSettingsSingleton.getInstance().isAlarmBscLowTankLevelDetectEnabled()) {
                    // The low-tank test is inclusive, so a level equal to the threshold already
                    // alarms. The sound is again gated on speed.
                    if (liquidLevel <= lowTankLevel) {
                        if (gpsSource.getSpeed() > 0.01)
                            Alarm.playSoundOnly( UserSettingsSingleton.getInstance().getAlarmBscLowTankLevelSoundId() );
                        tankLevelMonitor.setAlarmState(true);
                    } else {
                        tankLevelMonitor.setAlarmState(false);
                    }
                }
            }
        });

        // These three variants, without BSC_PLUS, start at segment level and state 2 as soon as
        // the listeners are bound.
        if (configuration.getVariants() == BSCVariants.BSC_PRESS
                || configuration.getVariants() == BSCVariants.BSC_FLOW
                || configuration.getVariants() == BSCVariants.FLUXX ) {
            sectionControlBlock.setSegmentLevel(2);
            sectionControlBlock.setSegmentState( 2 );
        }
    }

    @Override
    public void onIdleUpdate() {}
    @Override
    public void onBackgroundUpdate() {}
    @Override
    public int getLayoutResId() {
        return R.layout.activity_navigation;
    }

    @Override
    public void updateControlVisibility() {
        menuView.setVraVisibility(View.GONE);
        menuView.setCleanGroundVisibility(View.GONE);
        showExtraControls(false);
        menuView.setPanelVisibility(View.GONE);
        // The move-position button is hidden for the two listed GPS sources and shown for all
        // others.
        if (UserSettingsSingleton.getInstance().getGpsSource() == LOCATION_MG_NODE_GPS_SOURCE.getCode()
                || UserSettingsSingleton.getInstance().getGpsSource() == LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode()) {
            menuView.hideMovePositionButton(View.GONE);
        } else {
            menuView.hideMovePositionButton(View.VISIBLE);
        }
    }

    @Override
    public void resetViewsForDisplay() {
        // Each view reapplies its own configured visibility first. The final check then hides the
        // speed and tilt gauges unless the source is the MG node or autosteering control is on.
        // Because that check comes last, it overrides what the updateVisibility calls chose.
        super.resetViewsForDisplay();
        flowMonitor.updateVisibility();
        secondaryMonitor.loadConfiguredValue();
        controlPanel.updateVisibility();
        statusMonitor.loadConfiguredValue();
        rateDisplay.applyVisibility();
        tankLevelMonitor.updateVisibility();
        pressureMonitor.updateVisibility();
        appRateView.applyVisibility();
        appRateMonitor.applyVisibility();
        nozzleSelector.updateMonitorVisibility();
        sprayOutputView.updateVisibility();
        referenceLineButton.updateLabels();
        speedGauge.updateVisibility();
        tiltXMonitor.updateVisibility();
        tiltYMonitor.updateVisibility();
        extraView.updateVisibility();
        contentView.setVisibility(View.VISIBLE);

        if ( UserSettingsSingleton.getInstance().getGpsSource() != LOCATION_MG_NODE_GPS_SOURCE.getCode()
                && !UserSettingsSingleton.getInstance().isAutosteeringControlState() ) {
            speedGauge.setVisibility(View.GONE);
            tiltXMonitor.setVisibility(View.GONE);
            tiltYMonitor.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideAllIndicators() {
        pressureMonitor.setGaugeVisibility(View.GONE);
        appRateView.setGaugeVisibility(View.GONE);
        appRateMonitor.setGaugeVisibility(View.GONE);
        tankLevelMonitor.setGaugeVisibility(View.GONE);
        nozzleSelector.setVisibility(View.GONE);
        sprayOutputView.setGaugeVisibility(View.GONE);
        speedGauge.setVisibility(View.GONE);
        tiltXMonitor.setVisibility(View.GONE);
        tiltYMonitor.setVisibility(View.GONE);
        referenceLineButton.setVisibility(View.GONE);
    }

    @Override
    public void onSpeedUpdated(double speedMetersPerSecond) {
        speedGauge.setAngle( (float)speedMetersPerSecond );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialIndex = -1;
        // This reload replaces the copy taken at class load, so the follow line built next uses
        // the current settings.
        configuration = UserSettingsSingleton.getInstance().loadSectionControlConfig();
        // The renderer takes the working width and the sections from this follow line.
        initializeWideTractorFollowLine();

        // The same receiver is registered under four filters and tells them apart by action name
        // in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(sprayerConfigReceiver, SPRAYER_CONFIGURATION_PRESSURE_CHANGED_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(sprayerConfigReceiver, SPRAYER_CONFIGURATION_APPRATE_CHANGED_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(sprayerConfigReceiver, SPRAYER_CONFIGURATION_LIQUID_LEVEL_CHANGED_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(sprayerConfigReceiver, SPRAYER_CONFIGURATION_NOZZLE_CHANGED_INTENT.getFilter());

        // The tilt receiver is only registered for the MG node source. onDestroy always
        // unregisters it, since the source may change while the activity is alive.
        if ( UserSettingsSingleton.getInstance().getGpsSource() == LOCATION_MG_NODE_GPS_SOURCE.getCode() )
            LocalBroadcastManager.getInstance(this).registerReceiver(tiltReceiver, TILT_MESSAGE.getFilter());

        // Runs last, after the configuration is reloaded, because the thresholds are read from it
        // and the monitors are cleared.
        resetAlarmState();
    }

    @Override
    public void onDestroy() {
        FileLog.i("ANavigationActivity", "onDestroy");
        super.onDestroy();
        // LocalBroadcastManager removes a receiver from all its filters in one call and ignores
        // receivers it does not hold. So the tilt unregister has no effect when that receiver was
        // never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sprayerConfigReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(sprayerConfigReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sprayerConfigReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sprayerConfigReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(tiltReceiver);

        FileLog.i("ANavigationActivity", "onDestroy end");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, and then resetting the alarms, lets thresholds and gauges follow
        // settings changed while the activity was paused.
        configuration = UserSettingsSingleton.getInstance().loadSectionControlConfig();

        if (pressureMonitor != null) pressureMonitor.loadConfiguredValue();
        if (appRateMonitor != null) appRateMonitor.refreshRate();

        resetAlarmState();
    }

    /**
     * Compares the measured and target rates as a percentage of their mean. Measured 90 against
     * target 110 gives 20 / 100 * 100 = 20 %. When both rates are 0, the ratio is NaN, the
     * comparison fails, and the timing branch is tried. When the measured rate is NaN, infinite or
     * negative, nothing changes, including the view highlights.
     */
    public final void checkAppRateAlarm() {
        if (UserSettingsSingleton.getInstance().isAlarmBscPressureDeviationDetectEnabled()
                && (configuration.getVariants() == BSCVariants.BSC_PRESS
                || configuration.getVariants() == BSCVariants.BSC_FLOW
                || configuration.getVariants() == BSCVariants.FLUXX)) {
            boolean showAlarm = false;
            if (!measuredRate.isNaN() && !measuredRate.isInfinite() && measuredRate >= 0) {
                if ((Math.abs(measuredRate - targetAppRate) / ((measuredRate + targetAppRate) / 2)) * 100 <= UserSettingsSingleton.getInstance().getAlarmMaxBscPressureDeviationPercentage()) {
                    alarmStartTime = -1;
                    alarmElapsed = 0;
                } else if (flowMonitor.smoothedFlow > configuration.getSmoothing() && NavigationVariablesSingleton.getInstance().getCount() == 1) {
                    // The deviation must last longer than 3 seconds before the alarm is raised
                    long now = System.currentTimeMillis();
                    // The first deviating call records the start time, and later calls measure
                    // from it. With calls at 0, 2000 and 3500 ms, the alarm shows on the third
                    // call.
                    if (alarmStartTime == -1 && alarmElapsed <= 0) {
                        alarmStartTime = now;
                    } else {
                        alarmElapsed = now - alarmStartTime;
                    }
                    if (alarmElapsed > 3000) {
                        if (gpsSource.getSpeed() > 0.01) {
                            Alarm.playSoundOnly( UserSettingsSingleton.getInstance().getAlarmBscPressureDeviationSoundId() );
                        }
                        showAlarm = true;
                    }
                }
                // All three views share one alarm flag, so they are always highlighted or cleared
                // together.
                sprayOutputView.setAlarmState( showAlarm );
                appRateView.setHighlightedState( showAlarm );
                appRateMonitor.setHighlightedState( showAlarm );
            }
        }
    }

    public final void resetAlarmState(){
        // Thresholds come from the section-control configuration and the user settings. The timers
        // are cleared, so any deviation timing starts over after a reset.
        maxPressure = configuration.getLeftOffset();
        lowTankLevel = UserSettingsSingleton.getInstance().getAlarmLowTankLevelValue();
        targetAppRate = (double)configuration.getScaleA();
        alarmStartTime = -1;
        alarmElapsed = 0;

        // Every alarm indicator is cleared here, so these views must already exist when this runs
        // from onCreate.
        appRateView.setHighlightedState(false);
        appRateMonitor.setHighlightedState(false);
        pressureMonitor.setAlarmState(false);
        tankLevelMonitor.setAlarmState(false);
        sprayOutputView.setAlarmState(false);

        // Collects the three values just set into one text, in the order they were assigned.
        String debug = "bsc-alarms: maxPressureValue: " + maxPressure
                + ", lowTankLevelValue: " + lowTankLevel
                + ", targetAppRate: " + targetAppRate;
    }
}
