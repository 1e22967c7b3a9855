package sa.ch.raply;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * On a phone DCIM lies in the external storage directory that the provider's external-path names;
 * Robolectric puts them in two different temporary folders, new for each test. This puts them
 * together again and forgets the provider's roots cached by an earlier test.
 */
final class PublicStorage {

    private PublicStorage() {
    }

    static void align() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
