/*
 * Reads a shapefile, takes one named attribute column as each record's numeric value, and splits
 * each record's points into closed rings. A ring ends wherever a point repeats the ring's first
 * point. loadShapes builds the container of ring sections plus the sorted set of values.
 * drawNextPolygon then draws one section per call: it converts the points to local meter XML and
 * picks a color and height from where the value sits between the set's minimum and maximum. Each
 * drawn area's index and RGB are recorded so findColorByIndex can return them later.
 */
package hu.ralnovik.shapeloader;

import android.location.Location;
import android.util.Log;

import com.privotor.display.S3GlobalDefinitions;

import diewald_shapeFile.files.dbf.DBF_Field;

import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.openawt.Color;
import math.geom2d.Point2D;

import unnamed.Annotation2;
import unnamed.FieldSection;
import unnamed.Quadruple;
import unnamed.RgbColor;
import unnamed.ShapeFileReader;
import unnamed.ShapeRecord3;
import unnamed.TrackPoint;

public class ShapeLoader {

    public ShapeFileReader shapeFileReader;
    public Annotation2 shapeFile;
    /**
     * As a set it drops duplicate values. Its first and last elements are the range used by
     * calculateColor and calculateHeight, so it must not be empty when those run.
     */
    public SortedSet<Double> sortedValues; // értékek, szín és magasság számításhoz
    public List<Polygon> polygons;
    public int polygonCount = 0;

    public boolean useNamedObjects = false;

    public ShapeLoader(ShapeFileReader reader){
        this.shapeFileReader = reader;
        sortedValues = new TreeSet<Double>();
        // drawnAreas is created only here and no reset clears it, so its entries build up across
        // shape files.
        drawnAreas = new ArrayList<>();
    }

    public void setShapeFile(Annotation2 annotation){
        this.shapeFile = annotation;
        sortedValues = new TreeSet<Double>();
        // Only this method creates the polygons list, so it must run before drawPolygon iterates
        // it.
        polygons = new ArrayList<>();
        polygonCount = 0;
        // drawnIndex is not reset, so area names and drawnAreas indices keep counting up across
        // files.
        nextPolygonIndex = 0;
        if (annotation != null)
            for (FieldSection section : annotation.getChildren()){
                // Each section's getLength() is used as its value, the same value drawPolygon
                // reads.
                sortedValues.add(section.getLength());
            }
    }

    /**
     * Blends green to yellow below the midpoint of min and max, and yellow to red above it. The
     * midpoint itself is pure yellow. With min 0 and max 10 the midpoint is 5, so value 2.5 gives
     * percent 0.5, an even mix of green and yellow. When all values are equal, the value equals
     * the midpoint and neither division runs.
     */
    public static Color calculateColor(double value, SortedSet<Double> sorted) {
        double min = sorted.first(),
                max = sorted.last();
        Color firstColor = Color.GREEN,
                secondColor = Color.parse("#FFFF00"), // sárga
                thirdColor = Color.RED;
        double avg = (min+max) / 2f;

        if (value != avg) {
            if (value < avg) {
                double percent = (value - min)/(avg-min);
                // avg is reused here as the weight of the lower color, 1 - percent.
                avg = 1f - percent;
                int r = (int)(avg*firstColor.getRed() + percent*secondColor.getRed());
                int g = (int) (avg * firstColor.getGreen() + percent * secondColor.getGreen());
                int b = (int) (avg * firstColor.getBlue() + percent * secondColor.getBlue());
                secondColor = new Color(r, g, b);
            } else {
                double percent = (value-avg)/(max-avg);
                avg = 1f - percent;
                int r = (int)(avg*secondColor.getRed() + percent*thirdColor.getRed());
                int g = (int) (avg * secondColor.getGreen() + percent * thirdColor.getGreen());
                int b = (int) (avg * secondColor.getBlue() + percent * thirdColor.getBlue());
                secondColor = new Color(r, g, b);
            }
        }

        // Alpha 204 is 80% of 255.
        return new Color(secondColor.getRed(), secondColor.getGreen(), secondColor.getBlue(), 204);
    }

    /**
     * Uses the same two-segment split as calculateColor, mapping min, midpoint and max to 0.44,
     * 0.48 and 0.52. With min 0 and max 10, value 7.5 gives percent 0.5, so the height is 0.5*0.48
     * + 0.5*0.52 = 0.50.
     */
    public static double calculateHeight(double value, SortedSet<Double> sorted) {
        double min = sorted.first(),
               max = sorted.last(),
               avg = (min+max)/2f;

        float low = 0.44f,
              standard = 0.48f,
              high = 0.52f;

        double height = standard;
        if (value != avg) {
            if (value < avg) {
                double percent = (value - min)/(avg-min);
                height = (1f - percent)*low + percent*standard;
            } else {
                double percent = (value-avg)/(max-avg);
                height = (1f - percent)*standard + percent*high;
            }
        }

        return height;
    }

    /**
     * Converts locations to local meter points and writes them as <C n x z> elements, with the
     * meter y in the z attribute. The first point is then written twice more to close the curve:
     * three points give n 0, 1, 2, then 3 and 4 both at the first point. A null or empty list
     * returns "".
     */
    public static String createXmlText(List<Location> shapeCurve, Location myLocation) {
        String szoveg = "";
        List<Point2D> curveCoords = new ArrayList<Point2D>();
        Point2D p2DPovious = null;
        if ((null != shapeCurve) && (shapeCurve.size() > 0))
        {
            StringBuilder szovegS = new StringBuilder();
            szovegS.append("<CURVE-COORDS>");
            for (int i = 0; i < shapeCurve.size(); i++)
            {
                //Ha még nem állítottuk be az origót
                if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null){
                    if(myLocation != null){
                        MeterCoordinateSystemCalculator.getInstance().updateFromLocation(myLocation);
                    } else {
                        if((NavigationVariablesSingleton.getInstance() != null) && (NavigationVariablesSingleton.getInstance().getLocation() != null)){
                            MeterCoordinateSystemCalculator.getInstance().updateFromLocation(NavigationVariablesSingleton.getInstance().getLocation());
                        } else {
                            MeterCoordinateSystemCalculator.getInstance().updateFromLocation(shapeCurve.get(i));
                        }
                    }
                }
                Point2D p2D = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(shapeCurve.get(i).getLatitude(), shapeCurve.get(i).getLongitude());
                curveCoords.add(p2D);

                // Első pont megjegyzése, ezzel zárul a görbe
                if (p2DPovious == null)
                    p2DPovious = p2D;

                    // This append runs for every point, not only the first, despite the
                    // indentation.
                    szovegS.append(	"<C n=\"" + (i) + "\" x=\"" + String.format("%.3f", p2D.x()) + "\" z=\"" + String.format("%.3f", p2D.y())+ "\"/>\n");
            }
            int cc = shapeCurve.size();
            szovegS.append(	"<C n=\"" + cc + "\" x=\"" + String.format("%.3f", p2DPovious.x()) + "\" z=\"" + String.format("%.3f", p2DPovious.y())+ "\"/>\n");
            cc++;
            szovegS.append(	"<C n=\"" + cc + "\" x=\"" + String.format("%.3f", p2DPovious.x()) + "\" z=\"" + String.format("%.3f", p2DPovious.y())+ "\"/>\n");

            szovegS.append("</CURVE-COORDS>");
            szoveg = szovegS.toString();
            // String.format follows the default locale, which may use a decimal comma. The replace
            // makes every number use a dot.
            szoveg = szoveg.replace(',', '.');
        }

        return szoveg;
    }

    /**
     * Draws at most one section per call and moves the cursor forward. It does nothing once every
     * section is drawn or when no file is set.
     */
    public void drawNextPolygon(Location location){
        if ((shapeFile != null) && (shapeFile.getChildren().size()>nextPolygonIndex)){
            drawPolygon(shapeFile.getChildren().get(nextPolygonIndex), nextPolygonIndex, location);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            nextPolygonIndex++;
        }
    }

    public void clearAreas(){
        // "SHPPOLY_" is the prefix shared by both name forms built in drawPolygon.
        S3GlobalDefinitions.onDeleteNamedObjects("SHPPOLY_");
    }

    public int drawnIndex = 0;
    public int nextPolygonIndex = 0;

    public List<Quadruple<Integer, Integer, Integer, Integer>> drawnAreas;

    /**
     * A linear search through drawnAreas by drawn index. It returns the first match, or null when
     * that index was never drawn.
     */
    public RgbColor<Integer, Integer, Integer> findColorByIndex(int polygonIndex){
        for (Quadruple<Integer, Integer, Integer, Integer> polygon : drawnAreas){
            if (polygonIndex == polygon.first){
                return new RgbColor<Integer, Integer, Integer>(polygon.second, polygon.third, polygon.fourth);
            }
        }
        return null;
    }


    public void drawPolygon(FieldSection polygon, long polygonIndex, Location currentLocation){
        Color color;
        int red, green, blue, alpha=175;
        double value = polygon.getLength();
        List<Location> locations = new ArrayList<Location>();
        // Each point's X becomes the latitude, its Y the longitude and its Z the altitude.
        for (TrackPoint point : polygon.getItems()){
            Location loc = new Location("Provider");
            loc.setAltitude(point.getZ());
            loc.setLongitude(point.getY());
            loc.setLatitude(point.getX());
            locations.add(loc);
        }
        String coordinates = createXmlText(locations, currentLocation);
        Log.i("Traktor-SHP",coordinates);
        int visibility = S3GlobalDefinitions.ENABLE;
        Polygon drawnPolys = null;
        for (Polygon pol : polygons){
            // Finds the existing group whose value is within 0.001 of this one. If several match,
            // the last one wins.
            if (GeneralCalculations.equals(pol.value, value, 0.001)){
                drawnPolys = pol;
            }
        }

        // van tartalom
        if (!coordinates.equals("")) {
            // szín meghatározása szükséges
            if (polygon.getName()==null || polygon.getName().isEmpty())
                color = calculateColor(value, sortedValues);
            else
                color=Color.parse(polygon.getName());

            // magasság meghatározása //
            double height  = calculateHeight(value, sortedValues);
            Log.i("Traktor-SHP", "Polygon height: "+ String.format("%.5f",height));

            red = color.getRed();
            green = color.getGreen();
            blue = color.getBlue();

            // In named mode each distinct value gets one group prefix, for example "SHPPOLY_0_".
            // Areas are then named prefix plus drawnIndex, such as "SHPPOLY_0_12", and drawn with
            // DISABLE. Otherwise the name is "SHPPOLY__12" and the area is drawn with ENABLE.
            if (drawnPolys==null && useNamedObjects) {
                drawnPolys = new Polygon("SHPPOLY_" + polygonCount + "_", value, red, green, blue, 175);
                polygons.add(drawnPolys);
                polygonCount++;
            }

            String polygonName = useNamedObjects ? (drawnPolys.name + drawnIndex) : ("SHPPOLY__" + drawnIndex);
            visibility = useNamedObjects ? S3GlobalDefinitions.DISABLE : S3GlobalDefinitions.ENABLE;
            FileLog.d("Traktor-SHP", polygonName +";" + String.valueOf(value)+";"+ String.valueOf(red) + "," + String.valueOf(green) + "," + String.valueOf(blue) + ", height: " + String.valueOf(height));
            // The alpha passed here is 175, not the 204 that calculateColor puts on the color.
            S3GlobalDefinitions.onDrawArea(polygonName, coordinates, value, polygonIndex, height, red, green, blue, alpha, visibility);
            // Recorded under the same drawnIndex that went into the area name, which is the index
            // findColorByIndex looks up.
            drawnAreas.add(new Quadruple<>(drawnIndex, red, green, blue));
            Log.i("Traktor-SHP", "PolygonIndex: " + polygonIndex + ", Height: " + String.format("%.5f",height) + "\n" + coordinates);
            drawnIndex++;
        }
    }


    /**
     * Returns the new container, or null when there is no reader or any step throws. It does not
     * reset polygons, nextPolygonIndex or drawnIndex; setShapeFile does most of that.
     */
    public Annotation2 loadShapes(String fieldName){
        try {

            if (shapeFileReader == null){
                FileLog.e("Traktor-SHP", "No shapefile provided!");
                return null;
            }

            sortedValues = new TreeSet<Double>();
            FieldSection fieldSection = null;
            TrackPoint previousVector = null;

            shapeFile = new Annotation2(0);
            List<FieldSection> children = new ArrayList<>();

            int recordCount = shapeFileReader.getRecordCount();
            DBF_Field[] fields = shapeFileReader.getFields();

            // An unmatched field name leaves this at -1, so every record's column stays "".
            int fieldIndex = -1;

            for (int i =0; i<fields.length;i++) {
                if (fields[i].getName().equals(fieldName)){
                    fieldIndex = fields[i].getIndex();
                    break;
                }
            }

            // The first pass only fills sortedValues, so the value range is complete before any
            // section is built.
            for (int i = 0; i < recordCount; i++) {
                // record by index (Shape)
                String[] data = shapeFileReader.getRecordData(i);
                if ((fieldIndex != -1) && (data.length >= fieldIndex)) {
                    String item = data[fieldIndex].trim();

                        sortedValues.add(new Double(item));
                }
            }

            for (int i = 0; i < recordCount; i++) {

                // record by index (Shape)
                ShapeRecord3 shape = shapeFileReader.getShape(i);
                String[] data = shapeFileReader.getRecordData(i);

                String column = "";
                if ((fieldIndex != -1) && (data.length >= fieldIndex)){
                    column = data[fieldIndex].trim();
                }

                // A value that is not a number throws here. The catch below then returns null.
                fieldSection = new FieldSection(0, new Double(column));
                List<TrackPoint> items = new ArrayList<>();

                // The first two coordinates are passed to TrackPoint swapped, as p[1] then p[0].
                for (double p[] : shape.getPoints()) {
                    if (previousVector == null){
                        // if start with first vector
                        previousVector = new TrackPoint(0, p[1], p[0], p[2]);
                        items.add(previousVector);
                    } else {
                        // Ha nem első pont

                        // Nem egy helyen vagyunk azaz összeköthetjük őket
                        TrackPoint displayedCoordinate = new TrackPoint(0, p[1], p[0], p[2]);
                        // previousVector holds the ring's first point. A point equal to it closes
                        // the ring: the closing point is kept, the section is saved, and a new
                        // section with the same value starts.
                        if (!displayedCoordinate.sameAs(previousVector)){
                            items.add(displayedCoordinate);
                        } else {
                            // If creates polygon
                            items.add(displayedCoordinate);
                            // FieldSection szegmentkész
                            fieldSection.setItems(items);

                            // Add polygon to polygons Sum List
                            children.add(fieldSection);

                            // Reset polygomItemList to collect another polygon
                            fieldSection =  new FieldSection(0, new Double(column));
                            items = new ArrayList<>();

                            previousVector = null;
                        }
                    }
                }

                // Reset for each record so a ring never joins points from two records. Points of a
                // ring that never closed are dropped along with items.
                previousVector = null;
            }

                // Rings from every record end up in one flat list of sections.
                shapeFile.setChildren(children);

        } catch (Exception e) {
            e.printStackTrace();
            hu.ralnovik.sync.FileLog.d("ShapeLoader", "Fatal Exception!");
            shapeFile = null;
        }

        return shapeFile;
    }

    /**
     * The result is sized from getFieldCount, but it is filled from the getFields array in that
     * array's order.
     */
    public String[] getFieldNames() {
        String[] result = new String[shapeFileReader.getFieldCount()];
        DBF_Field[] fields = shapeFileReader.getFields();
        int fieldIndex = 0;
        for (int i =0;i<fields.length;i++) {
            result[fieldIndex] = fields[i].getName();
            fieldIndex++;
        }
        return result;
    }

    /**
     * Names a group of drawn areas that share one value. Only the name and value are kept.
     */
    public class Polygon{
        public String name;
        public Double value;
        public Polygon(String name, Double value, int red, int green, int blue, int alpha) {
            this.name = name;
            this.value = value;
        }
    }
}
