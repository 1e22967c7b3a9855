package sa.talrolor.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import sa.talrolor.base.R;

/**
 * A TextView in the app's fonts. It starts in the bold font when android:textStyle asks for bold,
 * else in the regular one; setFontType switches to any font file in the assets.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyDefaultFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaultFont();
    }

    private void applyDefaultFont() {
        boolean bold = getTypeface() != null && getTypeface().isBold();
        setFontType(getResources().getString(bold ? R.string.font_bold : R.string.font_regular));
    }

    /**
     * fontPath is the font file's path inside the assets, e.g. the value of R.string.font_bold.
     */
    public void setFontType(String fontPath) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontPath));
    }
}
