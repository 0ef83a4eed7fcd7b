/*
 * Robolectric tests of the news list page inside MainActivity, against the local news site started
 * before each test. Setup finds page 0 by the pager's fragment tag and waits for its first three
 * rows. rows() and row() translate between news rows and adapter positions, which include the
 * header at 0 and the footer at the end. Tests drive the XListView by drags and clicks and read
 * the footer and header texts. Loading runs off the main thread, so they poll with waitFor.
 */
package com.e23.jinannews.fragment;

import static com.e23.jinannews.TestSupport.drag;
import static com.e23.jinannews.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.e23.jinannews.MainActivity;
import com.e23.jinannews.R;
import com.e23.jinannews.model.News_Model;
import com.e23.jinannews.utils.JsonUtils;
import com.e23.jinannews.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.List;

import newssite.NewsSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	private MainActivity main;
	private newslist page;
	private XListView list;

	@Before
	public void startOnFirstPage() throws Exception {
		NewsSite.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = (newslist) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		list = (XListView) page.getView().findViewById(R.id.NewsListView);
		waitFor(() -> rows() == 3);
	}

	/** The news rows shown, without the header and the footer. */
	private int rows() {
		// Gives 0 while no adapter is set yet, before the first page arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private View row(int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private String footer() {
		return ((TextView) list.findViewById(R.id.loadmoretxt)).getText().toString();
	}

	@Test
	public void showsFirstPageWithThumbnailOrThreeImages() {
		assertEquals("趵突泉迎来冬季赏泉游客", ((TextView) row(0).findViewById(R.id.title)).getText());
		assertEquals("济南日报", ((TextView) row(0).findViewById(R.id.copyfrom)).getText());
		// Expected visibility of the thumbnail and the three-image strip: row 0 has a thumbnail
		// only, row 1 the strip only, row 2 neither.
		int[][] shown = { { View.VISIBLE, View.GONE }, { View.GONE, View.VISIBLE }, { View.GONE, View.GONE } };
		for (int i = 0; i < 3; i++) {
			assertEquals(shown[i][0], row(i).findViewById(R.id.newsimg).getVisibility());
			assertEquals(shown[i][1], row(i).findViewById(R.id.imgslayout).getVisibility());
		}
		assertEquals(View.GONE, page.getView().findViewById(R.id.refreshing).getVisibility());
	}

	@Test
	public void loadsMoreUntilNoMoreDataThenPullDownRefreshes() throws Exception {
		// Dragging up from 300 to 20 rises 280 pixels with the footer in view, which loads the
		// next page: 3 rows become 5. A footer click after that finds no more data and leaves 5
		// rows.
		drag(list, 300, 20);
		waitFor(() -> rows() == 5);
		assertEquals("上拉加载更多", footer());
		((View) list.findViewById(R.id.loadmoretxt).getParent()).performClick();
		waitFor(() -> footer().equals("没有更多数据了"));
		assertEquals(5, rows());

		// Pulling down from 10 to 400 starts a refresh. The hint shows the refreshing text while
		// the request runs, then the list holds the first page's 3 rows again and the hint is
		// reset.
		drag(list, 10, 400);
		assertEquals("正在刷新...", ((TextView) list.findViewById(R.id.xlistview_header_hint)).getText());
		waitFor(() -> rows() == 3);
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.xlistview_header_hint)).getText());
	}

	@Test
	public void failedLoadMoreIsAskedForAgain() throws Exception {
		// port keeps the previous value. While the property is 1, the push-up load fails with one
		// toast; after it is restored, the same drag loads the next page, so a failed load does
		// not block later ones.
		String port = System.setProperty("http.proxyPort", "1");
		drag(list, 300, 20);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		System.setProperty("http.proxyPort", port);
		drag(list, 300, 20);
		waitFor(() -> rows() == 5);
	}

	@Test
	public void shownAgainReloadsOnlyAfter120Seconds() throws Exception {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		View refreshing = page.getView().findViewById(R.id.refreshing);
		// Leaving and coming back at once does not reload. After lastupdate is moved back by 121,
		// coming back shows the refreshing view until the reload finishes.
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(0, false);
		assertEquals(View.GONE, refreshing.getVisibility());
		Field lastupdate = newslist.class.getDeclaredField("lastupdate");
		lastupdate.setAccessible(true);
		lastupdate.setInt(page, lastupdate.getInt(page) - 121);
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(0, false);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		waitFor(() -> refreshing.getVisibility() == View.GONE);
	}

	@Test
	public void tapOpensArticle() {
		// Adapter position 2 is news row 1; its url, title and description go into the intent.
		list.performItemClick(row(1), 2, list.getAdapter().getItemId(2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://m.portal.example/jinan/2.html", intent.getStringExtra("url"));
		assertEquals("大明湖畔新添三处景观", intent.getStringExtra("title"));
		assertEquals("湖畔景观改造完成，对市民开放。", intent.getStringExtra("description"));
	}

	@Test
	public void failedRequestShowsToastAlsoOnALeftPage() throws Exception {
		// A page with the path "nosuch" in a plain activity fails and shows a toast. onLoadMore is
		// called directly, and the fragment is removed before that request ends; the second toast
		// must still appear.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		Bundle args = new Bundle();
		args.putString("path", "nosuch");
		newslist missing = new newslist();
		missing.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, missing).commit();
		waitFor(() -> "网络通讯异常".equals(ShadowToast.getTextOfLatestToast()));
		missing.onLoadMore();
		host.getSupportFragmentManager().beginTransaction().remove(missing).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void parserReadsItemsAndGivesNothingForUnreadablePages() {
		// thumb is absent, so optString gives "", and images keep their order. An empty array
		// gives no items. A non-JSON page, or an item without id, throws JSONException, and that
		// clears the whole list.
		List<News_Model> items = JsonUtils.parseJsonBackStr("[{\"id\":\"9\",\"title\":\"t\",\"url\":\"u\","
				+ "\"images\":[{\"url\":\"a\"},{\"url\":\"b\"}]}]");
		assertEquals("9", items.get(0).getId());
		assertEquals("", items.get(0).getThumb());
		assertEquals("b", items.get(0).getImages().get(1).getUrl());
		assertEquals(0, JsonUtils.parseJsonBackStr("[]").size());
		assertEquals(0, JsonUtils.parseJsonBackStr("<html>404</html>").size());
		assertEquals(0, JsonUtils.parseJsonBackStr("[{\"title\":\"no id\"}]").size());
	}
}
