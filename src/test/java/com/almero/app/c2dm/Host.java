package com.almero.app.c2dm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.almero.app.c2dm.util.network.C2DMHTTPConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import pushserver.PushServer;

/**
 * For the tests and the example: does the host's part that Robolectric leaves out (runs each
 * service that the app starts, fires alarms that are due) and runs the stub push server on this
 * machine, at the address that the c2dm.server setting gives the app.
 */
public final class Host {
	public static final String CLIENT = "com.example.client";

	private static PushServer server;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a new, empty push server that hands out this sender id. */
	public static PushServer startServer(String senderId) throws IOException {
		stopServer();
		String url = System.getProperty("c2dm.server");
		if (url == null) {
			ServerSocket socket = new ServerSocket(0);
			url = "http://localhost:" + socket.getLocalPort();
			socket.close();
			System.setProperty("c2dm.server", url);
		}
		server = new PushServer(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)), senderId);
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Delivers pending broadcasts and runs every service started, until none is left. */
	public static void runServices() throws Exception {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent == null) {
				return;
			}
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			// An IntentService handles the intent on its own thread: wait until it is done.
			Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
			shadowOf(looper).idle();
			service.destroy();
		}
	}

	/** Fires the alarms whose time comes within this while from now, then runs what they start. */
	public static int fireAlarms(Duration within) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		int fired = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + within.toMillis()) {
				alarms.fireAlarm(alarm);
				fired++;
			}
		}
		runServices();
		return fired;
	}

	/** A form body with each value URL-encoded: form("a", "1", "b", "x&y"). */
	public static String form(String... namesAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		return form.toString();
	}

	/** Puts a message on the push server as its sender would (push_msg.php); returns its guid. */
	public static String push(String... namesAndValues) throws Exception {
		return new C2DMHTTPConnection(app(), C2DMHTTPConnection.URL_SEND_PUSH, form(namesAndValues)).execute();
	}

	/** Delivers GCM's RECEIVE for this guid, as GCM would, and runs what it starts. */
	public static void deliver(String guid) throws Exception {
		String pkg = app().getPackageName();
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
				.putExtra("guid", guid).putExtra("regno", "1").putExtra("uid", "u1"));
		runServices();
	}

	/** Whether the server got a call whose line starts so. */
	public static boolean called(PushServer server, String call) {
		for (String line : server.calls) {
			if (line.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	/** Sends the broadcast and runs what it starts. */
	public static void send(Intent intent) throws Exception {
		app().sendBroadcast(intent);
		runServices();
	}

	/** The broadcasts sent so far with this action. */
	public static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/** The results sent to the client app, in order. */
	public static List<Integer> results() {
		List<Integer> results = new ArrayList<Integer>();
		for (Intent intent : broadcasts(C2DMAppIntent.ACTION_C2DM_RESULT)) {
			results.add(intent.getIntExtra(C2DMAppIntent.EXTRA_RESULT, Integer.MIN_VALUE));
		}
		return results;
	}

	/** The client app's request, as it would send it. */
	public static Intent request(String action, String service) {
		return new Intent(action)
				.putExtra(C2DMAppIntent.EXTRA_SENDER_APP_PACKAGE, CLIENT)
				.putExtra(C2DMAppIntent.EXTRA_SERVICE_NAME, service)
				.putExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE, "7")
				.putExtra(C2DMAppIntent.EXTRA_RECEIVER_ID, "user1");
	}
}
