/*
 * A field definition with its value, kept in a node's FelderList and written to and read from JSON
 * with every FieldSpec part.
 */
package com.JalnoVo.Parole;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/** One entry of a FelderList: a field definition and its value. */
public class Felder extends TreeNode.Feld {

    public Felder(FieldSpec spec, String value) { super(spec, value); }

    public boolean sameAs(Felder o) {
        return o != null && spec.sameAs(o.spec) && Objects.equals(value, o.value);
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", spec.name).put("hint", spec.hint).put("flags", spec.flags)
                .put("prio", spec.priority).put("usage", spec.usage).put("value", value);
    }

    static Felder read(JSONObject o, Knoten record) {
        // A missing name or hint reads as null; flags, priority and usage are cut to short and
        // byte, so out-of-range stored numbers wrap.
        FieldSpec s = new FieldSpec(o.optString("name", null), o.optString("hint", null), (short) o.optInt("flags"));
        s.priority = (byte) o.optInt("prio");
        s.usage = (byte) o.optInt("usage");
        Felder f = new Felder(s, o.optString("value", null));
        // The record link lets later edits through FeldBinding mark the node changed.
        f.record = record;
        return f;
    }
}
