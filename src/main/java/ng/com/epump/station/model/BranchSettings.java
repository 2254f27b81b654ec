/*
 * Mutable settings record keyed by a UUID, holding three boolean flags and two String options,
 * each with a plain accessor pair and no validation. Until set, the id and Strings are null and
 * the flags false.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class BranchSettings {
    private UUID id;
    /**
     * Only stored here; nothing in this class makes the other fields defer to this flag.
     */
    private boolean useCompanySettings;
    private boolean shoNonWet;
    /**
     * Free-form Strings: no set of allowed values is enforced by this class.
     */
    private String readingForManual;
    private String pumpManualRecording;
    private boolean showMobileMoney;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public boolean isUseCompanySettings() {
        return useCompanySettings;
    }

    public void setUseCompanySettings(boolean useCompanySettings) {
        this.useCompanySettings = useCompanySettings;
    }

    public boolean isShoNonWet() {
        return shoNonWet;
    }

    public void setShoNonWet(boolean shoNonWet) {
        this.shoNonWet = shoNonWet;
    }

    public String getReadingForManual() {
        return readingForManual;
    }

    public void setReadingForManual(String readingForManual) {
        this.readingForManual = readingForManual;
    }

    public String getPumpManualRecording() {
        return pumpManualRecording;
    }

    public void setPumpManualRecording(String pumpManualRecording) {
        this.pumpManualRecording = pumpManualRecording;
    }

    public boolean isShowMobileMoney() {
        return showMobileMoney;
    }

    public void setShowMobileMoney(boolean showMobileMoney) {
        this.showMobileMoney = showMobileMoney;
    }
}
