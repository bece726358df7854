package hu.ralnovik.map.polygon;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

/**
 * Points and markers are parallel lists. Entry i of each is the same vertex or midpoint, so every
 * add and remove must change both at the same index.
 */
public class Shape {
    public List<LatLng> points;
    public List<Marker> markers;
    public Polygon polygon;
    public long timestamp;

    public Shape(){
        this.points = new ArrayList<LatLng>();
        this.markers = new ArrayList<Marker>();
    }


    /**
     * A sokszog kialakitasaert felelos fuggveny.
     */
    public void addPoint(LatLng point){
        // Past three entries, the last one is the closing midpoint back to the first vertex. It is
        // dropped here and rebuilt after the new vertex. Example: clicks A, B, C give [A, mAB, B,
        // mBC, C, mCA]. Adding D removes mCA, and the list ends with C, mCD, D, mDA.
        if (points.size() > 3) {
            removeLastPoint();
        }
        if (points.size() > 0) {
            addMidpointToEnd(point);
        }
        addPointWithMarker(point);
        // ha toroltuk az utolso pontot, visszakell hozni
        if (points.size() > 3) {
            // With only A, mAB, B (three entries) there is no closing midpoint yet.
            addClosingMidpoint(point);

        }
        if(polygon != null) {
            // ha mar kirajzoltuk, csak szerkesztjuk
            polygon.setPoints(this.points);
        }else {
            // ha meg nem rajzoltuk, ujra kirajzoljuk
            refresh();
        }
    }

    /**
     * Csak leveszi az utolso pontot, nem frissit, azt a szulo vegzi.
     */
    public void removeLastPoint(){
        // Throws IndexOutOfBoundsException when points is empty; only the marker removal below is
        // guarded.
        this.points.remove(points.size() - 1);
        // Ha van utolso marker, torli. A try-catch az utolso markerek egyszerubb kezeleset segiti.
        // Ha nem lenne az eppen utolso objektum, csak IndexOutOfBound exception.
        try {
            this.markers.get(markers.size() - 1).remove();
            this.markers.remove(markers.size() - 1);
        } catch (IndexOutOfBoundsException e) { }
    }

    /**
     * Csak hozzaadja a pont a poligonhoz, nem nezi meg se a merethatarokat, se a MARKER-tulajdonsagu pontokat, azt a szulo vegzi.
     * @param point
     */
    public void appendPoint(LatLng point){
        addPlainPoint(point,false);
        if(polygon != null) {
            // ha mar kirajzoltuk, csak szerkesztjuk
            polygon.setPoints(this.points);
        }else {
            // ha meg nem rajzoltuk, ujra kirajzoljuk
            refresh();
        }
    }

    /**
     * Kitorli a marker elotti es utani pontot, a markereikkel egyutt.
     * A fuggveny utan frissitest meg kell forditon.
     * @param marker
     */
    public void removeMarker(Marker marker){
        // The next neighbour is looked up again after the previous one is removed, so it is still
        // the entry right after the marker.
        removePreviousPoint(marker);
        removeNextPoint(marker);
    }

    /**
     * A fuggveny utan frissitest meg kell forditon.
     * @param marker
     */
    public void removePreviousPoint (Marker marker){
        // The marker must be in the list. Neighbours wrap around, so the first entry's previous
        // neighbour is the last entry.
        Marker markerToremove = getPreviousMarker(marker);
        // Removal is by value: the first point equal to this position goes, which is not the
        // marker's index if two entries share a position.
        getPoints().remove(markerToremove.getPosition());
        getMarkers().remove(markerToremove);
        markerToremove.remove();
    }

    /**
     * A fuggveny utan frissitest meg kell forditon.
     * @param marker
     */
    public void removeNextPoint (Marker marker){
        Marker markerToremove = getNextMarker(marker);
        getPoints().remove(markerToremove.getPosition());
        getMarkers().remove(markerToremove);
        markerToremove.remove();
    }

    /**
     * Leveszi az adott indexu pontot es markerjet, nem frissit.
     * @param index
     */
    public void removePoint(int index) {
        // The map marker is removed before its list entry; both lists then drop the same index to
        // stay aligned.
        markers.get(index).remove();
        points.remove(index);
        markers.remove(index);
    }

    /**
     * Csak a MARKER poziciojat allitja be, nem frissit.
     * @param index
     * @param point
     * @param moving
     */
    public void moveMarker(int index, LatLng point, boolean moving) {
        // Only the map marker moves; the stored point and the polygon stay as they are until
        // setPoint.
        markers.get(index).setPosition(point);
    }

    /**
     * Atallitja az adott indexu pontot, majd ujrarajzolja a sokszoget.
     * @param point
     */
    public void setPoint(int index, LatLng point, boolean isMoving) {
        this.points.set(index, point);
        if(isMoving){
            if (polygon != null) {
                polygon.setPoints(this.points);
            }
        }
        // Redraws whether or not isMoving is set.
        refresh();
    }

    /**
     * Csak hozzaadja a MARKER-t a poligonhoz, nem frissit, azt a szulo vegzi.
     * @param point
     */
    public void addPointWithMarker(LatLng point) {
        points.add((point));
        Marker m = Drawing.addMarker(point);
        markers.add(m);
    }

    /**
     * Csak hozzaadja a pontot a poligonhoz, nem frissit, azt a szulo vegzi.
     * @param point
     * @param midPoint
     */
    public void addPlainPoint(LatLng point, boolean midPoint) {
        points.add(point);
        markers.add(Drawing.addMarker(point, false));
    }

    /**
     * Az utolso pont es az uj pont koze MID pontot tesz, nem frissit.
     * @param point
     */
    public void addMidpointToEnd(LatLng point) {
        // Needs at least one point; addPoint only calls this when the list is not empty.
        points.add(getMidPoint(points.get(points.size() - 1), point));
        markers.add(Drawing.addMidMarker(points.get(points.size() - 1)));
    }

    /**
     * Az uj pont es az elso pont koze zaro MID pontot tesz, nem frissit.
     * @param point
     */
    public void addClosingMidpoint(LatLng point) {
        // point is the newest vertex. The midpoint closes the ring back to entry 0, so the list
        // must not be empty.
        points.add(getMidPoint(point, points.get(0)));
        markers.add(Drawing.addMidMarker(points.get(points.size() - 1)));
    }

    /**
     * Torli es ujrarajzolja a sokszoget.
     */
    public void refresh(){
        // clearPolygon leaves the field set. draw replaces it, with null if drawPolygon returns
        // null, and then the next addPoint redraws instead of editing.
        clearPolygon();
        draw();
    }

    public final void clearPolygon(){
        if(polygon != null) {
            polygon.remove();
        }
    }

    /**
     * Kirajzolja a sokszoget.
     */
    public void draw(){
        // Both colours use the same RGB; the first has alpha 100 of 255, the second is opaque.
        Polygon po = Drawing.drawPolygon(this.points, Color.argb(100, 255, 215, 0), Color.argb(255, 255, 215, 0), 7);
        polygon = po;
        if (po != null) {
            // The overlay's tag is this shape's timestamp, which ties a drawn overlay back to its
            // shape.
            po.setTag(getTimestamp());
            polygon.setStrokeWidth(3.0F);
        }
    }
    /**
     * A sokszog terulete hektarban.
     */
    public double getArea() {
        // computeArea gives square metres and 0.0001 converts to hectares, so 25,000 m² gives 2.5.
        return SphericalUtil.computeArea(getPoints()) * 0.0001;
    }

    public long getTimestamp(){
        return this.timestamp;
    }

    public void setTimestamp(long newTimestamp){
        this.timestamp = newTimestamp;
    }

    /**
     * Listara konvertalja a pontjait. Neki nem kell marker, ezert csak a pozicioja jon belole.
     */
    public List<Location> getLocations() {
        List<Location> locations = new ArrayList<Location>();
        Location temp;

        for (LatLng l : points) {
            // Only latitude and longitude are set and the provider is empty. Midpoints are
            // included like vertices.
            temp = new Location("");

            temp.setLatitude(l.latitude);
            temp.setLongitude(l.longitude);
            locations.add(temp);
        }

        return locations;
    }

    public List<Marker> getMarkers(){
        return this.markers;
    }

    public List<LatLng> getPoints() {
        return this.points;
    }

    public Marker getNextMarker(Marker fromHere){
        int index = getMarkers().indexOf(fromHere);
        // Wraps: the last entry's next neighbour is entry 0. An empty list throws.
        return (index == getMarkers().size() - 1) ? getMarkers().get(0) : getMarkers().get(index + 1);

    }
    public Marker getPreviousMarker(Marker fromHere){
        int index = getMarkers().indexOf(fromHere);
        // Wraps: entry 0's previous neighbour is the last entry. A marker not in the list gives
        // index -1, and get(-2) throws.
        return (index == 0) ? getMarkers().get(getMarkers().size() - 1) : getMarkers().get(index - 1);
    }

    /**
     * maga a 2 pont kozti atlagot adja vissza
     */
    public static LatLng getMidPoint(LatLng p1, LatLng p2) {
        //convert to radians
        double lat1 = Math.toRadians(p1.latitude);
        double lon1 = Math.toRadians(p1.longitude);
        double lat2 = Math.toRadians(p2.latitude);
        double lon2 = Math.toRadians(p2.longitude);

        // Each point becomes a unit vector. The average of the two vectors, turned back into
        // latitude and longitude, is the great-circle midpoint. Example: (0, 0) and (0, 90) give x
        // 0.5, y 0.5, z 0, so (0, 45). Antipodal points average to about the zero vector and give
        // no meaningful result.
        double x = (Math.cos(lat1) * Math.cos(lon1) + Math.cos(lat2) * Math.cos(lon2)) / 2.0;
        double y = (Math.cos(lat1) * Math.sin(lon1) + Math.cos(lat2) * Math.sin(lon2)) / 2.0;
        double z = (Math.sin(lat1) + Math.sin(lat2)) / 2.0;

        double lat = Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
        double lng = Math.toDegrees(Math.atan2(y, x));
        return new LatLng(lat, lng);
    }

    /**
     * Ha harom marker van, a megkoppintott pontot ujra hozzaadja, kulonben
     * ele es utana MID pontot szur be, es MARKER-re allitja.
     */
    public void handleMarkerTap(Marker m) {
        // Three entries are two vertices and their midpoint. Tapping one adds its position as a
        // third vertex, which closes the shape.
        if (getMarkers().size() == 3) {
            addPoint(m.getPosition());
            // After addPoint the list ends with the new vertex and the closing midpoint, so size -
            // 2 is the new vertex's marker.
            m = getMarkers().get(getMarkers().size() - 2);
            Drawing.deselectMarker();
            Drawing.selectMarker(m);
        } else {
            // The before insert must run first. After it the marker sits one index higher, and
            // insertMidpointAfter looks the index up again.
            insertMidpointBefore(m);
            insertMidpointAfter(m);

            m.setTitle("MARKER");

            refresh();
        }
    }

    /**
     * Az elozo marker es a megadott marker koze MID pontot szur be.
     * @param marker
     */
    public void insertMidpointBefore(Marker marker) {
        // ketto kozepe
        Marker p = getPreviousMarker(marker);
        LatLng ll = getMidPoint(p.getPosition(), marker.getPosition());
        // index, ahova toljuk
        int markerIndexHere = getMarkers().indexOf(marker);

        // For the first marker, the previous neighbour is the last entry, so their midpoint goes
        // at the end of the ring and the marker stays at index 0.
        if(markerIndexHere == 0){
            // ha eppen elsonel tartunk, mindent a vegere rakunk
            getPoints().add(ll);
            getMarkers().add(Drawing.addMidMarker(ll));
        }else {
            // Inserting at the marker's index pushes the marker to index + 1.
            getPoints().add(markerIndexHere, ll);
            getMarkers().add(markerIndexHere, Drawing.addMidMarker(ll));
        }
    }

    /**
     * A megadott marker es a kovetkezo marker koze MID pontot szur be.
     * @param marker
     */
    public void insertMidpointAfter(Marker marker) {
        // ketto kozepe
        Marker n = getNextMarker(marker);
        LatLng ll = getMidPoint(marker.getPosition(), n.getPosition());
        // index, ahova toljuk
        int markerIndexHere = getMarkers().indexOf(marker);
        // The neighbour was read before the insert. For the last marker this midpoint lies between
        // it and entry 0.
        getPoints().add(markerIndexHere + 1, ll);

        getMarkers().add(markerIndexHere + 1, Drawing.addMidMarker(ll));
    }

    public double getLength(){
        // Gives the length in metres of the list as an open path in stored order, midpoints
        // included; no segment back to entry 0 is added.
        return SphericalUtil.computeLength(getPoints());
    }
}
