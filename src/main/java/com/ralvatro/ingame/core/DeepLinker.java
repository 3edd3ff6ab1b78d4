/*
 * Routes an incoming link to the right screen. handleUrl first checks sign-in and tutorial state,
 * then splits the URL path into segments and dispatches on its prefix to the channel, team or game
 * handler. Those handlers look the target up through DataManager observables and open a game
 * screen or a channel screen, falling back to the channel list. Links that arrive without a valid
 * token are stored as the origin URL, and handleOriginUrl later replays that stored link once. All
 * activity launches go through targetContext, which each entry point sets before any handler runs.
 */
package com.ralvatro.ingame.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;
import com.ralvatro.ingame.games.activities.ActiveGamesActivity;
import com.ralvatro.ingame.games.activities.GameViewActivity;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class DeepLinker {

  private static final String[] DEEP_LINK_PATTERNS =
      {
          "^game/([^/]+)/([^/]+)",
          "^team/([^/]+)/([^/]+)",
          "^channel/([^/]+)"
      };

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static DeepLinker mInstance = null;
  /**
   * Context used for every launch, including launches from asynchronous callbacks, where it is
   * read when the lookup completes rather than when the link arrived.
   */
  private Context targetContext;
  private String targetChannel;
  private String targetGame;
  private String targetTeam;

  private EventBus eventBus = EventBus.getInstance();

  private DeepLinker() {
    eventBus.register(this);
  }

  /**
   * Set true when a link arrives without a valid token, and false once an authenticated link is
   * handled.
   */
  private boolean ignoreDeepLinks;

  /**
   * Get Instance
   *
   * @return DeepLinker
   */
  public static DeepLinker getInstance() {
    if (mInstance == null) {
      mInstance = new DeepLinker();
    }
    return (mInstance);
  }

  /**
   * Handle showing channel.
   *
   * @param matches Path segments
   */
  private void handleShowChannelURL(List<String> matches) {

    // An empty segment list means there is no channel id, so the channel list opens.
    if (matches.isEmpty()) {
      startDefaultActivity();
      return;
    }
    targetChannel = matches.get(0);
    // An empty id returns without opening any screen.
    if (StringUtil.isEmptyOrNull(targetChannel)) {
      return;
    }

    // Flattens the channel list and takes the first channel whose id matches, or null when none
    // does; errors are only logged and open nothing.
    DataManager.getInstance(targetContext).getChannels(false).flatMap((channels) -> {
      return Observable.from(channels);
    }).firstOrDefault(null, (channel) -> {
      return channel.getChannelId().equals(targetChannel);
    }).subscribe((channel) -> {
      if (channel != null) {
        startChannelActivity(channel);
      } else {
        startDefaultActivity();
      }
    }, (e) -> {
      Timber.e(e.getMessage());
    });
  }

  /**
   * Handle showing game.
   * @param matches Path segments
   */
  private void handleShowGameURL(final List<String> matches) {

    // Needs both segments: for /game/c1/g7 the list is [c1, g7], which is channel c1 and game g7.
    if (matches.size() < 2) {
      startDefaultActivity();
      return;
    }
    targetChannel = matches.get(0);
    targetGame = matches.get(1);
    DataManager.getInstance(targetContext).getGamesForChannel(targetChannel, false).subscribe((games) -> {
      // If no game in channel c1 has id g7, the same list falls back to the channel handler, which
      // reads index 0 as the channel id.
      if (!startGameActivity(games, targetGame)) {
        handleShowChannelURL(matches);
      }
    }, (e) -> {
      Timber.e(e.getMessage());
    });
  }

  /**
   * Handle showing team.
   * @param matches Path segments
   */
  private void handleShowTeamURL(final List<String> matches) {

    if (matches.size() < 2) {
      startDefaultActivity();
      return;
    }
    targetChannel = matches.get(0);
    targetTeam = matches.get(1);

    // Same fallback as for games, but a game is matched by its team id and the first match is
    // opened.
    DataManager.getInstance(targetContext).getGamesForChannel(targetChannel, false).subscribe((games) -> {
      if (!startTeamActivity(games, targetTeam)) {
        handleShowChannelURL(matches);
      }
    }, (e) -> {
      Timber.e(e.getMessage());
    });
  }

  //*************************
  // Handle Startup Activity
  //*************************

  /**
   * Start an activity.
   *
   * @param intent Intent
   */
  private void startActivity(final Intent intent) {
    // NEW_TASK is needed when targetContext is not an Activity, such as an application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Posting to the main looper runs the launch on the main thread even when it is called from an
    // observable callback on another thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        targetContext.startActivity(intent);
      }
    });
  }

  /**
   * Start up channel activity.
   * @param channel Channel
   * @return boolean
   */
  private boolean startChannelActivity(@Nullable Channel channel) {
    if (channel != null) {
      Intent intent = new Intent(targetContext, ActiveGamesActivity.class);
      intent.putExtra("channel", channel.toBundle());
      startActivity(intent);
      return true;
    }
    return false;
  }

  /**
   * Start default activity.
   */
  private void startDefaultActivity() {
    Intent intent = new Intent(targetContext, ActiveChannelsActivity.class);
    startActivity(intent);
  }

  /**
   * Start game player activity.
   * @param games Games to look through
   * @param gameId Game ID targeted
   * @return boolean
   */
  private boolean startGameActivity(List<Game> games, String gameId) {
    for (Game game : games) {
      // The first game with a matching id is opened; false tells the caller to fall back to the
      // channel.
      if (game.getId().equals(gameId)) {
        Intent intent = new Intent(targetContext, GameViewActivity.class);
        intent.putExtra(GameViewActivity.INTENT_EXTRA_GAME_ID, game.getId());
        startActivity(intent);
        return true;
      }
    }
    return false;
  }

  /**
   * Start team activity.
   * @param games Games to look through
   * @param teamId Team ID
   * @return boolean
   */
  private boolean startTeamActivity(List<Game> games, String teamId) {

    for (Game game : games) {
      if (game.getTeamId().equals(teamId)) {
        Intent intent = new Intent(targetContext, GameViewActivity.class);
        intent.putExtra(GameViewActivity.INTENT_EXTRA_GAME_ID, game.getId());
        startActivity(intent);
        return true;
      }
    }
    return false;
  }

  //**************************
  // Main Entry Point Handlers
  //**************************

  /**
   * Handle intent from UI (and any cached intents).
   *
   * @param context Context
   */
  public void handleOriginUrl(Context context) {

    AppData appData = AppData.getInstance();
    // Before the tips screen has been seen, the tutorial opens and the origin URL is left stored.
    if (!appData.hasViewedTipsScreen()) {
      targetContext = context;
      startActivity(new Intent(context, PlayerTutorialActivity.class));
      return;
    }

    String url = appData.getOriginUrl();
    // Cleared before handling, so a stored link is replayed at most once from here.
    appData.clearOrigin();

    // Check Origin URL
    if (StringUtil.isEmptyOrNull(url)) {
      targetContext = context;
      startDefaultActivity();
      return;
    }

    try {
      handleUrl(new URL(url), context);
      return;
    } catch (MalformedURLException e) {
      // Could not parse the URL, just send the user to the default page
    }

    targetContext = context;
    startDefaultActivity();
  }

  public void handleUrl(URL url, Context context) {
    targetContext = context;

    // A null URL, or an authenticated one with an empty path, falls through to the default
    // activity at the end.
    if (url != null) {
      AppData appData = AppData.getInstance();

      if (appData.hasValidAuthToken()) {
        appData.updateUrlsIfNecessary();

        if (!appData.hasViewedTipsScreen()) {
          // Keeps the link as the origin URL so it can be replayed after the tutorial.
          appData.setOriginUrl(url);
          targetContext = context;
          startActivity(new Intent(context, PlayerTutorialActivity.class));
          return;
        }

        ignoreDeepLinks = false;
        appData.clearOrigin();

        // Walk url (split and remove empty segments)
        String urlPath = url.getPath();
        if (!StringUtil.isEmptyOrNull(urlPath)) {
          ArrayList<String> pathList = new ArrayList<String>();
          // Example: "/game/c1/g7" splits into ["", game, c1, g7]; dropping empties and then the
          // first segment leaves [c1, g7].
          String[] pathListSplit = urlPath.split("/");
          for (String path : pathListSplit) {
            if (!StringUtil.isEmptyOrNull(path)) {
              pathList.add(path);
            }
          }
          // Remove first segment - the link type (channel, team or game)
          if (!pathList.isEmpty()) {
            pathList.remove(0);
          }

          // Dispatch tests the raw path prefix, while the handlers receive only the segments after
          // it.
          if (urlPath.startsWith("/channel")) {
            handleShowChannelURL(pathList);
          } else if (urlPath.startsWith("/team")) {
            handleShowTeamURL(pathList);
          } else if (urlPath.startsWith("/game")) {
            handleShowGameURL(pathList);
          } else {
            startDefaultActivity();
          }
          return;
        }
      } else {
        // No auth - cache away deep link before handling
        appData.setOriginUrl(url);

        if (!ignoreDeepLinks) {

        }
        // No screen is opened here; the link waits in AppData as the origin URL.
        ignoreDeepLinks = true;
        return;
      }
    }

    // All match fails - start the default activity
    startDefaultActivity();
  }
}
