/*
 * Holds a name, a DbfHeader and a list of string-keyed maps. The list is stored by reference, and
 * the two-argument constructor sets name to an empty string instead of leaving it null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public class TaggedMapList {

    public String name;

    public DbfHeader handler;

    public ArrayList<Map<String, Object>> items;

    public TaggedMapList(String name, DbfHeader handler, ArrayList<Map<String, Object>> items) {
        this.name = name;
        this.handler = handler;
        this.items = items;
    }

    public TaggedMapList(DbfHeader handler, ArrayList<Map<String, Object>> items) {
        this.handler = handler;
        this.items = items;

        this.name = "";
    }

}
