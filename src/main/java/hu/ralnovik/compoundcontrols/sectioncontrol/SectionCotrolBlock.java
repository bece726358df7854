/*
 * A LinearLayout compound view that inflates the section control layout, stores the twelve section
 * button ids in a shared static array, and passes nearly every call on to an attached
 * AbstractSectionControlHandler. attachHandler must run before reset, refresh, initMixedMode,
 * setMasterOn, setSegments, setMasterOff or setPosition, because these dereference controlHandler
 * without a null check. The handler's state and output callbacks are relayed through wrappers to
 * stateListener and positionListener. Each wrapper checks for null when it fires, so either
 * listener can be set before or after attaching. Incoming text is moved onto the main looper
 * before it reaches the handler.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import hu.ralnovik.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.sync.FileLog;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.GaugeListener;
import unnamed.SectionStateListener;
import unnamed.SprayOutput;

public class SectionCotrolBlock extends LinearLayout {

    public GaugeListener detachListener;
    /**
     * Static, so all instances share one array; each constructed block rewrites the same twelve
     * ids in the same order.
     */
    public static int[] childIds = new int[12];
    public AbstractSectionControlHandler controlHandler;
    public SectionStateListener stateListener;
    public SprayOutput positionListener;

    /**
     * Captured once at inflation from the configuration singleton; later setters query the
     * singleton again instead of reading this.
     */
    public boolean enabled = false;

    public SectionCotrolBlock(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    public void reset() {
        controlHandler.onStart();
    }

    public void refresh() {
        controlHandler.onPause();
    }

    public void clearSelection() {
        if (controlHandler != null) {
            controlHandler.onStop();
        }
    }

    /**
     * Packs the enabled flags into an int behind a leading marker bit. For example, 3 sections
     * with enabled {1,0,1}: mask starts at 1<<3 = 8 (1000b), then adds 1<<2 and 1<<0, giving 13
     * (1101b). Each flag is shifted as it stands, so only 0/1 values keep one bit per section. The
     * enabled array must hold at least getSectionCount() entries, or get(i) throws.
     */
    public int getSegmentMask() {
        if (controlHandler == null) {
            // With no handler attached the result is just the marker bit for zero sections.
            return 1;
        }

        List<Integer> sectionlist = Arrays.asList(ArrayUtils.toObject(controlHandler.getEnabledSections()));
        int mask = 1 << controlHandler.getSectionCount();

        for (int i = 0; i < controlHandler.getSectionCount(); i++) {
            mask |= (sectionlist.get(i) << (controlHandler.getSectionCount() - i - 1));
        }

        return mask;
    }

    public final void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.section_control_block, this, true);

        // Inflating with attachToRoot true puts the layout's children directly under this
        // LinearLayout.
        enabled = BSCConfigurationSingleton.getInstance().isActive();

        childIds[0] = R.id.sectionButton1;
        childIds[1] = R.id.sectionButton2;
        childIds[2] = R.id.sectionButton3;
        childIds[3] = R.id.sectionButton4;
        childIds[4] = R.id.sectionButton5;
        childIds[5] = R.id.sectionButton6;
        childIds[6] = R.id.sectionButton7;
        childIds[7] = R.id.sectionButton8;
        childIds[8] = R.id.sectionButton9;

        childIds[9] = R.id.sectionButton10;
        childIds[10] = R.id.sectionButton11;
        childIds[11] = R.id.sectionButton12;
    }

    public void initMixedMode() {
        controlHandler.onShow();
    }

    public void setMasterOn() {
        controlHandler.onHide();
    }

    public void setSegments(String mode) {
        controlHandler.onMessage(mode);
    }

    public void setMasterOff() {
        controlHandler.onClear();
    }

    /**
     * Only text containing at least one digit is forwarded as a status; anything else is just
     * logged.
     */
    public void onTextReceived(final String text) {
        if (text.matches(".*\\d+.*")) {
            FileLog.i("SectionCotrolBlock", "Received text: " + text);

            // setStatus updates button views, so it is posted to the main thread; the handler is
            // read when the post runs, not when the text arrives.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (controlHandler != null) {
                            controlHandler.setStatus(text);
                        }
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
            });
        } else {
            FileLog.i("SectionCotrolBlock", "Unhandled received text: " + text);
        }
    }

    /**
     * Order matters: context, root view, variants and section count are set before bindButtons.
     * The listener wrappers are installed before onDetach, which in SectionVisualHandler makes the
     * first action button visible and wires its click listener.
     */
    public void attachHandler(final AbstractSectionControlHandler controlHandler, BSCVariants variants) {
        this.controlHandler = controlHandler;

        this.controlHandler.setContext(getContext());
        this.controlHandler.setRootView(this);
        this.controlHandler.setVariants(variants);
        this.controlHandler.setSectionCount(BSCConfigurationSingleton.getInstance().getSectionCount());
        this.controlHandler.bindButtons();
        this.controlHandler.setEnabledCountListener(new SectionStateListener() {
            @Override
            public void onMainSwitchStateChanged(MasterButtonStateEnum state) {
                if (stateListener != null) {
                    stateListener.onMainSwitchStateChanged(state);
                }
            }

            @Override
            public void onSectionStateChanged(int index) {
                if (stateListener != null) {
                    stateListener.onSectionStateChanged(index);
                }
            }
        });
        this.controlHandler.setEventListener(new SprayOutput() {
            @Override
            public void onAppRateChanged(float position) {
                if (positionListener != null) {
                    positionListener.onAppRateChanged(position);
                }
            }

            @Override
            public void onLiquidLevelChanged(float position) {
                if (positionListener != null) {
                    positionListener.onLiquidLevelChanged(position);
                }
            }

            @Override
            public void onOutputChanged(float x, float y) {
                if (positionListener != null) {
                    positionListener.onOutputChanged(x, y);
                }
            }

            @Override
            public void onPressureChanged(float x, float y) {
                if (positionListener != null) {
                    positionListener.onPressureChanged(x, y);
                }
            }

            @Override
            public void onTargetRateChanged(float scale) {
                if (positionListener != null) {
                    positionListener.onTargetRateChanged(scale);
                }
            }
        });
        this.controlHandler.onDetach();
    }

    /**
     * This and the next two setters are silently ignored while the configuration singleton reports
     * inactive or no handler is attached.
     */
    public void setFollowLineSuppressed(boolean on) {
        if (BSCConfigurationSingleton.getInstance().isActive()) {
            if (controlHandler != null) {
                controlHandler.onMasterToggled(on);
            }
        }
    }

    public void setSegmentMode(boolean on) {
        if (BSCConfigurationSingleton.getInstance().isActive()) {
            if (controlHandler != null) {
                controlHandler.onDisplayChanged(on);
            }
        }
    }

    public void setMasterEnabled(boolean on) {
        if (BSCConfigurationSingleton.getInstance().isActive()) {
            if (controlHandler != null) {
                controlHandler.setMasterEnabled(on);
            }
        }
    }

    public void setSegmentState(int data) {
        if (controlHandler != null) {
            controlHandler.onSectionChanged(data);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FileLog.i("SectionCotrolBlock", "onDetachedFromWindow called");
        if (controlHandler != null) {
            controlHandler.onConfigure();
            FileLog.i("SectionCotrolBlock", "controlHandler.close() called");
        }

        if (detachListener != null) {
            detachListener.onDetachedFromWindow();
        }

        setVisibility(INVISIBLE);
    }

    public void setSegmentLevel(int segmentIndex) {
        if (controlHandler != null) {
            controlHandler.onSectionTouched(segmentIndex);
        }
    }

    public void setPositionListener(SprayOutput listener) {
        this.positionListener = listener;
    }

    public void setStateListener(SectionStateListener listener) {
        this.stateListener = listener;
    }

    public void setPosition(float scale) {
        controlHandler.onScaleChanged(scale);
    }

    public void stop() {
        if (controlHandler != null) {
            controlHandler.reset();
        }
    }

}
