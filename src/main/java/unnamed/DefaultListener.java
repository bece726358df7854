/*
 * Concrete DataSource that adds no members, carrying only what DataSource itself defines.
 */
package unnamed;

public class DefaultListener implements DataSource {}
