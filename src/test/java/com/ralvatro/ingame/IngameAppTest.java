/*
 * Checks under Robolectric that the application created from the manifest is an IngameApp, and
 * that its static context and the DataManager and AppData singletons can be reached.
 */
package com.ralvatro.ingame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IngameAppTest {

    @Test
    public void applicationFromManifestSetsUpItsSingletons() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IngameApp);
        // getContext must return this very application object, not another Context.
        assertSame(app, IngameApp.getContext());
        assertNotNull(DataManager.getInstance(app));
        // AppData is fetched here with a context; AuthJobsTest later calls it without one.
        assertNotNull(AppData.getInstance(app));
    }
}
