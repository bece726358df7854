package unnamed;

import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;

/**
 * A MasterController that takes the master request as onMasterRequest and the button state as
 * onButtonStateChanged.
 */
public interface MasterControlListener extends MasterController {
    void onMasterRequest(boolean isOn);

    void onButtonStateChanged(MasterButtonStateEnum stateEnum);

    @Override
    default void setMasterOn(boolean on) {
        onMasterRequest(on);
    }

    @Override
    default void onMasterStateChanged(MasterButtonStateEnum state) {
        onButtonStateChanged(state);
    }
}
