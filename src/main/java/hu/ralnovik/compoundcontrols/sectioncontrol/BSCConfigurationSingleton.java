/*
 * A process-wide holder for section-control settings: variant, section count and widths, nozzle,
 * offsets, scales, delays, ranges and mode flags. getInstance creates it lazily and then asks
 * UserSettingsSingleton to load the saved section-control config. Most setters only store a value;
 * updateSectionString also broadcasts a width-change intent. buildSectionValues and
 * buildSectionNames turn the underscore-separated section string into text. When that string is
 * empty, they split the vehicle width evenly across the sections instead.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.ShapeRecord;

public class BSCConfigurationSingleton {
    public BSCVariants variants = BSCVariants.VISUAL;
    public String sectionString = "";
    /**
     * volatile makes a newly assigned instance visible to other threads that read it.
     */
    public static volatile BSCConfigurationSingleton instance = null;

    public boolean active = false;
    public int sectionCount = 8;
    /**
     * This initializer runs when the instance is constructed, so the first getInstance call reads
     * nozzle 0 from IsoNozzleHandler.
     */
    public ShapeRecord nozzle = IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getNozzle(0);
    public double rateFactor = 0.5;
    public double smoothing = 2;
    public float startOffset = 0.0f, leftOffset = 0.0f;
    public float scaleA = 1.0f, scaleB = 1.0f;
    public int lapCount = 2;
    public float threshold = 0.0f;
    public float delayA = 0.0f, delayB = 0.0f, delayC = 0.0f;
    public int maxSections = 40;

    public int startSection = 0;
    public boolean reverseOrder = false;

    public boolean isMasterEnabled() {
        return masterEnabled;
    }

    public void setMasterEnabled(boolean masterEnabled) {
        this.masterEnabled = masterEnabled;
    }

    public boolean isSplitMode() {
        return splitMode;
    }

    public void setSplitMode(boolean splitMode) {
        this.splitMode = splitMode;
    }

    public boolean isOverrideMode() {
        return overrideMode;
    }

    public void setOverrideMode(boolean overrideMode) {
        this.overrideMode = overrideMode;
    }

    public boolean isSectionsLocked() {
        return sectionsLocked;
    }

    public boolean isWideMode() {
        return wideMode;
    }

    public void setWideMode(boolean wideMode) {
        this.wideMode = wideMode;
    }

    public void setSectionsLocked(boolean sectionsLocked) {
        this.sectionsLocked = sectionsLocked;
    }

    public boolean masterEnabled = false, splitMode = false, overrideMode = false, sectionsLocked = false, wideMode = false, invertSections = false;

    public double widthScale = 8;
    public double rangeA = 2,rangeB = 2,rangeC = 5, rangeD = 5;

    public float sprayerWidth;

    public boolean autoSwitch = true;

    public static BSCConfigurationSingleton getInstance() {
        if (instance == null) {
            instance = new BSCConfigurationSingleton();
            // The instance is assigned before loading starts, so code inside the loader that calls
            // getInstance gets this object back instead of creating another one.
            UserSettingsSingleton.getInstance().loadSectionControlConfig();
        }
        return instance;
    }

    public double getRangeC() {
        return rangeC;
    }

    public int getPixelWidth() {
        // With the default of 40 sections, this gives 40 × 2.9 + 10 = 126.
        return (int) (getMaxSections()*2.9f + 10f); // egy szekció 2.9 pixel, hozzá adva 2x5 pixel az elhelyezkedés miatt
    }

    public boolean isReverseOrder() {
        return reverseOrder;
    }

    public boolean isInvertSections() {
        return invertSections;
    }

    public boolean isActive() {return active;}

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public void setInvertSections(boolean invertSections) {
        this.invertSections = invertSections;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public int getStartSection() {
        return startSection;
    }

    public void setStartSection(int startSection) {
        this.startSection = startSection;
    }

    public double getRangeA() { return rangeA;}

    public void setRangeA(double rangeA) {this.rangeA = rangeA;}

    public double getRangeB() { return rangeB;}

    public void setRangeB(double rangeB) {this.rangeB = rangeB;}

    public void setRangeC(double rangeB) {this.rangeC = rangeB;}

    public void setRangeD(double rangeB) {this.rangeD = rangeB;}

    public double getRangeD() {return rangeD;}

    public double getWidthScale() {return widthScale;}

    public void setWidthScale(double widthScale) {this.widthScale = widthScale;}


    public int getWidthScaleInt() {
        // Scales by ten and truncates, so the default 8 becomes 80.
        return (int)(widthScale*10.0);
    }

    public void setScaleA(float scaleA) {
        this.scaleA = scaleA;
    }

    public float getScaleA() {
        return scaleA;
    }

    public void setScaleB(float scaleB) {
        this.scaleB = scaleB;
    }


    public int getMaxSections() {
        return maxSections;
    }

    public void setMaxSections(int maxSections) {
        this.maxSections = maxSections;
    }

    public float getScaleB() {
        return scaleB;
    }

    public float getSprayerWidth() {return sprayerWidth;}

    public BSCVariants getVariants() {
        return variants;
    }

    public void setVariants(BSCVariants variants) {
        this.variants = variants;
    }

    public ShapeRecord getNozzle() {
        return nozzle;
    }

    public void setNozzle(ShapeRecord nozzle) {
        this.nozzle = nozzle;
    }

    public float getDelayA() {
        return delayA;
    }

    public void setDelayA(float delayA) {
        this.delayA = delayA;
    }

    public float getDelayB() {
        return delayB;
    }

    public void setDelayB(float delayB) {
        this.delayB = delayB;
    }

    public float getDelayC() {
        return delayC;
    }

    public void setDelayC(float delayC) {
        this.delayC = delayC;
    }


    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public double getRateFactor() {
        return rateFactor;
    }

    public void setRateFactor(double rateFactor) {
        this.rateFactor = rateFactor;
    }

    public double getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(double smoothing) {
        this.smoothing = smoothing;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    public void setActive(boolean active) {this.active = active;}

    /**
     * The controller's firmware version is kept as threshold (stored as LAST_WIFI_FIRMWARE_NEW),
     * which getSystemProtocol reads.
     */
    public void setFirmwareVersion(float firmwareVersion) {this.threshold = firmwareVersion;}

    public void setSprayerWidth(float sprayerWidth) {this.sprayerWidth = sprayerWidth;}

    public void updateSectionString(String sectionString) {
        this.sectionString = sectionString;
        // Unlike setSectionString, this notifies in-process receivers of the width-change intent
        // through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext())
                .sendBroadcast(IntentFilters.SPRAYER_CONFIGURATION_WIDTH_CHANGED_INTENT.createIntent());
    }

    public String getSectionString() {
        return sectionString;
    }

    public void setSectionString(String sectionString) {
        this.sectionString = sectionString;
    }

    public String buildSectionValues() {
        String text = "";
        if (sectionString.equals("")) {
            // Equal split: a vehicle width of 24 over 8 sections gives 300 per section, joined as
            // "300_300_…" with 8 entries. With 0 sections the loop never runs and the result is
            // "".
            int sectionWidth = (int) (UserSettingsSingleton.getInstance().getVehicleWidth() * 100.0 / getSectionCount());
            for (int i = 0; i < getSectionCount(); i++) {
                if (i == 0) {
                    text += Integer.toString(sectionWidth);
                } else {
                    text += "_" + Integer.toString(sectionWidth);
                }
            }
        } else {
            List<Double> sections = new ArrayList<>();
            // Each underscore-separated entry is divided by 10 and truncated, so "3000_2505"
            // becomes "300_250".
            String[] indexResults = sectionString.split("_");
            for (String s : indexResults) {
                sections.add(GeneralCalculations.getDouble(s));
            }
            for (int i = 0; i < sections.size(); i++) {
                if (i == 0) {
                    text += Integer.toString((int) (sections.get(i) / 10.0));
                } else {
                    text += "_" + Integer.toString((int) (sections.get(i) / 10.0));
                }
            }
        }
        return text;
    }

    public String buildSectionNames() {
        String text = "";
        if (sectionString.equals("")) {
            // This uses a factor of 1000 instead of 100, so the same 24 over 8 sections gives 3000
            // per section. That is ten times the buildSectionValues figure, matching the division
            // by 10 that buildSectionValues applies to the section string.
            int sectionWidth = (int) (UserSettingsSingleton.getInstance().getVehicleWidth() * 1000.0 / getSectionCount());
            for (int i = 0; i < getSectionCount(); i++) {
                if (i == 0) {
                    text += Integer.toString(sectionWidth);
                } else {
                    text += "_" + Integer.toString(sectionWidth);
                }
            }
        } else {
            // A non-empty section string is returned exactly as stored.
            text = sectionString;
        }
        return text;
    }
}
