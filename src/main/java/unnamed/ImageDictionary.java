/*
 * Fills a PDF dictionary from an image: its colour space when there is one, fixed name and number
 * entries, its bounds, resources, width, height and data, and then compresses that data at the
 * given level.
 */
package unnamed;

import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.pdf.PdfName;

public class ImageDictionary extends PdfDictionary {

    /**
     * constructor
     *
     * @param image          the image data to describe
     * @param compressionLevel the compression level
     */
    public ImageDictionary(ImageData image, int compressionLevel) {
      super();
      PdfNumber one = new PdfNumber(1);
      ColorSpaceObject colorSpace = image.getColorSpace();
      if (colorSpace != null) {
    	  put(PdfName.I4, colorSpace);
      }
  	  put(PdfName.A8, PdfName.T5);
      put(PdfName.Q, new PdfArray(image.getBounds()));
	  put(PdfName.H6, image.getResources());
	  put(PdfName.c8, one);
      put(PdfName.U5, one);
      // Extended images get 2 in this entry; others share the PdfNumber 1 used for the other unit
      // entries.
      if (image.isExtended())
        put(PdfName.N5, new PdfNumber(2));
      else
        put(PdfName.N5, one);
      put(PdfName.w9, new PdfNumber(image.getWidth()));
      put(PdfName.y9, new PdfNumber(image.getHeight()));
      bytes = image.getData(null);
	  // The length entry records the byte count of the data as read, before compress runs.
	  put(PdfName.s4, new PdfNumber(bytes.length));
      try {
          compress(compressionLevel);
      }
      catch(Exception e) {
        // Any failure in compress is rethrown unchecked inside ExceptionConverter.
        throw new ExceptionConverter(e);
      }
    }
}
