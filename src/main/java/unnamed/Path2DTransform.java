/*
 * XML transform that parses SVG path data into a Path2D. The transform applies a y translation of
 * -300 scale units, a tiny rotation and a uniform scale taken from ScaleManager. write always
 * returns an empty string.
 */
package unnamed;

import org.openawt.geom.Path2D;
import org.simpleframework.xml.transform.Transform;

public class Path2DTransform implements Transform<Path2D> {

  private static AffineTransform transformation;

  @Override
  public Path2D read(String s) {
    // The transform is rebuilt on every read, so a changed scale takes effect on the next parse.
    transformation = new AffineTransform();
    Matrix2 parsableMatrix = Matrix2.translation(0 * ScaleManager.getScaleSizeRelatedToPixel(),
        ScaleManager.getScaleSizeRelatedToPixel() * -300);
    // The matrices are concatenated in a fixed order: translation, then rotation, then scaling.
    parsableMatrix.concatenate(Matrix2.rotation(0.000000000000000000000001));
    parsableMatrix.concatenate(Matrix2.scaling(ScaleManager.getScaleSizeRelatedToPixel()));

    transformation.concatenate(ScaleManager.parsingMatrixToTransformation(parsableMatrix));

    SVGPath path = new SVGPath(s);

    return (org.openawt.geom.Path2D) path.createTransformedShape(transformation);
  }

  @Override
  public String write(Path2D path) {
    return "";
  }
}
