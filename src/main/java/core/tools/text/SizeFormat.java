package core.tools.text;

import java.util.Locale;

public final class SizeFormat {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    /** 512 gives "512 B", 1536 gives "1.5 KB". */
    public static String format(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        double v = bytes / 1024.0;
        int u = 0;
        while (v >= 1024 && u < UNITS.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.getDefault(), (v < 10) ? "%.1f %s" : "%.0f %s", v, UNITS[u]);
    }
}
