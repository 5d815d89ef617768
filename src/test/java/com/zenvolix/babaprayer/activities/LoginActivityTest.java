/*
 * Tests the mobile-number login screen. Checks that registered and new numbers both reach the OTP
 * screen with the backend's OTP stored in preferences, that invalid numbers stay on the screen
 * with a toast, and that the OTP is sent by SMS only when the permission has been granted.
 * logInWith() builds the screen, submits a number and waits for the OtpActivity intent, passing
 * over other intents.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;

import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    private Intent logInWith(String mobile) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_mobile, mobile);
        click(login, R.id.btn_next);
        return started(OtpActivity.class);
    }

    @Test
    public void registeredAndNewMobilesReachTheOtpScreenWithTheIssuedOtp() throws InterruptedException {
        // The seeded user's auth_id 7 and name come back into preferences for a known number.
        registered("9876543210", "ravi@site.example");
        Intent otp = logInWith("9876543210");
        assertTrue(otp.getBooleanExtra("isAllreadyReg", false));
        assertEquals(backend.otps.get("9876543210"), prefs.getString("OTP", ""));
        assertEquals("7", prefs.getString("UserId", ""));
        assertEquals("Ravi Kumar", prefs.getString("FirstName", ""));

        // An unknown number is saved as Mobile so the registration screen can use it.
        otp = logInWith("8765432109");
        assertFalse(otp.getBooleanExtra("isAllreadyReg", true));
        assertEquals(backend.otps.get("8765432109"), prefs.getString("OTP", ""));
        assertEquals("8765432109", prefs.getString("Mobile", ""));
    }

    @Test
    public void invalidNumbersAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Input and expected toast in pairs: an empty number, a ten-digit number the app refuses
        // as invalid, and a number too short.
        String[][] cases = {{"", "Mobile number is empty!"}, {"5876543210", "Mobile number is invalid!"}, {"98765", "10 Digits required!"}};
        for (String[] refused : cases) {
            type(login, R.id.input_mobile, refused[0]);
            click(login, R.id.btn_next);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused numbers may reach the login endpoint.
        assertFalse(requested("/users/user_login"));
    }

    @Test
    public void theOtpIsTextedToTheNumberWhenSmsIsGranted() throws InterruptedException {
        // Granted before the activity is built, so the screen sees the permission when it sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        logInWith("9876543210");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876543210", sms.getDestinationAddress());
        // The message body ends with the OTP the backend issued for that number.
        assertTrue(sms.getText().endsWith(backend.otps.get("9876543210")));
    }

    @Test
    public void withoutSmsPermissionItIsAskedFor() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_mobile, "9876543210");
        click(login, R.id.btn_next);
        started(OtpActivity.class);
        // Without the permission the screen asks for SMS and sends nothing, yet it still reaches
        // the OTP screen.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
