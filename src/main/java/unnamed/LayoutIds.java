package unnamed;

public final class LayoutIds {
	/**
	 * Literal ids; a change here changes which layout is referenced.
	 */
	public static final int LAYOUT_PRIMARY = 2131558574;	
	public static final int LAYOUT_SECONDARY = 2131558575;	
	public static final int LAYOUT_TERTIARY = 2131558582;	
}
