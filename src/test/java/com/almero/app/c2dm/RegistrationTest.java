package com.almero.app.c2dm;

import static com.almero.app.c2dm.Host.app;
import static com.almero.app.c2dm.Host.request;
import static com.almero.app.c2dm.Host.results;
import static com.almero.app.c2dm.Host.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.almero.app.c2dm.providers.RegAppListDb.RegAppListDbColums;
import com.almero.app.c2dm.providers.RegAppListDbAdapter;
import com.almero.app.c2dm.providers.RegHistoryDb.RegHistoryDbColums;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.app.c2dm.util.RegisterUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@After
	public void stopServer() {
		Host.stopServer();
	}

	private static void register(String service) throws Exception {
		Host.send(request(C2DMAppIntent.ACTION_C2DM_APP_REGI, service));
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void clientRegistersOnceThenIsAlreadyThere() throws Exception {
		Host.startServer("1234567890");
		register("news");
		register("news");
		register(null);

		assertEquals(Arrays.asList(RegisterUtil.SERVER_OK, RegisterUtil.SERVER_ALREADY_EXIST,
				RegisterUtil.APP_REQUEST_FAIL_INVAILD_EXTRA_DATA), results());
	}

	@Test
	public void serviceRunsAreReportedOnlyWhileAnalyticsIsOn() throws Exception {
		Host.startServer("1234567890");
		register("weather");
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
		assertTrue(hits.stream().anyMatch(hit -> hit.msg.equals(Global.GOOGLE_ANALYTICS_ID + " pageview RegisterAppService")));

		int before = hits.size();
		GCMPreference.setGlobalValue(app(), Global.FEATURE_ENABLE_GOOGLE_ANALYTICS, false);
		register("news");
		assertEquals(before, ShadowLog.getLogsForTag("GoogleAnalyticsTracker").size());
	}

	@Test
	public void otherAppsReadTheRecordsThroughTheProviders() throws Exception {
		Host.startServer("1234567890");
		register("news");

		Cursor apps = app().getContentResolver().query(RegAppListDbColums.CONTENT_URI, null, null, null, null);
		assertTrue(apps.moveToFirst());
		assertEquals(Host.CLIENT, apps.getString(apps.getColumnIndex(RegAppListDbColums.PACKAGE_NAME)));
		assertEquals(3, apps.getInt(apps.getColumnIndex(RegAppListDbColums.STATE)));
		apps.close();
		Cursor history = app().getContentResolver().query(RegHistoryDbColums.CONTENT_URI, null,
				RegHistoryDbColums.TYPE + "=?", new String[] { "TYPE_SEND_APPLICATION_RESULT" }, null);
		assertEquals(1, history.getCount());
		history.close();
	}

	@Test
	public void clientUnregisters() throws Exception {
		PushServer server = Host.startServer("1234567890");
		register("news");
		Host.send(request(C2DMAppIntent.ACTION_C2DM_APP_UNREGI, "news"));

		assertTrue(Host.called(server, "app_delete.php {model=robolectric, service=news"));
		Cursor rows = RegAppListDbAdapter.getAdapter(app()).getCursor();
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void invalidSenderReachesEveryWaitingAppAndDropsTheSenderId() throws Exception {
		Host.startServer("not-a-number");
		app().sendBroadcast(request(C2DMAppIntent.ACTION_C2DM_APP_REGI, "news"));
		app().sendBroadcast(request(C2DMAppIntent.ACTION_C2DM_APP_REGI, "sports"));
		runServices();

		assertEquals(Arrays.asList(RegisterUtil.REGISTRATION_ERROR_INVALID_SENDER,
				RegisterUtil.REGISTRATION_ERROR_INVALID_SENDER), results());
		assertNull(GCMPreference.getSenderId(app()));
	}

	@Test
	public void emptySenderIdFailsEveryWaitingApp() throws Exception {
		Host.startServer("");
		register("news");

		assertEquals(Arrays.asList(RegisterUtil.SERVER_ERROR_FAIL_TO_GET_SENDERID), results());
	}

	@Test
	public void gcmUnregistrationReachesTheServerAndDropsTheSenderId() throws Exception {
		PushServer server = Host.startServer("1234567890");
		register("news");
		RegisterUtil.unRegister(app());
		runServices();

		assertTrue(Host.called(server, "reg_delete.php"));
		assertNull(GCMPreference.getSenderId(app()));
		assertFalse(RegisterUtil.isRegistered(app()));
	}

	@Test
	public void failedServerCallIsRetriedOnceOnline() throws Exception {
		Host.startServer("1234567890");
		register("news");
		Host.stopServer();
		RegisterUtil.updateRegistrationIdToServer(app());
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		long firstTry = alarms().get(0).getTriggerAtMs();
		assertEquals(1, Host.fireAlarms(Duration.ofMinutes(16)));
		assertEquals(1, alarms().size());
		assertTrue(alarms().get(0).getTriggerAtMs() > firstTry);

		PushServer server = Host.startServer("1234567890");
		shadowOf(connectivity).setActiveNetworkInfo(online);
		assertEquals(1, Host.fireAlarms(Duration.ofMinutes(16)));
		assertTrue(Host.called(server, "reg_update.php"));
	}

	@Test
	public void accountChangeRegistersAgainOnlyWithAGoogleAccount() throws Exception {
		Host.startServer("1234567890");
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
		try {
			RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(app());
			adapter.insert(adapter.makeContentValues(Host.CLIENT, "news", "7", "user1", 3, 0));
			Host.send(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
			assertFalse(RegisterUtil.isRegistered(app()));

			shadowOf(AccountManager.get(app())).addAccount(new Account("someone@example.com", "com.google"));
			Host.send(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
			assertTrue(RegisterUtil.isRegistered(app()));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
