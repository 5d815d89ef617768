/*
 * Prefills the user's name through Google or Facebook sign-in and then registers the user with the
 * app's server. Either sign-in fills the first and last name boxes and writes the email, profile
 * picture URL and login method to the Baba_PrfValues preferences. The Next button calls
 * doRegister, which reads those preferences back together with a stored mobile number and an FCM
 * token, and sends them as a GET request. On a true status it saves the returned auth id as
 * UserId, the joined name as FirstName and the LoggedIn flag, then moves to MainActivity. Both
 * sign-in results come back through onActivityResult.
 */
package com.zenvolix.babaprayer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.others.CustomProgressDialog;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn_Screen extends AppCompatActivity {

    /**
     * Facebook read permission requested by the login button.
     */
    private static final String EMAIL = "email";
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds 1 only while a Google sign-in is pending and goes back to 0 once it is handled, so
     * onActivityResult does not treat other results as Google's.
     */
    int RC_SIGN_IN = 0;
    EditText mfirstName;
    EditText mlastName;
    SignInButton signInBtn;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ProgressDialog progressDialog;

    CallbackManager callbackManager;
    LoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in_screen);

        preferences = getSharedPreferences("Baba_PrfValues", Context.MODE_PRIVATE);
        editor = preferences.edit();

        Button mNextbtn = findViewById(R.id.gSignin_NextBtn);
        mfirstName = findViewById(R.id.firstName);
        mlastName = findViewById(R.id.lastname);
        signInBtn = findViewById(R.id.gsign_in_button);
        loginButton = findViewById(R.id.flogin_button);

        // Created here and dismissed at once so it starts hidden; doRegister shows it and both
        // request callbacks dismiss it.
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createProgressDialog(this);
        }
        progressDialog.dismiss();

        // requestEmail makes the account's email available to updateUI.
        GoogleSignInOptions mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, mGso);

        // The Facebook SDK is initialised before the callback manager and login button below use
        // it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Receives Facebook login results, which reach it only because onActivityResult forwards
        // every result to it.
        callbackManager = CallbackManager.Factory.create();

        loginButton.setReadPermissions(Arrays.asList(
                EMAIL));
        mNextbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doRegister();
            }
        });

        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // Signs out any Google session before the Facebook profile replaces the form
                // values and the stored login method.
                mGoogleSignInClient.signOut();

                // Fetches the profile asynchronously; the callback below runs when the Graph
                // response returns.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                Log.v("LoginActivity Response ", response.toString());

                                // Clears the boxes first so that a failed lookup does not leave
                                // names from an earlier sign-in.
                                mfirstName.setText("");
                                mlastName.setText("");

                                try {
                                    // getString throws JSONException when the email key is absent,
                                    // so an account that shares no email ends in the catch block
                                    // and its toast.
                                    String Email = object.getString("email");
                                    if (Email != null) {
                                        mfirstName.setText(object.getString("first_name"));
                                        mlastName.setText(object.getString("last_name"));
                                        editor.putString("Fb_UserId", object.getString("id"));

                                        // The picture URL is built from the Facebook id and stored
                                        // as UserProfile, the same key the Google path writes.
                                        String profileUrl = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
                                        Log.v("Fb_UserId", object.getString("id"));
                                        editor.putString("UserProfile", profileUrl);
                                        editor.putString("UserEmail_Id", Email);
                                        editor.putString("LogginedVia", "Fb");
                                        editor.apply();
                                    } else {
                                        Toast.makeText(GoogleSignIn_Screen.this, "Can't get email, \n Please use GoogleSignin", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(GoogleSignIn_Screen.this, "Can't get email, \n Please use GoogleSignin", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Lists the fields the Graph request should return; only id, the names and email
                // are read above.
                parameters.putString("fields", "id, first_name, last_name, email, birthday, gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        };


        loginButton.registerCallback(callbackManager, callback);

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out first means a previously chosen Google account is not reused without
                // showing the picker.
                if (GoogleSignIn.getLastSignedInAccount(GoogleSignIn_Screen.this) != null){
                    mGoogleSignInClient.signOut();
                }

                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Sets the request code just before launching; onActivityResult resets it after
                // handling.
                RC_SIGN_IN = 1;
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });
    }

    /**
     * The Google branch runs only while RC_SIGN_IN matches the returned code. Every result,
     * Google's included, is then also passed to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            RC_SIGN_IN = 0;

        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled. The status code is
     * logged, and updateUI(null) leaves the form unchanged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);

        } catch (ApiException e) {

            Log.d("signInResult:failed", String.valueOf(e.getStatusCode()));
            updateUI(null);
        }
    }

    /**
     * Splits the display name on single spaces: the first word goes to the first name, the second
     * word to the last name, and anything after is dropped. For example, Jane Q Doe gives Jane and
     * Q, and a one-word name leaves the last name empty. Email, photo URL and login method are
     * then saved for doRegister.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {

            String personName   = account.getDisplayName();
            String personEmail  = account.getEmail();
            Uri personPhoto = account.getPhotoUrl();

            Log.v("PersonPhpto", String.valueOf(personPhoto));

            String[] parts  = personName.split(" ");

            mfirstName.setText("");
            mlastName.setText("");

            // The cursor is moved to the end of each filled box.
            if(parts.length>1){
                mfirstName.setText(parts[0]);
                mlastName.setText(parts[1]);
                mlastName.setSelection(parts[1].length());
            }

            // Runs in both cases, so a single-word name still fills the first name.
            mfirstName.setText(parts[0]);

            mfirstName.setSelection(parts[0].length());

            editor.putString("UserEmail_Id", personEmail);
            editor.putString("UserProfile", String.valueOf(personPhoto));
            editor.putString("LogginedVia","Google");
            editor.apply();
        }
    }

    /**
     * Sends the form and the stored sign-in details to the registration endpoint. A new request
     * queue is made on each call, and each callback stops it once the reply arrives.
     */
    private void doRegister(){
        progressDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final String fcmToken = FirebaseInstanceId.getInstance().getToken();
        HashMap<String, String> userDetails = new HashMap<>();

        String mMobile = preferences.getString("Mobile", "");

        // Joined with one space, so an empty last name leaves a trailing space; for example, Jane
        // with an empty last name gives Jane followed by a space.
        final String name = mfirstName.getText().toString()+" "+mlastName.getText().toString();

        // The email comes from whichever sign-in ran last, not from the form, and is empty if
        // neither has run.
        final String email = preferences.getString("UserEmail_Id", "");
        String profile_image = preferences.getString("UserProfile","");

        userDetails.put("name", name);
        userDetails.put("mobile", mMobile);
        userDetails.put("email", email);
        userDetails.put("profile_image", profile_image);
        userDetails.put("fcm_token", fcmToken);

        String mUrl = AppData.ConstructUrl("http://api.example/saibaba/ci/api/users/add_user", userDetails);
        if(mUrl != null){
            // the query carries the user's details, so only the address is logged
            Log.v("LoginRequest",mUrl.substring(0, mUrl.indexOf('?')));
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                mUrl,
                new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                requestQueue.stop();
                Log.v("RegisterResponse" , response.toString());

                try {
                    // On true, user_details.auth_id becomes the UserId that DonateActivity later
                    // sends, and FirstName becomes the name shown in its Checkout.
                    if(response.getString("status").equals("true")){

                        JSONObject data = response.getJSONObject("user_details");

                        editor.putString("UserId", data.getString("auth_id"));
                        editor.putString("FirstName",name);
                        editor.putBoolean("LoggedIn", true);
                        editor.putString("UserEmail_Id",email);
                        editor.apply();

                        Intent mIntent = new Intent(GoogleSignIn_Screen.this, MainActivity.class);
                        startActivity(mIntent);
                        finish();

                    }else{
                        // Any status other than true is reported as an existing email.
                        Toast.makeText(GoogleSignIn_Screen.this, "Email id already exist", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                requestQueue.stop();
                Log.v("reg_Error",error.toString());
                Toast.makeText(GoogleSignIn_Screen.this, "Check your internet!!!", Toast.LENGTH_SHORT).show();
            }

        }){
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Clears cached responses before adding, so a repeated registration is not answered from
        // the cache.
        requestQueue.getCache().clear();
        // Each attempt gets a 20 second timeout, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }
}
