/*
 * Declares callbacks for a master button's state changing and for its enabled flag changing.
 */
package unnamed;

import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;

import java.util.EventListener;

public interface MasterButtonListener extends EventListener {

    void onMasterButtonStateChanged(MasterButtonStateEnum value);

    void onEnabledChanged(boolean enabled);

}
