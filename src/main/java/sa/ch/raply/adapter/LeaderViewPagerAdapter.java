/*
 * Supplies a fixed array of fragments to a ViewPager through FragmentStatePagerAdapter, one page
 * per element. The first three pages are titled WEEKLY, MONTHLY and ALL TIME.
 */
package sa.ch.raply.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class LeaderViewPagerAdapter extends FragmentStatePagerAdapter {

    private final Fragment fragments[];

    public LeaderViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same stored instance each time the pager asks for a page.
        return fragments[position];
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "WEEKLY";
            case 1:
                return "MONTHLY";
            case 2:
                return "ALL TIME";
        }

        // Positions after 2 fall back to PagerAdapter's default title, which is null.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
