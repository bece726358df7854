/*
 * Builds $IO command messages: four fixed three-letter commands and a WSW command that carries an
 * index and a colour. Each message uses the payload length as its messageId. The copy constructor
 * lets Message2.makeMessage rewrap a parsed $IO line as this type, sharing its fields.
 */
package hu.ralnovik.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IOMessage extends Message2 {

    /**
     * The payload is the three bytes PSW, so messageId is 3. makePAN, makePOC and makePDC follow
     * the same steps with different text.
     */
    public static IOMessage makePSW() {
        IOMessage temp = new IOMessage();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write("PSW".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        temp.type = "$IO";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;

        return temp;
    }

    public static IOMessage makePAN() {
        IOMessage temp = new IOMessage();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write("PAN".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        temp.type = "$IO";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;

        return temp;
    }

    public static IOMessage makePOC() {
        IOMessage temp = new IOMessage();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write("POC".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        temp.type = "$IO";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;

        return temp;
    }

    public static IOMessage makePDC() {
        IOMessage temp = new IOMessage();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write("PDC".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        temp.type = "$IO";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;

        return temp;
    }

    /**
     * The payload is WSW, then the index, a comma and the colour, all in decimal. For example,
     * index 2 and colour 255 give WSW2,255 with messageId 8, and a negative colour keeps its minus
     * sign.
     */
    public static IOMessage makeWSW(int index, int color) {
        IOMessage temp = new IOMessage();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        // An index outside 1 to 4 only prints a stack trace, and the message is still built with
        // that index.
        if(index > 4 || index < 1){
            try {
                throw new Exception("Bad id");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s.write("WSW".getBytes());
            s.write(String.valueOf(index).getBytes());
            s.write(',');
            s.write(String.valueOf(color).getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        temp.type = "$IO";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;
        return temp;
    }

    public IOMessage() {}

    public IOMessage(Message2 copy) {
        super(copy);
    }
}
