/*
 * A binder interface that returns the tile at x, y and zoom, or null.
 */
package unnamed;

import android.os.IInterface;

import javax.annotation.Nullable;

public interface TileService extends IInterface {

    @Nullable
    Tile fetchTile(final int x, final int y, final int zoom);
}
