package hu.ralnovik.compoundcontrols.gauge;

/**
 * Mindig gondoskodni kell, hogy mindenhol ugyanazt jelentse ugyanaz az érték!!!
 */
public enum GaugeAlarmType {
    /**
     * These numbers are stored as the AT field of exported gauge settings. Changing one alters how
     * saved configurations read back.
     */
    ALARM_SOUND_ONLY(0),
    ALARM_VISUAL_ONLY(1),
    ALARM_SOUND_AND_VISUAL(2),
    ALARM_NONE(3);

    public int value = 0;

    private GaugeAlarmType(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
