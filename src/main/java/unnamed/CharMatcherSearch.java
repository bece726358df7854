/*
 * Finds separators for a Splitter one character at a time: separatorStart scans forward from i for
 * the next character that the splitter's matcher accepts, and separatorEnd treats every separator
 * as exactly one character long.
 */
package unnamed;

import com.google.android.gms.internal.common.zzo;
import com.google.android.gms.internal.common.zzs;
import com.google.android.gms.internal.common.zzx;

public final class CharMatcherSearch extends AbstractSplitIterator {
    public final Splitter splitter;

    public CharMatcherSearch(Splitter splitter, zzx strategy, CharSequence charSequence) {
        super(strategy, charSequence);
        this.splitter = splitter;
    }

    @Override
    public final int separatorEnd(int i) {
        // If a(ch) accepts only ',' in "a,b", the scan from 0 yields 1 and the separator ends at
        // 2.
        return i + 1;
    }

    // index of the next character accepted by the splitter's matcher, or -1
    @Override
    public final int separatorStart(int i) {
        zzo matcher = this.splitter.matcher;
        CharSequence charSequence = this.sequence;
        int length = charSequence.length();
        zzs.zzb(i, length, "index");
        while (i < length) {
            if (matcher.a(charSequence.charAt(i))) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
