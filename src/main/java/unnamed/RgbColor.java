package unnamed;

/**
 * A mutable holder for three values, e.g. the red, green and blue parts of a colour, or the key,
 * type and value of an imported setting.
 */
public class RgbColor<F, S, T> {
    public F first;
    public S second;
    public T third;

    public RgbColor(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
