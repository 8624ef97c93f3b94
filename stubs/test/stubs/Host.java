/*
 * Stand-in for the device around the app (not rebuilt), shared by the start command and the
 * tests: it keeps the Facebook SDK's network tasks on this machine, plays the Facebook app handing
 * back a token, and runs the main looper until the background work is done.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {
	// the Facebook SDK's tasks (app events, install reports): kept here, never sent
	public static final List<Runnable> keptFacebookTasks = new ArrayList<Runnable>();

	public static void keepFacebookLocal() {
		Settings.setExecutor(keptFacebookTasks::add);
	}

	/** The Facebook app hands back a token: the SDK caches it and the next session opens with it. */
	public static void handFacebookToken(Context context, String token) {
		Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken(token,
				new Date(System.currentTimeMillis() + 86400000L), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null), null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or 10 s passed; answers the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		return condition.getAsBoolean();
	}

	/** Runs the main looper while background work may still post to it. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(50);
		}
	}
}
