/*
 * The start harness: does the host's part for runs and tests on this machine, and no more. It
 * starts the stand-in backend, points the networking replacement (androidnetworking.base.url),
 * Branch and plain http traffic at it, launches the launcher activity under Robolectric, follows
 * the activities and services the app starts, delivers GCM pushes, idles the main looper, and
 * prints a screen's visible text or writes it as a PNG.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.Gson;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.tutorial.activities.IntroActivity;

import io.branch.referral.Branch;
import io.branch.referral.network.BranchRemoteInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.StandinBackend;

public final class Harness {
    public static StandinBackend backend;
    public static String baseUrl;

    private Harness() {
    }

    /** Starts a fresh stand-in backend and routes the app's traffic to it. */
    public static StandinBackend start() throws IOException {
        if (backend != null) backend.stop();
        backend = new StandinBackend();
        baseUrl = backend.start();
        System.setProperty("androidnetworking.base.url", baseUrl);
        URI base = URI.create(baseUrl);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(base.getHost(), base.getPort()));
        // Volley and the other plain http clients reach the named hosts through the stand-in.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                return Collections.singletonList("http".equals(uri.getScheme()) && !local ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        Branch.getAutoInstance(RuntimeEnvironment.getApplication()).setBranchRemoteInterface(new BranchRemote());
        // Frames come due with the looper's clock, as on a device, not all at once.
        ShadowChoreographer.setPaused(true);
        // A device has an id of its own (the app sends it with push registration and subscriptions).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return backend;
    }

    /** Signs in through the stand-in and saves the session, as an earlier run of the app would have. */
    public static Session saveSession(String email, String password) throws IOException {
        String json = http("POST", baseUrl + "/token/local", "email=" + email + "&password=" + password, null);
        Session session = new Gson().fromJson(json, Session.class);
        session.setSessionStarted(new Date());
        AppData.getInstance(RuntimeEnvironment.getApplication()).setSession(session);
        return session;
    }

    /**
     * Starts the app as a user who signed in and saw the tips on an earlier run, with the link that
     * opened it, if any; returns the first screen it opens.
     */
    public static Activity signedIn(String email, String password, String link) throws IOException {
        saveSession(email, password);
        AppData.getInstance(RuntimeEnvironment.getApplication()).setViewedTipsScreen();
        launch(link);
        return next();
    }

    /** Launches the launcher activity, with the link that opened the app, if any. */
    public static Activity launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        Activity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Creates and resumes the first activity the app started since the last call (waiting up to
     * five seconds for one); later starts are dropped.
     */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        if (started[0] == null) throw new AssertionError("no activity was started");
        Intent intent = started[0];
        Intent earlier;
        while ((earlier = shadowOf(app).getNextStartedActivity()) != null) intent = earlier;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers a push the way GCM does: a RECEIVE broadcast, then the service the receiver starts. */
    public static void push(String action, String data, String message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("action", action).putExtra("data", data).putExtra("message", message);
        app.sendBroadcast(intent);
        idle(100);
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            Intent service = next;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                // The service handles the intent on a worker thread of its own, as on a device, while
                // the main looper runs.
                IntentService created = Robolectric.buildIntentService(type, service).create().get();
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                Thread worker = new Thread(() -> {
                    Looper.prepare();
                    try {
                        onHandleIntent.invoke(created, service);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                worker.start();
                if (!waitFor(() -> !worker.isAlive(), 30000)) throw new AssertionError(type + " did not finish");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        idle(300);
    }

    /**
     * Hands the app a Facebook token where the SDK's login screen would: as the result of the
     * Facebook LoginActivity that the activity started for it.
     */
    public static void facebookToken(Activity activity, String token) throws Exception {
        Intent login = shadowOf(activity).getNextStartedActivity();
        Class<?> request = Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest");
        Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult", request, AccessToken.class);
        tokenResult.setAccessible(true);
        Object result = tokenResult.invoke(null, login.getSerializableExtra("request"),
                AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.WEB_VIEW, null));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result));
        idle(300);
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with the real one, so delayed messages come due.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while, so that background answers get delivered. */
    public static void idle(long millis) {
        waitFor(() -> false, millis);
    }

    /** The text a person sees on the activity, and on the dialog shown over it. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            if (s != null && s.toString().trim().length() > 0) text.append(s.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A request to the stand-in (the url's host is replaced by it); the answer's body. */
    public static String http(String method, String url, String form, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AndroidNetworking.route(url)).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method);
        String body = form != null ? form : json;
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", form != null ? "application/x-www-form-urlencoded" : "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        if (code >= 400) throw new IOException(code + " " + out.toString("UTF-8"));
        return out.toString("UTF-8");
    }

    /** Branch's own hook for its requests: sends them to the stand-in, the path kept. */
    static final class BranchRemote extends BranchRemoteInterface {
        @Override
        public BranchResponse doRestfulGet(String url) throws BranchRemoteException {
            return call("GET", url, null);
        }

        @Override
        public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
            return call("POST", url, payload.toString());
        }

        private BranchResponse call(String method, String url, String json) throws BranchRemoteException {
            try {
                return new BranchResponse(http(method, url, null, json), 200);
            } catch (IOException e) {
                throw new BranchRemoteException(400);
            }
        }
    }
}
