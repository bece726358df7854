/*
 * Parses and writes a shapefile PolygonZ record body: bounding box, part and point counts, part
 * indices, XY points, Z range and values, and an optional M range and values. The constructor
 * reads with absolute gets from fixed offsets. toByteBuffer writes the same layout back, sized by
 * getByteLength, and both take array lengths from numParts and numPoints.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ShapePolygonZ extends ShapeRecord2 {

	

	/**
	 * Reads in whatever byte order bytes already has, starting at offset 4, so the shape type
	 * stored at 0 is not read; shapeType is set to PolygonZ here.
	 */
	public ShapePolygonZ(ByteBuffer bytes) {
		shapeType = ShapeType.PolygonZ;
		shapeTypeCode = shapeType.getCode();
		boundingBox = new ArrayList<>();
		this.parts = new ArrayList<>();
		points = new ArrayList<>();
		zRange = new ArrayList<>();
		zValues = new ArrayList<>();
		mRange = new ArrayList<>();
		mValues = new ArrayList<>();
				
		int offsetCounter = 0;
		//read boundingBox:
		for(int i = 0; i < 4; i++) {
			offsetCounter = (i*8) + 4;
			double tmpDoubleVal = bytes.getDouble(offsetCounter);
			boundingBox.add(new Double(tmpDoubleVal));
		}
		
		offsetCounter = 36;
		this.numParts = bytes.getInt(offsetCounter);
		this.numPoints = bytes.getInt(offsetCounter + 4);
		
		// Computed in long so large counts cannot overflow, with the M block excluded; e.g. 1 part
		// and 4 points need 44 + 4 + 64 + 16 + 32 = 160 bytes. Short buffers are rejected before
		// any array is read.
		long requiredByteSize = 44L + 4L * this.numParts + 16L * this.numPoints + 16L + 8L * this.numPoints;
		if(this.numParts < 0 || this.numPoints < 0 || requiredByteSize > bytes.limit()) {
			throw new IndexOutOfBoundsException("Invalid part or point count: " + this.numParts + ", " + this.numPoints);
		}
		
		offsetCounter = 44;
		//read parts offset
		for(int i = 0; i < this.numParts; i++) {
			offsetCounter = 44 + (i * 4);
			Integer tmpIntVal = bytes.getInt(offsetCounter);
			this.parts.add(tmpIntVal);
		}
		
		offsetCounter = 44 + this.numParts * 4;
		//read points:
		for(int i = 0; i < this.numPoints; i++) {
			Double x = bytes.getDouble(offsetCounter + i*16);
			Double y = bytes.getDouble(offsetCounter + i*16 + 8);
			PointShapeContent tmpPoint = new PointShapeContent(x, y);	
			this.points.add(tmpPoint);
		}
		
		offsetCounter = offsetCounter + this.numPoints * 16;
		//read zRange begin and end:
		Double zminValue = bytes.getDouble(offsetCounter);
		Double zmaxValue = bytes.getDouble(offsetCounter + 8);
		offsetCounter += 16;
		zRange.add(zminValue);
		zRange.add(zmaxValue);
		
		//read ZValues:
		for(int i = 0; i < this.numPoints; i++) {
			Double zValue = bytes.getDouble(offsetCounter + (8 * i));
			zValues.add(zValue);
		}
		offsetCounter = offsetCounter + numPoints*8;
		//read mRange and mValues only if the buffer holds more data
		if(bytes.limit() > offsetCounter) {
			Double mMinValue = bytes.getDouble(offsetCounter);
			Double mMaxValue = bytes.getDouble(offsetCounter + 8);
			offsetCounter += 16;
			
			mRange.add(mMinValue);
			mRange.add(mMaxValue);
			
			//read mValues:
			for(int i = 0; i < numPoints; i++) {
				Double mValue = bytes.getDouble(offsetCounter + (8 * i));
				mValues.add(mValue);
			}
		}
	}

	
	@Override
	public ByteBuffer toByteBuffer() {
		// Always written little-endian with absolute puts, so the returned buffer stays at
		// position 0. mRange and mValues must be both empty or both filled, because getByteLength
		// checks mValues while the writer checks mRange.
		int totalBufferByteSize = getByteLength();
		ByteBuffer bytes = ByteBuffer.allocate(totalBufferByteSize);
		
		bytes.order(ByteOrder.LITTLE_ENDIAN);
		int offsetCounter = 0;
		bytes.putInt(offsetCounter, this.shapeTypeCode);
		
		offsetCounter = 4;
		for(int i = 0; i < 4; i++) {
			bytes.putDouble(offsetCounter + i*8, boundingBox.get(i));
		}
		
		offsetCounter = 36;
		// Counts come from numParts and numPoints, so parts, points and zValues must hold at least
		// that many entries and zRange two, or get throws.
		bytes.putInt(offsetCounter, this.numParts);
		bytes.putInt(offsetCounter + 4, this.numPoints);
		
		offsetCounter = 44;
		for(int i = 0; i < this.numParts; i++) {
			bytes.putInt(offsetCounter + i*4, this.parts.get(i));
		}
		
		offsetCounter = 44 + this.numParts * 4;

		for(int i = 0; i < this.numPoints; i++) {
			bytes.putDouble(offsetCounter + i*16, this.points.get(i).x);
			bytes.putDouble(offsetCounter + i*16 + 8, this.points.get(i).y);
		}
		
		offsetCounter = offsetCounter + this.numPoints * 16;
		bytes.putDouble(offsetCounter, zRange.get(0));
		bytes.putDouble(offsetCounter + 8, zRange.get(1));
		offsetCounter += 16;
		
		for(int i = 0; i < this.numPoints; i++) {
			bytes.putDouble(offsetCounter + (i * 8), zValues.get(i));
		}
		
		if(!mRange.isEmpty()) {
			// The offset moves past the Z values only inside this branch, since nothing after it
			// uses the offset otherwise.
			offsetCounter = offsetCounter + numPoints*8;
			bytes.putDouble(offsetCounter, mRange.get(0));
			bytes.putDouble(offsetCounter + 8, mRange.get(1));
			offsetCounter += 16;
			
			for(int i = 0; i < this.numPoints; i++) {
				bytes.putDouble(offsetCounter + (i * 8), mValues.get(i));
			}
		}
		return bytes;
	}


	@Override
	public int getByteLength() {
		// shape type, bounding box, part and point counts, part offsets, points, z range and z values
		int totalByteSize = 4 + 4*8 + 2*4 + this.numParts*4 + this.numPoints * 2 * 8 + 
				8*2 + 8 * this.numPoints;
		// For 1 part and 4 points this gives 160, or 208 with M data.
		if(!mValues.isEmpty()) {
			totalByteSize = totalByteSize + 8*2 + 8*this.numPoints;
		}
		return totalByteSize;
	}

	
	/**
	 * Xmin, Ymin, Xmax, Ymax, per the shapefile format.
	 */
	public List<Double> boundingBox;
	/**
	 * Boxed, so null counts fail on unboxing in the offset arithmetic.
	 */
	public Integer numParts;
	public Integer numPoints;
	/**
	 * Per the shapefile format, each entry is the index of the first point of a part.
	 */
	public List<Integer> parts;
	public List<PointShapeContent> points;
	public List<Double> zRange;
	public List<Double> zValues;
	public List<Double> mRange;
	public List<Double> mValues;


}
