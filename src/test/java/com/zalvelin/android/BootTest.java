/*
 * Robolectric test that sends the boot broadcast and checks two results: the splash activity was
 * started, and notification 1 carries the start text.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: the boot broadcast reaches the manifest's receiver, which opens the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootOpensSplashAndPostsStart() {
		Application context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast, so the receiver has run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CDSSplashActivity.class.getName(),
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 1, so the receiver must post it under that id.
		assertEquals("Start CDS PDA", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
	}
}
