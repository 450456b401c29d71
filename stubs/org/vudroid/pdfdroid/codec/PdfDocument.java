// Stand-in for the VuDroid PDF codec: reads the PDF's objects (plain ones and those packed in
// compressed object streams), walks the page tree from the catalog and keeps each page's MediaBox
// (inherited from its parents when the page has none), so the page count and sizes are the file's own.
package org.vudroid.pdfdroid.codec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class PdfDocument {

	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	private final Map<String, String> objects = new HashMap<String, String>();
	private final List<int[]> pageSizes = new ArrayList<int[]>();

	PdfDocument(String fileName) throws IOException {
		String text = new String(readAll(new FileInputStream(new File(fileName))), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException("not a PDF file: " + fileName);
		}
		Matcher m = OBJ.matcher(text);
		while (m.find()) {
			objects.put(m.group(1), m.group(2));
		}
		for (String body : new ArrayList<String>(objects.values())) {
			if (has(body, "/ObjStm\\b")) {
				readObjectStream(body);
			}
		}
		String pagesRoot = null;
		for (String body : objects.values()) {
			if (has(body, "/Catalog\\b")) {
				pagesRoot = ref(body, "/Pages");
			}
		}
		if (pagesRoot == null) {
			throw new IOException("no page tree in " + fileName);
		}
		addPages(pagesRoot, new int[] { 612, 792 }, 0);
	}

	public int getPageCount() {
		return pageSizes.size();
	}

	public PdfPage getPage(int pageNumber) {
		int[] size = pageSizes.get(pageNumber);
		return new PdfPage(size[0], size[1]);
	}

	/**
	 * Frees nothing, as no native handle is held; VuDroid's recycle releases the native document.
	 */
	public void recycle() {
	}

	private void addPages(String number, int[] inheritedSize, int depth) throws IOException {
		String body = objects.get(number);
		if (body == null || depth > 64) {
			throw new IOException("broken page tree at object " + number);
		}
		int[] size = inheritedSize;
		Matcher box = MEDIA_BOX.matcher(body);
		if (box.find()) {
			size = new int[] { Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
					Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))) };
		}
		if (has(body, "/Pages\\b")) {
			int kidsAt = body.indexOf("/Kids");
			String kids = body.substring(body.indexOf('[', kidsAt) + 1, body.indexOf(']', kidsAt));
			Matcher kid = REF.matcher(kids);
			while (kid.find()) {
				addPages(kid.group(1), size, depth + 1);
			}
		} else {
			pageSizes.add(size);
		}
	}

	/** An object stream holds "number offset" pairs, then the objects from /First on. */
	private void readObjectStream(String body) throws IOException {
		int start = body.indexOf("stream") + "stream".length();
		while (body.charAt(start) == '\r' || body.charAt(start) == '\n') {
			start++;
		}
		byte[] raw = body.substring(start, body.lastIndexOf("endstream")).getBytes(StandardCharsets.ISO_8859_1);
		// Only Flate-compressed object streams are read, and data under any other filter makes
		// inflate fail with an IOException; VuDroid's native MuPDF codec also decodes the other
		// standard PDF filters.
		String data = new String(inflate(raw), StandardCharsets.ISO_8859_1);
		int n = Integer.parseInt(value(body, "/N"));
		int first = Integer.parseInt(value(body, "/First"));
		String[] header = data.substring(0, first).trim().split("\\s+");
		for (int i = 0; i < n; i++) {
			int from = first + Integer.parseInt(header[2 * i + 1]);
			int to = i + 1 < n ? first + Integer.parseInt(header[2 * i + 3]) : data.length();
			objects.put(header[2 * i], data.substring(from, to));
		}
	}

	private static byte[] inflate(byte[] raw) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	private static boolean has(String body, String typeName) {
		return Pattern.compile("/Type\\s*" + typeName).matcher(body).find();
	}

	private static String ref(String body, String key) {
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
		return m.find() ? m.group(1) : null;
	}

	private static String value(String body, String key) throws IOException {
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)").matcher(body);
		if (!m.find()) {
			throw new IOException("object stream without " + key);
		}
		return m.group(1);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
