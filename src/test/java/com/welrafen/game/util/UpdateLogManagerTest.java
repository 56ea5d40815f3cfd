/*
 * Checks that UpdateLogManager's background work reaches GameServerStub and updates
 * RecorderHelper's stored counters. Each test starts Empire, points the JVM's HTTP proxy at a
 * fresh stub and fills AppInfo with fixed values. The manager works on its own thread, so tests
 * poll a counter or the stub until the expected state appears. Uploaded content is the AppInfo
 * fields joined by "|" with a count appended.
 */
package com.welrafen.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valranex.empire.Empire;

import example.GameServerStub;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateLogManagerTest {
	private Empire empire;
	private GameServerStub server;
	private AppInfo appInfo = new AppInfo();

	@Before
	public void launch() throws Exception {
		empire = Robolectric.buildActivity(Empire.class).setup().get();
		server = new GameServerStub("YOUR_SIGNED_KEY");
		server.pointJvmHere();
		appInfo.appName = "empire";
		appInfo.channel = "ch01";
		appInfo.imei = "860000000000001";
		appInfo.model = "Pixel";
		appInfo.sysVer = "15";
		appInfo.screenSize = "1080x1920";
		appInfo.appVer = "1.0";
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Waits for the manager's own thread to reach the condition. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times, 20 ms apart (about 10 seconds), then asserts once more so a
		// timeout fails here.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
		}
		assertEquals(true, condition.call());
	}

	private Callable<Boolean> counter(final String key, final int value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The default -1 tells a missing key apart from a stored 0.
				return RecorderHelper.getInt(empire, key, -1) == value;
			}
		};
	}

	@Test
	public void startLogUploadsLaunchCountAndResetsIt() throws Exception {
		RecorderHelper.putInt(empire, RecorderHelper.START_TAG, 2);
		UpdateLogManager.onAppStart(empire, appInfo);
		await(counter(RecorderHelper.START_TAG, 0));
		// The stored 2 plus this launch gives 3 in the upload; a successful upload resets the
		// counter to 0.
		assertEquals(Arrays.asList("empire|ch01|860000000000001|Pixel|15|1080x1920|1.0|3"), server.uploads());
	}

	@Test
	public void startLogCountsLaunchesWhileServerIsUnreachable() throws Exception {
		// With the server down the upload fails, so the launch count keeps growing: 1, then 2.
		server.stop();
		UpdateLogManager.onAppStart(empire, appInfo);
		await(counter(RecorderHelper.START_TAG, 1));
		UpdateLogManager.onAppStart(empire, appInfo);
		await(counter(RecorderHelper.START_TAG, 2));
	}

	@Test
	public void purchaseLogUploadsCountUnderItsKeyAndResetsIt() throws Exception {
		RecorderHelper.putInt(empire, RecorderHelper.PURCHASE_SUCC_TAG + "gold", 4);
		RecorderHelper.putInt(empire, RecorderHelper.PURCHASE_TAG + "gold", 1);
		UpdateLogManager.onPurchase(empire, appInfo, "gold", "6", true);
		// Waiting before the second call fixes the order of the two uploads. Success: 4 + 1 = 5
		// under PURCHASE_SUCC_TAG; failure: 1 + 1 = 2 under PURCHASE_TAG.
		await(counter(RecorderHelper.PURCHASE_SUCC_TAG + "gold", 0));
		UpdateLogManager.onPurchase(empire, appInfo, "gold", "6", false);
		await(counter(RecorderHelper.PURCHASE_TAG + "gold", 0));
		assertEquals(Arrays.asList("empire|ch01|860000000000001|Pixel|15|1080x1920|1.0|gold:5次",
				"empire|ch01|860000000000001|Pixel|15|1080x1920|1.0|gold:2次"), server.uploads());
	}

	@Test
	public void updateCheckStoresOnlyNewerVersion() throws Exception {
		server.publish("empire", 3, true, "http://dl.example/empire.apk", "新关卡");
		// The published 3 is not newer than 3, so the stub sends an empty body.
		UpdateLogManager.onCheckAppUpdate(empire, "empire", "ch01", 3);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.versionChecks() == 1;
			}
		});
		// The stub counts a check only after answering; the sleep gives the manager time to handle
		// that answer before the test confirms nothing was stored.
		Thread.sleep(100);
		assertNull(RecorderHelper.getUpdateInfo(empire));

		// 3 > 2, so the offer is stored; its force value 1 comes back as true.
		UpdateLogManager.onCheckAppUpdate(empire, "empire", "ch01", 2);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return RecorderHelper.getUpdateInfo(empire) != null;
			}
		});
		UpdateInfo info = RecorderHelper.getUpdateInfo(empire);
		assertEquals(true, info.force);
		assertEquals("http://dl.example/empire.apk", info.url);
		assertEquals("新关卡", info.info);
		assertEquals(3, info.ver);
	}
}
