package unnamed;

/**
 * One selectable tractor model, identified by its name resource id.
 */
public class TractorModelItem {
    public int id;
    public boolean selected;

    public TractorModelItem(int id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
