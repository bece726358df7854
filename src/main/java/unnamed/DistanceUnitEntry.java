package unnamed;

/**
 * One unit of a unit list: its index (the conversion case), its name and its short name.
 */
public class DistanceUnitEntry {
    public int index;
    public String name;
    public String shortName;

    public DistanceUnitEntry(int index, String name, String shortName) {
        this.index = index;
        this.name = name;
        this.shortName = shortName;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
