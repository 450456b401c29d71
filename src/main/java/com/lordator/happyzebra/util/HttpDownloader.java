/*
 * Fetches URLs over HttpURLConnection, either as a whole text body or streamed into a file. Every
 * call overwrites the url field, so an instance shared across threads holds whichever URL was set
 * last.
 */
package com.lordator.happyzebra.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

	private URL url = null;

	public HttpDownloader() {
	}

	public String download(String urlStr) {
		BufferedReader buffer = null;
		StringBuffer sb = new StringBuffer();
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));
			String line = null;
			// readLine drops line breaks, so a multi-line body comes back joined into one line;
			// after an exception, the text read so far is returned.
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return sb.toString();
	}

	public int downFile(String urlStr, String path, String fileName) {

		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// Path and name are joined with no separator, so path must end with one. An existing
			// file returns 1 and nothing is fetched; -1 means failure and 0 means a new download.
			if (fileUtils.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.writeToSDFromInput(path, fileName, inputStream);
				if (resultFile == null) {
					return -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}finally{
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// The caller owns the returned stream and must close it, as downFile does.
		return urlConn.getInputStream();

	}

}
