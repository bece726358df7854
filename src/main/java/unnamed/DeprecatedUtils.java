/*
 * Declares an empty final class, marked deprecated, with no members or behavior.
 */
package unnamed;

@Deprecated
public final class DeprecatedUtils
{
}
