package hu.ralnovik.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.AutosteeringButtonsView;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.NavigationBar;
import hu.ralnovik.compoundcontrols.NavigationMonitor;
import hu.ralnovik.compoundcontrols.PositionCorrectionButton;
import hu.ralnovik.compoundcontrols.SatelliteGauge;
import hu.ralnovik.compoundcontrols.SlidingFunctionMenuView;
import hu.ralnovik.compoundcontrols.gauge.GaugeMultiValue;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicControlBlock;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionBSCHandler;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionCotrolBlock;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionFluxxHandler;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionVisualHandler;
import hu.ralnovik.compoundcontrols.variablerate.VisualVariableRateBlock;
import hu.ralnovik.configurations.ConfigurationHelper;
import hu.ralnovik.coordinategenerator.DirectionEnum;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationControlType;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.ntrip.NTRIPService;
import hu.ralnovik.shapeloader.ShapeLoader;
import hu.ralnovik.shutdown.ShutdownService;
import hu.ralnovik.singletons.DisplayInfoSingleton;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.userinterface.measurementvisualizer.ApplicationRateMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.AreaMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.FlowMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.PathMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.PressureMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.SpeedMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.TankLiquidLevelMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.TiltMonitor;
import hu.ralnovik.userinterface.measurementvisualizer.TimeDurationMonitor;
import hu.ralnovik.userinterface.navigationmonitor.NavigationMonitorHandler;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessCallbackMessage;

import unnamed.AlertDialogWrapper;
import unnamed.AreaClickHandler;
import unnamed.AreaResetListener;
import unnamed.Annotation2;
import unnamed.JobItem;
import unnamed.NozzleMonitor;
import unnamed.ParcelablePoint;
import unnamed.PathDrawer;
import unnamed.WirelessCallback;

/**
 * Body of the navigation screen: it lays out the 3D scene's controls, gauges and menu, starts the
 * navigation service once the renderer is ready, follows the position and the guidance broadcasts,
 * writes the job's track to JobLocations and handles the menu actions. The subclass supplies the
 * layout and the sprayer-specific parts through the abstract hooks.
 */
public abstract class AbstractNavigationActivity extends Activity implements SlidingFunctionMenuView.MenuActionListener {

    public static final String TAG = "ANavigationActivity";

    /*
     * Static, because the renderer callbacks of NavigationActivity are static. Null while no
     * navigation screen exists.
     */
    public static SectionCotrolBlock sectionControlBlock;
    public static ApplicationRateMonitor appRateMonitor;
    public static VisualVariableRateBlock variableRateBlock;
    /**
     * The prescription map drawn for this job, which gives the colour of each of its areas. Null
     * when the job has none.
     */
    public static ShapeLoader colorTable;

    public View contentView;
    public SlidingFunctionMenuView menuView;
    public SatelliteGauge satelliteGauge;
    public PositionCorrectionButton referenceLineButton;
    public NavigationMonitorHandler navigationMonitorHandler;
    public AutosteeringButtonsView autosteeringButtons;
    public HydraulicControlBlock hydraulicControlBlock;

    public PathMonitor pathMonitor;
    public SpeedMonitor speedMonitor;
    public TimeDurationMonitor timeDurationMonitor;
    /**
     * The area gauge, which counts area for the enabled sections.
     */
    public AreaMonitor controlPanel;

    public TiltMonitor speedGauge;
    public TiltMonitor tiltXMonitor;
    public TiltMonitor tiltYMonitor;
    public TiltMonitor extraView;
    public PressureMonitor pressureMonitor;
    public PressureMonitor secondaryMonitor;
    public PressureMonitor statusMonitor;
    public FlowMonitor flowMonitor;
    public FlowMonitor sprayOutputView;
    public TankLiquidLevelMonitor tankLevelMonitor;
    public ApplicationRateMonitor appRateView;
    public ApplicationRateMonitor rateDisplay;
    public NozzleMonitor nozzleSelector;

    /**
     * Draws the car in the 3D scene from the fast location updates.
     */
    public PathDrawer pathDrawer;

    /**
     * The last location received, null until the first one.
     */
    public Location gpsSource;

    public int initialIndex;

    public abstract int getLayoutResId();

    /**
     * Called once the views exist, sectionControlBlock included.
     */
    public abstract void bindListeners();

    public abstract void updateControlVisibility();

    public abstract void hideAllIndicators();

    public abstract void onIdleUpdate();

    public abstract void onBackgroundUpdate();

    public abstract void onSpeedUpdated(double speedMetersPerSecond);

    /**
     * Starts the navigation service for the current job in the navigation mode of the settings.
     * Called by the renderer once its scene is ready.
     */
    public static void startServices() {
        Context context = BaseApplication.getAppContext();
        int navigationMode = 0;
        for (NavigationMode mode : NavigationMode.values()) {
            if (mode.getValue() == UserSettingsSingleton.getInstance().getNavigationModeSetting()) {
                navigationMode = mode.ordinal();
            }
        }
        Intent intent = new Intent(context, NavigationService.class);
        // NavigationService reads the mode as an ordinal of NavigationMode.
        intent.putExtra("NAVIGATION_MODE", navigationMode);
        JobItem job = NavigationVariablesSingleton.getInstance().getCurrentLine();
        if (job != null) {
            intent.putExtra("JOB_ID", job.getLineId());
        }
        FileLog.i(TAG, "startServices, mode: " + navigationMode);
        context.startService(intent);
    }

    /**
     * Puts the camera back to the modes of the settings: following the machine or not, and the 3D
     * or the top view.
     */
    public static void setCameraModes() {
        S3GlobalDefinitions.onCamSetLockedFollowing(UserSettingsSingleton.getInstance().getCameraFixedToMachine());
        S3GlobalDefinitions.onChangeCameraTo(UserSettingsSingleton.getInstance().isView3dCameraPositionEnabled() ? 0 : 1);
    }

    public static boolean isPrescriptionMapAvailable() {
        return colorTable != null;
    }

    /**
     * Called by the renderer with one character per section of the follow line: '0' where the
     * section is over ground already covered, '1' elsewhere.
     */
    public static void on3DOverlapDetectState(String segments) {
        if (sectionControlBlock != null) {
            sectionControlBlock.onTextReceived(segments);
        }
    }

    /**
     * Hands the section controller's lines to the section block.
     */
    public final WirelessCallback controllerListener = new WirelessCallback() {
        @Override
        public void onMessage(WirelessCallbackMessage message) {
            if (message.type == WirelessCallbackMessage.TYPE.RECEIVE && sectionControlBlock != null) {
                sectionControlBlock.setSegments((String) message.payload);
            }
        }
    };

    /**
     * The steering buttons send START or STOP themselves. The screen then marks steering as on or
     * off, as the steering calculator and the deviation alarm read it, and shows the other button.
     */
    public final View.OnClickListener steeringClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            autosteeringButtons.onClick(view);
            boolean started = view.getId() != R.id.astStartButton;
            NavigationVariablesSingleton.getInstance().setFlag(started);
            if (started) {
                autosteeringButtons.showStopped();
            } else {
                autosteeringButtons.showRunning();
            }
        }
    };

    /**
     * The steering controller stops by itself when its motor stalls, and the steering service
     * stops it without an RTK fixed position (quality 4): start is offered again, or only with
     * that fix.
     */
    public final BroadcastReceiver steeringReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean steering = NavigationVariablesSingleton.getInstance().isFlag();
            if (intent.getAction().equals(IntentFilters.AST_MESSAGE.name())) {
                if (steering && new String(intent.getByteArrayExtra("ASTMSG")).startsWith("STALL")) {
                    NavigationVariablesSingleton.getInstance().setFlag(false);
                    autosteeringButtons.showReadyState();
                }
            } else if (!steering) {
                if (intent.getIntExtra("FIX_QUALITY", -1) == 4) {
                    autosteeringButtons.enableStartButton();
                } else {
                    autosteeringButtons.disableStartButton();
                }
            }
        }
    };

    /**
     * Car position for the 3D scene, and the last location for the sprayer alarms.
     */
    public final BroadcastReceiver fastLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("COORDINATE");
            ParcelablePoint point = intent.getParcelableExtra("COORDINATE_IN_METER");
            DirectionEnum direction = (DirectionEnum) intent.getSerializableExtra("DIRECTION");
            if (location != null) {
                gpsSource = location;
                pathDrawer.onLocation(point, location, direction, location.getBearing());
            }
        }
    };

    /**
     * Writes the track of the job to JobLocations. IsLineOn follows the line display; Sections
     * holds the mask of the sections and SectionNumber their count.
     */
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("COORDINATE");
            JobItem job = NavigationVariablesSingleton.getInstance().getCurrentLine();
            if (location != null && job != null) {
                DatabaseHandler databaseHandler = DatabaseHandler.getInstance(getBaseContext());
                databaseHandler.openDatabase();
                databaseHandler.insertLocation(job.getLineId(), location,
                        pathDrawer.lineState == S3GlobalDefinitions.VISIBLE,
                        sectionControlBlock != null ? sectionControlBlock.getSegmentMask() : 1,
                        BSCConfigurationSingleton.getInstance().getSectionCount());
                databaseHandler.releaseDatabase();
            }
        }
    };

    /**
     * Shows the buttons the navigation service enables for its state.
     */
    public final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int controlType = intent.getIntExtra("NAVIGATION_CONTROL_TYPE", -1);
            boolean enabled = intent.getBooleanExtra("NAVIGATION_CONTROL_BUTTON_ENABLED", true);
            FileLog.i(TAG, "navigation control: " + controlType);
            if (controlType == NavigationControlType.NAVIGATION_ENABLE_START_BUTTON.getValue()
                    || controlType == NavigationControlType.NAVIGATION_ENABLE_PAUSE_BUTTON.getValue()
                    || controlType == NavigationControlType.NAVIGATION_ENABLE_END_BUTTON.getValue()) {
                menuView.setGuidanceMode(true);
            } else if (controlType == NavigationControlType.NAVIGATION_NOT_ENABLE_BUTTON.getValue()) {
                menuView.setGuidanceMode(false);
            } else if (controlType == NavigationControlType.NAVIGATION_ENABLE_REFA_BUTTON.getValue()) {
                menuView.enableRefAButton(true);
            } else if (controlType == NavigationControlType.NAVIGATION_START_DISABLED_BUTTON.getValue()) {
                menuView.enableRefAButton(false);
            } else if (controlType == NavigationControlType.NAVIGATION_ENABLE_REFB_BUTTON.getValue()) {
                menuView.enableRefBButton(enabled);
            } else if (controlType == NavigationControlType.NAVIGATION_ENABLE_REFC_BUTTON.getValue()) {
                menuView.enableRefCButton(enabled);
            }
        }
    };

    /**
     * A navigation service that has just started is uninitialized and waits for the start button.
     * It sends NAVIGATION_ENABLE_START_BUTTON only when it comes back to that state, so the button
     * is enabled here.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("NAVIGATION_STATE", -1) == NavigationState.NAVIGATION_UNINITIALIZED.getValue()) {
                menuView.setGuidanceMode(true);
            }
        }
    };

    /**
     * The distance to the guidance line, shown in the menu.
     */
    public final BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("NAVIGATION_DISTANCE")) {
                menuView.setDistanceText(intent.getDoubleExtra("NAVIGATION_DISTANCE", 0.0));
            }
        }
    };

    public final BroadcastReceiver gaugeSelectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetViewsForDisplay();
        }
    };

    /** Shows the NTRIP connection errors that the correction service reports while driving. */
    public final BroadcastReceiver connectionErrorReceiver = NTRIPService.buildBroadcastReceiverForConnectionError(this);

    public final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(shutdownReceiver);
            finish();
        }
    };

    /**
     * A click on a distance, time or area gauge sets that measurement back to zero.
     */
    public final AreaClickHandler resetClickHandler = new AreaClickHandler() {
        @Override
        public void onAreaClick(AreaResetListener monitor) {
            monitor.onReset();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // From here on the main menu returns to this screen, and the settings locked while
        // navigating refuse changes.
        GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED);
        // The sensor position source reads the screen rotation of this display.
        DisplayInfoSingleton.getInstance().setDisplay(getWindowManager().getDefaultDisplay());

        contentView = findViewById(R.id.navigationContent);
        menuView = (SlidingFunctionMenuView) findViewById(R.id.navigationMenu);
        menuView.setListener(this);
        sectionControlBlock = (SectionCotrolBlock) findViewById(R.id.navigationSectionControlBlock);
        // With section control on, the block works through the handler of the configured variant.
        if (BSCConfigurationSingleton.getInstance().isActive()) {
            BSCVariants variant = BSCConfigurationSingleton.getInstance().getVariants();
            sectionControlBlock.attachHandler(variant == BSCVariants.VISUAL ? new SectionVisualHandler()
                    : variant == BSCVariants.FLUXX ? SectionFluxxHandler.getInstance() : SectionBSCHandler.getInstance(), variant);
            BaseApplication.getBetterWifiInstance().addCallback(controllerListener);
            sectionControlBlock.refresh();
        }
        variableRateBlock = (VisualVariableRateBlock) findViewById(R.id.navigationVariableRateBlock);
        referenceLineButton = (PositionCorrectionButton) findViewById(R.id.navigationPositionCorrection);
        referenceLineButton.setUnit(UnitHandlerSingleton.getInstance(this).getDistanceUnit());

        autosteeringButtons = (AutosteeringButtonsView) findViewById(R.id.navigationAutosteeringButtons);
        autosteeringButtons.setVisibility(UserSettingsSingleton.getInstance().isAutosteeringControlState() ? View.VISIBLE : View.GONE);
        autosteeringButtons.primaryButton.setOnClickListener(steeringClickListener);
        autosteeringButtons.secondaryButton.setOnClickListener(steeringClickListener);
        autosteeringButtons.tertiaryButton.setOnClickListener(steeringClickListener);
        // Start is offered only once steeringReceiver reports an RTK fixed position.
        autosteeringButtons.disableStartButton();
        hydraulicControlBlock = (HydraulicControlBlock) findViewById(R.id.navigationHydraulicControlBlock);
        hydraulicControlBlock.setListener(new HydraulicControlBlock.AutomaticProcessListener() {
            @Override
            public void onProcessStarted() {
                FileLog.i(TAG, "hydraulic process started");
            }

            @Override
            public void onProcessFinished() {
                FileLog.i(TAG, "hydraulic process finished");
            }
        });

        satelliteGauge = (SatelliteGauge) findViewById(R.id.navigationSatelliteGauge);
        satelliteGauge.setActivity(this);
        // The correction source can be chosen from the gauge where the position comes with NTRIP.
        satelliteGauge.setSelectable(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()
                || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode());

        navigationMonitorHandler = new NavigationMonitorHandler(
                (NavigationMonitor) findViewById(R.id.navigationMonitor),
                (NavigationBar) findViewById(R.id.navigationBar),
                this, this,
                UserSettingsSingleton.getInstance().getVehicleWidth() - UserSettingsSingleton.getInstance().getAllowedOverlap());

        JobItem job = NavigationVariablesSingleton.getInstance().getCurrentLine();
        UnitHandlerSingleton units = UnitHandlerSingleton.getInstance(this);

        pathMonitor = new PathMonitor(gauge(R.id.navigationGaugePath), this, this, units.getDistanceUnit(), job != null ? job.getWeight() : 0.0);
        pathMonitor.setOnClickCallback(resetClickHandler);
        speedMonitor = new SpeedMonitor(gauge(R.id.navigationGaugeSpeed), this, this, units.getSpeedUnit());
        speedMonitor.speedListener = new SpeedMonitor.SpeedListener() {
            @Override
            public void onSpeedChanged(double value) {
                onSpeedUpdated(value);
            }
        };
        timeDurationMonitor = new TimeDurationMonitor(gauge(R.id.navigationGaugeDuration), this, this, "h", job != null ? job.getDurationSeconds() : 0);
        timeDurationMonitor.setClickAction(resetClickHandler);
        timeDurationMonitor.startMeasurement();
        controlPanel = new AreaMonitor((GaugeMultiValue) findViewById(R.id.navigationGaugeArea), this, this, units.getPressureUnit(),
                job != null ? job.getCultivatedArea() : 0.0, job != null ? job.getCultivatedAreaOverlap() : 0.0);
        controlPanel.setClickHandler(resetClickHandler);
        controlPanel.setEnabledSegments(BSCConfigurationSingleton.getInstance().getSectionCount());
        controlPanel.startMeasuring();

        speedGauge = new TiltMonitor(gauge(R.id.navigationGaugeSpeedAngle), this, GaugeType.SPEED);
        tiltXMonitor = new TiltMonitor(gauge(R.id.navigationGaugeRoll), this, GaugeType.ROLL);
        tiltYMonitor = new TiltMonitor(gauge(R.id.navigationGaugePitch), this, GaugeType.PITCH);
        extraView = new TiltMonitor(gauge(R.id.navigationGaugeWheelAngle), this, GaugeType.WHEEL_ANGLE);
        pressureMonitor = new PressureMonitor(gauge(R.id.navigationGaugePressure), this, this, units.getPowerUnit());
        secondaryMonitor = new PressureMonitor(gauge(R.id.navigationGaugeSecondaryPressure), this, this, units.getPowerUnit());
        statusMonitor = new PressureMonitor(gauge(R.id.navigationGaugeStatus), this, this, units.getPowerUnit());
        flowMonitor = new FlowMonitor(gauge(R.id.navigationGaugeFlow), this, this, units.getFlowUnit());
        sprayOutputView = new FlowMonitor(gauge(R.id.navigationGaugeSprayOutput), this, this, units.getFlowUnit());
        tankLevelMonitor = new TankLiquidLevelMonitor(gauge(R.id.navigationGaugeTankLevel), this, this, units.getMassUnit());
        appRateMonitor = new ApplicationRateMonitor(gauge(R.id.navigationGaugeTargetRate), this, this, GaugeType.TARGET_APPLICATION_RATE,
                units.getAreaUnit(), R.string.gaugeTargetApplicationRate, true);
        appRateView = new ApplicationRateMonitor(gauge(R.id.navigationGaugeMeasuredRate), this, this, GaugeType.MEASURED_APPLICATION_RATE,
                units.getAreaUnit(), R.string.gaugeMeasuredApplicationRate, false);
        rateDisplay = new ApplicationRateMonitor(gauge(R.id.navigationGaugeRate), this, this, GaugeType.MEASURED_APPLICATION_RATE,
                units.getAreaUnit(), R.string.gaugeMeasuredApplicationRate, true);
        nozzleSelector = new NozzleMonitor(gauge(R.id.navigationGaugeNozzle), this, this, TAG);

        pathDrawer = new PathDrawer();
        pathDrawer.setEnabled(true);
        // The line display button starts switched on.
        pathDrawer.setLineState(S3GlobalDefinitions.VISIBLE);

        bindListeners();
        // Off, the block has no handler, and sectionControlBlock is null from here on, as the
        // screen's null checks expect.
        if (!BSCConfigurationSingleton.getInstance().isActive()) {
            sectionControlBlock = null;
        }
        // The main switch works the section block only.
        menuView.setMasterVisibility(sectionControlBlock != null ? View.VISIBLE : View.GONE);
        updateControlVisibility();
        resetViewsForDisplay();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(fastLocationReceiver, IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE.getFilter());
        broadcastManager.registerReceiver(locationReceiver, IntentFilters.NEW_LOCATION_INTENT.getFilter());
        broadcastManager.registerReceiver(controlReceiver, IntentFilters.NAVIGATION_CONTROL_INTENT.getFilter());
        broadcastManager.registerReceiver(stateReceiver, IntentFilters.NAVIGATION_STATE_INTENT.getFilter());
        broadcastManager.registerReceiver(infoReceiver, IntentFilters.NAVIGATION_INFO_INTENT.getFilter());
        broadcastManager.registerReceiver(gaugeSelectionReceiver, IntentFilters.GAUGE_MONITOR_SELECTION_CHANGED_INTENT.getFilter());
        broadcastManager.registerReceiver(connectionErrorReceiver, IntentFilters.NTRIP_SERVICE_INTENT.getFilter());
        broadcastManager.registerReceiver(steeringReceiver, IntentFilters.AST_MESSAGE.getFilter());
        broadcastManager.registerReceiver(steeringReceiver, IntentFilters.NMEA_MESSAGE_RARE.getFilter());

        // The renderer calls NavigationActivity.onJCBReady once the scene stands, which starts the
        // services.
        S3GlobalDefinitions.onShowVisuals(S3GlobalDefinitions.ENABLE);
        setCameraModes();
        loadPrescriptionMap();
    }

    public final Gauge gauge(int id) {
        return (Gauge) findViewById(id);
    }

    /**
     * Draws the prescription map chosen for the job (its shape info id is kept in the timestamp
     * of NavigationVariablesSingleton, -1 for none).
     */
    public final void loadPrescriptionMap() {
        long shapeInfoId = NavigationVariablesSingleton.getInstance().getTimestamp();
        if (!DatabaseHandler.isVRAFunctionLicenced() || shapeInfoId == -1) {
            return;
        }
        DatabaseHandler.getInstance(this).openDatabase();
        Annotation2 shapeInfo = DatabaseHandler.getInstance(this).getShapeInfo(shapeInfoId);
        DatabaseHandler.getInstance(this).releaseDatabase();
        if (shapeInfo != null) {
            colorTable = new ShapeLoader(null);
            colorTable.setShapeFile(shapeInfo);
            for (int i = 0; i < shapeInfo.getChildren().size(); i++) {
                colorTable.drawNextPolygon(NavigationVariablesSingleton.getInstance().getLocation());
            }
        }
    }

    /**
     * Applies the gauge selection again.
     */
    public void resetViewsForDisplay() {
        pathMonitor.applyVisibility();
        speedMonitor.applyVisibility();
        timeDurationMonitor.updateVisibility();
    }

    public void showExtraControls(boolean show) {
        referenceLineButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Holding the spraying only makes sense while the main switch is on.
     */
    public void setMasterSwitchActive(boolean active) {
        menuView.setHoldEnabled(active);
        if (!active) {
            // A disabled hold button gets no ACTION_UP, so the hold ends here.
            setHoldActive(false);
        }
    }

    public final void sendNavigationPoint(NavigationPointType type) {
        Intent intent = IntentFilters.NAVIGATION_POINT_INTENT.createIntent();
        // NavigationService reads the type as an ordinal of NavigationPointType.
        intent.putExtra("NAVIGATION_POINT_TYPE", type.ordinal());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Asks before leaving the screen. The follow-up question (NavigationDialogListener) asks
     * whether the job is done and then calls proceed.
     *
     * @param shutdown true to shut the app down, false to start a new session
     */
    public final void confirmLeaving(boolean shutdown, int titleId) {
        AlertDialogWrapper dialog = new AlertDialogWrapper(this, getResources().getString(titleId),
                getResources().getString(R.string.common_dialog_positive_button), getResources().getString(R.string.cancel));
        dialog.setPositiveListener(new NavigationDialogListener(this, shutdown));
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Leaves the navigation screen: shuts the app down, or stops navigation and goes back to the
     * main screen for a new session.
     */
    public void proceed(boolean shutdown) {
        if (shutdown) {
            GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_CLOSING);
            ConfigurationHelper.saveConfig();
            // Registered before the service starts, so an early finished broadcast is not missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(shutdownReceiver,
                    IntentFilters.SHUTDOWN_SERVICE_FINISHED_INTENT.getFilter());
            Intent shutdownIntent = new Intent(this, ShutdownService.class);
            shutdownIntent.putExtra("IS_COMPLETE_SHUTDOWN", true);
            startService(shutdownIntent);
        } else {
            stopService(new Intent(this, NavigationService.class));
            GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
            startActivity(new Intent(this, UserSettingsSingleton.mainActivityClass));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetViewsForDisplay();
        hydraulicControlBlock.onResume();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(fastLocationReceiver);
        broadcastManager.unregisterReceiver(locationReceiver);
        broadcastManager.unregisterReceiver(controlReceiver);
        broadcastManager.unregisterReceiver(stateReceiver);
        broadcastManager.unregisterReceiver(infoReceiver);
        broadcastManager.unregisterReceiver(gaugeSelectionReceiver);
        broadcastManager.unregisterReceiver(connectionErrorReceiver);
        broadcastManager.unregisterReceiver(steeringReceiver);
        navigationMonitorHandler.unregisterReceivers();

        pathMonitor.finish();
        speedMonitor.finish();
        timeDurationMonitor.cancelTimer();
        controlPanel.finish();
        pathDrawer.setEnabled(false);
        hydraulicControlBlock.stopAutomaticProcess();
        hydraulicControlBlock.release();

        S3GlobalDefinitions.onQuit();
        BaseApplication.getBetterWifiInstance().removeCallback(controllerListener);
        if (sectionControlBlock != null) {
            sectionControlBlock.clearSelection();
        }
        sectionControlBlock = null;
        appRateMonitor = null;
        variableRateBlock = null;
        colorTable = null;
        super.onDestroy();
    }

    /*
     * Menu actions
     */

    @Override
    public void toggleNightView() {
        S3GlobalDefinitions.onChangeDayNight();
    }

    @Override
    public void shutdown() {
        confirmLeaving(true, R.string.navigation_dialog_shutdown_title);
    }

    @Override
    public void startNewSession() {
        confirmLeaving(false, R.string.navigation_dialog_new_session_title);
    }

    @Override
    public void openOptions() {
        startActivity(new Intent(this, OptionsActivity.class));
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(this, AutoSteeringDevConfigActivity.class));
    }

    @Override
    public void rotateModel3d() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(IntentFilters.ROTATE_DIRECTION_BUTTON_PRESSED.createIntent());
    }

    @Override
    public void centerOnPosition() {
        S3GlobalDefinitions.onCamReset();
    }

    @Override
    public void startGuidance() {
        sendNavigationPoint(NavigationPointType.NAVIGATION_START_POINT);
    }

    @Override
    public void stopGuidance() {
        sendNavigationPoint(NavigationPointType.NAVIGATION_PAUSE_POINT);
    }

    @Override
    public void setRefAPoint() {
        sendNavigationPoint(NavigationPointType.NAVIGATION_REF_A_POINT);
    }

    @Override
    public void setRefBPoint() {
        sendNavigationPoint(NavigationPointType.NAVIGATION_REF_B_POINT);
    }

    @Override
    public void setRefCPoint() {
        sendNavigationPoint(NavigationPointType.NAVIGATION_REF_C_POINT);
    }

    @Override
    public void startNavigation() {
        navigationMonitorHandler.setGuidanceEnabled(true);
    }

    @Override
    public void stopNavigation() {
        navigationMonitorHandler.setGuidanceEnabled(false);
    }

    /**
     * The worked track is drawn, written as line-on and counted as area only while the line
     * display is on.
     */
    @Override
    public void startLineDisplay() {
        pathDrawer.setLineState(S3GlobalDefinitions.VISIBLE);
        controlPanel.setEnabledSegments(BSCConfigurationSingleton.getInstance().getSectionCount());
    }

    @Override
    public void stopLineDisplay() {
        pathDrawer.setLineState(S3GlobalDefinitions.INVISIBLE);
        controlPanel.setEnabledSegments(0);
    }

    @Override
    public void toggleMasterOn(boolean manual) {
        if (sectionControlBlock != null) {
            sectionControlBlock.setMasterEnabled(true);
        }
    }

    @Override
    public void toggleMasterOff(boolean manual) {
        if (sectionControlBlock != null) {
            sectionControlBlock.setMasterEnabled(false);
        }
    }

    @Override
    public void toggleVra() {
        variableRateBlock.setVisibility(variableRateBlock.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * While the hold button is down, the section handler forces every section on.
     */
    @Override
    public void setHoldActive(boolean active) {
        if (sectionControlBlock != null) {
            sectionControlBlock.setFollowLineSuppressed(active);
        }
    }

    /**
     * Switches the section handler's locked mode, at the fixed speed of the section settings, on
     * and off.
     */
    @Override
    public void toggleFlow() {
        boolean selected = !menuView.flowButton.isSelected();
        menuView.setFlowSelected(selected);
        if (sectionControlBlock != null) {
            sectionControlBlock.setSegmentMode(selected);
        }
    }

    /*
     * Nothing in the code gives these menu actions anything to call: their buttons stay hidden
     * (README, "Navigation menu").
     */

    @Override
    public void openSpecialMenu() {
    }

    @Override
    public void showLocation() {
    }

    @Override
    public void moveToPosition() {
    }

    @Override
    public void startAltToggle() {
    }

    @Override
    public void stopAltToggle() {
    }

    @Override
    public void finishPerimeter() {
    }

    @Override
    public void cleanGround() {
    }
}
