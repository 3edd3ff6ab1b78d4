/*
 * The README's start command: starts the app the way its users do, under Robolectric as its
 * host, against the stand-in backend, then prints the screen's visible text and writes its PNG
 * to target/screen.png. -Dstart.session=email:password signs in first (a saved session), so the
 * screen after the intro shows.
 */
package standin.host;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.start();
        String saved = System.getProperty("start.session", "");
        if (saved.contains(":")) Harness.saveSession(saved.split(":", 2)[0], saved.split(":", 2)[1]);
        Activity screen = Harness.launch(System.getProperty("start.link"));
        if (saved.contains(":")) screen = Harness.next();
        System.out.println("---- " + screen.getClass().getSimpleName() + " ----");
        System.out.println(Harness.screenText(screen));
        System.out.println("---- " + Harness.png(screen, new File("target/screen.png")) + " ----");
    }
}
