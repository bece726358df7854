/*
 * Job record for a list entry, keeping identity, location, timing and measurement values in public
 * fields behind getters and setters. Several accessors are aliases over shared fields: the start
 * and initial latitude setters write latitude, the job uuid lives in code, the last modification
 * lives in the inherited timestamp, and the line id is the inherited id. The getters for order
 * number, part number, note and operation show "-" for an empty value. getDisplayText joins name
 * and the inherited description.
 */
package unnamed;

import android.location.Location;

import hu.ralnovik.sync.FileLog;

public class JobItem extends JobListItem {
    /**
     * Tag for the FileLog line that setBoundaryUuid writes.
     */
    public String logTag = "JobItem";

    public String orderNumber = "";
    public String partNumber = "";
    public String operation = "";
    public String note = "";
    public String name = "";
    public double longitude = 0.0;
    public double latitude = 0.0;
    //Másodpercekkel ment az eltárolás!
    public int durationSeconds = 0;
    public double heading = 0.0;
    public double weight=0.0;
    public double tolerance=0.0;
    public double speed;
    public double width;
    public double depth;
    /**
     * Unlike the other strings, code starts null, so getCode and getJobUuid return null until one
     * of their setters runs.
     */
    public String code;
    public double targetValue = 0.0;
    //Milyen mentési határhoz tartozik?
    public String boundaryUuid="";

    /**
     * Reads the same field as getPathIds.
     */
    public String getRemark() {
        return remark;
    }

    public String comment="";
    public String remark="";
    public double centerOffset = 0.0;
    /**
     * An empty value becomes "-" for display. setOrderNumber accepts null, but this call then
     * throws NullPointerException at equals; the same holds for part number, note and operation.
     */
    public String getOrderNumber() {
        if (orderNumber.equals(""))
            return "-";
        else
            return orderNumber;
    }
    public double getWidth() {
        return width;
    }
    public double getWeight() {
        return weight;
    }


    public String getPartNumber() {
        if (partNumber.equals(""))
            return "-";
        else
            return partNumber;
    }

    public String getCode() {
        return code;
    }

    public double getDepth() {
        return depth;
    }
    public String getNote() {
        if (note.equals(""))
            return "-";
        else
            return note;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * A null uuid is stored as "", so after this setter getBoundaryUuid returns a string. Every
     * value is logged.
     */
    public void setBoundaryUuid(String boundaryUuid) {
        if (boundaryUuid == null)
            boundaryUuid = "";
        FileLog.i(logTag,"setBoundaryUuid: " +boundaryUuid);
        this.boundaryUuid = boundaryUuid;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    public void setTargetValue(double targetValue) {
        this.targetValue = targetValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /**
     * A null comment is ignored and the previous text is kept, whereas setNote and setName store
     * null as given.
     */
    public void setComment(String comment) {
        if (comment == null)
            return;
        this.comment = comment;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * A null remark leaves the current value, and with it the path ids, unchanged.
     */
    public void setRemark(String remark) {
        if (remark == null)
            return;
        this.remark = remark;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }


    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public void setNote(String note)    {
        this.note = note;
    }
    /**
     * Items start unselected.
     */
    public JobItem() {
        super();
        selected = false;
    }

    /**
     * For example, name "A" and description "Main St" give "A - Main St"; a null part prints as
     * "null".
     */
    @Override
    public CharSequence getDisplayText() {
        return name + " - " + description;
    }

    public double getHeading() {
        return heading;
    }
    public String getBoundaryUuid() {
        return boundaryUuid;
    }
    public double getSpeed() {
        return speed;
    }

    public double getTolerance() {
        return tolerance;
    }
    public double getTargetValue() {
        return targetValue;
    }
    public String getName() {
        return name;
    }
    public String getOperation() {
        if (operation.equals(""))
            return "-";
        else
            return operation;
    }


    /**
     * For example, 125 seconds gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are
     * not capped at 59: 3700 seconds gives "61:40".
     */
    public String getFormattedDuration() {
        int minutes = durationSeconds / 60;
        int seconds = durationSeconds - minutes * 60; //Maradék
        String s = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        return s;
    }
    public int getDurationSeconds() {
        return durationSeconds;
    }
    public String getComment() {
        return comment;
    }
    public double getLatitude() {
        return latitude;
    }

    /**
     * Location with an empty provider name that holds only latitude and longitude; its other
     * values keep Location's defaults.
     */
    public Location toLocation() {
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    /**
     * Latitude and longitude on two lines, for example "47.5," followed by "19.0", each in
     * Double's own text form.
     */
    public String getCoordinatesText() {
        return Double.valueOf(latitude) + ",\n" + Double.valueOf(longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A job's address is its description, shown after the name by getDisplayText.
     */
    @Override
    public String getAddress() {
        return description;
    }

    /**
     * Overwrites description, so the text from getDisplayText changes as well.
     */
    @Override
    public void setAddress(String address) {
        this.description = address;
    }

    public double getCenterOffset() {
        return centerOffset;
    }

    public void setCenterOffset(double centerOffset) {
        this.centerOffset = centerOffset;
    }

    /**
     * The cultivated area is kept in tolerance and its overlap in targetValue, as getJob reads them.
     */
    public double getCultivatedArea() {
        return tolerance;
    }

    public double getCultivatedAreaOverlap() {
        return targetValue;
    }

    /**
     * Both this and setStartLatitude write the same field as setLatitude.
     */
    public void setInitialLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setStartLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setStartLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Alias for the inherited timestamp, read and written by the pair of methods here.
     */
    public long getLastModification() {
        return timestamp;
    }

    public void setLastModification(long lastModification) {
        this.timestamp = lastModification;
    }

    /**
     * The uuid is kept in code, which saveJob stores as the Uuid column.
     */
    public void setJobUuid(String uuid) {
        this.code = uuid;
    }

    public String getJobUuid() {
        return code;
    }

    /**
     * The linked reference line ids, separated by semicolons.
     */
    public String getPathIds() {
        return remark;
    }

    /**
     * The working width (depth, stored as VehicleWidth) that the reloaded path is drawn with.
     */
    public double getCurveScale() {
        return depth;
    }

    /**
     * The inherited id.
     */
    public long getLineId() {
        return id;
    }
}
