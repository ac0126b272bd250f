/*
 * Mutable holder for the audio settings of one scheduled meeting. The audio type decides, through
 * isCanEditCountry, whether the stored country selection is shown at all. The setters keep the
 * lists they are given, not copies, so later changes by the caller show through.
 */
package com.belrozo.videobox.confapp.meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio choice of a meeting being scheduled: the audio type (0 VoIP, 1 telephony, 2 both,
 * 3 third-party), the dial-in countries offered and chosen, and whether toll-free numbers are
 * included.
 */
public class AudioOptionParcelItem {
    private int mSelectedAudioType;
    private List<String> mAllDialInCountries;
    /**
     * Kept even when the type changes away from telephony, so switching back restores the earlier
     * choice.
     */
    private List<String> mSelectedDialInCountries;
    private boolean includeTollFree;

    /**
     * Dial-in countries apply only to the types with telephony.
     */
    public boolean isCanEditCountry() {
        // True for types 1 and 2 only; e.g. type 0 or 3 gives false.
        return mSelectedAudioType == 1 || mSelectedAudioType == 2;
    }

    public int getSelectedAudioType() {
        return mSelectedAudioType;
    }

    public void setSelectedAudioType(int selectedAudioType) {
        mSelectedAudioType = selectedAudioType;
    }

    public List<String> getAllDialInCountries() {
        return mAllDialInCountries;
    }

    public void setAllDialInCountries(List<String> allDialInCountries) {
        mAllDialInCountries = allDialInCountries;
    }

    public void setSelectedDialInCountries(List<String> selectedDialInCountries) {
        mSelectedDialInCountries = selectedDialInCountries;
    }

    /**
     * The selected countries while the audio type has telephony, else an empty list; the
     * selection itself is kept for when telephony is chosen again.
     */
    public List<String> getShowSelectedDialInCountries() {
        // For types 0 and 3 a fresh empty list is returned on each call, so edits to it are lost.
        // For 1 and 2 the stored list itself comes back, and it is null if never set.
        return isCanEditCountry() ? mSelectedDialInCountries : new ArrayList<String>();
    }

    public boolean isIncludeTollFree() {
        return includeTollFree;
    }

    public void setIncludeTollFree(boolean includeTollFree) {
        this.includeTollFree = includeTollFree;
    }
}
