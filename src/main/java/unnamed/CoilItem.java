package unnamed;

/**
 * One hydraulic coil: its icon, whether it is in use, the valve (output) it is wired to and its
 * HydraulicCoilType code.
 */
public class CoilItem {
    public int iconResource;
    public boolean enabled;
    public int valve;
    public int type;

    public CoilItem(int iconResource, boolean enabled, int valve, int type) {
        this.iconResource = iconResource;
        this.enabled = enabled;
        this.valve = valve;
        this.type = type;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The valve number, stored as VN in the settings string.
     */
    public int getOrder() {
        return valve;
    }

    public int getValve() {
        return valve;
    }

    public void setValve(int valve) {
        this.valve = valve;
    }

    /**
     * The valve number the controller switches.
     */
    public int getCoilId() {
        return valve;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public int getValue() {
        return type;
    }
}
