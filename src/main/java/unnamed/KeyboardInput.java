package unnamed;

import android.view.KeyEvent;
import android.view.View;

import math.geom2d.Point2D;

/**
 * Track input of LocationKeyboardDriver, on the meter grid (x north, y east): each press of an
 * arrow key moves the point one metre that way.
 */
public class KeyboardInput implements View.OnKeyListener {
    public double x = 0;
    public double y = 0;

    public Point2D getCurrentPoint() {
        return new Point2D(x, y);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                x += 1;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                x -= 1;
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                y += 1;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                y -= 1;
                return true;
            default:
                return false;
        }
    }
}
