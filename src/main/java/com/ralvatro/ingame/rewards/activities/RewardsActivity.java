/*
 * Hosts the rewards screen, a swipe pager whose first page is the rewards overview fragment, with
 * a top menu and progress bar bound from the layout. The inner adapter keeps a list of page
 * fragments and a child index that decides whether a second page exists and which fragment fills
 * it. Back presses off the main page return to it, and invite clicks from the overview open a
 * Branch share sheet whose chosen channel is reported to DataManager.
 */
package com.ralvatro.ingame.rewards.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.rewards.fragments.RewardsOverviewFragment;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RewardsActivity extends BaseFragmentActivity implements RewardsOverviewFragment.RewardsOverviewFragmentListener {

	/**
	 * Position of the main page in the pager and of the overview fragment in the adapter's list;
	 * both are 0 here.
	 */
	private final int MAIN_PANEL_INDEX = 0;

	@BindView(R.id.rewards_pager)
	protected SmoothViewPager pager;

	@BindView(R.id.progress_bar)
	protected ProgressBarView progressBar;

	@BindView(R.id.top_menu_container)
	protected TopMenu topMenu;

	private RewardsPagerAdapter pagerAdapter;

	@Override
	public void onBackPressed(){
		if(pager.getCurrentItem() == MAIN_PANEL_INDEX){  // back button clicked from main panel
			super.onBackPressed();
		}
		else {  // back button clicked from panels other than the main panel
			pager.setCurrentItem(MAIN_PANEL_INDEX);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks it up; binding must
		// follow setContentView, and the top menu calls need the bound view.
		ThemeHelper.setTheme(this, "golfchannel");
		setContentView(R.layout.rewards);
		ButterKnife.bind(this);
		topMenu.loadSidebar(this);
		topMenu.loadRewards();

		pagerAdapter = new RewardsPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onInviteFriendsClicked() {
		// Builds a shareable object keyed by the current user's id, with their display name as
		// metadata, then shows the share sheet with four preferred channels; only the
		// channel-selected callback does any work.
		BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
				.setCanonicalIdentifier(appData.getUser().getId())
				.setTitle("Join FanBeat!")
				.setContentDescription("Your friend has invited you to play FanBeat!")
				.addContentMetadata("username", appData.getUser().getDisplayUsername());
		ShareSheetStyle shareSheetStyle = new ShareSheetStyle(this, "Join FanBeat!", "Your friend has invited you to play FanBeat!")
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
				.addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE);
		branchUniversalObject.showShareSheet(this,
				new LinkProperties().setFeature("sharing"),
				shareSheetStyle,
				new Branch.BranchLinkShareListener() {
					@Override
					public void onShareLinkDialogLaunched() {

					}

					@Override
					public void onShareLinkDialogDismissed() {

					}

					@Override
					public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {

					}

					@Override
					public void onChannelSelected(String channelName) {
						// Reports the picked channel to the data layer and only logs the outcome;
						// a failure is logged by its message and not shown to the user.
						DataManager.getInstance().handleSharedLink(channelName).subscribe(
										userRewards -> Timber.i("Successfully handled sharing to "+channelName),
										e->Timber.e(e.getMessage()));
					}
				});


	}

	@Override
	public void onPause() {
		progressBar.hide();
		super.onPause();
	}

	@Override
	public void onReload() {
		// Delegates to the adapter, which reloads each overview fragment in its list.
		pagerAdapter.onReloadRewards();
	}

	/**
	 * Pages come from views: page 0 is always views[0] and page 1, when present, is
	 * views[currentChildIndex]. With only the overview added in initialize and the index left at
	 * 0, the pager shows one page.
	 */
	private class RewardsPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> views;
		private int currentChildIndex;

		public RewardsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			initialize();
		}

		public void addView(Fragment view) {
			this.views.add(view);

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Example: index 0 gives one page; setCurrentChildIndex(2) gives two pages, the second
			// being views.get(2), so that index must already exist in views.
			return currentChildIndex == MAIN_PANEL_INDEX ? 1 : 2;
		}

		public int getCurrentChildIndex(){
			return currentChildIndex;
		}

		@Override
		public Fragment getItem(int i) {
			return views.get(i == MAIN_PANEL_INDEX ? MAIN_PANEL_INDEX : currentChildIndex);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so a new
			// currentChildIndex swaps the second page's fragment instead of keeping the old one.
			return POSITION_NONE;
		}

		public void initialize() {
			views = new ArrayList<Fragment>();

			addView(RewardsOverviewFragment.newInstance());

			currentChildIndex = MAIN_PANEL_INDEX; // initialize the child index to the main panel
		}

		public void onReloadRewards(){
			for(Fragment fragment : views)
				if(fragment instanceof RewardsOverviewFragment)
					((RewardsOverviewFragment)fragment).reloadRewards();
		}

		public void removeViewAtIndex(int pos) {
			// Later fragments shift down by one, so a currentChildIndex above pos now points at a
			// different fragment.
			views.remove(pos);

			this.notifyDataSetChanged();
		}

		public void setCurrentChildIndex(int index){
			currentChildIndex = index;
			this.notifyDataSetChanged();
		}

	}

}
