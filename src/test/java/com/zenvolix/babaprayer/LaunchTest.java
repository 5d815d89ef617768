package com.zenvolix.babaprayer;

import static org.junit.Assert.assertNotNull;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zenvolix.babaprayer.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpens() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zenvolix.babaprayer.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zenvolix.babaprayer.FacebookInitProvider");
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }
}
