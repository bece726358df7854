/*
 * Pairs a name with a DataItem array. toString gives "name: [...]", or only the bracketed list
 * when the name is empty.
 */
package unnamed;

import java.util.Arrays;

public class NamedItemGroup {

    public DataItem[] items;
    public String name;

    public NamedItemGroup(DataItem[] items, String name) {

        this.items = items;
        this.name = name;
    }

    public DataItem[] getItems() {

        return this.items;
    }

    @Override
    public String toString(){
        String s = this.name;
        s += (this.name.equals("") ? "" : ": ") + Arrays.toString(this.items);
        return s;
    }
}
