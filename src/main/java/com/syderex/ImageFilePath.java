package com.syderex;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/*
    Turns the URI that the video picker returns into a file path for Unity.
 */
public class ImageFilePath {
	/** Returns null for a URI that it can't resolve. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Document ids look like "video:42": the media type, then the row's id.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri contentUri;
			if ("video".equals(split[0]))
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			else if ("image".equals(split[0]))
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			else if ("audio".equals(split[0]))
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			else
				return null;
			return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
		}
		if ("content".equalsIgnoreCase(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority()))
			return getDataColumn(context, uri, null, null);
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
