// Stand-in for the host platform's string helpers.
package kd.bos.util;

public class StringUtils {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
