/*
 * Lists gauge kinds, each tied to a fixed integer code. The default alarm configurations store
 * these codes, not ordinals, as their type, so settings text written from those configurations
 * contains these numbers.
 */
package hu.ralnovik.compoundcontrols.gauge;

public enum GaugeType {
    SPEED(0),
    AVG_SPEED(1),
    AREA_PERFORMANCE(2),
    PATH_LENGTH(3),
    TOTAL_CULTIVATED_AREA(4),
    OVERLAPPED_CULTIVATED_AREA(5),
    NETTO_CULTIVATED_AREA(6),
    SURROUNDED_AREA(7),
    TIME_DURATION(8),
    TIME(9),
    HEADING_ANGLE(10),
    PRESSURE(11),
    FLOW(12),
    TANK_LEVEL(13),
    TARGET_APPLICATION_RATE(14),
    MEASURED_APPLICATION_RATE(15),
    ROLL(16),
    PITCH(17),
    NOZZLE_TYPE(18),
    WHEEL_ANGLE(19),
    ALTITUDE(20);

    public int value = 0;


    private GaugeType(int value) {
        this.setValue(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so changing a code here changes it for every
     * user for the rest of the run.
     */
    public void setValue(int value) {
        this.value = value;
    }


}
