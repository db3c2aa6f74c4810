/*
 * Runs the app once for inspection rather than checking results. It starts the loopback CdsServer,
 * opens the launcher screen and advances one second so it hands on. It then prints each screen's
 * activity name and the text of every TextView it holds. When cds.user is set, it types that user
 * and cds.password (empty if unset) into the login screen and prints whichever screen results.
 */
package com.zalvelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cdsserver.CdsServer;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the CDS server stand-in on loopback and the app as a user would, with Robolectric as its host: the launcher screen, then each
 * screen it hands on to, printed with its activity and the texts of its views; with -Dcds.user and
 * -Dcds.password it logs in on the login screen. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CdsServer server = Host.server();
		Host.network(true);
		Activity screen = Robolectric.setupActivity(CDSSplashActivity.class);
		print(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity login = Host.next();
		print(login);
		String user = System.getProperty("cds.user");
		if (user != null) {
			((EditText) login.findViewById(R.id.userId)).setText(user);
			((EditText) login.findViewById(R.id.password)).setText(System.getProperty("cds.password", ""));
			Host.click(login, "Login");
			// Either outcome ends the wait: success finishes the login screen, failure writes a
			// message into it.
			Host.await(() -> login.isFinishing() || ((TextView) login.findViewById(R.id.idTextView)).length() > 0);
			// Prints the screen the login started on success, or the login screen with its message
			// otherwise.
			print(login.isFinishing() ? Host.next() : login);
		}
		server.stop();
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			// Views without an id print no name; others print their resource entry name.
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
			System.out.println("  " + view.getClass().getSimpleName() + " " + id + "\"" + ((TextView) view).getText() + "\"");
		}
		// Walks the view tree depth first, so texts print in layout order; an EditText is a
		// TextView and prints too.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
