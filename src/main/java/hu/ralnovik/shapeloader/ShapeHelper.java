/*
 * Converts boundary, job track, obstacle and reference line objects to and from shapefile sets
 * made of a .shp geometry file, a .shx index and a .dbf attribute table. Each export strips the
 * file extension and builds the shape records and their bounding box. It then calls ShpWriter
 * three times: for the geometry, for index entries at 16-bit-word offsets, and for attribute rows
 * filled from the object's getters. Imports take the TripleHolder returned by getShapeFiles, check
 * the header shape type and that the record counts agree, then rebuild the object by reading back
 * the same dbf columns the matching export writes. The static defaultName supplies fallback names
 * during imports.
 */
package hu.ralnovik.shapeloader;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.shputils.Dbase.core.DbfField;
import hu.ralnovik.shputils.Dbase.core.DbfFileTypeEnum;
import hu.ralnovik.shputils.Dbase.util.DbfMetadataUtils;
import hu.ralnovik.shputils.ReadWrite.ShpReader;
import hu.ralnovik.shputils.ReadWrite.ShpWriter;
import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import unnamed.PointShapeContent;
import unnamed.PolylineShape;
import unnamed.GpsFix;
import unnamed.PolyLineMShape;
import unnamed.PolygonShape;
import unnamed.JobItem;
import unnamed.LocationItem;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;
import unnamed.ShapeRecord2;
import unnamed.BoundingBox;
import unnamed.Annotation2;
import unnamed.ShapeHeader;
import unnamed.TrackPoint;
import unnamed.SizedEntry;
import unnamed.FieldSection;
import unnamed.IntPair;
import unnamed.DbfHeader;
import unnamed.IndexRecord;
import unnamed.TaggedMapList;
import unnamed.RoutePlan;
import unnamed.WeightedSegmentGroup;
import unnamed.TripleHolder;

/**
 * Holds only static methods; its one field is defaultName.
 */
public class ShapeHelper
{
    /**
     * Fallback name read by the one-argument imports when a record has no usable name. The
     * two-argument overloads set it before delegating and reset it to the empty string afterwards.
     * It is one static field shared by every caller.
     */
    public static String defaultName = "";

    /**
     * Writes the outline as a single one-part polygon, so the .shp, .shx and .dbf each hold
     * exactly one record, and the item's scalar fields fill the one attribute row.
     */
    public static void exportBoundaryItem(GpsFix item, String filename) throws IOException {
        // Drops the extension so the three sibling files share a base name: 'north.shp' becomes
        // 'north'. A dot at index 0 is kept, because the test is greater than 0.
        if (filename.lastIndexOf('.') > 0) {
            filename = filename.substring(0, filename.lastIndexOf('.'));
        }

        PolygonShape polygon = new PolygonShape();
        List<PointShapeContent> points = new ArrayList<>();

        // Sentinels lie outside any valid coordinate, so the first location replaces them. wLong
        // and wLat end as the minima, eLong and eLat as the maxima. With no locations the box
        // keeps these inverted values.
        double eLong = -9999.9;
        double eLat = -9999.9;
        double wLong = 9999.9;
        double wLat = 9999.9;


        for (Location location : item.getLocations()) {
            points.add(new PointShapeContent(location.getLongitude(), location.getLatitude()));
            if (location.getLongitude() < wLong) {
                wLong = location.getLongitude();
            }
            if (location.getLongitude() > eLong) {
                eLong = location.getLongitude();
            }
            if (location.getLatitude() < wLat) {
                wLat = location.getLatitude();
            }
            if (location.getLatitude() > eLat) {
                eLat = location.getLatitude();
            }
        }

        // Arguments go in as minimum longitude, minimum latitude, maximum longitude, maximum
        // latitude, the same order the other exports use.
        BoundingBox bounds = new BoundingBox(wLong, wLat, eLong, eLat);

        polygon.setNumPoints(points.size());
        polygon.setPoints(points);
        // One part starting at point index 0, so the whole point list forms a single ring.
        polygon.setNumParts(1);
        polygon.setPartIndices(new ArrayList<Integer>(){{add(0);}});
        polygon.setBoundingBox(bounds.toList());


        // Record number 1 is paired with the polygon's content length; the index entry below uses
        // the same length, so both must describe the same polygon.
        SizedEntry polygonEntry = new SizedEntry(new IntPair(1, polygon.getContentLength()), polygon);


        RoutePlan rp = new RoutePlan();

        rp.setSteps(new ArrayList<SizedEntry>(){{
            add(polygonEntry);
        }});

        ShapeHeader origin = new ShapeHeader();
        origin.setShapeType(ShapeType.Polygon);
        origin.setRecordNumber(rp.totalWeight());
        origin.setBoundingBox(bounds);

        rp.setOrigin(origin);

        ShpWriter.writeShpFile(rp, filename + ".shp");


        // Offset 50 is the first word after the 100-byte (50-word) main header, which is where the
        // only record begins.
        IndexRecord indexRecord = new IndexRecord(50, polygon.getContentLength());

        WeightedSegmentGroup wsg = new WeightedSegmentGroup();

        wsg.setItems(new ArrayList<IndexRecord>(){{
            add(indexRecord);
        }});

        // The .shx header repeats the type and box of the .shp header; only its record-number
        // value comes from the index group.
        ShapeHeader origin2 = new ShapeHeader();
        origin2.setShapeType(ShapeType.Polygon);
        origin2.setRecordNumber(wsg.computeScore());
        origin2.setBoundingBox(bounds);

        wsg.setSegment(origin2);

        ShpWriter.writeShxFile(wsg, filename + ".shx");


        // Each field string gives the name, a dBase type letter (C text, N numeric, L logical),
        // the width and the decimal count. Every name here fits the 10-character dBase limit.
        List<DbfField> dbfFields = new ArrayList<>();
        dbfFields.add(DbfField.fromStringRepresentation("ADDRESS,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("AREA,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("PATH,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("COMMENT,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLNG,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLAT,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("ISDELETED,L,1,0"));
        dbfFields.add(DbfField.fromStringRepresentation("LASTMODIF,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("UUID,C,80,0"));

        // LinkedHashMap keeps insertion order, matching the field list. AREA carries
        // getLatitude(), PATH getAccuracy(), INITLAT getAltitude() and UUID getName().
        // importBoundaryItem reads AREA, PATH, COMMENT, INITLNG, INITLAT and LASTMODIF back into
        // the matching setters.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ADDRESS", item.getAddress());
        map.put("AREA", new BigDecimal(item.getLatitude()));
        map.put("PATH", new BigDecimal(item.getAccuracy()));
        map.put("COMMENT", item.getProvider());
        map.put("INITLNG", new BigDecimal(item.getLongitude()));
        map.put("INITLAT", new BigDecimal(item.getAltitude()));
        map.put("ISDELETED", item.isDeleted());
        map.put("LASTMODIF", new BigDecimal(item.getLastModified()));
        map.put("UUID", item.getName());


        DbfHeader dbf = DbfMetadataUtils.fromFields(dbfFields, DbfFileTypeEnum.FoxBASEPlus1);

        // Exactly one attribute row, matching the single shape record.
        dbf.setRecordCount(1);

        TaggedMapList tml = new TaggedMapList(dbf, new ArrayList<Map<String, Object>>() {{
            add(map);
        }});

        ShpWriter.writeDbaseFile(tml, filename + ".dbf");
    }


    /**
     * Splits a track into alternating runs by isLineOn(). For a non-empty track, index 0 is always
     * an off run, which is empty when the track starts on; after that, on and off runs alternate,
     * so even indices are off and odd indices are on. Examples: off,off,on,on,off gives
     * [[off,off],[on,on],[off]]; on,off gives [[],[on],[off]]; an empty input gives an empty list.
     */
    public static List<List<LocationItem>> breakSessionLineToGroups(List<LocationItem> locations) {
        boolean previousOn = false;
        List<List<LocationItem>> ret = new ArrayList<>();

        if (locations.isEmpty()) return ret;

        List<LocationItem> onList = new ArrayList<>();
        List<LocationItem> offList = new ArrayList<>();


        // Seeding previousOn from the first point means that point takes a same-state branch below
        // instead of closing a run.
        previousOn = locations.get(0).isLineOn();
        // When the track starts on, the still-empty off list is emitted first so on runs stay at
        // odd indices. Nulling it marks it as already added.
        if (previousOn) {
            ret.add(offList);
            offList = null;
        }


        for (LocationItem loc : locations) {
            // Each state change closes the current run into ret and starts the other list with
            // this point. The closed list is nulled so the checks after the loop cannot add it a
            // second time.
            if (previousOn && !loc.isLineOn()) {
                ret.add(onList);
                offList = new ArrayList<>();
                offList.add(loc);
                onList = null;
            }
            else if (!previousOn && loc.isLineOn()) {
                ret.add(offList);
                onList = new ArrayList<>();
                onList.add(loc);
                offList = null;
            }
            else if (previousOn && loc.isLineOn()) {
                onList.add(loc);
            }
            else if (!previousOn && !loc.isLineOn()) {
                offList.add(loc);
            }

            previousOn = loc.isLineOn();
        }

        // Only the run still open at the end is non-null here. Empty lists are not added.
        if (onList != null && onList.size() > 0) ret.add(onList);
        if (offList != null && offList.size() > 0) ret.add(offList);

        return ret;
    }



    /**
     * Writes one PolyLineM record per non-empty run from breakSessionLineToGroups. Z is 1 for
     * line-on points and 0 otherwise, which lets importJobItemAndJobLocations restore isLineOn.
     * Every record gets the same attribute row built from jobItem.
     */
    public static void exportJobItemAndJobLocations(JobItem jobItem,
                                                        List<LocationItem> jobLocations,
                                                        String filename
    ) throws IOException {
        if (filename.lastIndexOf('.') > 0) {
            filename = filename.substring(0, filename.lastIndexOf('.'));
        }

        List<List<LocationItem>> itemGroups = breakSessionLineToGroups(jobLocations);



        List<PolyLineMShape> plms = new ArrayList<>();
        List<SizedEntry> items = new ArrayList<>();

        // Here eLong and eLat start high and shrink to the minima, while wLong and wLat start low
        // and grow to the maxima. Together they track the box around all runs.
        double eLong = 9999.9;
        double eLat = 9999.9;
        double wLong = -9999.9;
        double wLat = -9999.9;

        for (int dd = 0; dd < itemGroups.size(); dd++) {
            // Skips the empty leading run that breakSessionLineToGroups emits when the track
            // starts on, so no zero-point record is written.
            if (itemGroups.get(dd).size() == 0) continue;

            PolyLineMShape plm = new PolyLineMShape();
            List<PointShapeContent> pscs = new ArrayList<>();
            List<Double> zValues = new ArrayList<>();


            // Per-run box with the same min/max roles, stored on this record only.
            double _eLong = 9999.9;
            double _eLat = 9999.9;
            double _wLong = -9999.9;
            double _wLat = -9999.9;



            for (LocationItem location : itemGroups.get(dd)) {
                // Z carries each point's on/off state: 1 for on, 0 for off.
                zValues.add(location.isLineOn() ? 1D : 0D);

                Double lng = location.getLongitude();
                Double lat = location.getLatitude();


                pscs.add(new PointShapeContent(lng, lat));

                if (lng < _eLong) _eLong = lng;
                if (lng > _wLong) _wLong = lng;
                if (lat < _eLat) _eLat = lat;
                if (lat > _wLat) _wLat = lat;


                if (lng < eLong) eLong = lng;
                if (lng > wLong) wLong = lng;
                if (lat < eLat) eLat = lat;
                if (lat > wLat) wLat = lat;
            }
            // Passed as minimum longitude, minimum latitude, maximum longitude, maximum latitude
            // for this run.
            BoundingBox bounds = new BoundingBox(_eLong, _eLat, _wLong, _wLat);

            plm.setNumPoints(pscs.size());
            plm.setPoints(pscs);
            plm.setNumParts(1);
            plm.setPartIndices(new ArrayList<Integer>(){{add(0);}});
            plm.setBoundingBox(bounds.toList());


            //-- setting Z
            plm.setZValues(zValues);


            //-- setting measure
            plm.addMRange(0.0, 1.0);




            plms.add(plm);

            // Record numbers come from items.size() + 1, so they stay 1-based and consecutive even
            // when empty runs are skipped: runs [[], A, B] give records 1 and 2.
            items.add(new SizedEntry(new IntPair(items.size() + 1, plm.getContentLength()), plm));
        }


        // The overall box covers every point written and goes into both the .shp and .shx headers.
        BoundingBox bounds = new BoundingBox(eLong, eLat, wLong, wLat);

        RoutePlan rp = new RoutePlan();

        rp.setSteps(items);

        ShapeHeader origin = new ShapeHeader();
        origin.setShapeType(ShapeType.PolyLineM);
        origin.setRecordNumber(rp.totalWeight());
        origin.setBoundingBox(bounds);

        rp.setOrigin(origin);

        ShpWriter.writeShpFile(rp, filename + ".shp");


        List<IndexRecord> idxRecords = new ArrayList<>();

        // Each record starts after the 50-word header and the records before it, each with its
        // 4-word record header.
        int offset = 50;
        // For two records of 120 and 40 words the entries are (50, 120) and (174, 40), since 50 +
        // 4 + 120 = 174. header.y is the content length stored in each SizedEntry when it was
        // created.
        for (int dd = 0; dd < rp.getSteps().size(); dd++) {
            idxRecords.add(new IndexRecord(offset, rp.getSteps().get(dd).header.y));
            offset += 4 + rp.getSteps().get(dd).header.y;
        }


        WeightedSegmentGroup wsg = new WeightedSegmentGroup();

        wsg.setItems(idxRecords);

        ShapeHeader origin2 = new ShapeHeader();
        origin2.setShapeType(ShapeType.PolyLineM);
        origin2.setRecordNumber(wsg.computeScore());
        origin2.setBoundingBox(bounds);

        wsg.setSegment(origin2);

        ShpWriter.writeShxFile(wsg, filename + ".shx");


        // Uses the same field-string format as the boundary export. The names must match the keys
        // that importJobItemAndJobLocations reads back.
        List<DbfField> dbfFields = new ArrayList<>();

        dbfFields.add(DbfField.fromStringRepresentation("ADDRESS,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("ORDBY,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("TYPE,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("DESC,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("WORKER,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("DATE,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("CENOFF,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("VEHWIDTH,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("OVERLAP,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLONG,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLAT,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("ISDELETED,L,1,0"));
        dbfFields.add(DbfField.fromStringRepresentation("AVGSPD,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("PATHLEN,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("AREA,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("DURATION_I,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("EXTRAS,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("UUID,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("BOUND_UUID,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("LASTMODIF,N,32,0"));

        // importJobItemAndJobLocations reads these keys back into the same setters. CENOFF holds
        // getSpeed(), VEHWIDTH getDepth(), OVERLAP getWidth(), AVGSPD getHeading(), PATHLEN
        // getWeight() and AREA getTolerance().
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ADDRESS", jobItem.getAddress());
        map.put("ORDBY", jobItem.getOrderNumber());
        map.put("TYPE", jobItem.getPartNumber());
        map.put("DESC", jobItem.getOperation());
        map.put("WORKER", jobItem.getNote());
        map.put("DATE", jobItem.getName());
        map.put("CENOFF", new BigDecimal(jobItem.getSpeed()));
        map.put("VEHWIDTH", new BigDecimal(jobItem.getDepth()));
        map.put("OVERLAP", new BigDecimal(jobItem.getWidth()));
        map.put("INITLONG", new BigDecimal(jobItem.getLongitude()));
        map.put("INITLAT", new BigDecimal(jobItem.getLatitude()));
        map.put("ISDELETED", new Boolean(jobItem.isDeleted()));
        map.put("AVGSPD", new BigDecimal(jobItem.getHeading()));
        map.put("PATHLEN", new BigDecimal(jobItem.getWeight()));
        map.put("AREA", new BigDecimal(jobItem.getTolerance()));
        map.put("DURATION_I", new BigDecimal(jobItem.getDurationSeconds()));
        map.put("EXTRAS", jobItem.getComment());
        map.put("UUID", jobItem.getCode());
        map.put("BOUND_UUID", jobItem.getBoundaryUuid());
        map.put("LASTMODIF", new BigDecimal(jobItem.getLastModified()));


        DbfHeader dbf = DbfMetadataUtils.fromFields(dbfFields, DbfFileTypeEnum.FoxBASEPlus1);

        // One row per shape record; the imports reject file sets whose dbf row count differs from
        // the shape record count.
        dbf.setRecordCount(rp.getSteps().size());

        ArrayList<Map<String, Object>> _mapList = new ArrayList<>();
        // The same map object is added once per record, so every row carries identical job
        // attributes.
        for (int dd = 0; dd < rp.getSteps().size(); dd++) {
            _mapList.add(map);
        }


        TaggedMapList tml = new TaggedMapList(dbf, _mapList);

        ShpWriter.writeDbaseFile(tml, filename + ".dbf");
    }



    /**
     * Writes two polygon records: record 1 from getPoints() and record 2 from getOffsetPoints().
     * importObstacleItem reads them back in that order into the same two lists.
     */
    public static void exportObstacleItem(ObstacleItem obstacleItem, String filename) throws IOException {
        if (filename.lastIndexOf('.') > 0) {
            filename = filename.substring(0, filename.lastIndexOf('.'));
        }


        List<DbfField> dbfFields;
        Map<String, Object> map;

        List<IndexRecord> idxRecords;


        idxRecords = new ArrayList<>();
        dbfFields = new ArrayList<>();

        PolygonShape polygon;
        List<PointShapeContent> points = new ArrayList<>();
        SizedEntry polygonEntry;

        PolygonShape polygon2;
        List<PointShapeContent> points2 = new ArrayList<>();
        SizedEntry polygonEntry2;

        RoutePlan rp;
        BoundingBox bounds;
        List<SizedEntry> _items;
        ShapeHeader origin;
        IndexRecord idxRecord1;
        IndexRecord idxRecord2;
        WeightedSegmentGroup wsg;
        ShapeHeader origin2;



        // Same min/max sentinels as exportBoundaryItem, with wLong and wLat ending as the minima.
        double eLong = -9999.9;
        double eLat = -9999.9;
        double wLong = 9999.9;
        double wLat = 9999.9;

        polygon = new PolygonShape();

        for (Location location : obstacleItem.getPoints()) {
            points.add(new PointShapeContent(location.getLongitude(), location.getLatitude()));
            if (location.getLongitude() < wLong) {
                wLong = location.getLongitude();
            }
            if (location.getLongitude() > eLong) {
                eLong = location.getLongitude();
            }
            if (location.getLatitude() < wLat) {
                wLat = location.getLatitude();
            }
            if (location.getLatitude() > eLat) {
                eLat = location.getLatitude();
            }
        }

        bounds = new BoundingBox(wLong, wLat, eLong, eLat);
        polygon.setNumPoints(points.size());
        polygon.setPoints(points);
        polygon.setNumParts(1);
        polygon.setPartIndices(new ArrayList<Integer>(){{add(0);}});
        polygon.setBoundingBox(bounds.toList());



        polygonEntry = new SizedEntry(new IntPair(1, polygon.getContentLength()), polygon);


        // Reset so the second box covers only the offset points and is not widened by the first
        // polygon.
        eLong = -9999.9;
        eLat = -9999.9;
        wLong = 9999.9;
        wLat = 9999.9;

        polygon2 = new PolygonShape();
        points2 = new ArrayList<>();

        for (Location location : obstacleItem.getOffsetPoints()) {
            points2.add(new PointShapeContent(location.getLongitude(), location.getLatitude()));
            if (location.getLongitude() < wLong) {
                wLong = location.getLongitude();
            }
            if (location.getLongitude() > eLong) {
                eLong = location.getLongitude();
            }
            if (location.getLatitude() < wLat) {
                wLat = location.getLatitude();
            }
            if (location.getLatitude() > eLat) {
                eLat = location.getLatitude();
            }
        }

        BoundingBox bounds2 = new BoundingBox(wLong, wLat, eLong, eLat);
        polygon2.setNumPoints(points2.size());
        polygon2.setPoints(points2);
        polygon2.setNumParts(1);
        polygon2.setPartIndices(new ArrayList<Integer>(){{add(0);}});
        polygon2.setBoundingBox(bounds2.toList());



        // Record number 2 follows the first polygon.
        polygonEntry2 = new  SizedEntry(new IntPair(2, polygon2.getContentLength()), polygon2);



        rp = new RoutePlan();

        _items = new ArrayList<SizedEntry>() {};

        _items.add(polygonEntry);
        _items.add(polygonEntry2);

        rp.setSteps(_items);

        origin = new ShapeHeader();
        origin.setShapeType(ShapeType.Polygon);
        origin.setRecordNumber(rp.totalWeight());
        // Both headers take bounds2, which is the box of the offset points alone.
        origin.setBoundingBox(bounds2);

        rp.setOrigin(origin);

        ShpWriter.writeShpFile(rp, filename + ".shp");


        // the second record starts after the header (50 words), the first record and its 4-word record header
        idxRecord1 = new IndexRecord(50, polygon.getContentLength());
        // For example, a first polygon of 88 words puts the second record at 50 + 4 + 88 = 142.
        idxRecord2 = new  IndexRecord(50 + 4 + polygon.getContentLength(), polygon2.getContentLength());

        wsg = new WeightedSegmentGroup();

        wsg.setItems(new ArrayList<IndexRecord>(){{
            add(idxRecord1);
            add(idxRecord2);
        }});

        origin2 = new ShapeHeader();
        origin2.setShapeType(ShapeType.Polygon);
        origin2.setRecordNumber(wsg.computeScore());
        origin2.setBoundingBox(bounds2);

        wsg.setSegment(origin2);

        ShpWriter.writeShxFile(wsg, filename + ".shx");


        dbfFields.add(DbfField.fromStringRepresentation("ADDRESS,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("SDISTANCE,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("TYPE,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLNG,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("INITLAT,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("ISDELETED,L,1,0"));
        dbfFields.add(DbfField.fromStringRepresentation("LASTMODIF,N,32,0"));


        // INITLNG and INITLAT carry getWidth() and getHeight(); importObstacleItem reads them back
        // into setWidth and setHeight.
        map = new LinkedHashMap<>();
        map.put("ADDRESS", obstacleItem.getAddress());
        map.put("SDISTANCE", new BigDecimal(obstacleItem.getOffsetDistance()));
        map.put("TYPE", obstacleItem.getType());
        map.put("INITLNG", new BigDecimal(obstacleItem.getWidth()));
        map.put("INITLAT", new BigDecimal(obstacleItem.getHeight()));
        map.put("ISDELETED", obstacleItem.isDeleted());
        map.put("LASTMODIF", new BigDecimal(obstacleItem.getLastModified()));


        DbfHeader dbf = DbfMetadataUtils.fromFields(dbfFields, DbfFileTypeEnum.FoxBASEPlus1);

        // Two identical rows, one per polygon; the import takes its attributes from row index 1.
        dbf.setRecordCount(2);

        TaggedMapList tml = new TaggedMapList(dbf, new ArrayList<Map<String, Object>>() {{
            add(map);
            add(map);
        }});

        ShpWriter.writeDbaseFile(tml, filename + ".dbf");
    }


    /**
     * Writes the reference points' locations as one PolyLineM record. Point types are not stored;
     * importReferenceLine rebuilds them from the navigation mode and the point order.
     */
    public static void exportReferenceLine(ReferenceLineContainer refLine, String filename) throws IOException {
        if (filename.lastIndexOf('.') > 0) {
            filename = filename.substring(0, filename.lastIndexOf('.'));
        }


        List<SizedEntry> items = new ArrayList<>();

        PolyLineMShape plm = new PolyLineMShape();
        List<PointShapeContent> pscs = new ArrayList<>();



        double eLong = -9999.9;
        double eLat = -9999.9;
        double wLong = 9999.9;
        double wLat = 9999.9;


        for (ReferencePoint referencePoint : refLine.points) {

            pscs.add(new PointShapeContent(referencePoint.location.getLongitude(), referencePoint.location.getLatitude()));
            if (referencePoint.location.getLongitude() < wLong) {
                wLong = referencePoint.location.getLongitude();
            }
            if (referencePoint.location.getLongitude() > eLong) {
                eLong = referencePoint.location.getLongitude();
            }
            if (referencePoint.location.getLatitude() < wLat) {
                wLat = referencePoint.location.getLatitude();
            }
            if (referencePoint.location.getLatitude() > eLat) {
                eLat = referencePoint.location.getLatitude();
            }

        }


        BoundingBox bounds = new BoundingBox(wLong, wLat, eLong, eLat);

        plm.setNumPoints(pscs.size());
        plm.setPoints(pscs);
        plm.setNumParts(1);
        plm.setPartIndices(new ArrayList<Integer>() {{
            add(0);
        }});
        plm.setBoundingBox(bounds.toList());



        // A single record numbered 1; the index entry below reuses the same content length at
        // offset 50.
        items.add(new SizedEntry(new IntPair(1, plm.getContentLength()), plm));

        RoutePlan rp = new RoutePlan();

        rp.setSteps(items);

        ShapeHeader origin = new ShapeHeader();
        origin.setShapeType(ShapeType.PolyLineM);
        origin.setRecordNumber(rp.totalWeight());
        origin.setBoundingBox(bounds);

        rp.setOrigin(origin);

        ShpWriter.writeShpFile(rp, filename + ".shp");


        IndexRecord indexRecord1 = new IndexRecord(50, plm.getContentLength());


        WeightedSegmentGroup wsg = new WeightedSegmentGroup();

        wsg.setItems(new ArrayList<IndexRecord>(){{
            add(indexRecord1);
        }});

        ShapeHeader origin2 = new ShapeHeader();
        origin2.setShapeType(ShapeType.PolyLineM);
        origin2.setRecordNumber(wsg.computeScore());
        origin2.setBoundingBox(bounds);

        wsg.setSegment(origin2);

        ShpWriter.writeShxFile(wsg, filename + ".shx");



        List<DbfField> dbfFields = new ArrayList<>();

        dbfFields.add(DbfField.fromStringRepresentation("NAME,C,80,0"));
        dbfFields.add(DbfField.fromStringRepresentation("NAVIMODE,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("PIVOTOFF,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("SURROUND,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("LASTMODIF,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("CREATDATE,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("JOBID,N,32,0"));
        dbfFields.add(DbfField.fromStringRepresentation("HEADING,N,32,0"));


        Map<String, Object> map = new LinkedHashMap<>();

        // NAVIMODE stores the mode's integer value, which the import turns back through
        // setNavigationModeIndex. PIVOTOFF holds getLength(), SURROUND getSpacing(), and
        // LASTMODIF, CREATDATE and JOBID hold the start, active and current ids.
        map.put("NAME", refLine.getName());
        map.put("NAVIMODE", new BigDecimal(refLine.navigationMode.getValue()));
        map.put("PIVOTOFF", new BigDecimal(refLine.getLength()));
        map.put("SURROUND", new BigDecimal(refLine.getSpacing()));
        map.put("LASTMODIF", new BigDecimal(refLine.getStartId().longValue()));
        map.put("CREATDATE", new BigDecimal(refLine.getActiveId().longValue()));
        map.put("JOBID", new BigDecimal(refLine.getCurrentId().longValue()));
        map.put("HEADING", new BigDecimal(refLine.getHeading().doubleValue()));


        DbfHeader dbf = DbfMetadataUtils.fromFields(dbfFields, DbfFileTypeEnum.FoxBASEPlus1);

        dbf.setRecordCount(1);

        TaggedMapList tml = new TaggedMapList(dbf, new ArrayList<Map<String, Object>>() {{
            add(map);
        }});

        ShpWriter.writeDbaseFile(tml, filename + ".dbf");
    }




    /**
     * Returns the dbf column names in the order the attribute handler lists them. A null thirdPart
     * throws NullPointerException.
     */
    public static List<String> getFieldNames(TripleHolder triple) {
        List<String> ret = new ArrayList<>();

        for (DbfField field : triple.thirdPart.handler.getFields()) {
            ret.add(field.getName());
        }

        return ret;
    }


    /**
     * Strips the extension so ShpReader.readShapeFiles receives the base name shared by the three
     * files; for example, 'zone.shp' becomes 'zone'.
     */
    public static TripleHolder getShapeFiles(String fileName) {
        if (fileName.lastIndexOf('.') > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        TripleHolder ret = ShpReader.readShapeFiles(fileName);

        return ret;
    }


    /**
     * Returns one GpsFix per polygon record, or null when there are none. It throws unless the
     * header says Polygon and the record counts agree. A missing dbf is allowed; area and length
     * are then computed from the points. A record whose attributes fail to convert is left out of
     * the result instead of aborting the import.
     */
    public static ArrayList<GpsFix> importBoundaryItem(TripleHolder triple) throws Exception {
        String error = "";

        if (triple.secondPart.getOrigin().shapeType != ShapeType.Polygon) {
            error = "ShapeFile does not contain Polygon! (ShapeType is: " + triple.secondPart.getOrigin().shapeType.name() + ")";
            throw new Exception(error);
        }

        // thirdPart may be null, so the dbf count is compared only when it exists.
        if (triple.secondPart.getSteps().size() != triple.firstPart.items.size() ||
                (triple.thirdPart != null && triple.secondPart.getSteps().size() != triple.thirdPart.items.size())) {
            error = "Record length mismatch. (shp, shx and dbf files' record lengths are not matching)";
            throw new Exception(error);
        }


        if (triple.secondPart.getSteps().size() > 0) {

            ArrayList<GpsFix> boundaries = new ArrayList<>();


            for (int nn = 0; nn < triple.secondPart.getSteps().size(); nn++) {

                GpsFix boundaryItem = new GpsFix();


                ShapeRecord2 layout = triple.secondPart.getSteps().get(nn).layout;

                List<LatLng> polyPoints = new ArrayList<>();



                // Each record's own type is checked as well as the header's, and one non-polygon
                // record aborts the whole import.
                if (layout.shapeType != ShapeType.Polygon) {
                    error = "Wrong records: ShapeFile contains not only Polygons!";
                    throw new Exception(error);
                }

                PolygonShape pmShape = (PolygonShape)layout;
                for (PointShapeContent psc : pmShape.getPoints()) {

                    Location location = new Location("");
                    location.setLatitude(psc.latitude);
                    location.setLongitude(psc.longitude);

                    boundaryItem.getLocations().add(location);
                    polyPoints.add(new LatLng(psc.latitude, psc.longitude));

                }


                // Without a dbf, the empty map makes every lookup null, so each field below takes
                // its fallback.
                Map<String, Object> map = new HashMap<>();
                if (triple.thirdPart != null) {
                    map = triple.thirdPart.items.get(nn);
                }

                // a record whose attributes cannot be read is skipped
                try {

                    double area = 0;

                    if (map.get("AREA") != null) {
                        area = ((BigDecimal)map.get("AREA")).doubleValue();
                    }
                    else {
                        // computeArea returns square metres, and multiplying by 0.0001 gives
                        // hectares: 25,000 m² becomes 2.5. The result goes into setLatitude, the
                        // same slot the export writes to AREA.
                        area = SphericalUtil.computeArea(polyPoints);
                        area = area * 0.0001;
                    }
                    boundaryItem.setLatitude(area);


                    double length = 0;
                    if (map.get("PATH") != null) {
                        length = ((BigDecimal)map.get("PATH")).doubleValue();
                    }
                    else {
                        // Length in metres along the points in order; the closing edge back to the
                        // first point counts only if the record repeats that point at the end.
                        length = SphericalUtil.computeLength(polyPoints);
                    }
                    boundaryItem.setAccuracy(length);


                    if (map.get("COMMENT") != null) {
                        boundaryItem.setProvider((String)map.get("COMMENT"));
                    }


                    if (map.get("INITLNG") != null) {
                        boundaryItem.setLongitude(((BigDecimal)map.get("INITLNG")).doubleValue());
                    }


                    if (map.get("INITLAT") != null) {
                        boundaryItem.setAltitude( ((BigDecimal)map.get("INITLAT")).doubleValue());
                    }




                    if (map.get("LASTMODIF") != null) {
                        boundaryItem.setLastModified(((BigDecimal)map.get("LASTMODIF")).longValue());
                    }


                    String name = "";

                    if (map.get("ADDRESS") != null) {
                        name = (String)map.get("ADDRESS");
                    }

                    // The fallback is defaultName without '.shp', the 1-based record number and
                    // the area to two decimals. defaultName 'farm.shp', record index 2 and area
                    // 3.14159 give 'farm_3_3.14'. Locale.US keeps the decimal separator a dot.
                    if (name != null && !name.isEmpty()) {
                        boundaryItem.setAddress(name);

                    }
                    else {
                        boundaryItem.setAddress((defaultName.replace(".shp", "")) + "_" + (nn + 1) + "_" + String.format(Locale.US, "%.2f", area));
                    }


                    // A fresh random UUID is assigned on every import; the UUID column written by
                    // exportBoundaryItem is not read.
                    boundaryItem.setName(UUID.randomUUID().toString());

                    boundaries.add(boundaryItem);

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return boundaries;
        }
        else return null;
    }


    /**
     * Runs the one-argument import with defaultName set so unnamed records get names based on it,
     * then resets the field to the empty string.
     */
    public static ArrayList<GpsFix> importBoundaryItem(TripleHolder triple, String defaultName) throws Exception {
        ShapeHelper.defaultName = defaultName;
        ArrayList<GpsFix> ret = importBoundaryItem(triple);
        ShapeHelper.defaultName = "";
        return ret;
    }


    /**
     * Rebuilds one JobItem and one flat list of points from every record in order. PolyLine points
     * are all marked on, while PolyLineM points are on when their Z value is non-zero, matching
     * the 1/0 Z values the export writes. Attributes come only from dbf row 0.
     */
    public static Pair<JobItem, List<LocationItem>> importJobItemAndJobLocations(TripleHolder triple) throws Exception {
        if (triple.secondPart.getOrigin().shapeType != ShapeType.PolyLineM &&
            triple.secondPart.getOrigin().shapeType != ShapeType.PolyLine) {

            throw new Exception("ShapeFiles don't contain PolyLine or PolyLineM records!");
        }

        // thirdPart must be non-null here, because it is dereferenced unconditionally, both in
        // this check and below.
        if (triple.secondPart.getSteps().size() != triple.firstPart.items.size() ||
                triple.secondPart.getSteps().size() != triple.thirdPart.items.size()) {
            throw new Exception("One of the shapefiles has fewer records!");
        }


        JobItem item = new JobItem();
        List<LocationItem> locationItems = new ArrayList<>();

        Integer sz = triple.secondPart.getSteps().size();

        // Runs are concatenated, so the split into records survives only through each point's
        // on/off flag.
        for (int dd = 0; dd < sz; dd++) {
            ShapeRecord2 layout = triple.secondPart.getSteps().get(dd).layout;

            if (layout.shapeType == ShapeType.PolyLine) {
                for (PointShapeContent psc : ((PolylineShape)layout).getPoints()) {
                    locationItems.add(new LocationItem(0L, 0L,
                            psc.longitude, psc.latitude, true));
                }
            }
            else if (layout.shapeType == ShapeType.PolyLineM) {
                PolyLineMShape plm = (PolyLineMShape)layout;

                for (int zz = 0; zz < plm.getNumPoints(); zz++) {
                    PointShapeContent psc = plm.getPoints().get(zz);
                    // Z values are indexed by point position, so the record needs at least
                    // getNumPoints() Z entries.
                    boolean isOn = plm.getZValues().get(zz) != 0;

                    locationItems.add(new LocationItem(0L, 0L,
                            psc.longitude, psc.latitude, isOn));
                }
            }
            else {
                throw new Exception("SHP contains wrong record: not PolyLine or PolyLineM!");
            }
        }

        // For files written by exportJobItemAndJobLocations every row is the same map, so row 0
        // carries all the attributes.
        Map<String, Object> map = triple.thirdPart.items.get(0);

        item.setAddress((String)map.get("ADDRESS"));
        item.setOrderNumber((String)map.get("ORDBY"));
        item.setPartNumber((String)map.get("TYPE"));
        item.setOperation((String)map.get("DESC"));
        item.setNote((String)map.get("WORKER"));
        item.setName((String)map.get("DATE"));
        // Numeric columns are cast straight to BigDecimal and unboxed, so a missing one throws
        // NullPointerException out of the import.
        item.setSpeed(((BigDecimal)map.get("CENOFF")).doubleValue());
        item.setDepth(((BigDecimal)map.get("VEHWIDTH")).doubleValue());
        item.setWidth(((BigDecimal)map.get("OVERLAP")).doubleValue());
        item.setLongitude(((BigDecimal)map.get("INITLONG")).doubleValue());
        item.setLatitude(((BigDecimal)map.get("INITLAT")).doubleValue());
        item.setId(0L);
        item.setHeading(((BigDecimal)map.get("AVGSPD")).doubleValue());
        item.setWeight(((BigDecimal)map.get("PATHLEN")).doubleValue());
        item.setTolerance( ((BigDecimal)map.get("AREA")).doubleValue());
        item.setDurationSeconds(((BigDecimal)map.get("DURATION_I")).intValue());
        item.setComment((String)map.get("EXTRAS"));
        // A new random code is assigned; the stored UUID column is not read.
        item.setCode(UUID.randomUUID().toString());

        // BOUND_UUID is optional; when it is absent the item keeps its default boundary uuid.
        if (map.get("BOUND_UUID") != null) {
            item.setBoundaryUuid(map.get("BOUND_UUID").toString());
        }


        item.setLastModified(((BigDecimal)map.get("LASTMODIF")).longValue());

        return new Pair<JobItem, List<LocationItem>>(item, locationItems);
    }


    /**
     * Rebuilds an obstacle from the first two polygon records, mirroring exportObstacleItem:
     * record 0 gives the points and record 1 the offset points. Returns null for a file with no
     * records.
     */
    public static ObstacleItem importObstacleItem(TripleHolder triple) throws Exception {
        String error = "";

        if (triple.secondPart.getOrigin().shapeType != ShapeType.Polygon) {
            error = "Not a polygon!";
            throw new Exception(error);
        }


        if (triple.secondPart.getSteps().size() != triple.firstPart.items.size() ||
                (triple.thirdPart != null && triple.secondPart.getSteps().size() != triple.thirdPart.items.size())) {
            error = "One of the shapefiles has fewer records!";
            throw new Exception(error);
        }


        if (triple.secondPart.getSteps().size() > 0) {

            ObstacleItem obstacleItem = new ObstacleItem();


            ShapeRecord2 layout = triple.secondPart.getSteps().get(0).layout;

            List<LatLng> polyPoints = new ArrayList<>();



            if (layout.shapeType != ShapeType.Polygon) {
                error = "One record in shape not polygon!";
                throw new Exception(error);
            }

            PolygonShape pmShape = (PolygonShape)layout;
            for (PointShapeContent psc : pmShape.getPoints()) {

                Location location = new Location("");
                location.setLatitude(psc.latitude);
                location.setLongitude(psc.longitude);

                obstacleItem.getPoints().add(location);
                polyPoints.add(new LatLng(psc.latitude, psc.longitude));
            }



            // The second record supplies the offset outline, so the file needs at least two
            // records.
            layout = triple.secondPart.getSteps().get(1).layout;


            if (layout.shapeType != ShapeType.Polygon) {
                error = "One record in shape not polygon!";
                throw new Exception(error);
            }

            pmShape = (PolygonShape)layout;
            for (PointShapeContent psc : pmShape.getPoints()) {

                Location location = new Location("");
                location.setLatitude(psc.latitude);
                location.setLongitude(psc.longitude);

                obstacleItem.getOffsetPoints().add(location);
                polyPoints.add(new LatLng(psc.latitude, psc.longitude));
            }


            String name = "";

            // Attributes come from row 1. Without a dbf the empty map leaves every field unset
            // except the address, which falls back to defaultName.
            Map<String, Object> map = new HashMap<>();
            if (triple.thirdPart != null) {
                map = triple.thirdPart.items.get(1);
            }

            // Conversion failures are swallowed: fields already set are kept and the obstacle is
            // still returned.
            try {
                name = (String)map.get("ADDRESS");
                // A null or empty address falls back to defaultName, which is the empty string
                // unless the two-argument overload set it.
                if (name == null || name.isEmpty()) name = defaultName;
                obstacleItem.setAddress(name);


                if (map.get("SDISTANCE") != null) {
                    obstacleItem.setOffsetDistance(((BigDecimal)map.get("SDISTANCE")).doubleValue());
                }
                if (map.get("TYPE") != null) {
                    obstacleItem.setType((String)map.get("TYPE"));
                }
                if (map.get("INITLNG") != null) {
                    obstacleItem.setWidth(((BigDecimal)map.get("INITLNG")).doubleValue());
                }
                if (map.get("INITLAT") != null) {
                    obstacleItem.setHeight(((BigDecimal)map.get("INITLAT")).doubleValue());
                }
                if (map.get("LASTMODIF") != null) {
                    obstacleItem.setLastModified(((BigDecimal)map.get("LASTMODIF")).longValue());
                }
            }
            catch (Exception ex) {}


            return obstacleItem;
        }
        else return null;
    }


    /**
     * Same wrapper pattern as the boundary overload: defaultName is set for the call and reset
     * afterwards.
     */
    public static ObstacleItem importObstacleItem(TripleHolder triple, String defaultName) throws Exception {
        ShapeHelper.defaultName = defaultName;
        ObstacleItem ret = importObstacleItem(triple);
        ShapeHelper.defaultName = "";
        return ret;
    }


    /**
     * Rebuilds a reference line from dbf row 0 and the first shape record only, then assigns point
     * types from the restored navigation mode. Returns null when there are no records.
     */
    public static ReferenceLineContainer importReferenceLine(TripleHolder triple, Context context) throws Exception {
        String error = "";

        if (triple.secondPart.getOrigin().shapeType != ShapeType.PolyLineM &&
                triple.secondPart.getOrigin().shapeType != ShapeType.PolyLine) {
            error = "ShapeFile does not contain PolyLineM! (ShapeType is: " + triple.secondPart.getOrigin().shapeType.name() + ")";
            throw new Exception(error);
        }

        if (triple.secondPart.getSteps().size() != triple.firstPart.items.size() ||
                (triple.thirdPart != null && triple.secondPart.getSteps().size() != triple.thirdPart.items.size())) {
            error = "Record length mismatch. (shp, shx and dbf files' record lengths are not matching)";
            throw new Exception(error);
        }


        if (triple.secondPart.getSteps().size() > 0) {

            ReferenceLineContainer refLine = new ReferenceLineContainer();


            Map<String, Object> map = new HashMap<>();
            if (triple.thirdPart != null) {
                map = triple.thirdPart.items.get(0);
            }

            // Attribute conversion errors are printed and ignored, so the geometry below is still
            // read, keeping whatever fields were already set.
            try {

                String name = (String)map.get("NAME");
                // Only an exact empty string falls back to defaultName; a missing NAME column
                // leaves name null, and null is passed through.
                refLine.setName("".equals(name) ? defaultName : name);

                if (map.get("NAVIMODE") != null) {
                    refLine.setNavigationModeIndex(((BigDecimal)(map.get("NAVIMODE"))).intValue());
                }
                if (map.get("PIVOTOFF") != null) {
                    refLine.setLength(((BigDecimal)map.get("PIVOTOFF")).doubleValue());
                }
                // setSpacing receives intValue(), so a stored 2.7 becomes 2.
                if (map.get("SURROUND") != null) {
                    refLine.setSpacing(((BigDecimal)map.get("SURROUND")).intValue());
                }
                if (map.get("LASTMODIF") != null) {
                    // The stored LASTMODIF value is not used; its presence alone sets the start id
                    // to the current time in milliseconds.
                    refLine.setStartId(System.currentTimeMillis());
                }
                if (map.get("CREATDATE") != null) {
                    // CREATDATE, which the export fills from getActiveId(), goes into the end id
                    // here.
                    refLine.setEndId(((BigDecimal)map.get("CREATDATE")).longValue());
                }
                if (map.get("JOBID") != null) {
                    refLine.setCurrentId(((BigDecimal)map.get("JOBID")).longValue());
                }
                if (map.get("HEADING") != null) {
                    refLine.setHeading(((BigDecimal)map.get("HEADING")).doubleValue());
                }

            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            ShapeRecord2 layout = triple.secondPart.getSteps().get(0).layout;

            // Only PolyLineM records are accepted here, so a file whose header passed the check as
            // PolyLine is rejected at this point. Records after the first are ignored.
            if (layout.shapeType != ShapeType.PolyLineM) {
                error = "Wrong records: ShapeFile contains not only PolylineMs!";
                throw new Exception(error);
            }

            PolyLineMShape polyLine = (PolyLineMShape)layout;


            List<Location> polyLocations = new ArrayList<>();
            List<PointShapeContent> points = polyLine.getPoints();

            for (int ii = 0; ii < points.size(); ii++) {
                Location location = new Location("");
                location.setLatitude(points.get(ii).latitude);
                location.setLongitude(points.get(ii).longitude);

                polyLocations.add(location);
            }

            List<ReferencePoint> referencePoints = new ArrayList<>();

            // The curve modes keep every point: the first becomes A, the last B, and all others
            // inner points, so 4 points give A, inner, inner, B. A single point becomes A because
            // the index-0 test comes first.
            if (refLine.getNavigationMode().getValue() == NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue() ||
                refLine.getNavigationMode().getValue() == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING.getValue() ||
                refLine.getNavigationMode().getValue() == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue())  {

                for (int ii = 0; ii < polyLocations.size(); ii++) {
                    ReferencePoint referencePoint = new ReferencePoint();

                    referencePoint.location = polyLocations.get(ii);



                    referencePoint.type = ii == 0 ? NavigationPointType.NAVIGATION_REF_A_POINT :
                                            ii == polyLocations.size() - 1 ? NavigationPointType.NAVIGATION_REF_B_POINT :
                                                                             NavigationPointType.NAVIGATION_REF_INNER_POINT;
                    referencePoints.add(referencePoint);
                }

            }
            else {

                //---- A

                ReferencePoint referencePointA = new ReferencePoint();
                // Other modes keep at most three points: 1 point gives A only, 2 give A and B, and
                // 3 or more give A, B and C from points 0, 1 and 2, dropping the rest.
                referencePointA.location = polyLocations.get(0);
                referencePointA.type = NavigationPointType.NAVIGATION_REF_A_POINT;

                referencePoints.add(referencePointA);


                if (polyLocations.size() == 2) {
                    ReferencePoint referencePointB = new ReferencePoint();
                    referencePointB.location = polyLocations.get(1);
                    referencePointB.type = NavigationPointType.NAVIGATION_REF_B_POINT;
                    referencePoints.add(referencePointB);
                }
                else if (polyLocations.size() > 1) {
                    ReferencePoint referencePointB = new ReferencePoint();
                    referencePointB.location = polyLocations.get(1);
                    referencePointB.type = NavigationPointType.NAVIGATION_REF_B_POINT;
                    referencePoints.add(referencePointB);


                    ReferencePoint referencePointC = new ReferencePoint();
                    referencePointC.location = polyLocations.get(2);
                    referencePointC.type = NavigationPointType.NAVIGATION_REF_C_POINT;
                    referencePoints.add(referencePointC);
                }

            }

            refLine.points = referencePoints;


            return refLine;
        }
        else return null;
    }



    /**
     * Sets defaultName for the duration of the call so an empty NAME falls back to it, then resets
     * it to the empty string.
     */
    public static ReferenceLineContainer importReferenceLine(TripleHolder triple, String defaultName, Context context) throws Exception {
        ShapeHelper.defaultName = defaultName;
        ReferenceLineContainer ret = importReferenceLine(triple, context);
        ShapeHelper.defaultName = "";
        return ret;
    }



    /**
     * Builds an annotation from a polygon file. Its text is the dbf name, and each record becomes
     * a FieldSection whose value is parsed from the keyName column and whose track points are the
     * polygon's vertices. The dbf is required.
     */
    public static Annotation2 importShapeInfoObject(TripleHolder triple, String keyName) throws Exception {

        Annotation2 annotation = new Annotation2(0L);
        String error = "";

        if (triple.secondPart.getOrigin().shapeType != ShapeType.Polygon) {
            error = "Not a polygon!";
            throw new Exception(error);
        }

        annotation.setText(triple.thirdPart.name);


        if (triple.secondPart.getSteps().size() != triple.firstPart.items.size() ||
                triple.secondPart.getSteps().size() != triple.thirdPart.items.size()) {
            error = "One of the shapefiles has fewer records!";
            throw new Exception(error);
        }

        List<FieldSection> fieldSections = new ArrayList<>();

        for (int nn = 0; nn < triple.secondPart.getSteps().size(); nn++) {

            // The column value is turned into text and parsed as a double, so a BigDecimal 12.5
            // becomes 12.5. A missing column throws NullPointerException, and non-numeric text
            // throws NumberFormatException.
            FieldSection fieldSection = new FieldSection(0L, Double.valueOf(triple.thirdPart.items.get(nn).get(keyName).toString()));

            List<TrackPoint> trackPoints = new ArrayList<>();


            ShapeRecord2 layout = triple.secondPart.getSteps().get(nn).layout;



            if (layout.shapeType != ShapeType.Polygon) {
                error = "One cell inside polygon is not polygon!";
                throw new Exception(error);
            }

            PolygonShape pmShape = (PolygonShape)layout;
            for (PointShapeContent psc : pmShape.getPoints()) {

                // Vertices are stored with a zero id and a zero fourth value; only longitude and
                // latitude are carried over.
                TrackPoint trackPoint = new TrackPoint(0L, psc.longitude, psc.latitude, 0D);
                trackPoints.add(trackPoint);
            }


            fieldSection.setItems(trackPoints);

            fieldSections.add(fieldSection);
        }

        annotation.setChildren(fieldSections);


        return annotation;
    }

}
