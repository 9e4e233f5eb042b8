package core.base.format;

/**
 * Maps selector positions to values (in base units, e.g. seconds) and back. Position i is one of
 * unit i; from there to position i + 1 the value grows linearly to one of the next unit.
 */
public class UnitConverter {

    public static class UnitValue {
        public final float value;
        public final float position;
        private final String text;

        UnitValue(float value, float position, String text) {
            this.value = value;
            this.position = position;
            this.text = text;
        }

        /** The value in its largest fitting unit, with the unit's name. */
        @Override
        public String toString() {
            return text;
        }
    }

    private final float[] units;
    private final String[] names;

    /** units: size of each unit in base units, ascending; names: one name per unit. */
    public UnitConverter(float[] units, String[] names) {
        this.units = units;
        this.names = names;
    }

    /** The value at a position, snapped to whole units of its unit (at least one of the smallest). */
    public UnitValue fromPosition(float position) {
        float v = valueAt(position);
        float u = units[unitOf(v)];
        return fromValue(Math.max(1, Math.round(v / u)) * u);
    }

    public UnitValue fromValue(float value) {
        int i = unitOf(value);
        float position = i + (value / units[i] - 1) / (ratio(i) - 1);
        return new UnitValue(value, position, Math.round(value / units[i]) + " " + names[i]);
    }

    /** For positions up to 0: the part of one smallest unit that the value there reaches. */
    public float fractionalPosition(float position) {
        return valueAt(position) / units[0];
    }

    private float valueAt(float position) {
        int i = Math.max(0, Math.min(units.length - 1, (int) Math.floor(position)));
        return units[i] * (1 + (position - i) * (ratio(i) - 1));
    }

    /** The largest unit not above the value, else the smallest. */
    private int unitOf(float value) {
        int i = units.length - 1;
        while (i > 0 && units[i] > value)
            i--;
        return i;
    }

    /** Next unit over this one; the last unit repeats the step before it (10 if there is one unit). */
    private float ratio(int i) {
        if (i + 1 < units.length)
            return units[i + 1] / units[i];
        return (i > 0) ? units[i] / units[i - 1] : 10;
    }
}
