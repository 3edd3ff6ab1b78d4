/*
 * Row view that shows a channel's image, scaled to a quarter of the screen width and loaded
 * through the shared RequestManager's image loader. ButterKnife binds imageView in
 * onFinishInflate, so setChannel must only be called after inflation.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.core.RequestManager;

public class ActiveChannelsRow extends RelativeLayout {
    private Channel channel;
    private RequestManager requestManager;

    @BindView(R.id.active_channel_row_image) protected NetworkImageView imageView;


    public ActiveChannelsRow(Context context) {
        this(context, null);
    }

    public ActiveChannelsRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveChannelsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setWillNotDraw(false);
    }

    /**
     * Fetches the RequestManager instance on first use and caches it for later calls.
     */
    private RequestManager getRequestManager() {
        if (requestManager != null) return requestManager;
        requestManager = RequestManager.getInstance(getContext());
        return requestManager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;

        // Reads the default display size in pixels, so the image height follows the screen width,
        // not the row's own width.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // For example, a 1080-pixel-wide screen gives a 270-pixel-high image. The layout params
        // are changed in place.
        imageView.getLayoutParams().height = (int) (width * 0.25);
        // Passes 3 to getChannelRowImageUrl and loads the result with the shared image loader.
        imageView.setImageUrl(channel.getChannelRowImageUrl(3), getRequestManager().getImageLoader());
    }
}
