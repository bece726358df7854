/*
 * Lists the 30 hydraulic coil types and gives each a numeric code equal to its declaration
 * position, 0 through 29. HydraulicCoilItemsHandler stores these codes and also indexes values()
 * with them, so the code and the position must stay equal.
 */
package hu.ralnovik.compoundcontrols.hydrauliccontrol;

public enum HydraulicCoilType {
    HYDR_VALVE_BOOM_DOWN(0),
    HYDR_VALVE_BOOM_UP(1),
    HYDR_VALVE_BOOM_OPEN(2),
    HYDR_VALVE_BOOM_CLOSE(3),
    HYDR_VALVE_BOOM_OPEN2(4),
    HYDR_VALVE_BOOM_CLOSE2(5),
    HYDR_VALVE_BOOM_OPEN3(6),
    HYDR_VALVE_BOOM_CLOSE3(7),
    HYDR_VALVE_LEFT_BOOM_UP(8),
    HYDR_VALVE_LEFT_BOOM_DOWN(9),
    HYDR_VALVE_BOOM_ROTATE_LEFT(10),
    HYDR_VALVE_BOOM_ROTATE_RIGTH(11),
    HYDR_VALVE_RIGTH_BOOM_UP(12),
    HYDR_VALVE_RIGTH_BOOM_DOWN(13),
    HYDR_VALVE_RPM_DOWN(14),
    HYDR_VALVE_RPM_UP(15),
    HYDR_VALVE_BOOM_RIGHT_OPEN1(16),
    HYDR_VALVE_BOOM_RIGHT_CLOSE1(17),
    HYDR_VALVE_BOOM_RIGHT_OPEN2(18),
    HYDR_VALVE_BOOM_RIGHT_CLOSE2(19),
    HYDR_VALVE_BOOM_RIGHT_OPEN3(20),
    HYDR_VALVE_BOOM_RIGHT_CLOSE3(21),
    HYDR_VALVE_BOOM_LEFT_OPEN1(22),
    HYDR_VALVE_BOOM_LEFT_CLOSE1(23),
    HYDR_VALVE_BOOM_LEFT_OPEN2(24),
    HYDR_VALVE_BOOM_LEFT_CLOSE2(25),
    HYDR_VALVE_BOOM_LEFT_OPEN3(26),
    HYDR_VALVE_BOOM_LEFT_CLOSE3(27),
    HYDR_VALVE_LOCK(28),
    HYDR_VALVE_LOCK_OPEM(29);

    /**
     * Public and settable, and each enum constant is one shared instance, so changing a code
     * changes it for every user of that constant until the process ends.
     */
    public int code = 0;

    HydraulicCoilType(int cd) {
        setCode(cd);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
