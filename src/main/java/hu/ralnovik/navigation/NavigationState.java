/*
 * Lists the navigation states, each with an integer code from 0 to 12 that matches its position in
 * the declaration.
 */
package hu.ralnovik.navigation;

public enum NavigationState
{
    NAVIGATION_UNINITIALIZED(0),
    NAVIGATION_STARTED(1),
    NAVIGATION_REF_A_SET(2),
    NAVIGATION_LINE_SEARCHING(3),
    NAVIGATION_INFO_PROVIDING(4),
    NAVIGATION_GUIDING_PAUSED(5),
    NAVIGATION_GUIDING_CONTINUED(6),
    NAVIGATION_INITIALIZED(7),
    NAVIGATION_RELOADED(8),
    NAVIGATION_START_DISABLED(9),
    NAVIGATION_FINISHED(10),
    NAVIGATION_REF_B_SET(11),
    NAVIGATION_REF_C_SET(12);

    /**
     * The field is public and setValue can change it, so a change affects every user of that
     * constant; the initial 3 is always overwritten by the constructor.
     */
    public int value = 3;
    private NavigationState(int value)
    {
        this.setValue(value);
    }
    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(int value) {
        this.value = value;
    }


}
