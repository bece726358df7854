/*
 * Mutable pair of ints, x and y, held in public fields.
 */
package unnamed;

public class IntPair {
    public int x;
    public int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
