/*
 * Shows one cosplayer thumbnail loaded from assets, can step through several frames of it, and can
 * show a small mark image in front of it. The constructor reads the frame count from resources and
 * calls loadImg to fill imgs, then shows the first frame in cosView; next and changeRotate move
 * nId through imgs. setMark, addStar and addMark share the single starImageView slot. memoryClear
 * recycles the frames and empties imgs, so a later loadImg reads them again.
 */
package com.welvolor.cosplayshowcase.views.parts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvolor.cosplayshowcase_lite.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailView extends LinearLayout {
	// サムネイルImageView
	private ImageView cosView = null;
	private Context ct;
	// 読み込んだサムネイル画像
	public List<Bitmap> imgs;
	// 表示中の画像のindex
	int nId = 0;
	public String cId;//コスプレイヤーID
	
	private Bitmap markBM;
    private Bitmap starBM;
    private ImageView starImageView;
    private int rotationNum;
    
	public final boolean ROTATION_FLAG;
	public ArrayList<String> idList;
	
	public ThumbnailView(Context context, String resourceId)
	{
		this(context, resourceId, false);
	}
	
	public ThumbnailView(Context context, String resourceId, boolean rotationFlag)
	{
		super(context);
		imgs = new ArrayList<Bitmap>();
		ct = context;
		Resources res = getResources();
		
		ROTATION_FLAG = rotationFlag;
		rotationNum = res.getInteger(R.integer.rotationNum);
		cId = resourceId;
		int dimen = getResources().getDimensionPixelSize(R.dimen.main_list_horizon);
		
		LayoutParams lparam1 = new LayoutParams((int)res.getDimension(R.dimen.thumbnail_width), (int)res.getDimension(R.dimen.thumbnail_height));
		lparam1.setMargins(dimen, 0, dimen, 0);
		
		loadImg();
		
		// サムネイルイメージ
		cosView = new ImageView(context);
		// Expects loadImg to have added at least one bitmap, since index 0 is read directly.
		cosView.setImageBitmap(imgs.get(nId));
		
		cosView.setLayoutParams(lparam1);
		cosView.setId(1);
		addView(cosView);
	}
	
	/**
	 * サムネイルを読み込む
	 */
	public void loadImg() {
		// Loads only when imgs is empty, so repeated calls do nothing until memoryClear has
		// emptied the list.
		if(imgs.isEmpty()) {
			
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ALPHA_8;
			op.inPurgeable = true;
			
			// With ROTATION_FLAG only even i are loaded, so for cId "a" and rotationNum 4 the
			// files are 01/a_01.png and 01/a_03.png; without it the loop returns at i 1, loading
			// only 01/a_01.png.
			for(int i=0; i<rotationNum; i++) {
				if(ROTATION_FLAG) {
					if(i%2 == 1)continue;
				} else {
					if(i != 0)return;
				}
				try {
					InputStream in = getResources().getAssets().open("01" + "/" + cId + "_0" + String.valueOf(i+1) + ".png");
					imgs.add(BitmapFactory.decodeStream(in, null, op));
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 星マークを表示する
	 */
	public void addStar() {
		if(starBM == null) {
	        starBM = BitmapFactory.decodeResource(getResources(), R.drawable.fav_star,null);
        }
		setMark(starBM);
	}
	
	/**
	 * マークを表示する
	 */
	public void addMark() {
		if(markBM == null) {
	        markBM = BitmapFactory.decodeResource(getResources(), R.drawable.loaded_mark, null);
        }
		setMark(markBM);
	}
	
	/**
	 * 星マークを削除する
	 */
	public void removeStar() {
		// Removes whichever mark view is shown, star or loaded mark, but recycles only the cached
		// star bitmap, so a later addStar decodes it again.
		if(starImageView != null) {
			removeView(starImageView);
			starImageView = null;
			if(starBM != null) {
	        	if(!starBM.isRecycled())starBM.recycle();
	        	starBM = null; 
			}
		}
	}
	
	/**
	 * マークを設定する
	 */
	public void setMark(Bitmap bm){
		// At most one mark view exists at a time; it is inserted at index 0 so it comes before the
		// thumbnail, sized 14 by 15 dp, for example 28 by 30 px at density 2.
		if(starImageView != null) {
			removeView(starImageView);
			starImageView = null;
		}
		float scale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams starLp = new LinearLayout.LayoutParams((int) (14 * scale), (int) (15 * scale));
        starLp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_line_star_bottom));
        starImageView = new ImageView(ct);
        starImageView.setImageBitmap(bm);
        starImageView.setLayoutParams(starLp);
        addView(starImageView, 0);
	}
	
	/**
	 * 次の画像を呼び出す
	 */
	public void next() {
		if(imgs.isEmpty())return;
		int nIdTmp = nId + 1;
		if(nIdTmp >= imgs.size())nIdTmp = 0;
		// If the next frame is null, the view stays on the current one.
		if(nIdTmp <= imgs.size() && imgs.get(nIdTmp) != null) {
			changeRotate(nIdTmp);
		}
	}
	
	/**
	 * 画像を切り替える
	 * @param id
	 */
	public void changeRotate(int id) {
		if(imgs.isEmpty())return;
		cosView.setImageBitmap(imgs.get(id));
		nId = id;
	}
	
	/**
	 * サムネイルをメモリークリアする
	 */
	public void memoryClear() {
		for(int i=0; i<imgs.size();i++) {
			if(imgs.get(i) != null)imgs.get(i).recycle();
			imgs.set(i, null);
		}
		imgs.clear();
    }
}
