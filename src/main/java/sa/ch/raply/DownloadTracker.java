package sa.ch.raply;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.Collections;
import java.util.List;

/**
 * Offline copies of the HLS streams the players open. The app downloads no streams for offline
 * playback, so no uri has stream keys and every playlist is played unfiltered.
 */
public class DownloadTracker {

    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return Collections.emptyList();
    }
}
