/*
 * Bundles a sentence type, a sequence number and a payload, and turns them into one of two byte
 * framings. send() picks the framing from the user's GPS source setting and writes the bytes to
 * the shared Bluetooth connection. convertBytesToInt is a standalone helper that reads a byte
 * array as a big-endian number.
 */
package hu.ralnovik.pico;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PICOMessage {

    public String sentenceType;
    public int sequenceNumber;
    public byte[] payload;


    public static  int convertBytesToInt(byte[] value){
        int result=0;
        for(int i=0;i< value.length;i++)
        {
            // The first byte is the most significant, so {0x01, 0x02} gives 0x0102 = 258. The &
            // 0xFF stops negative bytes from sign-extending into the higher bits.
            result = result | ((value[i] & 0xFF)<<(((value.length - i)-1)*8 ));
        }
        return result;
    }


    public static PICOMessage makeMessage(byte[] inputStream) {
        return null;
    }

    public byte[] toSentenceBytes(){

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // No separator is written between the type and the sequence number. Type "ABC" with
            // sequence 7 gives "ABC7," followed by the payload.
            os.write(sentenceType.getBytes());
            os.write(String.valueOf(sequenceNumber).getBytes());
            os.write(',');
            os.write(payload);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }

    public byte[] toPcanBytes(){

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // Gives "$PCAN,<seq>,<payload>\r\n". Unlike toSentenceBytes, this framing has a comma
            // after the fixed tag and a CRLF terminator.
            os.write("$PCAN".getBytes());
            os.write(',');

            os.write(String.valueOf(sequenceNumber).getBytes());
            os.write(',');
            os.write(payload);

            os.write("\r\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return os.toByteArray();
    }


    public void send(){
        byte[] messageBytes;
        // Only the MG node GPS source gets the $PCAN framing. Every other source gets the plain
        // sentence framing.
        if (UserSettingsSingleton.getInstance().getGpsSource()==GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) messageBytes=toPcanBytes();
        else messageBytes=toSentenceBytes();
        BluetoothConnectionSignleton.getInstance(BaseApplication.getAppContext()).write(messageBytes);
        String sentText = "Send: "+new String(messageBytes);
        String pack="";
        for (byte by:messageBytes) pack=pack+" "+Integer.toHexString(by);
    }
}
