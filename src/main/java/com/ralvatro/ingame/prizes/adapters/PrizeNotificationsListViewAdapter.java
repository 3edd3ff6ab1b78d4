/*
 * Backs a ListView of prizes grouped into sections, using one flat list of rows. Each
 * addSectionHeader call appends two rows, a spacer and a titled header, and records their
 * positions in two index lists. addUserPrize appends a prize row. getItemViewType classifies a
 * position by looking it up in those index lists. getView then uses that type, plus the types of
 * the neighbouring rows, to choose a layout and a first, middle, last or single background. A
 * section's prizes must be added after its header for the boundaries to be found, and reset clears
 * the rows and both index lists together.
 */
package com.ralvatro.ingame.prizes.adapters;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserPrize;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.prizes.views.PrizeNotificationsListHeader;
import com.ralvatro.ingame.prizes.views.PrizeNotificationsListItem;

import java.util.ArrayList;

public class PrizeNotificationsListViewAdapter extends BaseAdapter
{
  //=============================================================================================================
  // CONSTANTS
  //=============================================================================================================
  private static final int TYPE_ITEM = 0;
  /**
   * getItemViewType returns only these three values, 0 to 2. TYPE_MAX_COUNT is one past the
   * largest, which keeps every type below the count that getViewTypeCount reports to the ListView.
   */
  private static final int TYPE_SECTION_SPACER = 1;
  private static final int TYPE_SECTION_HEADER = 2;
  private static final int TYPE_MAX_COUNT = TYPE_SECTION_HEADER + 1;
  
  //=============================================================================================================
  // PROPERTIES
  //=============================================================================================================
  private ArrayList<ListItemData> mData;
  /**
   * Holds positions into mData rather than rows, so it stays valid only while rows are appended
   * and never removed, except through reset. contains() on it is a linear scan.
   */
  private ArrayList<Integer> mSectionSpacerSet;
  private ArrayList<Integer> mSectionHeaderSet;

  
  //=============================================================================================================
  // CONSTRUCTORS
  //=============================================================================================================
  public PrizeNotificationsListViewAdapter()
  {
    mData = new ArrayList<>();
    mSectionSpacerSet = new ArrayList<>();
    mSectionHeaderSet = new ArrayList<>();
  }
  
  
  //=============================================================================================================
  // PUBLIC METHODS
  //=============================================================================================================
  
  /**
   * Add a section separator to the list
   */
  public void addSectionHeader(String item)
  {
    // Spacer rows carry neither a title nor a prize.
    ListItemData spacerData = new ListItemData();
    mData.add(spacerData);
    // size() - 1 is the index of the row just added. On an empty adapter the spacer lands at 0 and
    // the header at 1, so the first prize goes to 2.
    mSectionSpacerSet.add(mData.size() - 1);
    
    ListItemData headerData = new ListItemData();
    headerData.setTitle(item);
    mData.add(headerData);
    mSectionHeaderSet.add(mData.size() - 1);
    
    // Every add sends its own change notification, so adding one header and three prizes notifies
    // four times.
    notifyDataSetChanged();
  }
  
  /**
   * Add a UserPrize item to the end of the list
   * @param prize UserPrize item to add
   */
  public void addUserPrize(UserPrize prize)
  {
    ListItemData data = new ListItemData();
    data.setUserPrize(prize);
    mData.add(data);
    
    notifyDataSetChanged();
  }
  
  //=============================================================================================================
  // OVERRIDE METHODS
  //=============================================================================================================
  
  public int getCount()
  {
    return mData.size();
  }

  /**
   * Returns the header title. It is null for spacer and prize rows, because only headers get a
   * title.
   */
  public String getItem(int position)
  {
    return mData.get(position).getTitle();
  }

  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public int getItemViewType(int position)
  {
    // Each add records a fresh index, so a position appears in at most one set. Anything not
    // recorded is treated as a prize row.
    if (mSectionSpacerSet.contains(position))
    {
      return TYPE_SECTION_SPACER;
    }
    else if (mSectionHeaderSet.contains(position))
    {
      return TYPE_SECTION_HEADER;
    }
    else
    {
      return TYPE_ITEM;
    }
  }
  
  @Override
  public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent)
  {
    android.view.View theView = convertView;
    switch (getItemViewType(position))
    {
      case TYPE_ITEM:
        // A recycled view of another class is discarded and a new item layout is inflated, so the
        // cast below holds.
        if (theView == null || !(theView instanceof PrizeNotificationsListItem))
        {
          theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prize_notifications_list_item, parent, false);
        }
        
        PrizeNotificationsListItem prizeItem = (PrizeNotificationsListItem)theView;
        prizeItem.setUserPrize(mData.get(position).getUserPrize());
        
        // Set the correct background drawable depending on whether this item is the only one in the section, the first item, the last item or in the
        // middle of the section
        int bgResource;
        // A lone item is both the start and the end of its section, so it must be tested first.
        // Otherwise the start branch would catch it. For example, with rows spacer 0, header 1,
        // prizes 2 and 3, spacer 4, header 5, prize 6: row 2 gets the first background, row 3 the
        // last, and row 6 the single one.
        if (isOnlyItemInSection(position))
        {
          bgResource = R.drawable.bg_prize_notifications_single_list_item;
        }
        else if (isMiddleOfSection(position))
        {
          bgResource = R.drawable.bg_prize_notifications_middle_list_item;
        }
        else if (isStartOfSection(position))
        {
          bgResource = R.drawable.bg_prize_notifications_first_list_item;
        }
        else if (isEndOfSection(position))
        {
          bgResource = R.drawable.bg_prize_notifications_last_list_item;
        }
        else
        {
          bgResource = R.drawable.bg_prize_notifications_single_list_item;
        }
        theView.setBackground(theView.getResources().getDrawable(bgResource));

        break;
        
      case TYPE_SECTION_SPACER:
        // This is a spacer to provide vertical padding between sections
        // Just create a normal view with a fixed height

        // Convert 20dp to pixel
        final float scale = parent.getContext().getResources().getDisplayMetrics().density;
        // Converts 20dp to pixels, with the 0.5 rounding to the nearest pixel. At density 2.0 this
        // gives (int) 40.5 = 40 pixels.
        int dpAsPixels = (int) (20 * scale + 0.5f);
        // Spacers are built fresh on every call and convertView is never reused here.
        theView = new android.view.View(parent.getContext());
        theView.setMinimumHeight(dpAsPixels);
        break;
        
      case TYPE_SECTION_HEADER:
        if (theView == null || !(theView instanceof PrizeNotificationsListHeader))
        {
          theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prize_notifications_list_header, parent, false);
        }
        PrizeNotificationsListHeader header = (PrizeNotificationsListHeader)theView;
        header.setTitle(mData.get(position).getTitle());
        // The header shows the first redemption text found among its own section's prizes. It is
        // hidden when none has one.
        header.setRedemptionText(getTeamRedemptionTextForGroup(position));
        break;
    }

    return theView;
  }
  
  @Override
  public int getViewTypeCount()
  {
    return TYPE_MAX_COUNT;
  }
  
  //=============================================================================================================
  // PRIVATE METHODS
  //=============================================================================================================
  
  private boolean isOnlyItemInSection(int position)
  {
    if (isStartOfSection(position))
    {
      return isEndOfSection(position);
    }
    
    return false;
  }
  
  private boolean isMiddleOfSection(int position)
  {
    return !isStartOfSection(position) && !isEndOfSection(position);
  }
  
  private boolean isStartOfSection(int position)
  {
    // Position 0 counts as a start. Otherwise an item starts a section when the row directly
    // before it is a header.
    return (position == 0) || (getItemViewType(position - 1) == TYPE_SECTION_HEADER);
  }
  
  private boolean isEndOfSection(int position)
  {
    // An item ends its section when it is the last row or the next row is the following section's
    // spacer.
    return ((position + 1) == mData.size()) || (getItemViewType(position + 1) == TYPE_SECTION_SPACER);
  }
  
  private String getTeamRedemptionTextForGroup(int position)
  {
    String returnText = "";
    
    // Walks forward from the row after the header and stops at the first non-empty text, the next
    // non-item row, or the end of the data. For a header at 1 with prizes at 2 and 3, where only
    // prize 3 has text, the result is prize 3's text. If no prize has text, the result stays "".
    for (int i = position + 1; (StringUtil.isEmptyOrNull(returnText)) && (i < mData.size()) && (getItemViewType(i) == TYPE_ITEM); i++)
    {
      ListItemData data = mData.get(i);
      if (data != null)
      {
        if ((data.getUserPrize() != null) && !StringUtil.isEmptyOrNull(data.getUserPrize().getTeamRedemptionText()))
        {
          returnText = data.getUserPrize().getTeamRedemptionText();
        }
      }
    }
    
    return returnText;
  }

  
  //=============================================================================================================
  // PUBLIC METHODS
  //=============================================================================================================
  public void reset()
  {
    // The index lists hold positions into mData and must be cleared with it. A change
    // notification is sent afterwards.
    mData.clear();
    mSectionSpacerSet.clear();
    mSectionHeaderSet.clear();
    
    notifyDataSetChanged();
  }
  
  //=============================================================================================================
  // PRIVATE CLASSES
  //=============================================================================================================
  private class ListItemData
  {
    /**
     * Set only on header rows.
     */
    private String title;
    /**
     * Set only on prize rows, and it may be null if addUserPrize was given null. In that case the
     * item view shows blank fields.
     */
    private UserPrize userPrize;
    
    public String getTitle()
    {
      return title;
    }
    
    public UserPrize getUserPrize()
    {
      return userPrize;
    }
    
    public void setTitle(String title)
    {
      this.title = title;
    }
    
    public void setUserPrize(UserPrize userPrize)
    {
      this.userPrize = userPrize;
    }
  }

}
