/*
 * Rewrites a JobItem's name from the device locale's date-and-time text into the fixed form
 * yyyy-MM-dd HH:mm. The default locale decides how the name is split into a date part and a time
 * part and which pattern parses the date part; the time part is always parsed as HH:mm. On any
 * failure the name is left as it was, a shared static flag records the failure, and the same item
 * is returned either way.
 */
package unnamed;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeParser {

    /**
     * Shared by all instances and set to false on the first failed parse; nothing in this class
     * sets it back to true.
     */
    public static boolean parseOk = true;

    public JobItem applyLocalDateTime(JobItem j, Context context) {

        DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dbTimeFormat = new SimpleDateFormat("HH:mm");
        // The context's locale-aware date format; several cases below replace it with a fixed
        // pattern that matches how they split the name.
        DateFormat localFormat = android.text.format.DateFormat.getDateFormat(context);
        String pattern = "pattern: "+ ((SimpleDateFormat)localFormat).toPattern()+"; local pattern: "+((SimpleDateFormat)localFormat).toLocalizedPattern();
        // Locale.toString gives language_COUNTRY, with a _#Script suffix when a script is set,
        // which is why the Chinese and Serbian cases carry it.
        String locale=Locale.getDefault().toString();
        String t = j.getName();

        String d = "";
        String ts="";
        switch(locale){
            case "en_US":
                // A name with no space is rejected and leaves both parts empty.
                if (t.split(" ").length < 2) {
                    break;
                }
                d=t.split(" ")[0];
                ts=t.split(" ")[1].split(" ")[0];
                break;
            // Expects four space-separated tokens, three for the date and one for the time, a
            // five-character first token and a name of at least 18 characters.
            case "hu_HU":
                String[] parts=t.split(" ");
                if (t.length() < 18 || parts.length != 4 || parts[0].length() != 5) {
                    break;
                }
                d=parts[0]+" "+parts[1]+" "+parts[2];
                ts=parts[3];
                localFormat=new SimpleDateFormat("yyyy. MM. dd.");
                break;
            case "hr_BA":
                parts=t.split(" ");
                if (parts.length != 4 || parts[2].length() != 3) {
                    break;
                }
                d=parts[0]+" "+parts[1]+" "+parts[2];
                ts=parts[3];
                localFormat=new SimpleDateFormat("dd. MM. yy.");
                break;
            case "hr_HR":
                parts=t.split(" ");
                if (parts.length != 4 || parts[0].length() != 3 || parts[2].length() != 5) {
                    break;
                }
                d=parts[0]+" "+parts[1]+" "+parts[2];
                ts=parts[3];
                localFormat=new SimpleDateFormat("dd. MM. yyyy.");
                break;
            // Three tokens: the first is the date and the third the time; the middle token is
            // dropped.
            case "bg_BG":
                parts=t.split(" ");
                if (parts.length != 3) {
                    break;
                }
                d=parts[0];
                ts=parts[2];
                localFormat=new SimpleDateFormat("dd.MM.yy");
                break;
            case "ko_KR":
                parts=t.split(" ");
                if (parts.length != 4 || parts[0].length() != 3) {
                    break;
                }
                d=parts[0]+" "+parts[1]+" "+parts[2];
                ts=parts[3];
                localFormat=new SimpleDateFormat("yy. MM. dd.");
                break;
            // Requires a year-first date token, judged by a four-character piece before the first
            // slash.
            case "zh_TW_#Hant":
            case "zh_CN_#Hans":
                parts=t.split(" ");
                if (parts[0].split("/")[0].length() != 4 || parts.length < 2) {
                    break;
                }
                d=parts[0];
                ts=parts[1];
                break;
            case "da_DK":
            case "en_GB":
            case "en_CA":
            case "de_DE":
            case "de_LI":
            case "de_AT":
            case "pl_PL":
            case "pt_BR":
            case "fr_FR":
            case "fr_BE":
            case "fr_CA":
            case "fr_LU":
            case "fr_MC":
            case "es_ES":
            case "ca_ES":
            case "gl_ES":
            case "it_IT":
            case "it_SM":
            case "it_CH":
            case "cs_CZ":
            case "et_EE":
            case "ru_RU":
            case "ru_BY":
            case "ru_KZ":
            case "ru_MD":
            case "eu_ES":
            case "sr_RS_#Latn":
            case "sr_RS_#Cyrl":
                // The opposite test of the Chinese case: a date token whose first slash piece has
                // four characters is rejected, so these locales expect the year later in the date.
                parts=t.split(" ");
                if (parts[0].split("/")[0].length() == 4 || parts.length < 2) {
                    break;
                }
                d=parts[0];
                ts=parts[1];
                break;

            // Unlisted locales keep both parts empty, so the parse below fails and the flag is
            // cleared.
            default:
                break;
        }
        Date parsedDate;
        Date parsedTime;
        try {
            // An empty part from any rejected case throws here, before setName, so the name
            // changes only when both date and time parse.
            parsedDate = localFormat.parse(d);
            parsedTime = dbTimeFormat.parse(ts);
            j.setName(dbFormat.format(parsedDate)
                    +" "+dbTimeFormat.format(parsedTime));
        }catch(Exception e) {
            parseOk = false;
            e.printStackTrace();
        }
        return j;
    }

}
