/*
 * Implements DataSource without declaring any members of its own.
 */
package unnamed;

public class PlainSource implements DataSource {
}
