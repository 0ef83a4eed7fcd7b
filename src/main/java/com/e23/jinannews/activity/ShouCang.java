/*
 * Lists the user's saved news items from the local database and opens the tapped one in
 * News_Content_Activity. initData reads every row from selectShoucang into postlistmap, which
 * backs a SimpleAdapter showing only titles. It runs in onStart and on pull-to-refresh, so the
 * list is rebuilt whenever the screen comes back; load-more is disabled and does nothing.
 */
package com.e23.jinannews.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.e23.jinannews.R;
import com.e23.jinannews.utils.MyDataBase;
import com.e23.jinannews.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShouCang extends Activity implements XListView.IXListViewListener {
	private MyDataBase dataBase;
	private ImageView backbutton;
	private XListView NewsListView;
	private ArrayList<HashMap<String, String>> postlistmap;
	private SimpleAdapter listAdapter;
	private Cursor cr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang);	
		setTitle("我的收藏");
		dataBase = new MyDataBase(this);
		
		backbutton = (ImageView)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		
		NewsListView = (XListView)findViewById(R.id.NewsListView);	
		NewsListView.setPullLoadEnable(false);
        postlistmap = new ArrayList<HashMap<String, String>>();
        listAdapter = new SimpleAdapter(this, postlistmap,R.layout.shoucang_item , new String[] { "title" },
				new int[] { R.id.title });
        NewsListView.setAdapter(listAdapter);
        NewsListView.setXListViewListener(this);		
		NewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(ShouCang.this, News_Content_Activity.class);
				// A SimpleAdapter row id equals the item's index in postlistmap, so id picks the
				// matching map; of these extras, News_Content_Activity reads only "url".
				intent.putExtra("newsid", postlistmap.get((int) id).get("newsid"));
				intent.putExtra("catid", postlistmap.get((int) id).get("catid"));
				intent.putExtra("title", postlistmap.get((int) id).get("title"));
				intent.putExtra("thumb", postlistmap.get((int) id).get("thumb"));
				intent.putExtra("url", postlistmap.get((int) id).get("url"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends both the refresh and load-more animations and clears the time label.
	 */
	private void onLoad() {

		NewsListView.stopRefresh();
		NewsListView.stopLoadMore();
		NewsListView.setRefreshTime("");
	}

	public void onRefresh() {	
		initData();
	}

	public void onLoadMore() {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	
	private void initData(){
		cr = dataBase.selectShoucang();
		// Clearing first means an empty result leaves an empty list rather than the previous
		// items.
		postlistmap.clear();
		if (cr.moveToFirst()) {
			// After moveToFirst, getCount steps cover each row once, copying its five columns into
			// a map.
			for (int i = 0; i < cr.getCount(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("newsid", cr.getString(cr.getColumnIndex("newsid")));
				map.put("catid", cr.getString(cr.getColumnIndex("catid")));
				map.put("title", cr.getString(cr.getColumnIndex("title")));
				map.put("thumb", cr.getString(cr.getColumnIndex("thumb")));
				map.put("url", cr.getString(cr.getColumnIndex("url")));
				postlistmap.add(map);
				cr.moveToNext();
			}
		}
		cr.close();
		// The adapter holds postlistmap itself, so it only needs notifying to redraw the rebuilt
		// list.
		listAdapter.notifyDataSetChanged();
		onLoad();
	}
}
