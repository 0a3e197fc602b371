/*
 * Shows one bike station's details taken from intent extras and lets the user refresh its borrow
 * and return counts. onCreate reads the extras into the string fields, fills the views, sizes the
 * progress bar from the two counts and decodes the geohash into longitude and latitude. It then
 * starts ImageAsynTask to fetch a small map image. The refresh button shows a blocking dialog and
 * starts a thread running r, which fetches JSON, stores the counts in jArray and signals hander.
 * hander then updates the views on the main thread and closes the dialog.
 */
package com.galnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galnovel.R;
import com.galnovel.utils.GeoHashUtils;
import com.galnovel.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BikeActivity extends Activity {
	private String bike_geoString;
	private String bike_namString;
	private String bike_idString;
	private String bike_serString;
	private String bike_addString;
	private String bike_telString;
	private String bike_bollowString;
	private String bike_returnString;
	/**
	 * Written by the worker thread in r and read by hander only after message 0, so the handler
	 * always sees the array of the latest successful fetch.
	 */
	private JSONArray jArray;
	private Button bike_back;
	private Button bike_flush;
	private TextView bike_name;
	private TextView bike_id;
	private TextView bike_service;
	private TextView bike_address;
	private ImageView bike_image;
	private TextView bike_bollow;
	private TextView bike_return;
	private ProgressBar progressBar;
	private TextView bike_tel;
	/**
	 * Sum of the borrow and return counts, used as the progress bar maximum.
	 */
	private int max;
	private Button bike_ico;
	private ImageButton imageButton;
	/**
	 * Filled at the end of onCreate, before the image task starts and before any click can be
	 * handled.
	 */
	private double longitude;
	private double latitude;
	/**
	 * A new dialog is created on each refresh click, and it is closed by hander or by the error
	 * path in r.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bikeinfo);

		// 1.获取Intent对象:
		Intent intent = getIntent();
		// 2.通过Intent对象的getExtras()方法获取绑定在Intent上的Budle
		Bundle bundle = intent.getExtras();
		// 3.通过Bundle的getString或getInt方法解析数据
		bike_geoString = bundle.getString("bGeo");
		bike_namString = bundle.getString("name");
		bike_idString = bundle.getString("bid");
		bike_serString = bundle.getString("time");
		bike_addString = bundle.getString("address");
		bike_telString = bundle.getString("tel");
		bike_bollowString = bundle.getString("bollow");
		bike_returnString = bundle.getString("return");

		bike_back = (Button) findViewById(R.id.bikeinfoback);
		bike_name = (TextView) findViewById(R.id.bike_name);
		bike_flush = (Button) findViewById(R.id.bike_flush);
		bike_id = (TextView) findViewById(R.id.bike_id);
		bike_service = (TextView) findViewById(R.id.bike_service);
		bike_image = (ImageView) findViewById(R.id.bike_image);
		bike_bollow = (TextView) findViewById(R.id.bollow);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		bike_return = (TextView) findViewById(R.id.return_num);
		bike_address = (TextView) findViewById(R.id.bike_address);
		bike_ico = (Button) findViewById(R.id.bike_address_ico);
		bike_tel = (TextView) findViewById(R.id.bike_tel);
		imageButton = (ImageButton) findViewById(R.id.bike_tel_imagebutton);
		
		bike_name.setText(bike_namString);
		bike_id.setText(bike_idString);
		bike_service.setText(bike_serString);
		bike_address.setText(bike_addString);
		bike_bollow.setText(bike_bollowString);
		bike_return.setText(bike_returnString);
		
		// With bollow "3" and return "7", max becomes 10 and progress 3, so the bar is 30% full. A
		// missing or non-numeric count throws NumberFormatException here.
		max = Integer.parseInt(bike_bollowString)+ Integer.parseInt(bike_returnString);
		progressBar.setMax(max);
		progressBar.setProgress(Integer.parseInt(bike_bollowString));
		// A phone value of "0" means the station has no number, and the call button below follows
		// the same rule.
		if(bike_telString.equals("0")){
			bike_tel.setText("暂无号码");
		}else{
			bike_tel.setText(bike_telString);
		}
		

		bike_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BikeActivity.this.finish();
			}
		});

		// Returning false leaves the event unconsumed, so the click listener still runs. The
		// handler only swaps the pressed and normal backgrounds.
		bike_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.back_icon_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.back_icon);
				}
				return false;
			}
		});
		
		bike_flush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The dialog cannot be cancelled by the user, so every path started by this click
				// must dismiss it.
				dialog = new Dialog(BikeActivity.this,R.style.LodingDialog );
				dialog.setContentView(R.layout.loading);
				dialog.setCancelable(false);
				dialog.show();
				
				Thread thread = new Thread(r);
				thread.start();
			}
		});
		
		bike_flush.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.flush_hover);
					// This is logged on each press, not on each completed click.
					StatService.onEvent(BikeActivity.this, "bikeInfo click", "pass", 1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.flush);
				}
				return false;
			}
		});
		
		// Passes the counts received in the intent; a refresh updates only the views, not these
		// strings.
		bike_ico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bname", bike_namString);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("bid", bike_idString);
				intent.putExtra("bollow", bike_bollowString);
				intent.putExtra("return", bike_returnString);
				intent.setClass(BikeActivity.this, BikeMapActivity.class);
				BikeActivity.this.startActivity(intent);
			}
		});
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// ACTION_CALL dials at once, without a dialer screen, and requires the CALL_PHONE
				// permission.
				if (bike_telString==null||"0".equals(bike_telString)) {
					Toast.makeText(BikeActivity.this, "暂无法拨打此号码", Toast.LENGTH_SHORT).show();
				} else {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + bike_telString));
				BikeActivity.this.startActivity(intent);
				}
			}
		});
		
		// The decoded array holds latitude at index 0 and longitude at index 1. These values must
		// be set before the image task below builds its URL.
		longitude = GeoHashUtils.decode(bike_geoString)[1];
		latitude = GeoHashUtils.decode(bike_geoString)[0];
		
		new ImageAsynTask().execute();
}
	
	private class ImageAsynTask extends AsyncTask<Void, Void, Drawable> {

		@Override
		protected Drawable doInBackground(Void... params) {
			// The static map service takes points as longitude,latitude, so the order is reversed
			// from the decoded array.
			String image_urlString ="http://api.map.baidu.com/staticimage?width=90&height=90&" +
					"center="+longitude+","+latitude+"&zoom=14&markers="+longitude+","+latitude+"&" +
							"markerStyles=-1,http://img.station.example/sign_bic_small.png,-1";
			return loadImages(image_urlString);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// result is null when the download failed, and setting null just leaves the view
			// empty.
			bike_image.setImageDrawable(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Called from doInBackground, so the blocking network read stays off the main thread. The
	 * stream is closed by try-with-resources, and an IOException yields null.
	 */
	public Drawable loadImages(String url) {
		Drawable drawable = null;
		try (InputStream in = new URL(url).openStream()) {
			drawable = Drawable.createFromStream(in, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Each onPause report pairs with the onResume report below so StatService can time the
		// page.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	Runnable r = new Runnable() {
		@Override
		public void run() {
			try {
				// Expected reply for sid 12: {"bike":{"12":[5,15]}}, giving jArray [5,15],
				// borrowable first and returnable second.
				String urlString = "http://station.example/?sid=" + bike_idString;
				String result = JsonUtils.getRequest(urlString);
				try {
					JSONObject jsonObj = new JSONObject(result);
					jsonObj = jsonObj.getJSONObject("bike");
					jArray = jsonObj.getJSONArray(bike_idString);
					// Message 0 means jArray is ready, and message 1 means the reply lacked the
					// expected keys.
					hander.sendEmptyMessage(0);
				} catch (JSONException e) {
					hander.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				// 工作线程不能直接显示Toast，切回主线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(BikeActivity.this, "网络连接错误，无法获得数据", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// With jArray [5,15], the views show 5 and 15, max is 20 and progress is 5.
					bike_bollow.setText(jArray.get(0).toString());
					bike_return.setText(jArray.get(1).toString());
					max = Integer.parseInt(jArray.get(0).toString())+ Integer.parseInt(jArray.get(1).toString());
					progressBar.setMax(max);
					progressBar.setProgress(Integer.parseInt(jArray.get(0).toString()));
					dialog.dismiss();
				} catch (JSONException | NumberFormatException e) {
					// Fewer than two counts or a count that isn't an integer: no data, as in case 1.
					sendEmptyMessage(1);
				}
				break;
			case 1:
				// Also reached when case 0 fails before its dismiss, so the dialog is closed here
				// as well.
				bike_bollow.setText("0");
				bike_return.setText("0");
				dialog.dismiss();
				Toast.makeText(BikeActivity.this, "暂无可借还自行车数据", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
