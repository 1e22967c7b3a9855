package sa.talrolor.base.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import sa.talrolor.base.R;

public class FontUtils {

    /**
     * Sets the app's bold font, the asset path named by R.string.font_bold.
     */
    public static void applyAppFontBold(TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(InjectUtils.getAssets(),
                InjectUtils.getResource().getString(R.string.font_bold)));
    }
}
