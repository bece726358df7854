package hu.ralnovik.shputils.ReadWrite;

import hu.ralnovik.shputils.Logger.Logger;
import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import unnamed.DbfHeader;
import unnamed.DbfReader;
import unnamed.DbfRecord;
import unnamed.IndexRecord;
import unnamed.IntPair;
import unnamed.MultiPatchShape;
import unnamed.MultiPointShapeContent;
import unnamed.NullShapeWriter;
import unnamed.PointMShapeContent;
import unnamed.PointShapeContent;
import unnamed.PointZRecord;
import unnamed.PolyLineMShape;
import unnamed.PolyLineZShapeContent;
import unnamed.PolygonMShape;
import unnamed.PolygonShape;
import unnamed.PolylineShape;
import unnamed.RoutePlan;
import unnamed.ShapeHeader;
import unnamed.ShapePolygonZ;
import unnamed.ShapeRecord2;
import unnamed.SizedEntry;
import unnamed.TaggedMapList;
import unnamed.TripleHolder;
import unnamed.WeightedSegmentGroup;

/**
 * Static readers for the .shp, .shx and .dbf parts of a shapefile group. Failures are logged to
 * standard output before they are rethrown or turned into null.
 */
public class ShpReader {
	
    /**
     * Decodes a .dbf file into a TaggedMapList
     * 
     * @param filePath absolute path to .dbf file
     * @return TaggedMapList with the file name, the dbf header and the records, or null if reading failed
     */
    public static TaggedMapList readDbaseFile(String filePath) throws FileNotFoundException {
    	Logger.log("ShpReader"," Start reading dbf file: "+filePath);

    	File file = new File (filePath);
    	// Only a dot after the first character counts as an extension. "roads.dbf" becomes
    	// "roads", while ".dbf" stays as it is.
    	String name;
        //strip file extension
    	if (file.getName().lastIndexOf('.') > 0) {
    		name = file.getName().substring(0,file.getName().lastIndexOf('.'));
    	} else {
    		name = file.getName();
    	}
    	
        ArrayList<Map<String, Object>> records = new ArrayList<>();

        Charset charset = null;
    	// Dbf text fields are decoded as UTF-8, the charset ShpWriter uses when it writes them
    	// back.
    	charset = Charset.forName("UTF-8");

    	FileInputStream fis;
    	// A file that cannot be opened is rethrown to the caller. A failure while parsing returns
    	// null instead.
    	try {
    		fis = new FileInputStream(filePath);
    	}
    	catch (Exception e) {
    		Logger.error("ShpReader - readIndexFile()","Exception");
        	Logger.error("ShpReader - readIndexFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}

    	try {
            DbfReader rd = new DbfReader(fis);
            DbfHeader h = rd.getHeader();

            DbfRecord rec;
            // readRecord() returning null is the only end-of-records condition this loop uses.
            while((rec = rd.readRecord()) != null) {
                rec.decode(charset);
                records.add(rec.getValues());
            }
            
            TaggedMapList result = new TaggedMapList(name,h, records);
            Logger.log("ShpReader"," Reading dbf file was successful! it conains "+records.size()+" records");
            rd.close();
            return result;
    	}
    	
    	catch (Exception e) {
    		Logger.error("ShpReader - readIndexFile()","Exception");
        	Logger.error("ShpReader - readIndexFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Reads file header information from an opened FileChannel
     *
     * @param channel FileChannel set to the first byte
     * @return ShapeHeader object with file header information
     */
    @SneakyThrows
    public static ShapeHeader readHeader(FileChannel channel) {
        //read header of file, the first 28 bytes (Big Endian)
        ByteBuffer firstPart = ByteBuffer.allocate(28);
        // The first 28 bytes are big-endian. Byte 0 holds the file code and byte 24 holds the
        // value kept as recordNumber.
        firstPart.order(ByteOrder.BIG_ENDIAN); 
		channel.read(firstPart);
	    
    	ShapeHeader header = new ShapeHeader();
	    
	    //file code, not used
	    firstPart.getInt(0);
	    
	    //filecode 2..6 null value, ignored
	    header.recordNumber = firstPart.getInt(6 * 4);

	    //read next part of header, Int is Little Endian
        ByteBuffer secondPart = ByteBuffer.allocate(8 * 9);
        // The next 72 bytes are little-endian: version, shape type at byte 4, then eight doubles
        // from byte 8. Together with the first part this leaves the channel at byte 100.
        secondPart.order(ByteOrder.LITTLE_ENDIAN);
		channel.read(secondPart);
	    
	    //version, not used
	    secondPart.getInt(0);
	    header.setShapeTypeCode(secondPart.getInt(1 * 4));

	    header.boundingBox.left = secondPart.getDouble(2 * 4);
	    header.boundingBox.top = secondPart.getDouble(2 * 4 + 8 * 1);
	    header.boundingBox.right = secondPart.getDouble(2 * 4 + 8 * 2);
	    header.boundingBox.bottom = secondPart.getDouble(2 * 4 + 8 * 3);

	    header.boundingBox.minZ = secondPart.getDouble(2 * 4 + 8 * 4);
	    header.boundingBox.maxZ = secondPart.getDouble(2 * 4 + 8 * 5);

	    header.boundingBox.minM = secondPart.getDouble(2 * 4 + 8 * 6);
	    header.boundingBox.maxM = secondPart.getDouble(2 * 4 + 8 * 7);

	    return header;
    }
    
    /**
     * Decodes a .shx file into a WeightedSegmentGroup
     * 
     * @param filePath absolute path to .shx file
     * @return WeightedSegmentGroup with the header and the IndexRecords, each one a pair of Int
     */
    public static WeightedSegmentGroup readIndexFile(String filePath) throws IOException {
    	FileInputStream fis = null;
    	try {
	    	Logger.log("ShpReader"," Start reading shx file: "+filePath);

	        fis = new FileInputStream(new File(filePath));
	        FileChannel channel = fis.getChannel();
	    	
	        ShapeHeader header = readHeader(channel);
	    	// recordNumber is counted in 16-bit words and turned into a byte end position. A value
	    	// of 50 gives 100, which is the header alone, so no records are read.
	    	long endPosition = 2 * header.recordNumber;
	    	    	
	        List<IndexRecord> rawItems = new ArrayList<>();
	        
	        // Each .shx entry moves the channel forward by 8 bytes.
	        while (channel.position() < endPosition) {
	            IndexRecord record = readShxRecord(channel);
	            rawItems.add(record);
	        }

	        channel.close();
	    	WeightedSegmentGroup result = new  WeightedSegmentGroup(header, rawItems);
	    	Logger.debug("ShpReader"," Reading shx file was successful! it contains " + rawItems.size()+" records.");
	    	return result;
    	}
    	catch (Exception e) {
    		if (fis != null) {
    			try { fis.close(); } catch (IOException ce) { e.addSuppressed(ce); }
    		}
    		Logger.error("ShpReader - readIndexFile()","Exception");
        	Logger.error("ShpReader - readIndexFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }

    /**
     * Reads one record from the FileChannel
     *
     * @param channel FileChannel set to the first byte
     * @return SizedEntry with record's number and content
     */
    @SneakyThrows
    public static SizedEntry readRecord(FileChannel channel) {
    	IntPair recordHeader;
    	ShapeRecord2 recordContent;
    	
		recordHeader = readRecordHeader(channel);
	    
    	// Content length is stored in 16-bit words. A stored 10 means 20 content bytes.
    	int contentLength = 2 * recordHeader.y;

	    // The length is compared with the whole file size minus the 100-byte header, not with the
	    // bytes left after the current position.
	    if ((channel.size() - 100) < contentLength) {
	    	Logger.error("ShpReader","wrong contentLength");
	    	Logger.error("   ---   ","File size: (-100): "+(channel.size()-100));
	    	Logger.error("   ---   ","Content length: "+contentLength);
	    	throw(new Exception("Wrong Content length in header: Record content length is greater than the file's length"));
	    }
	    
	    // A negative length is rejected here before it reaches ByteBuffer.allocate().
	    if (contentLength < 0) {
	    	Logger.error("ShpReader","wrong contentLength");
	    	Logger.error("   ---   ","File size: (-100): "+(channel.size()-100));
	    	Logger.error("   ---   ","Content length: "+contentLength);
	    	throw(new Exception("Wrong Content length in header: Record content length is negative"));
	    }
    	
		// Exactly contentLength bytes are read, which leaves the channel on the next record
		// header.
		recordContent = readRecordContent(channel, contentLength);
	    
    	return new SizedEntry(recordHeader, recordContent);
    }

    /**
     * Creates a ShapeRecord from the information at the current position in the FileChannel.
     *
     * @param channel         File channel pointing to the beginning of a shape record content
     * @param contentLength   Content length of the shape record in bytes
     * @return ShapeRecord decoded from the file
     */
    @SneakyThrows
    public static ShapeRecord2 readRecordContent(FileChannel channel, int contentLength) {
        ByteBuffer contentBuffer = ByteBuffer.allocate(contentLength);
        // Record content is little-endian. Its first int is the shape type code, so content
        // shorter than 4 bytes fails in getInt(0).
        contentBuffer.order(ByteOrder.LITTLE_ENDIAN); 
    	channel.read(contentBuffer);
        
	    ShapeType shapeType = ShapeType.getShapeType(contentBuffer.getInt(0));
	    
	    ShapeRecord2 result;

	    switch (shapeType) {
	        case NullShape:
	        	result = new NullShapeWriter();
	            break;
	        case Point:
	        	result = new PointShapeContent(contentBuffer);
	            break;
	        case PolyLine:
	        	result = new PolylineShape(contentBuffer);
	            break;
	        case Polygon:
	        	result = new PolygonShape(contentBuffer);
	            break;
	        case MultiPoint:
	        	result = new MultiPointShapeContent(contentBuffer);
	        	break;
	        case PointZ:
	        	result = new PointZRecord(contentBuffer);
	        	break;
	        case PolyLineZ:
	            result = new PolyLineZShapeContent(contentBuffer);
	            break;
	        case PolygonZ:
	            result = new ShapePolygonZ(contentBuffer);
	            break;
	        // MultiPointZ and MultiPointM are decoded by the same class as MultiPoint.
	        case MultiPointZ:
	        	result = new MultiPointShapeContent(contentBuffer);
	            break;
	        case PointM:
	        	result = new PointMShapeContent(contentBuffer);
	            break;
	        case PolyLineM:
	            result = new PolyLineMShape(contentBuffer);
	            break;
	        case PolygonM:
	        	result = new PolygonMShape(contentBuffer);
	            break;
	        case MultiPointM:
	        	result = new MultiPointShapeContent(contentBuffer);
	            break;
	        case MultiPatch:
	            result = new MultiPatchShape(contentBuffer);
	            break;
	        // Reached for any ShapeType constant that has no case above.
	        default:
	            throw(new Exception("Unknown ShapeType: "+shapeType));
	    }

	    ((Buffer) contentBuffer).clear();
	    return result;
    }

    /**
     * Reads content length information from an opened FileChannel
     *
     * @param channel FileChannel set to the first byte
     * @return IntPair object with record number and content length
     */
    @SneakyThrows
    public static IntPair readRecordHeader(FileChannel channel) {
        // A record header is 8 big-endian bytes: the record number, then the content length in
        // 16-bit words.
        ByteBuffer headerBuffer = ByteBuffer.allocate(8);
        headerBuffer.order(ByteOrder.BIG_ENDIAN); 
    	channel.read(headerBuffer);
    	
    	int recordNumber = headerBuffer.getInt(0);
    	
    	Integer contentLength = headerBuffer.getInt(4);
	    
	    return new IntPair(recordNumber, contentLength);
    }
    
    /**
     * Creates a TripleHolder from the shx, shp and dbf file from the given filePath
     * 
     * @param filePath absolute path to the files, without extension
     * @return TripleHolder, in order: WeightedSegmentGroup, RoutePlan, TaggedMapList 
     */
    public static TripleHolder readShapeFiles(String filePath){
    	// Reads .shx, then .shp, then .dbf. Any exception gives null. A null returned by
    	// readDbaseFile is still stored in the holder.
    	Logger.log("ShpReader","Start reading shape files... (path:"+filePath+")");
    	
    	String shpFilePath = filePath+".shp";
    	String shxFilePath = filePath+".shx";
    	String dbfFilePath = filePath+".dbf";
    	
    	//Init TripleHolder, read index file, shp file and dbf file, catch usual errors
    	TripleHolder triplet = null;
    	// The @SneakyThrows helpers can throw checked IOExceptions that their signatures do not
    	// declare. They are caught here as Exception.
    	try {
	    	WeightedSegmentGroup indexGroup = readIndexFile(shxFilePath);
	    	RoutePlan steps = readShpFile(shpFilePath);
	    	TaggedMapList dataGroup = readDbaseFile(dbfFilePath);
	    	// The constructor order is index group, shape records, dbf data. ShpWriter reads them
	    	// back as firstPart, secondPart and thirdPart.
	    	triplet = new TripleHolder(indexGroup,steps,dataGroup);
	    	Logger.log("ShpReader","Reading shape files was successful!");
    	}
    	catch (Exception e) {
        	Logger.error("ShpReader - readShapeFiles","Exception: "+e.getMessage());
    		e.printStackTrace();
    		return null;
    	}
		return triplet;
    }
    
    /**
     * Decodes a .shp file into a list of steps
     * 
     * @param filePath absolute path to .shp file
     * @return RoutePlan with the header and the steps, each one a SizedEntry
     */
    public static RoutePlan readShpFile(String filePath) throws IOException {
    	FileInputStream fis = null;
    	try {
	    	Logger.log("ShpReader"," Start reading shp file: "+filePath);
	    	
	        fis = new FileInputStream(new File(filePath));
	        FileChannel channel = fis.getChannel();

	        ShapeHeader header = readHeader(channel);
	    	// This uses the same word-to-byte conversion as readIndexFile.
	    	long endPosition = 2 * header.recordNumber;

	        List<SizedEntry> rawItems = new ArrayList<SizedEntry>();

	        // Each record moves the channel by 8 header bytes plus its content length. A record
	        // that crosses endPosition is still read whole.
	        while (channel.position() < endPosition) {
	            SizedEntry entry = readRecord(channel);
	            rawItems.add(entry);
	        }

	        channel.close();
	    	Logger.log("ShpReader", " Reading shp file was successful! It contains " + rawItems.size()+" records.");
	    	return new RoutePlan(header, rawItems);
    	}
    	catch (Exception e) {
    		if (fis != null) {
    			try { fis.close(); } catch (IOException ce) { e.addSuppressed(ce); }
    		}
    		Logger.error("ShpReader - readFile()","Exception");
        	Logger.error("ShpReader - readFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Reads one record from the FileChannel
     *
     * @param channel FileChannel set to the first byte
     * @return IndexRecord with offset and contentLength information
     */
    @SneakyThrows
    public static IndexRecord readShxRecord(FileChannel channel) {
        // A .shx entry is two big-endian ints: offset, then content length.
        ByteBuffer headerBuffer = ByteBuffer.allocate(8);
        headerBuffer.order(ByteOrder.BIG_ENDIAN);
	    
    	channel.read(headerBuffer);
        
		int offset = headerBuffer.getInt(0);
	    int contentLength = headerBuffer.getInt(4);
	    
	    return new IndexRecord(offset, contentLength);
    }

}
