package sa.ch.raply;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sa.ch.raply.model.VideoConversionModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.PrefsManager;

/**
 * Records a take the way a user does: permissions granted, ActivityAskPermissions hands over to
 * ActivityRecord, start, the countdown, stop. Also keeps every MediaPlayer the app creates (each
 * local file plays as a two-minute medium) so a test can see what is playing.
 */
final class TakeRecorder {

    static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<>();

    private TakeRecorder() {
    }

    static void watchPlayers() {
        PLAYERS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
    }

    /** File names of the local files now playing. */
    static List<String> playing() {
        List<String> names = new ArrayList<>();
        for (ShadowMediaPlayer player : PLAYERS) {
            Uri uri = player.getSourceUri();
            if (player.getState() == ShadowMediaPlayer.State.STARTED && uri != null && new java.io.File(uri.getPath()).exists())
                names.add(uri.getLastPathSegment());
        }
        return names;
    }

    /** The recorder, opened from the permission screen, once the server's beat list is in and the default beat is selected. */
    static ActivityRecord open(boolean headphones) {
        Backend.start();
        watchPlayers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(headphones);
        ActivityAskPermissions ask = Robolectric.buildActivity(ActivityAskPermissions.class).setup().get();
        Intent next = shadowOf(ask).getNextStartedActivity();
        if (!ask.isFinishing() || next == null || !ActivityRecord.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("the permission screen did not hand over to ActivityRecord: " + next);
        return ready(Robolectric.buildActivity(ActivityRecord.class, next).setup().get());
    }

    static <A extends Activity> A ready(A recorder) {
        TextView beat = recorder.findViewById(R.id.audio_name);
        if (!Backend.idleUntil(() -> "Splash".contentEquals(beat.getText()) && PrefsManager.getString("BEATS_LIST_KEY", null) != null, 10000))
            throw new AssertionError("no beat list from the server or no default beat: " + beat.getText());
        return recorder;
    }

    /** Start, the 3 s countdown, a take of the given length, stop: the intent that opens the preview. */
    static Intent take(Activity recorder, long millis) {
        recorder.findViewById(R.id.start_stop).performClick();
        idle(3000 + millis);
        recorder.findViewById(R.id.start_stop).performClick();
        Backend.idleUntil(() -> shadowOf(recorder).peekNextStartedActivity() != null, 20000);
        return shadowOf(recorder).getNextStartedActivity();
    }

    static VideoConversionModel model(Intent intent) {
        return InjectUtils.getGsonObj().fromJson(intent.getStringExtra("VIDEO_MODEL_URL"), VideoConversionModel.class);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
