/*
 * Final implementation of PooledExecutorsProvider.a, adding no members of its own.
 */
package unnamed;

import com.google.android.gms.common.providers.PooledExecutorsProvider;

public final class ExecutorsProviderImpl implements PooledExecutorsProvider.a
{
}
