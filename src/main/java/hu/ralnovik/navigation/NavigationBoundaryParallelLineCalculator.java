/*
 * Holds only a listener reference; no behaviour is defined here.
 */
package hu.ralnovik.navigation;

import unnamed.NavigationListener;

public class NavigationBoundaryParallelLineCalculator {
    public NavigationListener listener;
}
