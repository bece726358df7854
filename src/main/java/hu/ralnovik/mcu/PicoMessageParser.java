package hu.ralnovik.mcu;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.nmea.NmeaSenctenceParser;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.pico.BSCMessage.CanMsgId;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Splits a byte stream into NMEA sentences and tagged binary frames. A frame is '$', a three
 * character tag, a decimal length, ',' and then exactly that many raw bytes. NMEA sentences run
 * from '$' to '\n'.
 */
public class PicoMessageParser
{
    // CAN identifier (4 bytes), data length byte and at most 255 data bytes
    private static final int MAX_PAYLOAD_LENGTH = 4 + 1 + 255;

    /**
     * feed() moves this on one byte at a time. It returns to NONE after every complete or rejected
     * frame.
     */
    public StateMachine state = StateMachine.NONE;

    public String sentence;
    public String lengthText;
    public byte[] payload;
    public int payloadIndex = 0;
    public NmeaSenctenceParser nmeaParser;
    public Context context;

    public PicoMessageParser(Context context, NmeaSenctenceParser parser)
    {
        this.nmeaParser = parser;
        this.context = context;
    }

    public enum StateMachine
    {
        NONE, DOLLAR, ID, LENGTH, DATA, GPS
    }

    /**
     * Reads the first four bytes as a little endian IEEE 754 float. Example: 00 00 80 3F gives
     * 1.0f. Extra bytes are ignored, and fewer than four bytes give 0.
     */
    public static float convertByteArrayToFloat(byte[] byteArray)
    {
        if(byteArray.length < 4)
        {
            return 0;
        }

        byte[] result = new byte[4];
        // Reverse the byte order, ByteBuffer reads big endian (network byte order)
        for(int i = 0; i < 4; ++i)
        {
            result[3 - i] = byteArray[i];
        }

        return ByteBuffer.wrap(result).getFloat();
    }

    /**
     * Big endian and unsigned, which is the opposite byte order to convertByteArrayToFloat.
     * Example: {0x01, 0x02} gives 258. An empty array gives 0, and bytes beyond the last eight are
     * shifted out.
     */
    public static long convertToLong(byte[] byteArray)
    {
        long longValue = 0;
        for(byte b : byteArray)
        {
            longValue = (longValue << 8) + (b & 0xFF);
        }
        return longValue;
    }

    /**
     * The first four bytes are the big endian CAN id. Ids map to constants in pairs: canBaseId + 1
     * and canBaseId + 2 give ordinal 0, and canBaseId + 3 and canBaseId + 4 give ordinal 1.
     */
    public static CanMsgId getMessageID(byte[] canFrame)
    {
        byte[] idByteArr = Arrays.copyOfRange(canFrame, 0, 4);
        long msgId = convertToLong(idByteArr);

        int messageOrdinal = msgId <= BSCMessage.canBaseId ? -1 : (int)(msgId - BSCMessage.canBaseId - 1) / 2;

        // Ids outside the enum give null, so callers drop unknown frames.
        if(messageOrdinal >= CanMsgId.values().length || messageOrdinal < 0)
        {
            return null;
        }
        return CanMsgId.values()[messageOrdinal];
    }

    public void feed(byte input)
    {
        switch(state)
        {
            // Bytes before a '$' (ASCII 36) are discarded. A '$' starts a new, empty tag buffer.
            case NONE:
                // Detect start of new sentence
                if(input == 36)
                {
                    state = StateMachine.DOLLAR;
                    sentence = "";
                }
                break;
            case DOLLAR:
                // We detected sentence start marker, now we have to determine if the sentence is GPS or custom CAN format
                sentence += (char)input;

                // The first three characters decide the kind. A "GP", "GN" or "GL" prefix means
                // NMEA. Anything else stays in sentence as the frame tag, such as "CAN".
                if(sentence.length() >= 3)
                {
                    if(sentence.startsWith("GP") || sentence.startsWith("GN") || sentence.startsWith("GL"))
                    {
                        state = StateMachine.GPS;
                    }
                    else
                    {
                        state = StateMachine.LENGTH;
                        lengthText = "";
                    }
                }
                break;
            case LENGTH:
                // The length is ASCII decimal ended by ','. Example: "$CAN12," expects 12 payload
                // bytes.
                if(input == ',')
                {
                    // DATA is set before validation, so every rejection below must put the state
                    // back to NONE.
                    state = StateMachine.DATA;
                    try
                    {
                        int length = Integer.parseInt(lengthText);
                        // A length of 0 is rejected because DATA would write past an empty array.
                        // The upper bound limits the allocation to one CAN frame.
                        if(length <= 0 || length > MAX_PAYLOAD_LENGTH)
                        {
                            state = StateMachine.NONE;
                            break;
                        }
                        payload = new byte[length];
                        payloadIndex = 0;
                    }
                    catch(Exception ens)
                    {
                        // Non-numeric text, including an empty length as in "$CAN,", drops the
                        // frame.
                        state = StateMachine.NONE;
                    }
                }
                else
                {
                    lengthText += (char)input;
                    // Without a ',' the length text would grow with every byte, so the frame is
                    // abandoned after 10 characters.
                    if(lengthText.length() > 10)
                    {
                        state = StateMachine.NONE;
                    }
                }
                break;
            case DATA:
                // Every byte value, including '$' and '\n', counts as payload here, so nothing
                // resynchronises mid-frame.
                payload[payloadIndex++] = input;
                if(payloadIndex == payload.length)
                {
                    dispatchMessage();
                    state = StateMachine.NONE;
                    payloadIndex = 0;
                }
                break;
            case GPS:
                // The sentence is forwarded only at '\n'. After that, or after forwarding, the
                // parser waits for the next '$'.
                if(input == '\n')
                {
                    sentence += (char)input;
                    forwardNmeaSentence();
                }
                else
                {
                    sentence += (char)input;
                    break;
                }

                state = StateMachine.NONE;
                break;
        }
    }

    /**
     * The leading '$' was consumed in NONE, so it is put back before parsing. Sentences are
     * dropped unless the Pico is the selected GPS source.
     */
    public final void forwardNmeaSentence()
    {
        if(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())
        {
            nmeaParser.parseSentence("$" + sentence);
        }
    }

    /**
     * Sends message on local broadcast manager with intended intent according to data of message
     */
    public final void dispatchMessage()
    {
        String msg = "parse: " + sentence;
        // Only "CAN" frames are acted on. Frames with other tags are read and then discarded.
        switch(sentence)
        {
            case "CAN":

                // The configuration singleton is updated before the broadcast goes out.
                parseConfigMessages(payload);

                Intent canDataIntent = IntentFilters.PICO_CAN_MSG.createIntent();
                canDataIntent.putExtra("data", payload);
                LocalBroadcastManager.getInstance(context).sendBroadcast(canDataIntent);

                msg = "";
                for(byte b : payload)
                {
                    msg += " " + Integer.toHexString((int)b);
                }

                break;
        }
    }

    /**
     * Parses config data packets received on CAN
     * @param statusData Raw CAN frames
     */
    public static void parseConfigMessages(byte[] statusData)
    {
        // Layout is 4 id bytes, 1 length byte, then data. A length byte of 128 or more reads as
        // negative in Java and is rejected.
        if(statusData == null || statusData.length < 5 || statusData[4] < 0)
        {
            return;
        }

        CanMsgId msgId = getMessageID(statusData);
        if(msgId != null)
        {
            String msg = "parseConfigMessages: " + msgId.toString();
        }
        else
        {
            return;
        }

        // If the declared length is longer than the bytes present, Arrays.copyOfRange pads with
        // zeros. Example: a 7 byte frame declaring 4 gives 2 real bytes and 2 zeros.
        byte[] payload = Arrays.copyOfRange(statusData, 5, 5 + statusData[4]);
        switch(msgId)
        {
            case SVS:
                parseSVS(payload);
                break;
            case GMO:
                parseGMO(payload);
                break;
            case GEX:
                parseGEX(payload);
                break;
            case GDI:
                parseGDI(payload);
                break;
            case GRE:
                parseGRE(payload);
                break;
            case GMA:
                parseGMA(payload);
                break;
            case GWI:
                parseGWI(payload);
                break;
            case GIN:
                parseGIN(payload);
                break;
            case GFS:
                parseGFS(payload);
                break;
            case NDT:
                parseNDT(payload);
                break;
            case GMP:
                parseGMP(payload);
                break;
            case GPM:
                parseGPM(payload);
                break;
            case GLD:
                parseGLD(payload);
                break;
            case GSW:
                parseGSW(payload);
                break;
            case MTC:
                parseMTC(payload);
                break;
            case GMS:
                parseGMS(payload);
                break;
            case GSL:
                parseGSL(payload);
                break;
            case VER:
                parseVER(payload);
                break;
            case BIP:
                parseBIP();
                break;
        }
    }

    /**
     * Parses a configuration packet for SVS
     * @param value Payload
     */
    public static void parseSVS(byte[] value)
    {
        // The section count is at index 1, and index 0 is not used. A count of 0 is ignored, and
        // the setter runs only when the count changes.
        if(value.length > 1)
        {
            byte numberOfSections = value[1];
            if(numberOfSections != 0 && BSCConfigurationSingleton.getInstance().getSectionCount() != numberOfSections)
            {
                BSCConfigurationSingleton.getInstance().setSectionCount(numberOfSections);
            }
        }
    }

    /**
     * Parses a configuration packet for GMO
     * @param value Payload
     */
    public static void parseGMO(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte type = value[0];
    }

    /**
     * Parses a configuration packet for GRE
     * @param value Payload
     */
    public static void parseGRE(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte enabled = value[0];
    }

    /**
     * Parses a configuration packet for GMA
     * @param value Payload
     */
    public static void parseGMA(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte angle = value[0];
    }

    /**
     * Parses a configuration packet for GWI
     * @param value Payload
     */
    public static void parseGWI(byte[] value)
    {
        if(value.length < 2)
        {
            return;
        }
        byte rcv = value[0];
        byte trs = value[1];
    }

    /**
     * Parses a configuration packet for GSW
     * @param value Payload
     */
    public static void parseGSW(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte enabled = value[0];
        // Only exactly 1 enables. Any other value disables.
        BSCConfigurationSingleton.getInstance().setAutoSwitch(enabled == 1);
    }

    /**
     * Parses a configuration packet for GEX
     * @param value Payload
     */
    public static void parseGEX(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte enabled = value[0];
        BSCConfigurationSingleton.getInstance().setMasterEnabled(enabled == 1);
    }

    /**
     * Parses a configuration packet for GDI
     * @param value Payload
     */
    public static void parseGDI(byte[] value)
    {
        // All payload bytes are read big endian and cut to int. Example: {0x00, 0x10} gives 16.
        long delay = convertToLong(value);
        BSCConfigurationSingleton.getInstance().setMaxSections((int)delay);
    }

    /**
     * Parses a configuration packet for BIP
     */
    public static void parseBIP()
    {
        // Microcontroller rebooted
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(IntentFilters.BSC_REBOOTED_INTENT.createIntent());
    }

    /**
     * Parses a configuration packet for GFS
     * @param value Payload
     */
    public static void parseGFS(byte[] value)
    {
        // Same big endian decoding as parseGDI. An empty payload gives section 0.
        int section = (int) convertToLong(value);
        BSCConfigurationSingleton.getInstance().setStartSection(section);
    }

    /**
     * Parses a configuration packet for GIN
     * @param value Payload
     */
    public static void parseGIN(byte[] value)
    {
        if(value.length < 3)
        {
            return;
        }
        byte locked = value[0];
        byte ovr = value[1];
        byte wide = value[2];

        BSCConfigurationSingleton.getInstance().setSectionsLocked(locked == 1);
        BSCConfigurationSingleton.getInstance().setOverrideMode(ovr == 1);
        BSCConfigurationSingleton.getInstance().setWideMode(wide == 1);
    }

    /**
     * Parses a configuration packet for NDT
     * @param value Payload
     */
    public static void parseNDT(byte[] value)
    {
        // Payloads shorter than four bytes store 0.
        float rfactor = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setRateFactor(rfactor);
    }

    /**
     * Parses a configuration packet for GMP
     * @param value Payload
     */
    public static void parseGMP(byte[] value)
    {
        float value0 = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setWidthScale(value0);
    }

    /**
     * Parses a configuration packet for GPM
     * @param value Payload
     */
    public static void parseGPM(byte[] value)
    {
        float rangeA = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setRangeA(rangeA);
    }

    /**
     * Parses a configuration packet for GLD
     * @param value Payload
     */
    public static void parseGLD(byte[] value)
    {
        float scaleB = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setScaleB(scaleB);
    }

    /**
     * Parses a configuration packet for GMS
     * @param value Payload
     */
    public static void parseGMS(byte[] value)
    {
        float smoothing = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setSmoothing(smoothing);
    }

    /**
     * Parses a configuration packet for GSL
     * @param value Payload
     */
    public static void parseGSL(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        byte section = value[0];
        float threshold = 0;

        // Byte 0 is the section index and bytes 1 to 4 hold a little endian float. Missing bytes
        // are zero padded, so a one byte payload gives threshold 0. The FLUXX variant always
        // writes section 0.
        if(BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
        {
            byte[] floatBytes = Arrays.copyOfRange(value, 1, 5);
            section = 0;
            threshold = convertByteArrayToFloat(floatBytes);
        }
        else
        {
            byte[] floatBytes = Arrays.copyOfRange(value, 1, 5);
            threshold = convertByteArrayToFloat(floatBytes);
        }

        // A section byte of 128 or more reads as negative and is ignored.
        if(section < 0)
        {
            return;
        }

        // Store the value in thousandths in the underscore separated section string
        String debugMsg = "parseGSL: " + section + " " + threshold;
        String sectionsString = BSCConfigurationSingleton.getInstance().buildSectionNames();
        String[] section_arr = sectionsString.split("_");
        if(section_arr.length <= section)
        {
            // Checking whether array is large enough or not
            int oldLength = section_arr.length;
            section_arr = Arrays.copyOf(section_arr, section + 1);
            Arrays.fill(section_arr, oldLength, section, "0");
        }

        // Stored in thousandths and truncated toward zero. Example: 0.25 becomes "250".
        section_arr[section] = String.valueOf((int)(threshold * 1000));

        StringBuilder newSectionValueBuider = new StringBuilder();

        for(String s : section_arr)
        {
            newSectionValueBuider.append(s);
            newSectionValueBuider.append("_");
        }

        // section_arr always has at least one element, so there is always a trailing '_' to
        // remove.
        newSectionValueBuider.deleteCharAt(newSectionValueBuider.length() - 1);

        // Store the new section string
        debugMsg = "parseGSL: newSectionValue: " + newSectionValueBuider.toString();
        BSCConfigurationSingleton.getInstance().updateSectionString(newSectionValueBuider.toString());
    }

    /**
     * Parses a configuration packet for MTC
     * @param value Payload
     */
    public static void parseMTC(byte[] value)
    {
        float leftOffset = convertByteArrayToFloat(value);
        BSCConfigurationSingleton.getInstance().setLeftOffset(leftOffset);
    }

    /**
     * Parses a configuration packet for VER
     * @param value Payload
     */
    public static void parseVER(byte[] value)
    {
        if(value.length < 1)
        {
            return;
        }
        // Byte 0 is skipped and the version float is read from bytes 1 to 4. Missing bytes are
        // zero padded.
        byte[] floatBytes = Arrays.copyOfRange(value, 1, 5);
        float threshold = convertByteArrayToFloat(floatBytes);
        BSCConfigurationSingleton.getInstance().setThreshold(threshold);
        String msg = "BSC version received: " + threshold;
        // The value is stored first, so receivers of this broadcast can read it from the
        // singleton.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(IntentFilters.BSC_VERSION_INTENT.createIntent());
    }
}
