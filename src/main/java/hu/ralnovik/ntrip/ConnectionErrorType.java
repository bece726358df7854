package hu.ralnovik.ntrip;

/**
 * All error types of the Ntrip connection
 */
public enum ConnectionErrorType {
    NO_INTERNET,
    SERVER_NOT_RESPONDED, //Server is down
    NO_SUCH_MOUNTPOINT, //Such mountpoint not exists
    MOUNTPOINT_TIMEOUT, //Mountpoint elutni kezdett
    ROVER_EXPIRED, //The rover is not exist, not valid on the server
    NO_ACCESS_TO_MOUNTPOINT,
    WRONGPASSWORD, //Wrong password
    WRONGROVERNAME, //Wrong rover name
    UNAUTHORIZED, //Authentication failed, username exists but password not correct
    NOT_FOUND, // username not found
    ROVERALREADYCONNECTED, //Only one rover allowed, there's an other one is connected
    UNKNOWN, //Unknown reason
    SOCKET_CLOSED_BY_SERVER,
    /**
     * GOOD and AVAILABLE are not failures, so this type also reports healthy connection states.
     */
    GOOD,
    AVAILABLE
}
