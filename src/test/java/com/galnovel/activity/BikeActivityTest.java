/*
 * Robolectric tests of the station screen's own behaviour and its hand-off to the map screen, with
 * no server needed. station() builds the intent BikeActivity expects, carrying geohash "ws", and
 * open() takes the screen through its full start-up. text() reads a TextView, and NetworkTest
 * reuses all three helpers. Presses go through performClick, or through touch() where a listener
 * reacts to raw touch events.
 */
package com.galnovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The station screen and the map screen with no server answering (stubs/hosts points the
 * server names at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class BikeActivityTest {
	/**
	 * bollow 3 and return 7 add up to the progress bar maximum of 10, and tel "0" is what the
	 * screen treats as no number.
	 */
	public static Intent station(String bid, String tel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikeActivity.class);
		intent.putExtra("bGeo", "ws");
		intent.putExtra("name", "文化广场");
		intent.putExtra("bid", bid);
		intent.putExtra("time", "06:00-22:00");
		intent.putExtra("address", "中山北路");
		intent.putExtra("tel", tel);
		intent.putExtra("bollow", "3");
		intent.putExtra("return", "7");
		return intent;
	}

	public static BikeActivity open(String bid, String tel) {
		// setup() runs create, start, postCreate, resume and visible, so onResume has already run
		// when the screen is returned.
		return Robolectric.buildActivity(BikeActivity.class, station(bid, tel)).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void touch(View view, int action) {
		// Zero times, the point (1,1) inside the view and no modifier state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void showsTheStationExtras() {
		BikeActivity activity = open("1001", "0571-1");
		assertEquals("文化广场", text(activity, R.id.bike_name));
		assertEquals("1001", text(activity, R.id.bike_id));
		assertEquals("06:00-22:00", text(activity, R.id.bike_service));
		assertEquals("中山北路", text(activity, R.id.bike_address));
		assertEquals("3", text(activity, R.id.bollow));
		assertEquals("7", text(activity, R.id.return_num));
		assertEquals("0571-1", text(activity, R.id.bike_tel));
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressbar);
		assertEquals(10, bar.getMax());
		assertEquals(3, bar.getProgress());
		// A second screen opened with tel "0" shows a placeholder instead of a number.
		assertEquals("暂无号码", text(open("1001", "0"), R.id.bike_tel));
	}

	@Test
	public void backSwapsItsBackgroundOnTouchAndClosesTheScreen() {
		BikeActivity activity = open("1001", "1");
		View back = activity.findViewById(R.id.bikeinfoback);
		touch(back, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.back_icon_hover, shadowOf(back.getBackground()).getCreatedFromResId());
		touch(back, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.back_icon, shadowOf(back.getBackground()).getCreatedFromResId());
		// The finish triggered by the up touch is seen only after the queued main-thread work
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callDialsTheStationOrToastsWhenItHasNoNumber() {
		BikeActivity activity = open("1001", "0571-1");
		activity.findViewById(R.id.bike_tel_imagebutton).performClick();
		// ACTION_CALL with a tel: URI built from the extra as given, hyphen included.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-1", call.getDataString());

		BikeActivity none = open("1001", "0");
		none.findViewById(R.id.bike_tel_imagebutton).performClick();
		// With no number, no intent is started at all; there is only a toast.
		assertNull(shadowOf(none).getNextStartedActivity());
		assertEquals("暂无法拨打此号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapPressOpensTheMapScreenAtTheDecodedPosition() {
		BikeActivity activity = open("1001", "1");
		activity.findViewById(R.id.bike_address_ico).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BikeMapActivity.class.getName(), intent.getComponent().getClassName());
		// Comparing with a delta of 0 works because both decoded values are exact in binary.
		assertEquals(118.125, intent.getDoubleExtra("longitude", 0), 0);
		assertEquals(25.3125, intent.getDoubleExtra("latitude", 0), 0);

		// Built from the very intent BikeActivity started, so the name shown comes from its bname
		// extra.
		BikeMapActivity map = Robolectric.buildActivity(BikeMapActivity.class, intent).setup().get();
		assertEquals("文化广场", text(map, R.id.bikemap_name));
		map.findViewById(R.id.bikemapback).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void pageAndRefreshPressStatisticsReachTheStatService() {
		// Kept as a controller so the test can pause the screen afterwards.
		ActivityController<BikeActivity> controller = Robolectric.buildActivity(BikeActivity.class, station("1001", "1")).setup();
		// Only the down touch is sent, because the refresh statistic is logged on down, before any
		// request.
		touch(controller.get().findViewById(R.id.bike_flush), MotionEvent.ACTION_DOWN);
		controller.pause();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService"))
			calls.add(item.msg);
		// Resume comes from setup, then the press event, then pause; the list holds only
		// StatService lines because the logs are filtered by that tag.
		assertEquals(Arrays.asList("onResume BikeActivity", "onEvent bikeInfo click pass 1", "onPause BikeActivity"), calls);
	}
}
