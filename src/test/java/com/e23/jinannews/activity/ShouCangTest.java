/*
 * Robolectric test of the favourites screen. It inserts rows straight into the shoucang table
 * through MyDataBase, checks the list before and after a pull-down that rereads the table, then
 * opens one favourite and closes the screen.
 */
package com.e23.jinannews.activity;

import static com.e23.jinannews.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.e23.jinannews.R;
import com.e23.jinannews.utils.MyDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShouCangTest {

	private void save(String newsid, String title) {
		new MyDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO shoucang (newsid, catid, title, thumb, url) VALUES (?, 'jinan', ?, '', ?)",
				new Object[] { newsid, title, "http://m.portal.example/jinan/" + newsid + ".html" });
	}

	@Test
	public void listsFavouritesReloadsOnPullAndOpensOne() {
		ShouCang shoucang = Robolectric.buildActivity(ShouCang.class).setup().get();
		ListView list = (ListView) shoucang.findViewById(R.id.NewsListView);
		// With an empty table the adapter still counts one entry, so every later count is the
		// number of favourites plus one.
		assertEquals(1, list.getAdapter().getCount());

		save("1", "趵突泉迎来冬季赏泉游客");
		save("4", "千佛山庙会本周开幕");
		// Dragging down from y 10 to 400 is the pull that makes the screen reread the table.
		drag(list, 10, 400);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 holds "4", the row inserted last, because selectShoucang orders by descending
		// id; position 2 holds "1", whose url the click passes on.
		assertEquals("千佛山庙会本周开幕",
				((TextView) list.getAdapter().getView(1, null, list)).getText());

		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		assertEquals("http://m.portal.example/jinan/1.html",
				shadowOf(shoucang).getNextStartedActivity().getStringExtra("url"));
		shoucang.findViewById(R.id.backbutton).performClick();
		assertTrue(shoucang.isFinishing());
	}
}
