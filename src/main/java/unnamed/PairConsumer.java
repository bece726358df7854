/*
 * Callback that takes two values of possibly different types and returns nothing.
 */
package unnamed;

public interface PairConsumer<T, U> {

    void accept(T firstItem, U secondItem);

}
