/*
 * Converts between density-independent pixels, scale-independent pixels and raw pixels, using the
 * DisplayMetrics fetched from InjectUtils on every call. Float overloads scale exactly. Int
 * overloads add 0.5 before the cast, so positive results round to the nearest pixel.
 */
package sa.talrolor.base.utils;

public class UnitUtils {

  // DP -> PX
  public static float dpToPx(final float dp) {
    return dp * InjectUtils.getDisplayMetrics().density;
  }

  // DP -> PX
  public static int dpToPx(final int dp) {
    // With density 2.75, 10 dp is 27.5, which plus 0.5 becomes 28 after truncation.
    return (int) (dp * InjectUtils.getDisplayMetrics().density + 0.5f);
  }

  // PX -> DP
  public static float pxToDp(final float px) {
    return px / InjectUtils.getDisplayMetrics().density;
  }

  // PX -> DP
  public static int pxToDp(final int px) {
    return (int) (px / InjectUtils.getDisplayMetrics().density + 0.5f);
  }

  // SP -> PX
  public static float spToPx(final float sp) {
    return sp * InjectUtils.getDisplayMetrics().scaledDensity;
  }

  // SP -> PX
  public static int spToPx(final int sp) {
    return (int) (sp * InjectUtils.getDisplayMetrics().scaledDensity + 0.5f);
  }

  // PX -> SP
  public static float pxToSp(final float px) {
    return px / InjectUtils.getDisplayMetrics().scaledDensity;
  }

  // PX -> SP
  public static int pxToSp(final int px) {
    return (int) (px / InjectUtils.getDisplayMetrics().scaledDensity + 0.5f);
  }
}
