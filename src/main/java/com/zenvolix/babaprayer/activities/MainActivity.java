/*
 * Hosts the signed-in screen. Its navigation drawer swaps fragments into content_main, starts
 * DonateActivity, shares the app or asks to log out, and four link views open web pages. The
 * Baba_PrfValues preferences written at login supply the header name, the profile picture and the
 * UserId. That UserId is sent with the current FCM token to update_user on every onResume. The
 * back key and the logout item both go through one reused Dialog: confirming logout clears every
 * stored preference and finishes, while confirming exit also ends the process.
 */
package com.zenvolix.babaprayer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.AppData;
import com.zenvolix.babaprayer.fragments.AboutusFragment;
import com.zenvolix.babaprayer.fragments.DevoteesExperienceFragment;
import com.zenvolix.babaprayer.fragments.NotificationFragment;
import com.zenvolix.babaprayer.fragments.ShareProblemsFragment;
import com.zenvolix.babaprayer.fragments.SocialFragment;
import com.zenvolix.babaprayer.fragments.SpiritualTourFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private SharedPreferences preferences;
    private ImageView mprf_pic_frag;
    private Toolbar mhome_toolbar;
    RelativeLayout mprofile_layout;
    /**
     * Used only by the logout branch of alertDialog.
     */
    private SharedPreferences.Editor editor;
    /**
     * Built once in onCreate and reused by alertDialog, which re-inflates its content each time,
     * so it must exist before the first back press.
     */
    private Dialog dialog;

    /**
     * Each of the four opens a fixed web page through onClick.
     */
    LinearLayoutCompat facebook, insta, website,youtube;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("Baba_PrfValues", MODE_PRIVATE);
        editor = preferences.edit();

        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        mprofile_layout = header.findViewById(R.id.profile_layout);
        mhome_toolbar = findViewById(R.id.toolbar);
        mprofile_layout = header.findViewById(R.id.profile_layout);
        setSupportActionBar(mhome_toolbar);
        TextView user_Name = header.findViewById(R.id.user_Name);
        // Shows an empty name when no FirstName was stored at login.
        user_Name.setText(preferences.getString("FirstName", ""));

        // Declared final so the profile-header listener below can close it.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mhome_toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();
        dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        navigationView.setNavigationItemSelectedListener(this);

        loadFragments(new ShareProblemsFragment());

        mprofile_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFragments(new ShareProblemsFragment());
                mhome_toolbar.setVisibility(View.VISIBLE);
                mhome_toolbar.setTitle("Profile & settings");
                drawer.closeDrawer(GravityCompat.START);

            }
        });


        // Looked up in the activity layout rather than the drawer header, unlike user_Name.
        mprf_pic_frag = findViewById(R.id.prf_pic_frag);
        setProfile_Values();

        loadFragments(new ShareProblemsFragment());

        facebook=findViewById(R.id.facebook);
        insta=findViewById(R.id.insta);
        youtube=findViewById(R.id.youtube);
        website=findViewById(R.id.website);
        facebook.setOnClickListener(this);
        insta.setOnClickListener(this);
        youtube.setOnClickListener(this);
        website.setOnClickListener(this);

        //subscribe to notifications
        FirebaseMessaging.getInstance().subscribeToTopic("user");
        FirebaseMessaging.getInstance().subscribeToTopic("all");
    }

    /**
     * Skips Glide when no UserProfile URL was stored, leaving the view's layout default. It runs
     * only from onCreate, so a changed URL appears only after the activity is recreated.
     */
    private void setProfile_Values() {
        String imgUrl = preferences.getString("UserProfile", "");
        if (!imgUrl.isEmpty())
            Glide.with(this).load(imgUrl).into(mprf_pic_frag);
    }

    /**
     * A back press with the drawer open closes it; only a closed drawer leads to the exit prompt.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            alertDialog("Exit");
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Donate, share and logout leave the current fragment in place; every other known item
        // replaces it. Whatever the item, the drawer is closed afterwards, and returning true
        // marks the item as selected.
        switch (id) {
            case R.id.nav_share_problems:
                loadFragments(new ShareProblemsFragment());
                break;

            case R.id.nav_notifications:
                loadFragments(new NotificationFragment());
                break;

            case R.id.nav_devotees_experience:
                loadFragments(new DevoteesExperienceFragment());
                break;

            case R.id.nav_aboutus:
                loadFragments(new AboutusFragment());
                break;

            case R.id.nav_donate:
                startActivity(new Intent(getApplicationContext(), DonateActivity.class));
                break;

            case R.id.nav_social_activity:
                loadFragments(new SocialFragment());
                break;

            case R.id.nav_spiritual_tour:
                loadFragments(new SpiritualTourFragment());
                break;

            // Any exception while building or starting the chooser is ignored, so the drawer still
            // closes normally.
            case R.id.nav_share:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Baba Prayer");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "\nBaba Prayer. Let me recommend you this app.\n\n" + "https://play.google.com/store/apps/details?id=com.zenvolix.babaprayer");
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
                break;

            case R.id.nav_logout:
                alertDialog("Logout");
                break;

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Replaces whatever fragment sits in content_main with a new instance, so a fragment's state
     * is not carried over. commit() runs the transaction asynchronously.
     */
    private void loadFragments(Fragment f1) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_main, f1).commit();
    }


    /**
     * The title is both the text shown, as in "Logout?", and the switch for the confirm action:
     * any title other than "Logout" takes the exit branch. Re-inflating the layout gives fresh
     * buttons, so listeners from earlier calls do not stay attached.
     */
    private void alertDialog(final String title) {
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView dialog_title = dialog.findViewById(R.id.cus_dlg_title);
        TextView dialog_message = dialog.findViewById(R.id.cus_dlg_msg);
        Button dialog_btn_pos = dialog.findViewById(R.id.cus_dlg_btn_pos);
        Button dialog_btn_neg = dialog.findViewById(R.id.cus_dlg_btn_neg);

        dialog_title.setText(title + "?");
        dialog_message.setText("Are you sure?");
        dialog.show();

        dialog_btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (title.equals("Logout")) {
                    dialog.dismiss();
                    // clear() removes every key in Baba_PrfValues, including UserId, the OTP and
                    // any LoggedIn flag that LoginActivity checks.
                    editor.clear();
                    editor.apply();
                    finish();
                } else {
                    dialog.dismiss();
                    finish();
                    // After finish(), this ends the whole app process rather than only this
                    // activity.
                    System.exit(0);
                }

            }
        });

        dialog_btn_neg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

    }

    /**
     * Sends auth_id and the current FCM token as query parameters in a GET to update_user. UserId
     * falls back to an empty string when none was stored. The reply and any error are only logged;
     * nothing is saved locally.
     */
    private void updateFcmToken() {

        String request_url;
        RequestQueue queue = Volley.newRequestQueue(this);
        String userId = preferences.getString("UserId", "");
        HashMap<String, String> sparams = new HashMap<String, String>();

        String token = FirebaseInstanceId.getInstance().getToken();
        sparams.put("auth_id", userId);
        sparams.put("fcm_token", token);

        request_url = AppData.ConstructUrl("http://app.example/saibaba/ci/api/users/update_user", sparams);

        if (request_url != null) {
            Log.v("updateFcmUrlRequest", request_url);
            // the token is null until Firebase has issued one
            if (token != null)
                Log.v("token", token);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, request_url, new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Each call builds its own queue, so stopping it after the one reply
                        // releases that queue's threads.
                        queue.stop();
                        Log.v("updateTokenRes", response.toString());

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        queue.stop();
                        if (error.getMessage() != null)
                            Log.v("updateFcmError", error.toString());
                    }

                }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        // Same policy as the login request: the cache is cleared and there is a 20000 ms initial
        // timeout, with default retries and backoff.
        queue.getCache().clear();
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);

    }

    /**
     * Runs on every return to the foreground, including just after onCreate, so the server gets
     * the token again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateFcmToken();
    }

    /**
     * Opens each link view's page in whatever app handles ACTION_VIEW for that URL; a view id
     * outside these four cases does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook: {
                //facebook
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.facebook.com/examplepage"));
                startActivity(i);
                break;
            }
            case R.id.insta: {
                //Instagram
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.instagram.com/examplepage/"));
                startActivity(i);
                break;
            }
            case R.id.youtube: {
                //Youtube
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(i);
                break;
            }
            case R.id.website: {
                //website
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.site.example/"));
                startActivity(i);
                break;
            }
        }
    }
}
