/*
 * Fills a Dynamite SelectionResult from up to two version queries on the IVersions object,
 * stopping after the first query when it reports a nonzero remote version.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

public final class DynamiteVersionSelector implements DynamiteModule.VersionPolicy {
    // Prefers the remote module version and falls back to the local one
    @Override
    public final DynamiteModule.VersionPolicy.SelectionResult selectModule(Context context, String moduleName, DynamiteModule.VersionPolicy.IVersions versions) {
        DynamiteModule.VersionPolicy.SelectionResult result;
        result = new DynamiteModule.VersionPolicy.SelectionResult();
        result.remoteVersion = versions.b(context, moduleName, true);
        // Selection 1 marks the remote module and -1 the local one; the local version is queried,
        // and localVersion set, only when the remote version is 0.
        if (result.remoteVersion != 0) {
            result.selection = 1;
        } else {
            result.localVersion = versions.a(context, moduleName);
            if (result.localVersion != 0) {
                result.selection = -1;
            }
        }
        // When both versions are 0, selection keeps whatever default the SelectionResult
        // constructor gives it.
        return result;
    }
}
