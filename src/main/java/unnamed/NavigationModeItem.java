package unnamed;

/**
 * A selectable navigation mode: its value, label and icon resource.
 */
public class NavigationModeItem {
    public int value;
    public String label;
    public int icon;

    public NavigationModeItem(int value, String label, int icon) {
        this.value = value;
        this.label = label;
        this.icon = icon;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }
}
