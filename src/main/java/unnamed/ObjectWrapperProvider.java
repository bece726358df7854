/*
 * Declares a binder interface whose methods each turn a name, number, text, bitmap, URL or nothing
 * into an IObjectWrapper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ObjectWrapperProvider extends IInterface
{
    IObjectWrapper wrapName(String name);

    IObjectWrapper wrapFloat(float f);

    IObjectWrapper wrapDefault();

    IObjectWrapper wrapText(String text);

    IObjectWrapper wrapInt(int a);

    IObjectWrapper wrapBitmap(Bitmap bitmap);

    IObjectWrapper wrapUrl(String url);
}
