/*
 * Start harness, not part of the app: Robolectric takes Test<Application> as the application when
 * it exists. Each test gets a new Android environment (the old databases are closed, the old files
 * gone), but static fields would outlive it in this JVM. As in a new process, the app's singletons
 * (static fields of its own types), ORMLite's open helper, the Facebook SDK's session and context
 * (its token cache) and Branch's instance are cleared, ButterKnife's click debounce let go and
 * Crouton's queue of banners emptied, before IngameApp starts.
 */
package com.ralvatro.ingame;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import butterknife.internal.DebouncingOnClickListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import io.branch.referral.Branch;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Stream;

public class TestIngameApp extends IngameApp {
    private static final String APP = "com.ralvatro.ingame.";

    @Override
    public void onCreate() {
        try {
            Path root = Paths.get(IngameApp.class.getResource("IngameApp.class").toURI()).getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceFirst("\\.class$", "");
                    clear(Class.forName(APP + name, false, IngameApp.class.getClassLoader()), APP);
                }
            }
            clear(Session.class, "com.facebook.");
            clear(Session.class, "android.content.");
            clear(Branch.class, "io.branch.");
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
            Crouton.cancelAllCroutons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }

    /**
     * Clears the type's static fields whose own type's name starts with the prefix; the app's static
     * maps and collections (e.g. the keys of handled pushes) are emptied.
     */
    private static void clear(Class<?> type, String prefix) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) continue;
            field.setAccessible(true);
            if (!Modifier.isFinal(modifiers) && field.getType().getName().startsWith(prefix)) {
                field.set(null, null);
            } else if (prefix.equals(APP) && Map.class.isAssignableFrom(field.getType())) {
                ((Map<?, ?>) field.get(null)).clear();
            } else if (prefix.equals(APP) && Collection.class.isAssignableFrom(field.getType())) {
                ((Collection<?>) field.get(null)).clear();
            }
        }
    }
}
