/*
 * Start harness, not part of the app: the name some tests give in @Config(application = ...).
 * TestIngameApp, which Robolectric takes by itself, does the work (the app as a new process
 * starts it); tests need not name either.
 */
package standin.host;

import com.ralvatro.ingame.TestIngameApp;

public class FreshApp extends TestIngameApp {
}
