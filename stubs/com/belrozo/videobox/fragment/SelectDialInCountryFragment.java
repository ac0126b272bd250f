package com.belrozo.videobox.fragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's dial-in country picker screen. It is shown with the request code, the
 * countries to choose from and the ones selected, kept in its arguments.
 */
public class SelectDialInCountryFragment extends DialogFragment {
    public static final String ARG_REQUEST_CODE = "requestCode";
    public static final String ARG_COUNTRIES = "countries";
    public static final String ARG_SELECTED = "selected";

    public static class DialInCountry implements Serializable {
        public final String countryCode;
        public final boolean selected;

        public DialInCountry(String countryCode, boolean selected) {
            this.countryCode = countryCode;
            this.selected = selected;
        }
    }

    public static void show(DialogFragmentHelper helper, int requestCode, ArrayList<DialInCountry> countries,
                            List<String> selected) {
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putSerializable(ARG_COUNTRIES, countries);
        args.putStringArrayList(ARG_SELECTED, selected == null ? new ArrayList<String>() : new ArrayList<>(selected));
        SelectDialInCountryFragment fragment = new SelectDialInCountryFragment();
        fragment.setArguments(args);
        helper.show(fragment, SelectDialInCountryFragment.class.getName());
    }
}
