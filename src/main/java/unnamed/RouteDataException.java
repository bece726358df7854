/*
 * Unchecked exception type with only the implicit no-argument constructor, so it carries no
 * message.
 */
package unnamed;

public class RouteDataException extends RuntimeException {

}
