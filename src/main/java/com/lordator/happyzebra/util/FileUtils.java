/*
 * Reads and writes files under the external storage root fixed at construction: isFileExist tests
 * a path, and writeToSDFromInput creates the folders, copies a stream into a file and deletes the
 * file on failure.
 */
package com.lordator.happyzebra.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths are relative to the external storage root, e.g. "happyzebraCache/name".
 */
public class FileUtils {
	private final String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** Returns the written file, or null when it could not be written. */
	public File writeToSDFromInput(String path, String fileName, InputStream input) {
		File dir = new File(SDPATH + path);
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written file is deleted so no truncated copy is left; the caller's input
			// stream is never closed here.
			file.delete();
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
