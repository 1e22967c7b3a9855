/*
 * Keeps the signed-in user's session in persistent preferences through static PrefsManager reads
 * and writes, each tied to a fixed key. Getters differ in their default when a key is missing:
 * email, name and the qetchapp value give null, other strings give an empty string, the login flag
 * gives false and the first-launch flag gives true.
 */
package sa.talrolor.base.utils;

public class UserAuth {

    public static boolean isLogin() {
        return PrefsManager.getBoolean("IS_LOGGED_IN_KEY", false);
    }

    public static void setUserId(String id) {
        PrefsManager.putString("user_id", id);
    }

    public static void setEmail(String email) {
        PrefsManager.putString("USER_EMAIL_KEY", email);
    }

    public static void setQetchapp(String qetchapp) {
        PrefsManager.putString("QR_OF_QETCHAPP", qetchapp);
    }

    public static String getQetchapp() {
        return PrefsManager.getString("QR_OF_QETCHAPP", null);
    }

    /**
     * The key is whatever value setQetchapp last stored, so setQetchapp must run first. Changing
     * that value later makes getQr read a different entry.
     */
    public static void setQr(String qr) {
        PrefsManager.putString(getQetchapp(), qr);
    }

    public static String getQr() {
        return PrefsManager.getString(getQetchapp(), null);
    }

    public static void setPhoneNumber(String number) {
        PrefsManager.putString("PHONE_NUMBER_KEY", number);
    }

    public static String getPassword() {
        return PrefsManager.getString("USER_PASSWORD_KEY", "");
    }

    public static void setPassword(String password) {
        PrefsManager.putString("USER_PASSWORD_KEY", password);
    }

    public static String getEmail() {
        return PrefsManager.getString("USER_EMAIL_KEY", null);
    }

    public static void setIsUserLoggedIn(boolean bool) {
        PrefsManager.putBoolean("IS_LOGGED_IN_KEY", bool);
    }

    public static String getUserId() {
        return PrefsManager.getString("user_id", "");
    }

    public static String getUserToken() {
        return PrefsManager.getString("USER_AUTH_TOKEN", "");
    }

    public static void setAuthToken(String token) {
        PrefsManager.putString("USER_AUTH_TOKEN", token);
    }

    /**
     * Blanks the token, password, role, name and image, then clears the login flag. The user id,
     * email, phone number, qetchapp and QR entries and the first-launch flag survive logout.
     */
    public static void logout() {
        PrefsManager.putString("USER_AUTH_TOKEN", "");
        PrefsManager.putString("USER_PASSWORD_KEY", "");
        PrefsManager.putString("USER_ROLE", "");
        PrefsManager.putString("USER_NAME", "");
        PrefsManager.putString("USER_IMAGE", "");
        setIsUserLoggedIn(false);
    }

    public static void setRole(String role) {
        PrefsManager.putString("USER_ROLE", role);
    }

    public static void setName(String name) {
        PrefsManager.putString("USER_NAME", name);
    }

    public static String getName() {
        return PrefsManager.getString("USER_NAME", null);
    }

    public static String getPhoneNumber() {
        return PrefsManager.getString("PHONE_NUMBER_KEY", "");
    }

    public static void setImageUrl(String url) {
        PrefsManager.putString("USER_IMAGE", url);
    }

    public static String getImageUrl() {
        return PrefsManager.getString("USER_IMAGE", "");
    }

    public static boolean isFirstLaunch() {
        return PrefsManager.getBoolean("IS_FIRST_LAUNCH", true);
    }

    public static void setFirstLaunch(boolean bool) {
        PrefsManager.putBoolean("IS_FIRST_LAUNCH", bool);
    }
}
