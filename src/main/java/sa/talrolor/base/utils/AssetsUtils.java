/*
 * Reads a bundled asset file, through the component's AssetManager, into a String.
 */
package sa.talrolor.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {

    /**
     * Returns the whole asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String getJson(String name) {
        try {
            InputStream is = InjectUtils.getAssets().open(name);
            // The buffer is sized from available(). The loop below keeps reading until the buffer
            // is full or read returns -1, since one read may return fewer bytes.
            byte[] buffer = new byte[is.available()];
            int read = 0;
            while (read < buffer.length) {
                int count = is.read(buffer, read, buffer.length - read);
                if (count < 0) break;
                read += count;
            }
            is.close();
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
