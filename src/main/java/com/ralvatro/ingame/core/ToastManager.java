/*
 * Shows and dismisses Crouton banners and team promo toasts on an Activity. Its two event classes
 * carry the data for them: ToastEvent goes through showToast, and AdToastEvent feeds the
 * showAdToast overloads. The toast type picks the banner's look.
 */
package com.ralvatro.ingame.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import com.ralvatro.ingame.common.events.BaseEvent;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.views.TeamPromoToast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class ToastManager
{
	public enum ToastType
	{
		Error, Success
	}

	/**
	 * Of the fields carried here, the two showAdToast overloads read only title and message. Close
	 * button color, display type, tap URL and URL are not used in this class.
	 */
	public static class AdToastEvent extends BaseEvent
	{
		private String closeButtonColor;
		private String displayType;
		private Game game;
		private String message;
		private String tapUrl;
		private String title;
		private String url;

		public String getCloseButtonColor()
		{
			return closeButtonColor;
		}

		public String getDisplayType()
		{
			return displayType;
		}

		public Game getGame()
		{
			return game;
		}

		public String getMessage()
		{
			return message;
		}

		public String getTapUrl()
		{
			return tapUrl;
		}

		public String getTitle()
		{
			return title;
		}

		public String getUrl()
		{
			return url;
		}

		public void setCloseButtonColor(String closeButtonColor)
		{
			this.closeButtonColor = closeButtonColor;
		}

		public void setDisplayType(String displayType)
		{
			this.displayType = displayType;
		}

		public void setGame(Game game)
		{
			this.game = game;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public void setTapUrl(String tapUrl)
		{
			this.tapUrl = tapUrl;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setUrl(String url)
		{
			this.url = url;
		}
	}

	public static class ToastEvent extends BaseEvent
	{
		private Exception error;
		private String message;
		private ToastType toastType;

		public Exception getError()
		{
			return error;
		}

		public String getMessage()
		{
			return message;
		}

		public ToastType getToastType()
		{
			return toastType;
		}

		public void setError(Exception error)
		{
			this.error = error;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public void setToastType(ToastType toastType)
		{
			this.toastType = toastType;
		}
	}

	/**
	 * Cancels pending and visible Croutons for every Activity. The overload below clears only
	 * those of the given Activity.
	 */
	public static void dismissToasts()
	{
		Crouton.cancelAllCroutons();
	}

	public static void dismissToasts(Activity activity)
	{
		Crouton.clearCroutonsForActivity(activity);
	}

	/**
	 * The two overloads differ only in what TeamPromoToast gets for the image: a resource id here,
	 * a Game in the next one.
	 */
	public static void showAdToast(Activity activity, int adResId, AdToastEvent adToastEvent)
	{
		TeamPromoToast.makeToast(activity, adResId, adToastEvent.getTitle(), adToastEvent.getMessage());
	}

	public static void showAdToast(Activity activity, Game game, AdToastEvent adToastEvent)
	{
		TeamPromoToast.makeToast(activity, game, adToastEvent.getTitle(), adToastEvent.getMessage());
	}

	/**
	 * Reads only the type and message. The event's error is not shown.
	 */
	public static void showToast(Activity activity, ToastEvent toastEvent)
	{
		showToast(activity, toastEvent.getToastType(), toastEvent.getMessage());
	}

	public static void showToast(Activity activity, ToastType toastType, String msg)
	{
		Crouton croutonToastMessage;

		// Only Error gets the ALERT style. Success and a null type both fall to the else branch.
		if (toastType == ToastType.Error)
		{
			croutonToastMessage = Crouton.makeText(activity, msg, Style.ALERT);
		}
		else
		{
			// Builds a new style on every call: centered horizontally, black text on a background
			// parsed from "#fffff0".
			Style gameStyle = new Style.Builder().setBackgroundColorValue(Color.parseColor("#fffff0")).setGravity(Gravity.CENTER_HORIZONTAL).setTextColorValue(Color.BLACK).build();
			croutonToastMessage = Crouton.makeText(activity, msg, gameStyle);
		}

		croutonToastMessage.show();
	}
}
