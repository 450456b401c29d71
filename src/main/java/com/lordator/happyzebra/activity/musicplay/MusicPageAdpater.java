/*
 * A RecyclerView adapter with one page per Item. Each holder pairs a PdfView, which loads the page
 * bitmap through the shared PdfLoader, with a MusicMarkView that draws the Item's error, warning,
 * skip, cursor and countdown marks over it. setup supplies the file, items and cache key before
 * binding. Callers change the mark state through the Item-editing methods; of these, only
 * updateCursor redraws, and the others need refreshMask. The first page's marks stay hidden until
 * its bitmap finishes loading or fails.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.musicplay.toolbox.MusicMarkView;
import com.lordator.happyzebra.activity.musicplay.toolbox.PdfLoader;
import com.lordator.happyzebra.activity.musicplay.toolbox.PdfView;
import com.lordator.happyzebra.activity.musicplay.xml.event.Note;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MusicPageAdpater extends RecyclerView.Adapter<MusicPageAdpater.PageViewHolder> {

    /**
     * Mark state for one page, handed to the page's mark view on each bind. Error and warning
     * marks are sets, so a repeated rect is stored once; skip marks are a list and can repeat.
     */
    public static class Item {
        public HashSet<RectF> errRects = new HashSet<>();
        public HashSet<RectF> warningRects = new HashSet<>();
        public List<RectF> skipRects = new ArrayList<>();
        public Rect cursorRect = new Rect();
    }

    private static final String TAG = "MusicPageAdpater";
    private MusicPlayActivity mActivity;
    private PdfLoader mPdfLoader;
    private String mFileName;
    private String mCacheKeyBasedText;
    private List<Item> mItems = new ArrayList<>();
    /**
     * Goes from true to false once, at the first bitmap result for position 0, and never back.
     */
    private boolean shouldHideFirstMask = true;
    /**
     * Finds the holder through the PdfView tag set in the PageViewHolder constructor.
     */
    private PdfView.OnBitmapListener onPdfBitmapListener = new PdfView.OnBitmapListener() {

        @Override
        public void onError(PdfView view) {
            showMaskIfNecessary((PageViewHolder) view.getTag());
        }

        @Override
        public void onBitmap(PdfView view, Bitmap bitmap) {
            showMaskIfNecessary((PageViewHolder) view.getTag());

        }
    };

    public MusicPageAdpater(MusicPlayActivity activity, PdfLoader pdfLoader) {
        mActivity = activity;
        mPdfLoader = pdfLoader;
    }

    /**
     * Replaces the item list without notifying the RecyclerView.
     */
    public void setup(String file, List<Item> items, String cacheKeyBasedText) {
        mFileName = file;
        mItems = items;
        mCacheKeyBasedText = cacheKeyBasedText;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, int position) {
        Log.e(TAG, "kyo onBindViewHolder, setPdfBitmap, fileName:" + mFileName + ", pageNum:"
                + position);
        // Starts the bitmap request for this position with the current file and cache key.
        holder.pdfView.setPdfBitmap(mFileName, position, mCacheKeyBasedText, mPdfLoader);
        Item item = mItems.get(position);

        // 首页的遮罩在pdf图加载结束前保持隐藏
        if (position == 0) {
            if (shouldHideFirstMask) {
                if (holder.markView.getVisibility() == View.VISIBLE) {
                    holder.markView.setVisibility(View.INVISIBLE);
                }
            } else if (holder.markView.getVisibility() == View.INVISIBLE) {
                holder.markView.setVisibility(View.VISIBLE);
            }
        } else if (holder.markView.getVisibility() == View.INVISIBLE) {
            holder.markView.setVisibility(View.VISIBLE);
        }

        // Marks are pushed again on every bind because holders move between pages.
        holder.markView.setErrorMusicMarks(item.errRects);
        holder.markView.setWarningMusicMarks(item.warningRects);
        holder.markView.setCursorMark(item.cursorRect);
        holder.markView.setSkipMusicMarks(item.skipRects);
    }

    @Override
    public void onViewRecycled(PageViewHolder holder) {
        super.onViewRecycled(holder);
        logcat("kyo dubg onViewRecycled");
        // Cancels the holder's pending page request when the view is recycled.
        holder.pdfView.cancelRequest();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        logcat("kyo dubg onCreateViewHolder");
        View view = LayoutInflater.from(mActivity)
                .inflate(R.layout.item_pdfview, parent, false);
        PageViewHolder holder = new PageViewHolder(view);
        holder.pdfView.setOnBitmapListener(onPdfBitmapListener);
        // Gives the mark view the page size from the activity's XML data provider.
        holder.markView.setOriginalSize(mActivity.getXmlDataProvider().getPageWidth(), mActivity.getXmlDataProvider().getPageHeight());
        return holder;
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public PdfView pdfView;
        public MusicMarkView markView;

        public PageViewHolder(View itemView) {
            super(itemView);
            pdfView = (PdfView) itemView.findViewById(R.id.pdfView);
            pdfView.setTag(this);
            markView = (MusicMarkView) itemView.findViewById(R.id.markView);
        }

    }

    public List<Item> getItems() {
        return mItems;
    }

    /**
     * Empties the cursor on every page so that at most one page holds it. Only the target page is
     * redrawn, and an out-of-range page throws.
     */
    public void updateCursor(int page, Rect cursorRect) {
        for (Item item : mItems) {
            item.cursorRect.setEmpty();
        }
        mItems.get(page).cursorRect.set(cursorRect);
        refreshMask(page);
    }

    /**
     * Either branch moves the rect from warnings to errors, so an error always replaces a warning
     * for the same rect.
     */
    public void addErrRect(int page, Note note) {
        if (note.integralFlag == 2) {
            mItems.get(page).warningRects.remove(note.rect);
            mItems.get(page).errRects.add(note.rect);
        } else {
            if (mItems.get(page).warningRects.contains(note.rect)) {
                mItems.get(page).warningRects.remove(note.rect);
            }
            mItems.get(page).errRects.add(note.rect);
        }
    }

    /**
     * With integralFlag 2, an error on the rect is downgraded to a warning. Otherwise an existing
     * error stays, and the rect can sit in both sets.
     */
    public void addWarningRect(int page, Note note) {
        if (note.integralFlag == 2) {
            mItems.get(page).errRects.remove(note.rect);
            mItems.get(page).warningRects.add(note.rect);
        } else {
            mItems.get(page).warningRects.add(note.rect);
        }
    }

    /**
     * Removes the rect from both sets without redrawing.
     */
    public void clearMask(int page, Note note) {
        mItems.get(page).errRects.remove(note.rect);
        mItems.get(page).warningRects.remove(note.rect);
    }

    /**
     * Clearing happens before appending. A null list with clear true just empties the skip marks.
     */
    public void updateSkipRects(int page, List<RectF> skipRect, boolean clear) {
        if (clear) {
            mItems.get(page).skipRects.clear();
        }

        if (skipRect != null) {
            mItems.get(page).skipRects.addAll(skipRect);
        }
    }

    /**
     * Empties every page's marks without redrawing.
     */
    public void reset() {
        for (int i = 0; i < getItemCount(); i++) {
            mItems.get(i).skipRects.clear();
            mItems.get(i).cursorRect.setEmpty();
            mItems.get(i).errRects.clear();
            mItems.get(i).warningRects.clear();
        }
    }

    /**
     * Redraws every attached child; it assumes each child belongs to a PageViewHolder.
     */
    public void refreshMask() {
        RecyclerView rec = mActivity.getRecyclerView();
        int childCount = rec.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageViewHolder holder = (PageViewHolder) rec.getChildViewHolder(rec.getChildAt(i));
            if (holder != null) {
                holder.markView.invalidate();
            }
        }
    }

    public void refreshMask(int page) {
        RecyclerView rec = mActivity.getRecyclerView();

        // Null when the page has no bound view, in which case nothing is redrawn.
        PageViewHolder holder = (PageViewHolder) rec.findViewHolderForAdapterPosition(page);
        if (holder != null) {
            holder.markView.invalidate();
        }
    }

    /**
     * The countdown is always drawn on page 0. A null or empty string clears it.
     */
    public void refreshCountdown(String countdown, RectF rect) {
        RecyclerView rec = mActivity.getRecyclerView();
        int page = 0;

        PageViewHolder holder = (PageViewHolder) rec.findViewHolderForAdapterPosition(page);
        if (holder != null) {
            if (TextUtils.isEmpty(countdown)) {
                holder.markView.clearCountdownMark();
            } else {
                holder.markView.setCountdownMark(countdown, rect);
            }
            holder.markView.invalidate();
        }
    }

    private void logcat(String msg) {
        Log.e(TAG, msg);
    }

    // 首页pdf图加载结束（成功或失败）后显示遮罩
    private void showMaskIfNecessary(PageViewHolder holder) {

        // Only the first result for position 0 shows its mask; later results change nothing.
        if (shouldHideFirstMask) {
            if (holder.getAdapterPosition() == 0) {
                shouldHideFirstMask = false;
                if (holder.markView.getVisibility() == View.INVISIBLE) {
                    holder.markView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
