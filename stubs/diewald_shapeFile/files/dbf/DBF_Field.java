// Stand-in for the diewald_shapeFile library (DBF_Field), written from the app's callers only.
package diewald_shapeFile.files.dbf;

/**
 * One column of a DBF table: its name and its position in a record's values.
 */
public class DBF_Field {

    public final int index;
    public final String name;

    public DBF_Field(int index, String name) {
        this.index = index;
        this.name = name;
    }

    /** Position of this column in the values of a record. */
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
