/*
 * Converts a list of gauge alarm configurations to and from a flat text form, and supplies a
 * default list when no saved text exists. exportSettings writes each configuration as
 * comma-separated tagged fields ending in a semicolon. importSettings splits on those same
 * separators and recognises each field by its tag prefix, so tag names and separators must stay
 * identical in both methods. An empty string on import yields thirteen default gauges; otherwise
 * only entries that carry every numeric field survive.
 */
package hu.ralnovik.compoundcontrols.gauge;

import java.util.ArrayList;
import java.util.List;

import unnamed.GaugeAlarmConfig;

public class GaugeConfigItemsHandler {
    /**
     * Example: one config with alarms on, analogue alarm off, type 0, limits 0.0 and 15.0, alarm
     * type 1 and unit 0 gives "IEtrue,IAEfalse,TY0,MIN_AV0.0,MAX_AV15.0,AT1,UT0;". importSettings
     * does not depend on the order of the fields.
     */
    public static String exportSettings(List<GaugeAlarmConfig> settingsObject){
        String settingsString = "";
        for(GaugeAlarmConfig config :settingsObject ){
            settingsString+="IE"+ config.isAlarmEnabled() +",";
            settingsString+="IAE"+ config.isAnalogueAlarmEnabled() +",";
            settingsString+="TY"+ config.getAnalogueType() +",";
            settingsString+="MIN_AV"+ config.getMinAlarmValue() +",";
            settingsString+="MAX_AV"+ config.getMaxAlarmValue() +",";
            settingsString+="AT"+ config.getAlarmType() +",";
            // The last field gets no trailing comma; the semicolon below closes the entry instead.
            settingsString+="UT"+ config.getUnitType();
            //levezérlőjel
            settingsString+=";";
        }
        return settingsString;
    }
    /**
     * A null argument throws NullPointerException at the equals call. For non-empty text with no
     * complete entry, the result is null rather than an empty list.
     */
    public static List<GaugeAlarmConfig> importSettings(String settingsString){
        List<GaugeAlarmConfig> outputObject ;
        double minAv = -1;
        double maxAv = -1;
        int analogueType= -1;
        int alarmType = -1;
        int unitType= -1;
        boolean isAlarmEnabled = false;
        boolean isAnalogueAlarmEnabled = false;

        // With no saved text, every default gauge has alarms enabled and unit 0, and uses visual
        // alarms except time duration and nozzle type. Only speed has its analogue alarm on, with
        // limits 0 to 15.
        if(settingsString.equals("")){
            outputObject = new ArrayList<GaugeAlarmConfig>();
            outputObject.add(new GaugeAlarmConfig(true, true, GaugeType.SPEED.getValue(),0d,15d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.AVG_SPEED.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.PATH_LENGTH.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.SURROUNDED_AREA.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.TIME_DURATION.getValue(),0d,0d,GaugeAlarmType.ALARM_NONE.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.TARGET_APPLICATION_RATE.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.MEASURED_APPLICATION_RATE.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.FLOW.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.PRESSURE.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.ROLL.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.PITCH.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.TANK_LEVEL.getValue(),0d,0d,GaugeAlarmType.ALARM_VISUAL_ONLY.getValue(),0));
            outputObject.add(new GaugeAlarmConfig(true, false, GaugeType.NOZZLE_TYPE.getValue(),0d,0d,GaugeAlarmType.ALARM_NONE.getValue(),0));
        }
        else {

            outputObject = null;
            String [] settingsArr = settingsString.split(";");

            for(String itemStr : settingsArr ){
                String [] itemsArr = itemStr.split(",");
                // These are reset for each entry so that a field missing from this entry is not
                // carried over from the previous one.
                minAv = -1;
                maxAv = -1;
                analogueType= -1;
                alarmType = -1;
                unitType= -1;
                isAlarmEnabled = false;
                isAnalogueAlarmEnabled = false;

                // No tag is a prefix of another, so each field matches at most one branch, and
                // unknown tags are ignored. A malformed number throws NumberFormatException, which
                // aborts the whole import.
                for(String tagsStr : itemsArr){
                    //Egy Item összes adatanak egyezve kell lenni
                    if(tagsStr.startsWith("IE")){
                        // replace removes every occurrence of the tag, not just the leading one;
                        // for "IEtrue" that leaves "true". Any text other than "true" (ignoring
                        // case) parses as false.
                        tagsStr = tagsStr.replace("IE","");
                        isAlarmEnabled = Boolean.parseBoolean(tagsStr);
                    }
                    else if(tagsStr.startsWith("IAE")){
                        tagsStr = tagsStr.replace("IAE","");
                        isAnalogueAlarmEnabled = Boolean.parseBoolean(tagsStr);
                    }
                    else if(tagsStr.startsWith("TY")){
                        tagsStr = tagsStr.replace("TY","");
                        analogueType = Integer.parseInt(tagsStr);
                    }
                    else if(tagsStr.startsWith("AT")){
                        tagsStr = tagsStr.replace("AT","");
                        alarmType = Integer.parseInt(tagsStr);
                    }
                    else if(tagsStr.startsWith("UT")){
                        tagsStr = tagsStr.replace("UT","");
                        unitType = Integer.parseInt(tagsStr);
                    }
                    else if(tagsStr.startsWith("MIN_AV")){
                        tagsStr = tagsStr.replace("MIN_AV","");
                        minAv = Double.parseDouble(tagsStr);
                    }
                    else if(tagsStr.startsWith("MAX_AV")){
                        tagsStr = tagsStr.replace("MAX_AV","");
                        maxAv = Double.parseDouble(tagsStr);
                    }
                }


                // An integer still at -1 means its tag was absent. A limit left at -1 fails the
                // threshold test, while 0 or any positive limit passes; a stored limit of -1 or
                // lower is also rejected. Missing IE or IAE fields do not reject the entry; they
                // simply stay false.
                if(analogueType!=-1 && alarmType!=-1 && unitType!=-1 && minAv>-0.9900000095367432 &&
                        maxAv>-0.9900000095367432 )
                {
                    // The list is created only for the first valid entry, which is why the result
                    // stays null when none pass.
                    if(outputObject==null){
                        outputObject = new ArrayList<GaugeAlarmConfig>();
                    }
                    outputObject.add(
                            new GaugeAlarmConfig(
                                    isAlarmEnabled,
                                    isAnalogueAlarmEnabled,
                                    analogueType,
                                    minAv,
                                    maxAv,
                                    alarmType,
                                    unitType));

                }
            }//for
        }//else elágazás

        return outputObject;
    }
}
