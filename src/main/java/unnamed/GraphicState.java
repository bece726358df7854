/*
 * Holds the text and drawing settings of one graphics state: text matrix, spacing, scaling, rise,
 * font, leading, render mode, colours, alignment, tab stops and line height. The copy constructor
 * copies every setting, but the copy shares its source's text matrix object.
 */
package unnamed;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfName;

public class GraphicState {
    public TextMatrix textState = new TextMatrix();

    public float charSpacing = 0;
    public float wordSpacing = 0;
    public float horizontalScale = 1;
    public float rise = 0;
    public Font2 font = null;
    public float leading = 0;
    public int renderMode = 0;
    public float fontSize = 0;
    public boolean kerning = true;
    public PdfName fontName = null;
    public PdfName encoding = null;
    public BaseColor fillColor = BaseColor.d;
    /**
     * Field initializers give both colours BaseColor.d, but the no-argument constructor then sets
     * both to null; only the copy constructor can yield non-null colours, and only from a source
     * that has them.
     */
    public BaseColor strokeColor = fillColor;

    public float scale = 1;
    public int horizontalAlignment = 0;
    public int verticalAlignment = 0;
    public TextPosition tabStops = null;
    public float lineHeight = 10;

    public TextMatrix getTextState() {
        return textState;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setTabStops(TextPosition tabStops) {
        // Stores a new TextPosition built from the argument's coordinates rather than the argument
        // itself; a null argument throws NullPointerException.
        this.tabStops = new TextPosition(tabStops.getX(), tabStops.getY());
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public GraphicState(){
        fillColor = null;
        strokeColor = null;
    }

    // copy constructor
    public GraphicState(GraphicState cp){
        // The same TextMatrix object is shared, not copied, so changing it through one state
        // changes it in the other.
        textState = cp.textState;

        charSpacing = cp.charSpacing;
        wordSpacing = cp.wordSpacing;
        this.horizontalScale = cp.horizontalScale;
        this.rise = cp.rise;
        this.font = cp.font;
        this.leading = cp.leading;
        this.renderMode = cp.renderMode;
        this.fontSize = cp.fontSize;
        this.kerning = cp.kerning;
        this.fontName = cp.fontName;
        this.encoding = cp.encoding;
        this.fillColor = cp.fillColor;
        this.strokeColor = cp.strokeColor;
        this.scale = cp.scale;
        this.horizontalAlignment = cp.horizontalAlignment;
        this.verticalAlignment = cp.verticalAlignment;
        this.lineHeight = cp.lineHeight;

        // tabStops may be null
        if (cp.tabStops != null) {
            // Without a source tab stop the copy keeps the null default; otherwise it gets its own
            // TextPosition with the same coordinates.
            this.tabStops = new TextPosition(cp.tabStops.getX(), cp.tabStops.getY());
        }
    }
}
