/*
 * Shows a message, a value and a value subtitle in three text views. Each setter stores its string
 * and then pushes all three strings to the views. Until onFinishInflate binds the views they are
 * null, so updateView skips them, and the stored strings appear once binding finishes.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class UserScoreBanner extends RelativeLayout {
    public UserScoreBanner(Context context) {
        this(context, null);
    }

    public UserScoreBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserScoreBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setWillNotDraw(false);
        // Empty strings mean a banner that is never given text shows blank views rather than
        // passing null to setText.
        message = "";
        value = "";
        valueSubtitle = "";
    }

    @BindView(R.id.user_score_banner_message)
    protected TextView messageView;
    @BindView(R.id.user_score_banner_value)
    protected TextView valueView;
    @BindView(R.id.user_score_banner_value_subtitle)
    protected TextView valueSubtitleView;
    private String message;
    private String value;
    private String valueSubtitle;

    public void setMessage(String message) {
        this.message = message;
        updateView();
    }

    public void setValue(String value) {
        this.value = value;
        updateView();
    }

    public void setValueSubtitle(String subtitle) {
        this.valueSubtitle = subtitle;
        updateView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must happen before updateView can fill the text views; this call also shows any
        // values set before inflation finished.
        ButterKnife.bind(this);
        updateView();
    }

    /**
     * The null checks let the setters run before the views are bound, with the text applied later
     * from onFinishInflate.
     */
    private void updateView() {
        if (messageView != null) {
            messageView.setText(message);
        }

        if (valueView != null) {
            valueView.setText(value);
        }

        if (valueSubtitleView != null) {
            valueSubtitleView.setText(valueSubtitle);
        }
    }
}
