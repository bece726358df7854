/*
 * Declares a deprecated marker interface that only extends LegacyBase and adds no members.
 */
package unnamed;

@Deprecated
public interface LegacyInterface extends LegacyBase
{
}
