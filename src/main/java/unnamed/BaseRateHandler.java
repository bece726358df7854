package unnamed;

/**
 * Base of the rate handlers a section control handler drives. It keeps the listeners that get the
 * derived values and the set messages.
 */
public abstract class BaseRateHandler {
    public SprayOutput output;
    public RateMessageListener sender;

    public void setSprayOutput(SprayOutput output) {
        this.output = output;
    }

    public void setMessageListener(RateMessageListener sender) {
        this.sender = sender;
    }

    /**
     * Drops both listeners, so nothing reaches the owner after it let the handler go.
     */
    public void release() {
        output = null;
        sender = null;
    }

    public abstract void increaseRate();

    public abstract void decreaseRate();

    public abstract void increasePressure();

    public abstract void decreasePressure();

    public abstract void setSpeed(double speed);

    public abstract void recalculate();

    public abstract void setSensorFlow(float flow);

    public abstract void setPressure(float pressure);

    public abstract void setMeasuredPressure(float pressure);

    public abstract void setSectionCount(int sectionCount);

    public abstract void setPressureMode(int mode);

    public abstract void setSectionStates(int[] values);

    public abstract void setEnabled(boolean enable);

    public abstract void setNozzleCount(int nozzleCount);

    public abstract void setTestValues(double speed, double apprate);

    public abstract void setApplicationRate(float apprate);

    public abstract void reloadRate();
}
