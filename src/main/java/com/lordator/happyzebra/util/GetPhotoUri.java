/*
 * getPath tries the cases in order: a file Uri gives its own path, a media-documents Uri is looked
 * up by id in the images table, and any other content Uri is asked for its DATA column.
 */
package com.lordator.happyzebra.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把图库、文档或相机返回的Uri换成图片文件的真实路径；找不到时返回null
 */
public class GetPhotoUri {

	public String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// 文档Uri: "com.android.providers.media.documents" 的id形如 "image:12"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// e.g. id "image:12" splits into two parts and queries images with _ID = 12; a
			// document from any other provider, or an id that does not split into two parts, gives
			// null.
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length == 2) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first row is read; failures are printed and end as null, and the cursor
				// is always closed.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
