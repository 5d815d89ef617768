/*
 * Collects a mobile number and checks its format, then sends it to the user_login endpoint. The
 * JSON reply decides whether OtpActivity treats the user as already registered, and the OTP and
 * profile fields are saved to the Baba_PrfValues preferences before that activity starts. onClick
 * runs doLogin only after isValidPhone passes. doLogin's response listener writes through the
 * editor field, so onCreate must have set editor and progressDialog first. If SEND_SMS is already
 * held, the OTP is also texted to the entered number; otherwise the permission is requested and no
 * text goes out on this attempt.
 */
package com.zenvolix.babaprayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened once in onCreate and shared with the response listener; pending puts reach storage
     * only when the success path calls apply().
     */
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;
    private EditText mobile;
    Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a stored LoggedIn flag sends the user straight to
        // MainActivity without inflating this layout. The return stops the rest of onCreate from
        // running on a finishing activity, which would otherwise wire views and preferences it
        // never uses.
        if (getSharedPreferences("Baba_PrfValues", MODE_PRIVATE).getBoolean("LoggedIn", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        mobile = findViewById(R.id.input_mobile);
        nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        editor = getSharedPreferences("Baba_PrfValues", MODE_PRIVATE).edit();

        // Created once per instance and dismissed at once, so the dialog stays hidden until
        // doLogin shows it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createProgressDialog(this);
        }
        progressDialog.dismiss();

        //unsubscribe from notifications
        FirebaseMessaging.getInstance().unsubscribeFromTopic("user");
        // MainActivity subscribes to these same two topics on entry, so reaching this screen
        // undoes that subscription.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all");

    }

    /**
     * Accepts only input that is non-empty, starts with a digit of 6 or more, and is exactly 10
     * characters long. Each failure sets the same text as a field error and a toast. For example,
     * "9876543210" passes, "98765" fails the length rule, and "5123456789" fails the first-digit
     * rule. The first-digit rule runs before the length rule, so "512" is reported as invalid
     * rather than as too short.
     */
    private boolean isValidPhone(String phone) {

        if (phone.length() != 0) {

            if (Integer.parseInt(phone.substring(0, 1)) < 6) {
                mobile.setError("Mobile number is invalid!");
                Toast.makeText(this, "Mobile number is invalid!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (phone.length() != 10) {
                mobile.setError("10 Digits required!");
                Toast.makeText(this, "10 Digits required!", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        } else {
            mobile.setError("Mobile number is empty!");
            Toast.makeText(this, "Mobile number is empty!", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_next) {

            if (isValidPhone(mobile.getText().toString())) {
                doLogin();
            }

        }

    }

    /**
     * Sends the OTP as one plain text message with no sent or delivery intents, so the "Message
     * Sent" toast means only that the call returned. Any exception is shown as a toast instead of
     * being passed to the caller.
     */
    public void sendSMS(String phoneNumber, String otp) {

        try {

            String msg = "SaiBaba Prayer OTP Code is : " + otp;
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, msg, null, null);
            Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }

    /**
     * Returns true only if SEND_SMS is already held. Otherwise it starts a request with code 1 and
     * returns false, so the caller skips the text for this attempt and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isSmsPermissionGranted() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Smspermission", "Permission is not granted, requesting");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, 1);
            return false;
        }
        return true;
    }

    /**
     * Only logs the outcome for request code 1; a grant here does not resend the OTP, which goes
     * out on the next successful login reply.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Smspermission", "Permission has been granted");
            } else {
                Log.d("Smspermission", "Permission has been denied or request cancelled");
            }
        }
    }


    /**
     * Issues one GET to user_login with the number built into the URL by AppData.ConstructUrl, on
     * a new RequestQueue for each call. Both listeners dismiss the dialog shown here and stop that
     * queue.
     */
    private void doLogin() {

        progressDialog.show();

        String request_url;
        RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);

        HashMap<String, String> sparams = new HashMap<String, String>();
        sparams.put("mobile", mobile.getText().toString());

        request_url = AppData.ConstructUrl("http://app.example/saibaba/ci/api/users/user_login", sparams);

        if (request_url != null)
            Log.v("LoginRequest", request_url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, request_url, new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();
                        // Each doLogin makes its own queue, so stopping it here ends that queue's
                        // dispatcher threads once the single reply has arrived.
                        queue.stop();
                        // the response carries the OTP, so only the status is logged
                        Log.v("LoginResponse", "status: " + response.optString("status"));

                        Intent intent = new Intent(LoginActivity.this, OtpActivity.class);

                        try {

                            // A "true" status copies the user_details fields into preferences and
                            // intent extras. Any other status stores only the OTP and sets
                            // isAllreadyReg to false. A missing key throws JSONException and jumps
                            // past apply, the SMS and the navigation to the failure toast.
                            if (response.getString("status").equals("true")) {

                                intent.putExtra("isAllreadyReg", true);
                                JSONObject jsobj = response.getJSONObject("user_details");
                                Log.v("auth_id", jsobj.getString("auth_id"));
                                intent.putExtra("mobile", jsobj.getString("mobile"));
                                intent.putExtra("fcm_token", jsobj.getString("fcm_token"));
                                editor.putString("UserId", jsobj.getString("auth_id"));
                                editor.putString("FirstName", jsobj.getString("name"));
                                editor.putString("UserEmail_Id", jsobj.getString("email"));
                                editor.putString("role", jsobj.getString("role"));
                                editor.putString("UserProfile", jsobj.getString("profile_image"));
                                editor.putString("OTP", response.getString("otp"));

                            } else {
                                intent.putExtra("isAllreadyReg", false);
                                editor.putString("OTP", response.getString("otp"));
                            }

                            // Mobile is taken from the text field at reply time, not from the
                            // server's copy; apply() then writes every pending key in one
                            // asynchronous batch.
                            editor.putString("Mobile", mobile.getText().toString());
                            editor.apply();

                            if (isSmsPermissionGranted()) {
                                sendSMS(mobile.getText().toString(), response.getString("otp"));
                            }

                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Login failed, please try again", Toast.LENGTH_SHORT).show();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        queue.stop();
                        if (error.getMessage() != null)
                            Log.v("loginError", error.toString());
                        // Every Volley failure, including a timeout after the retries below, shows
                        // the same message whatever its cause.
                        Toast.makeText(LoginActivity.this, "Check your internet!!!", Toast.LENGTH_SHORT).show();

                    }

                }) {

            // HIGH priority only matters against other requests in this queue, which holds just
            // this one.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        // Clears the cache and sets a 20000 ms initial timeout, with Volley's default retry count
        // and backoff multiplier growing the timeout on each retry.
        queue.getCache().clear();
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);

    }


}
