/*
 * The constructor alone sets up a one-pixel-high light gray View that fills its parent's width
 * through LinearLayout parameters.
 */
package com.welvolor.cosplayshowcase.views.parts;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * インデックスの項目の下に引くグレーの区切り線
 */
public class GrayLine extends View {

	public GrayLine(Context context)
	{
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
	}
}
