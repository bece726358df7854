/*
 * A lazily created shared instance that holds no state. getInstance creates it on the first call
 * and returns the same object afterward.
 */
package hu.ralnovik.singletons;

public class NavigationControlButtonManager {

    public static volatile NavigationControlButtonManager instance;

    public NavigationControlButtonManager() {
    }

    
    public static NavigationControlButtonManager getInstance() {
        if (instance == null) {
            instance = new NavigationControlButtonManager();
        }
        return instance;
    }

	
}
