/*
 * A rendered navigation line: an IndexedLine carrying a point list, names, a colour and several
 * flags. applyColor stores the colour and pushes its RGBA to the display through
 * S3GlobalDefinitions under the object name. getColorCode maps the stored colour to a one-byte
 * code. Several accessors expose fields under other names: isDeleted and setDeleted use reversed,
 * isHeadland uses flagged, isSelected uses red, getFunction returns displayName and isActive
 * returns enabled.
 */
package hu.ralnovik.navigation;

import com.privotor.display.S3GlobalDefinitions;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.IndexedLine;

public class RenderedNavigationLine extends IndexedLine {

	public enum NavigationLineColor {COLOR_WHITE,COLOR_BLACK,COLOR_GREEN,COLOR_RED,COLOR_BLUE};

	public List<Point2D> points;

	public String displayName,name;

	public boolean reversed,enabled;
	
	public NavigationLineColor color;

	/**
	 * Set only by the constructor for COLOR_RED or by setSelected. applyColor leaves it unchanged.
	 */
	public boolean red = false;

	public boolean flagged = false;

	public RenderedNavigationLine(int index,
			Line2D line,
			final boolean reversed,
			final String name,
			final String displayName,
			final boolean enabled,
			List<Point2D> points, final boolean flagged,final NavigationLineColor color) {
		super(index, line);
		this.points = points;
		this.displayName = displayName;
		this.reversed  = reversed;
		this.name = name;
		this.enabled = enabled;
		this.flagged = flagged;
		this.color = color;
		// A red line starts as selected; any other colour leaves red false.
		if(color == NavigationLineColor.COLOR_RED)
			red = true;
	}	
	

	public NavigationLineColor getColor() {
		return color;
	}

	public void setColor(NavigationLineColor color) {
		// setColor always sends full opacity; applyColor lets the caller choose the alpha.
		applyColor(color,255);
	}

	public int getColorCode() {
		// A null colour matches no branch and keeps 0x07, the same code as white.
		int code = 0x07;
		if(this.color == NavigationLineColor.COLOR_WHITE)
			code = 0x07;
		else if(this.color == NavigationLineColor.COLOR_BLACK)
			code = 0x38;
		else if(this.color == NavigationLineColor.COLOR_GREEN)
			code = 0x39;
		else if(this.color == NavigationLineColor.COLOR_BLUE)
			code = 0x00;
		else if(this.color == NavigationLineColor.COLOR_RED)
			code = 0x3C;

		return code;
	}

	/**
	 * Stores the colour and sends its RGBA under getObjectName(). Alpha is passed through unchecked. A
	 * null colour throws at color.name().
	 */
	public void applyColor(NavigationLineColor color,int alpha) {
		String str = "HL-DEB - setColor: " + getLineId() + ", color: " + color.name();
		this.color = color;

		int r=145,g=145,b=145,a=255;   // default grey
		a = alpha;
		if(color == NavigationLineColor.COLOR_WHITE) {
			r = 255;
			b = 255;
			g = 255;
		}
		else if(color == NavigationLineColor.COLOR_BLACK) {
			r = 0;
			b = 0;;
			g = 0;
		}
		else if(color == NavigationLineColor.COLOR_GREEN) {
			r = 3;
			b = 0;
			g = 191;
		}
		else if(color == NavigationLineColor.COLOR_BLUE) {
			r = 0;
			b = 255;
			g = 0;
		}
		else if(color == NavigationLineColor.COLOR_RED) {
			r = 150;
			b = 0;
			g = 0;
		}

		str = "NASED-SHIVA: onSetNamedObjectColor - " + getLineId() + ", color: " + color.toString();
		// The colour is sent under name, the value getObjectName returns, not under the line id.
		S3GlobalDefinitions.onSetNamedObjectColor(this.getObjectName(),r,g,b,a);
	}

	public String getFunction() {
		return displayName;
	}

	public String getObjectName() {
		return name;
	}

	public List<Point2D> getPoints() {
		return points;
	}

	public boolean isActive() {
		return enabled;
	}

	public boolean isDeleted() {
		return reversed;
	}

	public boolean isHeadland() {
		return flagged;
	}

	public void setDeleted(boolean reversed) {
		// The same field that isDeleted reads is written here, so the reversed value passed to the
		// constructor is what isDeleted reports until this is called.
		this.reversed = reversed;
	}

	public boolean isSelected() {
		return red;
	}

	public void setSelected(boolean red) {
		this.red = red;
	}
}
