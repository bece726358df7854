/*
 * Enumerates navigation point kinds, each carrying an integer code from 0 to 8; the constructor
 * overwrites the field's initial 3, and setValue can change it later.
 */
package hu.ralnovik.navigation;

public enum NavigationPointType
{
	NAVIGATION_START_POINT(0),
	NAVIGATION_REF_A_POINT(1),
	NAVIGATION_REF_B_POINT(2),
	NAVIGATION_PAUSE_POINT(3),
	NAVIGATION_END_POINT(4),
    NAVIGATION_CONTINUE_POINT (5),
    NAVIGATION_REF_INNER_POINT(6),
    NAVIGATION_START_DISABLED_POINT(7),
    NAVIGATION_REF_C_POINT(8);

	public int value = 3;
	
	private NavigationPointType(int value)
	{
		this.setValue(value);
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}


}
