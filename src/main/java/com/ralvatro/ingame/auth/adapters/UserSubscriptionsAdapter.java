package com.ralvatro.ingame.auth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserSubscription;

import java.util.List;

/**
 * Backs a list of team subscriptions. Each row shows the team name and a switch, and switch
 * changes are reported through the listener, if one is set.
 */
public class UserSubscriptionsAdapter extends ArrayAdapter<UserSubscription> {
    private UserSubscriptionAdapterListener listener;

    public UserSubscriptionsAdapter(Context context, List<UserSubscription> userSubscriptions) {
        super(context, 0, userSubscriptions);
    }

    public UserSubscriptionAdapterListener getListener() {
        return listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_subscription_row, parent, false);
        }

        // Lookup views for data population
        UserSubscription userSubscription = getItem(position);
        TextView teamName = ButterKnife.findById(convertView, R.id.user_subscription_teamname);
        Switch activeSwitch = ButterKnife.findById(convertView, R.id.user_subscription_active_switch);

        // Populate the data into the template view using the data object
        teamName.setText(userSubscription.getTeamName());
        activeSwitch.setEnabled(true);
        // The old listener is dropped before the state is shown, so a recycled row neither shows
        // the previous row's state nor reports it.
        activeSwitch.setOnCheckedChangeListener(null);
        activeSwitch.setChecked(!userSubscription.isDisabled());

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                unsubscribe(position, b);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    public void setListener(UserSubscriptionAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The listener receives the inverse of the switch state: checked means isSubscribed == false. A
     * null listener drops the change silently. The row keeps the new state for its next bind.
     */
    protected void unsubscribe(int position, boolean checked) {
        UserSubscription userSubscription = getItem(position);
        userSubscription.setDisabled(!checked);

        if (listener != null) {
            listener.onSubscribe(userSubscription, !checked);
        }
    }

    public interface UserSubscriptionAdapterListener {
        void onSubscribe(UserSubscription userSubscription, boolean isSubscribed);
    }
}
