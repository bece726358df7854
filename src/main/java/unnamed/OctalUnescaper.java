package unnamed;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

public class OctalUnescaper extends CharSequenceTranslator {

	public static int MAX_OCTAL = 377;

    private static boolean isOctalDigit(char ch) {
        return ch >= '0' && ch <= '7';
    }


    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
    
    // Are we at the beginning of a potential octal escape?
    if (input.charAt(index) == '\\' && index < input.length() - 1 && isOctalDigit(input.charAt(index + 1))) {
        // how many characters to grab from the input
        int start = index + 1;
        // At least one digit is always taken.
        int end = index + 2;

        // Try to consume 3 octal digits or until max possible value, stop at end of CharSequence
        while (end < input.length() && end - start < 3 && isOctalDigit(input.charAt(end))) {
            // At most three digits are consumed.
            end++;
            String octal = input.subSequence(start, end).toString();
            // The digits are compared in base 10 against 377, so the value stays at or below octal
            // 377 (255). For example, "\4012" backs off to "40" and writes 32.
            if (Integer.parseInt(octal, 10) > MAX_OCTAL) {
            	end--;
                break;
            }
        }

        // convert what we have
        out.write(Integer.parseInt(input.subSequence(start, end).toString(), 8));

        // return the number of characters consumed including the backslash
        return end - index;
    }

    // No octal escape found
    return 0;
    }
}
