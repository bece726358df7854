/*
 * Lists the navigation control button modes, each carrying an int code that equals its declaration
 * position from 0 to 7. The code can be changed through setValue, and since enum constants are
 * shared, such a change is seen everywhere.
 */
package hu.ralnovik.navigation;

public enum NavigationControlType {

    NAVIGATION_ENABLE_START_BUTTON(0),
    NAVIGATION_ENABLE_REFA_BUTTON(1),
    NAVIGATION_ENABLE_REFB_BUTTON(2),
    NAVIGATION_ENABLE_END_BUTTON(3),
    NAVIGATION_ENABLE_PAUSE_BUTTON(4),
    NAVIGATION_NOT_ENABLE_BUTTON(5),
    NAVIGATION_START_DISABLED_BUTTON(6),
    NAVIGATION_ENABLE_REFC_BUTTON(7);

    public int value = 0;

    NavigationControlType(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
