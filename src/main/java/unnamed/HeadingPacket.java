package unnamed;

/**
 * Course and speed over ground from a VTG sentence:
 * $--VTG,course true,T,course magnetic,M,speed knots,N,speed km/h,K[,mode].
 * Empty fields give NaN.
 */
public class HeadingPacket extends FixedArray {

    public HeadingPacket(String[] fields) {
        // Course over ground (true, degrees), then speed over ground in km/h.
        super(2);
        if (!(fields[0].startsWith("$") && fields[0].endsWith("VTG"))) {
            throw new IllegalArgumentException("Cannot make VTG packet from " + fields[0]);
        }
        if (fields.length != 9 && fields.length != 10) {
            throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
        }
        this.items[0] = fields[1].isEmpty() ? Double.NaN : Double.parseDouble(fields[1]);
        this.items[1] = fields[7].isEmpty() ? Double.NaN : Double.parseDouble(fields[7]);
    }

    public double getHeading() {
        return (Double) this.items[0];
    }

    public double getSpeed() {
        return (Double) this.items[1];
    }
}
