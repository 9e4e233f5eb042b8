package lib.base.events;

/** A callback for values of type T. */
public interface Callback<T> {
}
