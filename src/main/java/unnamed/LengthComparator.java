/*
 * Orders strings longest first and breaks length ties alphabetically with compareTo, e.g. "abc"
 * before "zz" and "ab" before "ac".
 */
package unnamed;

import java.util.Comparator;

public class LengthComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        if (o2.length() > o1.length()) return 1;
        if (o1.length() > o2.length()) return -1;
        return o1.compareTo(o2);
    }
}
