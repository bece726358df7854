/*
 * Converts jobs, fields, reference lines and obstacles to and from KML. Each writer builds a
 * coordinate text in KML's longitude,latitude,third-value order plus an insertion-ordered field
 * map, and passes them to write or to startKml, writePlacemark and endKml. Each reader calls read,
 * which turns every Placemark into a Placemark holder with its name, description, ExtendedData
 * map, geometry kind and parsed points. The reader then picks the placemarks whose geometry it
 * needs and copies their values into the item's setters under the same keys the writer used, so a
 * written file can be read back.
 */
package hu.ralnovik.kml;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.LocationItem;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

/**
 * KML import and export of jobs, fields, reference lines and obstacles. A field is a Placemark
 * with a Polygon, its name and comment in name and description. A job is a Placemark with one LineString whose third
 * coordinate carries each point's on/off flag (1 or 0), and its fields in ExtendedData under the
 * column names of the SHP export, read back into the same setters.
 */
public class KmlFileHandler {

    public static void writeBoundaryKml(String path, GpsFix boundary) throws Exception {
        // Each point becomes a "lon,lat,0" tuple, and the tuples are joined with single spaces,
        // which is how read splits them again.
        List<String> coordinates = new ArrayList<>();
        for (Location location : boundary.getLocations()) {
            coordinates.add(location.getLongitude() + "," + location.getLatitude() + ",0");
        }
        // No field map is given, so the boundary gets no ExtendedData; its address and provider go
        // into the name and description that readBoundariesFromKml reads back into the same two
        // setters.
        write(path, boundary.getAddress(), boundary.getProvider(), null, "Polygon", TextUtils.join(" ", coordinates));
    }

    public static void writeSessionKml(String path, JobItem job, List<LocationItem> locations) throws Exception {
        List<String> coordinates = new ArrayList<>();
        for (LocationItem location : locations) {
            // The third value is the on/off flag: a point with the line on at longitude 19.5 and
            // latitude 47.2 becomes "19.5,47.2,1".
            coordinates.add(location.getLongitude() + "," + location.getLatitude() + "," + (location.isLineOn() ? 1 : 0));
        }
        // A LinkedHashMap keeps the Data elements in this insertion order in the file;
        // readSessionKML looks up the same keys, so any key changed here must also be changed
        // there.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("ORDBY", job.getOrderNumber());
        data.put("TYPE", job.getPartNumber());
        data.put("DESC", job.getOperation());
        data.put("WORKER", job.getNote());
        data.put("DATE", job.getName());
        // Numbers are written with String.valueOf, which gives text that Double.parseDouble in
        // number can read back.
        data.put("CENOFF", String.valueOf(job.getSpeed()));
        data.put("VEHWIDTH", String.valueOf(job.getDepth()));
        data.put("OVERLAP", String.valueOf(job.getWidth()));
        data.put("INITLONG", String.valueOf(job.getLongitude()));
        data.put("INITLAT", String.valueOf(job.getLatitude()));
        data.put("AVGSPD", String.valueOf(job.getHeading()));
        data.put("PATHLEN", String.valueOf(job.getWeight()));
        data.put("AREA", String.valueOf(job.getTolerance()));
        data.put("DURATION_I", String.valueOf(job.getDurationSeconds()));
        data.put("EXTRAS", job.getComment());
        data.put("BOUND_UUID", job.getBoundaryUuid());
        data.put("LASTMODIF", String.valueOf(job.getLastModification()));
        write(path, job.getAddress(), null, data, "LineString", TextUtils.join(" ", coordinates));
    }

    /**
     * One field per Placemark with a Polygon, under a new uuid. Area (ha) and perimeter (m) are
     * computed from the outer ring, as the SHP import does when its file has none.
     */
    public static List<GpsFix> readBoundariesFromKml(Uri uri) throws Exception {
        List<GpsFix> fields = new ArrayList<>();
        // Placemarks that are not polygons, and polygons without coordinates, are skipped, so
        // points.get(0) below always has a point to return.
        for (Placemark placemark : read(uri)) {
            if (!placemark.geometry.equals("Polygon") || placemark.points.isEmpty()) {
                continue;
            }
            GpsFix field = new GpsFix();
            List<LatLng> points = new ArrayList<>();
            for (double[] point : placemark.points) {
                Location location = new Location("");
                location.setLongitude(point[0]);
                location.setLatitude(point[1]);
                field.getLocations().add(location);
                // LatLng takes latitude first, so the KML order of longitude then latitude is
                // swapped here.
                points.add(new LatLng(point[1], point[0]));
            }
            field.setAddress(placemark.name);
            field.setProvider(placemark.description);
            // computeArea returns square metres, and the factor 0.0001 converts them to hectares:
            // 25,000 m² gives 2.5.
            field.setLatitude(SphericalUtil.computeArea(points) * 0.0001);
            field.setAccuracy(SphericalUtil.computeLength(points));
            // The first point of the ring is stored through setAltitude and setLongitude.
            field.setAltitude(points.get(0).latitude);
            field.setLongitude(points.get(0).longitude);
            // The field gets a fresh random uuid, so importing the same file twice gives two
            // separate fields.
            field.setName(UUID.randomUUID().toString());
            fields.add(field);
        }
        return fields;
    }

    /**
     * The first Placemark with a LineString becomes the job, under a new uuid.
     */
    public static Pair<JobItem, List<LocationItem>> readSessionKML(Uri uri) throws Exception {
        // Only the first LineString placemark is used; later placemarks, and the placemarks before
        // it that are not LineStrings, are ignored.
        for (Placemark placemark : read(uri)) {
            if (!placemark.geometry.equals("LineString")) {
                continue;
            }
            List<LocationItem> locations = new ArrayList<>();
            for (double[] point : placemark.points) {
                // A tuple with a third value other than 0 marks the point as on, so "19.5,47.2,1"
                // is on, while "19.5,47.2,0" and a two-value "19.5,47.2" are off.
                locations.add(new LocationItem(0L, 0L, point[0], point[1], point.length > 2 && point[2] != 0));
            }
            Map<String, String> data = placemark.data;
            JobItem job = new JobItem();
            job.setAddress(placemark.name);
            // Missing text fields become "" through text, and missing numeric fields become 0
            // through number; a value that is present but not a number throws
            // NumberFormatException.
            job.setOrderNumber(text(data, "ORDBY"));
            job.setPartNumber(text(data, "TYPE"));
            job.setOperation(text(data, "DESC"));
            job.setNote(text(data, "WORKER"));
            job.setName(text(data, "DATE"));
            job.setSpeed(number(data, "CENOFF"));
            job.setDepth(number(data, "VEHWIDTH"));
            job.setWidth(number(data, "OVERLAP"));
            job.setLongitude(number(data, "INITLONG"));
            job.setLatitude(number(data, "INITLAT"));
            job.setHeading(number(data, "AVGSPD"));
            job.setWeight(number(data, "PATHLEN"));
            job.setTolerance(number(data, "AREA"));
            // The duration and the last modification are read as doubles and then truncated to int
            // and long.
            job.setDurationSeconds((int) number(data, "DURATION_I"));
            job.setComment(data.get("EXTRAS"));
            job.setBoundaryUuid(text(data, "BOUND_UUID"));
            job.setLastModification((long) number(data, "LASTMODIF"));
            // A new random code is assigned, so the imported job never takes the identity of an
            // existing one.
            job.setCode(UUID.randomUUID().toString());
            return new Pair<>(job, locations);
        }
        // Reached when the file has no LineString placemark at all, including a file with no
        // placemarks.
        throw new Exception("No LineString placemark in " + uri);
    }

    /**
     * The line's points in order as one LineString, its fields in ExtendedData under the column
     * names of the SHP export. Ids that are not set are left out.
     */
    public static void writeReferenceLineKml(String path, ReferenceLineContainer line) throws Exception {
        List<String> coordinates = new ArrayList<>();
        for (ReferencePoint point : line.points) {
            coordinates.add(point.location.getLongitude() + "," + point.location.getLatitude() + ",0");
        }
        Map<String, String> data = new LinkedHashMap<>();
        // The navigation mode is written as its numeric value, which readReferenceLineKml passes
        // to setNavigationModeIndex.
        data.put("NAVIMODE", String.valueOf(line.getNavigationMode().getValue()));
        data.put("PIVOTOFF", String.valueOf(line.getLength()));
        data.put("SURROUND", String.valueOf(line.getSpacing()));
        if (line.getStartId() != null) {
            data.put("LASTMODIF", String.valueOf(line.getStartId()));
        }
        if (line.getActiveId() != null) {
            data.put("CREATDATE", String.valueOf(line.getActiveId()));
        }
        if (line.getCurrentId() != null) {
            data.put("JOBID", String.valueOf(line.getCurrentId()));
        }
        data.put("HEADING", String.valueOf(line.getHeading()));
        write(path, line.getName(), null, data, "LineString", TextUtils.join(" ", coordinates));
    }

    /**
     * The first Placemark with a LineString becomes the line. Its fields are read as the SHP
     * import reads them, and its points get their A, B, C or inner role from the navigation mode
     * in the same way.
     */
    public static ReferenceLineContainer readReferenceLineKml(Uri uri) throws Exception {
        // Only the first LineString placemark is turned into a line.
        for (Placemark placemark : read(uri)) {
            if (!placemark.geometry.equals("LineString")) {
                continue;
            }
            Map<String, String> data = placemark.data;
            ReferenceLineContainer line = new ReferenceLineContainer();
            line.setName(placemark.name);
            // Each setter runs only when its key is present, so a missing field keeps the value a
            // new ReferenceLineContainer starts with instead of becoming 0.
            if (data.containsKey("NAVIMODE")) {
                line.setNavigationModeIndex((int) number(data, "NAVIMODE"));
            }
            if (data.containsKey("PIVOTOFF")) {
                line.setLength(number(data, "PIVOTOFF"));
            }
            if (data.containsKey("SURROUND")) {
                line.setSpacing((int) number(data, "SURROUND"));
            }
            if (data.containsKey("LASTMODIF")) {
                line.setStartId(System.currentTimeMillis());
            }
            if (data.containsKey("CREATDATE")) {
                line.setEndId((long) number(data, "CREATDATE"));
            }
            if (data.containsKey("JOBID")) {
                line.setCurrentId((long) number(data, "JOBID"));
            }
            if (data.containsKey("HEADING")) {
                line.setHeading(number(data, "HEADING"));
            }

            List<Location> locations = new ArrayList<>();
            for (double[] point : placemark.points) {
                Location location = new Location("");
                location.setLongitude(point[0]);
                location.setLatitude(point[1]);
                locations.add(location);
            }

            // The roles depend on the mode, so the mode has to be set from NAVIMODE before this
            // point.
            int mode = line.getNavigationMode().getValue();
            if (mode == NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue() ||
                    mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING.getValue() ||
                    mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue()) {
                // In the curve modes every point is kept in order. With four points the roles are
                // A, inner, inner, B; a single point is A because the i == 0 check comes first.
                for (int i = 0; i < locations.size(); i++) {
                    line.points.add(referencePoint(locations.get(i),
                            i == 0 ? NavigationPointType.NAVIGATION_REF_A_POINT :
                            i == locations.size() - 1 ? NavigationPointType.NAVIGATION_REF_B_POINT :
                                    NavigationPointType.NAVIGATION_REF_INNER_POINT));
                }
            } else {
                // In the other modes at most three points are used, as A, B and C; any further
                // points in the file are dropped.
                line.points.add(referencePoint(locations.get(0), NavigationPointType.NAVIGATION_REF_A_POINT));
                if (locations.size() > 1) {
                    line.points.add(referencePoint(locations.get(1), NavigationPointType.NAVIGATION_REF_B_POINT));
                }
                if (locations.size() > 2) {
                    line.points.add(referencePoint(locations.get(2), NavigationPointType.NAVIGATION_REF_C_POINT));
                }
            }
            return line;
        }
        throw new Exception("No LineString placemark in " + uri);
    }

    /**
     * The location is stored as given, without a copy.
     */
    public static ReferencePoint referencePoint(Location location, NavigationPointType type) {
        ReferencePoint point = new ReferencePoint();
        point.location = location;
        point.type = type;
        return point;
    }

    /**
     * Two Placemarks with a Polygon each, as the SHP export writes two records: the outline, then
     * the offset outline. Both carry the obstacle's fields under the column names of the SHP
     * export.
     */
    public static void writeObstacleKml(String path, ObstacleItem obstacle) throws Exception {
        // The same map is written on both placemarks, and readObstacleKml takes the fields from
        // the first one.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("SDISTANCE", String.valueOf(obstacle.getOffsetDistance()));
        data.put("TYPE", obstacle.getType());
        data.put("INITLNG", String.valueOf(obstacle.getWidth()));
        data.put("INITLAT", String.valueOf(obstacle.getHeight()));
        data.put("ISDELETED", String.valueOf(obstacle.isDeleted()));
        data.put("LASTMODIF", String.valueOf(obstacle.getLastModified()));
        // Both placemarks go into one document, so startKml and endKml wrap the two writePlacemark
        // calls here instead of going through write, which writes only one.
        try (OutputStream out = new FileOutputStream(path)) {
            XmlSerializer xml = startKml(out);
            writePlacemark(xml, obstacle.getAddress(), null, data, "Polygon", polygonCoordinates(obstacle.getPoints()));
            writePlacemark(xml, obstacle.getAddress(), null, data, "Polygon", polygonCoordinates(obstacle.getOffsetPoints()));
            endKml(xml);
        }
    }

    /**
     * Points are written as stored, in "lon,lat,0" form and joined with spaces.
     */
    public static String polygonCoordinates(List<Location> locations) {
        List<String> coordinates = new ArrayList<>();
        for (Location location : locations) {
            coordinates.add(location.getLongitude() + "," + location.getLatitude() + ",0");
        }
        return TextUtils.join(" ", coordinates);
    }

    /**
     * The first Placemark with a Polygon is the outline and the second the offset outline; the
     * fields are read from the first. A file with fewer than two polygons is refused, as the SHP
     * import refuses one with fewer than two records.
     */
    public static ObstacleItem readObstacleKml(Uri uri) throws Exception {
        List<Placemark> polygons = new ArrayList<>();
        // Polygons are collected in file order; the first is the outline, the second the offset
        // outline, and any others are ignored.
        for (Placemark placemark : read(uri)) {
            if (placemark.geometry.equals("Polygon")) {
                polygons.add(placemark);
            }
        }
        if (polygons.size() < 2) {
            throw new Exception("Fewer than two Polygon placemarks in " + uri);
        }
        ObstacleItem obstacle = new ObstacleItem();
        for (double[] point : polygons.get(0).points) {
            Location location = new Location("");
            location.setLongitude(point[0]);
            location.setLatitude(point[1]);
            obstacle.getPoints().add(location);
        }
        for (double[] point : polygons.get(1).points) {
            Location location = new Location("");
            location.setLongitude(point[0]);
            location.setLatitude(point[1]);
            obstacle.getOffsetPoints().add(location);
        }
        Map<String, String> data = polygons.get(0).data;
        obstacle.setAddress(polygons.get(0).name);
        // As with reference lines, only the keys that are present overwrite the values of the new
        // ObstacleItem.
        if (data.containsKey("SDISTANCE")) {
            obstacle.setOffsetDistance(number(data, "SDISTANCE"));
        }
        if (data.containsKey("TYPE")) {
            obstacle.setType(data.get("TYPE"));
        }
        if (data.containsKey("INITLNG")) {
            obstacle.setWidth(number(data, "INITLNG"));
        }
        if (data.containsKey("INITLAT")) {
            obstacle.setHeight(number(data, "INITLAT"));
        }
        if (data.containsKey("LASTMODIF")) {
            obstacle.setLastModified((long) number(data, "LASTMODIF"));
        }
        return obstacle;
    }

    public static double number(Map<String, String> data, String key) {
        // A missing key gives 0, and a present value that is not a number makes parseDouble throw
        // NumberFormatException.
        return data.containsKey(key) ? Double.parseDouble(data.get(key)) : 0;
    }

    /** A text the file lacks reads as the empty text the job form stores. */
    public static String text(Map<String, String> data, String key) {
        return data.containsKey(key) ? data.get(key) : "";
    }

    public static void write(String path, String name, String description, Map<String, String> data,
                             String geometry, String coordinates) throws Exception {
        // The file at path is created or overwritten, and try-with-resources closes the stream
        // even when the serializer throws.
        try (OutputStream out = new FileOutputStream(path)) {
            XmlSerializer xml = startKml(out);
            writePlacemark(xml, name, description, data, geometry, coordinates);
            endKml(xml);
        }
    }

    /**
     * Opens the kml root with the KML 2.2 namespace and a Document element; the caller writes
     * placemarks into it and must finish with endKml.
     */
    public static XmlSerializer startKml(OutputStream out) throws Exception {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.startTag(null, "kml").attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
        xml.startTag(null, "Document");
        return xml;
    }

    public static void endKml(XmlSerializer xml) throws Exception {
        xml.endTag(null, "Document").endTag(null, "kml");
        // endDocument closes any tags still open and flushes the serializer's output into the
        // stream before the caller closes it.
        xml.endDocument();
    }

    public static void writePlacemark(XmlSerializer xml, String name, String description, Map<String, String> data,
                                      String geometry, String coordinates) throws Exception {
        xml.startTag(null, "Placemark");
        // A null name is written as an empty name element, so read always finds one.
        xml.startTag(null, "name").text(name == null ? "" : name).endTag(null, "name");
        if (description != null) {
            xml.startTag(null, "description").text(description).endTag(null, "description");
        }
        if (data != null) {
            xml.startTag(null, "ExtendedData");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                xml.startTag(null, "Data").attribute(null, "name", entry.getKey());
                // A null value is written as an empty value, which text reads back as "" and
                // number would reject.
                xml.startTag(null, "value").text(entry.getValue() == null ? "" : entry.getValue()).endTag(null, "value");
                xml.endTag(null, "Data");
            }
            xml.endTag(null, "ExtendedData");
        }
        xml.startTag(null, geometry);
        // A polygon's coordinates are nested in outerBoundaryIs and LinearRing, while a LineString
        // holds its coordinates directly.
        if (geometry.equals("Polygon")) {
            xml.startTag(null, "outerBoundaryIs").startTag(null, "LinearRing");
        }
        xml.startTag(null, "coordinates").text(coordinates).endTag(null, "coordinates");
        if (geometry.equals("Polygon")) {
            xml.endTag(null, "LinearRing").endTag(null, "outerBoundaryIs");
        }
        xml.endTag(null, geometry);
        xml.endTag(null, "Placemark");
    }

    public static class Placemark {
        /**
         * Every field starts non-null, so readers can call equals and isEmpty on it. An empty
         * geometry tells read that no Polygon or LineString has been seen yet.
         */
        public String name = "";
        public String description = "";
        public String geometry = "";
        public List<double[]> points = new ArrayList<>();
        public Map<String, String> data = new LinkedHashMap<>();
    }

    /**
     * Reads every Placemark: its name, description, ExtendedData values, the kind of its first
     * Polygon or LineString and that geometry's first coordinates list (a polygon's outer ring).
     */
    public static List<Placemark> read(Uri uri) throws Exception {
        List<Placemark> placemarks = new ArrayList<>();
        try (InputStream in = BaseApplication.getAppContext().getContentResolver().openInputStream(uri)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Placemark placemark = null;
            String dataName = null;
            // Only start tags are handled; nextText reads an element's text and leaves the parser
            // on its end tag, and next then moves past it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (tag.equals("Placemark")) {
                    placemark = new Placemark();
                    placemarks.add(placemark);
                } else if (placemark == null) {
                    continue;
                } else if (tag.equals("name") && placemark.geometry.isEmpty()) {
                    placemark.name = parser.nextText().trim();
                } else if (tag.equals("description")) {
                    placemark.description = parser.nextText().trim();
                } else if (tag.equals("Data")) {
                    // The Data name stays set until the next Data element, so each value that
                    // follows is stored under it; a repeated key keeps the last value.
                    dataName = parser.getAttributeValue(null, "name");
                } else if (tag.equals("value") && dataName != null) {
                    placemark.data.put(dataName, parser.nextText().trim());
                } else if ((tag.equals("Polygon") || tag.equals("LineString")) && placemark.geometry.isEmpty()) {
                    placemark.geometry = tag;
                } else if (tag.equals("coordinates") && placemark.points.isEmpty()) {
                    // Tuples are split on any whitespace, and empty pieces are skipped in case the
                    // text has no tuples at all.
                    for (String tuple : parser.nextText().trim().split("\\s+")) {
                        if (tuple.isEmpty()) {
                            continue;
                        }
                        String[] parts = tuple.split(",");
                        // The array is sized to the tuple, so points may hold two or three values;
                        // callers test point.length before reading index 2.
                        double[] point = new double[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            point[i] = Double.parseDouble(parts[i]);
                        }
                        placemark.points.add(point);
                    }
                }
            }
        }
        return placemarks;
    }
}
