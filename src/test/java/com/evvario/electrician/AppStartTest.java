package com.evvario.electrician;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.evvario.electrician.login.AppLoadingAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void firstLaunchShowsPrivacyDialog() {
        ActivityController<AppLoadingAct> controller = Robolectric.buildActivity(AppLoadingAct.class).setup();
        AppLoadingAct act = controller.get();
        TestServer.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("agree_dialog") != null);
        Fragment dialog = act.getSupportFragmentManager().findFragmentByTag("agree_dialog");
        assertNotNull(dialog);
        assertTrue(App.getInstance() != null);
    }
}
