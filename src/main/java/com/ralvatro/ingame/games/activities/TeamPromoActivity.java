/*
 * Shows a full-page promo image loaded from the "url" intent extra and, when a "tapUrl" extra is
 * given, opens that address on tap in any activity that handles a view intent; the close button
 * finishes the activity.
 */
package com.ralvatro.ingame.games.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.RequestManager;

public class TeamPromoActivity extends BaseActivity {
    /**
     * Tap target from the intent; null or empty means the image does nothing on tap.
     */
    private String _tapUrl;

    @BindView(R.id.team_promo_close)
    protected Button closeButton;

    @BindView(R.id.team_promo_ad)
    NetworkImageView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_promo_fullpage);
        ButterKnife.bind(this);

        String logoUrl = getIntent().getStringExtra("url");
        _tapUrl = getIntent().getStringExtra("tapUrl");
        adView.setImageUrl(logoUrl, RequestManager.getInstance(this).getImageLoader());
        adView.setClickable(_tapUrl != null && !_tapUrl.isEmpty());

        // Tints the close button background with the theme's modalCloseButtonColor, or white when
        // the theme lacks it, multiplied over the drawable.
        closeButton.getBackground().setColorFilter(ColorHelper.getThemeColorWithDefault(this, R.
                attr.modalCloseButtonColor, Color.WHITE), PorterDuff.Mode.MULTIPLY);
    }

    @OnClick(R.id.team_promo_close)
    protected void close() {
        finish();
    }

    @OnClick(R.id.team_promo_ad)
    protected void onPromoTap() {
        // Ignores a missing address; failures to parse the link or start an activity are caught,
        // so a bad link leaves the promo on screen.
        if (_tapUrl != null && !_tapUrl.isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(_tapUrl));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Not much we can do here.
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
