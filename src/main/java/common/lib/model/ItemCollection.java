package common.lib.model;

/** A read-only collection of model items. */
public interface ItemCollection<T> extends Iterable<T> {
}
