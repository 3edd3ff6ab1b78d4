/*
 * Builds a modal from three strings kept in its arguments Bundle. onAttach takes the host activity
 * as the listener, and onCreateView reads the arguments back to load the image through the shared
 * image loader, wire the optional tap, and tint the close button. The close button needs that
 * listener, and onAttach sets it before the view exists.
 */
package com.ralvatro.ingame.common.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.core.StringUtil;

/**
 * Full-screen promo modal: the promo image opens the tap URL, if any, and the close button hands
 * back to the host, which must implement AdFragmentListener.
 */
public class AdFragment extends BaseModalFragment {

    /**
     * Implemented by the host activity; called when the close button is clicked.
     */
    public interface AdFragmentListener {
        void onCloseAd();
    }

    private static final String ARG_IMAGE_URL = "imageUrl";
    private static final String ARG_TAP_URL = "tapUrl";
    private static final String ARG_CLOSE_BUTTON_COLOR = "closeButtonColor";

    private AdFragmentListener listener;

    public AdFragment() {
        // Lowest priority: questions are shown over ads.
        super(1);
    }

    /**
     * Values go in the arguments Bundle, not fields, so the framework restores them when it
     * re-creates the fragment through the no-argument constructor.
     */
    public static AdFragment newInstance(String imageUrl, String tapUrl, String closeButtonColor) {
        AdFragment fragment = new AdFragment();

        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putString(ARG_TAP_URL, tapUrl);
        args.putString(ARG_CLOSE_BUTTON_COLOR, closeButtonColor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here, with the activity named in
            // the message.
            listener = (AdFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AdFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_promo_fullpage, container, false);
        String tapUrl = getArguments().getString(ARG_TAP_URL);
        String closeButtonColor = getArguments().getString(ARG_CLOSE_BUTTON_COLOR);

        NetworkImageView adView = view.findViewById(R.id.team_promo_ad);
        adView.setImageUrl(getArguments().getString(ARG_IMAGE_URL),
                RequestManager.getInstance(getContext()).getImageLoader());
        // With an empty or null tap URL, the image gets no click listener and taps do nothing.
        if (!StringUtil.isEmptyOrNull(tapUrl)) {
            adView.setOnClickListener(v -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tapUrl)));
                } catch (ActivityNotFoundException e) {
                    // Not much we can do here.
                }
            });
        }

        // A promo added through onNewIntent arrives without a color: white, as ModalManager's default.
        View closeButton = view.findViewById(R.id.team_promo_close);
        // MULTIPLY scales each channel of the button background. White leaves it unchanged, and
        // "#FF0000" keeps only its red channel.
        closeButton.getBackground().setColorFilter(StringUtil.isEmptyOrNull(closeButtonColor) ?
                Color.WHITE : Color.parseColor(closeButtonColor), PorterDuff.Mode.MULTIPLY);
        // Safe to dereference here because onAttach runs before onCreateView.
        closeButton.setOnClickListener(v -> listener.onCloseAd());

        return view;
    }
}
