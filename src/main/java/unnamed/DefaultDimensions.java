/*
 * Shared, mutable default width and height values, 100 and 15.
 */
package unnamed;

public class DefaultDimensions
{
    public static double defaultWidth = 100;
    public static double defaultHeight = 15;



}
