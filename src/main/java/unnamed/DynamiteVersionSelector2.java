/*
 * Answers version queries with fixed values: a returns the local version given at construction for
 * every context and module name, and b returns 0 for every query.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class DynamiteVersionSelector2 implements DynamiteModule.b.a
{
    public final int localVersion;

    public DynamiteVersionSelector2(int localVersion, int i)
    {
        this.localVersion = localVersion;
    }

    @Override
    public final int a(Context context, String name)
    {
        return this.localVersion;
    }

    @Override
    public final int b(Context context, String name, boolean remoteFirst)
    {
        return 0;
    }
}
