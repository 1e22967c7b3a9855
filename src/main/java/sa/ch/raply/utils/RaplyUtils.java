package sa.ch.raply.utils;

import android.content.Context;
import android.os.Environment;

import com.amplitude.api.Amplitude;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zallatix.recorder.JNIImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.utils.InjectUtils;
import sa.ch.raply.DownloadVideoService;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.VideoConversionModel;

public class RaplyUtils {

    /**
     * Set by the splash on the very first launch and cleared by the feed once it has shown the
     * record tip.
     */
    public static boolean isFirstLaunch;

    /**
     * Beat files, by their file name. Ends with a separator so a file name can be appended.
     */
    public static final String ORIGINAL_BEATS_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Raply/beats/";

    /**
     * The processed takes and the tracks split from them; emptied by clearRecordedVideos.
     */
    private static final String RECORDED_VIDEOS_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Raply/videos/";

    /**
     * Strength handed to the native auto-tune filter.
     */
    private static final int AUTO_TUNE_DISTORTION = 1;

    public static void logAmpEvent(String eventName, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().logEvent(eventName, properties);
    }

    /**
     * Copies the bundled beat into the beats directory unless it is there already. True when the
     * beat file is available afterwards.
     */
    public static boolean addDefaultBeatToDir(String assetPath, String fileName) {
        File beatFile = new File(ORIGINAL_BEATS_DIRECTORY + fileName);
        if (beatFile.exists()) {
            return true;
        }
        try {
            copy(InjectUtils.getAssets().open(assetPath), beatFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkBeatIsAvailableToPlay(String fileName) {
        return new File(ORIGINAL_BEATS_DIRECTORY + fileName).exists();
    }

    public static void writeBeatFileBodyToDisk(BeatsObject beatsObject, ResponseBody body) {
        try {
            copy(body.byteStream(), new File(ORIGINAL_BEATS_DIRECTORY + beatsObject.getFileName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveStream(ResponseBody body, File destination) {
        try {
            copy(body.byteStream(), destination);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the recorded take to the recorded videos directory as prefix + ".mp4", rewritten with
     * its index ahead of the media data (fast start) so it can be streamed. A take that cannot be
     * rewritten is moved as it is.
     */
    public static String moveWithFastStream(String prefix, File source) {
        File directory = new File(RECORDED_VIDEOS_DIRECTORY);
        directory.mkdirs();
        File destination = new File(directory, prefix + ".mp4");
        try {
            writeMovie(MovieCreator.build(source.getAbsolutePath()), destination);
            source.delete();
        } catch (IOException e) {
            e.printStackTrace();
            source.renameTo(destination);
        }
        return destination.getAbsolutePath();
    }

    /**
     * Length of the video in milliseconds, from its movie header; 0 when the file cannot be read.
     */
    public static long getVideoLength(Context context, String videoPath) {
        try {
            IsoFile isoFile = new IsoFile(videoPath);
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            isoFile.close();
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * For a take recorded with headphones: the microphone heard only the voice, so the take's
     * sound track is written out as the voice track, and an auto-tuned copy of it is made. The
     * preview plays one of them with the beat file over the muted video. Runs on its own thread
     * and reports there.
     */
    public static void splitingVideo(final String prefix, final String videoPath, final String beatFileName, final IApiResult<VideoConversionModel> iApiResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File directory = new File(videoPath).getParentFile();
                    File voiceFile = new File(directory, prefix + "_voice.m4a");
                    File tunedVoiceFile = new File(directory, prefix + "_voice_tuned.m4a");

                    Movie voice = new Movie();
                    for (Track track : MovieCreator.build(videoPath).getTracks()) {
                        if ("soun".equals(track.getHandler())) {
                            voice.addTrack(track);
                        }
                    }
                    writeMovie(voice, voiceFile);

                    if (JNIImpl.applyFilters(AUTO_TUNE_DISTORTION, voiceFile.getAbsolutePath(), tunedVoiceFile.getAbsolutePath()) == null) {
                        iApiResult.onResult(null, "Auto-tune failed for this take");
                        return;
                    }

                    VideoConversionModel model = new VideoConversionModel();
                    model.setPrefix(prefix);
                    model.setMergedRapWithOriginalVoiceVideoPath(videoPath);
                    model.setOriginalAudioPath(voiceFile.getAbsolutePath());
                    model.setFilteredAudioPath(tunedVoiceFile.getAbsolutePath());
                    model.setRapAudioPath(ORIGINAL_BEATS_DIRECTORY + beatFileName);
                    model.setAutoTunningEnabled(true);
                    iApiResult.onResult(model, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Deletes the takes and every file made from them.
     */
    public static void clearRecordedVideos() {
        File[] files = new File(RECORDED_VIDEOS_DIRECTORY).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * 1 -> "1st", 2 -> "2nd", 3 -> "3rd", 11 -> "11th", 22 -> "22nd".
     */
    public static String getFormatedRank(int rank) {
        int lastTwoDigits = rank % 100;
        if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
            return rank + "th";
        }
        switch (rank % 10) {
            case 1:
                return rank + "st";
            case 2:
                return rank + "nd";
            case 3:
                return rank + "rd";
            default:
                return rank + "th";
        }
    }

    /**
     * The download service saves the video under its own name in DCIM/Camera and titles its
     * notifications with the url.
     */
    public static void downloadFile(String title, String url, String fileName) {
        DownloadVideoService.downloadFile(InjectUtils.getAppContext(), url);
    }

    /**
     * Closes the input. A failed copy leaves no partial file behind.
     */
    private static void copy(InputStream inputStream, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        try (InputStream input = inputStream; OutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            destination.delete();
            throw e;
        }
    }

    /**
     * Writes the index (moov) ahead of the media data, then closes the source the tracks read from.
     */
    private static void writeMovie(Movie movie, File destination) throws IOException {
        // The builder writes edit lists in the wrong time scale when the tracks' time scales
        // differ, which makes players treat the tracks as empty; without them each track starts
        // at its first sample.
        for (Track track : movie.getTracks()) {
            track.getEdits().clear();
        }
        FileOutputStream outputStream = new FileOutputStream(destination);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(outputStream.getChannel());
        } finally {
            outputStream.close();
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
