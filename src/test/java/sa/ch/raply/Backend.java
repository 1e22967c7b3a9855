package sa.ch.raply;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sa.talrolor.base.utils.InjectUtils;
import standin.StandInServer;

/**
 * The stand-in server for the tests and the start: one per JVM on a free loopback port, and the
 * JVM's http and https proxy settings pointed at it, so the app's own urls reach it. Plus plain HTTP calls that
 * put data on it as another phone would, and a wait that runs the main looper.
 */
public final class Backend {

    public static final String API = "http://api.raply.example/";
    public static final String STREAM = "http://stream.video-service.example/";

    private static StandInServer sServer;

    private Backend() {
    }

    public static synchronized StandInServer start() {
        if (sServer == null) {
            try {
                sServer = new StandInServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sServer.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(sServer.httpsProxyPort()));
        }
        return sServer;
    }

    public static String post(String url, String json) throws IOException {
        return call(new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), json)).build());
    }

    public static String get(String url) throws IOException {
        return call(new Request.Builder().url(url).build());
    }

    private static String call(Request request) throws IOException {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful())
                throw new IOException(response.code() + " " + body);
            return body;
        }
    }

    /** Signs the user up and saves one video of his through the streaming server's parts and save-video. */
    public static String saveVideo(String email, String title, boolean isPublic) throws IOException {
        post(API + "api/enjoyers/signup", "{\"enjoyer\":{\"emailAddress\":\"" + email + "\",\"userName\":\""
                + email.split("@")[0] + "\",\"firstName\":\"" + email.split("@")[0] + "\"}}");
        String prefix = "p" + System.nanoTime();
        RequestBody part = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "take.mp4.part1", RequestBody.create(MediaType.parse("video/mp4"), new byte[64]))
                .build();
        call(new Request.Builder().url(STREAM + "upload-part?prefix=" + prefix + "&contentType=video").post(part).build());
        return post(STREAM + "save-video", "{\"videoPrefix\":\"" + prefix + "\",\"videoFile\":\"take.mp4\",\"userId\":\""
                + email + "\",\"videoTitle\":\"" + title + "\",\"isPublic\":" + isPublic + ",\"videoLength\":3000}");
    }

    /** Points the app's http proxy at a closed port until close(), so each call to the server fails. */
    public static AutoCloseable offline() throws IOException {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        OkHttpClient app = (OkHttpClient) InjectUtils.getNetworkObj().callFactory();
        app.connectionPool().evictAll();
        return () -> {
            System.setProperty("http.proxyPort", port);
            app.connectionPool().evictAll();
        };
    }

    /** Runs the main looper, its clock along with real time, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
