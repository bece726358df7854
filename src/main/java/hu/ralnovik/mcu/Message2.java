/*
 * Parses and serialises comma-separated text messages sent over the Bluetooth connection, where
 * each line is a type, a decimal messageId and a payload. makeMessage splits incoming bytes and
 * rewraps the result in the subclass that matches the type. toBytes builds the wire form, ended by
 * CR LF, and send writes it to the connection. Subclasses fill the three public fields directly,
 * and static helpers convert between ints and big-endian byte arrays.
 */
package hu.ralnovik.mcu;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Message2 {
    public int messageId;
    public byte[] payload;
    public String type;

    /**
     * Fields are copied by reference, so the new object shares the same payload array with the
     * copy.
     */
    public Message2(Message2 copy){
        this.messageId = copy.messageId;
        this.payload = copy.payload;
        this.type = copy.type;
    }

    public Message2(){
    }

    /**
     * A vesszok menten szetvagja az adatot, es abbol ad egy Message-t.
     * @param data
     * @return
     */
    public static Message2 makeMessage(byte[] data) {
        String typeString;
        Message2 message = new Message2();

        // Only the first two commas are located, and any later commas belong to the payload. For
        // example, $IO,3,WSW2,255 gives firstCommaPos 3, secondCommaPos 5 and payload WSW2,255.
        int firstCommaPos = -1;
        int secondCommaPos = -1;
        // szetbontjuk eloszor a messageID kodjaig terjedo reszt, es azt is, mi utan kezdodne a payload resze,
        for (int iter = 0; iter < data.length; iter++){
            if(data[iter] == ','){
                firstCommaPos = iter;
                for (int iter2 = iter + 1; iter2 < data.length; iter2++){
                    if(data[iter2] == ','){
                        secondCommaPos = iter2;
                        break;
                    }
                }
                break;
            }
        }

        // Input with fewer than two commas returns null, and so does an unrecognised type further
        // down.
        if(firstCommaPos == -1 || secondCommaPos == -1){
            return null;
        }

        // The type text is everything before the first comma, including the leading $.
        typeString = new String(Arrays.copyOfRange(data, 0, firstCommaPos));
        message.type = typeString;
        int type = 0;

        // Maps the type text to a branch number. $GPS and $CFG are not listed, so incoming lines
        // of those types fall to -1 and return null.
        switch (typeString){
            case "$AST":
                type = 1;
                break;
            case "$PCAN":
                type = 2;
                break;
            case "$IO":
                type = 3;
                break;
            case "$FLUXX":
                type = 4;
                break;
            case "$BSC":
                type = 0;
                break;
            default:
                type = -1;
                break;
        }
        // Every recognised branch fills payload and messageId the same way and differs only in the
        // subclass that wraps the message.
        switch (type){
            case 0:
                message.payload = Arrays.copyOfRange(data, secondCommaPos + 1, data.length);
                // The id between the commas is parsed as a decimal short. An empty, non-numeric or
                // out-of-range id, such as 40000, throws NumberFormatException out of makeMessage.
                message.messageId = Short.valueOf(new String(Arrays.copyOfRange(data, firstCommaPos + 1, secondCommaPos))).shortValue();
                BSCMessage bsc = new BSCMessage(message);
                return bsc;
            case 1:
                message.payload = Arrays.copyOfRange(data, secondCommaPos + 1, data.length);
                message.messageId = Short.valueOf(new String(Arrays.copyOfRange(data, firstCommaPos + 1, secondCommaPos))).shortValue();
                ASTMessage ast = new ASTMessage(message);
                return ast;
            case 2:
                message.payload = Arrays.copyOfRange(data, secondCommaPos + 1, data.length);
                message.messageId = Short.valueOf(new String(Arrays.copyOfRange(data, firstCommaPos + 1, secondCommaPos))).shortValue();
                PCANMessage pcan = new PCANMessage(message);
                return pcan;
            case 3:
                message.payload = Arrays.copyOfRange(data, secondCommaPos + 1, data.length);
                message.messageId = Short.valueOf(new String(Arrays.copyOfRange(data, firstCommaPos + 1, secondCommaPos))).shortValue();
                IOMessage io = new IOMessage(message);
                return io;
            case 4:
                message.payload = Arrays.copyOfRange(data, secondCommaPos + 1, data.length);
                message.messageId = Short.valueOf(new String(Arrays.copyOfRange(data, firstCommaPos + 1, secondCommaPos))).shortValue();
                FLUXXMessage fx = new FLUXXMessage(message);
                return fx;
            default:
                return null;
        }
    }

    public byte[] getPayload(){
        return payload;
    }

    /**
     * Writes the type, a comma, messageId in decimal, a comma, the raw payload and CR LF. For
     * example, makePSW output becomes $IO,3,PSW followed by CR LF. A null type throws
     * NullPointerException.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write(type.getBytes());
            s.write(',');
            s.write(String.valueOf(messageId).getBytes());
            s.write(',');
            s.write(payload);
            s.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return s.toByteArray();
    }

    /**
     * Serialises afresh on every call, so any field changes made before send appear on the wire.
     */
    public void send() {
        BluetoothConnectionSignleton connection = BluetoothConnectionSignleton.getInstance(BaseApplication.getAppContext());
        connection.write(toBytes());
    }

    /**
     * Reads the bytes as a big-endian number by shifting byte i left by (length - i - 1) * 8, so
     * {0x01, 0x02} gives 258. An empty array gives 0, and four bytes with the top bit set give a
     * negative int.
     */
    public static int convertBytesToInt(byte[] bytes){
        int res = 0;
        for(int i = 0; i < bytes.length; i++){
            // Int shift distances are taken modulo 32, so with five or more bytes the earlier
            // bytes overlap later ones.
            res = (res) | ((bytes[i] & 0xFF) << (bytes.length - i - 1) * 8);
        }
        return res;
    }

    /**
     * Splits a value into two big-endian bytes, so 258 gives {0x01, 0x02}. Values above 0xFFFF
     * leave {-1, -1}, and a negative input keeps only its low 16 bits.
     */
    public static byte[] convertIntToByteArray(int dec){
        byte[] dec2 = new byte[]{-1, -1};
        if(dec > 0xFFFF){
            // tul hosszu, nem ferne bele a 16 bitbe
        }else{
            dec2[0] = (byte) (dec >> 8);
            dec2[1] = (byte) (dec);
        }
        return dec2;
    }
    /** a long also 4 bajtja, big-endian sorrendben */
    public static final byte[] idToByteArray(long value) {
        // Higher bits are dropped, so 0x100000102L gives {0, 0, 1, 2}.
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }
}
