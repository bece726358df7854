package hu.ralnovik.shputils.ReadWrite;

import hu.ralnovik.shputils.Logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.List;

import lombok.SneakyThrows;
import unnamed.DbfHeader;
import unnamed.DbfWriter;
import unnamed.IndexRecord;
import unnamed.RoutePlan;
import unnamed.ShapeHeader;
import unnamed.SizedEntry;
import unnamed.TaggedMapList;
import unnamed.TripleHolder;
import unnamed.WeightedSegmentGroup;

/**
 * Writes the same layouts that ShpReader reads. "rw" creates a missing file but does not shorten
 * an existing one, so targets should be new files.
 */
public class ShpWriter {

	/**
	 * Writes the TaggedMapList to an external .dbf file
	 * 
	 * @param items  TaggedMapList object containing the dbf header and records
	 * @param filePath 	 absolute path to the new .dbf file
	 */
	public static void writeDbaseFile(TaggedMapList items, String filePath) throws IOException {
    	Logger.log("ShpWriter"," Start writing dbf file: "+filePath);
    	
        // handler holds the dbf header the writer is built from.
        DbfHeader header = items.handler;    	
    	
    	FileOutputStream fis = null;
    	try {
	    	fis = new FileOutputStream(filePath);
	    	DbfWriter bw = new DbfWriter(header, fis);
	    	// UTF-8 matches the charset ShpReader decodes with.
	    	bw.setCharset("UTF-8");
	    	
            for (int i=0; i <items.items.size();i++){
                bw.writeRecord(items.items.get(i));
            }
	    	
            // finish() must run before the underlying stream is closed.
            bw.finish();
            fis.close();

            Logger.log("ShpWriter"," Writing shx file was successful!");
        }
    	catch (Exception e) {
    		Logger.error("ShpWriter - writeDbaseFile()","Exception");
        	Logger.error("ShpWriter - writeDbaseFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		if (fis != null) {
    			try { fis.close(); } catch (IOException ignored) { }
    		}
    	}
    }
	
    /**
     * Writes the ShapeHeader to the given FileChannel
     * 
     * @param destination   FileChannel of the file we are writing to (must be a fresh file)
     * @param homonym   Content of the original header we read from a .shp file
     */
    @SneakyThrows
    public static void writeHeader(FileChannel destination, ShapeHeader homonym)  {
    	
	    //write header of file, the first 28 bytes (Big Endian)
        ByteBuffer firstPart = ByteBuffer.allocate(28).order(ByteOrder.BIG_ENDIAN);
	    // Absolute putInt calls leave the buffer position at 0, so write() sends all 28 bytes
	    // without a flip().
	    firstPart.putInt(0, 9994);					//int filecode10 = 9994;
	    firstPart.putInt(1 * 4, 0);					//filecode 2..6 null value, ignored
	    firstPart.putInt(2 * 4, 0);
	    firstPart.putInt(3 * 4, 0);
	    firstPart.putInt(4 * 4, 0);
	    firstPart.putInt(5 * 4, 0);
	    
	    // This is written back unchanged. It must equal the final file length in 16-bit words,
	    // because ShpReader stops reading at twice this value.
	    firstPart.putInt(6 * 4, homonym.recordNumber);
	    
        destination.write(firstPart);
	    
	    ((Buffer) firstPart).clear();
		
	    //write next part of header, Int is Little Endian
        ByteBuffer secondPart = ByteBuffer.allocate(8 * 9).order(ByteOrder.LITTLE_ENDIAN);
	    // Version 1000 and the shape type come first, then eight doubles from byte 8. 28 + 72
	    // gives the 100-byte header ShpReader expects.
	    secondPart.putInt(0, 1000); 				//int version = 1000;
	    secondPart.putInt(1 * 4, homonym.shapeType.getCode());

	    secondPart.putDouble(2 * 4, homonym.boundingBox.left);
	    secondPart.putDouble(2 * 4 + 8 * 1, homonym.boundingBox.top);
	    secondPart.putDouble(2 * 4 + 8 * 2, homonym.boundingBox.right);
	    secondPart.putDouble(2 * 4 + 8 * 3, homonym.boundingBox.bottom);

	    secondPart.putDouble(2 * 4 + 8 * 4, homonym.boundingBox.minZ);
	    secondPart.putDouble(2 * 4 + 8 * 5, homonym.boundingBox.maxZ);

	    secondPart.putDouble(2 * 4 + 8 * 6, homonym.boundingBox.minM);
	    secondPart.putDouble(2 * 4 + 8 * 7, homonym.boundingBox.maxM);
        
        destination.write(secondPart);
	    ((Buffer) secondPart).clear();	    
    }
    
    /**
     * Writes a ShapeEntry to a .shp file
     * 
     * @param destination   FileChannel set to the first possible byte (after header)
     * @param toWrite SizedEntry to write into the file
     */
    @SneakyThrows
    public static void writeRecord(FileChannel destination, SizedEntry toWrite)  {
    	
    	// x and y are the record number and the content length in 16-bit words, written as-is. y
    	// must equal half the byte size of the content buffer.
    	int recordNumber = toWrite.header.x;
    	int recordContentLength = toWrite.header.y;
    	
       ByteBuffer idAndContentLength = ByteBuffer.allocate(2 * 4).order(ByteOrder.BIG_ENDIAN);
	   idAndContentLength.putInt(0, recordNumber);
	   idAndContentLength.putInt(1 * 4, recordContentLength);
       destination.write(idAndContentLength);
	   
       // The content follows its 8-byte record header directly.
       destination.write(toWrite.layout.toByteBuffer());
    }
    
    /**
     * Writes a .shp / .shx / .dbf file group from the given parts
     * 
     * @param filePath   absolute path to the new files (won't add extensions to the name)
     * @param steps RoutePlan to base the new file on (origin and steps)
     * @param indexes WeightedSegmentGroup to base the new file on (offset and contentLength)
     * @param tagGroup TaggedMapList to base the new file on (header and items)
     */
    @SneakyThrows
    public static void writeShapeFiles(String filePath, RoutePlan steps, WeightedSegmentGroup indexes, TaggedMapList tagGroup){
    	Logger.log("ShpWriter","Start writing shape files... (path:"+filePath+")");
    	
    	String shpFilePath = filePath+".shp";
    	String shxFilePath = filePath+".shx";
    	String dbfFilePath = filePath+".dbf";
    	
    	//write shp file, index file and dbf file, catch usual errors
    	try {
	    	// The order is .shp, .shx, .dbf. The first exception skips the remaining files and is
	    	// logged and rethrown to the caller.
	    	writeShpFile(steps,shpFilePath);
	    	writeShxFile(indexes,shxFilePath);
	    	writeDbaseFile(tagGroup,dbfFilePath);
	    	Logger.log("ShpWriter","Reading shape files was successful!");
    	}
    	catch (Exception e) {
        	Logger.error("ShpReader - readShapeFiles","Exception: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Writes a .shp / .shx / .dbf file group from the given TripleHolder
     * 
     * @param filePath   absolute path to the new files (won't add extensions to the name)
     * @param data TripleHolder object to base new files on
     */
    @SneakyThrows
    public static void writeShapeFiles(String filePath, TripleHolder data){
    	Logger.log("ShpWriter","Start writing shape files... (path:"+filePath+")");
    	
    	String shpFilePath = filePath+".shp";
    	String shxFilePath = filePath+".shx";
    	String dbfFilePath = filePath+".dbf";
    	
    	//write shp file, index file and dbf file, catch usual errors
    	try {
	    	// firstPart is the index group, secondPart the shape records and thirdPart the dbf
	    	// data, in the order readShapeFiles builds them.
	    	writeShpFile(data.secondPart,shpFilePath);
	    	writeShxFile(data.firstPart,shxFilePath);
	    	writeDbaseFile(data.thirdPart,dbfFilePath);
	    	Logger.log("ShpWriter","Reading shape files was successful!");
    	}
    	catch (Exception e) {
        	Logger.error("ShpReader - readShapeFiles","Exception: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Writes a list of segments to a .shp file
     * 
     * @param segmentClass  RoutePlan object containing steps to write
     * @param filePath 	 absolute path to the new .shp file
     */
	public static void writeShpFile(RoutePlan segmentClass, String filePath) throws IOException {
    	Logger.log("ShpWriter"," Start writing shp file: "+filePath);
    	RandomAccessFile destination = null;
    	
        File outputFile = new File(filePath);    	
    	
    	try {
	        destination = new RandomAccessFile(outputFile, "rw");
	
	        FileChannel destChannel = destination.getChannel();
	        
	        writeHeader(destChannel, segmentClass.origin);
	        
	        for (int i=0;i<segmentClass.steps.size();i++){
	        	writeRecord(destChannel, segmentClass.steps.get(i));
	        }
	        
	        destChannel.close();
	        destination.close();
            Logger.log("ShpWriter"," Writing shp file was successful!");
        }
    	catch (Exception e) {
    		Logger.error("ShpWriter - writeShpFile()","Exception");
        	Logger.error("ShpWriter - writeShpFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		if (destination != null) {
    			try { destination.close(); } catch (IOException ignored) { }
    		}
    	}
    }

    /**
     * Writes the IndexRecords of an WeightedSegmentGroup to an external .shx file
     * 
     * @param idxCluster  WeightedSegmentGroup object containing indexRecords to write
     * @param outputPath 	 absolute path to the new .shx file
     */
	public static void writeShxFile(WeightedSegmentGroup idxCluster, String outputPath) throws IOException {
    	Logger.log("ShpWriter"," Start writing dbf file: "+outputPath);
    	
        File outputFile = new File(outputPath);
        RandomAccessFile destination = null;
    	
    	try {
	        destination = new RandomAccessFile(outputFile, "rw");
	
	        FileChannel destChannel = destination.getChannel();
	        
	        // The .shx file takes the header stored with the index group, whose recordNumber
	        // describes the .shx length.
	        writeHeader(destChannel,idxCluster.segment);
	        
	        writeShxRecords(destChannel, idxCluster.items);
	        
	        destChannel.close();
	        destination.close();
	        Logger.log("ShpWriter"," Writing shx file was successful!");
        }
    	catch (Exception e) {
    		Logger.error("ShpWriter - writeShxFile()","Exception");
        	Logger.error("ShpWriter - writeShxFile()","Message: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		if (destination != null) {
    			try { destination.close(); } catch (IOException ignored) { }
    		}
    	}
    }
	
    /**
     * Writes one index record to the FileChannel
     *
     * @param destination FileChannel set to the possible next byte
     * @param toWrite  IndexRecord containing offset and contentLength data
     */
    @SneakyThrows
    public static void writeShxRecord(FileChannel destination, IndexRecord toWrite) {
    // Exceptions are printed and rethrown here, so a failed entry stops writeShxRecords
    // and reaches writeShxFile.
    try {	   
        ByteBuffer idAndContentLength = ByteBuffer.allocate(2 * 4).order(ByteOrder.BIG_ENDIAN);
	    // Each entry is 8 big-endian bytes, matching ShpReader.readShxRecord.
	    idAndContentLength.putInt(0, toWrite.offset);
	    idAndContentLength.putInt(1 * 4, toWrite.contentLength);
	    
	    destination.write(idAndContentLength);
    	}
    	catch (Exception e) {
    		System.out.println("Exception: "+e.getMessage());
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Writes the IndexRecords contained in a list onto the FileChannel
     *
     * @param destination FileChannel set to the possible next byte
     * @param list  list of IndexRecords to write
     */
    public static void writeShxRecords(FileChannel destination, List<IndexRecord> list){
        for (int i=0; i <list.size();i++){
            writeShxRecord(destination, list.get(i));
        }
    }
}
