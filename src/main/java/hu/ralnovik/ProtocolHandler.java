/*
 * Maps application commands onto one of several device links, chosen per call by the numeric
 * protocol each instance holds. getSystemProtocol derives that number from the user's GPS source
 * and from the section-control configuration's threshold and variant, and the result can be passed
 * to the constructor. Every send method switches on the field at call time, so reassigning it
 * redirects later calls. The static sending flag is shared by all handlers and gates only the MSS,
 * RMS and RSS commands. Protocol 5, and any value outside 1 to 5, produces no output from any
 * method.
 */
package hu.ralnovik;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

/**
 * Turns each command into a frame for the link chosen by protocol. Protocol 1 writes text over the
 * wifi instance, 3 builds hu.ralnovik.mcu.BSCMessage text frames, and 4 uses the imported
 * pico BSCMessage CAN builders. Protocol 2 uses wifi text for RMS, SVS and IPV, and shares the mcu
 * branch for the $$$ settings.
 */
public class ProtocolHandler {
    /**
     * Static, so one flag covers every handler instance. While it is false, sendMss, sendRms and
     * sendRss return before building anything, and all other send methods ignore it. It starts
     * false, so those three commands are dropped until some code sets it.
     */
    public static boolean sending = false;
    /**
     * Read on every send call rather than cached, so assigning it after construction switches the
     * link for all later calls; the constructor overwrites the default of 1.
     */
    public int protocol = 1;

    public ProtocolHandler(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Checks run in order and the first match wins. A pico GPS source gives 4 regardless of
     * configuration. A node GPS source gives 3 when the threshold is below 20 and 4 otherwise.
     * Only then is the FLUXX variant tested (5), and last a threshold of 20 or more gives 2;
     * anything else stays 1. Example: a source that is neither pico nor node, with FLUXX and
     * threshold 30, yields 5, not 2, because the variant test comes first. Each test reads the
     * singletons again.
     */
    public static int getSystemProtocol() {        //Protocol selection
        int protocol = 1;
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            protocol = 4;
        } else if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() && BSCConfigurationSingleton.getInstance().getThreshold() < 20) {
            protocol = 3;
        } else if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() && BSCConfigurationSingleton.getInstance().getThreshold() >= 20) {
            protocol = 4;
        } else if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX) {
            protocol = 5;
        } else if (BSCConfigurationSingleton.getInstance().getThreshold() >= 20) {
            protocol = 2;
        }
        return protocol;
    }

    public void sendMss(int section, String activity) {
        if (!sending) {
            return;
        }
        // There is no default case, so a protocol value outside 1 to 5 falls through and sends
        // nothing.
        switch (protocol) {
            case 1:
                // Section and activity are joined with a comma, e.g. section 2 with activity "1"
                // gives "MSS2,1".
                BaseApplication.getBetterWifiInstance().send("MSS" + section + "," + activity);
                break;
            case 2:
                break;
            case 3:
                // Builds an mcu message from the same text that protocol 1 sends over wifi.
                // Protocol 4 instead hands the raw section and activity to the CAN builder.
                hu.ralnovik.mcu.BSCMessage.make("MSS" + section + "," + activity).send();
                break;
            case 4:
                BSCMessage.CAN_MSS_First_Msg(section, activity).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * Only protocol 4 transmits. Every other value, including the wifi and mcu text links, falls
     * into an empty branch. The same shape recurs in the other CAN-only commands below.
     */
    public void sendMst(int configuration) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_MST_Msg(configuration).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendMtc() {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_MTC_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * CAN only; the float power goes to the builder unchanged.
     */
    public void sendNds(float power) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_NDS_Msg(power).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendNdt() {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_NDT_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendPsv() {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_PSV_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * CAN only; the register number is passed through as an int.
     */
    public void sendReg(int register) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_REG_Msg(register).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * Protocols 1 and 2 send identical wifi text, e.g. sensor 4 gives "RMS4". Protocol 3 uses a
     * dedicated mcu builder rather than make().
     */
    public void sendRms(int sensor) {
        if (!sending) {
            return;
        }
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("RMS" + sensor);
                break;
            case 2:
                BaseApplication.getBetterWifiInstance().send("RMS" + sensor);
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeRMS(sensor).send();
                break;
            case 4:
                BSCMessage.CAN_RMS_Msg(sensor).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * The %02d format zero-pads the node id to at least two digits, so node 3 with delay 250 gives
     * "RSS03,250"; ids of 100 or more just widen. Locale.ENGLISH keeps the digits in ASCII form
     * whatever the device locale.
     */
    public void sendRss(int nodeID, int delay) {
        if (!sending) {
            return;
        }
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send(String.format(Locale.ENGLISH, "RSS%02d,%d", nodeID, delay));
                break;
            case 2:
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeRSS(nodeID, delay).send();
                break;
            case 4:
                BSCMessage.CAN_RSS_Msg(nodeID, delay).send();
                break;
            case 5:

                break;
        }
    }

    /**
     * Not gated by sending, unlike MSS, RMS and RSS, so this setting goes out even while that flag
     * is false. Protocol 2 falls through to the mcu branch, so interval 5 becomes
     * "$$$FLWSENSRATE,5" on both text links.
     */
    public void sendSfs(int interval) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$FLWSENSRATE," + interval);
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$FLWSENSRATE," + interval).send();
                break;
            case 4:
                BSCMessage.CAN_SFS_Msg(interval).send();
                break;
            case 5:

                break;
        }
    }

    /**
     * The target is scaled to hundredths, truncated toward zero by the int cast and zero-padded to
     * four digits. For example, 1.5 gives 150 and "SFV0150", and 12.349 gives 1234. Targets of 100
     * or more produce five or more digits. Protocol 3 gets the same scaled int; only protocol 4
     * receives the unscaled double.
     */
    public void sendTar(double target) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send(String.format(Locale.ENGLISH, "SFV%04d", (int) (target * 100)));
                break;
            case 2:

                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeSFV((int) (target * 100)).send();
                break;
            case 4:
                BSCMessage.CAN_TAR_Msg(target).send();
                break;
            case 5:

                break;
        }
    }

    /**
     * CAN only; the float level is handed to the builder unchanged.
     */
    public void sendSld(float level) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_SLD_Msg(level).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * The %.2f format rounds to two decimals, and Locale.ENGLISH forces a dot separator, so 2.5f
     * becomes "$$$MINPRESS,2.50" on every text link.
     */
    public void sendSmp(float pressure) {

        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$MINPRESS," + String.format(Locale.ENGLISH, "%.2f", pressure));
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$MINPRESS," + String.format(Locale.ENGLISH, "%.2f", pressure)).send();
                break;
            case 4:
                BSCMessage.CAN_SMP_Msg(pressure).send();
                break;
            case 5:

                break;
        }
    }

    /**
     * CAN only; speed is passed as a float without scaling, unlike the text-link target and
     * pressure commands.
     */
    public void sendSpd(float speed) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_SPD_Msg(speed).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * Uses the same hundredths scaling as sendTar with the SPV prefix: pressure 3.25 becomes 325
     * and "SPV0325". Protocol 2 sends nothing here, unlike the $$$ settings.
     */
    public void sendTap(double pressure) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send(String.format(Locale.ENGLISH, "SPV%04d", (int) (pressure * 100)));
                break;
            case 2:
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeSPV((int) (pressure * 100)).send();
                break;
            case 4:
                BSCMessage.CAN_TAP_Msg(pressure).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * The master value is appended in decimal, e.g. 1 gives "$$$SWSECMAST,1". Protocols 2 and 3
     * route this text through the mcu builder.
     */
    public void sendSsm(int master) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$SWSECMAST," + master);
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$SWSECMAST," + master).send();
                break;
            case 4:
                BSCMessage.CAN_SSM_Msg(master).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * CAN only; maxSpeed is forwarded as a float.
     */
    public void sendStc(float maxSpeed) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_STC_Msg(maxSpeed).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * The only command where protocol 1 stays silent while protocol 2 uses wifi text; protocol 3
     * sends nothing either.
     */
    public void sendSvs() {

        switch (protocol) {
            case 1:
                break;
            case 2:
                BaseApplication.getBetterWifiInstance().send("SVS");
                break;
            case 3:
                break;
            case 4:
                BSCMessage.CAN_SVS_Msg().send();
                break;
            case 5:
                break;
        }
    }

    /**
     * CAN only; the float value is forwarded unchanged, as in sendTsp below.
     */
    public void sendTmv(float value) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_TMV_Msg(value).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendTsp(float value) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_TSP_Msg(value).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * CAN only; line and pressure go into one message rather than separate frames.
     */
    public void sendAsl(int line, float pressure) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_ASL_Msg(line, pressure).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendAtc() {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_ATC_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * The text form is "RS2HC" plus axis and time, e.g. axis 1 with time 300 gives "RS2HC1,300",
     * identical on the wifi and mcu links. Protocol 2 is skipped.
     */
    public void sendBhc(int axis, int time) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("RS2HC" + axis + "," + time);
                break;
            case 2:
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("RS2HC" + axis + "," + time).send();
                break;
            case 4:
                BSCMessage.CAN_BHC_Msg(axis, time).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * The %d format with Locale.ENGLISH yields plain ASCII digits, so a delay of 40 gives
     * "$$$DYN,40".
     */
    public void sendDin(int delay) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$DYN," + String.format(Locale.ENGLISH, "%d", delay));
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$DYN," + String.format(Locale.ENGLISH, "%d", delay)).send();
                break;
            case 4:
                BSCMessage.CAN_DIN_Msg(delay).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * On protocol 4 this shares the IPV builder with the flag false, while sendIpv passes true;
     * the text links use distinct DPV and IPV commands.
     */
    public void sendDpv() {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("DPV");
                break;
            case 2:
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeDPV().send();
                break;
            case 4:
                BSCMessage.CAN_IPV_Msg(false).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * Only protocol 1 transmits, sending a zero-length string over wifi; all other values do
     * nothing.
     */
    public void sendEmpty() {
        if (protocol == 1) {
            BaseApplication.getBetterWifiInstance().send("");
        } else {

        }
    }

    /**
     * CAN only; the int value is passed through unchanged.
     */
    public void sendExs(int value) {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_EXS_Msg(value).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendFsv() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_FSV_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * This method and the G-named ones after it through sendGwi follow one pattern. Each goes out
     * only on protocol 4, and all except sendGsl take no argument.
     */
    public void sendGdi() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GDI_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGex() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GEX_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGfs() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GFS_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGin() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GIN_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGld() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GLD_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGma() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GMA_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGmo() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GMO_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGmp() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GMP_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGms() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GMS_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGpm() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GPM_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGre() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GRE_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * The index is the only argument among these G requests and goes straight to the CAN builder.
     */
    public void sendGsl(int index) {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GSL_Msg(index).send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGsw() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GSW_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    public void sendGwi() {
        if (protocol == 1) {

        } else if (protocol == 4) {
            BSCMessage.CAN_GWI_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    //send inverter mode, master inverter mode and inverter register
    public void sendInv(int operationMode, int masterMode, int register) {
        // The text links need three separate frames, sent in mode, master mode, register order,
        // each with its own send call. Protocol 4 packs all three values into a single CAN
        // message. For example, values 2, 1 and 40 give "$$$INVMODE,2", "$$$MASTINVMODE,1" and
        // "$$$INVREG,40".
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$INVMODE," + operationMode);
                BaseApplication.getBetterWifiInstance().send("$$$MASTINVMODE," + masterMode);
                BaseApplication.getBetterWifiInstance().send("$$$INVREG," + register);
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$INVMODE," + operationMode).send();
                hu.ralnovik.mcu.BSCMessage.make("$$$MASTINVMODE," + masterMode).send();
                hu.ralnovik.mcu.BSCMessage.make("$$$INVREG," + register).send();
                break;
            case 4:
                BSCMessage.CAN_INV_Msg(operationMode, masterMode, register).send();
                break;
            case 5:
                break;
        }
    }

    public void sendIpv() {
        // Here protocol 1 falls through to share protocol 2's wifi text, the reverse of the $$$
        // methods, where 2 joins 3.
        switch (protocol) {
            case 1:
            case 2:
                BaseApplication.getBetterWifiInstance().send("IPV");
                break;
            case 3:
                hu.ralnovik.mcu.BSCMessage.makeIPV().send();
                break;
            case 4:
                BSCMessage.CAN_IPV_Msg(true).send();
                break;
            case 5:
                break;
        }
    }

    /**
     * CAN only, with no arguments.
     */
    public void sendMar() {
        if (protocol == 1) {
        } else if (protocol == 4) {
            BSCMessage.CAN_MAR_Msg().send();
        } else if (protocol == 5) {

        } else {

        }
    }

    /**
     * Mirrors sendSmp with the MAXPRESS key: input 6.0f gives "$$$MAXPRESS,6.00" over wifi and,
     * for protocols 2 and 3, through the mcu builder.
     */
    public void sendMpv(float input) {
        switch (protocol) {
            case 1:
                BaseApplication.getBetterWifiInstance().send("$$$MAXPRESS," + String.format(Locale.ENGLISH, "%.2f", input));
                break;
            case 2:
            case 3:
                hu.ralnovik.mcu.BSCMessage.make("$$$MAXPRESS," + String.format(Locale.ENGLISH, "%.2f", input)).send();
                break;
            case 4:
                BSCMessage.CAN_MPV_Msg(input).send();
                break;
            case 5:
                break;
        }
    }
}
