package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import math.geom2d.AffineTransform2D;
import math.geom2d.Box2D;
import math.geom2d.Point2D;
import math.geom2d.curve.AbstractContinuousCurve2D;
import math.geom2d.line.AbstractLine2D;

/**
 * Un segmento orientado de una recta.
 * Queda delimitado por el parámetro del punto de partida y el de llegada.
 */
public class LineArc extends AbstractLine2D implements Curve2, RouteSource, Cloneable {

   /**
    * Parámetro de la posición de partida en la recta.
    */
   public double startParam = 0;

   /**
    * Parámetro de la posición de llegada en la recta.
    */
   public double endParam = 1;

   /**
    * The point at parameter t is (a + t·d, b + t·e), for startParam ≤ t ≤ endParam. startParam may
    * be -∞ and endParam +∞, which gives a ray or a whole line. For example, with a=1, b=2, d=3,
    * e=0 and params 0..1, the segment runs from (1,2) to (4,2).
    */
   public LineArc(final double x, final double y, final double dx, final double dy, final double startParam, final double endParam) {
      super(x, y, dx, dy);
      this.startParam = startParam;
      this.endParam = endParam;
   }

   public LineArc(LineGeometry line, final double startParam, final double endParam) {
      super(line);
      this.startParam = startParam;
      this.endParam = endParam;
   }


   /**
    * Devuelve la rectángulo delimitador que enmarca completamente la linea recta
    * orientada por debajo y por encima.
    */
   @Override
   public Box2D E() {
      // Takes the x range, then the y range, from the points at startParam and endParam.
      return new Box2D(this.a + this.startParam * this.d, this.a + this.endParam
              * this.d, this.b + this.startParam * this.e, this.b + this.endParam
              * this.e);
   }

   /**
    * Devuelve el parámetro mínimo aceptable para esta linea recta.
    */
   @Override
   public double F0() {
      return this.startParam;
   }

   @Override
   public LineArc clone() {
      // produces an object of the same class
      return new LineArc(this.a, this.b, this.d, this.e, this.startParam,
              this.endParam);
   }

   /**
    * Devuelve la colección de todos los puntos extremos del objeto.
    */
   @Override
   public Collection<Point2D> K() {
      ArrayList<Point2D> points = new ArrayList<Point2D>(2);
      // An infinite end has no point, so a ray yields one point and a whole line none.
      if (this.startParam != Double.NEGATIVE_INFINITY) {
         points.add(this.w0());
      }
      if (this.endParam != Double.POSITIVE_INFINITY) {
         points.add(this.s());
      }
      return points;
   }

   @Override
   public LineArc c(final double dist) {
      // norm of direction vector
      final double norm = Math.hypot(this.d, this.e);
      // Shifts the line by dist along (e, -d) divided by its length, which is the direction turned
      // a quarter turn clockwise. For example, direction (1,0) and dist 2 move the base point by
      // (0, -2). The params are unchanged.
      return new LineArc(this.a + dist * this.e / norm, this.b - dist * this.d
              / norm, this.d, this.e, this.startParam, this.endParam);
   }


   /**
    * Devuelve la longitud del objeto. Si cualquier parámetro de transicion es infinito
    * devolverá el infinito positivo.
    */
   @Override
   public double P() {

      // Checked first because getStartPoint and getEndPoint throw on infinite ends.
      if (this.startParam == Double.NEGATIVE_INFINITY
              || this.endParam == Double.POSITIVE_INFINITY) {
         return Double.POSITIVE_INFINITY;
      }

      // Equals |endParam - startParam| times the length of (d, e). For example, direction (3,4)
      // with params 0..1 gives 5.
      return getStartPoint().distance(this.getEndPoint());
   }


   /**
    * Devuelve el punto de partida del segmento orientado.
    * @return El punto real de partida.
    * @throws xj0 Si el punto de partida es infinito.
    */
   public Point2D getStartPoint() {

      if (this.startParam == Double.NEGATIVE_INFINITY) {
         throw new xj0(this);
      }

      return new Point2D(this.a + this.d * this.startParam, this.b
              + this.e * this.startParam);
   }

   /**
    * Devuelve el punto de llegada del segmento orientado.
    * @return El punto real de llegada.
    * @throws xj0 Si el punto de llegada es infinito.
    */
   public Point2D getEndPoint() {
      if (this.endParam == Double.POSITIVE_INFINITY) {
         throw new xj0(this);
      }

      return new Point2D(this.a + this.d * this.endParam, this.b + this.e
              * this.endParam);
   }

   /**
    * Devuelve un nuevo LineArc2D como el recorrido del objeto pero en sentido contrario.
    */
   @Override
   public LineArc a() {
      // Negating both the direction and the params keeps the same points: t' = -t gives a +
      // (-t)(-d). For example, params [0, 2] become [-2, 0].
      return new LineArc(this.a, this.b, -this.d, -this.e, -this.endParam,
              -this.startParam);
   }

   /**
    * Devuelve un LineArc2D cuya forma es la de este objeto pero acotado entre los
    * parametros pasados.
    */
   @Override
   public LineArc b(double start, double end) {
      // Clamps the requested range to this arc's own range. Nothing checks that start ≤ end.
      start = Math.max(start, this.F0());
      end = Math.min(end, this.Y0());
      return new LineArc(this, start, end);
   }

   @Override
   public LineArc B0(final AffineTransform2D transfo) {
      final double[] coef = transfo.i();
      // The base point gets the full transform, translation included (coef[2], coef[5]). The
      // direction gets only the linear part, so each param maps to the image of its old point.
      return new LineArc(coef[0] * this.a + coef[1] * this.b + coef[2],
              coef[3] * this.a + coef[4] * this.b + coef[5], coef[0] * this.d
              + coef[1] * this.e, coef[3] * this.d + coef[4] * this.e,
              this.startParam, this.endParam);
   }

   /**
    * Devuelve el parámetro máximo aceptable para esta linea segmento orientado.
    * Devolverá el infinito positivo o el negativo si el segmento orientado es infinito
    * (Hacia uno o ambos sentidos de manera infinita)
    */
   @Override
   public double Y0() {
      return this.endParam;
   }

   @Override
   public Collection<? extends LineArc> d() {
      return AbstractContinuousCurve2D.wrapCurve(this);
   }

   @Override
   public boolean equals(final Object obj) {

      if (!(obj instanceof LineArc)) {
         return false;
      }

      final LineArc arc = (LineArc) obj;

      if (!this.D(arc)) {
         return false;
      }

      // A whole line equals only another whole line.
      if (this.startParam == Double.NEGATIVE_INFINITY && this.endParam == Double.POSITIVE_INFINITY) {
         if (!(arc.startParam == Double.NEGATIVE_INFINITY)) {
            return false;
         }
         return arc.endParam == Double.POSITIVE_INFINITY;
      }

      // Orientation is ignored. A ray with an open start also equals an opposite ray with an open
      // end that starts at this one's end point.
      if (this.startParam == Double.NEGATIVE_INFINITY) {
         if (arc.startParam == Double.NEGATIVE_INFINITY) {
            return arc.endParam != Double.POSITIVE_INFINITY && this.getEndPoint().distance(arc.getEndPoint()) < 1e-12;
         }
         return arc.endParam == Double.POSITIVE_INFINITY && this.getEndPoint().distance(arc.getStartPoint()) < 1e-12;
      }

      if (this.endParam == Double.POSITIVE_INFINITY) {
         if (arc.startParam == Double.NEGATIVE_INFINITY) {
            return arc.endParam != Double.POSITIVE_INFINITY && this.getStartPoint().distance(arc.getEndPoint()) < 1e-12;
         }
         return arc.endParam == Double.POSITIVE_INFINITY && this.getStartPoint().distance(arc.getStartPoint()) < 1e-12;
      }

      // This arc is finite from here on, so any infinite end on the other arc means they differ.
      if (arc.startParam == Double.NEGATIVE_INFINITY || arc.startParam == Double.POSITIVE_INFINITY) {
         return false;
      }

      if (arc.endParam == Double.NEGATIVE_INFINITY || arc.endParam == Double.POSITIVE_INFINITY) {
         return false;
      }

      // Equal when the endpoints match in the same or the swapped order, within 1e-12.
      if (this.getStartPoint().distance(arc.getStartPoint()) < 1e-12) {
         return this.getEndPoint().distance(arc.getEndPoint()) < 1e-12;
      } else if (this.getStartPoint().distance(arc.getEndPoint()) > 1e-12) {
         return false;
      }
      return !(this.getEndPoint().distance(arc.getStartPoint()) > 1e-12);
   }


   /**
    * Devuelve true si el punto especificado está situado sobre el objeto.
    */
   @Override
   public boolean g(final double x, final double y) {

      // The point must lie on the line, and its param must fall in [startParam, endParam] with
      // 1e-12 slack at each end.
      if (!super.G(x, y)) {
         return false;
      }

      final double param = this.v(x, y);

      if (param - this.startParam < -1e-12) {
         return false;
      }
      return !(param - this.endParam > 1e-12);
   }

   /**
    * Devuelve true si el parámetro param coincide con uno de los parámetros extremos.
    */
   @Override
   public boolean h0(final double param) {
      // True within 1e-12 of either end param.
      if (Math.abs(param - this.startParam) < 1e-12) {
         return true;
      }
      return Math.abs(param - this.endParam) < 1e-12;
   }

   /**
    * Devuelve true si ambos parámetros extremos son finitos.
    */
   @Override
   public boolean m() {

      if (this.endParam == Double.POSITIVE_INFINITY) {
         return false;
      }
      return this.startParam != Double.NEGATIVE_INFINITY;
   }

   /**
    * Devuelve true si el punto está sobre el linea de segmento orientado.
    */
   @Override
   public boolean o(final org.openawt.geom.Point2D point) {
      return this.g(point.n(), point.p());
   }

   /**
    * Devuelve el punto final del objeto.
    */
   @Override
   public Point2D s() {

      // Unlike getEndPoint, this also throws when endParam is -∞.
      if (Double.isInfinite(this.endParam)) {
         throw new xj0(this);
      }

      return new Point2D(this.a + this.d * this.endParam, this.b
              + this.e * this.endParam);

   }


   @Override
   public String toString() {
      return new String("LineArc2D(" + this.a + "," + this.b + "," + this.d
              + "," + this.e + "," + this.startParam + "," + this.endParam + ")");
   }

   /**
    * Devuelve el punto en una ubicación correspondiente a {parámetro},
    * limitado a los parámetros extremos.
    */
   @Override
   public Point2D v0(double t) {
      // set parameter within correct bounds
      if (t < this.startParam) {
         t = this.startParam;
      }
      if (t > this.endParam) {
         t = this.endParam;
      }
      // Clamping happens before this check. So t = +∞ on a finite segment returns the end point,
      // and only an open end throws.
      if (Double.isInfinite(t)) {
         throw new xj0(this);
      }
      return new Point2D(this.a + t
              * this.d, this.b + t * this.e);
   }

   /**
    * Devuelve el punto inicial del objeto.
    */
   @Override
   public Point2D w0() {

      if (Double.isInfinite(this.startParam)) {
         throw new xj0(this);
      }

      return new Point2D(this.a + this.d * this.startParam, this.b
              + this.e * this.startParam);

   }

}
