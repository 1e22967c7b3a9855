/*
 * Leaderboard screen: a view pager holds three leaderboard fragments, each given a different start
 * timestamp, with tabs linked to the pager, and the back icon finishes the screen.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.ch.raply.adapter.LeaderViewPagerAdapter;
import sa.ch.raply.fragments.FragmentLeaderboard;

public class ActivityLeaderBoard extends BaseSimpleActivity{

	@BindView(R.id.back_button)
	ImageView mBackImageView;

	@BindView(R.id.tabs)
	TabLayout mTabsLayout;

	@BindView(R.id.viewPager)
	ViewPager mViewPager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_leaderboard);
		ButterKnife.bind(this);
		registerClick(mBackImageView);

		// Both offsets are taken from one clock reading; e.g. at 3,000,000,000 ms the tabs get
		// 2,478,000,000, 912,000,000 and 0.
		final  long todayTime = System.currentTimeMillis();

		mViewPager.setAdapter(
				new LeaderViewPagerAdapter(getSupportFragmentManager(),
						new Fragment[]{
								FragmentLeaderboard.newInstance(todayTime - 522000000L),
								FragmentLeaderboard.newInstance(todayTime - 2088000000L),
								FragmentLeaderboard.newInstance(0L)
						}));
		// The tabs are built from the pager's adapter, so their order follows the fragment array.
		mTabsLayout.setupWithViewPager(mViewPager);
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}

	@Override
	public void onClick(View v) {

		if(mBackImageView == v){
			finish();
		}
	}
	public static void openActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ActivityLeaderBoard.class));
	}

}
