/*
 * Mutable holder of four independently typed values. Its public fields are read or reassigned
 * directly, and it keeps Object's identity equality.
 */
package unnamed;

public class Quadruple<F, S, T, N> {
    public F first;
    public S second;
    public T third;
    public N fourth;

    public Quadruple(F first, S second, T third, N fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
