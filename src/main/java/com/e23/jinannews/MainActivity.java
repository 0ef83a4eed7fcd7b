/*
 * Builds the start screen. It records the screen width in Constants, initialises the shared image
 * loader, and fills a ViewPager with one newslist fragment per entry of the cnames and cpaths
 * arrays, giving each page its name and path as arguments. The activity title follows the selected
 * page, and the favourites button starts ShouCang. Both arrays are read by the same index, so
 * cpaths needs at least as many entries as cnames, in the same order.
 */
package com.e23.jinannews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.e23.jinannews.activity.ShouCang;
import com.e23.jinannews.fragment.newslist;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The start: one news list page per category, swiped in a ViewPager, and the way to favourites. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Set before the pager is built, so everything the pager creates sees the real width.
		Constants.Config.s_width = getResources().getDisplayMetrics().widthPixels;
		// The loader singleton must be initialised before any image is requested from it;
		// createDefault uses the library's default caches and thread pool.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));

		final String[] cnames = getResources().getStringArray(R.array.cnames);
		final String[] cpaths = getResources().getStringArray(R.array.cpaths);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter keeps the fragments it creates in the fragment manager under
		// "android:switcher:<pager id>:<position>", so getItem runs only the first time a position
		// is needed.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return cnames.length;
			}

			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				args.putString("cname", cnames[position]);
				args.putString("path", cpaths[position]);
				Fragment page = new newslist();
				page.setArguments(args);
				return page;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitle(cnames[position]);
			}
		});
		// onPageSelected does not fire for the page shown at start, so the first title is set
		// here; an empty cnames array throws here.
		setTitle(cnames[0]);

		findViewById(R.id.shoucang).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ShouCang.class));
			}
		});
	}
}
