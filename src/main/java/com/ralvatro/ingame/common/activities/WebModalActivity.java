/*
 * Shows a titled web page with a close button that finishes the activity. Title, URL, color and
 * theme come from the intent on first creation and from saved state afterwards, under the same
 * keys. URLs that start with "http" are fetched through the shared Volley queue and loaded as
 * HTML, recolored when the theme asks for a white background. Other URLs, and fetches that fail,
 * go straight to the WebView.
 */
package com.ralvatro.ingame.common.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.RequestManager;

public class WebModalActivity extends BaseActivity {
    public static String INTENT_TITLE =
            "title";

    public static String INTENT_URL =
            "url";

    public static String INTENT_EXTRA_GAME_COLOR =
            "GAME_COLOR";


    public static String INTENT_THEME =
            "theme";

    @BindView(R.id.web_modal_close)
    protected Button closeButton;

    @BindView(R.id.web_modal_webview)
    protected WebView webView;

    @BindView(R.id.web_modal_title)
    protected TextView titleLabel;


    private String title;

    private String url;

    private int gameColor = 0;

    private String theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            title = savedInstanceState.getString(INTENT_TITLE);
            url = savedInstanceState.getString(INTENT_URL);
            gameColor = savedInstanceState.getInt(INTENT_EXTRA_GAME_COLOR, 0);
            theme = savedInstanceState.getString(INTENT_THEME);
        } else {
            title = getIntent().getStringExtra(INTENT_TITLE);
            url = getIntent().getStringExtra(INTENT_URL);
            gameColor = getIntent().getIntExtra(INTENT_EXTRA_GAME_COLOR, 0);
            theme = getIntent().getStringExtra(INTENT_THEME);
        }

        // Must run before setContentView so the layout and the theme attributes read below use
        // this theme.
        ThemeHelper.setTheme(this, theme);
        setContentView(R.layout.web_modal);
        ButterKnife.bind(this);

        titleLabel.setText(title);

        // MULTIPLY tints the button background with the theme color; when the attribute is missing
        // the default is white, which leaves the background's colors unchanged.
        closeButton.getBackground().setColorFilter(
                ColorHelper.getThemeColorWithDefault(
                        this,
                        R.attr.webModalCloseButtonColor, Color.WHITE),
                PorterDuff.Mode.MULTIPLY);

        // The prefix also matches https URLs.
        if (url.startsWith("http")) {
            TypedValue typedValueFlag = new TypedValue();
            boolean resolved = getTheme().resolveAttribute(R.attr.webModalUseWhiteBackground, typedValueFlag, true);
            final boolean useWhiteTheme;
            if (resolved) {
                // True only when the attribute resolves and its raw data equals exactly 1; any
                // other value keeps the page colors as served.
                useWhiteTheme = typedValueFlag.data == 1;
            } else {
                useWhiteTheme = false;
            }

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String data = response;
                    if (useWhiteTheme) {
                        // Example: a page styled "background-color: black; color: white" becomes "
                        // color: black" after both replacements.
                        data = response.replace("background-color: black;", "");
                        data = data.replace("color: white", "color: black");
                    }
                    // The fetched page is passed in as a string, so the WebView does not request
                    // the URL itself.
                    webView.loadData(data, "text/html; charset=utf-8", "UTF-8");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed fetch the WebView loads the URL itself, without any recoloring.
                    webView.loadUrl(url);
                }
            });

            RequestManager.getInstance(this).addToRequestQueue(request);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(INTENT_TITLE, title);
        outState.putString(INTENT_URL, url);
        outState.putInt(INTENT_EXTRA_GAME_COLOR, gameColor);
        outState.putString(INTENT_THEME, theme);
    }


    @OnClick(R.id.web_modal_close)
    public void onClick() {
        finish();
    }
}
