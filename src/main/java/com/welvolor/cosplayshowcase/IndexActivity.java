/*
 * Index screen that narrows a character list by title, character and cosplayer and shows matching
 * thumbnails. getIdsFromDB joins the character and flags tables, then fills ids, the distinct
 * values of the chosen column (datas) and the downloaded and favorite maps, which drive the
 * thumbnail marks and the IndexInnerFragment list. The picks are kept as titles (the columns
 * picked) and contents (the picked values), and whereStringArray turns them into WHERE terms.
 * onCreate queries synchronously and builds the ThumbnailsLine on a background thread, then
 * finishes setup on the main thread in endReadyThumbs. Tapping a thumbnail opens DetailActivity.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.welvolor.cosplayshowcase.fragment.IndexInnerFragment;
import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase.utils.MultilingualDB;
import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.ThumbnailsLine;
import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase_lite.R;
import com.rokunana.android.utils.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class IndexActivity extends Activity implements View.OnClickListener {

	/**
	 * Built on a background thread and null until that thread has run.
	 */
	private ThumbnailsLine thumbs;
	private boolean READY_THUMB = false;
	/**
	 * Cleared on the first thumbnail tap so repeated taps start one DetailActivity, and set again
	 * in onResume.
	 */
	private boolean THUMB_CLICKABLE = true;
	public MultilingualDB ml;
	/**
	 * Column whose distinct values the current list shows; it is also the name of each fragment
	 * back-stack entry.
	 */
	public String sqlSelect = "";
	private String sqlOrder = "";
	private String[] ids;
	/**
	 * Distinct values of the sqlSelect column, in the order their first row appears.
	 */
	private String[] datas = new String[0];
	/**
	 * Column names already picked; contents holds the matching picked values at the same indexes.
	 */
	public String[] titles = new String[0];
	public String[] contents = new String[0];
	/** The filter of the last query, including a last-level pick that titles and contents leave out. */
	private String[] sqlWhere = new String[0];
	/**
	 * Both maps are keyed by character id. Each query adds or overwrites entries and nothing
	 * removes them, so every id in ids has a value.
	 */
	private Map<String, Boolean> dls = new HashMap<String, Boolean>();
	private Map<String, Boolean> favs = new HashMap<String, Boolean>();
	private final int FRAGMENT_TITLE = 1;
	private final int FRAGMENT_CHARACTER = 2;
	private final int FRAGMENT_COSPLAYER = 3;
	private int fragmentStatus = FRAGMENT_TITLE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		((OnImageButton)findViewById(R.id.btn_index_title)).setCurrent();
		
		SharedPreferences pref = getSharedPreferences("setting", Context.MODE_PRIVATE);
		int language_setting = pref.getInt("lang", Multilingual.LANG_JA);
		ml = new MultilingualDB(getResources(), language_setting);
		
		sqlSelect = ml.COLUMN_TITLE;
		sqlOrder = "c." + ml.COLUMN_ORDER_TITLE + " asc";
		// Passes false because thumbs does not exist yet, so there are no marks to set.
		getIdsFromDB(sqlSelect, null, sqlOrder, false);
		
		final Handler handler = new Handler();
		final IndexActivity activity = this;
		Thread thReadyThumbs = new Thread(new Runnable() {
			@Override
			public void run() {
				thumbs = new ThumbnailsLine(activity, ids);
				handler.post(new Runnable() {
					@Override
					public void run() {
						endReadyThumbs();
					}
				});
			}
		});
		thReadyThumbs.start(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		THUMB_CLICKABLE = true;
		if(READY_THUMB){
			// Reloads ids and flags with the filters of the shown thumbnails and refreshes the star
			// and download marks.
			getIdsFromDB(sqlSelect, sqlWhere, sqlOrder);
		}
	}
	
	private void endReadyThumbs() {
		// Looks up each thumbnail by its id so every thumbnail reports taps to onClick.
		for(int i = 0; i < thumbs.thmV.size(); i++){
			thumbs.thmV.get(ids[i]).setOnClickListener(this);
		}
		LinearLayout wrapper = (LinearLayout)findViewById(R.id.contentWrapper);
		wrapper.addView(thumbs);
		setStarOrDownload();
		
		IndexInnerFragment indexInnerFragment = 
				IndexInnerFragment.newInstance(sqlSelect, titles, contents, datas, false);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragmentWrapper, indexInnerFragment);
		ft.addToBackStack(sqlSelect);
		ft.commit();

		wrapper.setVisibility(View.VISIBLE);
		findViewById(R.id.centerProgressWrap).setVisibility(View.GONE);
		// Set last so onResume refreshes only after the thumbnails are attached.
		READY_THUMB = true;
	}

	private void setStarOrDownload() {
		for(int i=0; i<ids.length; i++){
			// Favorite wins over downloaded: a favorite gets a star, otherwise a downloaded id
			// gets a mark, and any other id has its star removed.
			if(favs.get(ids[i])){
				thumbs.thmV.get(ids[i]).addStar();
			}else if(dls.get(ids[i])){
				thumbs.thmV.get(ids[i]).addMark();
			}else{
				thumbs.thmV.get(ids[i]).removeStar();
			}
		}
	}
	
	public void getIdsFromDB(String select, String[] tmpWhere, String tmpOrder){
		getIdsFromDB(select, tmpWhere, tmpOrder, true);
	}
	
	public void getIdsFromDB(String select, String[] tmpWhere, String order, boolean setStar){
		// The character id is always selected; the chosen column is added only when one is given.
		String selectSql = "c." + ml.COLUMN_CHARACTER_ID;
		if(select != null && select != ""){
			selectSql += ", c." + select;
		}
		
		String whereSql = "";
		if(tmpWhere == null) tmpWhere = new String[0];
		// Runs once more than tmpWhere has terms so the join condition is always the last term.
		// For example, with one term T the clause becomes " where T and c.<id> = f.<id>", and with
		// none it is just " where c.<id> = f.<id>".
		for(int i=0; i < tmpWhere.length + 1; i++){
			if(i == 0)
				whereSql += " where ";
			else
				whereSql += " and ";
			
			if(i != tmpWhere.length){
				whereSql += tmpWhere[i];
			}else{
				whereSql += "c." + ml.COLUMN_CHARACTER_ID +" = f." + ml.COLUMN_CHARACTER_ID;
			}
		}
		String sql = "select " + selectSql + ", f." + ml.COLUMN_DOWNLOADED
						+ ", f." + ml.COLUMN_FAVORITE + " from character as c, flags as f" 
						+ whereSql + " order by " + order + ";";

		DatabaseOpenHelper dbh =
				new DatabaseOpenHelper(
						this, 
						"character", 
						"character.db", 
						getResources().getInteger(R.integer.databaseVersion)
				);

		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		String[] ids = new String[c.getCount()];
		String[] datas = new String[c.getCount()];
		if (c.moveToFirst()) {
			for(int i=0; i<ids.length; i++){
				ids[i] = c.getString(c.getColumnIndex(ml.COLUMN_CHARACTER_ID));
				dls.put(ids[i], (c.getInt(c.getColumnIndex(ml.COLUMN_DOWNLOADED)) > 0));
				favs.put(ids[i], (c.getInt(c.getColumnIndex(ml.COLUMN_FAVORITE)) > 0));
				if(select != null && select != ""){
					// The value is read by the bare column name, without the "c." prefix used in
					// the SQL.
					datas[i] = c.getString(c.getColumnIndex(select));
				}
				c.moveToNext();
			}	
		}
		c.close();
		db.close();
		// Removes duplicates and keeps first-seen order; for example, A, B, A becomes A, B.
		Vector<String> vc = new Vector<String>();
		for(int i=0; i < datas.length; i++){
			if(!vc.contains(datas[i]))
				vc.add(datas[i]);
		}
		datas = vc.toArray(new String[0]);
		
		this.ids = ids;
		this.datas = datas;
		// Keeps the filter used here so onResume can run the same query again.
		this.sqlWhere = tmpWhere;
		if(setStar){
			setStarOrDownload();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof ThumbnailView && THUMB_CLICKABLE){
			THUMB_CLICKABLE = false;
			ThumbnailView thmV = ((ThumbnailView)v);
			ArrayList<String> newids = new ArrayList<String>();
			for(int i=0; i < ids.length; i++){
				String id = ids[i];
				// The detail list holds the downloaded ids plus the tapped id, in the current
				// query order.
				if(dls.get(id) || id.equals(thmV.cId)){
					newids.add(id);
				}
			}
			Intent intent = new Intent(this, DetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cId", thmV.cId);
            intent.putStringArrayListExtra("idList", newids);
            startActivity(intent);
		}
	}
	
	//タイトルナビゲーション
	public void onClickNaviTitle(View v){
		// Does nothing only when this tab is already showing its top level with no picks;
		// otherwise it switches tabs and resets the picks.
		if(!(
			fragmentStatus == FRAGMENT_TITLE && titles.length == 0
		)){
			((OnImageButton)findViewById(R.id.btn_index_character)).outCurrent();
			((OnImageButton)findViewById(R.id.btn_index_cosplayer)).outCurrent();
			((OnImageButton)v).setCurrent();
			
			fragmentStatus = FRAGMENT_TITLE;
			sqlSelect = ml.COLUMN_TITLE;
			sqlOrder = "c." + ml.COLUMN_ORDER_TITLE + " asc";
			initFragment();
		}
	}

	//キャラクターナビゲーション
	public void onClickNaviCharacter(View v){
		if(!(
			fragmentStatus == FRAGMENT_CHARACTER && titles.length == 0
		)){
			((OnImageButton)findViewById(R.id.btn_index_title)).outCurrent();
			((OnImageButton)findViewById(R.id.btn_index_cosplayer)).outCurrent();
			((OnImageButton)v).setCurrent();
			
			fragmentStatus = FRAGMENT_CHARACTER;
			sqlSelect = ml.COLUMN_CHARACTER;
			sqlOrder = "c." + ml.COLUMN_ORDER_CHARACTER + " asc";
			initFragment();
		}
	}

	//コスプレイヤーナビゲーション
	public void onClickNaviCosplayer(View v){
		if(!(
			fragmentStatus == FRAGMENT_COSPLAYER && titles.length == 0
		)){
			((OnImageButton)findViewById(R.id.btn_index_title)).outCurrent();
			((OnImageButton)findViewById(R.id.btn_index_character)).outCurrent();
			((OnImageButton)v).setCurrent();
			
			fragmentStatus = FRAGMENT_COSPLAYER;
			sqlSelect = ml.COLUMN_COSPLAYER;
			sqlOrder = "c." + ml.COLUMN_ORDER_COSPLAYER + " asc";
			initFragment();
		}
	}
	
	/**
	 * Clears the picks, queries without a filter, then replaces the list fragment and rebuilds the
	 * thumbnails from the new ids.
	 */
	public void initFragment(){
		titles = new String[0];
		contents = new String[0];
		getIdsFromDB(sqlSelect, null, sqlOrder);
		
		IndexInnerFragment indexInnerFragment = 
				IndexInnerFragment.newInstance(sqlSelect, titles, contents, datas, false);
			
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragmentWrapper, indexInnerFragment);
		ft.addToBackStack(sqlSelect);
		ft.commit();
		
		thumbs.removeThumbnails();
		thumbs.addThumbnails(ids);
	}
	
	public void onClickBack(View v) {
		finish();
	}

	public void onClickHelp(View v){
		Intent helpIntent = new Intent(this, HelpActivity.class);
		helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		helpIntent.putExtra("titles", ml.HELP_TITLE_INDEX);
		helpIntent.putExtra("texts", ml.HELP_TEXT_INDEX);
		helpIntent.putExtra("images", ml.HELP_IMAGE_INDEX);
		helpIntent.putExtra("overImages", ml.HELP_OVER_IMAGE_INDEX);
		getApplicationContext().startActivity(helpIntent);
	}
	
	public void onClickListItem(String data, boolean lastFlg){
		// Decides whether the next list is the last level. From the title tab, title leads to
		// character, which is not the check column; after one more pick, character leads to
		// cosplayer, which matches, so the cosplayer list is marked last. The cosplayer tab goes
		// to title and then character in the same way.
		boolean lastFlg_next = lastFlg;
		if(!lastFlg){
			String checkSelect = ml.COLUMN_COSPLAYER;
			switch (fragmentStatus){
			case FRAGMENT_TITLE:
				checkSelect = ml.COLUMN_COSPLAYER;
				break;
			case FRAGMENT_CHARACTER:
				checkSelect = ml.COLUMN_COSPLAYER;
				break;
			case FRAGMENT_COSPLAYER:
				checkSelect = ml.COLUMN_CHARACTER;
				break;
			}
			if(nextSelect(sqlSelect).equals(checkSelect))
				lastFlg_next = true;
		}
		
		// Appends the current column and the picked value. On the last level they are not kept in
		// titles and contents but are still used in the query, so only the thumbnails narrow.
		String[] newTitles = new String[titles.length + 1];
		String[] newContents = new String[titles.length + 1];
		for(int i = 0; i < titles.length; i++){
			newTitles[i] = titles[i];
			newContents[i] = contents[i];
		}
		newTitles[newTitles.length - 1] = sqlSelect;
		newContents[newTitles.length - 1] = data;
		if(!lastFlg){
			titles = newTitles;
			contents = newContents;
			sqlSelect = nextSelect(sqlSelect);
		}
		getIdsFromDB(sqlSelect, whereStringArray(newTitles, newContents), sqlOrder);
		if(!lastFlg){
			IndexInnerFragment indexInnerFragment = 
					IndexInnerFragment.newInstance(sqlSelect, titles, contents, datas, lastFlg_next);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentWrapper, indexInnerFragment);
			ft.addToBackStack(sqlSelect);
			ft.commit();
		}
		
		thumbs.removeThumbnails();
		thumbs.addThumbnails(ids);
	}
	
	/**
	 * Builds "column = 'value'" terms and doubles any single quote in the value; for example, it's
	 * becomes 'it''s'.
	 */
	public String[] whereStringArray(String[] clms, String[] datas){
		String[] sqlWhere = new String[clms.length];
		for(int i = 0; i < clms.length; i++){
			sqlWhere[i] = clms[i] + " = '" + escapeSQL(datas[i]) + "'";
		}
		return sqlWhere;
	}
	
	public String escapeSQL(String str){
		return str.replaceAll("'", "''");
	}
	
	/**
	 * Moves title to character, character to cosplayer and cosplayer back to title; any other
	 * column is returned unchanged.
	 */
	private String nextSelect(String sqlSelect) {
		if(sqlSelect.equals(ml.COLUMN_TITLE)){
			sqlSelect = ml.COLUMN_CHARACTER;
		}else if(sqlSelect.equals(ml.COLUMN_CHARACTER)){
			sqlSelect = ml.COLUMN_COSPLAYER;
		}else if(sqlSelect.equals(ml.COLUMN_COSPLAYER)){
			sqlSelect = ml.COLUMN_TITLE;
		}
		return sqlSelect;
	}

	/**
	 * Replaces sqlSelect and the picks with the given ones, then queries again and rebuilds the
	 * thumbnails, but leaves the fragment unchanged.
	 */
	public void newData(String sqlSelect, String[] titles, String[] contents){
		this.sqlSelect = sqlSelect;
		this.titles = titles;
		this.contents = contents;
		getIdsFromDB(sqlSelect, whereStringArray(titles, contents), sqlOrder);
		thumbs.removeThumbnails();
		thumbs.addThumbnails(ids);
	}

	/**
	 * Closes the screen directly instead of popping the fragment back stack.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
