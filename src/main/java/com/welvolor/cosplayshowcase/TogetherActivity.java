/*
 * Lets the user arrange characters flagged as both favorite and downloaded in a layered
 * TogetherCompositeView, and save and reopen those arrangements. onCreate reads the character ids
 * from the SQLite join of character and flags, then builds a character thumbnail strip, a strip of
 * saved arrangements and the composite view. The layout, select, view and load pages differ only
 * in which navigation groups are visible, and beforePage and the isView/isLoad flags decide where
 * the back action leads. A save stores one row in the together table keyed by a millisecond
 * timestamp, plus a PNG thumbnail file named after that same timestamp. Opening a save copies that
 * row back into the composite view's per-layer arrays. Holding a move or rotate button repeats its
 * step through a Timer that posts to a Handler on the UI thread.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase.utils.MultilingualDB;
import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.ThumbnailsLine;
import com.welvolor.cosplayshowcase.views.TogetherCompositeView;
import com.welvolor.cosplayshowcase.views.TogetherLoadLine;
import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase.views.parts.TogetherLoadThumbnail;
import com.welvolor.cosplayshowcase_lite.R;
import com.rokunana.android.utils.DatabaseOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click and touch listener for every control it wires, so onClick and onTouch
 * tell the controls apart by view id or by view class.
 */
public class TogetherActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private MultilingualDB ml;

	TogetherCompositeView compView;

	ThumbnailsLine thumbs;
	TogetherLoadLine loads;

	/**
	 * Holds the id of whichever of the layout or select pages was shown last; backFromView
	 * switches back to that page.
	 */
	private int beforePage = R.id.btn_layout;
	/**
	 * Set by toViewPage and toLoadPage and cleared by backFromView, these flags make onBackPressed
	 * return to the editing page instead of leaving the activity.
	 */
	private boolean isView = false;
	private boolean isLoad = false;

	/**
	 * TimerTasks run on the Timer's own thread, which is why each step is posted to
	 * controllerHandler. The Timer is replaced after every cancel because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer controllerTimer = new Timer();
	/**
	 * Created during construction on the main thread, so the runnables posted to it change
	 * compView on the UI thread.
	 */
	private Handler controllerHandler = new Handler();
	/**
	 * The step repeated while a move or rotate button is held; reset to null when the press ends.
	 */
	private Runnable controllRunnable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.together);

		ViewGroup naviWrap_bottom = ((ViewGroup)findViewById(R.id.naviWrap_bottom));

		SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		// With no saved language, LANG_JA is used.
		ml = new MultilingualDB(getResources(), pref.getInt("lang", Multilingual.LANG_JA));

		// Selects ids of characters whose flags row has both favorite and downloaded set to 1,
		// ordered by COLUMN_ORDER_TITLE; these become the thumbnails on the select page.
		String sql = ""
		+ "select "
		+ "c." + ml.COLUMN_CHARACTER_ID + " "
		+ "from "
		+ "character as c, "
		+ "flags as f "
		+ "where "
		+ "c." + ml.COLUMN_CHARACTER_ID + " = "
		+ "f." + ml.COLUMN_CHARACTER_ID + " "
		+ "and f." +ml.COLUMN_FAVORITE + " = 1 "
		+ "and f." +ml.COLUMN_DOWNLOADED + " = 1 "
		+ "order by c." + ml.COLUMN_ORDER_TITLE + " asc;";

		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// The array is sized to the row count, giving one thumbnail per matching character. With
		// no rows, moveToFirst fails and the strip is built from an empty array.
		String[] ids = new String[c.getCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = c.getString(c.getColumnIndex(ml.COLUMN_CHARACTER_ID));
				c.moveToNext();
			}
		}
		c.close();
		db.close();


		// The strip is added hidden and toSelectPage shows it; its thumbnails are looked up by
		// character id in the loop below.
		thumbs = new ThumbnailsLine(getApplicationContext(), ids);
		thumbs.setVisibility(View.GONE);
		naviWrap_bottom.addView(thumbs);

		for (int i = 0; i < ids.length; i++) {
			thumbs.thmV.get(ids[i]).setOnClickListener(this);
		}


		// Only thumbnails the load strip already holds get a listener here; ones created later by
		// saveStatus are wired by setOnClickListenerLoadThumbnail.
		loads = new TogetherLoadLine(getApplicationContext());
		loads.setVisibility(View.GONE);
		naviWrap_bottom.addView(loads);

		for(int i = 0; i < loads.thmV.size(); i++) {
			loads.thmV.get(i).setOnClickListener(this);
		}


		ViewGroup photoWrap = (ViewGroup)findViewById(R.id.photoWrap);
		compView = new TogetherCompositeView(this);
		// Touches on the composite view and on each of its image views all reach onTouch, but only
		// touches on the composite view itself call touchLayerChange.
		compView.setOnTouchListener(this);
		photoWrap.addView(compView);
		for (int i = 0; i < compView.ivs.length; i++) {
			ImageView iv = compView.ivs[i];
			iv.setOnTouchListener(this);
		}

		findViewById(R.id.wrapper).setOnClickListener(this);
		findViewById(R.id.btn_layout).setOnClickListener(this);
		findViewById(R.id.btn_view).setOnClickListener(this);
		findViewById(R.id.btn_select).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		// Rotate and left/right move use touch listeners so that holding them repeats, while front
		// and back move one step per click.
		findViewById(R.id.btn_rotation_left).setOnTouchListener(this);
		findViewById(R.id.btn_move_left).setOnTouchListener(this);
		findViewById(R.id.btn_move_front).setOnClickListener(this);
		findViewById(R.id.btn_move_back).setOnClickListener(this);
		findViewById(R.id.btn_move_right).setOnTouchListener(this);
		findViewById(R.id.btn_rotation_right).setOnTouchListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_load).setOnClickListener(this);
		findViewById(R.id.btn_back_view).setOnClickListener(this);
		findViewById(R.id.btn_load_open).setOnClickListener(this);
		findViewById(R.id.btn_load_delete).setOnClickListener(this);
		findViewById(R.id.btn_to_top).setOnClickListener(this);
		findViewById(R.id.btn_layer1).setOnClickListener(this);
		findViewById(R.id.btn_layer2).setOnClickListener(this);
		findViewById(R.id.btn_layer3).setOnClickListener(this);
		findViewById(R.id.btn_layer4).setOnClickListener(this);
		findViewById(R.id.btn_layer5).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);


		((OnImageButton)findViewById(R.id.btn_layer3)).setCurrent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread along with the screen.
		controllerTimer.cancel();
	}



	@Override
	public void onBackPressed() {

		// The view and load pages both return through backFromView to the layout or select page;
		// back leaves the activity only from those pages.
		if(isView) {
			backFromView();

		} else if(isLoad) {
			backFromView();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// A character thumbnail places that character on the current layer and stops here.
		if (v instanceof ThumbnailView) {
			setCharacter(((ThumbnailView)v).cId);
			return;
		}
		if(v instanceof TogetherLoadThumbnail) {
			TogetherLoadThumbnail thumb = (TogetherLoadThumbnail)v;
			// Marks the tapped save by its TIME and shows its title with the open/delete bar.
			// settingOpen and settingDelete later find this save through its isCurrent flag.
			loads.currentChange(thumb.TIME);
			findViewById(R.id.naviWrap_load).setVisibility(View.VISIBLE);
			((TextView)(findViewById(R.id.textView_load_title))).setText(thumb.TITLE);
		}

		switch (v.getId()) {
			case R.id.wrapper		:if(isView) { backFromView(); } break;
			case R.id.btn_back		:finish(); break;
			// The help screen is started from the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			case R.id.btn_help:
				Intent helpIntent = new Intent(TogetherActivity.this, HelpActivity.class);
				helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				helpIntent.putExtra("titles", ml.HELP_TITLE_TOGETHER);
				helpIntent.putExtra("texts", ml.HELP_TEXT_TOGETHER);
				helpIntent.putExtra("images", ml.HELP_IMAGE_TOGETHER);
				helpIntent.putExtra("overImages", ml.HELP_OVER_IMAGE_TOGETHER);
				getApplicationContext().startActivity(helpIntent);
				break;

			// CLEAR_TOP returns to an existing MainActivity and finishes the activities above it,
			// this one included.
			case R.id.btn_to_top:
				Intent intent = new Intent(TogetherActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			// nowLayer is a zero-based array index while the layer buttons are numbered 1 to 5,
			// hence the +1; for example, nowLayer 0 highlights btn_layer1.
			case R.id.btn_layer1	:compView.setLayer(1);	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_layer2	:compView.setLayer(2);	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_layer3	:compView.setLayer(3);	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_layer4	:compView.setLayer(4);	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_layer5	:compView.setLayer(5);	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_view		:toViewPage();			break;
			// Moving a layer back or front can change nowLayer, so the highlight is refreshed
			// after each move.
			case R.id.btn_move_back	:compView.layerBack();	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_layout	:toLayoutPage();		break;
			case R.id.btn_select	:toSelectPage();		break;
			case R.id.btn_clear		:clearNowLayerDialog();	break;
			case R.id.btn_move_front:compView.layerFront();	currentButtonLayer(compView.nowLayer+1); break;
			case R.id.btn_save:
				// Once the number of saves reaches togetherSaveLimit, only the limit message
				// appears and nothing is saved.
				if(loads.thumbNum >= getResources().getInteger(R.integer.togetherSaveLimit)) {
					saveLimitDialog();
				} else {
					saveStatus();
				}
				break;
			case R.id.btn_load:
				toLoadPage();
				break;
			case R.id.btn_load_open:
				settingOpen();
				break;
			case R.id.btn_load_delete:
				settingDelete();
				break;
			case R.id.btn_back_view:
				backFromView();
				break;
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch on the composite view can switch the current layer, so the highlight is
		// refreshed on every touch event.
		if(v.equals(compView)) {
			compView.touchLayerChange(event);
			currentButtonLayer(compView.nowLayer+1);
		}


		switch ( event.getAction() ) {

			case MotionEvent.ACTION_DOWN:

				// Picks the step to repeat from the pressed button; views without a case leave
				// controllRunnable as it is.
				switch (v.getId()) {
					case R.id.btn_rotation_left	:controllRunnable = new Runnable() {@Override public void run() { compView.leftRoll(); } };	break;
					case R.id.btn_rotation_right:controllRunnable = new Runnable() {@Override public void run() { compView.rightRoll(); } };	break;
					case R.id.btn_move_left		:controllRunnable = new Runnable() {@Override public void run() { compView.moveLeft(); } };	break;
					case R.id.btn_move_right	:controllRunnable = new Runnable() {@Override public void run() { compView.moveRight(); currentButtonLayer(compView.nowLayer+1); } };	break;
				}

				// repeat the action every 500 ms while the button is held down
				if (controllRunnable != null) {
					// A delay of 0 makes the first step happen at once on press; later steps
					// follow every 500 ms until ACTION_UP or ACTION_CANCEL.
					controllerTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							controllerHandler.post( controllRunnable );
		            }
		        }, 0, 500);
				}

				break;

			// Cancelling stops further repeats, and the new Timer is ready for the next press;
			// steps already posted to the Handler still run.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				controllerTimer.cancel();
				controllerTimer = new Timer();
				controllRunnable = null;

				break;
		}

		// The event is never consumed, so the views still get their own pressed-state handling.
		return false;
	}


	/**
	 * Finds the marked save, reads its row and copies ID_n, POSITION_X_n and ROTATE_n into the
	 * composite view's arrays for n from 1 to LAYER_NUM, loading each layer; layer index 0 reads
	 * ID_1. It then shows the view page.
	 */
	private void settingOpen() {

		String time = "";
		for(int i = 0; i < loads.thmV.size(); i++) {
			TogetherLoadThumbnail thumb = loads.thmV.get(i);
			if(thumb.isCurrent) {
				time = thumb.TIME;
				break;
			}
		}


		String sql = "select * from together where TIMESTAMP = '" + time + "' limit 1";
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);

		if(c.moveToFirst()) {

			// The query has limit 1, so this outer loop makes at most one pass.
			for(int i = 0; i < c.getCount(); i++) {

				for(int i2 = 0; i2 < compView.LAYER_NUM; i2++) {

					compView.dataId[i2] = c.getString(c.getColumnIndex("ID_" + String.valueOf(i2+1)));
					compView.dataX[i2] = c.getInt(c.getColumnIndex("POSITION_X_" + String.valueOf(i2+1)));
					compView.dataRot[i2] = c.getInt(c.getColumnIndex("ROTATE_" + String.valueOf(i2+1)));

					compView.loadAndComposite(i2);
				}
				c.moveToNext();
			}
		}
		c.close();
		db.close();

		// Selects the middle layer, the same one onCreate highlights with btn_layer3.
		compView.nowLayer = compView.LAYER_CENTER;
		currentButtonLayer(compView.nowLayer+1);

		// toViewPage sets isView, so back or btn_back_view later returns to the layout or select
		// page.
		toViewPage();
	}

	/**
	 * After a YES confirmation, removes the marked save's row, its PNG file and its thumbnail,
	 * then shows the load page again.
	 */
	private void settingDelete() {

		String _time = "";
		for(int i = 0; i < loads.thmV.size(); i++) {
			TogetherLoadThumbnail thumb = loads.thmV.get(i);
			if(thumb.isCurrent) {
				_time = thumb.TIME;
				break;
			}
		}

		if(_time != "" && _time != null) {
			final String time = _time;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(ml.LANG_DELETE);
			alertDialogBuilder.setMessage(ml.LANG_DELETE_CONFIRM);
			final TogetherActivity activity = this;
			alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {

					String sql = "delete from together where TIMESTAMP = '" + time + "'";
					DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(activity, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					db.execSQL(sql);

					db.close();

					// The same path saveStatus writes to: the external files directory plus the
					// timestamp and ".png".
					File file = new File(activity.getExternalFilesDir(null) + File.separator + time + ".png" );
					file.delete();

					loads.deleteThumbnail(time);
					toLoadPage();
				}
			});
			alertDialogBuilder.setNegativeButton("NO", null);
			alertDialogBuilder.show();
		} else {
			// Reached when no save is marked, and no dialog is shown.
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
		}

	}


	private void saveLimitDialog() {
		new AlertDialog.Builder(this).setMessage(ml.LANG_SAVE_LIMIT).setPositiveButton("OK", null).show();
	}


	/**
	 * Asks for a title, then stores the arrangement under the current time in milliseconds, writes
	 * a scaled PNG snapshot and adds a load thumbnail for it.
	 */
	private void saveStatus() {
		final EditText titleInput = new EditText(this);

		InputFilter[] filters = new InputFilter[1];
		// Input is capped at togetherTitleMaxLength characters.
		filters[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.togetherTitleMaxLength));
		titleInput.setFilters(filters);

		titleInput.setInputType(InputType.TYPE_CLASS_TEXT);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(ml.LANG_SAVE);
		alertDialogBuilder.setView(titleInput);
		alertDialogBuilder.setPositiveButton(ml.LANG_SAVE_BUTTON, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {

				String title = titleInput.getText().toString();
				if(title.length() == 0) { title = "No Title"; }

				// This timestamp is the row's key, the PNG file name and the load thumbnail's
				// TIME, which ties all three together.
				final String time = String.valueOf(System.currentTimeMillis());
				// values are bound as parameters so the title cannot break the statement
				ArrayList<String> values = new ArrayList<String>();
				values.add(time);
				values.add(title);
				// The insert names no columns, so the values must follow the table's column order:
				// time, title, then id, x and rotation for each layer. With LAYER_NUM of 5 that is
				// 2 + 15 = 17 placeholders.
				String placeholders = "?, ?";
				for ( int i = 0; i < compView.LAYER_NUM; i++ ) {
					values.add(String.valueOf(compView.dataId [i]));
					values.add(String.valueOf(compView.dataX[i]));
					values.add(String.valueOf(compView.dataRot[i]));
					placeholders += ", ?, ?, ?";
				}
				String sql = "insert into together values (" + placeholders + ");";

				DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(TogetherActivity.this, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				try {
					db.execSQL(sql, values.toArray());

				} catch ( Exception e ) {
					// A failed insert only shows a toast; the image and thumbnail steps below
					// still run.
					Toast.makeText(TogetherActivity.this, "failed to sql", Toast.LENGTH_SHORT).show();
				}
				db.close();


				File dir = TogetherActivity.this.getExternalFilesDir(null);
				File file = new File(dir, time + ".png" );
				try (FileOutputStream out = new FileOutputStream(file)) {
					// Draws every layer opaque for the snapshot; allDraw further down restores the
					// normal drawing.
					compView.allDrawNoTransparent();
					compView.setDrawingCacheEnabled(true);
					// Destroying the cache before building it makes the capture reflect the fresh
					// draw rather than an earlier cached bitmap.
					compView.destroyDrawingCache();
					compView.buildDrawingCache();
					Bitmap bm = compView.getDrawingCache();

					int bmW = bm.getWidth();
					int bmH = bm.getHeight();
					float thumbSize = getResources().getInteger(R.integer.togetherLoadThumbnailHeight);
					float ratioX = thumbSize / bmW;
					float ratioY = thumbSize / bmH;
					// Takes the smaller ratio so the whole image fits inside a thumbSize square.
					// For example, an 800x600 capture with thumbSize 100 gives ratioX 0.125 and
					// ratioY 0.167, so scale is 0.125 and the thumbnail is 100x75.
					float scale = ratioX > ratioY ? ratioY : ratioX;

					int thmW = (int)(bmW * scale);
					int thmH = (int)(bmH * scale);

					Bitmap baseBM = Bitmap.createBitmap(thmW, thmH, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(baseBM);
					canvas.drawBitmap(
							bm,
							new Rect(0, 0, bmW, bmH),
							new RectF(0, 0, thmW, thmH),
							new Paint(Paint.FILTER_BITMAP_FLAG));

					// PNG is lossless, so the quality argument of 100 has no effect.
					baseBM.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();

					compView.allDraw();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TogetherActivity.this, "failed to save (image)", Toast.LENGTH_SHORT).show();
				}


				// The load thumbnail is added even if the image write failed.
				loads.createThumbnail(time, title);
				setOnClickListenerLoadThumbnail(time);
			}
		});
		alertDialogBuilder.setNegativeButton(ml.LANG_CANCEL_BUTTON, null);
		alertDialogBuilder.show();
	}


	/**
	 * A layer counts as occupied when its bitmap at the current rotation is non-null; an empty
	 * layer shows no dialog.
	 */
	public void clearNowLayerDialog() {


		if (compView.bms[compView.nowLayer][compView.dataRot[compView.nowLayer]] != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(ml.LANG_DELETE);
			alertDialogBuilder.setMessage(ml.LANG_DELETE_CONFIRM);
			alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					compView.clear(compView.nowLayer);
				}
			});
			alertDialogBuilder.setNegativeButton("NO", null);
			alertDialogBuilder.show();
		}
	}


	/**
	 * Replacing an occupied current layer needs a YES confirmation; an empty layer takes the
	 * character at once.
	 */
	public void setCharacter(final String cId) {

		if (compView.bms[compView.nowLayer][compView.dataRot[compView.nowLayer]] != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(ml.LANG_REPLACE);
			alertDialogBuilder.setMessage(ml.LANG_REPLACE_CONFIRM);
			alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					compView._setCharacter(cId);
				}
			});
			alertDialogBuilder.setNegativeButton("NO", null);
			alertDialogBuilder.show();
		} else {
			compView._setCharacter(cId);
		}
	}


	/**
	 * Wires the load thumbnail for a newly saved timestamp so it can be selected like the ones
	 * wired in onCreate.
	 */
	private void setOnClickListenerLoadThumbnail(String time) {
		for(int i = 0; i < loads.thmV.size(); i++) {
			TogetherLoadThumbnail thumb = loads.thmV.get(i);
			if(thumb.TIME == time) {
				thumb.setOnClickListener(this);
			}
		}
	}


	/**
	 * Joins the strings and puts the separator only between items; for example, {"a","b","c"} with
	 * "," gives "a,b,c", and an empty array gives "".
	 */
	public static String implode(String[] strs,String with) {
		StringBuffer	buf	= new StringBuffer();
		int		c	= 0;
		for (String s : strs) {
			if(c > 0) {
				buf.append(with);
			}
			buf.append(s);
			c++;
		}
		return buf.toString();
	}

	/**
	 * Converts each int with String.valueOf; for example, {1, 20} becomes {"1", "20"}.
	 */
	public static String[] intToStringArray(int[] ints) {
		String[] strs = new String[ints.length];
		for(int i = 0; i < ints.length; i++) {
			strs[i] = String.valueOf(ints[i]);
		}
		return strs;
	}


	/**
	 * Clears all five layer highlights, then marks the one for the given 1-based number; a value
	 * outside 1 to 5 leaves none marked.
	 */
	public void currentButtonLayer(int nowLayer) {

		((OnImageButton)findViewById(R.id.btn_layer1)).outCurrent();
		((OnImageButton)findViewById(R.id.btn_layer2)).outCurrent();
		((OnImageButton)findViewById(R.id.btn_layer3)).outCurrent();
		((OnImageButton)findViewById(R.id.btn_layer4)).outCurrent();
		((OnImageButton)findViewById(R.id.btn_layer5)).outCurrent();

		switch (nowLayer) {
			case 1: ((OnImageButton)findViewById(R.id.btn_layer1)).setCurrent(); break;
			case 2: ((OnImageButton)findViewById(R.id.btn_layer2)).setCurrent(); break;
			case 3: ((OnImageButton)findViewById(R.id.btn_layer3)).setCurrent(); break;
			case 4: ((OnImageButton)findViewById(R.id.btn_layer4)).setCurrent(); break;
			case 5: ((OnImageButton)findViewById(R.id.btn_layer5)).setCurrent(); break;
		}
	}


	/**
	 * Clears both page flags, returns to the page in beforePage, clears the load selection and
	 * redraws with allDraw, undoing the opaque drawing the view page uses.
	 */
	private void backFromView() {

		isView = false;
		isLoad = false;

		switch (beforePage) {
			case R.id.btn_layout: toLayoutPage(); break;
			case R.id.btn_select: toSelectPage(); break;
		}

		loads.currentReset();

		compView.allDraw();
	}


	/**
	 * Shows the layer, layout, page and top bars, and swaps btn_layout and btn_select so only the
	 * button for the other page is visible.
	 */
	private void toLayoutPage() {
		beforePage = R.id.btn_layout;
		findViewById(R.id.naviWrap_layer).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_page).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_view).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_load).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_top).setVisibility(View.VISIBLE);
		thumbs.setVisibility(View.GONE);
		loads.setVisibility(View.GONE);

		((ImageView)findViewById(R.id.currentViewName)).setImageResource(R.drawable.current_view_layout);

		findViewById(R.id.btn_layout).setVisibility(View.GONE);
		findViewById(R.id.btn_select).setVisibility(View.VISIBLE);
	}


	/**
	 * Hides every editing bar except the view bar and leaves beforePage unchanged, so returning
	 * goes back to the page shown before.
	 */
	private void toViewPage() {

		isView = true;
		findViewById(R.id.naviWrap_layer).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_layout).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_page).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_view).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_load).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_top).setVisibility(View.GONE);
		thumbs.setVisibility(View.GONE);
		loads.setVisibility(View.GONE);

		compView.allDrawNoTransparent();
	}


	/**
	 * Shows the character strip in place of the layout controls and records select as the page to
	 * return to.
	 */
	private void toSelectPage() {

		beforePage = R.id.btn_select;
		findViewById(R.id.naviWrap_layer).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_layout).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_page).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_view).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_load).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_top).setVisibility(View.GONE);
		thumbs.setVisibility(View.VISIBLE);
		loads.setVisibility(View.GONE);


		((ImageView)findViewById(R.id.currentViewName)).setImageResource(R.drawable.current_view_select);

		findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_select).setVisibility(View.GONE);
	}


	/**
	 * Reuses the view bar, which holds btn_back_view, alongside the load strip; naviWrap_load
	 * stays hidden until a save is tapped.
	 */
	private void toLoadPage() {
		isLoad = true;
		findViewById(R.id.naviWrap_layer).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_layout).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_page).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_view).setVisibility(View.VISIBLE);
		findViewById(R.id.naviWrap_load).setVisibility(View.GONE);
		findViewById(R.id.naviWrap_top).setVisibility(View.GONE);
		thumbs.setVisibility(View.GONE);
		loads.setVisibility(View.VISIBLE);

	}



}
