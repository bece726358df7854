/*
 * Callback pair reporting which index was selected or deselected.
 */
package unnamed;

public interface SelectionListener
{
    void onSelected(int index);
    void onDeselected(int index);
}
