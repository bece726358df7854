/*
 * Shifts characters or bytes by a repeating key: the generateKey methods stretch a short pattern
 * to the data length, encode adds key values position by position and decode subtracts them. The
 * byte forms wrap every sum or difference into -125..125 through offsetBytes.
 */
package hu.ralnovik.vigenereutil;

import java.util.ArrayList;
import java.util.List;

public class Vigenere {

    /**
     * Folds values outside -125..125 back into range, e.g. 130 gives 130 % 125 - 125 = -120 and
     * -130 gives 125 - 130 % 125 = 120; any sum or difference of two bytes then fits in a Byte.
     */
    public static int offsetBytes(int b){
        if(b > 125)
            return b % 125 - 125;
        if(b < -125)
            return 125 - b * -1 % 125;
        return b;
    }

    public static String decode(String text, String key){
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < text.length() && i < key.length(); i++)
            result.append((char)(text.charAt(i) - key.charAt(i)));
        return result.toString();
    }

    public static List<Byte> decodeBytes(List<Byte> data, List<Byte> keyPattern){
        List<Byte> result = new ArrayList<>();
        for(int i = 0; i < data.size() && i < keyPattern.size(); i++)
            result.add(Byte.valueOf(String.valueOf(offsetBytes(data.get(i) - keyPattern.get(i)))));
        return result;
    }

    /**
     * The key must be at least as long as url, as generateKey makes it, or charAt throws; decode,
     * by contrast, stops at the shorter string.
     */
    public static String encode(String url, String key){
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < url.length(); i++)
            result.append((char)(url.charAt(i) + key.charAt(i)));
        return result.toString();
    }

    public static List<Byte> encodeBytes(byte[] rawData, List<Byte> keyPattern){
        List<Byte> result = new ArrayList<>();
        for(int i = 0; i < rawData.length;i++){
            result.add(Byte.valueOf(String.valueOf(offsetBytes(rawData[i] + keyPattern.get(i)))));
        }
        return result;
    }

    /**
     * Appends the key's own characters from index 0 on, so the pattern repeats, e.g. source
     * "abcde" with pattern "xy" gives "xyxyx"; an empty pattern with a non-empty source makes
     * charAt throw.
     */
    public static String generateKey(String source, String keypattern){
        int i = 0;
        int patlen = source.length();
        StringBuilder key = new StringBuilder(keypattern);
        while (key.length() < source.length()) {
            if (patlen == i)
                i = 0;

            key.append(key.charAt(i));
            i++;
        }
        return key.toString();
    }

    /**
     * Repeats the pattern cyclically to the data length, e.g. [1,2] for 5 bytes gives [1,2,1,2,1];
     * an empty pattern with non-empty data throws.
     */
    public static List<Byte> generateKeyBytes(byte[] rawData, byte[] keypattern){
        int i = 0;
        int patlen = keypattern.length;
        List<Byte> key = new ArrayList<>();
        while(key.size() < rawData.length){
            if(i == patlen)
                i = 0;
            key.add(Byte.valueOf(keypattern[i]));
            i++;
        }
        return key;
    }
}
