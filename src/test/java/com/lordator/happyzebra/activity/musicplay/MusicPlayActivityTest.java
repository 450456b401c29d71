package com.lordator.happyzebra.activity.musicplay;

import static com.lordator.happyzebra.activity.musicplay.PlayHarness.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

	@Test
	public void openingAScoreShowsItsPagesWithTheCursorAtTheStart() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		RecyclerView pages = activity.getRecyclerView();
		assertEquals(2, pages.getAdapter().getItemCount());
		MusicPageAdpater.PageViewHolder first = (MusicPageAdpater.PageViewHolder) pages.findViewHolderForAdapterPosition(0);
		Bitmap page = null;
		for (int i = 0; i < 250 && page == null; i++) {
			Thread.sleep(20);
			advance(20);
			page = ((BitmapDrawable) first.pdfView.getDrawable()).getBitmap();
		}
		assertNotNull(page);
		assertEquals(pages.getWidth(), page.getWidth());
		assertEquals(View.VISIBLE, first.markView.getVisibility());
		assertEquals(new Rect(150, 216, 153, 362), ((MusicPageAdpater) pages.getAdapter()).getItems().get(0).cursorRect);
	}
}
