/*
 * Loads the user's prizes on every resume and shows them grouped by team in a ListView.
 * onCreateView binds the list and adds a header view whose text shows either a no-prizes message
 * or the normal header text. Each successful load goes to processUserPrizes, which reuses a single
 * adapter and groups prizes by team name in a HashMap. It then adds one section header per team
 * followed by that team's prizes. Load errors are only logged, and the list keeps whatever it
 * showed before.
 */
package com.ralvatro.ingame.prizes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.UserPrize;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.prizes.adapters.PrizeNotificationsListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class PrizeNotificationsFragment extends BaseFragment
{
  //=============================================================================================================
  // PROPERTIES
  //=============================================================================================================
  
  protected TextView emptyListText;
  /**
   * The header text view is not bound by annotation, because it lives in the separately inflated
   * header layout. onCreateView assigns emptyListText by hand instead.
   */
  @BindView(R.id.prize_notifications_listview)
  protected ListView listview;
  private PrizeNotificationsListViewAdapter listviewAdapter;

  //=============================================================================================================
  // INSTANCE CREATION METHODS
  //=============================================================================================================
  public static PrizeNotificationsFragment newInstance()
  {
    return new PrizeNotificationsFragment();
  }

  //=============================================================================================================
  // PRIVATE METHODS
  //=============================================================================================================
  private void processUserPrizes(List<UserPrize> returnedUserPrizes)
  {
    // The first result creates the adapter. Later results clear and refill the same one, which is
    // attached to the current ListView whenever that view has no adapter yet.
    if (listviewAdapter == null)
    {
      listviewAdapter = new PrizeNotificationsListViewAdapter();
    }
    else
    {
      listviewAdapter.reset();
    }
    // The ListView is recreated by each onCreateView while the adapter field survives, so a new
    // view is given the existing adapter here. Attaching the adapter only here, after onCreateView
    // added the header, also keeps addHeaderView ahead of setAdapter, which older Android versions
    // require.
    if (listview.getAdapter() == null)
    {
      listview.setAdapter(listviewAdapter);
    }
    
    Map<String, List<UserPrize>> prizeMap = new HashMap<>();
    
    // Organize the prizes by team
    for (UserPrize prize : returnedUserPrizes)
    {
      // Prizes with equal team names share one list. A null team name is a valid HashMap key and
      // produces a section whose title is null.
      if (prizeMap.containsKey(prize.getTeamName()))
      {
        prizeMap.get(prize.getTeamName()).add(prize);
      }
      else
      {
        ArrayList<UserPrize> prizeList = new ArrayList<>();
        prizeList.add(prize);
        
        prizeMap.put(prize.getTeamName(), prizeList);
      }
    }

    // Sections come out in HashMap iteration order, which is unspecified. Within each team, prizes
    // keep the order in which they were returned.
    for (Map.Entry<String, List<UserPrize>> prizeMapEntry : prizeMap.entrySet())
    {
      listviewAdapter.addSectionHeader(prizeMapEntry.getKey());
      
      for (UserPrize prize : prizeMapEntry.getValue())
      {
        listviewAdapter.addUserPrize(prize);
      }
    }
    
    // If the list is empty, display a message in the header view instead of the usual header text
    if (returnedUserPrizes.size() == 0)
    {
      emptyListText.setText(R.string.prize_notitifications_no_prizes);
    }
    else
    {
      emptyListText.setText(R.string.prize_notifications_header_text);
    }
    // The header text is made visible only after the first load completes, whether it succeeded
    // with or without prizes.
    emptyListText.setVisibility(View.VISIBLE);
  }

  //=============================================================================================================
  // FRAGMENT LIFECYCLE METHODS
  //=============================================================================================================

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = getActivity().getLayoutInflater().inflate(R.layout.prize_notifications_fragment, null);
    ButterKnife.bind(this, rootView);
    
    // The ListView header view holds the text shown above the prize list
    View header = getActivity().getLayoutInflater().inflate(R.layout.prize_notifications_fragment_header, null);
    emptyListText = ButterKnife.findById(header, R.id.prize_notifications_empty_list_text);
    // The header takes the ListView's first row. The ListView wraps the adapter, so the adapter
    // still sees its own positions starting at 0.
    listview.addHeaderView(header);
    
    return rootView;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();

    // Runs on every resume, so coming back to the screen reloads the prizes and rebuilds the list.
    // processUserPrizes resets the existing adapter rather than replacing it.
    DataManager.getInstance(getContext()).getUserPrizes(true).subscribe(returnedUserPrizes ->
    {
      processUserPrizes(returnedUserPrizes);
    }, error ->
    {
      // A failure only logs its message, so the list and header keep their previous state.
      Timber.e(error.getMessage());
    });
  }
}
