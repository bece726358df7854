// Stand-in for Google Maps' Circle (play-services-maps): these machines have no Play services.
// It is its CircleOptions plus a tag, kept in the GoogleMap stand-in's list until the map is cleared.
package com.google.android.gms.maps.model;

public final class Circle {
    public final CircleOptions options;
    private Object tag;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}
