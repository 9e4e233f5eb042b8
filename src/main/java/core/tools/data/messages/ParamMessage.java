package core.tools.data.messages;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of typed parameters that travels in Intent extras or a Bundle. Subclasses declare
 * their parameters as fields; each one registers itself with the message it belongs to.
 */
public abstract class ParamMessage {
    /** True when the last read found at least one of the parameters. */
    public boolean valid;

    private final ArrayList<Param<?>> params = new ArrayList<>();

    public void read(Intent intent) {
        valid = intent != null && load(intent.getExtras());
    }

    public void writeIntent(Intent intent) {
        Bundle b = new Bundle();
        writeBundle(b);
        intent.putExtras(b);
    }

    /** A null Bundle keeps the defaults. */
    public void readBundle(Bundle bundle) {
        valid = load(bundle);
    }

    public void writeBundle(Bundle bundle) {
        for (Param<?> p : params)
            p.write(bundle);
    }

    private boolean load(Bundle b) {
        if (b == null)
            return false;
        boolean found = false;
        for (Param<?> p : params)
            found |= p.read(b);
        return found;
    }

    /** A parameter with key and default; get() gives the value read or set, else the default. */
    public abstract class Param<T> {
        private final String key;
        private final T def;
        private final Class<T> type;
        private T value;
        private boolean isSet;

        /** A null key is made unique from the message class and the parameter's place in it. */
        protected Param(String key, T def, Class<T> type) {
            this.key = (key != null) ? key : ParamMessage.this.getClass().getName() + "#" + params.size();
            this.def = def;
            this.type = type;
            params.add(this);
        }

        public T get() {
            return isSet ? value : def;
        }

        public void set(T v) {
            value = v;
            isSet = true;
        }

        @SuppressWarnings("deprecation")
        boolean read(Bundle b) {
            if (!b.containsKey(key))
                return false;
            Object o = b.get(key);
            if (o != null && !type.isInstance(o))
                return false;
            set(type.cast(o));
            return true;
        }

        void write(Bundle b) {
            T v = get();
            if (v instanceof Integer)
                b.putInt(key, (Integer) v);
            else if (v instanceof Boolean)
                b.putBoolean(key, (Boolean) v);
            else if (v instanceof String[])
                b.putStringArray(key, (String[]) v);
            else if (v == null || v instanceof String)
                b.putString(key, (String) v);
            else
                b.putSerializable(key, (Serializable) v);
        }
    }

    public class StringParam extends Param<String> {
        public StringParam(String key, String def) {
            super(key, def, String.class);
        }

        public StringParam() {
            this(null, null);
        }
    }

    public class IntParam extends Param<Integer> {
        public IntParam(String key, int def) {
            super(key, def, Integer.class);
        }
    }

    public class BoolParam extends Param<Boolean> {
        public BoolParam(String key, boolean def) {
            super(key, def, Boolean.class);
        }
    }

    public class StringArrayParam extends Param<String[]> {
        public StringArrayParam(String key, String[] def) {
            super(key, def, String[].class);
        }
    }
}
