/*
 * Job-list entry made of a timestamp and a text, with a parentId and a list of FieldSection
 * children. getDescription shows the text. The constructor starts with empty text, parentId −1 and
 * an empty child list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Annotation2 extends JobListItem {
    public long timestamp;
    public String text;
    public long parentId;
    public List<FieldSection> children;

    public Annotation2(long timestamp) {
        this.text = "";
        this.parentId = -1;
        this.children = new ArrayList<FieldSection>();
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public CharSequence getDescription() {
        return text;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public long getParentId() {
        return parentId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this entry.
     */
    public List<FieldSection> getChildren() {
        return children;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Keeps the given list reference instead of copying its elements.
     */
    public void setChildren(List<FieldSection> children) {
        this.children = children;
    }
}
