/*
 * Holds a help page's title, text and one image decoded from a resource id. When the overlay id is
 * positive, both images are drawn centered on a canvas as large as the bigger of the two in each
 * dimension, with the overlay on top. The four-argument constructor passes -1 so that only the
 * master image is used.
 */
package com.welvolor.cosplayshowcase.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

//ヘルプ用データ
public class HelpData
{
	//説明画像
	public final Bitmap IMAGE;

	//テキスト
	public final String TITLE;
	//補足事項をテキスト
	public final String TEXT;

	//マスターと上乗せ画像のリソース
	public HelpData(final Resources res,final String TITLE,final String TEXT,final int MASTER,final int OVER)
	{
		this.TITLE = TITLE;
		this.TEXT = TEXT;

		//	描画用のBitmap素材
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPurgeable = true;
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;

		//マスター画像を読み込み
		Bitmap masterBM = BitmapFactory.decodeResource(res, MASTER, op);
		//上乗せ画像があれば合成
		if(OVER > 0){
			//上乗せ画像を読み込み
			Bitmap overBM = BitmapFactory.decodeResource(res, OVER, op);

			//大きい方に画像を合わせる
			int width = masterBM.getWidth() > overBM.getWidth() ? masterBM.getWidth() : overBM.getWidth();
			// Example: a 400x300 master and a 200x500 overlay give a 400x500 canvas, with the
			// master drawn at (0,100) and the overlay at (100,0).
			int height = masterBM.getHeight() > overBM.getHeight() ? masterBM.getHeight() : overBM.getHeight();

			//仮置きセンターに表示
			Bitmap CENTERBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setFilterBitmap(false);
			Canvas cv = new Canvas(CENTERBM);
			//センターに表示
			cv.drawBitmap(masterBM, (width - masterBM.getWidth())/2, (height - masterBM.getHeight())/2, paint);
			cv.drawBitmap(overBM, (width - overBM.getWidth())/2, (height - overBM.getHeight())/2, paint);

			//廃棄
			masterBM.recycle();
			overBM.recycle();
			masterBM = CENTERBM;
		}
		IMAGE = masterBM;
	}

	//画像のみ
	public HelpData(final Resources res,final String TITLE,final String TEXT,final int IMAGEID)
	{
		// -1 fails the OVER > 0 check, so IMAGE is the decoded master resource as is.
		this(res, TITLE, TEXT, IMAGEID, -1);
	}
}
