/*
 * Tests the donation screen. Each test opens the bottom-sheet form, fills it in and submits it,
 * then checks the Razorpay checkout intent, the PAN rule from 2000 up, and what the payment
 * callbacks send to the backend. fillIn keeps the activity and sheet in fields for the later
 * checks.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.razorpay.Checkout;
import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DonateActivityTest extends AppTestCase {

    private DonateActivity donate;
    private Dialog sheet;

    /**
     * Builds a fresh activity on every call, so the second call in a test replaces the activity
     * and sheet held in the fields.
     */
    private void fillIn(String amount, String pan) {
        donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        click(donate, R.id.donate_btn);
        sheet = ShadowDialog.getLatestDialog();
        // Parallel arrays: value i goes into field i.
        int[] fields = {R.id.et_payment_user_name, R.id.et_payment_user_mobile, R.id.et_email_id, R.id.et_amount, R.id.et_pan_card, R.id.et_payment_user_city, R.id.et_user_pincode};
        String[] values = {"Asha Rao", "9876543210", "asha@site.example", amount, pan, "Pune", "411001"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) sheet.findViewById(fields[i])).setText(values[i]);
        }
        // The sheet's own submit button, which is a different view from the screen's donate_btn.
        sheet.findViewById(R.id.donate_dialg_btn).performClick();
        idle();
    }

    private CharSequence panError() {
        return ((TextInputLayout) sheet.findViewById(R.id.text_layout_pan_card)).getError();
    }

    @Test
    public void aValidFormOpensCheckoutForTheAmountInPaise() throws Exception {
        fillIn("500", "");
        assertFalse(sheet.isShowing());
        Intent checkout = nextActivity();
        assertEquals(Checkout.class.getPackage().getName() + ".CheckoutActivity", checkout.getComponent().getClassName());
        // An amount of 500 becomes 50000 because the checkout amount is expressed in paise, at 100
        // to the rupee.
        assertEquals(50000, new JSONObject(checkout.getStringExtra("OPTIONS")).getInt("amount"));
        // Real time plus an idle give any stray request the chance to land, so the empty-donations
        // check means something.
        Thread.sleep(300);
        idle();
        assertTrue(backend.donations.isEmpty());
        assertNull(nextActivity());
    }

    @Test
    public void aPaymentIsRecordedWithAPanOnlyFromTwoThousand() throws InterruptedException {
        // Logged in as user 7, which is why user_id comes back as "7" below.
        logIn("7", "Asha");
        fillIn("500", "ABCDE1234F");
        donate.onPaymentSuccess("pay_1");
        started(MainActivity.class);
        fillIn("2500", "ABCDE1234F");
        donate.onPaymentSuccess("pay_1");
        started(MainActivity.class);
        // Donations are listed in the order they arrived: index 0 is the 500 payment and index 1
        // the 2500 one.
        Map<String, String> small = backend.donations.get(0), large = backend.donations.get(1);
        assertEquals("500", small.get("amount"));
        // A PAN was typed for 500 too, but below 2000 it is left out of the request.
        assertFalse(small.containsKey("pan"));
        assertEquals("ABCDE1234F", large.get("pan"));
        assertEquals("7", large.get("user_id"));
        assertEquals("Pune", large.get("city"));
    }

    @Test
    public void fromTwoThousandAPanIsRequiredAndChecked() {
        fillIn("2500", "");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.text_layout_pan_card).getVisibility());
        assertEquals("PAN number is empty", panError());
        ((TextView) sheet.findViewById(R.id.et_pan_card)).setText("ABCD1234F");
        // No idle is needed here, because the check under test runs synchronously inside the
        // click.
        sheet.findViewById(R.id.donate_dialg_btn).performClick();
        assertEquals("Invalid PAN number", panError());
        assertTrue(sheet.isShowing());
        ((TextView) sheet.findViewById(R.id.et_amount)).setText("1999");
        assertEquals(View.GONE, sheet.findViewById(R.id.text_layout_pan_card).getVisibility());
    }

    @Test
    public void aPaymentErrorShowsItsMessage() {
        fillIn("500", "");
        // Code 0 is passed only as a value for the callback's first argument.
        donate.onPaymentError(0, "Payment cancelled by user");
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        // A failed payment must never reach the donate endpoint.
        assertFalse(requested("/social_activity/donate"));
    }
}
