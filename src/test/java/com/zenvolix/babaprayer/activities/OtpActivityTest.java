/*
 * Tests the OTP screen's keypad. Digits fill six boxes in order, clear empties the last filled
 * box, and the sixth digit checks the code against the OTP saved in preferences. A match opens
 * registration for a new user, or logs in and opens the main screen for a known one. A mismatch
 * shows a toast.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OtpActivityTest extends AppTestCase {

    /**
     * Ordered so that index d holds the key for digit d.
     */
    private static final int[] DIGIT_KEYS = {R.id.otp_Btn0, R.id.otp_Btn1, R.id.otp_Btn2, R.id.otp_Btn3, R.id.otp_Btn4,
            R.id.otp_Btn5, R.id.otp_Btn6, R.id.otp_Btn7, R.id.otp_Btn8, R.id.otp_Btn9};
    /**
     * The six boxes in the order digits fill them.
     */
    private static final int[] BOXES = {R.id.input_Pin1, R.id.input_Pin2, R.id.input_Pin3, R.id.input_Pin4, R.id.input_Pin5, R.id.input_Pin6};

    private OtpActivity otpScreen(String otp, boolean registered) {
        // The screen compares the entered code with this saved value, and the isAllreadyReg extra
        // decides where a match leads.
        prefs.edit().putString("OTP", otp).apply();
        return Robolectric.buildActivity(OtpActivity.class, new Intent().putExtra("isAllreadyReg", registered)).setup().get();
    }

    private static void press(OtpActivity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns the character into its index, for example '7' into 7, so only
            // the digits 0 to 9 are valid here.
            click(screen, DIGIT_KEYS[digit - '0']);
        }
    }

    private static String boxes(OtpActivity screen) {
        StringBuilder pin = new StringBuilder();
        for (int box : BOXES) {
            // Every box is followed by '|', so an empty box shows as nothing between bars: 4 and 0
            // followed by four empty boxes gives "4|0|||||".
            pin.append(((EditText) screen.findViewById(box)).getText()).append('|');
        }
        return pin.toString();
    }

    @Test
    public void keypadFillsTheBoxesClearRemovesTheLastAndTheRightCodeOpensRegistration() {
        OtpActivity screen = otpScreen("407198", false);
        press(screen, "40");
        assertEquals("4|0|||||", boxes(screen));
        click(screen, R.id.otp_Clear);
        assertEquals("4||||||", boxes(screen));
        // After the clear the boxes hold 4, so this fills five boxes in all (4, 0, 7, 1, 9) and
        // nothing starts yet.
        press(screen, "0719");
        assertNull(nextActivity());
        // The sixth digit completes 407198, which matches, and a new user goes to registration
        // without being logged in.
        press(screen, "8");
        assertEquals(GoogleSignIn_Screen.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("LoggedIn", false));
    }

    @Test
    public void aWrongCodeIsRefused() {
        OtpActivity screen = otpScreen("407198", true);
        // The sixth digit triggers the check at once, with no need for the next button.
        press(screen, "407199");
        assertEquals("OTP Doesn't match!!!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only pass if the next button shows the toast again.
        ShadowToast.reset();
        click(screen, R.id.otp_NextBtn);
        assertEquals("OTP Doesn't match!!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());
    }

    @Test
    public void aKnownUserIsLoggedIn() {
        OtpActivity screen = otpScreen("407198", true);
        press(screen, "407198");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("LoggedIn", false));
        assertTrue(screen.isFinishing());
    }
}
