/*
 * Splits a character stream into messages that start with one of five three-letter markers or end
 * at CRLF, keeping the incomplete tail between calls.
 */
package hu.ralnovik.espwifi;

import java.util.ArrayList;
import java.util.List;

public class BSCMessageParser
{

    // Unfinished tail of the previous input, prepended to the next one
    public static String pendingText = "";

    /**
     * Returns the start index of the last marker or CRLF, or -1 when none occurs.
     */
    public static int getMaxId(String str)
    {
        int idx1 = str.lastIndexOf("SVS");
        int idx2 = str.lastIndexOf("PSV");
        int idx3 = str.lastIndexOf("FSV");
        int idx4 = str.lastIndexOf("VER");
        int idx5 = str.lastIndexOf("ISS");
        int idx6 = str.lastIndexOf("\r\n");
        int max = idx1 > idx2 ? idx1 : idx2;
        max = max > idx3 ? max : idx3;
        max = max > idx4 ? max : idx4;
        max = max > idx5 ? max : idx5;
        max = max > idx6 ? max : idx6;
        return max;
    }
    
    public static List<String> parse(String str)
    {
        List<String> messages = new ArrayList<String>();
        
        if (!pendingText.isEmpty())
        {
            str = pendingText + str;
        }

        int maxId = getMaxId(str);
        if (maxId == -1)
        {
            pendingText = str;
            return messages;
        }
        pendingText = str.substring(maxId);
        // The lookahead keeps each marker at the start of its token, while CRLF is dropped. For
        // "SVS1\r\nPSV2", maxId is 6, "PSV2" stays pending and the result is ["SVS1"].
        String[] tokens = str.substring(0, maxId).split("(?=SVS|PSV|FSV|VER|ISS)|\r\n");
        for (String token : tokens)
        {
            if (!token.isEmpty())
            {
                messages.add(token);
            }
        }
        return messages;
    }
}
