package common.base.data;

import java.util.LinkedHashSet;

/** A set of items that keeps their insertion order. */
public class ItemSet<T> extends LinkedHashSet<T> {
}
