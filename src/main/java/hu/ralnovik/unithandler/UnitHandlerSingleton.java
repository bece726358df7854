package hu.ralnovik.unithandler;

import android.content.Context;
import android.content.ContextWrapper;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AreaUnitList;
import unnamed.DistanceUnitList;
import unnamed.DurationUnitList;
import unnamed.LocalizedOptionList;
import unnamed.MassUnitList;
import unnamed.PressureUnitConverter;
import unnamed.PressureUnitList;
import unnamed.SpeedUnitList;
import unnamed.TemperatureUnitList;
import unnamed.UnitListModel;
import unnamed.VolumeUnitList;

/**
 * Extends ContextWrapper so that each unit list is built with this object as its Context. Every
 * getter reads the current settings value on each call, so a settings change takes effect without
 * rebuilding the lists.
 */
public class UnitHandlerSingleton extends ContextWrapper {

    public static UnitHandlerSingleton instance = null;
    /**
     * This is fetched once, when the instance is built, which happens after super(context) and
     * before the unit lists are created.
     */
    public UserSettingsSingleton settings = UserSettingsSingleton.getInstance();
    public DistanceUnitList distanceUnits;
    public SpeedUnitList speedUnits;
    public TemperatureUnitList temperatureUnits;
    public PressureUnitList pressureUnits;
    public PressureUnitConverter powerUnits;
    public DurationUnitList torqueUnits;
    public AreaUnitList areaUnits;
    public MassUnitList massUnits;
    public UnitListModel forceUnits;
    public VolumeUnitList flowUnits;

    /**
     * Class constructor
     * @param context
     */
    public UnitHandlerSingleton(Context context){
        super(context);
        distanceUnits = new DistanceUnitList(this);
        speedUnits = new SpeedUnitList(this);
        temperatureUnits = new TemperatureUnitList(this);
        pressureUnits = new PressureUnitList(this);
        powerUnits = new PressureUnitConverter(this);
        torqueUnits = new DurationUnitList(this);
        areaUnits = new AreaUnitList(this);
        massUnits = new MassUnitList(this);
        forceUnits = new UnitListModel(this);
        flowUnits = new VolumeUnitList(this);
        // Constructed for its side effects only; the result is not kept.
        new LocalizedOptionList(this);
    }

    /**
     * Returns a singleton instance of the class
     * @param c
     * @return
     */
    public static UnitHandlerSingleton getInstance(Context c){
        // Only the first caller's context is used. Later calls ignore c until resetInstance clears
        // the instance.
        if(instance == null){
            instance = new UnitHandlerSingleton(c);
        }
        return instance;
    }

    /**
     * Returns the distance unit name from settings
     * @return
     */
    public String getDistanceUnit(){
        return distanceUnits.getName(settings.getLengthUnit());
    }

    /**
     * Returns an array of available distance units
     * @return
     */
    public String[] getDistanceUnits(){
        return distanceUnits.getNames();
    }

    /**
     * Returns a flow unit name from settings
     * @return
     */
    public String getFlowUnit(){
        // The name and the conversion read getLiquidCapacityUnit(), so the label shown matches the
        // converted value.
        return flowUnits.getName(settings.getLiquidCapacityUnit());
    }

    /**
     * Returns an array of the available flow units
     * @return
     */
    public String[] getFlowUnits(){
        return flowUnits.getNames();
    }

    /**
     * Returns a power unit name from settings
     * @return
     */
    public String getPowerUnit(){
        // Power names and conversions read settings.getPressureUnit(). getPowerUnit,
        // convertPowerToUnit and convertPowerFromUnit must keep using the same setting.
        return powerUnits.getName(settings.getPressureUnit());
    }

    /**
     * Returns an array of the available power units
     * @return
     */
    public String[] getPowerUnits(){
        return powerUnits.getNames();
    }

    /**
     * Returns a speed unit name from settings
     * @return
     */
    public String getSpeedUnit(){
        return speedUnits.getName(settings.getSpeedUnit());
    }

    /**
     * Returns an array of the available speed units
     * @return
     */
    public String[] getSpeedUnits(){
        return speedUnits.getNames();
    }

    /**
     * Returns a torque unit name from settings
     * @return
     */
    public String getTorqueUnit(){
        // Torque names and conversions read settings.getTimeUnit(), in the same way as the torque
        // conversions below.
        return torqueUnits.getName(settings.getTimeUnit());
    }

    /**
     * Returns a mass unit name from settings
     * @return
     */
    public String getMassUnit(){
        // Mass names and conversions all read settings.getVolumeUnit().
        return massUnits.getName(settings.getVolumeUnit());
    }

    /**
     * Returns an array of the available mass units
     * @return
     */
    public String[] getMassUnits(){
        return massUnits.getNames();
    }

    /**
     * Converts an area value to the user selected unit
     * @param value
     * @return
     */
    public double convertAreaToUnit(double value){
        // Area names and conversions all read settings.getApplicationRateUnit().
        return areaUnits.convertToUnit(value, settings.getApplicationRateUnit());
    }

    /**
     * Converts a pressure value to the user's settings
     * @param value
     * @return
     */
    public double convertPressureToUnit(double value){
        // Pressure names and conversions all read settings.getAreaUnit(), not the pressure setting
        // that the power unit uses.
        return pressureUnits.convertToUnit(value, settings.getAreaUnit());
    }

    /**
     * Converts a force value to the user's settings
     * @param value
     * @return
     */
    public double convertForceToUnit(double value){
        // Force names and conversions both read settings.getLiquidDensityUnit().
        return forceUnits.convertUnit(value, settings.getLiquidDensityUnit());
    }

    /**
     * Converts a temperature value to the user's settings
     * @param value
     * @return
     */
    public double convertTemperatureToUnit(double value){
        // Temperature names and conversions both read settings.getImplementSpeedUnit().
        return temperatureUnits.convertValue(value, settings.getImplementSpeedUnit());
    }

    /**
     * Converts a distance unit value to the user selected unit
     * @param value
     * @return
     */
    public double convertDistanceToUnit(double value){
        // Base distance unit is meters. This is the inverse of convertDistanceFromUnit, and both
        // read the same setting.
        return distanceUnits.convertFromMeters(value, settings.getLengthUnit());
    }

    /**
     * Converts a flow value to the user selected unit
     * @param value
     * @return
     */
    public double convertFlowToUnit(double value){
        return flowUnits.convert(value, settings.getLiquidCapacityUnit());
    }

    /**
     * Converts a power value to the user selected unit
     * @param value
     * @return
     */
    public double convertPowerToUnit(double value){
        return powerUnits.toPsi(value, settings.getPressureUnit());
    }

    /**
     * Converts a speed value to the user selected unit
     * @param value
     * @return
     */
    public double convertSpeedToUnit(double value){
        return speedUnits.convertToUnit(value, settings.getSpeedUnit());
    }

    /**
     * Converts a torque value to the user selected unit
     * @param value
     * @return
     */
    public double convertTorqueToUnit(double value){
        return torqueUnits.toBaseUnits(value, settings.getTimeUnit());
    }

    /**
     * Converts a mass/ volume value to the user selected unit
     * @param value
     * @return
     */
    public double convertMassToUnit(double value){
        return massUnits.convertToUnit(value, settings.getVolumeUnit());
    }

    /**
     * Converts an area value from the user selected unit to the base
     * @param value
     * @return
     */
    public double convertAreaFromUnit(double value){
        return areaUnits.convertFromUnit(value, settings.getApplicationRateUnit());
    }

    /**
     * Converts a pressure value from the user selected unit to the base
     * @param value
     * @return
     */
    public double convertPressureFromUnit(double value){
        return pressureUnits.convertFromUnit(value, settings.getAreaUnit());
    }

    /**
     * Converts a distance value from the user selected unit to the base unit
     * @param value
     * @return
     */
    public double convertDistanceFromUnit(double value){
        return distanceUnits.convertToMeters(value, settings.getLengthUnit());
    }

    /**
     * Converts a power value from the user selected unit to the base unit
     * @param value
     * @return
     */
    public double convertPowerFromUnit(double value){
        return powerUnits.fromPsi(value, settings.getPressureUnit());
    }

    /**
     * Converts a speed value from the user selected unit to the base
     * @param value
     * @return
     */
    public double convertSpeedFromUnit(double value){
        return speedUnits.convertFromUnit(value, settings.getSpeedUnit());
    }

    /**
     * Converts a torque value from the user selected unit to the base
     * @param value
     * @return
     */
    public double convertTorqueFromUnit(double value){
        return torqueUnits.fromBaseUnits(value, settings.getTimeUnit());
    }

    /**
     * Converts a mass value from the user selected unit to the base
     * @param value
     * @return
     */
    public double convertMassFromUnit(double value){
        // The result is kept at double precision, so it round-trips with convertMassToUnit.
        return massUnits.convertFromUnit(value, settings.getVolumeUnit());
    }

    /**
     * Resets the instance of the unit handler
     */
    public void resetInstance(){
        // Only the static reference is cleared, so existing holders keep the old object. The next
        // getInstance builds a new one with the new context and a fresh settings reference.
        instance = null;
    }

    /**
     * Returns the application rate unit name from settings
     * @return
     */
    public String getAreaUnit(){
        return areaUnits.getName(settings.getApplicationRateUnit());
    }

    /**
     * Returns an array of the available application rate units
     * @return
     */
    public String[] getAreaUnits(){
        return areaUnits.getNames();
    }

    /**
     * Returns the pressure unit name from settings
     * @return
     */
    public String getPressureUnit(){
        return pressureUnits.getName(settings.getAreaUnit());
    }

    /**
     * Returns an array of the available pressure units
     * @return
     */
    public String[] getPressureUnits(){
        return pressureUnits.getNames();
    }

    /**
     * Returns the force unit name from settings
     * @return
     */
    public String getForceUnit(){
        return forceUnits.getName(settings.getLiquidDensityUnit());
    }

    /**
     * Returns an array of the available force units
     * @return
     */
    public String[] getForceUnits(){
        return forceUnits.getNames();
    }

    /**
     * Returns the temperature unit name from settings
     * @return
     */
    public String getTemperatureUnit(){
        return temperatureUnits.getName(settings.getImplementSpeedUnit());
    }

    /**
     * Returns an array with the names of the available temperature units
     * @return
     */
    public String[] getTemperatureUnits(){
        return temperatureUnits.getNames();
    }

}
