/*
 * Builds an ImageView whose background is a 130 by 129 px white tile, with the PNG named after
 * TIME from the app's external files folder drawn on it, centered horizontally and flush with the
 * bottom edge.
 */
package com.welvolor.cosplayshowcase.views.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

/**
 * 外部ストレージのサムネイル画像を表示するView
 *
 */
public class TogetherLoadThumbnail extends ImageView {
	
	/**
	 * 時刻（サムネイル画像のファイル名に使う）
	 */
	public final String TIME;
	/**
	 * タイトル
	 */
	public final String TITLE;
	private Bitmap bm = null;
	/**
	 * ロード中のサムネイルかどうかを示している
	 */
	public boolean isCurrent = false;
	
	public TogetherLoadThumbnail(Context context,String time, String title) {
		super(context);
		TIME = time;
		TITLE = title;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inPurgeable = true;
		Bitmap baseBM = Bitmap.createBitmap(130, 129, Bitmap.Config.ARGB_8888);
		try {
			 bm = BitmapFactory.decodeFile(context.getExternalFilesDir(null).toString() + File.separator + time + ".png", op);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading, including getExternalFilesDir returning null when storage
			// is unavailable, falls back to a blank 10 by 10 bitmap so the tile is still drawn.
			bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		// 画像を読み込めなかった場合も空の画像で描画を続ける
		if (bm == null) {
			bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(baseBM);
		canvas.drawARGB(255, 255, 255, 255);
		// For a 100 by 80 image the offsets are x 15 and y 49.
		canvas.drawBitmap(bm, (baseBM.getWidth() - bm.getWidth())/2, baseBM.getHeight() - bm.getHeight(),null);
		setBackgroundDrawable(new BitmapDrawable(baseBM));
	}
	
	public void memoryClear() {
		// Only bm is recycled, not the tile; call this once, since bm is null afterwards.
		bm.recycle();
		bm = null;
	}
	
}
