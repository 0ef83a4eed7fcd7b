/*
 * Starts the local news site, then builds MainActivity through its whole lifecycle. It checks for
 * two category pages, the first title and a recorded screen width. It then waits for the first
 * page's list to fill, prints its news rows, and checks that the favourites button asks for
 * ShouCang.
 */
package com.e23.jinannews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.e23.jinannews.activity.ShouCang;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Also the README's start: it opens MainActivity and prints the rows of its first page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnCategoryPagesAndFavourites() throws Exception {
		NewsSite.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("济南", main.getTitle());
		assertTrue(Constants.Config.s_width > 0);

		ListView list = (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView()
				.findViewById(R.id.NewsListView);
		// Five adapter entries are the header, three news rows and the footer.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		ListAdapter rows = list.getAdapter();
		// Positions 1 to 3 skip the header at position 0 and the footer at position 4.
		for (int i = 1; i < 4; i++) {
			System.out.println(main.getTitle() + " | " + ((TextView) rows.getView(i, null, pager)
					.findViewById(R.id.title)).getText());
		}

		main.findViewById(R.id.shoucang).performClick();
		// Robolectric does not start the activity; it records the intent, which
		// getNextStartedActivity returns.
		assertEquals(ShouCang.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
