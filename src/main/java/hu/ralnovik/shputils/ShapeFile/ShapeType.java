/*
 * Maps the integer shape-type codes listed in the comment above to enum constants and back. Each
 * constant keeps its code, getCode returns it, and getShapeType turns a code into a constant.
 */
package hu.ralnovik.shputils.ShapeFile;

/*
 *[0] 		Null shape
 *[1] 		Point
 *[3] 		PolyLine
 *[5] 		Polygon
 *[8] 		MultiPoint
 *[11] 		PointZ
 *[13] 		PolyLineZ
 *[15] 		PolygonZ
 *[18] 		MultiPointZ
 *[21] 		PointM
 *[23] 		PolyLineM
 *[25] 		PolygonM
 *[28] 		MultiPointM
 *[31] 		MultiPatch
 */


public enum ShapeType {
	NullShape(0),Point(1), PolyLine(3), Polygon(5), MultiPoint(8), 
	PointZ(11), PolyLineZ(13), PolygonZ(15), MultiPointZ(18), 
	PointM(21), PolyLineM(23), PolygonM(25), MultiPointM(28), MultiPatch(31);
	public final int code;
	private ShapeType(int c){code = c;}
	/**
	 * Codes not listed, such as 2 or 99, fall through to the NullShape default, and so does 0.
	 * Callers therefore cannot tell an unknown code from a null shape.
	 */
	public static ShapeType getShapeType(int type){
		ShapeType result = ShapeType.NullShape;
		switch (type) {
			case 1: result = Point;break;
			case 3: result = PolyLine;break;
			case 5: result = Polygon;break;
			case 8: result = MultiPoint;break;
			case 11: result = PointZ;break;
			case 13: result = PolyLineZ;break;
			case 15: result = PolygonZ;break;
			case 18: result = MultiPointZ;break;
			case 21: result = PointM;break;
			case 23: result = PolyLineM;break;
			case 25: result = PolygonM;break;
			case 28: result = MultiPointM;break;
			case 31: result = MultiPatch;break;
		}
		return result;		
	}
	public int getCode() {
		return code;
	}
}
