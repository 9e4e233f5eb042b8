package e;

import e.p.c.a_2;

public class f {

    /** A holder that calls i() once, on first use, and keeps the value. */
    public static <T> Object a(a_2<? extends T> init) {
        return new L<T>(init);
    }

    private static final class L<T> implements a_2<T> {
        private a_2<? extends T> init;
        private T value;

        L(a_2<? extends T> init) {
            this.init = init;
        }

        @Override
        public synchronized T i() {
            if (init != null) {
                value = init.i();
                init = null;
            }
            return value;
        }
    }
}
