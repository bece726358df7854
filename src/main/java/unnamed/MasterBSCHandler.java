/*
 * Derives the master switch state (ON, OFF or ERR) from the user's request, the speed, the count
 * of enabled sections and the movement direction, and reports changes to a MasterController. Each
 * setter that changes an input stores it and calls updateMasterState. That method recomputes
 * masterState and notifies the controller only when the result differs from lastMasterState.
 * setController and setSpeedThreshold store their value without recomputing.
 */
package unnamed;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;
import hu.ralnovik.compoundcontrols.sectioncontrol.SectionBSCHandler;
import hu.ralnovik.sync.FileLog;

public class MasterBSCHandler {
    public String tag = "MasterBSCHandler";
    public MasterController controller;
    public double speed = 0.0d;
    public boolean userMasterState = false;
    public MasterButtonStateEnum masterState = MasterButtonStateEnum.OFF;
    public MasterButtonStateEnum lastMasterState = MasterButtonStateEnum.OFF;
    public int enabledSections = 0;
    public boolean movementDirectionOk = true;
    public double speedThreshold = 0.0d;
    public boolean autoMasterOffEnabled = false;
    public boolean manualControlEnabled = false;
    public boolean speedNotOk = false;

    public void onMovementDirectionOk() {
        this.movementDirectionOk = true;
        updateMasterState();
    }

    /**
     * The state is OFF whenever the user has not requested master; otherwise it is ON only when no
     * condition blocks it, and ERR if one does. With speedThreshold 3.0 and speed 2.0 outside
     * protocols 2 and 4, the speed blocks and the state becomes ERR. A threshold of 0.01 or less
     * never blocks.
     */
    public final void updateMasterState() {
        boolean movementNotOk;
        if (this.userMasterState) {
            // protocols 2 and 4 use the speed flag, the others compare against the threshold
            boolean speedBlocksMaster;
            if (ProtocolHandler.getSystemProtocol() != 2 && ProtocolHandler.getSystemProtocol() != 4) {
                speedBlocksMaster = this.speedThreshold > 0.01d && this.speed < this.speedThreshold;
            } else {
                speedBlocksMaster = !this.speedNotOk;
            }
            // Counts only when autoMasterOffEnabled is set; with it off, zero enabled sections do
            // not block.
            boolean noEnabledSections = this.autoMasterOffEnabled && this.enabledSections == 0;
            movementNotOk = !this.movementDirectionOk;
            if (!noEnabledSections && !movementNotOk && !speedBlocksMaster) {
                this.masterState = MasterButtonStateEnum.ON;
            } else {
                this.masterState = MasterButtonStateEnum.ERR;
            }
        } else {
            this.masterState = MasterButtonStateEnum.OFF;
            movementNotOk = false;
        }
        // lastMasterState is overwritten even when controller is null, so a change made before
        // setController is never reported afterwards.
        if (this.lastMasterState != this.masterState && this.controller != null) {
            FileLog.i(SectionBSCHandler.logTag + "_" + this.tag, "onRequestContollerMasterStateChange : " + this.masterState);
            FileLog.i(SectionBSCHandler.logTag + "_" + this.tag, "userMasterState: " + this.userMasterState + ", speed: " + this.speed + ", isSpeedNotOK: " + this.speedNotOk + ", isAutoMasterOffEnabled: " + this.autoMasterOffEnabled + ", enabledSections: " + this.enabledSections + ", isMovementDirectionDetectionEnabled: " + true + ", isMovementDirectionNotOK: " + movementNotOk);
            if (this.masterState == MasterButtonStateEnum.ON) {
                this.controller.setMasterOn(true);
            } else {
                this.controller.setMasterOn(false);
            }
            this.controller.onMasterStateChanged(this.masterState);
        }
        this.lastMasterState = this.masterState;
    }

    public void onUserMasterSwitch(int state) {
        // Ignored unless manualControlEnabled is set; state 1 means on and any other value means
        // off. setUserMasterState has no such gate.
        if (this.manualControlEnabled) {
            if (state == 1) {
                this.userMasterState = true;
            } else {
                this.userMasterState = false;
            }
            updateMasterState();
        }
    }

    public void onMovementDirectionNotOk() {
        this.movementDirectionOk = false;
        updateMasterState();
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        updateMasterState();
    }

    public void setSpeedNotOk(boolean speedNotOk) {
        this.speedNotOk = speedNotOk;
        updateMasterState();
    }

    public void setUserMasterState(boolean userMasterState) {
        this.userMasterState = userMasterState;
        updateMasterState();
    }

    public void turnUserMasterOff() {
        this.userMasterState = false;
        updateMasterState();
    }

    public void setEnabledSections(int enabledSections) {
        this.enabledSections = enabledSections;
        updateMasterState();
    }

    public void setController(MasterController controller) {
        this.controller = controller;
    }

    public void setSpeedThreshold(double speedThreshold) {
        // Takes effect at the next call that runs updateMasterState.
        this.speedThreshold = speedThreshold;
    }

    /**
     * Starts OFF with direction OK, speed 0, no enabled sections and no user request. No update
     * runs here, so the controller hears nothing until an input changes.
     */
    public MasterBSCHandler(double speedThreshold, boolean autoMasterOffEnabled, boolean manualControlEnabled) {
        this.speedThreshold = speedThreshold;
        this.autoMasterOffEnabled = autoMasterOffEnabled;
        this.manualControlEnabled = manualControlEnabled;
    }

    public boolean isMasterOn() {
        // Reads lastMasterState, which equals masterState once updateMasterState has returned.
        return this.lastMasterState == MasterButtonStateEnum.ON;
    }

    public boolean hasEnabledSections() {
        return this.enabledSections > 0;
    }
}
