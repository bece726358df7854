/*
 * walkActivity builds each activity once, keyed by its short class name, and walkWindow lays out,
 * pictures and checks that window. It then follows any screens the app started and taps each
 * untouched control, recursing one level deeper into started activities, new dialogs and screens
 * whose controls moved. All methods share the fault set, the seen and touched sets, the picture
 * counter and the screens writer. The writer must be open before the first check, and every fault
 * is asserted at once at the end.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Walks the app by touch from its start on a phone held in landscape (740 x 360 dp; the start screen is
 * landscape only), three touches deep, and fails on a control that is 0 px, off the screen or that a
 * touch at its centre does not reach, or a text that is 0 px or off the screen. Each screen's picture goes
 * to target/walk/NNN.png, listed in target/walk/screens.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w740dp-h360dp-land")
public class PhoneScreensTest extends FreshAppTest {

    /**
     * Faults are kept in the order they were found. Because this is a set, a fault found again on
     * a revisited window is reported only once.
     */
    private final Set<String> faults = new LinkedHashSet<>();
    /**
     * Holds the activity short class names and the dialog keys (path#label) already walked. A
     * repeat add returns false, which stops the walk from revisiting a screen or looping between
     * screens.
     */
    private final Set<String> seenScreens = new HashSet<>();
    /**
     * Controls already tapped, keyed by identity. Each control is tapped at most once over the
     * whole walk, even if it is collected again in later rounds.
     */
    private final Map<View, Boolean> touched = new IdentityHashMap<>();
    /**
     * Open only while the test method runs; check writes one line per picture to it.
     */
    private PrintWriter screens;
    /**
     * Number of the next picture, used for its three-digit file name: 0 gives 000.png and 12 gives
     * 012.png.
     */
    private int pictures;

    @Before
    public void resetUpdateServer() {
        // The start's update check goes to this machine only (a closed port: no update is offered).
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_SETTINGS", android.content.Context.MODE_PRIVATE)
                .edit().putString("UPDATE_SERVER_URL", "http://127.0.0.1:1/").commit();
    }

    @Test
    public void everyControlWithinThreeTouchesOfTheStartIsOnScreenAndTouchable() throws Exception {
        // Creates target/walk if it is missing, since opening the writer below fails when the
        // folder does not exist.
        new File("target/walk").mkdirs();
        // Autoflush is on, so each listed picture is written out as soon as it is printed, even if
        // the walk fails later.
        screens = new PrintWriter(new FileOutputStream("target/walk/screens.txt"), true);
        // The launcher intent of the app's own package is the start of the walk, as when the app
        // icon is tapped.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        walkActivity(launch, "start", 0);
        screens.close();
        // All faults are joined into the failure message, so one run lists every problem found.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Builds and starts the activity named by the intent, passing the intent so its extras reach
     * the screen. It then walks the decor view and finishes the activity. A class already walked
     * is skipped, so each activity is walked once however many paths lead to it.
     */
    private void walkActivity(Intent intent, String path, int depth) throws Exception {
        String name = intent.getComponent().getShortClassName();
        if (!seenScreens.add(name)) {
            return;
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        walkWindow(activity, activity.getWindow().getDecorView(), path + " > " + name, depth);
        activity.finish();
    }

    /** Walks the screens the app started: by itself at this depth, or after a touch one deeper. */
    private void walkStarted(Activity activity, String path, int depth) throws Exception {
        // Each call removes one started intent from the queue, so the loop ends when the queue is
        // empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, or aimed at another package, are not walked.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                walkActivity(next, path, depth);
            }
        }
    }

    private void walkWindow(Activity activity, View root, String path, int depth) throws Exception {
        // Order matters here. The looper runs so that posted work settles, then layout gives the
        // views their sizes, and only then is the screen pictured and checked, before anything is
        // touched.
        idle();
        layout(root);
        check(root, path);
        // Screens started while this one opened are walked at the same depth, because no touch led
        // to them.
        walkStarted(activity, path, depth);
        // Depth 3 is three touches from the start, so its screen is checked but not touched
        // further.
        if (depth == 3) {
            return;
        }
        // A tap can reveal new controls, so collection is repeated. The loop stops after a round
        // that taps nothing new, or after four rounds.
        for (int round = 0; round < 4; round++) {
            List<View> controls = new ArrayList<>();
            // For controls found only inside list rows, this maps each control to its list and the
            // row position needed to scroll back to it before tapping.
            Map<View, Object[]> rows = new IdentityHashMap<>();
            collectControls(root, controls, false);
            // A copy is iterated because controls grows while rows are added to it.
            for (View list : new ArrayList<>(controls)) {
                if (list instanceof AbsListView) {
                    // the rows of a list show only when it is scrolled to them
                    for (int position = 0; position < ((AbsListView) list).getCount(); position++) {
                        ((AbsListView) list).setSelection(position);
                        layout(root);
                        List<View> more = new ArrayList<>();
                        collectControls(list, more, false);
                        for (View view : more) {
                            // Recycled row views come back for later positions. Only the first
                            // position at which a view appeared is recorded for it.
                            if (!controls.contains(view)) {
                                controls.add(view);
                                rows.put(view, new Object[] {list, position});
                            }
                        }
                    }
                }
            }
            boolean any = false;
            for (View control : controls) {
                // Scrolls the list back to the row's position, so the row view is laid out where a
                // finger would find it at tap time.
                if (rows.containsKey(control)) {
                    ((AbsListView) rows.get(control)[0]).setSelection((Integer) rows.get(control)[1]);
                    layout(root);
                }
                // Skips controls already tapped, controls not shown, and controls detached from
                // any window, such as a recycled row that is no longer in the list.
                if (touched.containsKey(control) || !control.isShown() || control.getWindowToken() == null) {
                    continue;
                }
                touched.put(control, true);
                any = true;
                // Dialogs already open before the tap are counted, so only dialogs this tap opened
                // are walked below.
                int dialogs = ShadowDialog.getShownDialogs().size();
                // Records where every control sits before the tap, so a change to the screen can
                // be detected afterwards.
                List<String> before = places(root);
                tap(root, control);
                String step = path + " > " + label(control);
                // peek leaves the intent queued for walkStarted. The flag keeps a tap that opened
                // another screen from also being treated as a changed screen.
                boolean started = shadowOf(activity).peekNextStartedActivity() != null;
                walkStarted(activity, step, depth + 1);
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = dialogs; i < shown.size(); i++) {
                    Dialog dialog = shown.get(i);
                    // The key joins the screen path and the control's label. This keeps a control
                    // with the same label on this screen from walking its dialog twice.
                    if (dialog.isShowing() && seenScreens.add(path + "#" + label(control))) {
                        walkWindow(activity, dialog.getWindow().getDecorView(), step + " > dialog", depth + 1);
                        // The dialog may have closed itself during its walk. It is dismissed only
                        // if still open, so the next control is tapped on the screen and not on
                        // the dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                // A tap that closed this screen, or removed its view, ends the walk of this
                // window, because its remaining controls can no longer be reached.
                if (activity.isFinishing() || !root.isAttachedToWindow()) {
                    return;
                }
                idle();
                layout(root);
                // For example, a tab tap moves controls or swaps them for other objects without
                // starting a screen or opening a dialog. The changed screen is then walked one
                // touch deeper, with the tap in its path.
                if (!started && shown.size() == dialogs && !places(root).equals(before)) {
                    // the touch changed this screen (a tab, a drawer): what it shows is one more touch away
                    walkWindow(activity, root, step, depth + 1);
                }
            }
            // A round in which every control was skipped means nothing new appeared, so the walk
            // of this window stops.
            if (!any) {
                return;
            }
            // The screen is checked again after the round's taps, because they can leave it in a
            // new state.
            check(root, path);
        }
    }

    /**
     * Fingerprints the screen as each control's identity hash and window position, such as
     * 12345@0,48, in collection order. Equal lists mean the same controls are in the same places.
     */
    private static List<String> places(View root) {
        List<View> controls = new ArrayList<>();
        collectControls(root, controls, false);
        List<String> places = new ArrayList<>();
        for (View control : controls) {
            int[] at = new int[2];
            control.getLocationInWindow(at);
            places.add(System.identityHashCode(control) + "@" + at[0] + "," + at[1]);
        }
        return places;
    }

    private static void idle() {
        // Advances the main looper by 700 ms of test time, so messages posted with up to that
        // delay run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static void layout(View root) {
        // The root is measured at the full display size. A root whose layout params wrap content,
        // such as a dialog window, is measured with AT_MOST instead, so it keeps its own smaller
        // size.
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = root.getLayoutParams();
        boolean wrapWidth = params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, wrapWidth ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, wrapHeight ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private void check(View root, String path) throws Exception {
        // The bitmap is at least 1 x 1 px, because a zero-size bitmap cannot be created, and a 0
        // px window still gets a picture and is checked.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = String.format("target/walk/%03d.png", pictures++);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screens.println(file + " " + path);
        List<View> views = new ArrayList<>();
        // Non-empty texts are collected along with controls, so both get the size and position
        // checks.
        collectControls(root, views, true);
        for (View view : views) {
            String where = path + " : " + label(view);
            // A view with zero size is reported once, and its other checks are skipped because its
            // centre means nothing.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                faults.add("0 px: " + where);
                continue;
            }
            // centreOnScreen first scrolls the view's parents to show it. A view below the fold of
            // a scrolling parent is therefore not reported as off the screen.
            int[] centre = centreOnScreen(root, view);
            int x = centre[0];
            int y = centre[1];
            if (!onScreen(root, x, y)) {
                // A view off the screen inside a translated parent is taken to be in a closed
                // drawer and is not reported.
                if (!inDrawer(view)) {
                    faults.add("off the screen: " + where + " at " + x + "," + y);
                }
            } else if (isControl(view) && !reaches(touchTarget(root, x, y), view)) {
                faults.add("not reached by a touch: " + where + " at " + x + "," + y);
            }
        }
    }

    /**
     * A row of an adapter view counts as a control when its list has an item click listener, even
     * if the row itself is not clickable.
     */
    private static boolean isControl(View view) {
        return view.isEnabled() && (view.isClickable() || view instanceof AbsSeekBar
                || view.getParent() instanceof AdapterView && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null);
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE is skipped together with all
     * its children. With texts set, non-empty TextViews are collected as well.
     */
    private static void collectControls(View view, List<View> controls, boolean texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isControl(view) || texts && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            controls.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof AbsSeekBar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectControls(((ViewGroup) view).getChildAt(i), controls, texts);
            }
        }
    }

    /**
     * Walks up the parents from the touched view. The touch reaches the control if the control is
     * the touched view or one of its ancestors. A list row also counts as reached when its
     * AdapterView parent took the touch, since lists handle touches for their rows.
     */
    private static boolean reaches(View target, View control) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        return target == control.getParent() && target instanceof AdapterView;
    }

    /** A drawer that code has slid aside (a translated parent) shows its controls when it is opened. */
    private static boolean inDrawer(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A non-zero translation anywhere up the chain, including on the view itself, counts.
            if (v.getTranslationX() != 0 || v.getTranslationY() != 0) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls each scrolling parent so that the view shows, as a finger would. */
    private static void bringOnScreen(View root, View view) {
        // Asks the scrolling parents to bring the whole view rectangle into sight at once; true
        // means immediate, with no animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            // Where an ancestor sits directly in a list, the list selects that row's position so
            // the row is laid out inside it.
            if (v.getParent() instanceof AbsListView) {
                ((AbsListView) v.getParent()).setSelection(((AbsListView) v.getParent()).getPositionForView(v));
            }
        }
        // A new layout is needed so that getLocationInWindow reads the scrolled positions.
        layout(root);
    }

    /** The view's centre in its window once each scrolling parent shows it, as a finger would find it. */
    private static int[] centreOnScreen(View root, View view) {
        bringOnScreen(root, view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 100 x 40 view at 20,300 has its centre at 70,320.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static boolean onScreen(View root, int x, int y) {
        // The bounds are half-open, so on a root 1480 px wide, x = 1480 is already off the screen.
        return x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight();
    }

    private static void tap(View root, View control) {
        // A centre that stays off the screen after scrolling is not tapped at all, and check
        // reports it on its own.
        int[] centre = centreOnScreen(root, control);
        int x = centre[0];
        int y = centre[1];
        if (!onScreen(root, x, y)) {
            return;
        }
        long time = SystemClock.uptimeMillis();
        // Sends a down event, then an up event 50 ms later, both at the centre and through the
        // root, as a finger tap would. The looper then runs so the click the view posts on the up
        // event takes place.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The view that takes a touch at x, y: the chain of each group's first touch target. */
    private static View touchTarget(View root, float x, float y) throws Exception {
        long time = SystemClock.uptimeMillis();
        // A real down event makes each ViewGroup record which child took the touch.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // mFirstTouchTarget is the private head of each group's list of children holding the
        // touch. It is read by reflection because no public method exposes it.
        Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        first.setAccessible(true);
        View view = root;
        // Follows each group's first target down the tree. The view where this stops, either a
        // plain view or a group with no target, took the touch.
        while (view instanceof ViewGroup && first.get(view) != null) {
            Object target = first.get(view);
            Field child = target.getClass().getDeclaredField("child");
            child.setAccessible(true);
            view = (View) child.get(target);
        }
        // A cancel ends the probe gesture, so no click fires and the groups clear their targets
        // before the next probe.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, x, y, 0));
        return view;
    }

    private static String label(View view) {
        // Builds a name from the view's class, its id entry name and its text, such as
        // Button#ok_button"OK". The name is used in paths, fault messages and dialog keys.
        String name = view.getClass().getSimpleName();
        // An id of 0 or below means the view has no id. Ids not defined as resources have no entry
        // name, so the lookup throws and the number is shown instead.
        if (view.getId() > 0) {
            try {
                name += "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name += "#" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name += "\"" + ((TextView) view).getText() + "\"";
        }
        return name;
    }
}
