/*
 * Tests ActivityPreview on takes made by TakeRecorder, whose watchPlayers and playing() report the
 * audio files currently played. The first take is made with open(true): its tuned voice plays with
 * the beat Splash.m4a, the auto tune toggle switches to the original voice and back, and a
 * confirmed share stops playback and starts ActivityVideoTitle with the take. The second, named
 * for no headphones, uses open(false): no audio plays, auto tune is refused in a dialog, saving
 * and the saved button open the title screen, and back finishes and removes the merged video.
 * showSurface gives the video view its surface and returns the ShadowMediaPlayer loaded with the
 * merged video.
 */
package sa.ch.raply;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import sa.ch.raply.model.VideoConversionModel;
import sa.ch.raply.views.TextureVideoView;

/** Job 13: the preview of a take. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void playsTheTakeWithTheBeatAndAutoTuneSwitchesTheVoice() {
        // Records a take of 1000 and turns the result intent into its model, whose paths the
        // assertions use.
        Intent intent = TakeRecorder.take(TakeRecorder.open(true), 1000);
        VideoConversionModel take = TakeRecorder.model(intent);
        // Called before the activity is built, so the players it creates are tracked.
        TakeRecorder.watchPlayers();
        ActivityPreview preview = Robolectric.buildActivity(ActivityPreview.class, intent).setup().get();
        ShadowMediaPlayer video = showSurface(preview, take);
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        String voice = new File(take.getOriginalAudioPath()).getName();
        String tuned = new File(take.getFilteredAudioPath()).getName();
        // The tuned voice is listed first, then the beat.
        assertEquals(Arrays.asList(tuned, "Splash.m4a"), TakeRecorder.playing());
        // Auto tune starts on, shown at full alpha.
        assertEquals(1f, preview.findViewById(R.id.auto_tunned_layout).getAlpha(), 0f);

        // Turning it off plays the original voice and dims the control to 0.5; a second tap
        // restores the tuned voice.
        preview.findViewById(R.id.auto_tunned_layout).performClick();
        assertEquals(Arrays.asList(voice, "Splash.m4a"), TakeRecorder.playing());
        assertEquals(0.5f, preview.findViewById(R.id.auto_tunned_layout).getAlpha(), 0f);
        preview.findViewById(R.id.auto_tunned_layout).performClick();
        assertEquals(Arrays.asList(tuned, "Splash.m4a"), TakeRecorder.playing());

        // share: confirmed, playback stops and the title screen gets the take
        preview.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles 100 so the confirmed share can stop the players and start the next screen.
        TakeRecorder.idle(100);
        assertEquals(Collections.emptyList(), TakeRecorder.playing());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        Intent title = shadowOf(preview).getNextStartedActivity();
        assertEquals(ActivityVideoTitle.class.getName(), title.getComponent().getClassName());
        VideoConversionModel sent = TakeRecorder.model(title);
        // The title screen gets the same take: prefix, auto tune flag and tuned audio path.
        assertEquals(take.getPrefix(), sent.getPrefix());
        assertTrue(sent.isAutoTunningEnabled());
        assertEquals(take.getFilteredAudioPath(), sent.getFilteredAudioPath());
    }

    @Test
    public void withoutHeadphonesAutoTuneIsRefusedSavePromptsAndBackDiscards() {
        Intent intent = TakeRecorder.take(TakeRecorder.open(false), 1000);
        VideoConversionModel take = TakeRecorder.model(intent);
        TakeRecorder.watchPlayers();
        ActivityPreview preview = Robolectric.buildActivity(ActivityPreview.class, intent).setup().get();
        ShadowMediaPlayer video = showSurface(preview, take);
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        // Without headphones only the video plays; no audio file is listed.
        assertEquals(Collections.emptyList(), TakeRecorder.playing());

        preview.findViewById(R.id.auto_tunned_layout).performClick();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("auto tune is available only with headphones", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so the next getLatestDialog returns the save confirmation.
        refused.dismiss();

        // save to gallery, confirmed: the title screen
        preview.findViewById(R.id.save_to_gallery).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TakeRecorder.idle(100);
        assertEquals(ActivityVideoTitle.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // next: straight to the title screen
        preview.findViewById(R.id.saved).performClick();
        assertEquals(take.getPrefix(), TakeRecorder.model(shadowOf(preview).getNextStartedActivity()).getPrefix());

        preview.findViewById(R.id.back).performClick();
        assertTrue(preview.isFinishing());
        // Going back finishes the screen and deletes the merged video file.
        assertFalse(new File(take.getMergedRapWithOriginalVoiceVideoPath()).exists());
    }

    /** The system hands the view its surface; the take's player then prepares and plays. */
    private static ShadowMediaPlayer showSurface(ActivityPreview preview, VideoConversionModel take) {
        TextureVideoView view = preview.findViewById(R.id.video_view);
        // The surface callback is called directly with a 320 by 480 surface, then the looper idles
        // so the player can prepare and start.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        TakeRecorder.idle(100);
        // Matches the player whose data source is built from the merged video path; the test fails
        // if none is.
        for (ShadowMediaPlayer player : TakeRecorder.PLAYERS)
            if (DataSource.toDataSource(take.getMergedRapWithOriginalVoiceVideoPath()).equals(player.getDataSource()))
                return player;
        throw new AssertionError("the take is not loaded");
    }
}
