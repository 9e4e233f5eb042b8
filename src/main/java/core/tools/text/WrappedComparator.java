package core.tools.text;

import java.util.Comparator;

public class WrappedComparator<T> implements Comparator<T> {
    private final Comparator<T> inner;

    public WrappedComparator(Comparator<T> inner) {
        this.inner = inner;
    }

    @Override
    public int compare(T a, T b) {
        return inner.compare(a, b);
    }
}
