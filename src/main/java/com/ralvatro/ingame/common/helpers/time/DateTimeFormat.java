/*
 * Turns a game's state and scheduled time into short display text, measuring "now" with the
 * NTP-corrected clock from DateTimeNtp. gameTimeText(Game) handles null, completed and active
 * games itself and hands every other state to gameTimeText(Date), which sorts the time into
 * windows checked in a fixed order.
 */
package com.ralvatro.ingame.common.helpers.time;

import com.ralvatro.ingame.common.models.Game;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.Minutes;

public class DateTimeFormat {

    public static String gameEndedText(Date date) {
        // The pattern gives month/day/two-digit year with no leading zeros on month or day.
        return String.format("Ended %s", (new DateTime(date)).toString("M/d/yy"));
    }

    public static String gameTimeText(Game game) {
        if (game == null) {
            return "";
        }

        Game.GameState gameState = game.getGameState();

        // Game is complete
        if (gameState == Game.GameState.Complete) {
            // Completed games reuse the active time as the end date shown.
            return DateTimeFormat.gameEndedText(game.getGameActiveTime());
        }

        // Game is active
        if (gameState == Game.GameState.Active) {
            return "Game in progress!";
        }

        // Delegate to date-based format for future games
        return DateTimeFormat.gameTimeText(game.getGameActiveTime());
    }

    public static String gameTimeText(Date date) {

        // Generate intervals relative to now.
        DateTime gameTime   = new DateTime(date);
        DateTime nowTime    = new DateTime(DateTimeNtp.getInstance().getTimeWithNtpOffset());
        // startsSoon runs from five minutes ago to one minute ahead, end excluded; it is tested
        // before the past check, so a game that began four minutes ago still reads "Starting
        // soon!".
        Interval startsSoon = new Interval(nowTime.minusMinutes(5), Minutes.minutes(6));
        Interval startsIn60 = new Interval(nowTime.plusMinutes(1), Minutes.minutes(59));
        Interval startsToday = new Interval(nowTime.withTimeAtStartOfDay(), Days.ONE);
        Interval startsTomorrow = new Interval(nowTime.plusDays(1).withTimeAtStartOfDay(), Days.ONE);

        // The game starts within the next minute or started within the last five minutes
        if (startsSoon.contains(gameTime)) {
            return "Starting soon!";
        } else if (nowTime.isAfter(gameTime)) {
            return "Game in progress!";
        } else if (startsIn60.contains(gameTime)) {
            // Whole minutes are truncated and then one is added, so a game 90 seconds away shows
            // "Starts in 2 minutes" and one 59.5 minutes away shows 60.
            long startsInMinutes = (new Duration(nowTime, gameTime)).getStandardMinutes() + 1;
            return String.format("Starts in %s minute%s", startsInMinutes, startsInMinutes > 1 ? "s" : "");
        } else if (startsToday.contains(gameTime)) {
            // Past times and times within the hour were caught above, so this branch covers later
            // today; the tomorrow window starts at the next midnight and lasts one day.
            return String.format("Starts today ~%s", gameTime.toString("h:mm a"));
        } else if (startsTomorrow.contains(gameTime)) {
            return String.format("Starts tomorrow ~%s", gameTime.toString("h:mm a"));
        }

        // Fallback to just displaying month, day, and time
        return String.format("Starts %s", gameTime.toString("MMMM dd, '~'h:mm a"));
    }
}
