/*
 * Receives separate active and visible flags through two boolean setters.
 */
package unnamed;

public interface ToggleListener {
    void setActive(boolean b);
    void setVisible(boolean activeVisible);
}
