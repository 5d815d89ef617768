/*
 * Tests the main screen. On start it must send the push token and load the profile picture. The
 * drawer header must show the name and open Profile & settings. The social links must open the
 * browser, share must open a chooser, back must ask before exiting, and logout must clear
 * preferences so the login screen stays. requestThreads() counts Volley's network dispatcher
 * threads so a test can wait until those threads end.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.fragments.ShareProblemsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    /**
     * Counts live threads that are Volley NetworkDispatcher instances, across the whole JVM.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void startingSendsThePushTokenAndLoadsTheProfilePicture() throws InterruptedException {
        logIn("7", "Asha");
        prefs.edit().putString("UserProfile", "http://images.example/saibaba/ci/uploads/social_activity/food_drive.png").apply();
        // Taken before the screen starts, so waiting for the count to fall back shows that the
        // screen's request threads have ended.
        long threads = requestThreads();
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        // Both requests go through the proxy: the token update tagged with auth_id 7, and the http
        // image address.
        waitFor(() -> requested("/users/update_user", "auth_id=7") && requested("/uploads/social_activity/food_drive.png"));
        waitFor(() -> requestThreads() <= threads);
    }

    @Test
    public void theHeaderShowsTheNameAndOpensProfileAndSettings() {
        logIn("7", "Asha");
        // Opening on About us first means the later switch to ShareProblemsFragment is a real
        // change.
        MainActivity main = mainWithPage(R.id.nav_aboutus);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.user_Name)).getText().toString());
        nav.getHeaderView(0).findViewById(R.id.profile_layout).performClick();
        idle();
        assertTrue(page(main) instanceof ShareProblemsFragment);
        assertEquals("Profile & settings", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void theSocialLinksOpenTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: clicking link i must open address i.
        int[] links = {R.id.facebook, R.id.insta, R.id.youtube, R.id.website};
        String[] addresses = {"https://www.facebook.com/examplepage", "https://www.instagram.com/examplepage/",
                "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", "http://www.site.example/"};
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            Intent view = nextActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getDataString());
        }
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        // Choosing share starts the chooser right away, with no new page.
        mainWithPage(R.id.nav_share);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.zenvolix.babaprayer"));
    }

    @Test
    public void aLoggedInUserSkipsLoginUntilLoggingOut() {
        logIn("7", "Asha");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A logged-in user is sent from the login screen straight to the main screen, and the
        // login screen finishes.
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity main = mainWithPage(R.id.nav_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logging out first asks for confirmation and leaves preferences as they were until it is
        // confirmed.
        assertEquals("Logout?", ((TextView) confirm.findViewById(R.id.cus_dlg_title)).getText().toString());
        assertTrue(prefs.getBoolean("LoggedIn", false));
        confirm.findViewById(R.id.cus_dlg_btn_pos).performClick();
        // Confirming wipes every preference, not only the login flag.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(main.isFinishing());

        // After logout the login screen stays and starts nothing.
        start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(start.isFinishing());
        assertNull(nextActivity());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Exit?", ((TextView) confirm.findViewById(R.id.cus_dlg_title)).getText().toString());
        // The negative button only closes the dialog and does not finish the activity.
        confirm.findViewById(R.id.cus_dlg_btn_neg).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(main.isFinishing());
    }
}
