/*
 * Lists the states handleState switches on; each constant hands a numeric code from 0 to 5 to its
 * constructor.
 */
package hu.ralnovik.coordinategenerator;

public enum LocationProviderState
{
	LOCATION_PROVIDER_INIT_SEQUENCE(0),
	
	LOCATION_PROVIDER_PATH_PRE_RELOADING(1),
	LOCATION_PROVIDER_PATH_RELOADING(2),
	LOCATION_PROVIDER_COORDINATE_BROADCASTING(3),
	LOCATION_PROVIDER_NO_BROADCASTING(4),
	LOCATION_PROVIDER_FINISHING(5);
	
	private LocationProviderState(int code)
	{
		setCode(code);
	}

	// The state code is not stored.
	public void setCode(int code) {
	}
}
