/*
 * Replaces text by table lookup. The constructor maps each key to its replacement and records the
 * shortest and longest key lengths. translate tries keys at one index within those bounds, writes
 * the first replacement found and returns its key length, or 0 when nothing matches.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

public class LookupTranslator extends CharSequenceTranslator {
	public final HashMap<CharSequence, CharSequence> lookupMap;
	public final int maxLength;
	public final int minLength;


	public LookupTranslator(CharSequence[]... lookup) {
		this.lookupMap = new HashMap<>();
		int longest = 0;
		int shortest = Integer.MAX_VALUE;
		// A null table leaves minLength above maxLength, so translate always returns 0.
		if (lookup != null) {
			int count = lookup.length;
			for (int index = 0; index < count; ++index) {
				CharSequence[] pair = lookup[index];
				this.lookupMap.put(pair[0], pair[1]);
				int length = pair[0].length();
				if (length < shortest) {
					shortest = length;
				}

				if (length > longest) {
					longest = length;
				}
			}
		}

		this.minLength = shortest;
		this.maxLength = longest;
	}


	// Tries the longest possible key first, then shorter ones.
	@Override
	public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
		int length = this.maxLength;
		// Clamps the window to the input end: with maxLength 4, index 8 and input length 10, the
		// first key tried is 2 chars long.
		if (index + length > input.length()) {
			length = input.length() - index;
		}

		while (length >= this.minLength) {
			final CharSequence key = input.subSequence(index, index + length);
			final CharSequence replacement = this.lookupMap.get(key);
			if (replacement != null) {
				out.write(replacement.toString());
				return length;
			}

			--length;
		}

		return 0;
	}
}
