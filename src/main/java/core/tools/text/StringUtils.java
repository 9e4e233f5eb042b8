package core.tools.text;

public final class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Null or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /** Text for an edit field: never null, without control characters other than line feed and tab. */
    public static String clean(String s) {
        if (s == null)
            return "";
        return s.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "");
    }

    /** One-line display form: whitespace runs and line breaks become one blank, ends trimmed. */
    public static String formatForDisplay(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }
}
