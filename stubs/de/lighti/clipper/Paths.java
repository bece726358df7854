// Stand-in for the de.lighti.clipper library (Paths), written from the app's callers only.
package de.lighti.clipper;

import java.util.ArrayList;

/**
 * A list of paths.
 */
public class Paths extends ArrayList<Path> {

    public Paths() {
        super();
    }
}
