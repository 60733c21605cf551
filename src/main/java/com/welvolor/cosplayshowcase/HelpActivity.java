/*
 * Shows a paged help screen built from four parallel arrays passed as intent extras: titles,
 * texts, image ids and over-image ids. onCreate builds the HelpData objects on a background
 * thread. It then posts endDataLoad to the main thread through a Handler, and endDataLoad swaps
 * the progress view for the content and opens page 0. pageChange is the one place that updates the
 * title, text, image, page counter and prev/next buttons, and nextPage and prevPage move nowpage
 * by one through it. The page count comes from titles.length, so the other three arrays must be at
 * least that long.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.HelpData;
import com.welvolor.cosplayshowcase_lite.R;

public class HelpActivity extends Activity {
	private HelpData[] hds;
	/**
	 * Starts at -1 so the first pageChange(0) passes its page != nowpage check.
	 */
	private int nowpage = -1;
	private int maxpage;
	
	private float captureWidth;
	/**
	 * Cleared when the screensize integer resource is negative; only then does pageChange resize
	 * the image.
	 */
	private boolean SCREEN_XLARGE = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		final Resources r = getResources();
		if(r.getInteger(R.integer.screensize) < 0){
			SCREEN_XLARGE = false;
		}
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display disp =wm.getDefaultDisplay();
		int displayWidth = disp.getWidth();
		// Target width for the help image; for example, a 720 px wide display gives 468.
		captureWidth = (float)displayWidth * 0.65f;
		
		Bundle extras = getIntent().getExtras();
		final String[] titles = extras.getStringArray("titles");
		final String[] texts = extras.getStringArray("texts");
		final int[] images = extras.getIntArray("images");
		final int[] overImages = extras.getIntArray("overImages");
		maxpage = titles.length;
		
		final Handler handler = new Handler();
		Thread thLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first pageChange call comes from endDataLoad, which is posted only after
				// this loop fills every entry.
				hds = new HelpData[maxpage];
				for(int i = 0; i < maxpage; i++){
					hds[i] = new HelpData(r, titles[i], texts[i], images[i], overImages[i]);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						endDataLoad();
					}
				});
			}
		});
		thLoad.start();
		
	}

	private void endDataLoad() {
		findViewById(R.id.centerProgressWrap).setVisibility(View.GONE);
		findViewById(R.id.contentWrapper).setVisibility(View.VISIBLE);
		pageChange(0);
	}

	private void pageChange(int page) {
		// Out-of-range pages and the current page are ignored, so nextPage on the last page or
		// prevPage on the first does nothing.
		if(page < maxpage && page >= 0 && page != nowpage){
			((TextView)findViewById(R.id.title)).setText(hds[page].TITLE);
			((TextView)findViewById(R.id.text)).setText(hds[page].TEXT);

			// Dividing by the bitmap density over 160 gives the size in dp, which is then scaled
			// by captureWidth relative to 468. For example, a 600 px wide bitmap at 320 dpi is 300
			// dp, which stays 300 when captureWidth is 468 and becomes 600 when captureWidth is
			// 936.
			float sampling = captureWidth / 468f;
			float density = hds[page].IMAGE.getDensity() / 160f;
			int imgWidth  = (int)((hds[page].IMAGE.getWidth()  / density) * sampling);
			int imgHeight = (int)((hds[page].IMAGE.getHeight() / density) * sampling);
			LinearLayout.LayoutParams imgLayoutParams = 
					new LinearLayout.LayoutParams(imgWidth, imgHeight);
			
			((ImageView)findViewById(R.id.image)).setImageBitmap(hds[page].IMAGE);
			if(!SCREEN_XLARGE){
				((ImageView)findViewById(R.id.image)).setLayoutParams(imgLayoutParams);
			}
			((TextView)findViewById(R.id.pageIndex)).setText(
					new StringBuilder(String.valueOf(page+1)).append("/").append(maxpage).toString());
			
			// INVISIBLE keeps the button's layout space. With a single page, both buttons are
			// hidden.
			if(page == 0){
				findViewById(R.id.btn_prev).setVisibility(View.INVISIBLE);
			}else{
				findViewById(R.id.btn_prev).setVisibility(View.VISIBLE);
			}
			if(page == maxpage - 1){
				findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
			}else{
				findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
			}
			nowpage = page;
		}
	}

	public void nextPage(View v){ nextPage(); }
	public void nextPage(){
		pageChange(nowpage + 1);
	}

	public void prevPage(View v){ prevPage(); }
	public void prevPage(){
		pageChange(nowpage - 1);
	}

	public void onBack(View v){
		finish();
	}

}
