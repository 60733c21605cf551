/*
 * Builds one level of a drill-down index screen from arguments packed by newInstance. The level
 * shows the column values already chosen, a header naming the column to choose next, and a list of
 * candidate values. Tapping a list value highlights it, saves the scroll position in fields that
 * outlive the view, and passes the value and lastFlg to IndexActivity.onClickListItem. Tapping a
 * chosen row keeps only the columns before it, hands them to IndexActivity.newData, and pops the
 * back stack to the entry named after that column. Every callback casts getActivity() to
 * IndexActivity, so the fragment must be hosted there.
 */
package com.welvolor.cosplayshowcase.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolor.cosplayshowcase.IndexActivity;
import com.welvolor.cosplayshowcase.views.parts.IndexSelectedItemView;
import com.welvolor.cosplayshowcase.views.parts.IndexSelecterTitleView;
import com.welvolor.cosplayshowcase_lite.R;

//インデックス内部
public class IndexInnerFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener
{
	//ノード一覧のリスト
	private ListView listView;

	//リスト項目選択時にActivityへ渡すフラグ
	private boolean lastFlg = false;

	//再表示時に復元するスクロール位置
	int scPosition = 0;
	/**
	 * These fields live on the fragment rather than its view, so the values saved in onItemClick
	 * are still there when onCreateView runs again after a back-stack return.
	 */
	int scY = 0;

	/**
	 * Position of the last tapped list item, or -1 until the first tap.
	 */
	int slctPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.index_inner, container, false);

		//各パートを追加していく
		LinearLayout fragmentInner = (LinearLayout)v.findViewById(R.id.fragmentInner);

		// Arguments must come from newInstance; titles and contents are read as parallel arrays,
		// so contents needs at least as many entries as titles.
		String title = getArguments().getString("title");
		String[] titles = getArguments().getStringArray("titles");
		String[] contents = getArguments().getStringArray("contents");
		String[] nodes = getArguments().getStringArray("nodes");
		lastFlg = getArguments().getBoolean("lastFlg");

		//Selectedのリスト
		for(int i = 0;i < titles.length;i++)
		{
			// The row shows the display label from titleName, but clmName keeps the raw column
			// name because onClick compares it with IndexActivity.titles.
			IndexSelectedItemView selectedItemView = new IndexSelectedItemView(getActivity(), titleName(titles[i]), contents[i]);
			selectedItemView.setOnClickListener(this);
			selectedItemView.clmName = titles[i];
			fragmentInner.addView(selectedItemView);
		}

		//SlectOneView
		IndexSelecterTitleView selecterOneView = new IndexSelecterTitleView(getActivity(), titleName(title));
		fragmentInner.addView(selecterOneView);

		//ListView
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.index_list_node, nodes);
		listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		fragmentInner.addView(listView);
		// On first creation both values are 0, so the list opens at the top; later it reopens
		// where the user last tapped.
		listView.setSelectionFromTop(scPosition, scY);

		return v;
	}

	//FragmentはnewInstanceメソッドで生成する
	public static IndexInnerFragment newInstance(String title,String[] titles, String[] contents, String[] nodes, boolean lastFlg)
	{
		// Values go into the arguments Bundle rather than fields, so the system can re-create the
		// fragment with them.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("titles", titles);
		args.putStringArray("contents", contents);
		args.putStringArray("nodes", nodes);
		args.putBoolean("lastFlg", lastFlg);

		IndexInnerFragment instance = new IndexInnerFragment();
		instance.setArguments(args);

		return instance;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    // Only the currently visible child rows are reset to black before the tapped row is
	    // colored, because ListView creates child views only for the rows on screen.
	    ListView list = (ListView) parent;
	    int length = list.getChildCount();
	    for(int i = 0;i < length;i++){
	    	((TextView) list.getChildAt(i)).setTextColor(Color.BLACK);
	    }
	    ((TextView)view).setTextColor(Color.parseColor("#029ECB"));

	    scPosition = listView.getFirstVisiblePosition();
	    // The first visible row's top offset can be negative when that row is partly scrolled off;
	    // with its position, it lets setSelectionFromTop restore the exact scroll.
	    scY = listView.getChildAt(0).getTop();
	    slctPosition = position;

	    String data = (String)list.getItemAtPosition(position);

		((IndexActivity)getActivity()).onClickListItem(data,lastFlg);
	}

	@Override
	public void onClick(View v)
	{
		// Only the selected-column rows register this listener, so other views are ignored.
		if(v instanceof IndexSelectedItemView)
		{
			IndexSelectedItemView slctdView = (IndexSelectedItemView)v;

			//Activity
			IndexActivity indexActivity = (IndexActivity)getActivity();

			//Activityから情報取得
			int keptNum = 0;
			//現在の列のタグまで見てインデックス取り出す
			for(int i = 0;i < indexActivity.titles.length;i++)
			{
				// keptNum ends as the count of titles before the clicked column, or titles.length
				// if none match. Example: with titles {X, Y, Z}, clicking Y gives keptNum = 1, so
				// only X is kept.
				if(indexActivity.titles[i].equals(slctdView.clmName)){
					break;
				} else {
					keptNum++;
				}
			}

			//現在の列のタグを除いて表示するリストに追加
			String[] titles = new String[keptNum];
			String[] contents = new String[keptNum];
			// Copies the first keptNum entries, so IndexActivity.contents must be at least as long
			// as that prefix.
			for(int i = 0;i < keptNum;i++){
				titles[i] = indexActivity.titles[i];
				contents[i] = indexActivity.contents[i];
			}

			//再表示設定
			indexActivity.newData(slctdView.clmName, titles, contents);

			//同じ名前のbackStackまで戻す(その項目自体は残す)
			indexActivity.getFragmentManager().popBackStack(slctdView.clmName, 0);
		}
	}

	//表示するリスト名にするので書き換え
	private String titleName(String title)
	{
		// Only the three column constants from ml are mapped to fixed labels; any other name is
		// returned unchanged.
		if(title.equals(((IndexActivity)getActivity()).ml.COLUMN_TITLE)){
			title = "TITLE";
		} else if (title.equals(((IndexActivity)getActivity()).ml.COLUMN_CHARACTER)){
			title = "CHARACTER";
		} else if (title.equals(((IndexActivity)getActivity()).ml.COLUMN_COSPLAYER)){
			title = "COSPLAYER";
		}

		return title;
	}
}
