/*
 * Runs the app on Robolectric as a scripted session. run() starts the station server unless
 * something already answers on its port. It builds a BikeActivity intent whose string extras are
 * every key of a UTF-8 properties file. It then presses the buttons named in the press property
 * one at a time, waiting for queued work and printing the screen after each press. When a press
 * starts BikeMapActivity, that screen is built from the started intent and printed too. Each print
 * lists the app's text and progress views, the latest toast, StatService log lines, the dialog
 * state and the next started intent, then saves a PNG of the window.
 */
package com.galnovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovel.activity.BikeActivity;
import com.galnovel.activity.BikeMapActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StationServer;

/**
 * The program's start (surefire's default includes skip it):
 * mvn -q test -Dtest=Start -Dstation=station.properties -Dpress=bike_flush,bikeinfoback
 * Opens BikeActivity with the station's extras from the properties file, presses the named
 * buttons one after another and prints the screen after each; writes target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Counts across all print calls, so the files run screen-0, screen-1 and on, in print order.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		// Returns null and starts nothing when a server already answers, for example one started
		// by hand through main.
		StationServer.startIfNoneAnswers(StationServer.STATIONS);
		Properties station = new Properties();
		station.load(new InputStreamReader(new FileInputStream(System.getProperty("station", "station.properties")), "UTF-8"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BikeActivity.class);
		// Every extra goes in as a string, so bollow=3 arrives as "3".
		for (String key : station.stringPropertyNames())
			intent.putExtra(key, station.getProperty(key));
		Activity activity = Robolectric.buildActivity(BikeActivity.class, intent).setup().get();
		waitForWork();
		print(activity);
		for (String name : System.getProperty("press", "").split(",")) {
			// An empty press property or a trailing comma yields empty names, which are skipped.
			if (name.isEmpty())
				continue;
			View button = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			System.out.println("== press " + name);
			// A down touch followed by an up touch, rather than performClick, so the screen's
			// touch listeners see the press as they would a finger's.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			waitForWork();
			print(activity);
			// getNextStartedActivity removes the intent from the queue, while print only peeked at
			// it. A started screen is therefore handled once, here.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && started.getComponent() != null && BikeMapActivity.class.getName().equals(started.getComponent().getClassName())) {
				Activity map = Robolectric.buildActivity(BikeMapActivity.class, started).setup().get();
				waitForWork();
				print(map);
			}
		}
	}

	/**
	 * Runs what is queued, waits up to 3000 ms for a message from a background thread to arrive,
	 * then runs that too.
	 */
	private void waitForWork() {
		ShadowLooper.idleMainLooper();
		((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(3000);
		ShadowLooper.idleMainLooper();
	}

	private void print(Activity activity) throws Exception {
		System.out.println("-- " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		printViews(activity, activity.getWindow().getDecorView());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService"))
			System.out.println("statistics: " + item.msg);
		// Clearing the log makes the next print show only the calls made since this one.
		ShadowLog.clear();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : dialog.isShowing() ? "showing" : "closed"));
		Intent started = shadowOf(activity).peekNextStartedActivity();
		if (started != null)
			System.out.println("started: " + started.getAction() + " " + started.getData() + " " + started.getComponent() + " " + started.getExtras());
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw render real pixels into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + shot++ + ".png";
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("png: " + file);
	}

	private void printViews(Activity activity, View view) {
		// 0x7f is the package id of the app's own resources, so views with framework or generated
		// ids are left out.
		if (view instanceof TextView && view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f)
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
		if (view instanceof ProgressBar && view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f)
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": progress "
					+ ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
		// Depth first, so lines come out in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printViews(activity, ((ViewGroup) view).getChildAt(i));
	}
}
