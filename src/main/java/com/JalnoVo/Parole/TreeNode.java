package com.JalnoVo.Parole;

/** A node's content; Feld is one field of a record. */
public abstract class TreeNode {

    public static class Feld {
        FieldSpec spec;
        String value;
        Knoten record;
        boolean modified;

        public Feld(FieldSpec spec, String value) {
            this.spec = spec;
            this.value = value;
        }

        public FieldSpec getSpec() { return spec; }
        public String getValue() { return value; }
        public String getDisplayText() { return value == null ? "" : value; }
        public boolean isModified() { return modified; }
        public Knoten getRecord() { return record; }
        /** The current value is the password generator's template. */
        public String getTemplate() { return value; }

        /** The first field of its record, the one a new record starts in. */
        public boolean isInitial() {
            return record != null && record.getContent().size() > 0 && record.getContent().getFeld(0) == this;
        }

        public void setValue(String v) {
            value = v;
            modified = true;
            if (record != null) record.markChanged(0);
        }
    }
}
