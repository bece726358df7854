/*
 * Keeps a list of hydraulic coil entries (CoilItem: icon drawable, enabled flag, order, type code)
 * and converts it to and from a semicolon-separated settings string. The constructor runs
 * importSettings. That method parses the stored text and falls back to the default list from
 * getSupportedValveListStructure when the text is empty or gives no valid entry. It also pads a
 * short list from that default. exportSettings writes the format importSettings reads, so the two
 * must change together. The static lookups turn a HydraulicCoilType code into an icon or
 * background drawable, and an icon drawable back into a code.
 */
package hu.ralnovik.compoundcontrols.hydrauliccontrol;

import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoilItem;

public class HydraulicCoilItemsHandler {

    /**
     * Public and handed out by getValves without a copy, so callers that edit it change what
     * countEnabled and findByType see; the empty list from the initializer is replaced in the
     * constructor.
     */
    public List<CoilItem> valves = new ArrayList<>();

    /**
     * A null argument fails inside importSettings at the equals call. A malformed number in a VN
     * or TYPE_TAG field makes this constructor throw NumberFormatException, because importSettings
     * does not catch it.
     */
    public HydraulicCoilItemsHandler(String strValveStructure) {
        valves = importSettings(strValveStructure);
    }

    /**
     * Each item becomes IE<enabled>,,VN<order>,TYPE_TAG<type>; so an enabled item with order 3 and
     * type 2 gives "IEtrue,,VN3,TYPE_TAG2;". The doubled comma leaves an empty field that
     * importSettings skips because it matches no prefix. The icon drawable is not written, since
     * importSettings rebuilds it from the type. An empty list gives the empty string, which
     * importSettings reads back as the default list, not as an empty one.
     */
    public static String exportSettings(List<CoilItem> valves) {
        String strRet = "";
        for (CoilItem lHValve : valves) {
            strRet += "IE" + lHValve.isEnabled() + "," + "," + "VN" + lHValve.getOrder() + "," + "TYPE_TAG" + lHValve.getType() + ";";
        }
        return strRet;
    }

    /**
     * Returns the background drawable for a type code, or -1. The code indexes
     * HydraulicCoilType.values(), so it relies on each constant's code matching its declaration
     * position, which holds for all 30 constants. A type below 0 or above 29 throws
     * ArrayIndexOutOfBoundsException, which the catch below logs and turns into -1.
     */
    public static int getBackgroundImageResourceByType(int type) {
        try {
            switch (HydraulicCoilType.values()[type]) {
                case HYDR_VALVE_BOOM_DOWN: {
                    return R.drawable.background_hydraulic_valve_boom_down;
                }
                case HYDR_VALVE_BOOM_UP: {
                    return R.drawable.background_hydraulic_valve_boom_up;
                }
                case HYDR_VALVE_BOOM_OPEN: {
                    return R.drawable.background_hydraulic_valve_boom_open;
                }
                case HYDR_VALVE_BOOM_CLOSE: {
                    return R.drawable.background_hydraulic_valve_boom_close;
                }
                case HYDR_VALVE_BOOM_OPEN2: {
                    return R.drawable.background_hydraulic_valve_boom_open2;
                }
                case HYDR_VALVE_BOOM_CLOSE2: {
                    return R.drawable.background_hydraulic_valve_boom_close2;
                }
                case HYDR_VALVE_BOOM_OPEN3: {
                    return R.drawable.background_hydraulic_valve_boom_open3;
                }
                case HYDR_VALVE_BOOM_CLOSE3: {
                    return R.drawable.background_hydraulic_valve_boom_close3;
                }
                case HYDR_VALVE_LEFT_BOOM_UP: {
                    return R.drawable.background_hydraulic_valve_left_boom_up;
                }
                case HYDR_VALVE_LEFT_BOOM_DOWN: {
                    return R.drawable.background_hydraulic_valve_left_boom_down;
                }
                case HYDR_VALVE_BOOM_ROTATE_LEFT: {
                    return R.drawable.background_hydraulic_valve_boom_rotate_left;
                }
                case HYDR_VALVE_BOOM_ROTATE_RIGTH: {
                    return R.drawable.background_hydraulic_valve_boom_rotate_right;
                }
                case HYDR_VALVE_RIGTH_BOOM_UP: {
                    return R.drawable.background_hydraulic_valve_right_boom_up;
                }
                case HYDR_VALVE_RIGTH_BOOM_DOWN: {
                    return R.drawable.background_hydraulic_valve_right_boom_down;
                }
                case HYDR_VALVE_RPM_DOWN: {
                    return R.drawable.background_hydraulic_valve_rpm_down;
                }
                case HYDR_VALVE_RPM_UP: {
                    return R.drawable.background_hydraulic_valve_rpm_up;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN1: {
                    return R.drawable.background_hydraulic_valve_boom_right_open1;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE1: {
                    return R.drawable.background_hydraulic_valve_boom_right_close1;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN2: {
                    return R.drawable.background_hydraulic_valve_boom_right_open2;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE2: {
                    return R.drawable.background_hydraulic_valve_boom_right_close2;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN3: {
                    return R.drawable.background_hydraulic_valve_boom_right_open3;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE3: {
                    return R.drawable.background_hydraulic_valve_boom_right_close3;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN1: {
                    return R.drawable.background_hydraulic_valve_boom_left_open1;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE1: {
                    return R.drawable.background_hydraulic_valve_boom_left_close1;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN2: {
                    return R.drawable.background_hydraulic_valve_boom_left_open2;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE2: {
                    return R.drawable.background_hydraulic_valve_boom_left_close2;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN3: {
                    return R.drawable.background_hydraulic_valve_boom_left_open3;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE3: {
                    return R.drawable.background_hydraulic_valve_boom_left_close3;
                }
                case HYDR_VALVE_LOCK: {
                    return R.drawable.background_hydraulic_valve_lock;
                }
                case HYDR_VALVE_LOCK_OPEM: {
                    return R.drawable.background_hydraulic_valve_open;
                }
                // All 30 current constants have a case above, so -1 comes from here only if a
                // constant without a case is added.
                default:
                    return -1;
            }
        } catch (Exception e) {
            FileLog.e("HydraulicCoilItemsHandler", "getBackgroundTypeByImageResource, e: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Builds a new list on each call, in code order, so the list index equals the type code: index
     * 28 is the lock icon, code 28. This order differs from getSupportedValveListStructure, where
     * the lock pair sits at positions 14 and 15.
     */
    public static List<Integer> getHydraulicIconResourceIds() {
        List<Integer> retList = new ArrayList<>();

        retList.add(R.drawable.ic_hydraulic_valve_boom_down); // 0
        retList.add(R.drawable.ic_hydraulic_valve_boom_up); // 1
        retList.add(R.drawable.ic_hydraulic_valve_boom_open); // 2
        retList.add(R.drawable.ic_hydraulic_valve_boom_close); // 3
        retList.add(R.drawable.ic_hydraulic_valve_boom_open2); // 4
        retList.add(R.drawable.ic_hydraulic_valve_boom_close2); // 5
        retList.add(R.drawable.ic_hydraulic_valve_boom_open3); // 6
        retList.add(R.drawable.ic_hydraulic_valve_boom_close3); // 7
        retList.add(R.drawable.ic_hydraulic_valve_left_boom_up); // 8
        retList.add(R.drawable.ic_hydraulic_valve_left_boom_down); // 9
        retList.add(R.drawable.ic_hydraulic_valve_boom_rotate_left); // 10
        retList.add(R.drawable.ic_hydraulic_valve_boom_rotate_right); // 11
        retList.add(R.drawable.ic_hydraulic_valve_right_boom_up); // 12
        retList.add(R.drawable.ic_hydraulic_valve_right_boom_down); // 13
        retList.add(R.drawable.ic_hydraulic_valve_rpm_down); // 14
        retList.add(R.drawable.ic_hydraulic_valve_rpm_up); // 15
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_open1); // 16
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_close1); // 17
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_open2); // 18
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_close2); // 19
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_open3); // 20
        retList.add(R.drawable.ic_hydraulic_valve_boom_right_close3); // 21
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_open1); // 22
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_close1); // 23
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_open2); // 24
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_close2); // 25
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_open3); // 26
        retList.add(R.drawable.ic_hydraulic_valve_boom_left_close3); // 27
        retList.add(R.drawable.ic_hydraulic_valve_lock); // 28
        retList.add(R.drawable.ic_hydraulic_valve_open); // 29

        return retList;
    }

    /**
     * Same lookup as getBackgroundImageResourceByType, but for the icon drawable. importSettings
     * uses its -1 result to reject stored entries whose type is missing (-1) or outside 0..29,
     * since such an index makes values() throw and the catch returns -1.
     */
    public static int getImageResource(int type) {
        try {
            switch (HydraulicCoilType.values()[type]) {
                case HYDR_VALVE_BOOM_DOWN: {
                    return R.drawable.ic_hydraulic_valve_boom_down;
                }
                case HYDR_VALVE_BOOM_UP: {
                    return R.drawable.ic_hydraulic_valve_boom_up;
                }
                case HYDR_VALVE_BOOM_OPEN: {
                    return R.drawable.ic_hydraulic_valve_boom_open;
                }
                case HYDR_VALVE_BOOM_CLOSE: {
                    return R.drawable.ic_hydraulic_valve_boom_close;
                }
                case HYDR_VALVE_BOOM_OPEN2: {
                    return R.drawable.ic_hydraulic_valve_boom_open2;
                }
                case HYDR_VALVE_BOOM_CLOSE2: {
                    return R.drawable.ic_hydraulic_valve_boom_close2;
                }
                case HYDR_VALVE_BOOM_OPEN3: {
                    return R.drawable.ic_hydraulic_valve_boom_open3;
                }
                case HYDR_VALVE_BOOM_CLOSE3: {
                    return R.drawable.ic_hydraulic_valve_boom_close3;
                }
                case HYDR_VALVE_LEFT_BOOM_UP: {
                    return R.drawable.ic_hydraulic_valve_left_boom_up;
                }
                case HYDR_VALVE_LEFT_BOOM_DOWN: {
                    return R.drawable.ic_hydraulic_valve_left_boom_down;
                }
                case HYDR_VALVE_BOOM_ROTATE_LEFT: {
                    return R.drawable.ic_hydraulic_valve_boom_rotate_left;
                }
                case HYDR_VALVE_BOOM_ROTATE_RIGTH: {
                    return R.drawable.ic_hydraulic_valve_boom_rotate_right;
                }
                case HYDR_VALVE_RIGTH_BOOM_UP: {
                    return R.drawable.ic_hydraulic_valve_right_boom_up;
                }
                case HYDR_VALVE_RIGTH_BOOM_DOWN: {
                    return R.drawable.ic_hydraulic_valve_right_boom_down;
                }
                case HYDR_VALVE_RPM_DOWN: {
                    return R.drawable.ic_hydraulic_valve_rpm_down;
                }
                case HYDR_VALVE_RPM_UP: {
                    return R.drawable.ic_hydraulic_valve_rpm_up;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN1: {
                    return R.drawable.ic_hydraulic_valve_boom_right_open1;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE1: {
                    return R.drawable.ic_hydraulic_valve_boom_right_close1;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN2: {
                    return R.drawable.ic_hydraulic_valve_boom_right_open2;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE2: {
                    return R.drawable.ic_hydraulic_valve_boom_right_close2;
                }
                case HYDR_VALVE_BOOM_RIGHT_OPEN3: {
                    return R.drawable.ic_hydraulic_valve_boom_right_open3;
                }
                case HYDR_VALVE_BOOM_RIGHT_CLOSE3: {
                    return R.drawable.ic_hydraulic_valve_boom_right_close3;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN1: {
                    return R.drawable.ic_hydraulic_valve_boom_left_open1;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE1: {
                    return R.drawable.ic_hydraulic_valve_boom_left_close1;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN2: {
                    return R.drawable.ic_hydraulic_valve_boom_left_open2;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE2: {
                    return R.drawable.ic_hydraulic_valve_boom_left_close2;
                }
                case HYDR_VALVE_BOOM_LEFT_OPEN3: {
                    return R.drawable.ic_hydraulic_valve_boom_left_open3;
                }
                case HYDR_VALVE_BOOM_LEFT_CLOSE3: {
                    return R.drawable.ic_hydraulic_valve_boom_left_close3;
                }
                case HYDR_VALVE_LOCK: {
                    return R.drawable.ic_hydraulic_valve_lock;
                }
                case HYDR_VALVE_LOCK_OPEM: {
                    return R.drawable.ic_hydraulic_valve_open;
                }
                // Reached only if a constant without a case is added; the out-of-range case
                // returns -1 from the catch block instead.
                default:
                    return -1;
            }
        } catch (Exception e) {
            FileLog.e("HydraulicCoilItemsHandler", "getImageResource, e: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Builds the default list with one entry per type, 30 in all. Entries 0–3 and 10–11 are
     * enabled, so countEnabled on the defaults gives 6. List position, order value and type code
     * are three separate numbers. The lock pair has codes 28 and 29 at positions 14 and 15. Order
     * 13 appears at positions 12 and 13, 11 at positions 10 and 19, and 1 through 10 repeat from
     * position 20. importSettings relies on this position order when it pads a short stored list.
     */
    public static List<CoilItem> getSupportedValveListStructure() {
        List<CoilItem> retList = new ArrayList<>();
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_down, true, 1, HydraulicCoilType.HYDR_VALVE_BOOM_DOWN.getCode())); // 0
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_up, true, 2, HydraulicCoilType.HYDR_VALVE_BOOM_UP.getCode())); // 1
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_open, true, 3, HydraulicCoilType.HYDR_VALVE_BOOM_OPEN.getCode())); // 2
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_close, true, 4, HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE.getCode())); // 3
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_open2, false, 5, HydraulicCoilType.HYDR_VALVE_BOOM_OPEN2.getCode())); // 4
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_close2, false, 6, HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE2.getCode())); // 5
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_open3, false, 7, HydraulicCoilType.HYDR_VALVE_BOOM_OPEN3.getCode())); // 6
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_close3, false, 8, HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE3.getCode())); // 7
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_left_boom_up, false, 9, HydraulicCoilType.HYDR_VALVE_LEFT_BOOM_UP.getCode())); // 8
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_left_boom_down, false, 10, HydraulicCoilType.HYDR_VALVE_LEFT_BOOM_DOWN.getCode())); // 9
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_rotate_left, true, 11, HydraulicCoilType.HYDR_VALVE_BOOM_ROTATE_LEFT.getCode())); // 10
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_rotate_right, true, 12, HydraulicCoilType.HYDR_VALVE_BOOM_ROTATE_RIGTH.getCode())); // 11
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_right_boom_up, false, 13, HydraulicCoilType.HYDR_VALVE_RIGTH_BOOM_UP.getCode())); // 12
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_right_boom_down, false, 13, HydraulicCoilType.HYDR_VALVE_RIGTH_BOOM_DOWN.getCode())); // 13
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_lock, false, 14, HydraulicCoilType.HYDR_VALVE_LOCK.getCode())); // 14
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_open, false, 15, HydraulicCoilType.HYDR_VALVE_LOCK_OPEM.getCode())); // 15
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_rpm_down, false, 16, HydraulicCoilType.HYDR_VALVE_RPM_DOWN.getCode())); // 16
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_rpm_up, false, 17, HydraulicCoilType.HYDR_VALVE_RPM_UP.getCode())); // 17
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_open1, false, 18, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN1.getCode())); // 18
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_close1, false, 11, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE1.getCode())); // 19
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_open2, false, 1, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN2.getCode())); // 20
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_close2, false, 2, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE2.getCode())); // 21
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_open3, false, 3, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN3.getCode())); // 22
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_right_close3, false, 4, HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE3.getCode())); // 23
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_open1, false, 5, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN1.getCode())); // 24
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_close1, false, 6, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE1.getCode())); // 25
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_open2, false, 7, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN2.getCode())); // 26
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_close2, false, 8, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE2.getCode())); // 27
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_open3, false, 9, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN3.getCode())); // 28
        retList.add(new CoilItem(R.drawable.ic_hydraulic_valve_boom_left_close3, false, 10, HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE3.getCode())); // 29
        return retList;
    }

    /**
     * Inverse of getImageResource: maps an icon drawable id to its type code. Any other id,
     * including a background drawable, gives -1. Java accepts R.drawable values as case labels
     * only as compile-time constants.
     */
    public static int getTypeByImageResource(int imageResource) {
        try {
            switch (imageResource) {
                case R.drawable.ic_hydraulic_valve_boom_down: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_DOWN.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_up: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_UP.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_open: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_OPEN.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_close: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_open2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_OPEN2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_close2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_open3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_OPEN3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_close3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_CLOSE3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_left_boom_up: {
                    return HydraulicCoilType.HYDR_VALVE_LEFT_BOOM_UP.getCode();
                }
                case R.drawable.ic_hydraulic_valve_left_boom_down: {
                    return HydraulicCoilType.HYDR_VALVE_LEFT_BOOM_DOWN.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_rotate_left: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_ROTATE_LEFT.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_rotate_right: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_ROTATE_RIGTH.getCode();
                }
                case R.drawable.ic_hydraulic_valve_right_boom_up: {
                    return HydraulicCoilType.HYDR_VALVE_RIGTH_BOOM_UP.getCode();
                }
                case R.drawable.ic_hydraulic_valve_right_boom_down: {
                    return HydraulicCoilType.HYDR_VALVE_RIGTH_BOOM_DOWN.getCode();
                }
                case R.drawable.ic_hydraulic_valve_rpm_down: {
                    return HydraulicCoilType.HYDR_VALVE_RPM_DOWN.getCode();
                }
                case R.drawable.ic_hydraulic_valve_rpm_up: {
                    return HydraulicCoilType.HYDR_VALVE_RPM_UP.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_open1: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN1.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_close1: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE1.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_open2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_close2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_open3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_OPEN3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_right_close3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_RIGHT_CLOSE3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_open1: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN1.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_close1: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE1.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_open2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_close2: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE2.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_open3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_OPEN3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_boom_left_close3: {
                    return HydraulicCoilType.HYDR_VALVE_BOOM_LEFT_CLOSE3.getCode();
                }
                case R.drawable.ic_hydraulic_valve_lock: {
                    return HydraulicCoilType.HYDR_VALVE_LOCK.getCode();
                }
                case R.drawable.ic_hydraulic_valve_open: {
                    return HydraulicCoilType.HYDR_VALVE_LOCK_OPEM.getCode();
                }
                default:
                    return -1;
            }
        } catch (Exception e) {
            FileLog.e("HydraulicCoilItemsHandler", "getTypeByImageResource, e: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Parses text in the exportSettings format into a new list. Segments are split on ';' and
     * fields on ','. Each field is matched by prefix, so field order inside a segment does not
     * matter and unknown or empty fields are skipped. Java's split drops trailing empty strings,
     * so the final ';' from exportSettings adds no empty segment.
     */
    public static List<CoilItem> importSettings(String strValveStructure) {
        List<CoilItem> retList = null;
        // Empty text means nothing was stored, so the defaults are returned without padding or
        // parsing; a null argument throws NullPointerException here.
        if (strValveStructure.equals("")) {
            retList = getSupportedValveListStructure();
        } else {
            String[] strMain = strValveStructure.split(";");
            for (String aStrMain : strMain) {
                String[] strCCI = aStrMain.split(",");
                // -1 marks a field not seen, and a segment still missing VN or TYPE_TAG is dropped
                // below. A segment without an IE field gives a disabled entry.
                int order = -1;
                int type = -1;
                boolean enabled = false;
                // Fields are read in written order, so when a prefix repeats within one segment
                // the last value wins.
                for (String s : strCCI) {
                    if (s.startsWith("VN")) {
                        // String.replace removes every occurrence of the prefix, not just the
                        // leading one. Integer.parseInt throws NumberFormatException on any text
                        // left that is not an integer, and that exception propagates out of this
                        // method.
                        s = s.replace("VN", "");
                        order = Integer.parseInt(s);
                    }
                    if (s.startsWith("IE")) {
                        s = s.replace("IE", "");
                        // Boolean.parseBoolean gives true only for "true" in any letter case; any
                        // other text, such as "1", gives false.
                        enabled = Boolean.parseBoolean(s);
                    }
                    if (s.startsWith("TYPE_TAG")) {
                        s = s.replace("TYPE_TAG", "");
                        type = Integer.parseInt(s);
                    }
                }
                // Looking up the icon also validates the type, because getImageResource returns -1
                // for -1 and for any code outside 0..29.
                int resourceID = getImageResource(type);
                // An entry is kept only with an order, a known type and an icon. Repeated types
                // are not checked, so a string listing a type twice yields two items, and
                // findByType returns the first.
                if (order != -1 && resourceID != -1 && type != -1) {
                    // The list is created only when the first entry is kept, so null after the
                    // loop means no segment was usable.
                    if (retList == null) {
                        retList = new ArrayList<>();
                    }
                    retList.add(new CoilItem(resourceID, enabled, order, type));
                }
            }
            // This also covers text made only of separators: ";;" splits into no segments, and
            // "abc" gives one segment with no usable field.
            if (retList == null) {
                // nothing usable in the stored settings, fall back to the defaults
                retList = getSupportedValveListStructure();
            }
            // Padding is by position, not by type: a list of n items gets default entries n
            // through 29 appended, whether or not their types are already present. For example,
            // "IEtrue,,VN3,TYPE_TAG2;" gives one item of type 2, then defaults 1–29 are added.
            // Default 2 is also type 2, so the result has 30 items with type 2 twice. A parsed
            // list of 30 or more items is returned as is.
            List<CoilItem> baseList = getSupportedValveListStructure();
            if (retList.size() < baseList.size()) {
                int startIndex = retList.size();
                for (int i = startIndex; i < baseList.size(); i++) {
                    // add new valve properties
                    retList.add(baseList.get(i));
                }
            }
        }
        return retList;
    }

    /**
     * Counts items with the enabled flag set; the defaults give 6 and an empty list gives 0.
     */
    public int countEnabled() {
        int ret = 0;
        for (CoilItem lHValve : valves) {
            if (lHValve.isEnabled()) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Returns the live list, the same instance as the public field, so changes made through it are
     * seen by countEnabled and findByType.
     */
    public List<CoilItem> getValves() {
        return valves;
    }

    /**
     * Linear scan that returns the first item with the given type code, or null when none matches.
     * Callers must handle null, for example for -1 or a code above 29.
     */
    public CoilItem findByType(int type) {
        for (CoilItem hValve : valves) {
            if (hValve.getType() == type) {
                return hValve;
            }
        }
        return null;
    }

}
