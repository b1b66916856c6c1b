package com.almero.app.c2dm;

import static com.almero.app.c2dm.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.almero.app.c2dm.providers.ReceiveInfoDb;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** The client's message, with more fields when given. */
	private static String[] message(String... more) {
		String[] message = { "receiverPackage", Host.CLIENT, "service", "news", "sender", "example",
				"notiType", "1", "title", "Hello", "intentExtras", "{\"article\":\"42\"}" };
		String[] all = Arrays.copyOf(message, message.length + more.length);
		System.arraycopy(more, 0, all, message.length, more.length);
		return all;
	}

	@After
	public void stopServer() {
		Host.stopServer();
	}

	private static List<Intent> received() {
		return Host.broadcasts(C2DMAppIntent.ACTION_C2DM_PUSH_RECEIVED);
	}

	@Test
	public void messageReachesTheClientAppOnce() throws Exception {
		PushServer server = Host.startServer("1234567890");
		String guid = Host.push(message("intentData", "content://news/42", "intentType", "text/plain"));
		Host.deliver(guid);

		assertEquals(1, received().size());
		Intent intent = received().get(0);
		assertTrue(intent.hasCategory(Host.CLIENT));
		assertEquals("42", intent.getStringExtra("article"));
		assertEquals("content://news/42", String.valueOf(intent.getData()));
		assertEquals("text/plain", intent.getType());
		Cursor row = app().getContentResolver().query(ReceiveInfoDb.DB_CONTENT_URI, null, "_guid=?", new String[] { guid }, null);
		assertTrue(row.moveToFirst());
		assertEquals("Hello", row.getString(row.getColumnIndex(ReceiveInfoDb.DB_TAG_TITLE)));
		row.close();

		Host.deliver(guid);
		assertEquals(1, received().size());
		String last = server.calls.get(server.calls.size() - 1);
		assertTrue(last, last.startsWith("recv_msg.php {guid=" + guid + ", model=robolectric, msg=E_DUPLICATE_MSG"));
	}

	@Test
	public void failedFetchIsRetriedWithTheMessageThatFailed() throws Exception {
		Host.startServer("1234567890");
		Host.deliver("first-1");
		assertEquals(0, received().size());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		long due = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(due > 25000 && due <= 30000);

		Host.push(message("guid", "first-1", "intentExtras", "{\"article\":\"1\"}"));
		assertEquals(1, Host.fireAlarms(Duration.ofSeconds(31)));
		assertEquals(1, received().size());
		assertEquals("1", received().get(0).getStringExtra("article"));

		// A later failure's alarm carries the later message, not the one fetched before.
		Host.deliver("second-2");
		Host.push(message("guid", "second-2", "intentExtras", "{\"article\":\"2\"}"));
		assertEquals(1, Host.fireAlarms(Duration.ofSeconds(31)));
		assertEquals(2, received().size());
		assertEquals("2", received().get(1).getStringExtra("article"));

		// Two messages that fail one after the other are both retried.
		Host.deliver("third-3");
		Host.deliver("fourth-4");
		Host.push(message("guid", "third-3", "intentExtras", "{\"article\":\"3\"}"));
		Host.push(message("guid", "fourth-4", "intentExtras", "{\"article\":\"4\"}"));
		assertEquals(2, Host.fireAlarms(Duration.ofSeconds(31)));
		assertEquals(4, received().size());
		assertEquals("3", received().get(2).getStringExtra("article"));
		assertEquals("4", received().get(3).getStringExtra("article"));
	}
}
