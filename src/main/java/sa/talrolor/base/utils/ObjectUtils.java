/*
 * Null test as a method: true only for a null reference.
 */
package sa.talrolor.base.utils;

public class ObjectUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }
}
