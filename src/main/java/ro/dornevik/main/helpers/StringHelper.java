package ro.dornevik.main.helpers;

import java.util.Locale;

/**
 * Formats the texts that labels, titles and dates show.
 */
public class StringHelper {

    /**
     * Puts the first character in upper case and keeps the rest: "today" gives "Today" and "mar."
     * gives "Mar.". Null and "" come back as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
