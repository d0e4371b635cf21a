package com.drararo.sdk.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.drararo.stub.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UinstallServiceTest {

	/** The app's data directory as the reporter names it: relative, so under the working directory here. */
	private final File dataDir = new File("data/data/com.drararo.sdk");

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		dataDir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The fixed IMSI appears both in the query and in the signed text.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
	}

	@After
	public void tearDown() {
		// Deletes innermost first, since File.delete() only removes empty directories.
		dataDir.delete();
		dataDir.getParentFile().delete();
		dataDir.getParentFile().getParentFile().delete();
	}

	private static List<String> reports() {
		List<String> found = new ArrayList<String>();
		// Locks the log because the server thread appends to it.
		synchronized (StandInServer.requests) {
			for (String request : StandInServer.requests)
				if (request.contains(" api.vendor.example "))
					found.add(request);
		}
		return found;
	}

	@Test
	public void serviceReportsTheSignedQueryOnceTheDataDirectoryIsGone() throws Exception {
		int before = reports().size();
		Robolectric.buildService(UinstallService.class).create();
		// Waits 2.5 s with the directory present to show that nothing is reported meanwhile.
		Thread.sleep(2500);
		assertEquals("sent while the data directory stays", before, reports().size());

		dataDir.delete();
		// Polls up to 200 × 50 ms = 10 s for the report after the delete.
		for (int i = 0; i < 200 && reports().size() == before; i++)
			Thread.sleep(50);
		assertEquals(before + 1, reports().size());
		String report = reports().get(before);
		assertTrue(report, report.startsWith("POST api.vendor.example /uninstall?"));
		// Each log entry is "METHOD host path", so index 2 is the path with its query; the
		// parameters are compared as a set, in any order.
		String query = report.split(" ")[2];
		// the sign is the MD5 of "1024&1.4.1&460001234567890&" and the key
		assertEquals(new HashSet<String>(Arrays.asList("requestId=48", "douGameId=1024", "version=1.4.1",
				"imsi=460001234567890", "a=0", "b=0", "sign=ba5d219ddb3835764d5eeb44bea512ab")),
				new HashSet<String>(Arrays.asList(query.substring(query.indexOf('?') + 1).split("&"))));
	}

	@Test
	public void md5GivesTwoHexDigitsForEachByteOfTheUtf8Text() {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", UninstallReporter.md5("a"));
		// "中" is three UTF-8 bytes, yet the result is still 32 hex digits, like the one-byte "a".
		assertEquals("aed1dfbc31703955e64806b799b67645", UninstallReporter.md5("中"));
	}
}
