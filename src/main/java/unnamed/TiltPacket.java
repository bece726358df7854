package unnamed;

/**
 * Attitude from an HPR sentence: $--HPR,time,heading,pitch,roll,... in degrees. The pitch is the
 * X tilt and the roll the Y tilt. Empty fields give NaN.
 */
public class TiltPacket extends FixedArray {

    public TiltPacket(String[] fields) {
        // X tilt (pitch), Y tilt (roll), sensor heading.
        super(3);
        if (!(fields[0].startsWith("$") && fields[0].endsWith("HPR"))) {
            throw new IllegalArgumentException("Cannot make HPR packet from " + fields[0]);
        }
        if (fields.length < 5) {
            throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
        }
        this.items[0] = fields[3].isEmpty() ? Double.NaN : Double.parseDouble(fields[3]);
        this.items[1] = fields[4].isEmpty() ? Double.NaN : Double.parseDouble(fields[4]);
        this.items[2] = fields[2].isEmpty() ? Double.NaN : Double.parseDouble(fields[2]);
    }

    public double getTiltX() {
        return (Double) this.items[0];
    }

    public double getTiltY() {
        return (Double) this.items[1];
    }

    public double getSensorHeading() {
        return (Double) this.items[2];
    }
}
