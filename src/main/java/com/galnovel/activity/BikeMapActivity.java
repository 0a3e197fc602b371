/*
 * Shows one station's name, taken from the intent extras "bname", "longitude" and "latitude", and
 * downloads a 400 by 400 static map image centred on and marked at that position. The back button
 * only finishes the screen. onCreate reads the extras and binds the views before it starts
 * ImageAsynTask. The task's doInBackground downloads the image off the main thread and reads the
 * longitude and latitude fields that onCreate has already set. Its onPostExecute then hands the
 * result to the ImageView on the main thread.
 */
package com.galnovel.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovel.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Map screen for one station, opened from BikeActivity: the station's name and a map image
 * centred on and marking its longitude and latitude.
 */
public class BikeMapActivity extends Activity {
	private String bike_namString;
	private double longitude;
	private double latitude;
	private Button bikemap_back;
	private TextView bikemap_name;
	private ImageView bmapsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bikemap);

		Bundle bundle = getIntent().getExtras();
		bike_namString = bundle.getString("bname");
		// Bundle.getDouble gives 0.0 for a key that is absent, so a missing position centres the
		// map on 0,0.
		longitude = bundle.getDouble("longitude");
		latitude = bundle.getDouble("latitude");

		bikemap_back = (Button) findViewById(R.id.bikemapback);
		bikemap_name = (TextView) findViewById(R.id.bikemap_name);
		bmapsView = (ImageView) findViewById(R.id.bmapsView);

		bikemap_name.setText(bike_namString);

		bikemap_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BikeMapActivity.this.finish();
			}
		});

		// Started last, so the coordinate fields the task reads are set before it runs.
		new ImageAsynTask().execute();
	}

	private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {

		@Override
		protected Drawable doInBackground(Void... params) {
			// Same static map service as BikeActivity's thumbnail: longitude before latitude.
			String image_urlString = "http://api.map.baidu.com/staticimage?width=400&height=400&" +
					"center=" + longitude + "," + latitude + "&zoom=16&markers=" + longitude + "," + latitude;
			Drawable drawable = null;
			// try-with-resources closes the stream whether decoding returns or throws.
			try (InputStream in = new URL(image_urlString).openStream()) {
				drawable = Drawable.createFromStream(in, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A failed download gives null, which leaves the view empty.
			bmapsView.setImageDrawable(result);
		}
	}
}
