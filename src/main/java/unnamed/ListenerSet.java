package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of one kind; dispatch hands each of them, in the order added, to the callback.
 */
public class ListenerSet<L> {

    public final List<L> listeners = new ArrayList<L>();

    public void add(L listener) {
        listeners.add(listener);
    }

    public void dispatch(Callback<L> callback) {
        for (L listener : new ArrayList<L>(listeners)) {
            callback.accept(listener);
        }
    }

    public interface Callback<L> {
        void accept(L listener);
    }
}
