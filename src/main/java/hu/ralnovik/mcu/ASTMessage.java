package hu.ralnovik.mcu;

import java.util.Locale;

/**
 * Autosteering controller commands sent through the MCU link as "$AST,len,payload" frames. The
 * payload is a command word, followed by a comma and the value where there is one, e.g.
 * "ACC,40". Decimal values use a point. The controller answers with "$AST" frames such as
 * "RA,12.5", "STALL", "ECAL" or "ACK".
 */
public class ASTMessage extends Message2 {

    public ASTMessage() {}

    public ASTMessage(Message2 copy) {
        super(copy);
    }

    /**
     * As with the other outbound messages, messageId is the payload length in bytes.
     */
    private static ASTMessage make(String command) {
        ASTMessage tmp = new ASTMessage();
        tmp.type = "$AST";
        tmp.payload = command.getBytes();
        tmp.messageId = tmp.payload.length;
        return tmp;
    }

    private static String decimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The angle text is sent as given, so a trailing newline from the caller stays in the payload.
     */
    public static ASTMessage makeAngle(String angle) {
        return make("ANG," + angle);
    }

    public static ASTMessage makeStart() {
        return make("START");
    }

    public static ASTMessage makeStop() {
        return make("STOP");
    }

    public static ASTMessage makeSetup() {
        return make("SETUP");
    }

    /**
     * Stores the settings sent before it in the controller.
     */
    public static ASTMessage makeSave() {
        return make("SAVE");
    }

    /**
     * Takes the current wheel angle as the sensor offset.
     */
    public static ASTMessage makeOffset() {
        return make("OFFSET");
    }

    public static ASTMessage makeOffset(long offset) {
        return make("OFFSET," + offset);
    }

    public static ASTMessage makeVehicleSpeed(double speedInMeterPerSec) {
        return make("SPD," + decimal(speedInMeterPerSec));
    }

    /**
     * The legacy PCAN steering method has its own speed command.
     */
    public static ASTMessage makeVehicleSpeedPCAN(double speedInMeterPerSec) {
        return make("PSPD," + decimal(speedInMeterPerSec));
    }

    public static ASTMessage startCalibration() {
        return make("CAL");
    }

    public static ASTMessage startCalibrationPCAN() {
        return make("PCAL");
    }

    public static ASTMessage makeStartTemperatureTest() {
        return make("TEMP,1");
    }

    public static ASTMessage makeStopTemperatureTest() {
        return make("TEMP,0");
    }

    public static ASTMessage makeSetAcc(int acc) {
        return make("ACC," + acc);
    }

    public static ASTMessage makeSetDec(int dec) {
        return make("DEC," + dec);
    }

    public static ASTMessage makeSetGSpeed(int speed) {
        return make("GSPD," + speed);
    }

    public static ASTMessage makeSetMaxGSpeed(int speed) {
        return make("MAXGSPD," + speed);
    }

    public static ASTMessage makeSetTorque(int torque) {
        return make("TRQ," + torque);
    }

    public static ASTMessage makeSetStallEnabled(boolean enabled) {
        return make("STALLEN," + flag(enabled));
    }

    public static ASTMessage makeSetStallTimeout(int timeout) {
        return make("STALLTO," + timeout);
    }

    public static ASTMessage makeSetPositiveWheelAngle(double angle) {
        return make("PWA," + decimal(angle));
    }

    public static ASTMessage makeSetNegativeWheelAngle(double angle) {
        return make("NWA," + decimal(angle));
    }

    public static ASTMessage makeInvertWheelAngleSensor(boolean invert) {
        return make("INVWAS," + flag(invert));
    }

    public static ASTMessage makeSetEncType(int encoderType) {
        return make("ENC," + encoderType);
    }
}
