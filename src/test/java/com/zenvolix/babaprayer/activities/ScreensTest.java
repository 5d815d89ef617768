/*
 * Smoke tests for the screens. Checks that the launcher intent opens the login screen and that
 * each drawer entry puts its fragment in the main container. Also checks that donate starts its
 * own activity, whose sheet opens, and that the OTP and registration screens show their buttons.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;

import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.fragments.AboutusFragment;
import com.zenvolix.babaprayer.fragments.DevoteesExperienceFragment;
import com.zenvolix.babaprayer.fragments.NotificationFragment;
import com.zenvolix.babaprayer.fragments.ShareProblemsFragment;
import com.zenvolix.babaprayer.fragments.SocialFragment;
import com.zenvolix.babaprayer.fragments.SpiritualTourFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestCase {

    @Test
    public void launcherOpensTheLoginScreen() {
        // The launch intent comes from the manifest, so this checks which activity is declared as
        // the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvolix.babaprayer");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertNotNull(login.findViewById(R.id.input_mobile));
        assertTrue(login.findViewById(R.id.btn_next).isShown());
    }

    @Test
    public void everyScreenOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(page(main) instanceof ShareProblemsFragment);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Parallel arrays: menu item i must show fragment i. The list ends on share problems, the
        // page the screen starts with.
        int[] ids = {R.id.nav_notifications, R.id.nav_devotees_experience, R.id.nav_aboutus, R.id.nav_social_activity, R.id.nav_spiritual_tour, R.id.nav_share_problems};
        Class<?>[] pages = {NotificationFragment.class, DevoteesExperienceFragment.class, AboutusFragment.class, SocialFragment.class, SpiritualTourFragment.class, ShareProblemsFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.getMenu().performIdentifierAction(ids[i], 0);
            idle();
            assertEquals(pages[i], page(main).getClass());
        }
        // Donate opens a separate activity rather than a page in the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_donate, 0);
        Intent donate = nextActivity();
        assertEquals(DonateActivity.class.getName(), donate.getComponent().getClassName());

        // Built from the very intent the menu sent, extras included.
        DonateActivity donateActivity = Robolectric.buildActivity(DonateActivity.class, donate).setup().get();
        click(donateActivity, R.id.donate_btn);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.et_amount));

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, new Intent().putExtra("isAllreadyReg", false)).setup().get();
        assertTrue(otp.findViewById(R.id.otp_NextBtn).isShown());

        GoogleSignIn_Screen register = Robolectric.buildActivity(GoogleSignIn_Screen.class).setup().get();
        assertTrue(register.findViewById(R.id.gsign_in_button).isShown());
        assertTrue(register.findViewById(R.id.flogin_button).isShown());
    }
}
