/*
 * DataHolder builder that never takes rows. Its constructor passes the column names with null for
 * the other two arguments, and both a and b throw UnsupportedOperationException for any input.
 */
package unnamed;

import android.content.ContentValues;

import com.google.android.gms.common.data.DataHolder;

import java.util.HashMap;

public final class EmptyDataHolderBuilder extends DataHolder.Builder {
    public EmptyDataHolderBuilder(String[] strArr, String str) {
        super(strArr, null, null);
    }

    @Override
    public final DataHolder.Builder a(ContentValues contentValues) {
        throw new UnsupportedOperationException("Cannot add data to empty builder");
    }

    @Override
    public final DataHolder.Builder b(HashMap<String, Object> hashMap) {
        throw new UnsupportedOperationException("Cannot add data to empty builder");
    }
}
