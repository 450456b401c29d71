package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.lordator.base.util.ToastUtils;
import com.lordator.happyzebra.OnLowMemoryListener;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PdfLoader implements OnLowMemoryListener {

	private static final String TAG = "PdfLoader";
	/**
	 * Is set on the first low-memory signal and never reset. Only tasks created afterwards render
	 * at half size and skip the disk cache.
	 */
	private boolean mIsOnLowMemory = false;

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			128);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};
	/**
	 * Has 20 fixed threads, a queue bounded at 128, and the default abort policy, so once all are
	 * busy and full, execute throws RejectedExecutionException. The pool is static and shared by
	 * every SerialExecutor. Core threads do not time out by default, so the 1 second keep-alive
	 * has no effect.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			20, 20, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	public interface BitmapListener {
		/**
		 * Listens for non-error changes to the loading of the image request.
		 * 
		 * @param response
		 *            Holds the bitmap if loaded.
		 * @param isImmediate
		 *            True if the bitmap came straight from the memory cache.
		 */
		void onBitmap(Bitmap response, boolean isImmediate);

		/** Listens for errors. */
		void onError();
	}

	public interface TaskListener {

		void onResponse(Bitmap response);

		void onError();
	}

	private Context mContext;

	private ImageLoader.ImageCache mMemoryCache;

	/**
	 * Has no locking. Entries are removed from onPostExecute on the main thread, so get and
	 * cancelRequest are expected to run there too.
	 */
	private HashMap<String, BatchedBitmapRequest> mInFlightRequests = new HashMap<String, BatchedBitmapRequest>();

	private final HashMap<String, BatchedBitmapRequest> mBatchedResponses = new HashMap<String, BatchedBitmapRequest>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mRunnable;

	private int mBatchResponseDelayMs = 100;

	private DiskBasedCache mDiskCache;

	private PdfContext mPdfContext;
	private PdfDocument mPdfDocument;

	private Executor mExecutor = new SerialExecutor();

	public PdfLoader(Context context, ImageLoader.ImageCache memoryCache,
			DiskBasedCache diskCache) {
		mContext = context;
		mPdfContext = new PdfContext();
		mMemoryCache = memoryCache;
		mDiskCache = diskCache;
		SMApplication.phone.addOnLowMemoryListener(this);
	}

	@Override
	public void onLowMemory() {
		mIsOnLowMemory = true;
	}

	/**
	 * Afterwards mPdfContext stays null, so the loader cannot open a document again. This also
	 * undoes the listener registration made in the constructor.
	 */
	public void recycle() {
		SMApplication.phone.removeOnLowMemoryListener(this);
		if (mPdfDocument != null) {
			mPdfDocument.recycle();
			mPdfDocument = null;
		}
		if (mPdfContext != null) {
			mPdfContext.recycle();
			mPdfContext = null;
		}
	}

	/**
	 * Returns 0 when the document cannot be opened.
	 */
	public int getPageCount(final String fileName) {
		if (assertPdfDocument(fileName)) {
			return 0;
		}
		int pageCount = mPdfDocument.getPageCount();
		Log.e(TAG, "pageCount: " + pageCount);
		return pageCount;
	}

	/**
	 * Returns null without calling the listener when the document cannot be opened. A memory hit
	 * calls the listener synchronously with isImmediate true. Requests with the same key share one
	 * task. The key ignores width and height, so different sizes of one page get the same bitmap.
	 */
	public BitmapContainer get(final String fileName,
			final int pageNum, final int width, final int height,
			final String cacheKeyBasedText, final BitmapListener listener) {
		// Calculate the cache key from the given text and the page number.
		final String cacheKey = getCacheKey(cacheKeyBasedText, pageNum);
		// Check for cached bitmap.
		Bitmap cachedBitmap = mMemoryCache.getBitmap(cacheKey);
		BitmapContainer container = null;
		if (cachedBitmap != null) {
			Log.e(TAG, "PdfLoader, memory cache hit, fileName:" + fileName
					+ ", pageNum:" + pageNum);
			// Return the cached bitmap.
			container = new BitmapContainer(cachedBitmap, fileName, pageNum,
					null, null);
			listener.onBitmap(cachedBitmap, true);
		} else {
			// Add a request to the BitmapLoader.
			BitmapContainer newContainer = new BitmapContainer(null, fileName,
					pageNum, cacheKey, listener);

			// Check to see if a request is already in-flight.
			BatchedBitmapRequest request = mInFlightRequests.get(cacheKey);
			if (request != null) {
				// If it is, add this container to the list of waiters.
				request.addContainer(newContainer);
				container = newContainer;
			} else {
				// The request is not already in flight. Start rendering the
				// page and track it.
				BitmapAsyncTask newRequest = makeBitmapRequest(fileName,
						pageNum, width, height, cacheKey);
				if (newRequest != null) {
					// executor single thread
					newRequest.executeOnExecutor(mExecutor, new Void[0]);
					// Is registered after submission. The result comes back through the main
					// looper, so if get runs on the main thread, this put happens before the
					// remove in onGetImageSuccess.
					mInFlightRequests.put(cacheKey, new BatchedBitmapRequest(
							newRequest, newContainer));
					// set the new container to the return value
					container = newContainer;
				}
			}
		}
		return container;
	}

	/**
	 * For prefix "abc" and page 3, this gives "pdf#abc#page#3".
	 */
	private static String getCacheKey(final String prefix, int pageNum) {
		return "pdf#" + prefix + "#page#" + pageNum;
	}

	/**
	 * Returns true on failure. It opens the document only once, so later calls ignore fileName,
	 * and one loader serves one file. On failure it shows a toast and deletes the file at
	 * fileName.
	 */
	private synchronized boolean assertPdfDocument(final String fileName) {
		boolean isError = false;
		if (mPdfDocument == null) {
			try {
				mPdfDocument = mPdfContext.openDocument(fileName);
			} catch (Exception e) {
				ToastUtils.toast(mContext, R.string.read_failed);
				File pdfFile = new File(fileName);
				pdfFile.delete();
				e.printStackTrace();
				isError = true;
			}
		}
		return isError;
	}

	private BitmapAsyncTask makeBitmapRequest(final String fileName,
			int pageNum, int width, int height, final String cacheKey) {
		final boolean isError = assertPdfDocument(fileName);
		if (isError) {
			return null;
		}
		BitmapAsyncTask asyncTask = new BitmapAsyncTask(mPdfDocument,
				mDiskCache, fileName, pageNum, width, height, cacheKey,
				new TaskListener() {
					@Override
					public void onResponse(Bitmap response) {
						onGetImageSuccess(cacheKey, response);
					}

					@Override
					public void onError() {
						onGetImageError(cacheKey);
					}
				}, mIsOnLowMemory);
		return asyncTask;
	}

	protected void onGetImageSuccess(String cacheKey, Bitmap response) {
		// Is null when every waiter cancelled, and then the result is dropped.
		BatchedBitmapRequest request = mInFlightRequests.remove(cacheKey);
		if (request != null) {
			request.mResponseBitmap = response;
			batchResponse(cacheKey, request);
		}
	}

	protected void onGetImageError(String cacheKey) {
		BatchedBitmapRequest request = mInFlightRequests.remove(cacheKey);
		if (request != null) {
			request.setError(true);
			batchResponse(cacheKey, request);
		}
	}

	/**
	 * Results arriving within mBatchResponseDelayMs (100 ms) are delivered together in one
	 * main-thread runnable. Clearing mRunnable afterwards lets the next result schedule a new
	 * delivery.
	 */
	private void batchResponse(String cacheKey, BatchedBitmapRequest request) {
		mBatchedResponses.put(cacheKey, request);
		// If we don't already have a batch delivery runnable in flight, make a
		// new one.
		// Note that this will be used to deliver responses to all callers in
		// mBatchedResponses.
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					for (BatchedBitmapRequest batchedRequest : mBatchedResponses.values()) {
						for (BitmapContainer container : batchedRequest.mContainers) {
							// Containers without a listener have nobody to
							// notify, skip them.
							if (container.mListener == null) {
								continue;
							}
							if (!batchedRequest.getError()) {
								// Stores the bitmap before notifying, so getBitmap works inside
								// the callback.
								container.mBitmap = batchedRequest.mResponseBitmap;
								container.mListener.onBitmap(
										container.getBitmap(), false);
							} else {
								container.mListener.onError();
							}
						}
					}
					mBatchedResponses.clear();
					mRunnable = null;
				}

			};
			// Post the runnable.
			mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int width = options.outWidth;
		final int height = options.outHeight;
		return calculateInSampleSize(width, height, reqWidth, reqHeight);
	}

	/**
	 * Example: a 2000x1000 image with a 500x250 request. The first loop stops at 2, since 1000/2
	 * is not above 500. Then the area is 1,000,000 against a budget of 250,000, which raises the
	 * size to 4 and then 8. The result is 8.
	 */
	public static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of
			// 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			// This offers some additional logic in case the image has a
			// strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might
			// still
			// end up being too large to fit into the memory budget. This
			// block
			// ends up with better results in such cases.
			long visibleArea = width * height / inSampleSize;
			long requestedPixels = reqWidth * reqHeight * 2;
			while (visibleArea > requestedPixels) {
				inSampleSize *= 2;
				visibleArea /= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Class that holds the bitmap once it is loaded. Also holds the listener as
	 * well as the cache key to facilitate cancelling requests.
	 */
	public class BitmapContainer {

		/** The bitmap for the container; set once it has been loaded. */
		private Bitmap mBitmap;

		/** The page Number for this container */
		private final int mPageNum;

		/** The fileName for this container */
		private final String mFileName;

		/** The cache key that was associated with the request */
		private final String mCacheKey;

		/** Callback interface for delivering the bitmap when loaded. */
		private final BitmapListener mListener;

		public BitmapContainer(Bitmap bitmap, String fileName, int pageNum,
				String cacheKey, BitmapListener listener) {
			mBitmap = bitmap;
			mPageNum = pageNum;
			mFileName = fileName;
			mCacheKey = cacheKey;
			mListener = listener;
		}

		/**
		 * Releases interest in the in-flight request (and cancels it if no one
		 * else is listening).
		 */
		public void cancelRequest() {
			// Memory-hit containers have no listener and never joined a request, so there is
			// nothing to release.
			if (mListener == null) {
				return;
			}

			BatchedBitmapRequest request = mInFlightRequests.get(mCacheKey);
			if (request != null) {
				// cancel(false) lets a running render finish, but AsyncTask then calls onCancelled
				// instead of onPostExecute. Removing the entry makes a later get start a fresh
				// task.
				boolean canceled = request
						.removeContainerAndCancelIfNecessary(this);
				if (canceled) {
					mInFlightRequests.remove(mCacheKey);
				}
			} else {
				// check to see if it is already batched for delivery.
				request = mBatchedResponses.get(mCacheKey);
				if (request != null) {
					// Other waiters of the batched result are still notified. Only an emptied
					// entry is dropped.
					request.removeContainerAndCancelIfNecessary(this);
					if (request.mContainers.size() == 0) {
						mBatchedResponses.remove(mCacheKey);
					}
				}
			}
		}

		/**
		 * Returns the bitmap of this container if it has been loaded, null
		 * otherwise.
		 */
		public Bitmap getBitmap() {
			return mBitmap;
		}

		public String getFileName() {
			return mFileName;
		}

		public int getPageNum() {
			return mPageNum;
		}
	}

	private class BatchedBitmapRequest {

		/** The request being tracked */
		private final BitmapAsyncTask mRequest;

		/** The result of the request being tracked by this item */
		private Bitmap mResponseBitmap;

		private boolean mError;

		/**
		 * List of all of the active Holders that may be waiting for a
		 * response.
		 */
		private final LinkedList<BitmapContainer> mContainers = new LinkedList<BitmapContainer>();

		public BatchedBitmapRequest(BitmapAsyncTask request,
				BitmapContainer container) {
			mRequest = request;
			mContainers.add(container);
		}

		/** Adds another Holder to the list of clients waiting for this request. */
		public void addContainer(BitmapContainer container) {
			mContainers.add(container);
		}

		/**
		 * Detatches the container from the request, and cancels the request if
		 * no container is left. Returns true if the request was cancelled.
		 */
		public boolean removeContainerAndCancelIfNecessary(
				BitmapContainer container) {
			mContainers.remove(container);
			if (mContainers.size() == 0) {
				mRequest.cancel(false);
				return true;
			}
			return false;
		}

		public void setError(boolean isError) {
			mError = isError;
		}

		public boolean getError() {
			return mError;
		}

	}

	private static class BitmapAsyncTask extends
			AsyncTask<Void, Void, Bitmap> {

		private PdfDocument pdfDocument;
		private String fileName;
		private int pageNum;
		private int width;
		private int height;
		private DiskBasedCache diskCache;
		private String cacheKey;
		private TaskListener listener;
		private boolean isOnLowMemory = false;

		public BitmapAsyncTask(PdfDocument pdfDocument,
				DiskBasedCache diskCache, String fileName, int pageNum,
				int width, int height, String cacheKey, TaskListener listener, boolean isOnLowMemory) {
			this.pdfDocument = pdfDocument;
			this.diskCache = diskCache;
			this.fileName = fileName;
			this.width = width;
			this.height = height;
			this.pageNum = pageNum;
			this.cacheKey = cacheKey;
			this.listener = listener;
			this.isOnLowMemory = isOnLowMemory;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				Log.e(TAG, "PdfLoader, BitmapAsyncTask, cacheKey:" + cacheKey);
				Cache.Entry diskEntry = diskCache.get(cacheKey);
				if (diskEntry != null) {
					Log.e(TAG,
							"PdfLoader, BitmapAsyncTask, disk cache hit, pageNum:"
									+ pageNum);
					// cache hit
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 takes 2 bytes per pixel and has no alpha.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					if (isOnLowMemory) {
						Log.e(TAG,
								"if isOnLowMemory=true, we read a half size bitmap.");
						// Halves each dimension, so a decode uses a quarter of the pixels.
						opts.inSampleSize = 2;
					}
					bitmap = BitmapUtils.decodeByteArray(diskEntry.data,
							opts);
					Log.e(TAG, "PdfLoader, decode bitmap, width:"
							+ bitmap.getWidth() + ", height:"
							+ bitmap.getHeight());
				} else {
					PdfPage page = pdfDocument.getPage(pageNum);
					Log.e(TAG, "PdfLoader, decode fileName:" + fileName);
					Log.e(TAG, "PdfLoader, decode pdf, width:"
							+ page.getWidth() + ", height:" + page.getHeight());
					Log.e(TAG, "PdfLoader, params width" + width + ", height:"
							+ height);
					// Renders at twice the page size unless that is wider than requested. In that
					// case the caller's width and height are both used, so the caller sets the
					// aspect ratio. Example: a page of 600x800 asked at 1080x1440 gives 1200 >
					// 1080, so the render is 1080x1440, or 540x720 in low memory. A page of
					// 400x500 gives 800x1000 whatever the height asked.
					int bitmapWidth = page.getWidth() * 2;
					int bitmapHeight = page.getHeight() * 2;
					if (bitmapWidth > width) {
						bitmapWidth = width;
						bitmapHeight = height;
					}
					if (isOnLowMemory) {
						Log.e(TAG,
								"if isOnLowMemory=true, we read a half size bitmap.");
						bitmapWidth = (int) (bitmapWidth * 0.5f);
						bitmapHeight = (int) (bitmapHeight * 0.5f);
					}
					bitmap = page.renderBitmap(bitmapWidth, bitmapHeight,
							new RectF(0, 0, 1, 1));
					// Release the page once it has been rendered.
					page.recycle();
					if (bitmap == null) {
						bitmap = null;
					} else if (!isOnLowMemory) {
						// Store the rendered page in the disk cache.
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 90 is ignored.
						bitmap.compress(Bitmap.CompressFormat.PNG,
								90, outputStream);
						byte[] byteArray = outputStream.toByteArray();
						Cache.Entry newDiskEntry = new Cache.Entry();
						newDiskEntry.data = byteArray;
						// Cached pages never expire. Half-size renders are never written, so the
						// disk cache holds only full-size pages.
						newDiskEntry.ttl = Long.MAX_VALUE;
						newDiskEntry.softTtl = Long.MAX_VALUE;
						newDiskEntry.responseHeaders = null;
						diskCache.put(cacheKey, newDiskEntry);
					}
				}
			} catch (Exception e) {
				// Any failure leaves bitmap null, which onPostExecute reports through onError.
				Log.e(TAG, "PdfLoader task doInBackground, error");
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.e(TAG, "onCancelled, pageNum:" + pageNum);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Log.e(TAG, "onPostExecute, pageNum:" + pageNum + ", bitmap:"
					+ result);
			if (result != null) {
				if (listener != null) {
					listener.onResponse(result);
				}
			} else {
				if (listener != null) {
					listener.onError();
				}
			}
		}
	}

	/**
	 * Runs the submitted tasks one at a time, in order, on the shared THREAD_POOL_EXECUTOR. All
	 * page renders of one loader use the same mPdfDocument, and this keeps them from overlapping.
	 */
	static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;

		private SerialExecutor() {
		}

		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						// Starts the next task in finally, so one that throws does not stall the
						// queue.
						scheduleNext();
					}
				}
			});
			// mActive is null only when nothing is running. Otherwise the running task's finally
			// block starts this one.
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

}
