package core.base.time;

/** A point in time in milliseconds since the epoch; 0 or less means unset. */
public class TimeStamp {
    private final long value;

    private TimeStamp(long value) {
        this.value = value;
    }

    public static TimeStamp of(long value) {
        return new TimeStamp(value);
    }

    public long getValue() {
        return value;
    }

    public static boolean isEmpty(TimeStamp t) {
        return t == null || t.value <= 0;
    }
}
