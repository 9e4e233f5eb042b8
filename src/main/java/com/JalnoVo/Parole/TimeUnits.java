package com.JalnoVo.Parole;

public final class TimeUnits {
    /** Seconds per unit, one per name in R.array.unitsZeit: second, minute, hour, day. */
    public static final float[] standard = {1f, 60f, 3600f, 86400f};
}
