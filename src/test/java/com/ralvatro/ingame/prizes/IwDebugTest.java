package com.ralvatro.ingame.prizes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Harness;

@RunWith(RobolectricTestRunner.class)
public class IwDebugTest {
    @Test
    public void a() throws Exception { run(); }
    @Test
    public void b() throws Exception { run(); }
    @Test
    public void c() throws Exception { run(); }

    private void run() throws Exception {
        Harness.start();
        Harness.saveSession("fan@example.com", "password1");
        AppData.getInstance().setViewedTipsScreen();
        Harness.launch(null);
        Activity channels = Harness.next();
        shadowOf((ListView) channels.findViewById(R.id.active_channel_list)).performItemClick(1);
        Harness.next();
        for (int i = 0; i < 3; i++) {
            DataManager.getInstance().getInstantWinResults("g-active", "iw-a1", true).subscribe(r -> System.out.println("IWOK " + r), e -> { System.out.println("IWERR"); e.printStackTrace(System.out); });
            Harness.idle(3000);
        }
    }
}
