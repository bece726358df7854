/*
 * A base for screens that drive up to twelve section buttons. bindButtons finds the buttons in
 * rootView by slot id, shows the first sectionCount of them, marks each one enabled with weight 1
 * and hides the rest. Taps go through sectionClickListener to the subclass's onSectionClicked.
 * enabledSections holds a 0 or 1 flag per section. notifyEnabledSections sums these flags and
 * reports the total to enabledCountListener, and a trimmed copy of the flags to sectionsListener.
 * setRootView and setSectionCount must be called before bindButtons.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import hu.ralnovik.R;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.sync.FileLog;

import java.util.Arrays;

import unnamed.BaseRateHandler;
import unnamed.SectionCountListener;
import unnamed.SprayOutput;

public abstract class AbstractSectionControlHandler {

    public View rootView;
    public SprayOutput eventListener;
    public Context context;
    public static final String TAG = AbstractSectionControlHandler.class.getCanonicalName();

    public String stateCode = "x";
    public String statusText = "";
    public BSCVariants variants;

    public boolean active = false;
    public int sectionCount;
    /**
     * The arrays have a fixed length of 12. A sectionCount above 12 makes notifyEnabledSections
     * throw ArrayIndexOutOfBoundsException.
     */
    public int [] enabledSections = new int[12];
    public BaseRateHandler sectionsListener;
    public int [] sectionWeights = new int[12];

    public AbstractSectionControlButton [] sectionButtons = new AbstractSectionControlButton[12];
    public SectionCountListener enabledCountListener;
    public Button firstActionButton, secondActionButton;

    public View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because the section button's onClick passes itself rather than its
            // inner ImageView.
            int sectionIndex = ((AbstractSectionControlButton)v).getSectionIndex();
            FileLog.i(TAG,"Section clicked: " + sectionIndex);
            onSectionClicked(sectionIndex);
        }
    };

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEventListener(SprayOutput sprayOutputListener) {
        this.eventListener = sprayOutputListener;
    }

    public void setEnabledCountListener(SectionCountListener sectionCountListener) {
        this.enabledCountListener = sectionCountListener;
    }

    public void clearListener() {
        this.eventListener = null;
    }

    public int[] getEnabledSections() {
        return enabledSections;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        // Keeps sectionsListener in step with the count whenever one is attached.
        if (sectionsListener != null) sectionsListener.setSectionCount(sectionCount);
    }

    public void setVariants(BSCVariants bscVariants) {
        this.variants = bscVariants;
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onDetach();

    public void onPause() {

    }

    public void onStop() {

    }

    public void onStart() {

    }

    public void onConfigure() {

    }

    public void onDisplayChanged(boolean dayMode) {

    }

    public void reset() {

    }

    public void onScaleChanged(float scale) {

    }

    public abstract void setMasterEnabled(boolean enabled);

    public void onMasterToggled(boolean enabled) {

    }

    public int notifyEnabledSections() {
        int enabledSectionCount=0;
        // Sums the flags of the visible sections only. For example, sectionCount 4 with flags
        // {1,0,1,1} gives 3.
        for (int i = 0; i<getSectionCount();i++)  enabledSectionCount += enabledSections[i];
        FileLog.i(TAG,"Enabled sections: " + enabledSectionCount);
        if (enabledCountListener != null) enabledCountListener.onSectionStateChanged(enabledSectionCount);
        // The copy has exactly sectionCount entries, and later writes to enabledSections do not
        // reach it.
        if (sectionsListener != null) sectionsListener.setSectionStates(Arrays.copyOf(enabledSections, sectionCount));
        return enabledSectionCount;
    }

    public abstract void setStatus(String message);

    public void onMessage(String errorMessage) {

    }

    public void onClear() {

    }

    public void onSectionTouched(int index) {

    }

    public void onSectionChanged(int index) {

    }


    public void bindButtons() {
        for (int i = 0; i<sectionButtons.length;i++) {
            if (i<sectionCount) {
                // Visible slots must hold MixedSectionControlButton; any other button type throws
                // ClassCastException here.
                sectionButtons[i] = (MixedSectionControlButton) rootView.findViewById(SectionCotrolBlock.childIds[i]);
                sectionButtons[i].setOnClickListener(sectionClickListener);
                // Each bind resets every visible section to enabled with weight 1. Slots beyond
                // sectionCount keep their old flags, which notifyEnabledSections ignores.
                enabledSections[i] = 1;
                sectionWeights[i] = 1;
                sectionButtons[i].setSectionIndex(i);
                sectionButtons[i].setVisibility(View.VISIBLE);
            } else {
                // Hidden slots are only looked up by id and hidden, so the base button type is
                // enough for them.
                AbstractSectionControlButton button = rootView.findViewById(SectionCotrolBlock.childIds[i]);
                button.setVisibility(View.GONE);
            }
        }

        this.firstActionButton = rootView.findViewById(R.id.id_first_section_button);
        this.secondActionButton = rootView.findViewById(R.id.id_second_section_button);
    }


    public abstract void onSectionClicked(int index);

    /**
     * For example, a count of 3 with "ab" gives "ababab". A count of zero or less gives an empty
     * string.
     */
    public String repeatString(int count, String with) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(with);
        }
        return builder.toString();
    }

}
