package hu.ralnovik.pico;

import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;

import java.nio.ByteBuffer;

/**
 * Builds the outgoing CAN requests. Each message id is canBaseId + 2 * ordinal + 1; each builder
 * notes its own byte order.
 */
public class BSCMessage extends CANMessage {

    /**
     * This is read once, when the class is initialized. The variant must be configured before
     * BSCMessage is first used, and a later change of variant does not move the ids.
     */
    public static final long canBaseId = getCanBaseID();

    /**
     * The position of each constant fixes its CAN id (see make). Inserting, removing or reordering
     * constants changes the id of every constant after it.
     */
    public static enum CanMsgId {

        RSS,            // rate section
        RMS,            // rate master
        MSS_First,      // master section switches
        MSS_Second,
        MPV,            // master power
        SPD,            // speed in kph
        TSP,            // target speed
        TAR,            // target area
        VER,            // version of the connected equipment
        ISO,
        REG,            // implement type and array size
        NNL,            // no note list
        NCR,            // note change return
        TLC,            // tilt control
        ASL,            // master switchbox leds
        SVS,            // server vehicle successful
        SVS_2,
        MAR,            // master arm button status update
        PSV,            // power save
        FSV,            // freeze/save VRA
        MCA,            // multi color LED
        NDT,            // no data
        NCU,            // no currently upload
        ATC,            // accept trick commands for upload
        MTC,            // master trick commands or trick code
        MST,            // master status
        MOD,            // master on/off - ESP Wifi
        TMV,            // test for mobile variable
        STC,            // servo tilt control
        DIN,            // digital input
        EXS,            // extension support
        SFS,            // ESP Wifi Socket Status
        ACT,            // ACTion to be done
        SLD,            // actual slope
        MAS,            // master insert
        WIR,            // Wifi configuration return
        INV,            // return of sensor info
        HPS,            // harvest productivity save
        RES,            // resume harvest
        MLE,            // mobile application LE info
        SSM,            // set status messages
        GSN,            // get SN
        NDS,            // profile distance
        DCT,            // display control tilt in auto function
        SMP,            // section master power
        GRE,            // get REG
        GEX,            // get EXS
        GDI,            // get DIN
        GMP,            // get MPV
        GPM,            // get PMD
        GLD,            // get LED
        GSW,            // get SWB
        GMS,            // get MSS
        UPD,
        SBP,            // servo base position
        GBP,            // get BPD
        GMO,            // get MOD
        GMA,            // get MAR
        GWI,            // get WID and IP
        GIN,            // get INV
        GFS,            // get FSV
        GHP,            // get HPS
        GSL,            // get last section on/off state
        TAP,            // tilt angle position received from module
        FLH,            // Fetch Last Error command
        WID,            // get the WiFi ID code
        DAR,            // Get module DAR
        GLE,            // get LLE
        SPC,            // servo position calibration
        GPC,
        BHC,            // broadcast harvest counter
        IPV,            // implement pause in visualization
        SSD,            // section master position
        GSD,            // get section master position
        BIP;            // broadcast implement position
    }

    /** Returns the CAN_ASL request message. */
    public static PICOMessage CAN_ASL_Msg(int ledPos, float timing) {
        // Five bytes: the LED position, then timing as a reversed-order float. The buffer fits
        // exactly, so a longer put would throw BufferOverflowException.
        byte[] data =
                ByteBuffer.allocate(5)
                        .put((byte) ledPos)
                        .put(doubleToBytes(timing))
                        .array();
        return CAN_INSERT_FIFO(CanMsgId.ASL, 5, data);
    }


    /** Returns the CAN_ATC request message. */
    public static PICOMessage CAN_ATC_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.ATC, 1, 0);
    }

    /** Returns the CAN_BHC request message. */
    public static PICOMessage CAN_BHC_Msg(int hours, int minutes) {
        // Only the low 8 bits of each value are kept, so 300 goes out as 44.
        byte[] data = new byte[2];
        data[0] = (byte) hours;
        data[1] = (byte) minutes;
        return CAN_INSERT_FIFO(CanMsgId.BHC, 2, data);
    }

    /** Returns the CAN_DAR request message. */
    public static PICOMessage CAN_DAR_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.DAR, 1, 0);
    }

    /** Returns the CAN_DIN request message. */
    public static PICOMessage CAN_DIN_Msg(int digitalInputNumber) {
        return CAN_INSERT_FIFO(CanMsgId.DIN, 1, (byte) digitalInputNumber);
    }


    /** Returns the CAN_EXS request message. */
    public static PICOMessage CAN_EXS_Msg(int exsID) {
        return CAN_INSERT_FIFO(CanMsgId.EXS, 1, (byte) exsID);
    }

    /** Returns the CAN_FLH request message. */
    public static PICOMessage CAN_FLH_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.FLH, 1, 0);
    }

    /** Returns the CAN_FSV request message. */
    public static PICOMessage CAN_FSV_Msg() {
        //should be always 0
        return CAN_INSERT_FIFO(CanMsgId.FSV, 1,0);
    }

    /** Returns the CAN_GBP request message. */
    public static PICOMessage CAN_GBP_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GBP, 1, 0);
    }

    /** Returns the CAN_GDI request message. */
    public static PICOMessage CAN_GDI_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GDI, 1, 0);
    }

    /** Returns the CAN_GEX request message. */
    public static PICOMessage CAN_GEX_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GEX, 1, 0);
    }

    /** Returns the CAN_GFS request message. */
    public static PICOMessage CAN_GFS_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GFS, 1, 0);
    }

    /** Returns the CAN_GHP request message. */
    public static PICOMessage CAN_GHP_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GHP, 1, 0);
    }

    /** Returns the CAN_GIN request message. */
    public static PICOMessage CAN_GIN_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GIN, 1, 0);
    }

    /** Returns the CAN_GLD request message. */
    public static PICOMessage CAN_GLD_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GLD, 1, 0);
    }

    /** Returns the CAN_GLE request message. */
    public static PICOMessage CAN_GLE_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GLE, 1, 0);
    }

    /** Returns the CAN_GMA request message. */
    public static PICOMessage CAN_GMA_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GMA, 1, 0);
    }

    /** Returns the CAN_GMO request message. */
    public static PICOMessage CAN_GMO_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GMO, 1, 0);
    }

    /** Returns the CAN_GMP request message. */
    public static PICOMessage CAN_GMP_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GMP, 1, 0);
    }

    /** Returns the CAN_GMS request message. */
    public static PICOMessage CAN_GMS_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GMS, 1, 0);
    }

    /** Returns the CAN_GPM request message. */
    public static PICOMessage CAN_GPM_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GPM, 1, 0);
    }

    /** Returns the CAN_GRE request message. */
    public static PICOMessage CAN_GRE_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GRE, 1, 0);
    }

    /** Returns the CAN_GSL request message. */
    public static PICOMessage CAN_GSL_Msg(int sectionNum) {
        // sectionNum is passed without a cast; make keeps only its low 8 bits.
        return CAN_INSERT_FIFO(CanMsgId.GSL, 1, sectionNum);
    }

    /** Returns the CAN_GSW request message. */
    public static PICOMessage CAN_GSW_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GSW, 1, 0);
    }

    /** Returns the CAN_GWI request message. */
    public static PICOMessage CAN_GWI_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.GWI, 1, 0);
    }

    /** Returns the CAN_HPS request message. */
    public static PICOMessage CAN_HPS_Msg(int on_off) {
        return CAN_INSERT_FIFO(CanMsgId.HPS, 1, (byte) on_off);
    }

    /** Returns the CAN_IPV request message. */
    public static PICOMessage CAN_IPV_Msg(boolean mode) {
        if (mode) {
            return CAN_INSERT_FIFO(CanMsgId.IPV, 1, 1);
        } else {
            return CAN_INSERT_FIFO(CanMsgId.IPV, 1, 0);
        }
    }

    /** Returns the CAN_INV request message. */
    public static PICOMessage CAN_INV_Msg(int sensorNumber, int valueType, int intervalTime) {
        byte[] data = new byte[3];
        data[0] = (byte) sensorNumber;
        data[1] = (byte) valueType;
        data[2] = (byte) intervalTime;

        return CAN_INSERT_FIFO(CanMsgId.INV, 3, data);
    }

    /** Returns the CAN_MAR request message. */
    public static PICOMessage CAN_MAR_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.MAR, 1, 0);
    }


    /** Returns the CAN_MAS request message. */
    public static PICOMessage CAN_MAS_Msg(int sectionNum) {
        return CAN_INSERT_FIFO(CanMsgId.MAS, 1, (byte) sectionNum);
    }

    /** Returns the CAN_MCA request message. */
    public static PICOMessage CAN_MCA_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.MCA, 1, 0);
    }

    /** Returns the CAN_MLE request message. */
    public static PICOMessage CAN_MLE_Msg(int ledNumber) {
        return CAN_INSERT_FIFO(CanMsgId.MLE, 1, (byte) ledNumber);
    }

    /** Returns the CAN_MOD request message. */
    public static PICOMessage CAN_MOD_Msg(int mode) {
        return CAN_INSERT_FIFO(CanMsgId.MOD, 1, (byte) mode);
    }

    /** Returns the CAN_MPV request message. */
    public static PICOMessage CAN_MPV_Msg(float cmPercent) {
        // The value is sent in hundredths, truncated toward zero, high byte first. Example: 12.5
        // gives 1250 = 0x04E2, sent as {0x04, 0xE2}. Only the low 16 bits are kept.
        int value = (int) (cmPercent * 100);
        byte[] data = new byte[2];
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        return CAN_INSERT_FIFO(CanMsgId.MPV, 2, data);
    }

    /** Returns the CAN_MSS_FIRST request message. */
    public static PICOMessage CAN_MSS_First_Msg(int numSec, String sectionArray) {
        // number of 4-bit groups sent
        int nibbleCount = numSec / 4 + 1;
        // calculate outPut length
        int out = nibbleCount + 1;
        // Byte 0 is numSec, followed by the section bits packed four per nibble, high nibble first
        // and padded with '0'. Example: numSec 5 with "10110" is padded to "10110000" and gives
        // {0x05, 0xB0, 0x00}. sectionArray needs at least numSec characters, or substring throws.
        byte[] data = new byte[out];
        // Only the low 8 bits of numSec are sent.
        data[0] = (byte) numSec;

        int rem = (nibbleCount * 4) - numSec; // calculate remainder number to add zero to string

        for(int i=0;i<rem;i++) {
            sectionArray = sectionArray + "0";
        }

        String tmpStr;
        int counter = 0;
        int dataIndex = 1;
        // two 4-bit groups are packed into each data byte, the first one in the high half
        boolean highNibbleStored = false;
        for(int i=0; i<nibbleCount;i++) {
            tmpStr = sectionArray.substring(counter, counter + 4);
            byte newByte = convertBinary4bitCharArrayToUint(tmpStr);
            if(!highNibbleStored) {
                data[dataIndex] = newByte;
                if(i == nibbleCount-1) {
                    // An odd nibble count leaves the last nibble alone in its byte, so it moves to
                    // the high half. Example: numSec 2 with "11" gives {0x02, 0xC0}.
                    data[dataIndex] = (byte) (((int) data[dataIndex]) << 4);
                }
                highNibbleStored = true;
            }
            else {
                data[dataIndex] = (byte) (((int) data[dataIndex]) << 4 | ((int) newByte));
                dataIndex++;
                highNibbleStored = false;
            }

            counter = counter + 4;
        }


        return CAN_INSERT_FIFO(CanMsgId.MSS_First, out, data);
    }

    /** Returns the CAN_MST request message. */
    public static PICOMessage CAN_MST_Msg(int mode) {
        return CAN_INSERT_FIFO(CanMsgId.MST, 1, (byte) mode);
    }

    /** Returns the CAN_MTC request message. */
    public static PICOMessage CAN_MTC_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.MTC, 1, 0);
    }

    /** Returns the CAN_NCR request message. */
    public static PICOMessage CAN_NCR_Msg(int message) {
        return CAN_INSERT_FIFO(CanMsgId.NCR, 1, (byte) message);
    }

    /** Returns the CAN_NCU request message. */
    public static PICOMessage CAN_NCU_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.NCU, 1, 0);
    }

    /** Returns the CAN_NDS request message. */
    public static PICOMessage CAN_NDS_Msg(float seconds) {
        // This uses the same hundredths encoding as MPV: 1.5 gives 150, sent as {0x00, 0x96}.
        int value = (int) (seconds * 100);
        byte[] data = new byte[2];
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        return CAN_INSERT_FIFO(CanMsgId.NDS, 2, data);
    }

    /** Returns the CAN_NDT request message. */
    public static PICOMessage CAN_NDT_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.NDT, 1, 0);
    }

    /** Returns the CAN_NNL request message. */
    public static PICOMessage CAN_NNL_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.NNL, 1, 0);
    }

    /** Returns the CAN_PSV request message. */
    public static PICOMessage CAN_PSV_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.PSV, 1, 0);
    }

    /** Returns the CAN_REG request message. */
    public static PICOMessage CAN_REG_Msg(int itype) {
        return CAN_INSERT_FIFO(CanMsgId.REG, 1, (byte) itype);
    }

    /** Returns the CAN_RES request message. */
    public static PICOMessage CAN_RES_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.RES, 1, 0);
    }

    /** Returns the CAN_RMS request message. */
    public static PICOMessage CAN_RMS_Msg(int state) {
        // Any state other than 0 or 1 yields a bare PICOMessage from its no-argument constructor.
        if(state == 0 || state == 1) {
            return CAN_INSERT_FIFO(CanMsgId.RMS, 1, state);
        }
        else {
            PICOMessage tmpMsg = new PICOMessage();
            return tmpMsg;
        }
    }

    /** Returns the CAN_RSS request message. */
    public static PICOMessage CAN_RSS_Msg(int sectionNumber, int state) {
        // Other sections or states give a bare PICOMessage. The section goes out minus one:
        // section 1 becomes 0x00 and section 100 becomes 0x63.
        if((sectionNumber >= 1 && sectionNumber < 101) && (state == 0 || state == 1)) {
            byte[] data = new byte[2];
            data[0] = (byte) (sectionNumber - 1);
            data[1] = (byte) state;

            return CAN_INSERT_FIFO(CanMsgId.RSS, 2, data);
        }
        else {

            PICOMessage tmpMsg = new PICOMessage();
            return tmpMsg;
        }
    }

    /** Returns the CAN_SBP request message. */
    public static PICOMessage CAN_SBP_Msg(int toBottom) {
        return CAN_INSERT_FIFO(CanMsgId.SBP, 1, (byte) toBottom);
    }


    /** Returns the CAN_SFS request message. */
    public static PICOMessage CAN_SFS_Msg(int mode) {
        byte[] data = new byte[2];
        // mode is sent as 16 bits, high byte first: 258 gives {0x01, 0x02}.
        data[0] = (byte) (mode >>> 8);
        data[1] = (byte) mode;
        return CAN_INSERT_FIFO(CanMsgId.SFS, 2, data);
    }

    /** Returns the CAN_SLD request message. */
    public static PICOMessage CAN_SLD_Msg(float sValue) {
        // The float goes out in reversed byte order (see doubleToBytes).
        byte[] data = doubleToBytes(sValue);
        return CAN_INSERT_FIFO(CanMsgId.SLD, 4, data);
    }

    /** Returns the CAN_SMP request message. */
    public static PICOMessage CAN_SMP_Msg(float cmPercent) {
        // This uses the same hundredths encoding as MPV.
        int value = (int) (cmPercent * 100);
        byte[] data = new byte[2];
        data[0] = (byte) (value >>> 8);
        data[1] = (byte) value;
        return CAN_INSERT_FIFO(CanMsgId.SMP, 2, data);
    }

    /** Returns the CAN_SPC request message. */
    public static PICOMessage CAN_SPC_Msg(float ksph) {
        byte[] data = doubleToBytes(ksph);
        return CAN_INSERT_FIFO(CanMsgId.SPC, 4, data);
    }

    /** Returns the CAN_SPD request message. */
    public static PICOMessage CAN_SPD_Msg(double ksph){
        byte[] data = doubleToBytes(ksph);
        return CAN_INSERT_FIFO(CanMsgId.SPD, 4, data);
    }


    /** Returns the CAN_SSM request message. */
    public static PICOMessage CAN_SSM_Msg(int secMsgType) {
        return CAN_INSERT_FIFO(CanMsgId.SSM, 1, (byte) secMsgType);
    }

    /** Returns the CAN_STC request message. */
    public static PICOMessage CAN_STC_Msg(float sValue) {
        byte[] data = new byte[2];
        // The fraction is dropped toward zero before the split: -3.7 gives -3, sent as {0xFF,
        // 0xFD}.
        int tmpVal = (int)sValue;
        data[0] = (byte) (tmpVal >>> 8);
        data[1] = (byte) tmpVal;
        return CAN_INSERT_FIFO(CanMsgId.STC, 2, data);
    }

    /** Returns the CAN_SVS request message. */
    public static PICOMessage CAN_SVS_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.SVS, 1, 0);
    }

    /** Returns the CAN_TAP request message. */
    public static PICOMessage CAN_TAP_Msg(double angle) {
        byte[] data = doubleToBytes(angle);
        return CAN_INSERT_FIFO(CanMsgId.TAP, 4, data);

    }

    /** Returns the CAN_TAR request message. */
    public static PICOMessage CAN_TAR_Msg(double tLeft) {
        byte[] data = doubleToBytes(tLeft);
        return CAN_INSERT_FIFO(CanMsgId.TAR, 4, data);
    }

    /** Returns the CAN_TLC request message. */
    public static PICOMessage CAN_TLC_Msg(float sValue) {
        byte[] data = new byte[2];
        // This uses the same truncation and byte order as STC.
        int tmpVal = (int)sValue;
        data[0] = (byte) (tmpVal >>> 8);
        data[1] = (byte) tmpVal;
        return CAN_INSERT_FIFO(CanMsgId.TLC, 2, data);
    }

    /** Returns the CAN_TMV request message. */
    public static PICOMessage CAN_TMV_Msg(float tmvValue) {
        byte[] data = doubleToBytes(tmvValue);
        return CAN_INSERT_FIFO(CanMsgId.TMV, 4, data);
    }

    /** Returns the CAN_TSP request message. */
    public static PICOMessage CAN_TSP_Msg(double tSpd) {
        byte[] data = doubleToBytes(tSpd);
        return CAN_INSERT_FIFO(CanMsgId.TSP, 4, data);
    }

    /** Returns the CAN_VER request message. */
    public static PICOMessage CAN_VER_GET_Msg(){
        // This sends two zero bytes, while CAN_VER_Msg sends six bytes under the same id.
        byte[] data = new byte[2];
        data[0] = 0;
        data[1] = 0;

        return CAN_INSERT_FIFO(CanMsgId.VER, 2, data);
    }

    /** Returns the CAN_VER request message. */
    public static PICOMessage CAN_VER_Msg(double FW_Version) {
        byte SW_PRODUCT_ID = 1;
        byte SW_PRODUCT_VERSION = 5;

        byte head[] = new byte[2];
        head[0] = SW_PRODUCT_ID;
        head[1] = SW_PRODUCT_VERSION;

        byte body[] = doubleToBytes(FW_Version);

        // Two header bytes and four float bytes fill the 6-byte buffer exactly.
        byte[] data = ByteBuffer.allocate(6).put(head).put(body).array();
        return CAN_INSERT_FIFO(CanMsgId.VER, 6, data);
    }

    /** Returns the CAN_WID request message. */
    public static PICOMessage CAN_WID_Msg() {
        return CAN_INSERT_FIFO(CanMsgId.WID, 1, 0);
    }

    /** Returns the CAN_WIR request message. */
    public static PICOMessage CAN_WIR_Msg(int channel, int security) {
        byte[] data = new byte[2];
        data[0] = (byte) channel;
        data[1] = (byte) security;
        return CAN_INSERT_FIFO(CanMsgId.WIR, 2, data);
    }


    /**
     * Builds the message for the given id with a single-byte payload.
     *
     * @param id the message id.
     * @param n the length of the data in the message (not used).
     * @param data the payload byte.
     * @return the new message.
     */
    public static PICOMessage CAN_INSERT_FIFO(CanMsgId id, int n, int data) {
        // n is ignored and the payload is always one byte.
        return make(id, data);
    }
    /**
     * Builds the message for the given id and payload.
     *
     * @param id the message id.
     * @param n the length of the data in the message (not used).
     * @param data the payload bytes.
     * @return the new message.
     */
    public static PICOMessage CAN_INSERT_FIFO(CanMsgId id, int n, byte[] data) {
        // n is ignored; the array's own length is what gets sent.
        return make(id, data);
    }

    /**
     * Creates the CAN message for the given id with a single-byte payload.
     *
     * @param id the message ID for the new message.
     */
    public static PICOMessage make(CanMsgId id, int payload) {

        // Ids are always odd. Example: ASL has ordinal 14, which gives 1024 + 29 = 1053, or 16 +
        // 29 = 45 for FLUXX. Only the low 8 bits of payload are sent.
        return CANMessage.make(canBaseId + id.ordinal() * 2 + 1, new byte[] { (byte) payload });
    }

    /**
     * Creates the CAN message for the given id and payload.
     *
     * @param id the message ID for the new message.
     */
    public static PICOMessage make(CanMsgId id, byte[] payload) {

        // This uses the same id rule. The array length, not any n passed to CAN_INSERT_FIFO, sets
        // the length byte.
        return CANMessage.make(canBaseId + id.ordinal() * 2 + 1, payload);
    }

    /**
     * Returns the canBaseID for the current vehicle type
     * @return 16 for FLUXX, 1024 otherwise
     */
    public static int getCanBaseID(){
        if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
            return 16;
        else
            return 1024;
    }

    /**
     * Reads the first four characters as bits, most significant first. Only '1' sets a bit; any
     * other character counts as 0. Example: "1011" gives 11. A string shorter than 4 throws
     * StringIndexOutOfBoundsException.
     */
    public static byte convertBinary4bitCharArrayToUint(String inputBinaryString) {
        byte result = 0x00;
        for (int i = 0; i < 4; i++) {
            char bit = inputBinaryString.charAt(i);
            if (bit == '1')
                result |= 1 << (3 - i);
        }
        return result;
    }

    // float representation of the value with its bytes in reversed order
    public static byte[] doubleToBytes(double data) {
        // The value is narrowed to float first. Example: 1.0 is 3F 80 00 00 as a big-endian float
        // and goes out as 00 00 80 3F.
        byte temp[] = ByteBuffer.allocate(4).putFloat((float) data).array();
        byte result[] = new byte[4];
        result[3] = temp[0];
        result[2] = temp[1];
        result[1] = temp[2];
        result[0] = temp[3];
        return result;
    }
}
