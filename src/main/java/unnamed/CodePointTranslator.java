package unnamed;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

/**
 * Translates code points to another code point.
 */
public abstract class CodePointTranslator extends CharSequenceTranslator {

    /**
     * Reports 1 when translateCodePoint handled the code point and 0 otherwise. A supplementary
     * code point that spans two chars still reports 1.
     */
    @Override
    public final int a(final CharSequence input, final int index, final Writer out)
            throws IOException {

        final int codePoint = Character.codePointAt(input, index);
        final boolean consumed = translateCodePoint(codePoint, out);
        return consumed ? 1 : 0;
    }

    /**
     * Translates the specified code point into another.
     *
     * @param codePoint  int character input to translate
     * @param out  Writer to optionally push the translated output to
     * @return boolean as to whether translation occurred or not
     * @throws IOException if and only if the Writer produces an IOException
     */
    public abstract boolean translateCodePoint(int codePoint, Writer out)
            throws IOException;
}
