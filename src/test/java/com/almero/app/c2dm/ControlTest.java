package com.almero.app.c2dm;

import static com.almero.app.c2dm.Host.app;
import static com.almero.app.c2dm.Host.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.almero.app.c2dm.receivers.ConfigureChangeReceiver;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.app.c2dm.util.RegisterUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	@After
	public void stopServer() {
		Host.stopServer();
	}

	@Test
	public void failedUnregisterReachesTheServerAfterAConnectivityChange() throws Exception {
		Host.startServer("1234567890");
		Host.send(request(C2DMAppIntent.ACTION_C2DM_APP_REGI, "news"));
		Host.stopServer();
		Host.send(request(C2DMAppIntent.ACTION_C2DM_APP_UNREGI, "news"));
		assertTrue(GCMPreference.getIsWaitingRequest(app()));

		PushServer server = Host.startServer("1234567890");
		Host.send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.called(server, "app_delete.php {model=robolectric, service=news"));
		assertFalse(GCMPreference.getIsWaitingRequest(app()));
	}

	@Test
	public void updatedAppRegistersAgain() throws Exception {
		PushServer server = Host.startServer("1234567890");
		Host.send(request(C2DMAppIntent.ACTION_C2DM_APP_REGI, "news"));
		String oldId = RegisterUtil.getRegistrationId(app());
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(2);
		assertFalse(RegisterUtil.isRegistered(app()));

		// Robolectric registers manifest receivers by their actions alone, so a broadcast that
		// carries data reaches none: deliver it as the system does, to the receiver named there.
		new ConfigureChangeReceiver().onReceive(app(),
				new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app().getPackageName())));
		Host.runServices();
		String newId = RegisterUtil.getRegistrationId(app());
		assertTrue(RegisterUtil.isRegistered(app()));
		assertNotEquals(oldId, newId);
		assertTrue(Host.called(server, "reg_update.php {model=robolectric, new=" + newId));
	}

	private static String[] control(String type, String file) {
		return new String[] { "receiverPackage", app().getPackageName(), "service", "control", "sender", "server",
				"notiType", "0", "intentExtras", "{\"type\":\"" + type + "\",\"file\":\"" + file + "\"}" };
	}

	@Test
	public void controlMessagesUploadAndDownloadAFile() throws Exception {
		Host.startServer("1234567890");
		File file = new File(app().getFilesDir(), "report.txt");
		byte[] bytes = "report of the day: 42 messages\n".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);

		Host.deliver(Host.push(control("upload_file", file.getAbsolutePath())));
		Host.deliver(Host.push(control("download_file", System.getProperty("c2dm.server") + "/files/report.txt")));
		File copy = new File(Environment.getExternalStorageDirectory(), "report.txt");
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
	}
}
