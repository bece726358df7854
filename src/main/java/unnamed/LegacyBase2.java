/*
 * Deprecated abstract StubBase subclass whose constructor throws NullPointerException on every
 * call.
 */
package unnamed;

@Deprecated
public abstract class LegacyBase2
		extends StubBase
{
	public LegacyBase2()
	{
		throw null;
	}
}
