// Stand-in for the VuDroid PDF codec (org.vudroid.pdfdroid.codec), whose native renderer is not part
// of this project: it opens the file as PdfDocument, which reads the PDF's own page tree.
package org.vudroid.pdfdroid.codec;

public class PdfContext {

	/** Throws when the file is missing or is no PDF with a page tree this reader understands. */
	public PdfDocument openDocument(String fileName) throws Exception {
		return new PdfDocument(fileName);
	}

	public void recycle() {
	}
}
