/*
 * Turns an HTML table cell's tag and attributes into a configured PdfCell and records its width
 * attribute. createCell applies span, alignment, border, padding and background settings, and a
 * non-numeric span, border or padding value makes parsing throw. add passes content into that
 * cell, and the other TextElement methods return fixed values.
 */
package unnamed;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.html.HtmlUtilities;

import java.util.List;

/**
 * Wraps a PdfCell so it is also able to keep column width info
 */
@Deprecated
public class TableCell implements TextElement {
	public final PdfCell cell;
	public float width;
	public boolean percentWidth;
	
	public TableCell(String tag, HtmlAttributes attributes) {
		cell = createCell(tag, attributes);				
		String cellWidth = attributes.getProperty("width");
		if (cellWidth != null) {
			cellWidth = cellWidth.trim();
			// A trailing percent sign marks a relative width: " 25% " is trimmed, flagged and
			// parsed as 25. Without a width attribute, width stays 0 and percentWidth false; a
			// value with other units, such as "100px", makes parseFloat throw.
			if (cellWidth.endsWith("%")) {
				percentWidth = true;
				cellWidth = cellWidth.substring(0, cellWidth.length() - 1);
			}
		
			width = Float.parseFloat(cellWidth);
		}
	}
	
	public PdfCell createCell(String tag, HtmlAttributes attributes) {
		PdfCell cell = new PdfCell((Phrase)null);
		String value = attributes.getProperty("colspan");
		if (value != null) {
			cell.setColspan(Integer.parseInt(value));
		}
		value = attributes.getProperty("rowspan");
		if (value != null) {
			cell.setRowspan(Integer.parseInt(value));
		}
		// th cells default to alignment 1, but an align attribute read afterwards replaces it.
		if (tag.equals("th"))
			cell.setHorizontalAlignment(1);
		value = attributes.getProperty("align");
		if (value != null)
			cell.setHorizontalAlignment(HtmlUtilities.alignmentValue(value));
		value = attributes.getProperty("valign");
		// Vertical alignment defaults to 5 until a valign attribute overrides it.
		cell.setVerticalAlignment(5);
		if (value != null) 
			cell.setVerticalAlignment(HtmlUtilities.alignmentValue(value));
		value = attributes.getProperty("border");
		// A missing border attribute gives a border width of 0.
		cell.setBorderWidth(value != null ? Float.parseFloat(value) : 0);
		
		String cellpadding = attributes.getProperty("cellpadding");
		if (cellpadding != null) 
			cell.setPadding(Float.parseFloat(cellpadding));
		
		cell.setUseDescender(true);
		cell.setBackgroundColor(HtmlUtilities.decodeColor(attributes.getProperty("bgcolor")));
		return cell;
	}
	
	public PdfCell getCell() {
		return cell;
	}
	
	public float getWidth() {
		return width;
	}
	
	public boolean isPercentWidth() {
		return percentWidth;
	}
	
	@Override
	public boolean add(CellContent cellContent) {
		cell.addElement(cellContent);
		return true;
	}

	@Override
	public int type() {
		return 0;
	}

	@Override
	public List<Chunk> getChunks() {
		return null;
	}

	@Override
	public boolean isContent() {
		return false;
	}

	@Override
	public boolean process(ElementListener listener) {
		return false;
	}

	@Override
	public boolean isNestable() {
		return false;
	}
}
