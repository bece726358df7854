/*
 * Base for a fixed-length slot array that can be iterated over and printed with one non-null item
 * per line.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FixedArray implements Iterable
{
    public Object[] items;
    
    /**
     * Rejects a negative size; every slot starts null.
     */
    public FixedArray(final int n) {
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        this.items = new Object[n];
    }
    
    @Override
    public Iterator iterator() {
        return new ArrayIterator(this.items);
    }
    
    /**
     * Joins the non-null items, putting a newline before each one not at index 0; slots [null, a,
     * b] give a newline, a, a newline, then b. An empty array gives an empty string.
     */
    @Override
    public String toString() {
        String s = new String();
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] != null) {
                String s2;
                if (i != 0) {
                    s2 = s + "\n";
                }
                else {
                    s2 = s;
                }
                final StringBuilder append = new StringBuilder();
                append.append(s2);
                append.append(this.items[i].toString());
                s = append.toString();
            }
        }
        return s;
    }
    
    /**
     * Walks the array it was handed, so it sees later writes to its slots but not a new array
     * assigned to the field; null slots are returned as null.
     */
    public class ArrayIterator implements Iterator
    {
        public int position;
        public Object[] items;
        
        public ArrayIterator(final Object[] items) {
            this.position = 0;
            this.items = items;
        }
        
        @Override
        public boolean hasNext() {
            // With a single element, hasNext is true until that element is returned.
            return this.position < this.items.length;
        }
        
        // The position is advanced after reading, so the first element returned is items[0].
        @Override
        public Object next() {
            if (this.position < this.items.length) {
                return this.items[this.position++];
            }
            throw new NoSuchElementException();
        }
        
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
