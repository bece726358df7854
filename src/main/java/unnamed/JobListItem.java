package unnamed;

/**
 * Base of the list entries for jobs, boundaries, obstacles and shapes. name is the text shown for
 * the entry; for boundaries and obstacles it is also their address. description is the subtitle.
 * timestamp holds the creation or last modification time in epoch milliseconds.
 */
public class JobListItem {
    public long id;
    public String name;
    public String description;
    public String uuid;
    public boolean selected;
    public boolean enabled;
    public boolean deleted;
    public long timestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCustomId(String name) {
        this.name = name;
    }

    public String getAddress() {
        return name;
    }

    public void setAddress(String address) {
        this.name = address;
    }

    public String getTitle() {
        return name;
    }

    public String getZoneName() {
        return name;
    }

    public String getSubtitle() {
        return description;
    }

    public CharSequence getDescription() {
        return description;
    }

    public CharSequence getDisplayText() {
        return name;
    }

    public CharSequence getLabel() {
        return getDisplayText();
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public String getDisplayName() {
        return getDisplayText().toString();
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEmpty() {
        return deleted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    public void setCreationTime(long time) {
        this.timestamp = time;
    }

    public void setCreatedAt(long time) {
        this.timestamp = time;
    }

    public long getLastModified() {
        return timestamp;
    }

    public void setLastModified(long time) {
        this.timestamp = time;
    }
}
