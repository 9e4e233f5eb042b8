package com.JalnoVo.Parole;

/** The editable definition of a field: changes go to its FieldSpec and mark the record changed. */
public class FeldBinding {
    private final TreeNode.Feld feld;

    public FeldBinding(TreeNode.Feld feld) { this.feld = feld; }

    private FieldSpec spec() { return feld.spec; }

    private void changed() {
        if (feld.record != null) feld.record.markChanged(0);
    }

    public String getLabel() { return spec().name; }
    public String getHint() { return spec().hint; }
    public byte getPriority() { return spec().priority; }
    public byte getUsage() { return spec().usage; }
    public boolean hasFlag(short f) { return spec().hasFlag(f); }
    public void setLabel(String s) { spec().name = s; changed(); }
    public void setHint(String s) { spec().hint = s; changed(); }
    public void setPriority(byte b) { spec().priority = b; changed(); }
    /** The usage spinner reports the bound usage again after bindField: no change, no mark. */
    public void setUsage(byte b) { if (spec().usage == b) return; spec().usage = b; changed(); }
    public void setFlag(short f) { spec().flags |= f; changed(); }
    public void clearFlag(short f) { spec().flags &= ~f; changed(); }
}
