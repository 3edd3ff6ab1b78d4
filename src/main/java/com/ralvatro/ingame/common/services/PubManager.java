package com.ralvatro.ingame.common.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.Analytics;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.InstantWinResult;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.UserRewards;
import com.ralvatro.ingame.core.AdDisplayType;
import com.ralvatro.ingame.core.DateUtil;
import com.ralvatro.ingame.core.ModalManager;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.activities.GameViewActivity;
import com.ralvatro.ingame.games.activities.InstantWinPrizeWinnerActivity;
import com.ralvatro.ingame.games.activities.NewQuestionActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * IntentService that turns push messages from PubReceiver into system notifications and in-app
 * broadcasts. Intents are processed one at a time on the service's worker thread, and
 * onHandleIntent waits for the async callbacks that several handlers use before it returns.
 */
public class PubManager extends IntentService {
	    
	private enum NotificationType {
		QuestionPosted, QuestionAnswered, QuestionRevoked, InstantWin, Ad, GameEnded, NewUserRewards
	}
	
	/**
	 * Static, so it is shared by every instance of this service for the life of the process.
	 * Handlers check it so a push delivered twice is acted on only once. Entries are never
	 * removed, so a key stays handled until the process dies.
	 */
	private static final HashMap<String, Boolean> _handledNotifications = new HashMap<String, Boolean>();
	
	/**
	 * Key is the type name followed by each value, joined with dashes. For example, InstantWin
	 * with "g1" and "p7" gives "InstantWin-g1-p7". With no values it is just the type name.
	 */
	private static String getNotificationId(NotificationType type, String... data) {
		StringBuilder sb = new StringBuilder(type.toString());
		if(data != null) {
			for(String d : data) {
				sb.append("-").append(d);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * is the notification already handled
	 * if not, mark it as handled.
	 */
	private boolean isHandledOrMarkAsHandled(String notificationId) {
		// Check and mark happen under one lock, so only the first caller for a key gets false and
		// goes on to handle the message.
		synchronized(_handledNotifications) {
			if(_handledNotifications.containsKey(notificationId) && _handledNotifications.get(notificationId)) {
				return true;
			}
			else {
				_handledNotifications.put(notificationId, true);
				return false;
			}
		}
	}
	
	/**
	 * Helper method to unify the sending of PUB broadcasts
	 * @param intent
	 */
	private void sendPubAction(Intent intent) {
		// Every in-app broadcast carries this action and this category. A receiver must match both
		// to get it.
		intent.setAction("com.ralvatro.ingame.intent.PUB_ACTION");
        intent.addCategory("com.ralvatro.ingame.PUB_CATEGORY");
        sendBroadcast(intent);
	}
	
	private Uri notificationSoundUri = null;
	private final Analytics analytics;
	
	private final Object pendingLock = new Object();
	private int pendingWork = 0;
	
	private <T> Observable<T> trackPending(Observable<T> observable) {
		synchronized (pendingLock) {
			pendingWork++;
		}
		return observable.doOnUnsubscribe(() -> {
			synchronized (pendingLock) {
				pendingWork--;
				pendingLock.notifyAll();
			}
		});
	}
	
	private void awaitPending() {
		synchronized (pendingLock) {
			while (pendingWork > 0) {
				try {
					pendingLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
	
	private final Context context;
	
    /**
     * Constructor
     */
    public PubManager() {
        super("PubManager");
        
        // Async callbacks keep using this field after onHandleIntent returns. It is the service
        // itself.
        context = this;
        ResourceContext.getInstance(context);
        analytics = Analytics.getInstance();
    }
        
    /**
     * General message action handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleActionData(String action, String message, Map<String, Object> data) {
    	
    	// The action must be non-null; onHandleIntent only passes a non-empty one. Only
    	// question_posted and question_answered are tracked, and tracking runs as soon as the
    	// handler returns, before its async work finishes. Any unknown action falls through to the
    	// generic notification.
    	if (action.equals("question_posted"))
    	{
    		handleQuestionPostedAction(action, message, data);
    		analytics.trackNotification(action, data);
    	}
    	else if (action.equals("question_answered"))
    	{
    		handleQuestionAnsweredAction(action, message, data);
    		analytics.trackNotification(action, data);
    	}
    	else if (action.equals("question_revoked"))
    	{
    		handleQuestionRevokedAction(action, message, data);
    	}
    	else if (action.equals("instant_win"))
    	{
    		handleInstantWinAction(action, message, data);
    	}
    	else if (action.equals("show_ad"))
    	{
    		handleAdAction(action, message, data);
    	}
    	else if(action.equals("game_ended")) {
    		handleGameEndedMessage(action, message, data);
    	}
    	else if(action.equals("new_user_rewards")) {
    		handleNewUserRewardsMessage(action, message, data);
    	}
    	else
    	{
    		handleGenericMessage(action, message, data);
    	}
    }
    
    /**
     * Ad action handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleAdAction(String action, String message, Map<String, Object> data) {
        
        // "type" is required; a missing key throws NullPointerException. FULL ads also require
        // "path", while tapUrl may be absent and closeButtonColor defaults to white. TOAST ads
        // require title, message and gameid.
        String type = data.get("type").toString();
        
        // Broadcast intent for ad
        Intent intent = new Intent();
        intent.putExtra("action", action);
        intent.putExtra("type", type);
        
        // If full screen include ad data
        if (type.equals(AdDisplayType.FULL)) {
            intent.putExtra("path", data.get("path").toString());
            intent.putExtra("tapUrl", data.get("tapUrl") != null ? data.get("tapUrl").toString() : null);
            intent.putExtra("closeButtonColor", data.containsKey("closeButtonColor") ? data.get("closeButtonColor").toString() : "#ffffff");
        }
        
        // If toast include toast data
        if (type.equals(AdDisplayType.TOAST)) {
            String title = data.get("title").toString();
            String adMessage = data.get("message").toString();
            String gameid = data.get("gameid").toString();
            
            intent.putExtra("title", title);
            intent.putExtra("message", adMessage);
            intent.putExtra("gameid", gameid);
        }
        
        //Broadcast intent
        sendPubAction(intent);
    }
    
    protected void handleGameEndedMessage(final String action, final String message, final Map<String, Object> data) {
    	// gameid is required. The dedupe key is per game, so a repeated game_ended for the same
    	// game is ignored.
    	final String gameId = data.get("gameid").toString();
    	
    	// has the notification for this game been handled already
    	String key = getNotificationId(NotificationType.GameEnded, gameId);
		if(isHandledOrMarkAsHandled(key)) {
			return;
		}
    	
    	// Refresh the game's prizes and mark the game as completed
    	trackPending(Observable.zip(
    			DataManager.getInstance(context).getGamePrizes(gameId, true),
    			DataManager.getInstance(context).setGameIsCompleted(gameId),
    			(gamePrizes, game) -> {
    				// Runs only after both the prize refresh and the completion update have
    				// emitted. If either fails, the error is only logged and nothing is shown or
    				// broadcast.
    				Intent intent = new Intent();
    	            intent.putExtra("gameid", gameId);
    	            intent.putExtra("action", action);
    	            // Same int id that handleGenericMessage gives its notification, so receivers
    	            // can match the two.
    	            intent.putExtra("notification_id", action.hashCode());
    	            return intent;
    			})
    			.subscribeOn(Schedulers.io())
    			.observeOn(AndroidSchedulers.mainThread()))
    			.subscribe(
    					(Intent intent) -> {
				    		// handles the normal pub-sub, including the toast popup
				    		handleGenericMessage(action, message, data);
				    		            
				            sendPubAction(intent);
    					}, (e) -> {
    						Timber.e(e.getMessage());
    					});
    }
    
    /**
     * Generic message handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleGenericMessage(String action, String message, Map<String, Object> data) {
        // Generic Action, just put up a notification
        PubNotification notification = new PubNotification(context);
        // The id comes from the action name, so a new message with the same action replaces the
        // one still showing instead of stacking.
        notification.setId(action.hashCode());
        notification.setIcon(R.drawable.notification_icon);
        notification.setTitle(context.getString(R.string.app_name));
        notification.setSoundUri(notificationSoundUri);
        notification.setMessage(message);
        
        if(data.containsKey("gameid")) {
        	// Cast, not toString. A gameid sent as a JSON number arrives from Gson as a Double and
        	// this cast throws.
        	String gameId = (String)data.get("gameid");
        	Intent intent = new Intent(context, GameViewActivity.class);
        	intent.putExtra(GameViewActivity.INTENT_EXTRA_GAME_ID, gameId);
        	// CLEAR_TOP reuses a GameViewActivity already in the task by clearing the activities
        	// above it.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	notification.setIntent(intent);
        }
        
        notification.send();
        
        // Every generic message is also broadcast as a toast ad, so the app can show it while in
        // the foreground.
        Intent intent = new Intent();
        intent.putExtra("action", "show_ad");
        intent.putExtra("type", AdDisplayType.TOAST);
        intent.putExtra("title", "FanBeat");
        intent.putExtra("message", message);
        
        sendPubAction(intent);
    }
    
    protected void handleInstantWinAction(final String action, String message, Map<String, Object> data) {
        /*
    	 * "action": "instant_win",   // Push notification action
    	 * "data":
    	 * {
	     * 		"gameid": "<gameid>",      // Game id
	     * 		"prizeid": "<prizeid>"     // Prize id
    	 * },
	     * "message": "<message>"
    	 */
    	
    	String gameId = data.get("gameid").toString();
    	// gameid and prizeid are both required, and both go into the dedupe key.
    	String prizeId = data.get("prizeid").toString();
    	
    	// has the notification for this instant win winner been handled already
    	String key = getNotificationId(NotificationType.InstantWin, gameId, prizeId);
		if(isHandledOrMarkAsHandled(key)) {
			return;
		}
    	
		
		//If we have viewed this instant win already, just return
    	if(AppData.getInstance().hasViewedInstantWin(prizeId)) {
    		// Persistent check that outlives the in-process dedupe map. A prize already viewed is
    		// never notified again.
    		return;
    	}
    	
    	trackPending(DataManager.getInstance(getApplicationContext()).getInstantWinResults(gameId, prizeId, true))
    		.subscribe(((InstantWinResult result) -> {
    				Bundle bundle = result.bundle();

    				Intent intent = new Intent(context, InstantWinPrizeWinnerActivity.class);
    				intent.putExtra("result", bundle);
			        
			        PubNotification notification = new PubNotification(context);
			        notification.setId(action.hashCode());
			        notification.setIcon(R.drawable.notification_icon);
			        notification.setTitle(context.getString(R.string.app_name));
			        notification.setMessage(message);
			        notification.setIntent(intent);
			        notification.send();
			        
			        Intent iwIntent = new Intent();
		            // notification_id is sent as a String here, whereas game_ended sends an int.
		            iwIntent.putExtra("notification_id", String.valueOf(notification.getId()));
			        iwIntent.putExtra("action", action);
			        iwIntent.putExtra("result", bundle);
			        sendPubAction(iwIntent);
    			}),
    			(Throwable e) -> {
    				Timber.e(e.getMessage());
    			});
    }
    
    protected void handleNewUserRewardsMessage(final String action, final String message, final Map<String, Object> data) {
    	// transactionId is required. Dedupe is per transaction.
    	final String transactionId = data.get("transactionId").toString();
    	
    	String key = getNotificationId(NotificationType.NewUserRewards, transactionId);
    	if(isHandledOrMarkAsHandled(key)) {
    		return;
    	}
    	
    	trackPending(DataManager.getInstance().getUserRewards(true)).subscribe(
    			(UserRewards result) -> {
    				Intent intent = new Intent();
    				intent.putExtra("transactionId", transactionId);
    				intent.putExtra("action", action);
    				// Unlike the other handlers, notification_id here is the dedupe key string,
    				// not a hashed id.
    				intent.putExtra("notification_id", key);
    				sendPubAction(intent);
    			},
    			(e) -> {
    				Timber.e(e.getMessage());
    			}
    	);
    }
    
    /**
     * Question answered action handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleQuestionAnsweredAction(final String action, String message, Map<String, Object> data) {
        /*
    	 * "action": "question_answered",   // Push notification action
    	 * "data":
    	 * {
	     * 		"gameid": "<gameid>",   		// Game id
	     * 		"questionid": "<questionid>",	// Question id
	     * 		"answer": "<answer>"			// Numeric answer, rounded to a whole number
    	 * },
	     * "message": "<message>"
    	 */
        
        final String gameId = data.get("gameid").toString();
        final String questionId = data.get("questionid").toString();
        // Parsed as a float, then rounded half up by Math.round(float), which returns an int. For
        // example, "2.5" gives 3, "-2.5" gives -2, and "42.0" gives 42. Values beyond the int
        // range saturate at the int limits. Non-numeric text throws NumberFormatException.
        final Long answer = (long)Math.round(Float.parseFloat(data.get("answer").toString()));
        
        // has the notification for this question answer been handled already
        String key = getNotificationId(NotificationType.QuestionAnswered, gameId, questionId);
		// Parsing runs before this check, so a malformed answer throws before the key is recorded.
		if(isHandledOrMarkAsHandled(key)) {
			return;
		}
        
        trackPending(DataManager.getInstance(this).handleQuestionAnswered(gameId, questionId, answer.longValue()))
        	.subscribe((result -> {
    				// Build intent with game and question id
		    		Intent intent = ModalManager.getInstance().intentForNewQuestionModal(this, gameId, questionId, NewQuestionActivity.ViewState.distribution);
		            
		            // Construct notification
		            PubNotification notification = new PubNotification(this);
		            notification.setId(action.hashCode());
		            notification.setIcon(R.drawable.notification_icon);
					notification.setTitle(this.getString(R.string.app_name));
		            notification.setMessage(message);
		            notification.setIntent(intent);
		            notification.send();
		            
		            // Broadcast intent for modal
		            Intent qaIntent = new Intent();
		            qaIntent.putExtra("action", action);
		            qaIntent.putExtra("notification_id", String.valueOf(notification.getId()));
		            qaIntent.putExtra("gameid", gameId);
		            qaIntent.putExtra("questionid", questionId);
		            sendPubAction(qaIntent);
		            
		            // Dimensions are updated only after the answer was stored and the notification
		            // sent.
		            analytics.updateDimensionAndMetrics(gameId, true);
        		}
             ),
             (Throwable e) -> {
     			Timber.e(e.getMessage());
             });
    }

    /**
     * Question posted action handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleQuestionPostedAction(final String action, String message, Map<String, Object> data) {
    	/*
    	 * "action": "question_posted",   // Push notification action
    	 * "data":
    	 * {
	     * 		"gameid": "<gameid>",          // Game id
	     * 		"questionid": "<questionid>"   // Question id
    	 * },
	     * "message": "<message>"
    	 */
       String gameId = data.get("gameid").toString();
       String questionId = data.get("questionid").toString();
       
       // has the notification for this posted question been handled already
       String key = getNotificationId(NotificationType.QuestionPosted, gameId, questionId);
		if(isHandledOrMarkAsHandled(key)) {
			return;
		}
		
		// The game is read without a refresh while the question is refreshed. Both must emit
		// before anything is built.
		trackPending(Observable.zip(
				DataManager.getInstance(this).getGame(gameId, false),
				DataManager.getInstance(this).getQuestion(gameId, questionId, true),
				(Game game, Question question) -> {
					Calendar now = Calendar.getInstance();
	               
					// - Only show notification if the question has not expired
					// - create the intent if the question can be shown
	                if (now.after(DateUtil.DateToCalendar(question.getExpirationTime()))) {
	                    // An expired question maps to null, which RxJava 1 allows as an item. The
	                    // subscriber then sends nothing, but the dedupe key stays marked.
	                    return null;
	                }
	                
	                // Build intent with game and question id
	                Intent intent = ModalManager.getInstance().intentForNewQuestionModal(this, gameId, questionId, NewQuestionActivity.ViewState.answer);
	                
	                // Construct notification
	                PubNotification notification = new PubNotification(this);
	                notification.setId(action.hashCode());
	                notification.setIcon(R.drawable.notification_icon);
	                notification.setTitle(this.getString(R.string.app_name));
	                notification.setMessage(message);
	                notification.setIntent(intent);
	                // Only question_posted and generic messages use the custom sound.
	                notification.setSoundUri(notificationSoundUri);
	                
	                return notification;
				}
		)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread()))
		.subscribe(
				(PubNotification notification) -> {
					// If the notification is not null, then send it and the associated intent
					if(notification != null) {
						// Runs on the main thread because of observeOn.
						notification.send();
			            
			            // Broadcast intent for modal
			            Intent qpIntent = new Intent();
			            qpIntent.putExtra("action", action);
			            qpIntent.putExtra("notification_id", String.valueOf(notification.getId()));
			            qpIntent.putExtra("gameid", gameId);
			            qpIntent.putExtra("questionid", questionId);
			            
			            sendPubAction(qpIntent);
					}
				}, (e) -> {
					Timber.e(e.getMessage());
				}
		);
    }

    /**
     * Question revoked action handler
     * 
     * @param action	The name of the action
     * @param message	The message text to be displayed to the user
     * @param data		Any additional data associated with the message
     */
    protected void handleQuestionRevokedAction(String action, String message, Map<String, Object> data) {
    	/*
    	 * "action": "question_revoked",   // Push notification action
    	 * "data":
    	 * {
         *		"questionid": "<questionid>"   //Question id
    	 * },
         *
    	 */
       String questionid = data.get("questionid").toString();
       
       // has the notification for this revoked question been handled already
       String key = getNotificationId(NotificationType.QuestionRevoked, questionid);
		if(isHandledOrMarkAsHandled(key)) {
			return;
		}

       // Only questionid is required. No system notification is shown; the broadcast takes its
       // game id from the question returned by revokeQuestion.
       trackPending(DataManager.getInstance(context).revokeQuestion(questionid))
       		.subscribe(((Question question) -> {
    	            // Broadcast intent
    	            Intent intent = new Intent();
    	            intent.putExtra("action", action);
    	            intent.putExtra("gameid", question.getGame().getId());
    	            intent.putExtra("questionid", question.getId());
    	            
    	            sendPubAction(intent);
    			}),
    			(Throwable e) -> {
    				Timber.e(e.getMessage());
    			}
    		);
    }

    @Override
    public void onCreate() {
        // The sound URI is built after super.onCreate because the application context is not
        // available in the constructor.
        super.onCreate();
        // Raw sound resource bundled with the app
        notificationSoundUri = Uri.parse("android.resource://" + getApplicationContext().getApplicationInfo().packageName + "/" + R.raw.notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a valid auth token the message is dropped. The wake lock is still released at
        // the end either way.
        if (AppData.getInstance().hasValidAuthToken())
        {
	        // Extract the App rendered intent data
	        String action = intent.getAction();
	        Bundle extras = intent.getExtras();
	
	        // Google play services client instance
	        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        // Google Cloud Messaging type: Should be "gcm"
	        String messageType = gcm.getMessageType(intent);
	
	        // Only handle messages received from the cloud
	        if ((action.equals("com.google.android.c2dm.intent.RECEIVE")) && (!StringUtil.isEmptyOrNull(messageType))) {
	            // Only ordinary data messages are handled; other GCM message types are ignored.
	            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	                String pubaction = extras.getString("action");
	                String pubdataJson = extras.getString("data");
	                String pubmessage = extras.getString("message");
	
	                // Verify push notification data
	                if ((!StringUtil.isEmptyOrNull(pubaction)) && (!StringUtil.isEmptyOrNull(pubdataJson))) {
	                    // Gson maps JSON numbers to Double and nested objects to maps, which is
	                    // why handlers call toString on values. For example, {"answer": 42}
	                    // arrives as 42.0. message may be null; only action and data are checked.
	                    Type mapType = new TypeToken<HashMap<String, Object>>() {}.getType();
	                    Map<String, Object> pubdata = new Gson().fromJson(pubdataJson, mapType);
	
	                    // Handle message data
	                    handleActionData(pubaction, pubmessage, pubdata);

	                    Timber.i("Action: " + pubaction);
	                    Timber.i("Data: " + pubdataJson);
	                }
	            }
	        }
        }
        
        // Wait for the handlers' async work before releasing
        awaitPending();
        
        // Release the wake lock provided by the WakefulBroadcastReceiver
        PubReceiver.completeWakefulIntent(intent);
    }
}
