/*
 * Computes Reed-Solomon error-correction codewords over the iText GF256 field used for QR codes.
 * Generator polynomials are built on demand and cached by degree, so later calls reuse them.
 * encode() reads the data part of an array and writes the correction codewords into its tail in
 * place.
 */
package unnamed;

import com.itextpdf.text.pdf.qrcode.GF256;

import java.util.ArrayList;

public final class ReedSolomonEncoder {

  public final GF256 field;
  /**
   * Index equals polynomial degree; entry 0 is the constant polynomial 1, which seeds every later
   * product.
   */
  public final ArrayList<GfPoly> cachedGenerators;

  public ReedSolomonEncoder(GF256 field) {
    // Only a field equal to GF256.d is accepted.
    if (!GF256.d.equals(field)) {
      throw new IllegalArgumentException("Only QR Code is supported at this time");
    }
    this.field = field;
    this.cachedGenerators = new ArrayList<>();
    cachedGenerators.add(new GfPoly(field, new int[] { 1 }));
  }

  /**
   * Each missing degree d is the degree d-1 generator multiplied by the linear factor built from
   * field.b(d - 1). For example, a cache of size 1 asked for degree 3 builds degrees 1, 2 and 3 in
   * turn.
   */
  public final GfPoly getGenerator(int degree) {
    if (degree >= cachedGenerators.size()) {
      GfPoly lastGenerator = cachedGenerators.get(cachedGenerators.size() - 1);
      for (int d = cachedGenerators.size(); d <= degree; d++) {
        GfPoly nextGenerator = lastGenerator.multiply(new GfPoly(field, new int[] { 
            1, field.b(d - 1)
        }));
        cachedGenerators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return cachedGenerators.get(degree);
  }

  /**
   * toEncode holds the data followed by ecBytes slots to fill. For example, length 26 with ecBytes
   * 10 leaves 16 data values.
   */
  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GfPoly generator = getGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GfPoly info = new GfPoly(field, infoCoefficients);
    // Shifting the data up by ecBytes places the division remainder in the low ecBytes positions,
    // which become the correction codewords.
    info = info.multiplyByMonomial(ecBytes, 1);
    GfPoly[] divRemainder = info.divide(generator);
    GfPoly remainder = divRemainder[1];
    int[] coeffs = remainder.getCoefficients();
    // The remainder drops leading zero coefficients, so it can be shorter than ecBytes; the gap is
    // zero-filled before copying.
    int leadingZeros = ecBytes - coeffs.length;
    for (int i = 0; i < leadingZeros; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coeffs, 0, toEncode, dataBytes + leadingZeros, coeffs.length);
  }
}
