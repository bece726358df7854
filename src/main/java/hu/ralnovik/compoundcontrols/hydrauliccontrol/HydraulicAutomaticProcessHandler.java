/*
 * Converts a list of process settings to and from semicolon-separated entries, each made of
 * comma-separated fields tagged NO, DMS and TYPE_TAG. Export skips null items and items without a
 * type. Import keeps only entries in which all three numbers were found, and passes process
 * number, type id and DMS to the constructor in that order.
 */
package hu.ralnovik.compoundcontrols.hydrauliccontrol;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProcessSetting;

public class HydraulicAutomaticProcessHandler {
    /**
     * Example: process 2, DMS 5 and type id 7 give "NO2,,DMS5,TYPE_TAG7;".
     */
    public static String exportSettings(List<ProcessSetting> list) {
        String settingsString = "";
        for (ProcessSetting item : list) {
            if (item != null && item.getType() != null) {
                settingsString += "NO"+item.getProcessNumber() +",";
                settingsString += ",";
                settingsString += "DMS"+item.getDms() + ",";
                settingsString += "TYPE_TAG"+item.getType().getId(); //utsó nél nem adunk vesszőt!
                settingsString += ";"; //levezérlőjel
            }
        }

        return settingsString;
    }

    public static List<ProcessSetting> importSettings(String settingsString) {
        List<ProcessSetting> list = null;
        // Empty text splits into one empty entry that matches no tag, so the result is null. A
        // null argument throws NullPointerException here.
        String[] settingsArr = settingsString.split(";");
        int dms = -1;
        int typeId = -1;
        int processNo = -1;

        for(String itemStr : settingsArr){
            String[] itemArr = itemStr.split(",");
            processNo = -1;
            typeId = -1;
            dms = -1;

            for(String tagsStr : itemArr){

                // The checks are independent ifs, but the tag is stripped after a match, so the
                // remaining value cannot match a later prefix. Empty fields match nothing and are
                // skipped, and a non-numeric value throws NumberFormatException.
                if(tagsStr.startsWith("NO")){
                    tagsStr = tagsStr.replace("NO","");
                    processNo = Integer.parseInt(tagsStr);}
                if(tagsStr.startsWith("DMS")){
                    tagsStr = tagsStr.replace("DMS","");
                    dms =Integer.parseInt(tagsStr);}
                if(tagsStr.startsWith("TYPE_TAG")){
                    tagsStr = tagsStr.replace("TYPE_TAG","");
                    typeId =Integer.parseInt(tagsStr);}
            }


            if(processNo!=-1 && typeId != -1 && dms != -1) {

                // The list is created only for the first complete entry, so null is returned when
                // there is none.
                if(list==null){
                    list = new ArrayList<ProcessSetting>();
                }

                list.add(new ProcessSetting(processNo,typeId, dms));
            }
        }

        return list;
    }
}
