package unnamed;

import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;

/**
 * Told by MasterBSCHandler when the master state changes: first whether the master is on, then
 * the new button state.
 */
public interface MasterController {
    void setMasterOn(boolean on);

    void onMasterStateChanged(MasterButtonStateEnum state);
}
