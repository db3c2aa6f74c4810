package com.zalvelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.zalvelin.android.client.CDSAndroidClient;
import com.zalvelin.android.client.CDSScheduler;
import com.zalvelin.model.GeoPoint;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: the device's networks, named as the app's network check reads them. */
final class Host {

	static void network(boolean wifiConnected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				info(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	/** Opens the screen the app started last, as the host would, or returns null if it started none. */
	@SuppressWarnings("unchecked")
	static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(target.activityInfo.name), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric makes a new Application for each test but keeps the app's static fields: clears
	 * the app's static state, as a new process would have it.
	 */
	static void reset() throws IllegalAccessException {
		for (Class<?> type : new Class<?>[] { CDSApplication.class, NewJobActivity.class, CDSPositionTracker.class }) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("instance")) {
					field.setAccessible(true);
					Class<?> kind = field.getType();
					field.set(null, kind == ArrayList.class ? new ArrayList<>() : kind == AtomicInteger.class ? new AtomicInteger()
							: kind == GeoPoint.class ? new GeoPoint(0d, 0d)
							: kind == long.class ? 0L : kind == double.class ? 0d : kind == int.class ? 0
							: kind == boolean.class ? false : null);
				}
			}
		}
		ReflectionHelpers.setStaticField(CDSScheduler.class, "heartbeatRunnable", null);
		ReflectionHelpers.setStaticField(CDSAndroidClient.class, "requestCount", 0);
	}

	/** Clicks the view that shows the given text, as a user would. */
	static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Lets the app's background tasks and main-thread messages run until the condition holds (10 s at most). */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start a screen, then opens it. */
	static Activity awaitNext() {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next();
	}

	private static NetworkInfo info(int type, String typeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}
}
