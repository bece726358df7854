/*
 * Static list of thirteen drawable ids, filled once when the class loads. The order is the same as
 * the GroundTexture3DTypes ids, so list index i gives the image for texture id i.
 */
package hu.ralnovik.userinterface;

import hu.ralnovik.R;

import java.util.ArrayList;

public class GroundTextures {

    public static ArrayList<Integer> imageIds = new ArrayList<>();
    static {
        imageIds.add(R.drawable.drha);
        imageIds.add(R.drawable.dr1);
        imageIds.add(R.drawable.dr2);
        imageIds.add(R.drawable.dr3);
        imageIds.add(R.drawable.dr4);
        imageIds.add(R.drawable.dr5);
        imageIds.add(R.drawable.dr6);
        imageIds.add(R.drawable.dr7);
        imageIds.add(R.drawable.dr8);
        imageIds.add(R.drawable.dr9);
        imageIds.add(R.drawable.dr10);
        imageIds.add(R.drawable.dr11);
        imageIds.add(R.drawable.dr12);
    }

    /**
     * Returns the shared static list itself, so any change a caller makes is seen by every other
     * caller.
     */
    public static ArrayList<Integer> getImagesList() {
        return imageIds;
    }

}
