package sa.ch.raply;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Pstart): the stand-in server, then the launcher ActivitySplash with
 * RaplyApp, followed to the feed; the looper runs until the feed has loaded, what it shows is
 * printed and a PNG of the window is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        // two public videos, saved through the streaming server's save-video url as the app saves them
        Backend.saveVideo("mc.one@raply.example", "First rap", true);
        Backend.saveVideo("mc.two@raply.example", "Second rap", true);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityFeeds feeds = Robolectric.buildActivity(ActivityFeeds.class, next).setup().get();
        RecyclerView list = feeds.findViewById(R.id.feed_rv);
        Backend.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1, 20000);

        System.out.println("The feed shows:");
        print(list);
        View window = feeds.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
