/*
 * Launches the app the way its launcher does, under Robolectric with native graphics, and forces
 * the window to 1280×800. It then prints every visible non-empty text, renders the window to a PNG
 * and checks that the version label is among the texts. The preference is written before the
 * activity is built so that the start reads it. Measure and layout run before both the text walk
 * and the draw, because until then the views have no size.
 */
package hu.ralnovik;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher does, prints the texts on screen and writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsToMainMenu() throws Exception {
        // The start's update check goes to this machine only (a closed port: no update is offered).
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_SETTINGS", android.content.Context.MODE_PRIVATE)
                .edit().putString("UPDATE_SERVER_URL", "http://127.0.0.1:1/").commit();
        // The activity class comes from the manifest's launcher entry rather than being named
        // here, and Class.forName turns its component name into the class Robolectric builds.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at the bitmap's size whatever its content asks for, so
        // the drawing fills the 1280×800 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("screen: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: " + png.getAbsolutePath());
        // List.contains compares whole strings, so some visible TextView must show exactly
        // "V2.4.5"; a longer label containing it would fail.
        assertTrue(texts.contains("V2.4.5"));
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped with its whole
     * subtree, so text under a hidden or gone parent is never collected even when the child itself
     * is visible.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons count too; empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
