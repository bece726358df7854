/*
 * Writes a KML track file beside the text log, building one document step by step through a shared
 * static XmlSerializer. create opens the output stream and writes the header, the document name
 * and three icon styles, leaving the kml and Document elements open. The add methods each append
 * one Placemark inside that open Document, and finish closes both elements, flushes and closes the
 * stream. So create must come first and finish last. Every add method and finish returns without
 * writing while serializer is null, as when create found no log path, and all of them serialize
 * their writes on lock.
 */
package hu.ralnovik.log;

import android.location.Location;
import android.util.Log;

import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes KML log files
 * 
 * 
 */
public class KMLLog {
	/**
	 * Shared writer for the whole document; stays null until a create call gets past
	 * newSerializer.
	 */
	public static XmlSerializer serializer;
	/**
	 * Stream under the serializer; only finish closes it.
	 */
	public static FileOutputStream outputStream;

	/**
	 * Monitor that keeps placemarks written from different threads from interleaving their tags;
	 * create does not take it.
	 */
	public static Object lock = new Object();
	
    /**
     * Derives the KML name from the log name by dropping ".log" and appending ".kml", so
     * "track.log" becomes "track.kml", then writes the document header.
     */
    public static void create(String name) {
    	String kmlFileName = FileLog.getsLogFilePath();

    	// Returning here leaves serializer untouched, so the add methods keep skipping their
    	// writes if no earlier create succeeded.
    	if (kmlFileName == null ||
    		kmlFileName.isEmpty()) {
    		// We don't have a log file, will not create KML
    		return;
    	}

    	// replace removes every ".log" in the name, not only a trailing one.
    	kmlFileName = FileLog.getsLogFilePath().replace(".log", "");

    	kmlFileName = kmlFileName + ".kml";
    	
    	// The folder FileLog writes its log file to.
    	File dir = new File(UserSettingsSingleton.getInstance().getLogFilesPath());
    	
    	// The folder must exist before the file can be created in it.
    	if (!dir.exists()) {
    		dir.mkdirs();
    	}
    	
    	File kmlFile = new File(dir, kmlFileName);
    	// An IOException here is swallowed; the FileOutputStream below then creates the file
    	// itself or throws into the outer catch.
    	if (!kmlFile.exists()) {
    		try {
    			kmlFile.createNewFile();  
    		} catch (IOException e) {
				Log.getStackTraceString(e);
			}
    	}
    	try {
        	// This constructor truncates an existing file, so a second create with the same log
        	// name overwrites the earlier track.
        	outputStream = new FileOutputStream(kmlFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();    
            serializer = factory.newSerializer();     
            serializer.setOutput(outputStream, "UTF-8");     
            // Null encoding and standalone arguments leave both out of the declaration; the stream
            // encoding was fixed by setOutput just above.
            serializer.startDocument(null, null);     
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);     
            // kml and Document are opened here and stay open until finish closes them in reverse
            // order.
            serializer.startTag(null, "kml");
            serializer.attribute(null, "xmlns", "http://earth.google.com/kml/2.2");
            serializer.startTag(null, "Document");
            serializer.startTag(null, "name");
            serializer.text(name);
            serializer.endTag(null, "name");
            
            // Add 'A' point style
            serializer.startTag(null, "Style");
            // Referenced as "#paddle-a" by addAPoint.
            serializer.attribute(null, "id", "paddle-a");
            serializer.startTag(null, "IconStyle");
            serializer.startTag(null, "Icon");
            serializer.startTag(null, "href");
            serializer.text("http://maps.google.com/mapfiles/kml/paddle/A.png");
            serializer.endTag(null, "href");
            serializer.endTag(null, "Icon");
            serializer.startTag(null, "hotSpot");
            // Pixel units anchor the icon image at this pixel offset rather than at its centre.
            serializer.attribute(null, "x", "32");
            serializer.attribute(null, "y", "1");
            serializer.attribute(null, "xunits", "pixels");
            serializer.attribute(null, "yunits", "pixels");
            serializer.endTag(null, "hotSpot");
            serializer.endTag(null, "IconStyle");
            serializer.endTag(null, "Style");

            // Add 'B' point style
            serializer.startTag(null, "Style");
            // Referenced as "#paddle-b" by addBPoint.
            serializer.attribute(null, "id", "paddle-b");
            serializer.startTag(null, "IconStyle");
            serializer.startTag(null, "Icon");
            serializer.startTag(null, "href");
            serializer.text("http://maps.google.com/mapfiles/kml/paddle/B.png");
            serializer.endTag(null, "href");
            serializer.endTag(null, "Icon");
            serializer.startTag(null, "hotSpot");
            serializer.attribute(null, "x", "32");
            serializer.attribute(null, "y", "1");
            serializer.attribute(null, "xunits", "pixels");
            serializer.attribute(null, "yunits", "pixels");
            serializer.endTag(null, "hotSpot");
            serializer.endTag(null, "IconStyle");
            serializer.endTag(null, "Style");

            // Add circle point style
            serializer.startTag(null, "Style");
            // Referenced as "#nav-icon" by addPoint only; addMeasurementPoint and addOffsetMark
            // leave the style out.
            serializer.attribute(null, "id", "nav-icon");
            serializer.startTag(null, "IconStyle");
            serializer.startTag(null, "Icon");
            serializer.startTag(null, "href");
            serializer.text("http://maps.google.com/mapfiles/kml/shapes/placemark_circle_highlight.png");
            serializer.endTag(null, "href");
            serializer.endTag(null, "Icon");
            serializer.startTag(null, "hotSpot");
            // Fraction units of 0.5 on both axes centre the icon on the point.
            serializer.attribute(null, "x", ".5");
            serializer.attribute(null, "y", ".5");
            serializer.attribute(null, "xunits", "fraction");
            serializer.attribute(null, "yunits", "fraction");
            serializer.endTag(null, "hotSpot");
            serializer.endTag(null, "IconStyle");
            serializer.endTag(null, "Style");
        } catch (Exception e) {
        	// Failures are only printed; whatever part of the header was written stays in the
        	// stream.
        	e.printStackTrace();
        }
    }

    /**
     * Appends a timestamped placemark drawn with the nav-icon style; the timestamp is the
     * wall-clock time of this call, not the time stored in the Location.
     */
    public static void addPoint(Location location, String description) {
    	synchronized(lock) {
	        try {
	        	if (serializer == null || location == null) {
	        		return;
	        	}
	            serializer.startTag(null, "Placemark");
	            serializer.startTag(null, "TimeStamp");
	            serializer.startTag(null, "when");
	            // The pattern formats in the default time zone and writes no zone designator.
	            String formattedTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	            serializer.text(formattedTime);
	            serializer.endTag(null, "when");
	            serializer.endTag(null, "TimeStamp");
	            serializer.startTag(null, "styleUrl");
	            serializer.text("#nav-icon");
	            serializer.endTag(null, "styleUrl");
	            serializer.startTag(null, "description");
	            serializer.text(description);
	            serializer.endTag(null, "description");
	            serializer.startTag(null, "Point");
	            serializer.startTag(null, "coordinates");
	            // KML lists longitude before latitude, with altitude fixed at 0, so latitude 47.5
	            // and longitude 19.0 become "19.0,47.5,0".
	            serializer.text(String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()) + ",0");        
	            serializer.endTag(null, "coordinates");
	            serializer.endTag(null, "Point");
	            serializer.endTag(null, "Placemark");
	        } catch (Exception e) {
	            e.printStackTrace();
	        };
		}
    } 

    /**
     * Same placemark as addPoint but without styleUrl, so the viewer draws its default icon.
     */
    public static void addMeasurementPoint(Location location, String description) {
    	synchronized(lock) {
	        try {
	        	if (serializer == null || location == null) {
	        		return;
	        	}
	            serializer.startTag(null, "Placemark");
	            serializer.startTag(null, "TimeStamp");
	            serializer.startTag(null, "when");
	            String formattedTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	            serializer.text(formattedTime);
	            serializer.endTag(null, "when");
	            serializer.endTag(null, "TimeStamp");
	            // Don't add style, use default
	            serializer.startTag(null, "description");
	            serializer.text(description);
	            serializer.endTag(null, "description");
	            serializer.startTag(null, "Point");
	            serializer.startTag(null, "coordinates");
	            serializer.text(String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()) + ",0");        
	            serializer.endTag(null, "coordinates");
	            serializer.endTag(null, "Point");
	            serializer.endTag(null, "Placemark");
	        } catch (Exception e) {
	            e.printStackTrace();
	        };
		}
    } 

    /**
     * Like addMeasurementPoint, with the description fixed to "OFFSET".
     */
    public static void addOffsetMark(Location location) {
    	synchronized(lock) {
	        try {
	        	if (serializer == null || location == null) {
	        		return;
	        	}
	            serializer.startTag(null, "Placemark");
	            serializer.startTag(null, "TimeStamp");
	            serializer.startTag(null, "when");
	            String formattedTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
	            serializer.text(formattedTime);
	            serializer.endTag(null, "when");
	            serializer.endTag(null, "TimeStamp");
	            // Don't add style, use default
	            serializer.startTag(null, "description");
	            serializer.text("OFFSET");
	            serializer.endTag(null, "description");
	            serializer.startTag(null, "Point");
	            serializer.startTag(null, "coordinates");
	            serializer.text(String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()) + ",0");        
	            serializer.endTag(null, "coordinates");
	            serializer.endTag(null, "Point");
	            serializer.endTag(null, "Placemark");
	        } catch (Exception e) {
	            e.printStackTrace();
	        };
		}
    } 

    /**
     * Placemark with the paddle-a style and no TimeStamp element.
     */
    public static void addAPoint(Location location, String description) {
    	synchronized(lock) {
	        try {
	        	if (serializer == null || location == null) {
	        		return;
	        	}
	            serializer.startTag(null, "Placemark");
	            serializer.startTag(null, "styleUrl");
	            serializer.text("#paddle-a");
	            serializer.endTag(null, "styleUrl");
	            serializer.startTag(null, "description");
	            serializer.text(description);
	            serializer.endTag(null, "description");
	            serializer.startTag(null, "Point");
	            serializer.startTag(null, "coordinates");
	            serializer.text(String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getLatitude()) + ",0");        
	            serializer.endTag(null, "coordinates");
	            serializer.endTag(null, "Point");
	            serializer.endTag(null, "Placemark");
	        } catch (Exception e) {
	            e.printStackTrace();
	        };
		}
    }
	/**
	 * Same as addAPoint but with the paddle-b style.
	 */
	public static void addBPoint(Location location, String description) {
		synchronized(lock) {
			try {
				if (serializer == null || location == null) {
					return;
				}
				serializer.startTag(null, "Placemark");
				serializer.startTag(null, "styleUrl");
				serializer.text("#paddle-b");
				serializer.endTag(null, "styleUrl");
				serializer.startTag(null, "description");
				serializer.text(description);
				serializer.endTag(null, "description");
				serializer.startTag(null, "Point");
				serializer.startTag(null, "coordinates");
				serializer.text(String.valueOf(location.getLongitude()) + ","
								+ String.valueOf(location.getLatitude()) + ",0");
				serializer.endTag(null, "coordinates");
				serializer.endTag(null, "Point");
				serializer.endTag(null, "Placemark");
			} catch (Exception e) {
				e.printStackTrace();
			};
		}
	}

    /**
     * Closes the two elements create left open and then the document; the fields are not reset
     * afterwards.
     */
    public static void finish() {
    	synchronized(lock) {
	        try {
	        	if (serializer == null || outputStream == null) {
	        		return;
	        	}
	            serializer.endTag(null, "Document");     
	            serializer.endTag(null, "kml");     
	            serializer.endDocument();     
	            // Flushing before close pushes any output the serializer still buffers into the
	            // stream.
	            serializer.flush();
	            outputStream.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
    }

	/**
	 * Writes one untimed LineString placemark whose coordinate text holds one "lon,lat,0" tuple
	 * per non-null location.
	 */
	public static void addLine(List<Location> locations, String name) {
    	synchronized(lock) {
	        try {
	        	if (serializer == null) {
	        		return;
	        	}
	            serializer.startTag(null, "Placemark");
	            serializer.startTag(null, "description");
	            serializer.text(name);
	            serializer.endTag(null, "description");
	            serializer.startTag(null, "LineString");
	            serializer.startTag(null, "coordinates");
	            StringBuilder coords = new StringBuilder();
	            for(Location loc: locations) {
	            	// Null entries are skipped rather than breaking the line; an empty list yields
	            	// empty coordinates.
	            	if (loc == null) {
	            		continue;
	            	}
	            	// Each tuple ends with a space, so two locations give "19.0,47.5,0 19.1,47.6,0
	            	// " including the trailing space.
	            	coords.append(String.valueOf(loc.getLongitude())).append(",")
	            		.append(String.valueOf(loc.getLatitude())).append(",0").append(" ");
	            }
	            serializer.text(coords.toString());
	            serializer.endTag(null, "coordinates");
	            serializer.endTag(null, "LineString");
	            serializer.endTag(null, "Placemark");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
}
