/*
 * Drives the section buttons of the section control. Per-section state lives in the inherited
 * enabledSections (0/1 on-state) and sectionWeights (0/1 from received status). Each button's view
 * state is derived from active, its mode and these two values. Changes are sent through
 * S3GlobalDefinitions as two strings: a mode mask via onSetFollowLineSemiSegmentation, with '1'
 * for each AUTO section, and a segment string via onSetFollowLineSegments holding the enabled
 * values. With one section, each string is doubled to two characters. Input comes from the first
 * action button, per-section clicks, status text and master toggles. segmentsSuppressed, set by
 * onMasterToggled, stops the click paths from sending segment strings or notifying listeners.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.sync.FileLog;

public class SectionVisualHandler
        extends AbstractSectionControlHandler {
    public static final String TAG3;
    /**
     * Holds the mode mask built by the most recent first-action-button click.
     */
    public String lastSegments;
    /**
     * Mode the next first-action-button click applies to every section; it starts at MANUAL2 and
     * alternates on each click.
     */
    public AbstractSectionControlButton.ButtonModeState buttonMode = AbstractSectionControlButton.ButtonModeState.MANUAL2;
    public boolean segmentsSuppressed = false;

    /**
     * Applies buttonMode to every section, sends the resulting mode mask, then sends the enabled
     * values, and finally flips buttonMode for the next click. In AUTO, each section's enabled
     * value is copied from its weight; in MANUAL2, enabled values are left as they were. Example
     * with 3 sections, AUTO, weights {1,0,1}: mask "111", segments "101".
     */
    public View.OnClickListener segmentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String segment = "";
            if (sectionCount == 1) {

                sectionButtons[0].setModeState(buttonMode);
                sectionButtons[0].updateLabel();

                if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                    segment += "11";
                    firstActionButton.setSelected(false);
                    enabledSections[0] = sectionWeights[0];
                } else {
                    segment += "00";
                    firstActionButton.setSelected(true);
                }

                updateButtonView(0);

            } else {
                for (int i = 0; i < sectionCount; i++) {

                    sectionButtons[i].setModeState(buttonMode);
                    sectionButtons[i].updateLabel();

                    if (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO) {
                        segment += "1";
                        firstActionButton.setSelected(false);
                        enabledSections[i] = sectionWeights[i];
                    } else {
                        segment += "0";
                        firstActionButton.setSelected(true);
                    }

                    updateButtonView(i);
                }
            }

            Log.i(SectionVisualHandler.TAG3, "onSetFollowLineSemiSegmentation segment: " + segment);
            // The mode mask is sent even while segmentsSuppressed is set; only the segment string
            // and the notification below are held back.
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segment);

            lastSegments = segment;
            FileLog.i(TAG3, "Mixed mode segments: " + segment);

            StringBuilder newSegments = new StringBuilder();
            if (sectionCount == 1) {
                newSegments.append(enabledSections[0]);
                newSegments.append(enabledSections[0]);
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    newSegments.append(enabledSections[i]);
                }
            }

            if (!segmentsSuppressed) {
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, newSegments.toString());
                notifyEnabledSections();
            }

            buttonMode = (buttonMode == AbstractSectionControlButton.ButtonModeState.AUTO ?
                    AbstractSectionControlButton.ButtonModeState.MANUAL2 : AbstractSectionControlButton.ButtonModeState.AUTO);
        }
    };

    static {
        TAG3 = "hu.ralnovik.compoundcontrols.sectioncontrol.SectionVisualHandler";
    }

    /**
     * Decision table. Active and not AUTO: enabled 0 gives OFF, weight 0 gives DETECT, otherwise
     * ON. Active and AUTO: enabled 0 gives OFF, otherwise ON. Inactive: enabled nonzero gives
     * DISABLED, otherwise OFF. Example: active, MANUAL2, enabled 1, weight 0 shows DETECT.
     */
    public final void updateButtonView(int index) {
        AbstractSectionControlButton button = sectionButtons[index];
        if (active) {
            if (button.getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                if (enabledSections[index] == 0) {
                    button.setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                } else if (sectionWeights[index] == 0) {
                    button.setViewState(AbstractSectionControlButton.ButtonViewState.DETECT);
                } else {
                    button.setViewState(AbstractSectionControlButton.ButtonViewState.ON);
                }
            } else if (enabledSections[index] == 0) {
                button.setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
            } else {
                button.setViewState(AbstractSectionControlButton.ButtonViewState.ON);
            }
        } else if (enabledSections[index] != 0) {
            button.setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
        } else {
            button.setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
        }
    }

    @Override
    public void onConfigure() {

    }

    @Override
    public void onDetach() {
        firstActionButton.setVisibility(View.VISIBLE);
        firstActionButton.setOnClickListener(segmentClickListener);

        FileLog.i(TAG3, TAG3 + " started");
    }

    @Override
    public void onShow() {
        Log.i(TAG3, "initMixedMode called");
        String segment = "";

        if (sectionCount == 1) {
            if (sectionButtons[0].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                segment = segment + "11";
            } else {
                segment = segment + "00";
            }
        } else {
            for (int i = 0; i < sectionCount; i++) {
                if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                    segment = segment + "1";
                } else {
                    segment = segment + "0";
                }
            }
        }

        Log.i(TAG3, "onSetFollowLineSemiSegmentation segment: " + segment);
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segment);
    }

    @Override
    public void setStatus(String statusString) {
        Log.i(TAG3, "on3DOverlapDetectState segment: " + statusString);

        char[] weights = statusString.toCharArray();
        for (int i = 0; i < sectionCount; i++) {
            if (weights[i] == '0') {
                sectionWeights[i] = 0;
            } else {
                sectionWeights[i] = 1;
            }

            if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                enabledSections[i] = sectionWeights[i];
            }

            updateButtonView(i);
        }

        // Listeners are notified even while segmentsSuppressed is set.
        notifyEnabledSections();
    }

    @Override
    public void onHide() {
        if (enabledCountListener != null && active) {
            enabledCountListener.onMainSwitchStateChanged(MasterButtonStateEnum.ON);
        }
    }

    @Override
    public void onClear() {
        if (enabledCountListener != null && active) {
            enabledCountListener.onMainSwitchStateChanged(MasterButtonStateEnum.OFF);
        }
    }

    @Override
    public void setMasterEnabled(boolean on) {
        this.active = on;

        if (enabledCountListener != null) {
            enabledCountListener.onMainSwitchStateChanged(on ? MasterButtonStateEnum.ON : MasterButtonStateEnum.OFF);
        }

        for (int i = 0; i < sectionCount; i++) {
            updateButtonView(i);
        }
    }

    @Override
    public void onSectionClicked(int index) {
        StringBuilder newSegments;
        String segment = "";
        if (sectionCount == 1) {

            if (index == 0) {
                if (sectionButtons[0].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                    segment = segment + "00";
                } else {
                    segment = segment + "11";
                }
            }
        } else {

            for (int i = 0; i < sectionCount; i++) {
                if (i == index) {
                    if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                        segment = segment + "1";
                    } else {
                        segment = segment + "0";
                    }
                } else {
                    if (sectionButtons[i].getModeState() == AbstractSectionControlButton.ButtonModeState.AUTO) {
                        segment = segment + "1";
                    } else {
                        segment = segment + "0";
                    }
                }
            }
        }

        if (!segmentsSuppressed) {
            Log.i(SectionVisualHandler.TAG3, "onSetFollowLineSemiSegmentation segment: " + segment);
            S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segment); // sending segmentation
            FileLog.i(TAG3, "Mixed mode segments: " + segment);
        }

        // A non-AUTO section toggles between 0 and 1 through XOR; an AUTO section is reset to its
        // received weight instead of toggling.
        if (sectionButtons[index].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
            enabledSections[index] ^= 1;
        } else {
            enabledSections[index] = sectionWeights[index];
        }

        newSegments = new StringBuilder();
        if (sectionCount == 1) {
            newSegments.append(enabledSections[0]);
            newSegments.append(enabledSections[0]);
        } else {
            for (int i = 0; i < sectionCount; i++) {
                newSegments.append(enabledSections[i]);
            }
        }

        // The button view is redrawn even while suppressed, so local state and the display stay
        // current while nothing is sent.
        updateButtonView(index);

        if (!segmentsSuppressed) {
            S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, newSegments.toString());
            FileLog.i(TAG3, "Section clicked: " + newSegments.toString());
            notifyEnabledSections();
        }
    }

    @Override
    public void onMasterToggled(boolean on) {
        segmentsSuppressed = on;

        StringBuilder newSegments = new StringBuilder();
        String mask = "";

        if (segmentsSuppressed) {
            if (sectionCount == 1) {
                newSegments.append(1);
                newSegments.append(1);
                mask = mask + "00";
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    newSegments.append(1);
                    mask = mask + "0";
                }
            }
        } else {
            if (sectionCount == 1) {

                newSegments.append(enabledSections[0]);
                newSegments.append(enabledSections[0]);
                if (sectionButtons[0].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                    mask = mask + "00";
                } else {
                    mask = mask + "11";
                }
            } else {
                for (int i = 0; i < sectionCount; i++) {
                    newSegments.append(enabledSections[i]);
                    if (sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                        mask = mask + "0";
                    } else {
                        mask = mask + "1";
                    }
                }
            }
        }
        final String segments = newSegments.toString();

        if (segmentsSuppressed) {
            for (int i = 0; i < sectionCount; i++) {
                sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.ON);
            }
        } else {
            for (int i = 0; i < sectionCount; i++) {
                // While inactive, non-AUTO enabled sections show DISABLED and all others show OFF.
                if (!active) {
                    if ((sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) && (enabledSections[i] == 1)) {
                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.DISABLED);
                    } else {
                        sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                    }
                } else {
                    // While active, only non-AUTO sections with enabled 0 are set to OFF; all
                    // other buttons keep their current view state.
                    if (sectionButtons[i].getModeState() != AbstractSectionControlButton.ButtonModeState.AUTO) {
                        if (enabledSections[i] == 0) {
                            sectionButtons[i].setViewState(AbstractSectionControlButton.ButtonViewState.OFF);
                        }
                    }
                }
            }
        }
        
        Log.i(SectionVisualHandler.TAG3, "onSetFollowLineSemiSegmentation segment: " + mask);
        S3GlobalDefinitions.onSetFollowLineSemiSegmentation(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, mask);

        // The segment string goes out 100 ms after the mode mask, on the main looper; the captured
        // final copy is used, so later changes to enabledSections do not affect what this call
        // sends.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                S3GlobalDefinitions.onSetFollowLineSegments(S3GlobalDefinitions.WIDE_TRACTOR_FOLLOW_LINE, segments);
            }
        }, 100L);

        String summary = segments + " " + mask;
    }

}
