package sa.ch.raply;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import sa.ch.raply.fragments.FragmentVideos;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;

/** A video put on the server by another phone, and the pager opened on it as the feed opens it. */
final class VideoPages {

    private VideoPages() {
    }

    static JsonObject saveJson(String email, String title) throws Exception {
        return new JsonParser().parse(Backend.saveVideo(email, title, true)).getAsJsonObject().getAsJsonObject("Result");
    }

    static VideoServerModel save(String email, String title) throws Exception {
        return InjectUtils.getGsonObj().fromJson(saveJson(email, title), VideoServerModel.class);
    }

    /** The pager on one video, once its page has loaded the likes and comments. */
    static ActivityMultiVideoDetails open(VideoServerModel video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMultiVideoDetails.class).putExtra("INDEX_IK", 0)
                .putExtra("VIDEOS_IK", InjectUtils.getGsonObj().toJson(Collections.singletonList(video)));
        ActivityMultiVideoDetails pager = Robolectric.buildActivity(ActivityMultiVideoDetails.class, intent).setup().get();
        RecyclerView comments = page(pager).findViewById(R.id.feeds_recycler_view);
        assertTrue(Backend.idleUntil(() -> comments.getAdapter() != null, 20000));
        return pager;
    }

    static View page(ActivityMultiVideoDetails pager) {
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments())
            if (fragment instanceof FragmentVideos)
                return fragment.getView();
        throw new AssertionError("no video page");
    }
}
