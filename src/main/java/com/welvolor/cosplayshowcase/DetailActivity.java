/*
 * Shows one character's case in a zoomable, turnable view and fills the info board from its joined
 * character and flags rows. showCharacter puts in a new DetailZoomView for the chosen id. It then
 * either loads that view's rotation images on a worker thread or asks to download them first.
 * download fetches every file over HTTP on another worker and, back on the main thread, sets the
 * downloaded flag and loads the images. The loading field names the view a worker still fills, so
 * showCharacter and onDestroy leave freeing it to that worker's callback.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.CosplayImageUtils;
import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase.utils.MultilingualDB;
import com.welvolor.cosplayshowcase.views.DetailZoomView;
import com.welvolor.cosplayshowcase_lite.R;
import com.rokunana.android.utils.DatabaseOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 詳細画面: ケースの中のキャラクターを回転・ズームで見せ、未ダウンロードならダウンロードする
 */
public class DetailActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private MultilingualDB ml;
	private int lang;
	private DatabaseOpenHelper dbHelper;
	private CosplayImageUtils checkUtils;
	private DetailZoomView zoomView;
	private DetailZoomView loading;	//読み込みスレッドが描画中のView
	private GestureDetector gestureDetector;
	/**
	 * Created with the activity on the main thread, so runnables the workers post to it run on the
	 * main thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Id on screen now; the download callback compares its own id against it to see whether the
	 * user has moved on.
	 */
	private String cId;
	/**
	 * Ids in the order that previous and next walk through; it must be in the intent, since every
	 * click looks cId up in it.
	 */
	private ArrayList<String> idList;
	private boolean favorite = false;
	private String cureUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
		// Without a saved setting the language is Japanese; it chooses the column names and
		// strings in MultilingualDB and the favourite button images.
		lang = pref.getInt("lang", Multilingual.LANG_JA);
		ml = new MultilingualDB(getResources(), lang);
		dbHelper = new DatabaseOpenHelper(this, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
		// This instance only checks which files are present; each zoom view gets its own
		// CosplayImageUtils in case-bitmap mode.
		checkUtils = new CosplayImageUtils(this, CosplayImageUtils.MODE_CHECK);

		idList = getIntent().getStringArrayListExtra("idList");

		findViewById(R.id.naviWrapTouch).setOnClickListener(this);
		findViewById(R.id.nav_left).setOnClickListener(this);
		findViewById(R.id.nav_back).setOnClickListener(this);
		findViewById(R.id.nav_together).setOnClickListener(this);
		findViewById(R.id.nav_help).setOnClickListener(this);
		findViewById(R.id.nav_right).setOnClickListener(this);
		findViewById(R.id.btn_cure).setOnClickListener(this);
		findViewById(R.id.btn_favToggle).setOnClickListener(this);
		findViewById(R.id.creditText).setOnClickListener(this);

		//ダブルタップで全体表示に戻す
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomView.doubleTap();
				return true;
			}
		});

		showCharacter(getIntent().getStringExtra("cId"));
	}

	/**
	 * キャラクターを表示する（未ダウンロードならダウンロードを確認）
	 */
	private void showCharacter(String id) {
		cId = id;
		ViewGroup photoWrap = (ViewGroup)findViewById(R.id.photoWrap);
		// The old view leaves the layout at once, but its bitmaps are freed here only if no worker
		// still fills it; otherwise the worker's callback frees them.
		if (zoomView != null) {
			photoWrap.removeView(zoomView);
			if (zoomView != loading) zoomView.allRecycle();
		}
		setInfoBoard();

		zoomView = new DetailZoomView(this, cId, new CosplayImageUtils(this, CosplayImageUtils.MODE_CASE_BITMAP));
		photoWrap.addView(zoomView);

		// When every file for the id is present, loading starts at once. Otherwise the dialog
		// asks, and after NO the view keeps showing the case with no touch listener, so drags
		// change nothing.
		if (checkUtils.downloadCheckAll(cId)) {
			loadImages();
		} else {
			downloadDialog();
		}
	}

	/**
	 * 回転画像をスレッドで読み込む
	 */
	private void loadImages() {
		findViewById(R.id.centerProgressWrap).setVisibility(View.VISIBLE);
		// The final local keeps the callback working on the view it filled, even if showCharacter
		// has since replaced zoomView.
		final DetailZoomView view = zoomView;
		// Marks the view as being filled, so showCharacter and onDestroy won't free it under the
		// worker.
		loading = view;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The slow decode runs off the main thread; the view is only invalidated later,
				// back on the main thread.
				view.loadMidiumImages();
				handler.post(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.centerProgressWrap).setVisibility(View.GONE);
						view.invalidate();
						//回転画像が揃ってからタッチを受け付ける
						view.setOnTouchListener(DetailActivity.this);
						//読み込み中に離れたViewはここで解放する
						if (loading == view) loading = null;
						// Also covers a destroyed activity: onDestroy skipped this view while
						// loading named it, so nothing else frees it.
						if (view != zoomView || isDestroyed()) view.allRecycle();
					}
				});
			}
		}).start();
	}

	/**
	 * インフォボードに文字を入れる
	 */
	private void setInfoBoard() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Joins character to flags on the id, which is bound as an argument; only MultilingualDB
		// column names are concatenated into the SQL.
		Cursor c = db.rawQuery("select c." + ml.COLUMN_TITLE + ", c." + ml.COLUMN_CHARACTER + ", c." + ml.COLUMN_VERSION
				+ ", c." + ml.COLUMN_COSPLAYER + ", c." + ml.COLUMN_CURE_ID + ", c." + ml.COLUMN_CURE_URL + ", f." + ml.COLUMN_FAVORITE
				+ " from character as c, flags as f where c." + ml.COLUMN_CHARACTER_ID + " = f." + ml.COLUMN_CHARACTER_ID
				+ " and c." + ml.COLUMN_CHARACTER_ID + " = ?", new String[]{cId});
		// Only the first row is read; indexes 0 to 6 follow the order of the select list.
		if (c.moveToFirst()) {
			((TextView)findViewById(R.id.infoBoard_text_title)).setText(c.getString(0));
			((TextView)findViewById(R.id.infoBoard_text_charaName)).setText(c.getString(1));
			((TextView)findViewById(R.id.infoBoard_text_version)).setText(c.getString(2));
			((TextView)findViewById(R.id.infoBoard_text_cosName)).setText(c.getString(3));
			((TextView)findViewById(R.id.infoBoard_text_cureId)).setText(c.getString(4));
			cureUrl = c.getString(5);
			favorite = c.getInt(6) > 0;
		}
		c.close();
		db.close();
		favButtonChange();
	}

	/**
	 * 言語とお気に入り状態に合わせてボタン画像を切り替える
	 */
	private void favButtonChange() {
		int img;
		if (lang == Multilingual.LANG_EN) {
			img = favorite ? R.drawable.btn_favorite_delete_en : R.drawable.btn_favorite_add_en;
		} else {
			img = favorite ? R.drawable.btn_favorite_delete_ja : R.drawable.btn_favorite_add_ja;
		}
		findViewById(R.id.btn_favToggle).setBackgroundResource(img);
	}

	/**
	 * flagsの値を書き換える
	 */
	private void setFlag(String column, String id, int value) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The column name is concatenated, so it must be a column of flags; both callers pass
		// MultilingualDB constants, while value and id are bound.
		db.execSQL("update flags set " + column + " = ? where " + ml.COLUMN_CHARACTER_ID + " = ?", new Object[]{value, id});
		db.close();
	}

	private void downloadDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(ml.LANG_DOWNLOAD_CONFIRM);
		alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}
		});
		alertDialogBuilder.setNegativeButton("NO", null);
		alertDialogBuilder.show();
	}

	/**
	 * ライト版はdownloadLimit件までしかダウンロードできない
	 */
	private void download() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts downloaded rows over all characters, so the cap applies to the whole app, not to
		// this id.
		Cursor c = db.rawQuery("select count(*) from flags where " + ml.COLUMN_DOWNLOADED + " = ?", new String[]{"1"});
		c.moveToFirst();
		int downloaded = c.getInt(0);
		db.close();
		// Once the count has reached the downloadLimit integer resource, the market guide replaces
		// the download and nothing is fetched or flagged.
		if (downloaded >= getResources().getInteger(R.integer.downloadLimit)) {
			new AlertDialog.Builder(this).setMessage(ml.LANG_GUIDE_TO_MARKET).setPositiveButton("OK", null).show();
			return;
		}

		final ProgressDialog progress = ProgressDialog.show(this, null, ml.LANG_DOWNLOADING);
		// Copied so that navigating away while the files arrive changes neither the files fetched
		// nor the row flagged.
		final String id = cId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = downloadFiles(id);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (ok) {
							// The flag is set only after every file arrived, so a failed download
							// leaves downloaded at 0.
							setFlag(ml.COLUMN_DOWNLOADED, id, 1);
							// Images load only if the user is still on that character; if not,
							// showCharacter loads them from disk when they come back.
							if (id.equals(cId)) loadImages();
						} else {
							new AlertDialog.Builder(DetailActivity.this).setMessage(ml.LANG_FAIL_DOWNLOAD).setPositiveButton("OK", null).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 各回転のmidium(a,b,c)とlargeの画像を、CosplayImageUtilsが読む場所に保存する
	 */
	private boolean downloadFiles(String id) {
		String midium = getString(R.string.midium_directory_name) + "/";
		String large = getString(R.string.large_directory_name) + "/";
		try {
			// Frame numbers run from 1 to rotationNum after a literal _0, so id A1, frame 4 gives
			// midium/A1_04a, A1_04b, A1_04c and large/A1_04.
			for (int i = 1; i <= getResources().getInteger(R.integer.rotationNum); i++) {
				String stem = id + "_0" + i;
				downloadFile(midium + stem + "a");
				downloadFile(midium + stem + "b");
				downloadFile(midium + stem + "c");
				downloadFile(large + stem);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void downloadFile(String path) throws Exception {
		// The same relative path is appended to the download_url base and reused below for the
		// local file, so server and device share one layout.
		HttpURLConnection con = (HttpURLConnection) new URL(getString(R.string.download_url) + path).openConnection();
		try {
			// Any status other than 200 throws, and downloadFiles turns that into false.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode() + " " + path);
			}
			File file = new File(getExternalFilesDir(null), path);
			file.getParentFile().mkdirs();
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buff = new byte[8192];
				for (int size; (size = in.read(buff)) > 0;) {
					out.write(buff, 0, size);
				}
			}
		} finally {
			con.disconnect();
		}
	}

	private void externalLink(final String url) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(ml.LANG_EXTERNAL_LINK);
		alertDialogBuilder.setMessage(ml.LANG_EXTERNAL_LINK_CONFIRM);
		alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		alertDialogBuilder.setNegativeButton("NO", null);
		alertDialogBuilder.show();
	}

	@Override
	public void onClick(View v) {
		// Looked up on each click because showCharacter changes cId; it is -1 when cId isn't in
		// the list.
		int index = idList.indexOf(cId);
		switch (v.getId()) {
			case R.id.naviWrapTouch:
				View navi = findViewById(R.id.naviWrap);
				navi.setVisibility(navi.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				break;
			case R.id.nav_left:
				if (index > 0) showCharacter(idList.get(index - 1));
				break;
			case R.id.nav_right:
				// Right stops at the last entry and does nothing when cId isn't in the list; left
				// likewise stops at the first, with no wrap-around.
				if (index >= 0 && index < idList.size() - 1) showCharacter(idList.get(index + 1));
				break;
			case R.id.nav_back:
				finish();
				break;
			case R.id.nav_together:
				Intent togetherIntent = new Intent(this, TogetherActivity.class);
				// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK; this
				// screen is not finished.
				togetherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(togetherIntent);
				break;
			case R.id.nav_help:
				Intent helpIntent = new Intent(this, HelpActivity.class);
				helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				helpIntent.putExtra("titles", ml.HELP_TITLE_DETAIL);
				helpIntent.putExtra("texts", ml.HELP_TEXT_DETAIL);
				helpIntent.putExtra("images", ml.HELP_IMAGE_DETAIL);
				helpIntent.putExtra("overImages", ml.HELP_OVER_IMAGE_DETAIL);
				getApplicationContext().startActivity(helpIntent);
				break;
			case R.id.btn_cure:
				externalLink(cureUrl);
				break;
			case R.id.btn_favToggle:
				// Flips the value in memory first, then stores 1 or 0 and redraws the button from
				// the new value.
				favorite = !favorite;
				setFlag(ml.COLUMN_FAVORITE, cId, favorite ? 1 : 0);
				favButtonChange();
				break;
			case R.id.creditText:
				startActivity(new Intent(this, CreditActivity.class));
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each event goes first to the gesture detector for double-tap, then by action to the zoom
		// view; other actions such as cancel reach only the detector.
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:			zoomView.touchDown(event); break;
			case MotionEvent.ACTION_MOVE:			zoomView.touchMove(event); break;
			case MotionEvent.ACTION_POINTER_DOWN:	zoomView.touchPointerDown(event); break;
			case MotionEvent.ACTION_POINTER_UP:		zoomView.touchPointerUp(event); break;
			case MotionEvent.ACTION_UP:				zoomView.touchUp(event); break;
		}
		// Consumes everything, so the view keeps receiving the rest of each gesture after
		// ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A view still being filled is left to its loading callback, which frees it once it sees
		// isDestroyed.
		if (zoomView != loading) zoomView.allRecycle();
	}
}
