package com.jaltalio.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command of the README (not a test of the suite: its name matches none of surefire's patterns):
 * starts the program under Robolectric as Android does, with the mFrame server's replacement on the settings'
 * url (127.0.0.1:8090), and prints what the home screen shows once the first sync is done.
 *
 *     mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MFrameServer server = new MFrameServer(8090).start();
		PrintStream err = System.err;
		System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric's traces of the broadcasts
		try {
			ActivityController<StartActivity> launcher = launch();
			TeamMgrActivity home = home(launcher);
			runServices();
			System.out.println("mFrame mobile, home screen (" + home.getClass().getSimpleName() + "):");
			for (String text : texts(home.getWindow().getDecorView()))
				System.out.println("  " + text);
		} finally {
			System.setErr(err);
			server.stop();
		}
	}

	/** Android starts the launcher activity (MAIN/LAUNCHER). */
	static ActivityController<StartActivity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(StartActivity.class, main).setup();
	}

	/** Android shows the screen the launcher opened. */
	static TeamMgrActivity home(ActivityController<StartActivity> launcher) {
		Intent home = shadowOf(launcher.get()).getNextStartedActivity();
		return Robolectric.buildActivity(TeamMgrActivity.class, home).setup().get();
	}

	/**
	 * Android creates the services the app starts (SyncService, then the sync services it starts) and runs them;
	 * returns when they have all stopped (SyncService stays), the main looper having handed on their broadcasts.
	 */
	static void runServices() throws Exception {
		MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();
		List<Service> running = new ArrayList<Service>();
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				running.add(Robolectric.buildService(type, started).create().startCommand(0, running.size() + 1).get());
				shadowOf(Looper.getMainLooper()).idle(); // what the service posted runs before the next service is made
			}
			boolean done = false;
			for (Service service : running)
				done |= service instanceof IntentService;
			for (Service service : running)
				done &= !(service instanceof IntentService) || shadowOf(service).isStoppedBySelf();
			if (done)
				break;
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees on the screen, lists included (their rows as their adapter makes them). */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				texts.addAll(texts(adapter.getView(i, null, (ViewGroup) view)));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
