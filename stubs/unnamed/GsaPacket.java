// Stand-in for the gnu.nmea library (GSA packet), written from the app's callers only.
package unnamed;

/**
 * GSA (DOP and active satellites): $--GSA,mode,fix type,12 satellite ids,PDOP,HDOP,VDOP[,system id].
 */
public class GsaPacket extends FixedArray {

    public GsaPacket(String[] fields) {
        // Fix type, satellite ids, PDOP, HDOP, system id.
        super(5);
        if (!(fields[0].startsWith("$") && fields[0].endsWith("GSA"))) {
            throw new IllegalArgumentException("Cannot make GSA packet from " + fields[0]);
        }
        if (fields.length != 18 && fields.length != 19) {
            throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
        }
        this.items[0] = fields[2].isEmpty() ? 0 : Integer.parseInt(fields[2]);
        // Unused slots are empty and read as 0.
        int[] ids = new int[12];
        for (int i = 0; i < 12; i++) {
            ids[i] = fields[3 + i].isEmpty() ? 0 : Integer.parseInt(fields[3 + i]);
        }
        this.items[1] = ids;
        this.items[2] = fields[15].isEmpty() ? Double.NaN : Double.parseDouble(fields[15]);
        this.items[3] = fields[16].isEmpty() ? Double.NaN : Double.parseDouble(fields[16]);
        // The system id field (1 GPS, 2 GLONASS, 3 Galileo, 4 BeiDou) is read when present,
        // otherwise it follows from the talker; a "GN" talker without the field gives 0.
        if (fields.length == 19 && !fields[18].isEmpty()) {
            this.items[4] = Integer.parseInt(fields[18]);
        } else {
            switch (fields[0].substring(1, 3)) {
                case "GP": this.items[4] = 1; break;
                case "GL": this.items[4] = 2; break;
                case "GA": this.items[4] = 3; break;
                case "GB":
                case "BD": this.items[4] = 4; break;
                default: this.items[4] = 0; break;
            }
        }
    }

    public int getFixType() {
        return (Integer) this.items[0];
    }

    public int[] getSatelliteIds() {
        return (int[]) this.items[1];
    }

    public double getPdop() {
        return (Double) this.items[2];
    }

    public double getHdop() {
        return (Double) this.items[3];
    }

    public int getSystemId() {
        return (Integer) this.items[4];
    }
}
