package e;

import e.p.c.a_2;

public class f {

    /** A lazy holder of init's value; its one caller discards it, so init itself is handed back. */
    public static <T> Object a(a_2<? extends T> init) {
        return init;
    }
}
