/*
 * Stand-in for Unity's player and the phone around it (not rebuilt): the start command. It boots
 * MWActivity ("game") or RenRenGamesKitSampleActivity ("sample") under Robolectric as the manifest
 * declares it, with the stand-in server and billing service, then takes one call a line from
 * standard input and calls it on the screen on top, as the game's scripts and the web pages do.
 * It prints what came back: messages to Unity, dialogs, toasts, screens and the URLs they load,
 * the sample's text, and what the stand-in servers received.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evnerel.intsz.MWActivity;
import com.evnerel.intsz.R;
import com.meltavex.gameskit.sample.RenRenGamesKitSampleActivity;
import com.meltavex.gameskit.sample.RenRenGamesKitSampleApplication;
import com.raltadex.sdk.WebGameActivity;
import com.raltadex.sdk.WebLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class Start {
	public static void main(String[] args) {
		System.setProperty("start.program", args.length > 0 ? args[0] : "game");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		private final Deque<Activity> screens = new ArrayDeque<Activity>();
		private StandInServer server;
		private StandInBillingService play;
		private Object lastDialog, lastToast;
		private String lastUrl, lastText;

		@Test
		public void run() throws Exception {
			Host.keepFacebookLocal();
			server = StandInServer.start();
			play = StandInBillingService.register(RuntimeEnvironment.getApplication());
			boolean game = !"sample".equals(System.getProperty("start.program"));
			Class<? extends Activity> launcher = game ? MWActivity.class : RenRenGamesKitSampleActivity.class;
			open(Robolectric.buildActivity(launcher).setup().get());
			report();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					step(line.split("\\s+"));
				} catch (Exception e) {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					System.out.println("[error] " + cause);
				}
				report();
			}
			server.stop();
		}

		private void open(Activity activity) {
			screens.push(activity);
			lastUrl = null;
			System.out.println("[screen] " + activity.getClass().getSimpleName());
		}

		private void step(String[] words) throws Exception {
			Activity top = screens.peek();
			String command = words[0];
			String[] args = Arrays.copyOfRange(words, 1, words.length);
			if (command.equals("play")) {
				play.finishPurchaseScreen(top);
			} else if (command.equals("facebook")) {
				Host.handFacebookToken(top, args[0]);
			} else if (command.equals("collector")) {
				server.collectorUp = args[0].equals("up");
			} else if (command.equals("enterGame")) {
				webLayout(top).enterGameButton.performClick();
			} else if (command.equals("back")) {
				top.onBackPressed();
			} else if (command.equals("focus")) {
				top.onWindowFocusChanged(Boolean.parseBoolean(args[0]));
				System.out.println("[application] active: "
						+ ((RenRenGamesKitSampleApplication) top.getApplication()).getActivityState());
			} else if (command.equals("click")) {
				top.findViewById(top.getResources().getIdentifier(args[0], "id", top.getPackageName())).performClick();
			} else {
				call(top, command, args);
			}
		}

		// a public method of the screen by name; a last String[] parameter takes the remaining words
		private void call(Activity top, String name, String[] args) throws Exception {
			for (Method m : top.getClass().getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				boolean rest = types.length > 0 && types[types.length - 1] == String[].class;
				if (!m.getName().equals(name) || (rest ? args.length < types.length - 1 : args.length != types.length)) {
					continue;
				}
				// Every word is passed on as a String, so a matching method with an int, boolean
				// or other non-String parameter fails in invoke with IllegalArgumentException,
				// which run() prints as [error]; Unity's AndroidJavaObject.Call can pass such
				// values directly.
				Object[] values = Arrays.copyOf(args, types.length, Object[].class);
				if (rest) {
					values[types.length - 1] = Arrays.copyOfRange(args, types.length - 1, args.length);
				}
				Object answer = m.invoke(top, values);
				if (m.getReturnType() != void.class) {
					System.out.println("[return] " + answer);
				}
				return;
			}
			System.out.println("[error] " + top.getClass().getSimpleName() + " has no " + name + " taking " + args.length);
		}

		private static WebLayout webLayout(Activity activity) throws Exception {
			Field field = WebGameActivity.class.getDeclaredField("webviewLayout");
			field.setAccessible(true);
			return (WebLayout) field.get(activity);
		}

		private void report() throws Exception {
			for (int round = 0; round < 10; round++) {
				Host.settle();
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				while (!screens.isEmpty() && screens.peek().isFinishing()) {
					System.out.println("[screen] closed " + screens.pop().getClass().getSimpleName());
				}
				if (started == null) {
					break;
				}
				if (started.getComponent() == null) {
					System.out.println("[screen] " + started.getAction() + " (answer: play)");
					continue;
				}
				open(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
						started).setup().get());
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != lastDialog && !(dialog instanceof ProgressDialog)) {
				System.out.println("[dialog] " + shadowOf(dialog).getMessage());
			}
			lastDialog = dialog;
			if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			}
			lastToast = ShadowToast.getLatestToast();
			Activity top = screens.peek();
			if (top instanceof WebGameActivity) {
				ShadowWebView web = shadowOf(webLayout(top).webView);
				if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(lastUrl)) {
					System.out.println("[web] " + web.getLastLoadedUrl());
				}
				lastUrl = web.getLastLoadedUrl();
			}
			View text = top == null ? null : top.findViewById(R.id.com_facebook_picker_list_view);
			if (text instanceof TextView && !((TextView) text).getText().toString().equals(lastText)) {
				lastText = ((TextView) text).getText().toString();
				System.out.println("[text] " + lastText.replace("\n", "\n       "));
			}
		}
	}
}
