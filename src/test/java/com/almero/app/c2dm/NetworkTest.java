package com.almero.app.c2dm;

import static com.almero.app.c2dm.Host.app;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import com.almero.app.c2dm.util.network.C2DMHTTPConnection;
import com.almero.app.c2dm.util.network.NetworkManagerListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@After
	public void stopServer() {
		Host.stopServer();
	}

	/** Sends without blocking; returns the listener's last call after its onStart. */
	private static String send(String url, String body) throws InterruptedException {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		new C2DMHTTPConnection(app(), url, body).execute(new NetworkManagerListener() {
			@Override
			public void onStart() {
				events.add("start");
			}

			@Override
			public void onError(int error) {
				events.add("error " + error);
			}

			@Override
			public void onComplete(Object responseData) {
				events.add("complete " + responseData);
			}
		});
		assertEquals("start", events.poll(10, SECONDS));
		return events.poll(10, SECONDS);
	}

	@Test
	public void nonBlockingCallReportsToItsListener() throws Exception {
		Host.startServer("1234567890");
		String insert = "senderid=1234567890&regid=r1&service=news&receiverid=user1&uid=u1";
		assertEquals("complete OK", send(C2DMHTTPConnection.URL_APP_INSERT, insert));
		assertEquals("error 18", send(C2DMHTTPConnection.URL_APP_INSERT, insert));
		assertEquals("complete OK", send(C2DMHTTPConnection.URL_APP_DELETE, "service=news&uid=u1"));

		Host.stopServer();
		assertEquals("error 19", send(C2DMHTTPConnection.URL_APP_DELETE, "service=news&uid=u1"));
	}
}
