/*
 * Pairs an IntPair header with a ShapeRecord2 layout and reports their combined size.
 */
package unnamed;

public class SizedEntry {

  public IntPair header;
  public ShapeRecord2 layout;

  public SizedEntry(IntPair header, ShapeRecord2 layout) {
    this.header = header;
    this.layout = layout;
  }

  public int getSize() {
    // The size is 8 plus the layout's byte length; e.g. a layout of 20 gives 28.
    return 8 + layout.getByteLength();
  }

}
