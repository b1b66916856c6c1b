package com.almero.app.c2dm;

import static com.almero.app.c2dm.Host.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) runs the app from its manifest; this plays a client app on the
 * same phone, GCM and the host's part, against the stub push server on this machine. Not a test:
 * run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientAppExample {
	private int printed;

	@Test
	public void run() throws Exception {
		Host.startServer("1234567890");
		try {
			say("client app sends C2DM_APP_REGI for service \"news\"");
			app().sendBroadcast(Host.request(C2DMAppIntent.ACTION_C2DM_APP_REGI, "news"));
			step();

			String guid = Host.push("receiverPackage", Host.CLIENT, "service", "news", "sender", "example sender",
					"notiType", "1", "title", "Hello from the push server",
					"intentData", "content://news/42", "intentExtras", "{\"article\":\"42\",\"section\":\"sports\"}");
			say("message put on the push server with guid " + guid + "; GCM delivers RECEIVE");
			Host.deliver(guid);
			step();

			say("client app sends C2DM_APP_UNREGI for service \"news\"");
			app().sendBroadcast(Host.request(C2DMAppIntent.ACTION_C2DM_APP_UNREGI, "news"));
			step();
		} finally {
			Host.stopServer();
		}
	}

	/** Runs what the app started, fires due alarms, prints what the client app received. */
	private void step() throws Exception {
		Host.runServices();
		Host.fireAlarms(Duration.ZERO);
		List<Intent> all = shadowOf(app()).getBroadcastIntents();
		for (Intent intent : all.subList(printed, all.size())) {
			if (intent.getAction().equals(C2DMAppIntent.ACTION_C2DM_RESULT)) {
				say("client app gets C2DM_RESULT " + intent.getIntExtra(C2DMAppIntent.EXTRA_RESULT, 0)
						+ " for request code " + intent.getStringExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE));
			} else if (intent.getAction().equals(C2DMAppIntent.ACTION_C2DM_PUSH_RECEIVED)) {
				say("client app gets C2DM_PUSH_RECEIVED " + intent.getCategories() + ": extras "
						+ intent.getExtras() + ", data " + intent.getData());
			}
		}
		printed = all.size();
	}

	private static void say(String line) {
		System.out.println(">> " + line);
	}
}
