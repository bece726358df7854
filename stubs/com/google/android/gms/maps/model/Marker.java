// Stand-in for Google Maps' Marker (play-services-maps): these machines have no Play services.
// The marker is its MarkerOptions plus a tag, kept in the GoogleMap stand-in's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    public final MarkerOptions options;
    private Object tag;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public void setPosition(LatLng position) { options.position(position); }
    public String getTitle() { return options.getTitle(); }
    public void setTitle(String title) { options.title(title); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isDraggable() { return options.isDraggable(); }
    public void setZIndex(float zIndex) { options.zIndex(zIndex); }
    public void remove() { owner.remove(this); }
}
