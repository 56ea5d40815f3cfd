/*
 * Runs Empire under Robolectric and checks how it answers the game's calls. Each test starts a
 * fresh activity and calls one of JNIHelper's private static entry points by reflection, the way
 * native code does. It then drains the main looper and looks at the resulting dialogs, started
 * intents, toasts, TABLE_STORE_SCORE rows and log lines under the tags StatService and cocos2dcpp.
 * The payment tests also use GameServerStub, and they advance the looper's clock so that
 * PayInfoManager's periodic checks can run.
 */
package com.valranex.empire;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;

import com.cmcc.billing.CmccBilling;
import com.welrafen.game.util.DBUtil;

import example.GameServerStub;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmpireTest {
	/**
	 * Kept beside the activity so a test can push it through further lifecycle steps, as the
	 * session test does with pause.
	 */
	private ActivityController<Empire> controller;
	private Empire empire;

	@Before
	public void launch() {
		// setup() runs create, start, postCreate, resume and visible in order, so every test
		// begins with a resumed, visible activity.
		controller = Robolectric.buildActivity(Empire.class).setup();
		empire = controller.get();
	}

	/** Calls one of JNIHelper's private static methods as the game does through JNI. */
	private static void game(String method, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		// All parameter types are String because every entry point called here takes only strings;
		// with no args the array is empty, which finds a no-argument method such as cmccGameExit.
		Arrays.fill(types, String.class);
		Method m = JNIHelper.class.getDeclaredMethod(method, types);
		m.setAccessible(true);
		// The receiver is null because the target is static; the cast spreads args as the argument
		// list instead of passing one array.
		m.invoke(null, (Object[]) args);
		// Runs the tasks the call queued on the main looper, so dialogs, toasts and game calls
		// exist before the test looks.
		shadowOf(getMainLooper()).idle();
	}

	private static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Each message ends with a newline, so asserts compare the whole ordered sequence; an
			// empty result means nothing was logged under the tag.
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void startShowsGameViewAndFollowsSession() {
		ViewGroup content = empire.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		controller.pause();
		// The launch gives exactly one onResume, and pause adds one onPause, both logged with the
		// activity's simple class name.
		assertEquals("onResume Empire\nonPause Empire\n", log("StatService"));
	}

	@Test
	public void tipDialogShowsTitleAndMessage() throws Exception {
		game("showTipDialog", "提示", "金币不足");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("金币不足", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void purchaseCoinOpensUrl() throws Exception {
		game("purchaseCoin", "http://store.example/coins");
		Intent intent = shadowOf(empire).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://store.example/coins", intent.getDataString());
	}

	@Test
	public void exitConfirmHandsExitToGameAndCancelOnlyCloses() throws Exception {
		game("cmccGameExit");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(empire.getString(R.string.exit_tips), shadowOf(dialog).getMessage().toString());
		assertEquals(empire.getString(R.string.cancel_label), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancel must only dismiss: afterwards the cocos2dcpp log is still empty, so nothing
		// reached the game.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("", log("cocos2dcpp"));

		// A second call builds a new dialog; its confirm button hands onGameExit to the game
		// exactly once.
		game("cmccGameExit");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(empire.getString(R.string.confirm_label), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("onGameExit()\n", log("cocos2dcpp"));
	}

	@Test
	public void trackingReachesStatService() throws Exception {
		game("eventTracker", "stage|boss|2");
		game("viewStartTracker", "shop");
		game("viewEndTracker", "shop");
		// endsWith skips the onResume line from launch. The event "stage|boss|2" splits at the
		// first bar only: id stage, label boss|2.
		assertTrue(log("StatService").endsWith("onEvent id:stage,label:boss|2\nonPageStart shop\nonPageEnd shop\n"));
	}

	@Test
	public void cmccPurchaseHandsOnlyPaidCodeToGame() throws Exception {
		game("cmccPurchase", "30000001");
		assertEquals("", log("cocos2dcpp"));
		// The billing stub answers unpaid until this flag is set, which is why the first code
		// reached nothing; finally resets the static flag even if the call throws.
		CmccBilling.setPaid(true);
		try {
			game("cmccPurchase", "30000002");
		} finally {
			CmccBilling.setPaid(false);
		}
		assertEquals("setCMCCPurchaseResult(30000002)\n", log("cocos2dcpp"));
	}

	private static long orders(String orderId) {
		// Counts the rows for one order id; the open is paired with the close below, so DBUtil's
		// open count returns to where it was.
		long count = DatabaseUtils.queryNumEntries(DBUtil.getInstance().openDatabase(), "TABLE_STORE_SCORE", "_o_id=?",
				new String[] { orderId });
		DBUtil.getInstance().closeDatabase();
		return count;
	}

	/** Lets PayInfoManager check, once a minute of the looper's clock, until the order leaves the table. */
	private static void checkUntilDropped(String orderId) throws Exception {
		// Each round advances the looper's clock one minute and sleeps 20 ms so the checking
		// thread's HTTP query can finish; 500 rounds bound the wait at about 10 seconds.
		for (int i = 0; i < 500 && orders(orderId) > 0; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
			Thread.sleep(20);
		}
		// Runs whatever the last check posted, such as the toast or the game call, before the
		// final asserts.
		shadowOf(getMainLooper()).idle();
		assertEquals(0, orders(orderId));
	}

	private static GameServerStub payServer() throws Exception {
		// The stub checks each query's sign against this merchant key; a mismatch sets its result
		// code to 1.
		GameServerStub server = new GameServerStub("YOUR_SIGNED_KEY");
		server.pointJvmHere();
		return server;
	}

	@Test
	public void paidAlipayOrderReachesGame() throws Exception {
		GameServerStub server = payServer();
		try {
			server.markPaid("order-1");
			// Arguments are order id, item id and type; the row must exist right away, and one
			// paid answer is enough to drop it.
			game("checkAlipayResult", "order-1", "gems_100", "3");
			assertEquals(1, orders("order-1"));
			checkUntilDropped("order-1");
			assertEquals(1, server.queries("order-1"));
		} finally {
			// Stopped in finally so the port closes even when an assert fails.
			server.stop();
		}
		assertEquals("gems_100成功！", ShadowToast.getTextOfLatestToast());
		// The type 3 passed in is what the game receives.
		assertEquals("setAlipayResult(3)\n", log("cocos2dcpp"));
	}

	@Test
	public void unpaidAlipayOrderIsDroppedAfterFiveChecks() throws Exception {
		GameServerStub server = payServer();
		try {
			game("checkAlipayResult", "order-2", "gems_100", "3");
			checkUntilDropped("order-2");
			// An unpaid order is queried exactly five times before its row is removed, with no
			// toast and no game call.
			assertEquals(5, server.queries("order-2"));
		} finally {
			server.stop();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", log("cocos2dcpp"));
	}
}
