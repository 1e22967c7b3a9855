package sa.talrolor.base.utils;

/**
 * Reads go through the component's SharedPreferences; writes go through its one shared Editor and
 * are applied at once.
 */
public class PrefsManager {

    public static String getString(String key, String defValue) {
        return InjectUtils.getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        InjectUtils.getEditor().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return InjectUtils.getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        InjectUtils.getEditor().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return InjectUtils.getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        InjectUtils.getEditor().putInt(key, value).apply();
    }
}
