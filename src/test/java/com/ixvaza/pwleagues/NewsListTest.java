/*
 * Fills the news table through a NEWS sync for competition 23 and adds one row with a drawable
 * image. A cursor over the table is bound to a PWLNewsListView created directly, outside any
 * screen. The test checks that rows appear only once the view is made visible, that they alternate
 * background colours, that only the row with an image shows it, and that a click reports the
 * position and the cursor's row.
 */
package com.ixvaza.pwleagues;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ixvaza.germanyleague.R;
import com.ixvaza.pwleagues.data.PWLUriHelper;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.Type;
import com.ixvaza.pwleagues.widget.PWLNewsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the news list control over the news table filled by a NEWS sync. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@Test
	public void listsTheSyncedNewsAndReportsClicks() {
		Application app = RuntimeEnvironment.getApplication();
		final ContentResolver resolver = app.getContentResolver();
		final Uri uri = new PWLUriHelper().buildNewsUri();
		Bundle request = new Bundle();
		request.putString("competition_extra", "23");
		// The request Bundle names only the competition; the Message's what is the NEWS type's
		// ordinal.
		new ServiceQueue(app).send(Message.obtain(null, Type.NEWS.ordinal(), request));
		AppHost.settle(() -> count(resolver, uri) == 3);
		// The server's news have no picture: one more row with one, shown through the ImageLoader.
		ContentValues photo = new ContentValues();
		// The three text columns are set to empty strings.
		for (String column : new String[] {"new_date", "news_text", "news_url"}) {
			photo.put(column, "");
		}
		photo.put("competition", "23");
		photo.put("new_title", "Photo of the day");
		photo.put("new_image", "drawable://" + R.drawable.flag_default);
		resolver.insert(uri, photo);

		PWLNewsListView news = new PWLNewsListView(app, null);
		final StringBuilder selected = new StringBuilder();
		news.setOnNewsSelected(new PWLNewsListView.OnNewsSelectedListener() {
			@Override
			public void onNewsSelected(int position, Cursor cursor) {
				selected.append(position).append(' ').append(cursor.getString(cursor.getColumnIndex("new_title")));
			}
		});
		// Ordered by _id, so the inserted photo row comes last, after the three synced ones.
		Cursor cursor = resolver.query(uri, null, "competition=?", new String[] {"23"}, "_id");
		news.swapCursor(cursor);
		ListView list = news.getListView();
		// Until setIsVisible(true), the adapter reports no rows even with the cursor swapped in.
		assertEquals("no rows while hidden", 0, list.getAdapter().getCount());
		news.setIsVisible(true);
		assertEquals("[Unión Valle lead the table after four matchdays, Matchday 5 starts today, "
				+ "Injury news from Real Costa, Photo of the day]", AppHost.rows(list).toString());

		int even = app.getResources().getColor(R.color.pwl_white);
		int odd = app.getResources().getColor(R.color.pwl_background_cell);
		// Even rows are white and odd rows take the cell colour; only row 3, the photo row, shows
		// its image view.
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.news_image).getVisibility());
			assertEquals(i % 2 == 0 ? even : odd, ((GradientDrawable) row.getBackground()).getColor().getDefaultColor());
		}
		// Clicks position 2 with id 3; the listener receives position 2 and the cursor on that
		// row.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 3);
		assertEquals("2 Injury news from Real Costa", selected.toString());
		cursor.close();
	}

	private static int count(ContentResolver resolver, Uri uri) {
		// Counts every news row of any competition; the cursor is closed before returning.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
