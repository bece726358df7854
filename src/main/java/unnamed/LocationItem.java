/*
 * Holds one recorded location point: row and job ids, timestamp, coordinates, a line-on flag, and
 * type and status codes, with plain getters and setters.
 */
package unnamed;

public class LocationItem {
	public long id;
	public long timestamp;
	public double longitude;
	public double latitude;
	public boolean lineOn;
	public int typeCode;
	public int statusCode;
	
	public long jobId;
	
	public LocationItem() {
		
	}
	
	/**
	 * Leaves timestamp, typeCode and statusCode at 0; set them through their setters.
	 */
	public LocationItem(long rowId, long locationJobId, double longitude, double latitude, boolean lineOn) {
		this.id = rowId;
		this.jobId = locationJobId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.lineOn = lineOn;
	}
	

	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getTypeCode() {
		return typeCode;
	}
	
	public boolean isLineOn() {
		return lineOn;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Takes an int, unlike the constructor: 0 gives false and any other value, e.g. 2 or -1, gives
	 * true.
	 */
	public void setLineOn(int lineOn) {
		this.lineOn = lineOn == 0 ? false : true;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		// Leaves out timestamp and the type and status codes.
		return "LocationItem [id=" + id + ", jobId=" + jobId + ", longitude=" + longitude + ", latitude=" + latitude + ", isLineOn=" + lineOn + "]";
	}
	
}
