// Stand-in for Google Maps' Polygon (play-services-maps): these machines have no Play services.
// It keeps its options' values, changed by the setters, in the GoogleMap stand-in's list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private List<LatLng> points;
    public int fillColor, strokeColor;
    public float strokeWidth, zIndex;
    private final boolean clickable;
    private Object tag;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public void setStrokeWidth(float width) { strokeWidth = width; }
    public void setFillColor(int color) { fillColor = color; }
    public void setStrokeColor(int color) { strokeColor = color; }
    public boolean isClickable() { return clickable; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void remove() { owner.remove(this); }
}
