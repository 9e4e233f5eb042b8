package lib.base.collections;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.RandomAccess;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable list: every change (and refresh) is reported to the listeners on the UI thread.
 * Changes may come from any thread.
 */
public class ItemList<T> extends AbstractList<T> implements RandomAccess {

    public interface Listener {
        void onListChanged();
    }

    private final ArrayList<T> items = new ArrayList<>();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean posted;

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            synchronized (ItemList.this) {
                posted = false;
            }
            for (Listener l : listeners)
                l.onListChanged();
        }
    };

    public void addListener(Listener l) {
        listeners.addIfAbsent(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    /** Rows showing this list rebind their items (the item contents changed). */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifier.run();
            return;
        }
        synchronized (this) {
            if (posted)
                return;
            posted = true;
        }
        new Handler(Looper.getMainLooper()).post(notifier);
    }

    @Override
    public synchronized T get(int index) {
        return items.get(index);
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public T set(int index, T item) {
        T old;
        synchronized (this) {
            old = items.set(index, item);
        }
        refresh();
        return old;
    }

    @Override
    public boolean add(T item) {
        synchronized (this) {
            items.add(item);
            modCount++;
        }
        refresh();
        return true;
    }

    @Override
    public void add(int index, T item) {
        synchronized (this) {
            items.add(index, item);
            modCount++;
        }
        refresh();
    }

    /** Inserts behind every item that the comparator does not put after it. */
    public void addSorted(T item, Comparator<? super T> comparator) {
        synchronized (this) {
            int lo = 0, hi = items.size();
            while (lo < hi) {
                int m = (lo + hi) >>> 1;
                if (comparator.compare(items.get(m), item) <= 0)
                    lo = m + 1;
                else
                    hi = m;
            }
            items.add(lo, item);
            modCount++;
        }
        refresh();
    }

    @Override
    public T remove(int index) {
        T old;
        synchronized (this) {
            old = items.remove(index);
            modCount++;
        }
        refresh();
        return old;
    }

    @Override
    public boolean remove(Object o) {
        synchronized (this) {
            if (!items.remove(o))
                return false;
            modCount++;
        }
        refresh();
        return true;
    }

    @Override
    public synchronized int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public void clear() {
        synchronized (this) {
            items.clear();
            modCount++;
        }
        refresh();
    }

    @Override
    public synchronized <A> A[] toArray(A[] a) {
        return items.toArray(a);
    }
}
