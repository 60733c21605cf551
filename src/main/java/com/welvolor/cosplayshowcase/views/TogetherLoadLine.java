/*
 * Builds a row of thumbnails for saved combined images, one per row of the together table, read as
 * TIMESTAMP and TITLE in ascending time order. Every thumbnail shares one base drawable, and the
 * one marked current swaps to a second highlight drawable. thmV and thumbNum track the thumbnails
 * added, and later calls find a thumbnail by comparing its TIME with the timestamp given.
 */
package com.welvolor.cosplayshowcase.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvolor.cosplayshowcase.views.parts.TogetherLoadThumbnail;
import com.welvolor.cosplayshowcase_lite.R;
import com.rokunana.android.utils.DatabaseOpenHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TogetherLoadLine extends LinearLayout{
	/*
	 *********************************************************
	 ** タイトル：コスプレアプリ/スマートフォン用
	 ** 概要：他ユーザ共同画像ロード用ライン
	********************************************************* 
	*/
	
	/* 定数 */
	private final static int FP = LayoutParams.FILL_PARENT;
	private final static int WC = LayoutParams.WRAP_CONTENT;
	
	/* Viewグループ */
	private final Context ct;
	/**
	 * Container inside the inflated main_line layout that receives the thumbnails.
	 */
	private final ViewGroup lineInner;
	
	/* Drawable素材系 */
	private Drawable baseDraw;
	private Drawable baseDraw_cr;
	
	/* 制御変数 */
	public int thumbNum = 0;
	/**
	 * Thumbnails in the order they were created; thumbNum is kept in step by createThumbnail and
	 * deleteThumbnail.
	 */
	public List<TogetherLoadThumbnail> thmV = new ArrayList<TogetherLoadThumbnail>();
	
	/**
	 * コンストラ
	 */
	public TogetherLoadLine(Context context) {
		super(context);
		ct = context;
		
		/* レイアウト初期化 */
		inflate(context, R.layout.main_line, this);
		this.setLayoutParams(new ViewGroup.LayoutParams(FP, WC));
		lineInner = (ViewGroup) findViewById(R.id.lineInner);
		
		/* 画像情報を取得 */
		String sql = "select TIMESTAMP, TITLE from together order by TIMESTAMP asc";
		DatabaseOpenHelper dbh = new DatabaseOpenHelper(context, "character", "character.db", getResources().getInteger(R.integer.databaseVersion));
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// Arrays are sized from the row count; when the table is empty, moveToFirst fails and no
		// thumbnails are built.
		String[] dataTimes = new String[c.getCount()];
		String[] dataTitles = new String[c.getCount()];
		if(c.moveToFirst()){
			for(int i = 0; i < dataTimes.length; i++){
				dataTimes[i] = c.getString(c.getColumnIndex("TIMESTAMP"));
				dataTitles[i] = c.getString(c.getColumnIndex("TITLE"));
				c.moveToNext();
			}
		}
		c.close();
		db.close();
		
		/* ベース画像を準備 */
		BitmapFactory.Options op = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha, which is enough for opaque frame
		// images.
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		try {
			InputStream in = getResources().getAssets().open("together_load_thumbnail_base.png");
			baseDraw = new BitmapDrawable(BitmapFactory.decodeStream(in, null, op));
			in.close();
			in = getResources().getAssets().open("together_load_thumbnail_base_cr.png");
			baseDraw_cr = new BitmapDrawable(BitmapFactory.decodeStream(in, null, op));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If either asset fails to load, both drawables fall back to blank 130x129 bitmaps so
			// later setImageDrawable calls still have something to show.
			baseDraw = new BitmapDrawable(Bitmap.createBitmap(130, 129, Bitmap.Config.RGB_565));
			baseDraw_cr = new BitmapDrawable(Bitmap.createBitmap(130, 129, Bitmap.Config.RGB_565));
		}
		
		/* サムネイルとそのレイアウトを生成 */
		for(int i = 0; i < dataTimes.length; i++){
			createThumbnail(dataTimes[i], dataTitles[i]);
		}
	}

	public void createThumbnail(String TIME, String TITLE){
		TogetherLoadThumbnail thumbnail = new TogetherLoadThumbnail(ct, TIME, TITLE);
		
		/* サムネイルレイアウトを生成 */
		Resources res = getResources();
		LinearLayout.LayoutParams lilp = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.load_thumbnail_width), (int) res.getDimension(R.dimen.load_thumbnail_height));
		int imgMargin = getResources().getDimensionPixelSize(R.dimen.together_load_thunmbnail_diff);
		// Margins go only on the left and right, spacing thumbnails along the row.
		lilp.setMargins(imgMargin, 0, imgMargin, 0);
		thumbnail.setImageDrawable(baseDraw);
		lineInner.addView(thumbnail, lilp);

		thmV.add(thumbnail);
		thumbNum++;
	}
	
	/**
	 * 指定のTIMESTAMPを持つサムネイルを削除する
	 */
	public void deleteThumbnail(String TIME){
		for(int i = 0; i < thmV.size(); i++){
			TogetherLoadThumbnail thumb = thmV.get(i);
			// Matches by the same reference or by equals, so a null TIME matches only a thumbnail
			// whose TIME is null; only the first match is removed.
			if(thumb.TIME == TIME || (TIME != null && TIME.equals(thumb.TIME))){
				lineInner.removeView(thumb);
				// Also hidden, since the object stays in thmV after leaving the layout.
				thumb.setVisibility(View.GONE);
				thumbNum--;
				break;
			}
		}
	}
	
	/**
	 * 選択中のアイテムを切り替える
	 */
	public void currentChange(String TIME){
		for(TogetherLoadThumbnail view: thmV){
			// Every matching thumbnail becomes current and every other current one reverts; the
			// drawable is set only when the state actually changes.
			if(view.TIME == TIME || (TIME != null && TIME.equals(view.TIME))){
				if(!view.isCurrent){
					view.setImageDrawable(baseDraw_cr);
					view.isCurrent = true;
				}
			}else if(view.isCurrent){
				view.setImageDrawable(baseDraw);
				view.isCurrent = false;
			}
		}
	}
	
	/**
	 * 選択中のアイテムをリセットする
	 */
	public void currentReset(){
		for(TogetherLoadThumbnail view: thmV){
			// Clears the highlight without selecting anything new.
			if(view.isCurrent){
				view.setImageDrawable(baseDraw);
				view.isCurrent = false;
			}
		}
	}
	
}
