/*
 * Renders list tags for Html: each opening li starts a new line with a tab and a bullet, and each
 * closing ul adds a trailing newline.
 */
package sa.talrolor.base.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class UlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul") && !opening)
            output.append("\n");
        if (tag.equals("li") && opening)
            output.append("\n\t\u2022");
    }
}
