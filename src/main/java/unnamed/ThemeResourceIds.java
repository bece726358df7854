/*
 * Holds one theme resource id as a fixed int constant.
 */
package unnamed;

public final class ThemeResourceIds
{
    public static final int themeId = 2130969256;
}
