/*
 * Deprecated generic interface that declares no members.
 */
package unnamed;

@Deprecated
public interface Legacy<T> {
}
