/*
 * Extends Sized<Object> with separate count and size accessors.
 */
package unnamed;

public interface CountableSource extends Sized<Object> {
    int getCount();
    int getSize();
}
