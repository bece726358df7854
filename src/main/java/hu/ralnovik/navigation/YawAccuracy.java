/*
 * Three-level accuracy ranking whose int values 0 to 2 allow ordered comparisons.
 */
package hu.ralnovik.navigation;

public enum YawAccuracy {
    INVALID(0),
    INACCURATE(1),
    ACCURATE(2);

    public int value;

    YawAccuracy(int value) {
        this.value=value;
    }

    public int getValue () { return value; }
}
