/*
 * Shows the user's rewards as a list topped by a header view and ended by a blank footer, filled
 * from user rewards fetched through DataManager. Each fetch rebuilds the adapter's rows as
 * sections: pending and accepted invites when present, then a rewards history section that is
 * always added. Invite clicks from the header pass to the host activity, which must implement the
 * listener interface declared at the end.
 */
package com.ralvatro.ingame.rewards.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Invitation;
import com.ralvatro.ingame.common.models.UserRewardTransaction;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.rewards.adapters.RewardsTransactionListViewAdapter;
import com.ralvatro.ingame.rewards.views.RewardsOverviewHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RewardsOverviewFragment extends BaseFragment implements RewardsOverviewHeader.RewardsOverviewHeaderListener {

	@BindView(R.id.rewards_overview_transactions_list)
	protected ListView transactionsListView;

	private RewardsTransactionListViewAdapter transactionListViewAdapter;
	private RewardsOverviewFragmentListener listener;
	private RewardsOverviewHeader headerView;

	private String getTimestamp(Date date) {
		// Formats as two-digit month, day and year; a new formatter per call avoids sharing a
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
		return sdf.format(date);
	}

	private void loadRewards() {
		// processUserRewards uses headerView and transactionsListView, so this must not run before
		// onCreateView has set them.
		DataManager.getInstance(getContext()).getUserRewards(true)
						.subscribe(userRewards ->processUserRewards(userRewards));
	}

	public static RewardsOverviewFragment newInstance() {
		return new RewardsOverviewFragment();
	}

	private void processUserRewards(UserRewards userRewards){
		headerView.setCoinBalance(userRewards.getCoins());

		// The first result creates and attaches the adapter; later results clear and refill the
		// same one, reattaching it if the list has none.
		if(transactionListViewAdapter == null){
			transactionListViewAdapter = new RewardsTransactionListViewAdapter();
			transactionsListView.setAdapter(transactionListViewAdapter);
		}
		else {
			transactionListViewAdapter.reset();
			if(transactionsListView.getAdapter() == null)
				transactionsListView.setAdapter(transactionListViewAdapter);
		}

		ArrayList<Invitation> pendingInvitations = new ArrayList<Invitation>();
		ArrayList<Invitation> acceptedInvitations = new ArrayList<Invitation>();
		// Example: two pending invites, none accepted and three transactions yield spacer, Pending
		// Invites header, two rows, spacer, Rewards History header and three rows, nine rows in
		// all.
		for(Invitation invitation : userRewards.getInvitations()){
			if(invitation.getIsAccepted())
				acceptedInvitations.add(invitation);
			else
				pendingInvitations.add(invitation);
		}

		if(pendingInvitations.size() > 0) {
			transactionListViewAdapter.addSeparatorItem("Pending Invites");
			for (Invitation invitation : pendingInvitations) {
				transactionListViewAdapter.addItem("Invited " + invitation.getEmail(), 0, invitation.getCreatedDate());
			}
		}

		if(acceptedInvitations.size() > 0) {
			transactionListViewAdapter.addSeparatorItem("Accepted Invites");
			for (Invitation invitation : acceptedInvitations) {
				// Accepted invites are dated by acceptance and pending ones by creation; invite
				// rows carry 0 coins.
				transactionListViewAdapter.addItem("Invited " + invitation.getEmail(), 0, invitation.getAcceptedDate());
			}
		}

		transactionListViewAdapter.addSeparatorItem("Rewards History");
		if(userRewards.getTransactions().size() > 0) {
			for (UserRewardTransaction transaction : userRewards.getTransactions()) {
				transactionListViewAdapter.addItem(transaction.toString(), transaction.getCoins(), transaction.getCreatedDate());
			}
		}
		else{
			transactionListViewAdapter.addItem("No Recent Rewards");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host activity does not implement the
			// listener.
			listener = (RewardsOverviewFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RewardsOverviewFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.rewards_overview_fragment, null);

		headerView = (RewardsOverviewHeader) getActivity().getLayoutInflater().inflate(R.layout.rewards_overview_header, null);
		headerView.setListener(this);

		View footerView = new View(getContext());
		// 25 dp to pixels with rounding, the same conversion the adapter uses for its 20 dp
		// spacers.
		int heightPixels = (int)((25 * getContext().getResources().getDisplayMetrics().density) + 0.5f);
		footerView.setMinimumHeight(heightPixels);
		
		ButterKnife.bind(this, view);

		// Header and footer go on before processUserRewards sets the adapter; older ListView
		// versions reject addHeaderView once an adapter is set.
		transactionsListView.addHeaderView(headerView);
		transactionsListView.addFooterView(footerView);

		loadRewards();

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onInviteFriendsClicked() {
		// The listener is cleared on detach, so a click after that is dropped.
		if (listener != null) {
			listener.onInviteFriendsClicked();
		}
	}

	public void reloadRewards() {
		loadRewards();
	}

	public interface RewardsOverviewFragmentListener {
		void onInviteFriendsClicked();
	}

}
