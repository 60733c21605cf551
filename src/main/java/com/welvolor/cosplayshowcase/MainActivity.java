/*
 * Shows the main screen: character thumbnails spread across horizontally scrolling rows, enough
 * rows to fill the display height. Character ids and their favorite and downloaded flags come from
 * a join over two SQLite tables, sorted by the order choice saved in the "setting" preferences
 * together with the language. onCreate builds the rows and one ThumbnailView per id, then places
 * them. Reordering and language changes reload ids and flags and redistribute the same views.
 * onResume refreshes the flag badges and starts a one-second tick that advances each thumbnail,
 * and onPause stops it.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase.utils.MultilingualDB;
import com.welvolor.cosplayshowcase.utils.OnImageButton;
import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase_lite.R;
import com.rokunana.android.utils.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is the single click listener for the navigation buttons, the order overlay and its
 * buttons, and every thumbnail; onClick tells them apart.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private ViewGroup mainListWrap;
	private DatabaseOpenHelper dbHelper;
	private ViewGroup[] lines;
	/**
	 * Cleared on the first thumbnail tap so further taps cannot start more detail screens;
	 * onResume sets it again.
	 */
	private boolean THUMB_CLICKABLE = true;
	private int lang;
	private int order;
	/**
	 * The current ordered id list; getDataFromDb replaces it, and row layout, badges and ticks all
	 * walk it.
	 */
	private String ids[];
	/**
	 * Keyed by character id and written for each row of the latest query, so onResume and onClick
	 * can unbox a flag for any id in ids.
	 */
	private Map<String,Boolean> favs = new HashMap<String, Boolean>();
	private Map<String,Boolean> dls = new HashMap<String, Boolean>();
	/**
	 * One view per id, built once in onCreate and reused across reorders, so every id that
	 * getDataFromDb returns must have an entry here.
	 */
	private Map<String,ThumbnailView> thmV = new HashMap<String, ThumbnailView>();
	private ViewGroup whiteOverlay;
	private SharedPreferences pref;
	private MultilingualDB ml;
	/**
	 * A new timer is created in each onResume and cancelled in onPause.
	 */
	private Timer rTimer = null;
	/**
	 * Created with the activity on the main thread, so runnables posted from the timer thread run
	 * on the UI thread.
	 */
	private Handler rHandler =  new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mainListWrap = (ViewGroup)findViewById(R.id.mainListWrap);
        whiteOverlay = (ViewGroup)findViewById(R.id.whiteOverlay);
        //ナビゲーションの表示非表示 
        findViewById(R.id.naviWrapTouch).setOnClickListener(this);
        //ナビゲーションの他のイベント
        findViewById(R.id.nav_together).setOnClickListener(this);
        findViewById(R.id.nav_help).setOnClickListener(this);
        findViewById(R.id.nav_lang).setOnClickListener(this);
        findViewById(R.id.nav_order).setOnClickListener(this);
        findViewById(R.id.nav_index).setOnClickListener(this);
        //オーダー画面
		whiteOverlay.setOnClickListener(this);
		findViewById(R.id.order_title).setOnClickListener(this);
		findViewById(R.id.order_character).setOnClickListener(this);
		findViewById(R.id.order_cosplayer).setOnClickListener(this);
		findViewById(R.id.order_favorite).setOnClickListener(this);
		findViewById(R.id.order_download).setOnClickListener(this);
		findViewById(R.id.nav_order_cr).setOnClickListener(this);
		//コンテンツ読み込み
		pref = getSharedPreferences("setting", Context.MODE_PRIVATE);
		lang = pref.getInt("lang", Multilingual.LANG_JA);
		order = pref.getInt("order", MultilingualDB.ORDER_TITLE);
		//初回起動フラグ
		boolean firstLaunchFlag = pref.getBoolean("firstLaunchFlag", true);
		//オーダーナビボタンの言語変更
		langButtonChange(lang);
		orderButtonChange(order);
		orderFavBtnChange(lang);
		//オーダーリストを作成
		ml = new MultilingualDB(getResources(),lang);
		// Both ml and dbHelper must exist before getDataFromDb, because the query reads its column
		// names from ml.
		dbHelper = new DatabaseOpenHelper(this, "character", "character.db", this.getResources().getInteger(R.integer.databaseVersion));
		// Fills ids, favs and dls, which the thumbnail loop below needs.
		getDataFromDb(orderBySQL(order));
		//サムネイルの処理
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        int lineHeight = getResources().getDimensionPixelSize(R.dimen.main_line_hight);
        int botMargin = getResources().getDimensionPixelSize(R.dimen.main_line_bottom_margin);
        // Example: a height of 1280, a margin of 40 and a line height of 300 give (1280-40)/300 =
        // 4 rows; integer division has already dropped the fraction. addThumbnails needs at least
        // one row, because divideNum divides by the row count.
        int listNum = (int)Math.floor((displayHeight - botMargin) / lineHeight);
        lines = new ViewGroup[listNum];
        for(int i = 0; i < listNum;i++){
        	// Each call adds a new scroll row to mainListWrap and keeps only the inner group that
        	// holds the thumbnails.
        	lines[i] = createLine();
        }
        for(int i = 0; i < ids.length;i++){
        	thmV.put(ids[i], createThumbnail(ids[i]));
        }
        addThumbnails(ids);
        //初回起動の処理
        if(firstLaunchFlag){
        	dbHelper = new DatabaseOpenHelper(this, "character", "character.db", this.getResources().getInteger(R.integer.databaseVersion));
        	firstDialog();
    	}
	}
    /**
     * 初回起動の際のダイアログ処理
     */
    private void firstDialog(){
    	// ダイアログを作成
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	// ダイアログを設定
    	alertDialogBuilder.setTitle(ml.MAIN_FIRST_ATTENTION_TITLE);
    	alertDialogBuilder.setMessage(ml.MAIN_FIRST_ATTENTION_BODY);
    	// Accepting clears the flag so the notice is not shown again; Cancel closes the activity
    	// and leaves the flag true, so the notice returns on the next launch.
    	alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
                //OKをクリックした際に呼ばれます
            	//初回起動フラグ初期化
    			SharedPreferences.Editor e = pref.edit();  
    			e.putBoolean("firstLaunchFlag", false);  
    			e.commit(); 
            }
        });
    	alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			//Cancelをクリックした際に呼ばれます
        		finish();
            }
        });
    	//ダイアログを開く
    	alertDialogBuilder.show();
    }
	/**
	 * 言語に合わせてお気に入りのオーダー選択ボタン切り替え
	 * @param lang
	 */
	private void orderFavBtnChange(int lang){
		OnImageButton FavBtn = (OnImageButton)findViewById(R.id.order_favorite);
		switch(lang){
			case Multilingual.LANG_JA:
				FavBtn.setOverImage(R.drawable.btn_favorite_ja);
				FavBtn.setOverOnImage(R.drawable.btn_favorite_ja_on);
				FavBtn.setOverCrImage(R.drawable.btn_favorite_ja_on);
				break;
			case Multilingual.LANG_EN:
				FavBtn.setOverImage(R.drawable.btn_favorite_en);
				FavBtn.setOverOnImage(R.drawable.btn_favorite_en_on);
				FavBtn.setOverCrImage(R.drawable.btn_favorite_en_on);
				break;
		}
		// Re-applies the current state so the newly set language images show at once when the
		// favorite order is selected.
		if(FavBtn.isCurrent)FavBtn.setCurrent();
		
	}
	/**
	 * 与えられたIDをもとにサムネイルを追加する
	 * @param ids
	 */
	private void addThumbnails(String[] ids){
		// Example: 10 ids over 3 rows gives nums [4,3,3], so rows start at offsets 0, 4 and 7 in
		// ids, keeping the sorted order row by row.
		int[] nums = divideNum(ids.length, lines.length);
		// The update part runs total += nums[i] before i++, so total is the starting offset of row
		// i.
		for(int i = 0,total = 0;i < lines.length;total += nums[i],i++){
			for(int j = 0; j < nums[i]; j++){
				ThumbnailView thm = thmV.get(ids[total + j]);
				lines[i].addView(thm);
			}
		}
	}
	/**
	 * 登録されている全サムネイルをクリアする
	 */
	private void removeThumbnails(){
		for(int i = 0; i < lines.length; i++){
			// Detaches the thumbnails so they can be added again, because Android refuses to add a
			// view that still has a parent.
			lines[i].removeAllViews();
        }
	}
	/**
	 * total個のサムネイルをdivideNum個に均等に分ける
	 * @param total
	 * @param divideNum
	 * @return 
	 */
	private int[] divideNum(int total,int divideNum){
		int[] nums = new int[divideNum];
		// Integer division already rounds down, and the first rest rows each get one extra.
		// Example: 10 over 3 gives num 3 and rest 1, so the result is [4,3,3].
		int num = (int)Math.floor(total / divideNum);//一行のサムネ数
		int rest = total % divideNum;//余り
		for(int i = 0;i < divideNum;i++){
			nums[i] = num;
			if(i < rest)nums[i]++;
		}
		return nums;
	}

    /**
     * アクティビティが新しくフォーカスされたら
     */
    protected void onResume(){
    	super.onResume();
    	//サムネイルのクリックを有効化
    	THUMB_CLICKABLE = true;
		//データを取得
    	getDataFromDb(orderBySQL(order));
		//サムネイルを処理
		for(int i = 0; i < ids.length;i++){
			// Favorite takes priority: a favorite gets the star, a downloaded item that is not a
			// favorite gets the mark, and anything else has its star removed.
			if(favs.get(ids[i])){
				thmV.get(ids[i]).addStar();
			}else if(dls.get(ids[i])){
				thmV.get(ids[i]).addMark();
			}else{
    			thmV.get(ids[i]).removeStar();
    		}
		}
		// Re-lays out the views in the freshly loaded order.
		removeThumbnails();
		addThumbnails(ids);
		// A daemon timer whose first tick comes after one second and then repeats every second;
		// each tick posts to the UI thread and calls next() on every thumbnail in the current ids.
		rTimer = new Timer(true);
        rTimer.schedule(new TimerTask() {
            public void run() {
                // run the process as the TimerTask
            	rHandler.post(new Runnable() {
            		public void run() {
            			// for each thumnails
            			for(int i = 0; i < ids.length;i++){
        					thmV.get(ids[i]).next();
                        }
            			
            		}
            	});
            }

        }, 1*1000,1*1000);
    }
    /**
     * アクティビティのフォーカスが外されたら
     */
    protected void onPause(){
    	super.onPause();
    	// Stops further ticks; a tick that is already posted to the handler can still run.
    	rTimer.cancel();
    	//画像回転を止める
    	for(int i = 0;i < ids.length;i++){
    		// Resets every thumbnail's rotation to 0 while the screen is not in front.
    		thmV.get(ids[i]).changeRotate(0);
    	}
    }

	/**
	 * サムネイルを並べる行を生成
	 * @return
	 */
	private ViewGroup createLine(){
		// Inflated without a parent and then added to mainListWrap by hand, so rows stack in
		// creation order.
		HorizontalScrollView line = (HorizontalScrollView)this.getLayoutInflater().inflate(R.layout.main_line, null);
		//レイヤーを作る
		line.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mainListWrap.addView(line);
		ViewGroup lineInner = (ViewGroup)line.findViewById(R.id.lineInner);
		return lineInner;
	}
	
	/**
	 * サムネイル生成
	 * @return
	 */
	private ThumbnailView createThumbnail(String id){
		ThumbnailView thumbnail = new ThumbnailView(this,id,true);
		thumbnail.setGravity(Gravity.CENTER_HORIZONTAL);
		thumbnail.setOrientation(LinearLayout.VERTICAL);
		thumbnail.setOnClickListener(this);
		return thumbnail;
	}
	@Override
	public void onClick(View v) {
		//サムネイルがクリックされたら（デテイル画面へ行く)
		if(v instanceof ThumbnailView && THUMB_CLICKABLE){
			THUMB_CLICKABLE = false;
			ThumbnailView thumb = (ThumbnailView) v;
			//リストを作る
			ArrayList<String> idList = new ArrayList<String>();
			for(int i = 0; i < ids.length; i++){
				String id = ids[i];
				// The detail list keeps the current order and holds only downloaded ids plus the
				// tapped one. Example: with order [a,b,c], only c downloaded and b tapped, idList
				// is [b,c].
				if(dls.get(id) || id.equals(thumb.cId))idList.add(id);
			}
			Intent intent = new Intent(this, DetailActivity.class);
			// The detail screen is started from this activity, but with NEW_TASK set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("cId", thumb.cId);
			intent.putStringArrayListExtra("idList", idList);
			startActivity(intent);
		}else{
			//以下個別の処理
			switch(v.getId()){
				//ナビゲーションのタッチエリアをタッチ
				case R.id.naviWrapTouch:
					View view = findViewById(R.id.naviWrap);
					if(view.getVisibility() == View.INVISIBLE){
						view.setVisibility(View.VISIBLE);
					}else{
						view.setVisibility(View.INVISIBLE);
					}
					break;
				//CREATION TOGETHERボタン
				case R.id.nav_together:
					Intent togetherIntent = new Intent(this, TogetherActivity.class);
					togetherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
					// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because
					// that context is not an activity.
					this.getApplicationContext().startActivity(togetherIntent);
					break;
				//ヘルプボタン
				case R.id.nav_help:
					Intent helpIntent = new Intent(this, HelpActivity.class);
					helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The help screen receives the main screen's help content from ml, so it
					// follows the current language.
					helpIntent.putExtra("titles", ml.HELP_TITLE_MAIN);
					helpIntent.putExtra("texts", ml.HELP_TEXT_MAIN);
					helpIntent.putExtra("images", ml.HELP_IMAGE_MAIN);
					helpIntent.putExtra("overImages", ml.HELP_OVER_IMAGE_MAIN);					
					this.getApplicationContext().startActivity(helpIntent);
					break;
				// Tapping the overlay background or its close button dismisses the overlay without
				// changing the order.
				case R.id.whiteOverlay:
				case R.id.nav_order_cr:
					removeOrderOverlay();
					break;
				//データ更新
				case R.id.order_title:
					// Each order option saves and applies the new order, then closes the overlay.
					orderChange(MultilingualDB.ORDER_TITLE);
					removeOrderOverlay();
					break;
				case R.id.order_character:
					orderChange(MultilingualDB.ORDER_CHARACTER);
					removeOrderOverlay();
					break;
				case R.id.order_cosplayer:
					orderChange(MultilingualDB.ORDER_COSPLAYER);
					removeOrderOverlay();
					break;
				case R.id.order_favorite:
					orderChange(MultilingualDB.ORDER_FAVORITE);
					removeOrderOverlay();
					break;
				case R.id.order_download:
					orderChange(MultilingualDB.ORDER_DOWNLOAD);
					removeOrderOverlay();
					break;
				//LANGUAGEボタン
				case R.id.nav_lang:
					// This toggles between LANG_JA and LANG_EN. Any other stored value leaves the
					// language unchanged.
					if(lang == Multilingual.LANG_JA)langChange(Multilingual.LANG_EN);
					else if(lang == Multilingual.LANG_EN)langChange(Multilingual.LANG_JA);
					break;
				//オーダーボタン
				case R.id.nav_order:
					// bringToFront draws the overlay above the rows; the order button stays hidden
					// until removeOrderOverlay shows it again.
					whiteOverlay.bringToFront();
					whiteOverlay.setVisibility(ViewGroup.VISIBLE);//表示
					v.setVisibility(ViewGroup.INVISIBLE);//非表示
					break;
				//INDEXボタン
				case R.id.nav_index:
					Intent indexIntent = new Intent(this, IndexActivity.class);
					indexIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getApplicationContext().startActivity(indexIntent);
					break;
			}
		}
	}
	/**
	 * ホワイトオーバーレイを消す
	 */
	public void removeOrderOverlay(){
		// GONE also removes the overlay from layout, so it stops catching taps.
		whiteOverlay.setVisibility(ViewGroup.GONE);	
		//INORDERボタン戻す
		View view = findViewById(R.id.nav_order);
		view.setVisibility(ViewGroup.VISIBLE);		
	}
	
	/**
	 * オーダー変更
	 */
	public void orderChange(int o){
		//ボタンを処理
		orderButtonChange(o);
		//オーダーフラグを保存
		SharedPreferences.Editor e = pref.edit();  
		// commit writes synchronously, so the choice is stored before the reload.
		e.putInt("order", o);  
		e.commit();  
		// The field matters for later reloads in onResume and langChange; this call passes o
		// directly.
		order = o;
		//データベースから取得
		getDataFromDb(orderBySQL(o));
		removeThumbnails();
		addThumbnails(ids);		
	}
	public void orderButtonChange(int o){
		OnImageButton title = (OnImageButton)findViewById(R.id.order_title);
		OnImageButton character = (OnImageButton)findViewById(R.id.order_character);
		OnImageButton cosplayer = (OnImageButton)findViewById(R.id.order_cosplayer);
		OnImageButton favorite = (OnImageButton)findViewById(R.id.order_favorite);
		OnImageButton download = (OnImageButton)findViewById(R.id.order_download);
		// Clears every button and then marks one; a code that matches no ORDER_ constant leaves
		// none marked.
		title.outCurrent();
		character.outCurrent();
		cosplayer.outCurrent();
		favorite.outCurrent();
		download.outCurrent();
		if(o == MultilingualDB.ORDER_TITLE){
			title.setCurrent();
		}else if(o == MultilingualDB.ORDER_CHARACTER){
			character.setCurrent();
		}else if(o == MultilingualDB.ORDER_COSPLAYER){
			cosplayer.setCurrent();
		}else if(o == MultilingualDB.ORDER_FAVORITE){
			favorite.setCurrent();
		}else if(o == MultilingualDB.ORDER_DOWNLOAD){
			download.setCurrent();
		}
	}	
	/**
	 * 言語変更
	 * @param l
	 */
	private void langChange(int l){
		//ボタンを処理
		langButtonChange(l);
		//お気に入りボタンを処理
		orderFavBtnChange(l);
		//言語フラグを保存
		SharedPreferences.Editor e = pref.edit();  
		e.putInt("lang", l);  
		e.commit(); 
		// The new ml must be in place before getDataFromDb, because the query's column names come
		// from ml.
		ml = new MultilingualDB(getResources(),l);
		lang = l;
		//言語を変更
		getDataFromDb(orderBySQL(order));
		removeThumbnails();
		addThumbnails(ids);
	}
	public void langButtonChange(int l){
		OnImageButton btn = (OnImageButton)findViewById(R.id.nav_lang);
		// A lang other than LANG_JA or LANG_EN leaves both ids at 0.
		int imgId = 0,imgId_on = 0;
		if(l == Multilingual.LANG_JA){
			imgId = R.drawable.btn_lang_ja;
			imgId_on = R.drawable.btn_lang_ja_on;
		}else if(l == Multilingual.LANG_EN){
			imgId = R.drawable.btn_lang_en;
			imgId_on = R.drawable.btn_lang_en_on;
		}
		// Applies both images, which may be the zero ids set above.
		btn.setOverImage(imgId);
		btn.setOverOnImage(imgId_on);
	}
	/**
	 * データをデータベースから取得 *
	 * @param orderby
	 */
	public void getDataFromDb(String orderby){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Inner join of character and flags on the character id. orderby is appended as given, so
		// it must be a valid ORDER BY clause such as one built by orderBySQL.
		String query = "select c."+ml.COLUMN_CHARACTER_ID+", f."+ml.COLUMN_FAVORITE+", f."+ml.COLUMN_DOWNLOADED+" from character as c ,flags as f where c."+ml.COLUMN_CHARACTER_ID+" = f."+ml.COLUMN_CHARACTER_ID+" order by "+orderby+";";
		Cursor c = db.rawQuery(query, null);
		// Sized to the row count. With no rows, moveToFirst fails and ids stays empty, so no
		// thumbnails are placed.
		ids = new String[c.getCount()];
        if(c.moveToFirst()){
        	for(int i = 0; i < ids.length; i++){
        		ids[i] = c.getString(c.getColumnIndex(ml.COLUMN_CHARACTER_ID));
        		// Any positive stored value counts as set, and 0 counts as unset.
        		favs.put(ids[i],c.getInt(c.getColumnIndex(ml.COLUMN_FAVORITE)) > 0);
        		dls.put(ids[i],c.getInt(c.getColumnIndex(ml.COLUMN_DOWNLOADED)) > 0);
        		c.moveToNext();
        	}
        }
        // The cursor and the database are closed on each call; the next call opens the database
        // again through dbHelper.
        c.close();
        db.close();		
	}
	/**
	 * オーダー処理
	 * @param order
	 * @return
	 */
	public String orderBySQL(int order){
		// order is expected to be one of the ORDER_ codes. Title, character and cosplayer sort
		// ascending. Favorite and downloaded sort descending, so flagged items come first.
		String orderBy = "";
		// Example: ORDER_FAVORITE gives "<favorite column> desc", and a code with no case returns
		// an empty string.
		switch(order){
			case MultilingualDB.ORDER_TITLE:
				orderBy += ml.COLUMN_ORDER_TITLE+" asc";
				break;
			case MultilingualDB.ORDER_CHARACTER:
				orderBy += ml.COLUMN_ORDER_CHARACTER+" asc";
				break;
			case MultilingualDB.ORDER_COSPLAYER:
				orderBy += ml.COLUMN_ORDER_COSPLAYER+" asc";
				break;
			case MultilingualDB.ORDER_FAVORITE:
				orderBy += ml.COLUMN_FAVORITE+" desc";
				break;
			case MultilingualDB.ORDER_DOWNLOAD:
				orderBy += ml.COLUMN_DOWNLOADED+" desc";
				break;
		}
		return orderBy;
	}	
}
