package com.JalnoVo.Parole;

/**
 * A field's definition. Flag bits: 1 wrap, 2 parse, 4 multi-line, 16 show empty, 64 extra,
 * 256 searchable, 512 web, 1024 computed.
 */
public class FieldSpec {
    String name, hint;
    short flags;
    byte priority, usage;

    public FieldSpec(String name, String hint, short flags) {
        this.name = name;
        this.hint = hint;
        this.flags = flags;
    }

    public String getName() { return name; }
    public String getHint() { return hint; }
    public boolean hasFlag(short f) { return (flags & f) == f; }

    /** A copy under another name. */
    public FieldSpec renamed(String n) {
        FieldSpec s = new FieldSpec(n, hint, flags);
        s.priority = priority;
        s.usage = usage;
        return s;
    }

    boolean sameAs(FieldSpec o) {
        return o != null && java.util.Objects.equals(name, o.name) && java.util.Objects.equals(hint, o.hint)
                && flags == o.flags && priority == o.priority && usage == o.usage;
    }
}
