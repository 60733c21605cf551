package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase.utils.MultilingualDB;
import com.welvolor.cosplayshowcase_lite.R;

import java.util.Locale;

public class CosplayShowcaseActivity extends Activity implements Animation.AnimationListener {

	private Handler handler = new Handler();
	private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opening);

		animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animation.setAnimationListener(this);

		SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();

		// Zero means no language stored yet. First launch stores LANG_JA when the default locale
		// is Japanese (Japan or bare "ja"), otherwise LANG_EN. A stored value is never overwritten.
		int lang = pref.getInt("lang", 0);
		if (lang == 0) {
			if ( Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault()) ) {
				e.putInt("lang", Multilingual.LANG_JA);
			} else {
				e.putInt("lang", Multilingual.LANG_EN);
			}
		}

		// Zero means unset, so the first launch stores ORDER_DOWNLOAD.
		int order = pref.getInt("order", 0);
		if (order == 0) {
			e.putInt("order", MultilingualDB.ORDER_DOWNLOAD);
		}

		// commit writes synchronously, so the defaults are saved before this screen hands over.
		e.commit();

		// 1.5秒後にアニメーションがスタートする
		handler.postDelayed(new Runnable() {
			public void run() {
				findViewById(R.id.title_name).startAnimation(animation);
				findViewById(R.id.title_name).setVisibility(View.VISIBLE);
			}
		}, 1500);
	}

	/**
	 * Fires once the fade-in ends. finish() removes this screen from the back stack.
	 */
	public void onAnimationEnd(Animation animation) {
		// 1秒待ってからアクティビティを実行
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(CosplayShowcaseActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left by back during the fade-in, nothing pending opens the main screen any more.
		handler.removeCallbacksAndMessages(null);
	}

	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}

}
