/*
 * Mutable holder for two values of independent types.
 */
package unnamed;

public class Pair2<F, S> {

    public F first;
    public S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
