package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher opens with the app's Application and hands on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		Host.reset();
	}

	@Test
	public void splashOpensLoginWhenNoDriverIsStored() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CDSApplication);
		Host.network(true);
		CDSSplashActivity splash = Robolectric.setupActivity(CDSSplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		assertEquals("", ((TextView) login.findViewById(R.id.userId)).getText().toString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashShowsMessageWhenOffline() {
		Host.network(false);
		Robolectric.setupActivity(CDSSplashActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please connect to the internet and try again!",
				shadowOf(dialog).getMessage().toString());
	}
}
