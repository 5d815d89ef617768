/*
 * Tests the registration screen that follows OTP entry. Registration must create the backend user
 * and log in locally. The screen must refuse a taken email and must cope with no server. The
 * Google account result must prefill the form and store profile data, and the Facebook login
 * button must be wired to the callback manager. register() seeds the mobile and email that earlier
 * screens would have saved in preferences.
 */
package com.zenvolix.babaprayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenvolix.babaprayer.AppTestCase;
import com.zenvolix.babaprayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

public class GoogleSignInScreenTest extends AppTestCase {

    private GoogleSignIn_Screen register(String mobile, String email, String first, String last) {
        // Set before the activity is built, since the screen reads them when it submits.
        prefs.edit().putString("Mobile", mobile).putString("UserEmail_Id", email).apply();
        GoogleSignIn_Screen screen = Robolectric.buildActivity(GoogleSignIn_Screen.class).setup().get();
        type(screen, R.id.firstName, first);
        type(screen, R.id.lastname, last);
        click(screen, R.id.gSignin_NextBtn);
        return screen;
    }

    @Test
    public void registeringStoresTheUserAndOpensTheMainScreen() throws InterruptedException {
        register("9876543210", "asha@site.example", "Asha", "Rao");
        started(MainActivity.class);
        Map<String, String> user = backend.users.get("9876543210");
        assertEquals("Asha Rao", user.get("name"));
        assertEquals("asha@site.example", user.get("email"));
        assertEquals(user.get("auth_id"), prefs.getString("UserId", ""));
        assertEquals("Asha Rao", prefs.getString("FirstName", ""));
        assertTrue(prefs.getBoolean("LoggedIn", false));
        // No LoginRequest log line may contain the mobile number.
        assertFalse(ShadowLog.getLogsForTag("LoginRequest").stream().anyMatch(log -> log.msg.contains("9876543210")));
    }

    @Test
    public void aRegisteredEmailOrNoServerIsRefused() throws InterruptedException {
        registered("9876543210", "asha@site.example");
        // A new mobile with an email that is already registered must be refused.
        register("8765432109", "asha@site.example", "Asha", "Rao");
        waitFor(() -> "Email id already exist".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, proxied connections fail and the screen shows its connectivity
        // message.
        backend.stop();
        register("8765432109", "new@site.example", "Asha", "Rao");
        waitFor(() -> "Check your internet!!!".equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt may have started an activity or logged the user in.
        assertNull(nextActivity());
        assertFalse(prefs.getBoolean("LoggedIn", false));
    }

    private static View signInButton(Activity screen) {
        // The first child of the sign-in container is the view that receives the click.
        return ((ViewGroup) screen.findViewById(R.id.gsign_in_button)).getChildAt(0);
    }

    @Test
    public void theGoogleAccountPrefillsTheForm() throws Exception {
        GoogleSignIn_Screen screen = Robolectric.buildActivity(GoogleSignIn_Screen.class).setup().get();
        type(screen, R.id.firstName, "Typed");
        signInButton(screen).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result must leave what the user typed alone.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Typed", ((EditText) screen.findViewById(R.id.firstName)).getText().toString());

        signInButton(screen).performClick();
        signIn = shadowOf(screen).getNextStartedActivityForResult();
        // The account is built from JSON. The display name splits at its space into the first and
        // last name checked below.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"asha@site.example\",\"displayName\":\"Asha Rao\","
                + "\"photoUrl\":\"http://images.example/asha.png\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"a1\",\"grantedScopes\":[\"email\"]}");
        // The account goes in under the extra key the sign-in result is read from.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.firstName)).getText().toString());
        assertEquals("Rao", ((EditText) screen.findViewById(R.id.lastname)).getText().toString());
        assertEquals("asha@site.example", prefs.getString("UserEmail_Id", ""));
        assertEquals("http://images.example/asha.png", prefs.getString("UserProfile", ""));
        assertEquals("Google", prefs.getString("LogginedVia", ""));
    }

    @Test
    public void theFacebookButtonAsksForEmailAndItsCallbackIsRegistered() throws Exception {
        GoogleSignIn_Screen screen = Robolectric.buildActivity(GoogleSignIn_Screen.class).setup().get();
        // getPermissions is not public, so it is reached by reflection.
        Method permissions = LoginButton.class.getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(Collections.singletonList("email"), permissions.invoke(screen.findViewById(R.id.flogin_button)));
        // The request code the Facebook SDK uses for login. onActivityResult returns true only
        // when a callback is registered for that code.
        int login = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        assertTrue(screen.callbackManager.onActivityResult(login, Activity.RESULT_CANCELED, null));
        click(screen, R.id.flogin_button);
        // A click must start the login flow for a result under that same code.
        assertEquals(login, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }
}
