/*
 * Collects donor details in a bottom sheet, takes the payment through Razorpay Checkout, then
 * records the completed donation on the app's server. A tap on the donate button opens the form.
 * userPaymentDetails wires the form up, isValidAmount checks it, and the accepted values go into
 * the Baba_PrfValues preferences before startPayment opens Checkout. Checkout reports back through
 * onPaymentSuccess, which has no access to the form, so that callback reads the same preference
 * keys back and hands them to makePaymentEntry. A text watcher on the amount shows the PAN field
 * only at or above MINIMUM_AMOUNT, and validation and upload use the same threshold.
 */
package com.zenvolix.babaprayer.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.others.CustomProgressDialog;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Razorpay result listener and as the watcher on the amount field, so both
 * callbacks work on the fields that userPaymentDetails sets up.
 */
public class DonateActivity extends AppCompatActivity implements PaymentResultListener, TextWatcher {

    /**
     * Reassigned each time the bottom sheet is inflated, so isValidAmount and onTextChanged always
     * refer to the views of the most recently opened sheet.
     */
    private TextInputLayout tlPaymentUserName, tlPaymentUserMobile, tlPaymentEmailId,
            tlPaymentAmount, textLayoutPanCard, tlPaymentUserCity, tlPaymentPincode;
    private EditText etAmount;
    /**
     * Amount in rupees from which a PAN is required and shown. Below it, city and pincode are
     * checked instead. The same comparison is repeated in validation, saving, the watcher, the
     * success callback and the upload.
     */
    private final int MINIMUM_AMOUNT = 2000;
    private SharedPreferences preferences;
    /**
     * Shared editor whose puts are written only when apply is called.
     */
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_donate);

        preferences = getSharedPreferences("Baba_PrfValues", Context.MODE_PRIVATE);
        editor = preferences.edit();

        Button mDonateBtn = findViewById(R.id.donate_btn);

        // Created here and dismissed straight away so it starts hidden; makePaymentEntry shows it
        // and both request callbacks dismiss it.
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createProgressDialog(this);
        }
        progressDialog.dismiss();

        // Warms up Razorpay Checkout ahead of the first startPayment call.
        Checkout.preload(getApplicationContext());

        mDonateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPaymentDetails();
            }
        });

    }


    /**
     * Builds a fresh form on each call and points the layout fields at the new sheet's views. On a
     * valid submit it saves the entries and starts the payment.
     */
    private void userPaymentDetails() {

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sheetView = getLayoutInflater().inflate(R.layout.user_payment_info_dialog, null);

        Button mNextBtn = sheetView.findViewById(R.id.donate_dialg_btn);
        tlPaymentUserName = sheetView.findViewById(R.id.tl_payment_user_name);
        tlPaymentUserMobile = sheetView.findViewById(R.id.tl_payment_user_mobile);
        tlPaymentEmailId = sheetView.findViewById(R.id.tl_payment_email_id);
        tlPaymentUserCity = sheetView.findViewById(R.id.tl_payment_user_city);
        tlPaymentPincode = sheetView.findViewById(R.id.tl_payment_pincode);
        textLayoutPanCard = sheetView.findViewById(R.id.text_layout_pan_card);
        tlPaymentAmount = sheetView.findViewById(R.id.tl_payment_amount);

        final EditText etPaymentUserName = sheetView.findViewById(R.id.et_payment_user_name);
        final EditText etPaymentUserMobile = sheetView.findViewById(R.id.et_payment_user_mobile);
        final EditText etEmailId = sheetView.findViewById(R.id.et_email_id);
        final EditText etPaymentUserCity = sheetView.findViewById(R.id.et_payment_user_city);
        final EditText etUserPincode = sheetView.findViewById(R.id.et_user_pincode);
        etAmount = sheetView.findViewById(R.id.et_amount);
        final EditText etPanCard = sheetView.findViewById(R.id.et_pan_card);

        // Forces PAN input to upper case so that letters typed in lower case can still match the
        // upper-case pattern in isValidAmount.
        etPanCard.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Hooks this activity's onTextChanged to the amount, which shows or hides the PAN field as
        // the user types.
        etAmount.addTextChangedListener(this);

        mBottomSheetDialog.setContentView(sheetView);
        // A collapsed height of 1000 pixels makes the sheet open taller than its default peek.
        BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight(1000);
        mBottomSheetDialog.show();
        // With cancelling off, back presses and outside taps do not close the sheet; only the
        // submit and cancel buttons dismiss it.
        mBottomSheetDialog.setCancelable(false);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String donor_name = etPaymentUserName.getText().toString();
                String donor_mobile = etPaymentUserMobile.getText().toString();
                String donor_email = etEmailId.getText().toString();
                String donor_city = etPaymentUserCity.getText().toString();
                String donor_pincode = etUserPincode.getText().toString();
                String donated_amount = etAmount.getText().toString();

                // isValidAmount checks every form field, not just the amount; nothing is saved or
                // charged unless it returns true.
                if (isValidAmount(etPaymentUserName, etPaymentUserMobile, etEmailId, etPanCard, etPaymentUserCity, etUserPincode)) {

                    // FirstName is written at registration, not by this form, and becomes the name
                    // shown in Checkout.
                    String fName = preferences.getString("FirstName", "");


                    // Saved because the Checkout result arrives in onPaymentSuccess, which reads
                    // these keys back to build the server entry.
                    editor.putString("donor_name", donor_name);
                    editor.putString("donor_mobile", donor_mobile);
                    editor.putString("donor_email", donor_email);
                    editor.putString("donor_city", donor_city);
                    editor.putString("donor_pincode", donor_pincode);
                    editor.putString("donated_amount", donated_amount);

                    // PAN is stored only at or above the threshold. A PAN saved by an earlier,
                    // larger donation stays in preferences, which is why onPaymentSuccess passes
                    // an empty PAN below the threshold.
                    if (Integer.parseInt(donated_amount) >= MINIMUM_AMOUNT) {
                        String donor_pan = etPanCard.getText().toString();
                        editor.putString("donor_pan", donor_pan);
                    }
                    editor.apply();

                    // Clears the error set directly on the amount box when the amount was empty,
                    // which the layout-level reset in isValidAmount does not touch.
                    etAmount.setError(null);
                    mBottomSheetDialog.dismiss();
                    startPayment(fName, Integer.parseInt(donated_amount));
                }
            }
        });

        Button paymentCanel = sheetView.findViewById(R.id.payment_cancel_btn);
        paymentCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });


    }

    /**
     * Clears all earlier messages, then checks the fields in order and returns at the first
     * failure, so only one error shows at a time. Name, mobile and email are always checked. The
     * amount then picks the branch: at or above MINIMUM_AMOUNT only the PAN is checked, and below
     * it only city and pincode.
     */
    private boolean isValidAmount(EditText paymentUserName, EditText paymentUserMobile, EditText paymentEmailId, EditText panCardEt, EditText etPaymentUserCity, EditText etUserPincode) {

        String donationAmont = etAmount.getText().toString();

        tlPaymentUserName.setError(null);
        tlPaymentUserMobile.setError(null);
        tlPaymentEmailId.setError(null);
        tlPaymentAmount.setError(null);
        textLayoutPanCard.setError(null);
        tlPaymentUserCity.setError(null);
        tlPaymentPincode.setError(null);

        if (paymentUserName.getText().toString().isEmpty()) {
            tlPaymentUserName.setError("Name is empty");
            return false;

        } else if (paymentUserMobile.getText().toString().isEmpty()) {
            tlPaymentUserMobile.setError("Mobile is empty");
            return false;

        } else if (paymentUserMobile.getText().toString().length() < 10) {
            // Only the length is checked: a 5-character entry fails, while any ten or more
            // characters pass.
            tlPaymentUserMobile.setError("Invalid mobile number");
            return false;

        } else if (paymentEmailId.getText().toString().isEmpty()) {
            tlPaymentEmailId.setError("Email is empty");
            return false;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(paymentEmailId.getText().toString()).matches()) {
            // Applies Android's built-in email pattern once the field is known to be non-empty.
            tlPaymentEmailId.setError("Invalid EmailId");
            return false;
        }

        if (donationAmont.isEmpty()) {

            // This message goes on the EditText itself, unlike the others, which go on their
            // TextInputLayout.
            etAmount.setError("Amount is empty");
            return false;

        } else if (Integer.parseInt(donationAmont) <= 0) {

            // Zero and negative amounts stop here; for example, 0 fails.
            tlPaymentAmount.setError("Please donate valid amount");
            return false;

        } else if (Integer.parseInt(donationAmont) >= MINIMUM_AMOUNT) {

            if (panCardEt.getText().toString().trim().isEmpty()) {
                textLayoutPanCard.setError("PAN number is empty");
                return false;

            } else if (!Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}").matcher(panCardEt.getText().toString()).matches()) {
                // The PAN must be five upper-case letters, then four digits, then one upper-case
                // letter, ten characters in all.
                textLayoutPanCard.setError("Invalid PAN number");
                return false;
            }

        } else {

            if (etPaymentUserCity.getText().toString().isEmpty()) {
                tlPaymentUserCity.setError("City is empty");
                return false;

            } else if (etUserPincode.getText().toString().isEmpty()) {
                tlPaymentPincode.setError("Pincode is empty");
                return false;

            } else if (etUserPincode.getText().toString().length() <= 5) {
                // The pincode needs at least six characters: 11000 fails and 110001 passes.
                tlPaymentPincode.setError("Invalid pincode");
                return false;
            }
        }

        return true;
    }

    /**
     * Opens Razorpay Checkout over this activity; the outcome arrives later in onPaymentSuccess or
     * onPaymentError.
     */
    private void startPayment(String donorName, int donateAmount) {

        final Checkout co = new Checkout();
        co.setImage(R.mipmap.ic_launcher);

        try {
            JSONObject options = new JSONObject();
            options.put("name", donorName);
            // The description is the same fixed text for every donation.
            options.put("description", "Order #123456");
            options.put("currency", "INR");

            // amount is sent in paise
            options.put("amount", donateAmount * 100);

            // Worked example: a donation of 500 rupees is sent as 50000. Any failure while
            // building the options or opening Checkout is only logged, so the user sees no
            // message.
            co.open(this, options);

        } catch (Exception e) {
            Log.e("Test", "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Reads back the values saved before Checkout opened. The amount defaults to 0, so the
     * threshold comparison below still parses when nothing was saved.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.v("paymentResult", s);

        String donor_name = preferences.getString("donor_name", "");
        String donor_mobile = preferences.getString("donor_mobile", "");
        String donor_email = preferences.getString("donor_email", "");
        String donor_city = preferences.getString("donor_city", "");
        String donor_pincode = preferences.getString("donor_pincode", "");
        String amount_donated = preferences.getString("donated_amount", "0");
        String donor_pan = preferences.getString("donor_pan", "");

        // Below the threshold an empty PAN is passed, so a PAN left in preferences by an earlier
        // donation is not sent.
        if (Integer.parseInt(amount_donated) >= MINIMUM_AMOUNT) {
            makePaymentEntry(donor_name, donor_email, donor_mobile, donor_pan, amount_donated, donor_city, donor_pincode);
        } else {
            makePaymentEntry(donor_name, donor_email, donor_mobile, "", amount_donated, donor_city, donor_pincode);
        }
    }

    /**
     * Shows Razorpay's message to the user. The saved donor values stay in preferences until the
     * next submit overwrites them.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Log.v("paymentResult", s);
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Reads the field rather than the passed text; an empty field leaves the PAN visibility as it
     * was. At 2000 and above the PAN field fades in, and typing 1999 hides it.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String donateAmt = etAmount.getText().toString();

        if (!donateAmt.isEmpty()) {

            if (Integer.parseInt(donateAmt) >= MINIMUM_AMOUNT) {

                Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                textLayoutPanCard.startAnimation(fadeInAnim);

                textLayoutPanCard.setVisibility(View.VISIBLE);
            } else {

                Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                fadeOutAnim.setDuration(2000);

                // Visibility is set to GONE before the fade-out starts, and the fade is stretched
                // to 2000 ms.
                textLayoutPanCard.setVisibility(View.GONE);
                textLayoutPanCard.startAnimation(fadeOutAnim);

            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Records the paid donation with the server as a GET request whose query is built from the
     * donor details and the stored UserId. On success it returns to MainActivity.
     */
    private void makePaymentEntry(final String donor_name, final String donor_email, final String donor_mobile, final String donor_pan, final String donated_amount, final String donor_city, final String donor_pincode) {
        progressDialog.show();
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final String mUserId = preferences.getString("UserId", "");

        HashMap<String, String> userDetails = new HashMap<>();

        userDetails.put("user_id", mUserId);
        userDetails.put("name", donor_name);
        userDetails.put("mobile", donor_mobile);
        userDetails.put("email", donor_email);

        // The pan key is added only at or above the threshold, so smaller donations send no pan
        // key at all.
        if (Integer.parseInt(donated_amount) >= MINIMUM_AMOUNT) {

            userDetails.put("pan", donor_pan);
        }
        userDetails.put("amount", donated_amount);
        userDetails.put("city", donor_city);
        userDetails.put("pincode", donor_pincode);

        // The URL comes from AppData.ConstructUrl given the endpoint and the details map; logging
        // is skipped when it returns null.
        String mUrl = AppData.ConstructUrl("http://api.example/saibaba/ci/api/social_activity/donate", userDetails);

        if(mUrl != null){
            Log.v("makePaymentEntryReq", mUrl);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                mUrl,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.v("makePaymentEntryRes", response.toString());

                try {
                    // Only the string status true leads on: it opens MainActivity, and
                    // finishAffinity closes this activity and those below it in the task. Any
                    // other status, or a missing key, leaves the user here with the dialog closed.
                    if (response.getString("status").equals("true")) {

                        Intent mIntent = new Intent(DonateActivity.this, MainActivity.class);
                        startActivity(mIntent);
                        finishAffinity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.v("makePaymentEntryError", error.toString());
            }

        }) {
            // High priority lets the queue take this request ahead of lower-priority ones.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        // Clears cached responses before the request is added, so a stored reply is not reused for
        // this GET.
        requestQueue.getCache().clear();
        // Each attempt gets a 20 second timeout, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

}
