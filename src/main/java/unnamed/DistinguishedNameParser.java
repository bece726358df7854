/*
 * Scans an RFC 2253 distinguished name from left to right to find the value of one attribute by
 * name. findAttributeValue resets the shared cursor fields, then alternates nextAttributeName with
 * readQuoted, readHexValue or nextAttributeValue, chosen by the first character of the value; all
 * of them advance position over the shared chars array. The value readers write unescaped text
 * back into chars in place and mark the slice to return with beginIndex and endIndex, so chars is
 * copied again from dn on every search. Malformed input raises IllegalStateException.
 */
package unnamed;

import javax.security.auth.x500.X500Principal;

/**
 * DistinguishedNameParser {@code DistinguishedNameParser} is a parser for
 * Distinguished Names (DNs) specified as defined in RFC 2253.
 */
public final class DistinguishedNameParser {
    // the distinguished name
    public final String dn;

    /**
     * Cursor state shared by all readers: position is the next character to read, beginIndex and
     * endIndex bound the current name or value, and cur marks where a run of spaces began inside a
     * value.
     */
    public int endIndex, beginIndex, position, cur;

    /**
     * Working copy of dn that the value readers overwrite while unescaping.
     */
    public char[] chars;

    public final int dnLength;

    public DistinguishedNameParser(X500Principal principal) {
        super();
        // The principal's RFC 2253 string form is the text every reader below parses.
        dn = principal.getName("RFC2253"); //$NON-NLS-1$
        dnLength = dn.length();
    }

    /**
     * Returns the value of the first attribute whose name matches attributeName ignoring case, or
     * null. For example, with dn "CN=a,O=b" and "o", it reads CN's value a, finds no match, steps
     * past the comma and returns b.
     */
    public String findAttributeValue(String attributeName) {
        position = 0;
        beginIndex = 0;
        endIndex = 0;
        cur = 0;

        chars = dn.toCharArray();
        String attribute = nextAttributeName();

        // An empty or all-space dn has no attribute name, so the search ends at once.
        if (attribute == null) {
            return null;
        }

        do {
            // A name followed by nothing, as in "CN=", ends the search with null even when the
            // name matches.
            if (position == dnLength) {
                // there are no more attrs
                return null;
            }
            String resultString;
            switch (chars[position]) {
                case '"':
                    resultString = readQuoted();
                    break;
                case '#':
                    resultString = readHexValue();
                    break;
                // A separator right after '=' means the value is empty.
                case '+':
                case ',':
                case ';':
                    // empty attribute value
                    resultString = ""; //$NON-NLS-1$
                    break;
                default:
                    resultString = nextAttributeValue();
                    break;
            }
            if (attributeName.equalsIgnoreCase(attribute)) {
                return resultString;
            }
            // Reaching the end after a value means no attributes remain.
            if (position >= dnLength) {
                return null;
            }
            // Only +, comma or semicolon may follow a value; anything else means the value reader
            // stopped on an unexpected character.
            if (chars[position] != ',' && chars[position] != ';' && chars[position] != '+') {
                throw new IllegalStateException("Malformed DN: " + dn); //$NON-NLS-1$
            }
            position++;
            attribute = nextAttributeName();
        } while (attribute != null);
        // A trailing separator with no name after it, as in "CN=a,", ends here.
        throw new IllegalStateException("Malformed DN: " + dn); //$NON-NLS-1$
    }

    /**
     * Decodes the two hex digits at digit and digit+1, in either case, into 0 to 255 without
     * moving position; "4f" gives 4*16+15 = 79.
     */
    public final int parseHexPair(int digit) {
        int rID, b = 0;

        if (digit + 1 >= dnLength) {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        rID = chars[digit];

        if (rID >= '0' && rID <= '9') {
            b = (rID - '0') * 16;
        } else if (rID >= 'a' && rID <= 'f') {
            b = (rID - 'a' + 10) * 16;
        } else if (rID >= 'A' && rID <= 'F') {
            b = (rID - 'A' + 10) * 16;
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        rID = chars[digit + 1];

        if (rID >= '0' && rID <= '9') {
            b += rID - '0';
        } else if (rID >= 'a' && rID <= 'f') {
            b += rID - 'a' + 10;
        } else if (rID >= 'A' && rID <= 'F') {
            b += rID - 'A' + 10;
        } else {
            throw new IllegalStateException("Malformed DN: " + dn);
        }

        return b;
    }

    /**
     * Called with position on a backslash. If the next character is one of the listed specials,
     * returns it and leaves position on it; otherwise decodes a hex UTF-8 escape that starts
     * there.
     */
    public final char readEscaped() {
        ++position;

        // A backslash at the very end has nothing to escape.
        if (position == dnLength) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        switch (chars[position]) {
            case ' ':
            case '%':
            case '\\':
            case '_':
            case '"':
            case '#':
            case '+':
            case ',':
            case ';':
            case '<':
            case '=':
            case '>':
            case '*':
                return chars[position];
            default:
                return readUtf8Escape();
        }
    }

    /**
     * Decodes a backslash-hex UTF-8 sequence into one char, or returns '?' for a bad lead byte or
     * a missing or malformed continuation. The lead byte sets the count of continuation pairs: for
     * \C3\A9, C3 gives count 1 and low bits 3, and A9 adds 0x29, giving (3 << 6) + 41 = 233.
     */
    public final char readUtf8Escape() {
        int count, b;

        b = parseHexPair(position);
        // Leaves position on the second hex digit; callers step past it.
        ++position;
        if (b < 0x80) {
            return (char) b;
        } else if (b < 0xc0 || b > 0xf7) {
            return '?';
        }

        if (b <= 0xdf) {
            count = 1;
            b &= 0x1F;
        } else if (b <= 0xef) {
            count = 2;
            b &= 0x0F;
        } else {
            count = 3;
            b &= 0x07;
        }

        for (int i = 0; i < count; ++i) {
            ++position;
            // Each continuation must be another backslash followed by a hex pair that lies inside
            // the DN.
            if (position == dnLength || chars[position] != '\\') {
                return '?';
            }

            ++position;
            int pair = parseHexPair(position);
            ++position;

            // Continuation bytes must have the bit form 10xxxxxx.
            if ((pair & 0xC0) != 0x80) {
                return '?';
            }

            b = (b << 6) + (pair & 0x3F);
        }
        return (char) b;
    }

    /**
     * Skips leading spaces, reads a name up to '=' or a space, moves position past '=' and any
     * spaces after it, and returns the name, or null when only spaces remain.
     */
    public final String nextAttributeName() {

        while (position < dnLength && chars[position] == ' ') {
            ++position;
        }

        if (position == dnLength) {
            return null;
        }

        beginIndex = position;
        do {
            position++;
        } while (position < dnLength && chars[position] != '=' && chars[position] != ' ');

        // A name that runs to the end without '=' is malformed.
        if (position >= dnLength) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        endIndex = position;

        // skip ' '
        if (chars[position] == ' ') {

            while (position < dnLength && chars[position] != '=' && chars[position] == ' ') {
                ++position;
            }

            if (chars[position] != '=' || position == dnLength) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            }
        }

        ++position; // skip '='

        while (position < dnLength && chars[position] == ' ') {
            ++position;
        }

        // A name such as "OID.2.5.4.3" loses its first four characters, leaving the dotted number;
        // the length must exceed 4, so "OID." alone is kept.
        if ((endIndex - beginIndex > 4) && (chars[beginIndex + 3] == '.') && (chars[beginIndex] == 'O' || chars[beginIndex] == 'o') //$NON-NLS-1$ //$NON-NLS-2$
                && (chars[beginIndex + 1] == 'I' || chars[beginIndex + 1] == 'i') //$NON-NLS-1$ //$NON-NLS-2$
                && (chars[beginIndex + 2] == 'D' || chars[beginIndex + 2] == 'd')) //$NON-NLS-1$ //$NON-NLS-2$
        {
            beginIndex = beginIndex + 4;
        }

        return new String(chars, beginIndex, endIndex - beginIndex);
    }

    /**
     * Reads a double-quoted value that starts at the opening quote and unescapes backslash
     * sequences by copying into chars from beginIndex. Leaves position past the closing quote and
     * any spaces after it.
     */
    public final String readQuoted() {
        ++position;
        beginIndex = position;
        endIndex = beginIndex;
        while (true) {
            if (position == dnLength) {
                throw new IllegalStateException("Unexpected end of DN: " + dn);
            } else if (chars[position] == '"') {
                ++position;
                break;
            } else if (chars[position] == '\\') {
                // endIndex never passes position, because each escape consumes at least two
                // characters, so the in-place copy only overwrites input that has already been
                // read.
                chars[endIndex++] = readEscaped();
            } else {
                chars[endIndex++] = chars[position];
            }
            ++position;
        }

        // skip ' '
        while (position < dnLength && chars[position] == ' ') {
            ++position;
        }

        return new String(chars, beginIndex, endIndex - beginIndex);
    }

    /**
     * Reads a #-prefixed hex value up to a separator, a space or the end, lowercasing A to F in
     * chars, and returns the text including '#'.
     */
    public final String readHexValue() {
        // At least '#' plus four more characters must remain from position.
        if (position + 4 >= dnLength) {
            throw new IllegalStateException("Unexpected end of DN: " + dn); //$NON-NLS-1$
        }

        beginIndex = position;
        do {
            ++position;
            if (position == dnLength || chars[position] == '+' || chars[position] == ',' || chars[position] == ';') {
                endIndex = position;
                break;
            }

            if (chars[position] == ' ') {
                endIndex = position;
                while (++position < dnLength && chars[position] == ' ')
                    ; //$NON-NLS-1$
                break;
            }

            if (chars[position] >= 'A' && chars[position] <= 'F') {
                chars[position] += 32; // to low case
            }
        } while (true);

        int hexLen = endIndex - beginIndex; // verify length
        // The length includes '#', so it must be odd and at least 5, which means at least two
        // whole hex bytes; "#0401" has length 5 and passes.
        if (hexLen < 5 || (hexLen & 1) == 0) {
            throw new IllegalStateException("Unexpected end of DN: " + dn);
        }

        byte[] encoded = new byte[hexLen / 2];
        // Each pair after '#' goes through parseHexPair, which throws on any non-hex digit.
        for (int i = 0, p = beginIndex + 1; i < encoded.length; ++i) {
            encoded[i] = (byte) this.parseHexPair(p);
            p += 2;
        }

        return new String(chars, beginIndex, hexLen);
    }

    /**
     * Reads an unquoted value up to an unescaped +, comma, semicolon or the end, compacting
     * escapes in place. Spaces inside the value are kept, but spaces just before a separator or
     * the end are dropped.
     */
    public final String nextAttributeValue() {
        endIndex = beginIndex = position;
        while (true) {
            if (position >= dnLength) {
                return new String(chars, beginIndex, endIndex - beginIndex);
            }
            char currentChar = chars[position];
            if (currentChar == ' ') {
                // remember where trailing spaces would start
                cur = endIndex;

                chars[endIndex++] = chars[position++];
                while (position < dnLength && chars[position] == ' ') {
                    chars[endIndex++] = chars[position++];
                }
                if (position == dnLength || chars[position] == ',' || chars[position] == '+' || chars[position] == ';') {
                    return new String(chars, beginIndex, cur - beginIndex);
                }
            } else if (currentChar == '+' || currentChar == ',') {
                return new String(chars, beginIndex, endIndex - beginIndex);
            } else if (currentChar == ';') {
                return new String(chars, beginIndex, endIndex - beginIndex);
            } else if (currentChar == '\\') {
                chars[endIndex++] = readEscaped();
                // readEscaped leaves position on the last character it consumed, so one more step
                // is needed.
                ++position;
            } else {
                chars[endIndex++] = chars[position++];
            }
        }
    }
}
