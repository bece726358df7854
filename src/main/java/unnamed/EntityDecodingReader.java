/*
 * Copies characters from the source, replacing numeric character references whose value is a
 * control character, and raw control characters, with spaces. read hands the input to the
 * decodeChar state machine one character at a time and holds back a possible reference until the
 * machine settles. Rejected text is pushed back and replayed literally. The state lives in fields,
 * so it carries across read calls.
 */
package unnamed;

import com.itextpdf.xmp.impl.Utils;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

public class EntityDecodingReader extends PushbackReader {
    /**
     * Decoder state: 0 is plain text, 1 is after '&', 2 is after '&#', 3 is inside hex digits, 4
     * is inside decimal digits, and 5 means emit the next character literally and return to 0.
     */
    public int state = 0;
    public int codePoint = 0;
    public int digitCount = 0;

    public EntityDecodingReader(Reader sourceReader) {
        // A pushback capacity of 8 covers the longest pending sequence: '&#x' plus the fifth hex
        // digit that rejects it, or '&#' plus the sixth decimal digit. It matches the size of
        // inBuf in read.
        super(sourceReader, 8);
    }

    public final char decodeChar(char in) {
        char result;
        switch (this.state) {
            case 0:
                result = in;
                if (in == '&') {
                    this.state = 1;
                }
                break;
            case 1:
                result = in;
                if (in == '#') {
                    this.state = 2;
                } else {
                    this.state = 5;
                }
                break;
            case 2:
                result = in;
                if (in == 'x') {
                    this.state = 3;
                    this.codePoint = 0;
                    this.digitCount = 0;
                } else {
                    if (('0' > in || in > '9')) {
                        this.state = 5;
                    } else {
                        this.state = 4;
                        this.codePoint = Character.digit(in, 10);
                        this.digitCount = 1;
                    }
                }
                break;
            case 3:
                if (('0' > in || in > '9') && ('a' > in || in > 'f') && ('A' > in || in > 'F')) {
                    if (in == ';' && Utils.isControlChar((char) this.codePoint)) {
                        this.state = 0;
                        result = (char) this.codePoint;
                    } else {
                        this.state = 5;
                        result = in;
                    }
                } else {
                    this.codePoint = this.codePoint * 16 + Character.digit(in, 16);
                    ++this.digitCount;
                    if (this.digitCount > 4) {
                        this.state = 5;
                    } else {
                        this.state = 3;
                    }
                    result = in;
                }
                break;
            case 4:
                if (('0' > in || in > '9')) {
                    // Example: '&#65;' arrives here with 65, which is not a control character, so
                    // state 5 sends all five characters back to be output as typed.
                    if (in == ';' && Utils.isControlChar((char) this.codePoint)) {
                        this.state = 0;
                        result = (char) this.codePoint;
                    } else {
                        this.state = 5;
                        result = in;
                    }
                } else {
                    this.codePoint = this.codePoint * 10 + Character.digit(in, 10);
                    ++this.digitCount;
                    if (this.digitCount > 5) {
                        this.state = 5;
                    } else {
                        this.state = 4;
                    }
                    result = in;
                }
                break;
            case 5:
                // This state is reached only on replay. The first pushed-back character passes
                // through without starting a new reference; otherwise the same '&' would be
                // rejected again and again.
                result = in;
                this.state = 0;
                break;
            default:
                result = in;
        }
        return result;
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        char[] inBuf = new char[8];
        int processed = 0;
        int readCount = 0;

        boolean hasMore = true;
        while (hasMore && readCount < length) {
            hasMore = super.read(inBuf, processed, 1) == 1;
            if (hasMore) {
                char decode = this.decodeChar(inBuf[processed]);
                // Returning to state 0 means nothing is pending, so the buffered prefix is
                // dropped. For a decoded reference this discards the '&#...' text and keeps only
                // the decoded character, which is then written as a space.
                if (this.state == 0) {
                    processed = 0;
                    if (Utils.isControlChar(decode)) {
                        decode = ' ';
                    }
                    buf[offset++] = decode;
                    ++readCount;
                } else {
                    ++processed;
                    if (this.state == 5) {
                        // Push the unfinished sequence back so it is read again as plain text
                        this.unread(inBuf, 0, processed);
                        processed = 0;
                    }
                }
            } else if (processed > 0) {
                this.unread(inBuf, 0, processed);
                this.state = 5;
                hasMore = true;
                processed = 0;
            }
        }

        // Returns -1 only when nothing was copied and the source is exhausted.
        return readCount > 0 || hasMore ? readCount : -1;
    }
}
