/*
 * Binds a list of Channel objects to ActiveChannelsRow views, reusing the recycled row when one is
 * passed in and inflating active_channels_row otherwise.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.games.views.ActiveChannelsRow;

import java.util.List;

public class ActiveChannelsListAdapter extends ArrayAdapter<Channel> {

    public ActiveChannelsListAdapter(Context context, List<Channel> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of active_channels_row to be an ActiveChannelsRow, since any
        // recycled view came from that layout.
        ActiveChannelsRow row = (ActiveChannelsRow)convertView;

        if (row == null) {
            row = (ActiveChannelsRow) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.active_channels_row, parent, false);
        }

        Channel channel = getItem(position);
        // The row fills itself from the channel on every call, so a recycled row shows no data
        // from the item it showed before.
        row.setChannel(channel);

        return row;
    }

}
