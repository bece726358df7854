package unnamed;

import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;

/**
 * A MasterController that takes the master request as onMasterStateChanged(boolean) and the
 * button state as onMasterButtonState.
 */
public interface MasterControllerListener extends MasterController {
    void onMasterStateChanged(boolean state);

    void onMasterButtonState(MasterButtonStateEnum buttonState);

    @Override
    default void setMasterOn(boolean on) {
        onMasterStateChanged(on);
    }

    @Override
    default void onMasterStateChanged(MasterButtonStateEnum state) {
        onMasterButtonState(state);
    }
}
