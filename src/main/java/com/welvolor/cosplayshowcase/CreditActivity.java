/*
 * Shows the credit screen in the stored language by filling a layout's text views from a
 * translated string array, and opens external sites only after a YES in a confirmation dialog.
 * onCreate builds the Multilingual helper and keeps it in a field, because the link handlers later
 * read their dialog texts and the credit URL from it.
 */
package com.welvolor.cosplayshowcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.utils.Multilingual;
import com.welvolor.cosplayshowcase_lite.R;

public class CreditActivity extends Activity implements View.OnClickListener
{
	private Multilingual ml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.credit);

		SharedPreferences pref = getSharedPreferences("setting", MODE_PRIVATE);
		// Falls back to LANG_JA only if the opening screen never stored a language.
		int lang = pref.getInt("lang", Multilingual.LANG_JA);

		ml = new Multilingual(getResources(), lang);

		LinearLayout wrap = (LinearLayout) findViewById(R.id.creditWrap);
		// Entry i goes to child i of the wrapper, so a non-TextView child is skipped but still
		// uses up its index; a literal "null" entry hides that view instead.
		for(int i=0; i< ml.CREDIT_TEXT.length;i++){
			if( wrap.getChildAt(i) instanceof TextView ) {
				TextView v = (TextView)wrap.getChildAt(i);
				if( ml.CREDIT_TEXT[i].equals("null") ){
					v.setVisibility(View.GONE);
				} else {
					v.setText(ml.CREDIT_TEXT[i]);
				}
			}
		}

		// Taps on creditText5 reach onClick, which sends them to onClickName.
		findViewById(R.id.creditText5).setOnClickListener(this);
	}

	public void onClickBack(View v) {
		this.finish();
	}

	// 名前のリンク先サイトへ飛ぶ
	public void onClickName(View v) {
		externalLink(getString(R.string.sugiyama_url));
	}

	// クレジットのリンク先サイトへ飛ぶ
	public void onClickCredit(View v) {
		externalLink(ml.URL_CREDIT);
	}

	private void externalLink(final String url) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(ml.LANG_EXTERNAL_LINK);
		alertDialogBuilder.setMessage(ml.LANG_EXTERNAL_LINK_CONFIRM);
		alertDialogBuilder.setPositiveButton("YES",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The url is captured when the dialog is built and parsed only once the user
					// confirms.
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				}
			});
		alertDialogBuilder.setNegativeButton("NO", null);
		alertDialogBuilder.show();
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() ){
		case R.id.creditText5:
			onClickName(v);
			break;
		default:
			break;
		}
	}
}
