/*
 * Gives DynamiteModule its version lookups: a() delegates to getLocalVersion and b() to zza,
 * passing every argument through unchanged.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class DynamiteLoader implements DynamiteModule.b.a {
   @Override
   public final int a(final Context context, final String str) {
      return DynamiteModule.getLocalVersion(context, str);
   }

   @Override
   public final int b(final Context context, final String s, final boolean b) {
      return DynamiteModule.zza(context, s, b);
   }
}
