package sa.talrolor.base.utils;

public class StringUtils {

    /**
     * True for null or a zero-length string. Whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
