package sa.talrolor.base.array;

import java.util.Collection;

public class ArrayUtils {

    /**
     * True only for a list that exists and holds at least one element.
     */
    public static boolean isNotNull(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
