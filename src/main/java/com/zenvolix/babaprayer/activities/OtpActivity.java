/*
 * Verifies a one-time code typed on an on-screen keypad against the code held in the app's private
 * preferences. Digit buttons feed addPinCode, which fills six single-character fields left to
 * right. The clear image feeds removePinCode, which empties them right to left. Touches on the
 * fields are swallowed, so the keypad is the only way to enter digits. Filling the sixth field, or
 * pressing Next, runs goNextScreen, which joins the fields and compares them with the stored code;
 * a match routes to the main screen or the sign-in screen depending on an intent extra.
 */
package com.zenvolix.babaprayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolix.babaprayer.R;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Keypad digits 0 to 9 plus the Next button, all routed to this activity's onClick.
     */
    private Button motp_Btn0, motp_Btn1, motp_Btn2, motp_Btn3, motp_Btn4, motp_Btn5, motp_Btn6, motp_Btn7, motp_Btn8, motp_Btn9, motp_NextBtn;
    private SharedPreferences preferences;
    /**
     * Editor taken once in onCreate and reused by goNextScreen to record the logged-in flag.
     */
    private SharedPreferences.Editor editor;
    /**
     * Extras of the launching intent; goNextScreen reads the isAllreadyReg flag from it.
     */
    private Bundle bundle;
    /**
     * Six single-digit fields that together hold the code being entered, filled in order 1 to 6.
     */
    EditText minput_Pin1, minput_Pin2, minput_Pin3, minput_Pin4, minput_Pin5, minput_Pin6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        // The same preferences file supplies the mobile number shown here and the expected OTP
        // read in goNextScreen.
        preferences = getSharedPreferences("Baba_PrfValues", Context.MODE_PRIVATE);
        editor = preferences.edit();
        bundle = getIntent().getExtras();
        // Falls back to an empty string, so the label reads only "Sent to " when no number is
        // stored.
        String mobile = preferences.getString("Mobile", "");
        TextView mobilenumber = findViewById(R.id.otp_Mobile);
        motp_Btn0 = findViewById(R.id.otp_Btn0);
        motp_Btn1 = findViewById(R.id.otp_Btn1);
        motp_Btn2 = findViewById(R.id.otp_Btn2);
        motp_Btn3 = findViewById(R.id.otp_Btn3);
        motp_Btn4 = findViewById(R.id.otp_Btn4);
        motp_Btn5 = findViewById(R.id.otp_Btn5);
        motp_Btn6 = findViewById(R.id.otp_Btn6);
        motp_Btn7 = findViewById(R.id.otp_Btn7);
        motp_Btn8 = findViewById(R.id.otp_Btn8);
        motp_Btn9 = findViewById(R.id.otp_Btn9);
        motp_NextBtn = findViewById(R.id.otp_NextBtn);
        ImageView mclear = findViewById(R.id.otp_Clear);
        minput_Pin1 = findViewById(R.id.input_Pin1);
        minput_Pin2 = findViewById(R.id.input_Pin2);
        minput_Pin3 = findViewById(R.id.input_Pin3);
        minput_Pin4 = findViewById(R.id.input_Pin4);
        minput_Pin5 = findViewById(R.id.input_Pin5);
        minput_Pin6 = findViewById(R.id.input_Pin6);
        mobilenumber.setText("Sent to " + mobile);
        // Listeners are attached only after every view above has been looked up, since
        // setting_Listeners uses each field.
        setting_Listeners();
        mclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePinCode();
            }
        });

    }

    /**
     * Registers the activity itself as the click handler for keypad and Next, and as the touch
     * handler for the PIN fields so onTouch can block direct editing.
     */
    private void setting_Listeners() {
        motp_Btn0.setOnClickListener(this);
        motp_Btn1.setOnClickListener(this);
        motp_Btn2.setOnClickListener(this);
        motp_Btn3.setOnClickListener(this);
        motp_Btn4.setOnClickListener(this);
        motp_Btn5.setOnClickListener(this);
        motp_Btn6.setOnClickListener(this);
        motp_Btn7.setOnClickListener(this);
        motp_Btn8.setOnClickListener(this);
        motp_Btn9.setOnClickListener(this);
        motp_NextBtn.setOnClickListener(this);
        minput_Pin1.setOnTouchListener(this);
        minput_Pin2.setOnTouchListener(this);
        minput_Pin3.setOnTouchListener(this);
        minput_Pin4.setOnTouchListener(this);
        minput_Pin5.setOnTouchListener(this);
        minput_Pin6.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each digit button passes its own digit to addPinCode. Next runs the same check as
        // completing the sixth digit, so a partial entry is compared as it stands. Ids not listed
        // here are ignored.
        switch (v.getId()) {
            case R.id.otp_Btn1:
                addPinCode("1");
                break;
            case R.id.otp_Btn2:
                addPinCode("2");
                break;
            case R.id.otp_Btn3:
                addPinCode("3");
                break;
            case R.id.otp_Btn4:
                addPinCode("4");
                break;
            case R.id.otp_Btn5:
                addPinCode("5");
                break;
            case R.id.otp_Btn6:
                addPinCode("6");
                break;
            case R.id.otp_Btn7:
                addPinCode("7");
                break;
            case R.id.otp_Btn8:
                addPinCode("8");
                break;
            case R.id.otp_Btn9:
                addPinCode("9");
                break;
            case R.id.otp_Btn0:
                addPinCode("0");
                break;
            case R.id.otp_NextBtn:
                goNextScreen();
                break;

        }
    }

    /**
     * Joins the six fields in order, so entries 1, 2, 3, 4, 5, 6 yield "123456", which is then
     * compared with the stored "OTP" value.
     */
    private void goNextScreen() {
        String input_Pin = minput_Pin1.getText().toString()
                + minput_Pin2.getText().toString()
                + minput_Pin3.getText().toString()
                + minput_Pin4.getText().toString()
                + minput_Pin5.getText().toString()
                + minput_Pin6.getText().toString();
        // The emptiness check stops six blank fields from matching when no OTP is stored, because
        // the lookup then returns its empty default.
        if (input_Pin.equals(preferences.getString("OTP", "")) && !input_Pin.isEmpty()) {
            // Users flagged as registered are marked logged in and sent to the main screen; others
            // go on to the sign-in screen.
            if (bundle.getBoolean("isAllreadyReg", false)) {
                editor.putBoolean("LoggedIn", true);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so later reads in this process already see the flag.
                editor.apply();
                Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                startActivity(new Intent(OtpActivity.this, GoogleSignIn_Screen.class));
            }
            Toast.makeText(this, "OTP verified", Toast.LENGTH_LONG).show();
            // finishAffinity closes this screen together with the activities beneath it in the
            // task that share its affinity, so Back cannot return to code entry.
            finishAffinity();
        } else {
            // On a mismatch the entered digits stay in place, so the user can correct them with
            // the clear button.
            Toast.makeText(this, "OTP Doesn't match!!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consume touches so the PIN fields are only filled via the keypad
        return true;
    }

    /**
     * Writes the digit into the first empty field, scanning 1 to 6. For example, with fields "4"
     * and "7" filled and the rest empty, pressing 2 fills field 3. Focus and a caret after the
     * digit follow the filled field. When all six already hold a digit, no branch matches and the
     * press is ignored.
     */
    private void addPinCode(String s) {
        String pin1 = minput_Pin1.getText().toString();
        String pin2 = minput_Pin2.getText().toString();
        String pin3 = minput_Pin3.getText().toString();
        String pin4 = minput_Pin4.getText().toString();
        String pin5 = minput_Pin5.getText().toString();
        String pin6 = minput_Pin6.getText().toString();
        if (pin1.length() == 0) {
            minput_Pin1.setText(s);
            minput_Pin1.requestFocus();
            minput_Pin1.setSelection(1);
        } else if (pin2.length() == 0) {
            minput_Pin2.setText(s);
            minput_Pin2.requestFocus();
            minput_Pin2.setSelection(1);
        } else if (pin3.length() == 0) {
            minput_Pin3.setText(s);
            minput_Pin3.requestFocus();
            minput_Pin3.setSelection(1);
        } else if (pin4.length() == 0) {
            minput_Pin4.setText(s);
            minput_Pin4.requestFocus();
            minput_Pin4.setSelection(1);
        } else if (pin5.length() == 0) {
            minput_Pin5.setText(s);
            minput_Pin5.requestFocus();
            minput_Pin5.setSelection(1);
        } else if (pin6.length() == 0) {
            minput_Pin6.setText(s);
            minput_Pin6.requestFocus();
            minput_Pin6.setSelection(1);
            // Completing the sixth digit triggers verification without pressing Next.
            goNextScreen();
        }
    }

    /**
     * Clears the last filled field, scanning 6 down to 1, and moves focus there. For example, with
     * "4", "7" and "2" entered, one press empties field 3. With all fields empty nothing changes.
     * A field counts as filled only when it holds exactly one character, which addPinCode ensures.
     */
    private void removePinCode() {
        String pin1 = minput_Pin1.getText().toString();
        String pin2 = minput_Pin2.getText().toString();
        String pin3 = minput_Pin3.getText().toString();
        String pin4 = minput_Pin4.getText().toString();
        String pin5 = minput_Pin5.getText().toString();
        String pin6 = minput_Pin6.getText().toString();
        if (pin6.length() == 1) {
            minput_Pin6.setText("");
            minput_Pin6.requestFocus();
        } else if (pin5.length() == 1) {
            minput_Pin5.setText("");
            minput_Pin5.requestFocus();
        } else if (pin4.length() == 1) {
            minput_Pin4.setText("");
            minput_Pin4.requestFocus();
        } else if (pin3.length() == 1) {
            minput_Pin3.setText("");
            minput_Pin3.requestFocus();
        } else if (pin2.length() == 1) {
            minput_Pin2.setText("");
            minput_Pin2.requestFocus();
        } else if (pin1.length() == 1) {
            minput_Pin1.setText("");
            minput_Pin1.requestFocus();
        }
    }
}
