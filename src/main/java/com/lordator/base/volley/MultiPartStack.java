/*
 * Sends the string fields and files of a MultiPartRequest as one multipart/form-data POST over an
 * HttpURLConnection from HurlStack's createConnection. Headers come from the request plus Volley's
 * additional headers, and the connection uses the request's timeout for both connect and read. The
 * body is written in one pass: string parts, then file parts, then the closing boundary. The
 * status, body stream, length, encoding, type and headers are then wrapped in an Apache
 * BasicHttpResponse, the form HurlStack returns, so Volley reads it like any other response.
 */
package com.lordator.base.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HurlStack that sends a MultiPartRequest with uploads as multipart/form-data; every other request
 * goes through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {

	private static final String LINE_END = "\r\n";

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		// Plain requests, and MultiPartRequests with nothing to upload, take HurlStack's own path
		// with their declared method.
		if (!(request instanceof MultiPartRequest)) {
			return super.performRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPart = (MultiPartRequest) request;
		if (multiPart.getStringUploads().isEmpty() && multiPart.getFileUploads().isEmpty()) {
			return super.performRequest(request, additionalHeaders);
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(request.getHeaders());
		// additionalHeaders are put after the request's own headers, so on a shared name their
		// value wins.
		headers.putAll(additionalHeaders);
		HttpURLConnection connection = createConnection(new URL(request.getUrl()));
		int timeoutMs = request.getTimeoutMs();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		// Always POST, whatever method the request declares.
		connection.setRequestMethod("POST");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		// A random UUID makes a boundary that is unlikely to appear inside the uploaded data.
		String boundary = "----" + UUID.randomUUID().toString();
		// Set after the header loop, this replaces any Content-Type taken from the headers.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		// Each string field is one part: the boundary line, a disposition naming the field, a
		// blank line, the value in UTF-8 (null becomes empty), then CRLF.
		for (Map.Entry<String, String> field : multiPart.getStringUploads().entrySet()) {
			out.writeBytes("--" + boundary + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END + LINE_END).getBytes("UTF-8"));
			out.write((field.getValue() == null ? "" : field.getValue()).getBytes("UTF-8"));
			out.writeBytes(LINE_END);
		}
		// File parts add the file's own name and an octet-stream type, then copy the file 4096
		// bytes at a time. The file stream is closed even when a read fails.
		for (Map.Entry<String, File> file : multiPart.getFileUploads().entrySet()) {
			out.writeBytes("--" + boundary + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ file.getValue().getName() + "\"" + LINE_END).getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file.getValue());
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			out.writeBytes(LINE_END);
		}
		// The closing boundary carries two extra dashes and ends the body.
		out.writeBytes("--" + boundary + "--" + LINE_END);
		out.close();

		int responseCode = connection.getResponseCode();
		// getResponseCode gives -1 when the reply is not valid HTTP, leaving no status to build a
		// response from.
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
				new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream body;
		try {
			// getInputStream throws on an error status, so the body is then taken from the error
			// stream and the caller still gets the server's answer.
			body = connection.getInputStream();
		} catch (IOException e) {
			body = connection.getErrorStream();
		}
		entity.setContent(body);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		response.setEntity(entity);
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// The status line comes back under a null key and is skipped. For a repeated header,
			// only its first value is kept.
			if (header.getKey() != null) {
				response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
			}
		}
		return response;
	}
}
