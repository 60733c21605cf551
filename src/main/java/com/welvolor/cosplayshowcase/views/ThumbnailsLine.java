/*
 * Builds one horizontal row from an inflated layout and puts a ThumbnailView for each id into its
 * inner container. The views are kept by id in thmV, so removeThumbnails and addThumbnails can
 * detach and re-attach the same instances. allRecycle and allReload walk the ids from the
 * constructor and call memoryClear or loadImg on each.
 */
package com.welvolor.cosplayshowcase.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvolor.cosplayshowcase.views.parts.ThumbnailView;
import com.welvolor.cosplayshowcase_lite.R;

import java.util.HashMap;
import java.util.Map;

/**
 * メイン一列サムネイル展開
 */
public class ThumbnailsLine extends LinearLayout{

	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	public Map<String,ThumbnailView> thmV = new HashMap<String,ThumbnailView>();
	private String[] ids;
	private ViewGroup lineInner;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param ids 行に含める要素
	 */
	public ThumbnailsLine(Context context ,String[] ids){
		super(context);
		inflate( context,R.layout.main_line,this);

		this.setLayoutParams( new ViewGroup.LayoutParams( FP, WC ));

		lineInner = (ViewGroup) this.findViewById(R.id.lineInner);

		this.ids = ids;

		for( int i = 0; i < ids.length; i++){
			final String thisId = ids[i];
			final ThumbnailView thumbnail = new ThumbnailView(context ,thisId);
			thumbnail.setGravity(Gravity.CENTER_HORIZONTAL);
			thumbnail.setOrientation(LinearLayout.VERTICAL);
			lineInner.addView( thumbnail ,new LinearLayout.LayoutParams( WC ,WC ));
			thmV.put(thisId, thumbnail);
		}
	}
	/**
	 * Re-attaches views already held in thmV. Each id must have been passed to the constructor.
	 */
	public void addThumbnails(String[] ids){
		for( int i = 0; i < ids.length; i++){
			lineInner.addView( thmV.get(ids[i]) );
		}
	}
	public void removeThumbnails(){
		lineInner.removeAllViews();
	}

	public void allRecycle(){
		// Walks the constructor's ids in order to reach each stored thumbnail.
		for(int i = 0; i < thmV.size(); i++){
			thmV.get(ids[i]).memoryClear();
		}
	}
	public void allReload(){
		for(int i = 0; i < thmV.size(); i++){
			thmV.get(ids[i]).loadImg();
		}
	}
}
