/*
 * Fragment base keeping Listener objects in a LinkedHashSet, so insertion order is kept and
 * addListener returns false for one already present.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

public abstract class ListenerFragment<S> extends Fragment {
    public final LinkedHashSet<Listener<S>> listeners = new LinkedHashSet<Listener<S>>();


    public boolean addListener(Listener<S> listener) {
        return this.listeners.add(listener);
    }


    public void clearListeners() {
        this.listeners.clear();
    }
}
