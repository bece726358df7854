/*
 * Holds one process step: a number, a coil built from a type code, and a duration in milliseconds.
 * Several getters return the same fields under different names.
 */
package unnamed;

import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicCoilItemsHandler;

/**
 * One step of an automatic hydraulic process: its number, the coil it drives and how long, in ms.
 */
public class ProcessSetting {
    public int processNumber;
    public CoilItem coil;
    public int durationMs;

    public ProcessSetting(int processNumber, int type, int durationMs) {
        this.processNumber = processNumber;
        // The coil's image resource is looked up from the type, and the type is also passed on to
        // the coil.
        this.coil = new CoilItem(HydraulicCoilItemsHandler.getImageResource(type), true, 0, type);
        this.durationMs = durationMs;
    }

    public int getProcessNumber() {
        return processNumber;
    }

    /**
     * Returns the same value as getProcessNumber.
     */
    public int getLabelValue() {
        return processNumber;
    }

    public CoilItem getCoil() {
        return coil;
    }

    /**
     * Returns the coil object, not the integer type passed to the constructor.
     */
    public CoilItem getType() {
        return coil;
    }

    public int getDms() {
        return durationMs;
    }

    public int getDuration() {
        return durationMs;
    }

    /**
     * Returns durationMs, just as getDms and getDuration do.
     */
    public int getInputValue() {
        return durationMs;
    }
}
