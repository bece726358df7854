/*
 * Holds one gauge alarm setting: on/off, blinking, sensor index, low and high limits, alarm type
 * and priority. Several getters return the same fields under second names.
 */
package unnamed;

import hu.ralnovik.compoundcontrols.gauge.GaugeAlarmType;

public class GaugeAlarmConfig {

    public int alarmType = GaugeAlarmType.ALARM_VISUAL_ONLY.getValue();
    public double highLimit;
    public double lowLimit;
    public int sensorIndex;
    public int priority;
    public boolean enabled = false;
    public boolean blinking = false;

    /**
     * valFrom becomes lowLimit and valTo becomes highLimit, with no check that low is at most
     * high; every field initializer is overwritten here.
     */
    public GaugeAlarmConfig(boolean enabled, boolean blinking, int sensorIndex, double valFrom, double valTo, int alarmType, int priority) {
        this.enabled = enabled;
        this.blinking = blinking;
        this.sensorIndex = sensorIndex;
        this.lowLimit = valFrom;
        this.highLimit = valTo;
        this.alarmType = alarmType;
        this.priority = priority;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public int getSensorIndex() {
        return sensorIndex;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBlinking() {
        return blinking;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Alias names from here on: enabled, blinking, sensorIndex, lowLimit, highLimit and priority
     * come back as alarm enabled, analogue alarm enabled, analogue type, min and max value and
     * unit type.
     */
    public boolean isAlarmEnabled() {
        return enabled;
    }

    public boolean isAnalogueAlarmEnabled() {
        return blinking;
    }

    public int getAnalogueType() {
        return sensorIndex;
    }

    public double getMinAlarmValue() {
        return lowLimit;
    }

    public double getMaxAlarmValue() {
        return highLimit;
    }

    public int getUnitType() {
        return priority;
    }

}
