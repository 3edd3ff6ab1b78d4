/*
 * A toolbar view that recolors and relabels itself for the current screen. It hosts a left sliding
 * sidebar that moves between activities, and it can show a popup menu button and a settings
 * button. Child views are bound in onFinishInflate; listeners set before that are applied during
 * binding, and listeners set afterwards show or hide their buttons at once. The sidebar exists
 * only after loadSidebar, and each navigation handler closes or toggles it. Popup choices are
 * reduced to PopupMenuItems codes and passed to the registered listener.
 */
package com.ralvatro.ingame.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.activities.UserProfileActivity;
import com.ralvatro.ingame.common.activities.WebModalActivity;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;
import com.ralvatro.ingame.prizes.activities.PrizeNotificationsActivity;
import com.ralvatro.ingame.rewards.activities.RewardsActivity;
import com.ralvatro.ingame.tutorial.activities.IntroActivity;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.branch.referral.Branch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TopMenu extends RelativeLayout {

    private Activity activeActivity;
    /**
     * Null until loadSidebar runs; menuClick guards against that, and the navigation handlers are
     * reached only through the sidebar list created there, so it is set by then.
     */
    private SlidingMenu menu;
    private PopUpMenItemChangeListener popUpMenItemChangeListener;
    private TopMenuSettingsListener topMenuSettingsListener;
    protected AppData appData = AppData.getInstance();
    /**
     * Becomes true once binding has run; the listener setters check it so they touch the buttons
     * only after the bound fields exist.
     */
    private Boolean hasInflated = false;

    @BindView(R.id.top_menu_container)
    protected RelativeLayout layout;
    @BindView(R.id.top_menu_icon_settings)
    protected ImageButton settingsButton;
    @BindView(R.id.top_menu_ic_popupmenu)
    protected ImageButton popupMenuButtion;
    @BindView(R.id.top_menu_drawer_icon)
    protected ImageButton iconButton;
    @BindView(R.id.top_menu_logo)
    protected ImageView logo;
    @BindView(R.id.top_menu_label)
    protected TextView topMenuLabel;

    public TopMenu(Context context) {
        super(context);
    }

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopMenu(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

    /**
     * Resolves the themeName attribute, following references, and returns null when the theme does
     * not define it; the result travels as the INTENT_THEME extra so the next screen can use the
     * same theme.
     */
    private String getActivityTheme(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.themeName, value, true)) {
            return value.string.toString();
        }
        return null;
    }

    /**
     * REORDER_TO_FRONT brings an existing channel list forward instead of stacking a second one,
     * and toggle(false) closes the sidebar without animation; when already on that screen the tap
     * only toggles the sidebar.
     */
    private void onChannelListSelected(Activity activity) {
        if (activity.getClass() != ActiveChannelsActivity.class) {
            Intent intent = new Intent(activity, ActiveChannelsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    private void onFanBeatRewardsSelected(Activity activity) {
        if (activity.getClass() != RewardsActivity.class) {
            activity.startActivity(new Intent(activity, RewardsActivity.class));
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    /**
     * The tutorial is told it was opened from the menu and receives the caller's theme name.
     */
    private void onHowToPlaySelected(Activity activity) {
        if (activity.getClass() != PlayerTutorialActivity.class) {
            Intent intent = new Intent(activity, PlayerTutorialActivity.class);
            intent.putExtra(PlayerTutorialActivity.INTENT_MENU_STATE, true);
            intent.putExtra(PlayerTutorialActivity.INTENT_THEME, getActivityTheme(activity));
            activity.startActivity(intent);
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    private void onPrizeNotificationsSelected(Activity activity) {
        if (activity.getClass() != PrizeNotificationsActivity.class) {
            activity.startActivity(new Intent(activity, PrizeNotificationsActivity.class));
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    /**
     * The session and Branch data are cleared before the intro starts; NEW_TASK with CLEAR_TASK
     * drops the whole back stack so Back cannot return to a signed-in screen. Unlike the other
     * handlers, this one closes the sidebar before starting the activity.
     */
    private void onSignoutSelected(Activity activity) {
        appData.clearSession();

        // clear all Branch.io data
        Branch.getAutoInstance(activity.getApplicationContext()).logout();

        Intent intent = new Intent(activity, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        menu.toggle(false);
        activity.startActivity(intent);
    }

    /**
     * The URL comes from the theme's termsAndConditionsUrl attribute, so each theme can point to
     * its own page; if the theme lacks it, the URL extra is null.
     */
    private void onTermsAndConditionsSelected(Activity activity) {
        if (activity.getClass() != WebModalActivity.class) {
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.termsAndConditionsUrl, typedValue, true);

            Intent intent = new Intent(activity, WebModalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(WebModalActivity.INTENT_TITLE, activity.getString(R.string.terms_and_conditions_title));
            intent.putExtra(WebModalActivity.INTENT_URL, typedValue.string);
            intent.putExtra(WebModalActivity.INTENT_THEME, getActivityTheme(activity));
            activity.startActivity(intent);
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    private void onUserProfileSelected(Activity activity) {
        if (activity.getClass() != UserProfileActivity.class) {
            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra(UserProfileActivity.INTENT_THEME, getActivityTheme(activity));
            activity.startActivity(intent);
            menu.toggle(false);
        } else {
            menu.toggle();
        }
    }

    /**
     * The given color is handed to ColorHelper as the fallback for the gameHeaderNavBarColor theme
     * attribute.
     */
    private void setBarBackgroundColor(int defaultColor) {
        layout.setBackgroundColor(ColorHelper.getThemeColorWithDefault(getContext(),
                R.attr.gameHeaderNavBarColor, defaultColor));
    }

    public PopUpMenItemChangeListener getPopUpMenItemChangeListener() {
        return popUpMenItemChangeListener;
    }

    /**
     * The channel's hex color, such as "#ff0000", becomes the fallback; a null or empty color
     * falls back to primary_button_color. Color.parseColor throws IllegalArgumentException for a
     * malformed string.
     */
    public void loadChannel(Activity activity, Channel channel) {
        TypedValue typedValue = new TypedValue();
        setBarBackgroundColor(!StringUtil.isEmptyOrNull(channel.getColor()) ?
                Color.parseColor(channel.getColor()) :
                getContext().getResources().getColor(R.color.primary_button_color));

        getActivityTheme(activity);
        // the theme may ask for the logo instead of the channel name
        if (activity.getTheme().resolveAttribute(R.attr.gamesScreenShowFanbeatLogo, typedValue, true)
                && typedValue.data == 1) {
            logo.setVisibility(View.VISIBLE);
            topMenuLabel.setVisibility(View.GONE);
        } else {
            loadHeader(channel.getName());
        }
    }

    /**
     * Uses the team color at brightness 80 and the long team name upper-cased in the default
     * locale; label and logo visibility are left as they are.
     */
    public void loadGame(Game game){
        setBarBackgroundColor(game.getTeamColorWithBrightnessPct(80));
        this.topMenuLabel.setText(game.getTeamNameLong().toUpperCase());
    }

    public void loadCreateUserGroup() {
        // The drawer icon is hidden on this screen.
        loadHeader("Start a group");
        iconButton.setVisibility(View.GONE);
    }

    public void loadEditUserGroup() {
        loadHeader("Group Management");
    }

    /**
     * Only the fallback bar color changes; the label and logo stay as they are.
     */
    public void loadGamesList(){
        setBarBackgroundColor(Color.parseColor("#5c5c5c"));
    }

    /**
     * The int is used as a fallback color value, not as a string resource; the label text is
     * unchanged.
     */
    public void loadHeader(int res) {
        setBarBackgroundColor(res);
    }

    /**
     * Showing the label hides the logo; the two are kept mutually exclusive here and in
     * transitionToScrolledLook.
     */
    public void loadHeader(String text) {
        topMenuLabel.setText(text);
        topMenuLabel.setVisibility(View.VISIBLE);
        logo.setVisibility(View.GONE);
    }

    public void loadHeader(String text, int res) {
        loadHeader(text);
        setBarBackgroundColor(res);
    }

    /**
     * Each call installs a new click listener on the popup button.
     */
    public void loadPopMenuButton(){
        popupMenuButtion.setVisibility(View.VISIBLE);
        popupMenuButtion.setOnClickListener(new PopUpMenuButtonClickListener());
    }

    public void loadPrizeCenter(){
        setBarBackgroundColor(getContext().getResources().getColor(R.color.primary_button_color));
        loadHeader(getContext().getString(R.string.prize_notifications_title));
    }

    /**
     * Same label handling as loadHeader(String), using a string resource, plus hiding the drawer
     * icon.
     */
    public void loadPrizeboard(Game game){
        setBarBackgroundColor(game.getTeamColorWithBrightnessPct(80));

        this.topMenuLabel.setText(R.string.prizeboard_title);
        topMenuLabel.setVisibility(View.VISIBLE);
        logo.setVisibility(View.GONE);
        iconButton.setVisibility(GONE);
    }

    public void loadRewards() {
        loadHeader(getContext().getString(R.string.menu_item_fanbeat_rewards));
    }

    /**
     * The button is visible only while a settings listener is registered; both onFinishInflate and
     * the setter call this.
     */
    public void loadSettingsButton() {
        settingsButton.setVisibility(topMenuSettingsListener == null ? GONE : VISIBLE);
    }

    /**
     * The SlidingMenu opens from the left and responds to swipes only near the screen edge
     * (TOUCHMODE_MARGIN). When open, it leaves sidebar_peek of the content visible.
     */
    public void loadSidebar(Activity activity){
        activeActivity = activity;

        menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setBehindOffsetRes(R.dimen.sidebar_peek);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
        menu.setBackgroundColor(Color.parseColor("#1a1a1a"));
        menu.setMenu(R.layout.sidebar);
        iconButton.setVisibility(View.VISIBLE);

        // Only this final copy of the activity is read by the anonymous listener below.
        final Activity act = activity;
        // List positions are matched against MenuItems constants, so the order of sidebar_items
        // must follow them: the entry at index 3 opens the user profile. A position with no case
        // does nothing.
        ListView sidebarList = (ListView) menu.getMenu().findViewById(R.id.sidebar_menu);
        sidebarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case MenuItems.HowToPlay:
                        onHowToPlaySelected(act);
                        break;
                    case MenuItems.ChannelList:
                        onChannelListSelected(act);
                        break;
                    case MenuItems.UserProfile:
                        onUserProfileSelected(act);
                        break;
                    case MenuItems.PrizeNotifications:
                        onPrizeNotificationsSelected(act);
                        break;
                    case MenuItems.FanBeatRewards:
                        onFanBeatRewardsSelected(act);
                        break;
                    case MenuItems.TermsAndConditions:
                        onTermsAndConditionsSelected(act);
                        break;
                    case MenuItems.Signout:
                        onSignoutSelected(act);
                        break;
                }
            }
        });

        String[] menu_items = getResources().getStringArray(R.array.sidebar_items);
        sidebarList.setAdapter(new ArrayAdapter<String>(activity, R.layout.sidebar_list_item, R.id.sidebar_list_item_text, menu_items));
    }

    public void loadUserGroup(UserGroup group) {
        topMenuLabel.setText(group.getName());
    }

    /**
     * Before loadSidebar the drawer icon does nothing; toggle(true) animates the sidebar.
     */
    @OnClick(R.id.top_menu_drawer_icon)
    protected void menuClick(){
        if(menu!=null)  menu.toggle(true);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor so the preview renders without binding or buttons.
        if (!isInEditMode()) {
            hasInflated = true;
            ButterKnife.bind(this);

            if (popUpMenItemChangeListener != null) {
                loadPopMenuButton();
            }

            loadSettingsButton();
        }
    }

    @OnClick(R.id.top_menu_icon_settings)
    protected void onSettingsClicked() {
        if (topMenuSettingsListener != null) {
            topMenuSettingsListener.onSettingsClicked();
        }
    }

    /**
     * Passing null does not hide a popup button that is already shown; taps on it then show the
     * popup without forwarding item clicks.
     */
    public void setPopUpMenItemChangeListener(PopUpMenItemChangeListener popUpMenItemChangeListener) {
        this.popUpMenItemChangeListener = popUpMenItemChangeListener;
        if (popUpMenItemChangeListener != null && hasInflated) {
            loadPopMenuButton();
        }
    }

    public void setTopMenuSettingsListener(TopMenuSettingsListener topMenuSettingsListener) {
        this.topMenuSettingsListener = topMenuSettingsListener;
        if (hasInflated) {
            loadSettingsButton();
        }
    }

    /**
     * Starts false, so a first transitionToScrolledLook(false) returns without touching the views.
     */
    boolean scrolledLookOn = false;

    /**
     * Scrolled shows the label, unscrolled shows the logo; asking for the current state again
     * returns early, so repeated scroll callbacks change nothing.
     */
    public void transitionToScrolledLook(boolean scrolled) {
        if (scrolled == scrolledLookOn) return;
        else scrolledLookOn = scrolled;

        topMenuLabel.setVisibility(scrolled ? VISIBLE : GONE);
        logo.setVisibility(scrolled ? GONE : VISIBLE);
    }

    /**
     * Values are compared with sidebar list positions; the numeric values, not the declaration
     * order, decide which entry matches.
     */
    public static final class MenuItems{
        public static final int None = -1;

        public static final int HowToPlay = 0;
        public static final int ChannelList = 1;
        public static final int UserProfile = 3;
        public static final int PrizeNotifications = 2;
        public static final int FanBeatRewards = -2;
        public static final int TermsAndConditions = 4;
        public static final int Signout = 5;
    }

    /**
     * Codes passed to onMenuItemChange.
     */
    public static final class PopupMenuItems{
        public static final int StopPlaying = 0;
        public static final int FanBeatRewards = 1;
    }

    private class PopUpMenuButtonClickListener implements OnClickListener{
        @Override
        public void onClick(View view){
            // A new popup is built on every tap, anchored to the tapped button.
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.game_menu, popupMenu.getMenu());

            // force the popup to show item icons
            try {
                // Reflection reaches the private mPopup helper and calls setForceShowIcon(true).
                // Any exception is swallowed, for example when that field or method is absent, and
                // the popup then shows without icons.
                Field popup = PopupMenu.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                Object menuPopupHelper = popup.get(popupMenu);
                Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                        "setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            }
            catch (Exception ignored) {
            }

            // Without a listener the popup still opens, but item taps go unhandled here.
            if(popUpMenItemChangeListener != null){
                popupMenu.setOnMenuItemClickListener(new PopUpMenuItemClickListener());
            }
            popupMenu.show();
        }
    }

    public interface PopUpMenItemChangeListener{
        void onMenuItemChange(int menuItem);
    }

    public interface TopMenuSettingsListener {
        void onSettingsClicked();
    }

    private class PopUpMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The tapped item is reported. Returning false leaves the event unconsumed.
            if(popUpMenItemChangeListener != null){
                // Any item other than game_menu_rewards is reported as StopPlaying.
                popUpMenItemChangeListener.onMenuItemChange(menuItem.getItemId() == R.id.game_menu_rewards
                        ? PopupMenuItems.FanBeatRewards : PopupMenuItems.StopPlaying);
            }
            return false;
        }
    }
}
