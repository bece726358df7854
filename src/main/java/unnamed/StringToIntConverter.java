/*
 * Two-way table between strings and ints that can be written to a Parcel. add stores each pair in
 * both a HashMap and a SparseArray, and the list constructor replays entries through add. d maps
 * an Integer back to its string. If no string is stored for it but "gms_unknown" is a key, it
 * returns "gms_unknown". writeToParcel rebuilds an entry list from the HashMap and writes it after
 * the version code.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.server.response.FastJsonResponse;

import java.util.ArrayList;
import java.util.HashMap;

public final class StringToIntConverter extends AbstractParcelable implements FastJsonResponse.a {

	public static final Parcelable.Creator<StringToIntConverter> CREATOR = new StringToIntConverterCreator();

	public final HashMap<String, Integer> stringToIntMap;
	public final SparseArray<String> intToStringMap;
	public final int versionCode;

	public StringToIntConverter() {
		this.versionCode = 1;
		this.stringToIntMap = new HashMap<>();
		this.intToStringMap = new SparseArray<>();
	}

	public StringToIntConverter(int versionCode, ArrayList<TaggedValue> entries) {
		this.versionCode = versionCode;
		this.stringToIntMap = new HashMap<>();
		this.intToStringMap = new SparseArray<>();
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			TaggedValue entry = entries.get(i);
			add(entry.key, entry.value);
		}
	}

	@Override // com.google.android.gms.common.server.response.FastJsonResponse.a
	public final int a() {
		return 7;
	}

	@Override // com.google.android.gms.common.server.response.FastJsonResponse.a
	public final int b() {
		return 0;
	}

	@Override // com.google.android.gms.common.server.response.FastJsonResponse.a
	public final Object d(Object obj) {
		// A non-Integer argument throws ClassCastException, and a null one throws
		// NullPointerException.
		String str = this.intToStringMap.get(((Integer) obj).intValue());
		return (str != null || !this.stringToIntMap.containsKey("gms_unknown")) ? str : "gms_unknown";
	}

	public StringToIntConverter add(String str, int value) {
		// Each map overwrites only its own side on duplicates. For example, add("a", 1) then
		// add("b", 1) leaves "a" mapped to 1 while 1 maps to "b".
		this.stringToIntMap.put(str, value);
		this.intToStringMap.put(value, str);
		return this;
	}

	@Override // android.os.Parcelable
	public final void writeToParcel(Parcel parcel, int flags) {
		int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
		ArrayList arrayList = new ArrayList();
		// The list order follows HashMap iteration order and is not guaranteed.
		for (String str : this.stringToIntMap.keySet()) {
			arrayList.add(new TaggedValue(str, this.stringToIntMap.get(str).intValue()));
		}
		SafeParcelWriter.writeTypedList(parcel, 2, arrayList, false);
		SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
	}

}
