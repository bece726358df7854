package unnamed;

import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;

/**
 * Told by a section control handler when the master state or the number of enabled sections
 * changes.
 */
public interface SectionCountListener {
    void onMainSwitchStateChanged(MasterButtonStateEnum state);

    void onSectionStateChanged(int enabledSectionCount);
}
