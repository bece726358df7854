/*
 * Combines the two shape interfaces with access to the shape's CompositeContainer result.
 */
package unnamed;

public interface ApiResultSource extends Shape2D2, SerializableShape2D
{
    CompositeContainer getApiResult();
}
