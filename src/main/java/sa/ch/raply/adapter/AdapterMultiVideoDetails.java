/*
 * Gives a pager one FragmentVideos page per video in the given list. getItem creates each page
 * once and caches it by position in a map, so repeated requests for a position return the same
 * fragment; getCount follows the list's current size.
 */
package sa.ch.raply.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import sa.talrolor.base.retrofit.VideoServerModel;
import sa.ch.raply.fragments.FragmentVideos;

public class AdapterMultiVideoDetails extends FragmentStatePagerAdapter {
    private final ArrayList<VideoServerModel> mVideoList;
    private final HashMap<Integer, Fragment> mFragmentVideos;

    public AdapterMultiVideoDetails(FragmentManager manager, ArrayList<VideoServerModel> list) {
        super(manager);
        mVideoList = list;
        mFragmentVideos = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        // The cache is keyed by position and never cleared. Reordering the list therefore does not
        // replace a page already built for that position.
        if (!mFragmentVideos.containsKey(position)) {
            mFragmentVideos.put(position, FragmentVideos.newInstance(mVideoList.get(position)));
        }

        return mFragmentVideos.get(position);
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }
}
