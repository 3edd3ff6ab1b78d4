/*
 * Loads the active channels from DataManager, shows them in a list and reports the tapped channel
 * to the host activity. onAttach captures the host as the listener and onDetach drops it. Between
 * those two calls, onCreateView binds the list and starts the fetch, and the fetch result replaces
 * the list adapter when it arrives.
 */
package com.ralvatro.ingame.groups.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.games.adapters.ActiveChannelsListAdapter;

import java.util.List;

import timber.log.Timber;

public class SelectChannelFragment extends BaseFragment {

  private Channel channel;
  private ActiveChannelsListAdapter channelsListAdapter;
  private SelectChannelListFragmentListener listener;

  @BindView(R.id.create_group_channel_list) protected ListView channelList;

  public static SelectChannelFragment newInstance() {
    SelectChannelFragment fragment = new SelectChannelFragment();

    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * A fresh adapter is built for every result, so each delivery fully replaces what the list
   * showed.
   */
  private void updateChannelsAdapter(List<Channel> channels) {
    this.channelsListAdapter = new ActiveChannelsListAdapter(getContext(), channels);
    this.channelList.setAdapter(this.channelsListAdapter);
  }

  protected void fetchActiveChannels() {
    DataManager.getInstance(getContext()).getChannels(false)
      .subscribe(
        this::updateChannelsAdapter,
        throwable -> Timber.e((throwable).getMessage()));
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      this.listener = (SelectChannelFragment.SelectChannelListFragmentListener) activity;
    } catch (ClassCastException exception) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @OnItemClick(R.id.create_group_channel_list)
  public void onChannelClicked(ListView parent, View view, int position, long id) {
    // The channel is read from the adapter the list holds at tap time, so it matches the row the
    // user saw at that position.
    Channel selectedChannel = (Channel)parent.getAdapter().getItem(position);
    this.listener.onChannelClicked(selectedChannel);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.create_user_group_select_channel, parent, false);
    ButterKnife.bind(this, view);

    this.fetchActiveChannels();

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Cleared so the fragment keeps no reference to an activity it has left.
    listener = null;
  }

  public interface SelectChannelListFragmentListener {
    void onChannelClicked(Channel channel);
  }
}
