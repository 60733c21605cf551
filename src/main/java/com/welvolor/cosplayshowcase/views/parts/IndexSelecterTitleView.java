/*
 * Builds a heading-only row in the same style as IndexSelectedItemView: one 18sp colored TextView
 * from str with 20/5 px margins, followed by a GrayLine separator, stacked vertically.
 */
package com.welvolor.cosplayshowcase.views.parts;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * タイトルのTextViewを作る
 *
 */
public class IndexSelecterTitleView extends LinearLayout {
	
	public IndexSelecterTitleView(Context context, String str)
	{
		super(context);
		
		// リニアレイアウト生成
		this.setOrientation(LinearLayout.VERTICAL);
		
		// タイトルのレイアウト設定
		LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparam.setMargins(20, 5, 20, 5);
		TextView title = new TextView(context);
		title.setText(str);
		title.setTextSize(18);
		title.setTextColor(Color.rgb(2, 158, 203));
        title.setLayoutParams(lparam);
        addView(title);
		
		// The separator is added after the title so it sits beneath it in the vertical layout.
		addView(new GrayLine(context));
	}
	
}
