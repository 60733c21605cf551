/*
 * Builds a vertical list entry: a smaller colored heading from itemTitle, then the body text str
 * in larger black type, then a GrayLine view as a separator, all added in that order in the
 * constructor.
 */
package com.welvolor.cosplayshowcase.views.parts;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * タイトルと内容のTextViewを作る
 *
 */
public class IndexSelectedItemView extends LinearLayout {
	public String clmName;
	
	public IndexSelectedItemView(Context context, String itemTitle, String str)
	{
		super(context);
		
		// リニアレイアウト生成
		this.setOrientation(LinearLayout.VERTICAL);
		
		// タイトルのレイアウト設定
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparam.setMargins(20, 5, 20, 5);
		TextView title = new TextView(context);
		title.setText(itemTitle);
		title.setTextSize(18);
		title.setTextColor(Color.rgb(2, 158, 203));
        title.setLayoutParams(lparam);
        addView(title);
		
		// 内容のレイアウト設定
		LinearLayout.LayoutParams lparam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The body is indented 40 px on each side, twice the heading's 20, and has 15 px below it
		// to space it from the separator.
		lparam2.setMargins(40, 0, 40, 15);
		TextView content = new TextView(context);
		content.setText(str);
		content.setTextSize(20);
		content.setTextColor(Color.BLACK);
        content.setLayoutParams(lparam2);
        addView(content);
        
		addView(new GrayLine(context));
	}
}
