/*
 * Shows the first saved promotional offer as HTML text in the library store layout. onCreateView
 * inflates the layout, onViewCreated finds the offer view, and onActivityCreated, which runs after
 * both, reads the "offers" JSON array from session preferences and fills that view. Only index 0
 * is shown, and the view keeps its layout visibility when nothing is stored.
 */
package com.synolix.psacademy.library;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.TextView;
import com.synolix.psacademy.support.SessionPrefs;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class LibraryStoreOfferFragment extends Fragment{
    private TextView offerTextView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // The stored value must be a JSON array string; a null or empty value skips the offer
            // without parsing.
            String offers = SessionPrefs.getInstance(getContext()).get("offers");
            if(offers != null && !offers.isEmpty()){
                JSONArray offersArray = new JSONArray(offers);
                if(offersArray.length() > 0){
                    // offerTextView is already set here because onViewCreated runs before
                    // onActivityCreated.
                    offerTextView.setVisibility(View.VISIBLE);
                    offerTextView.setText(Html.fromHtml(offersArray.getString(0)));
                }
            }
        }catch(Exception ex){
            // Any failure, such as malformed JSON or a missing context, is only printed and leaves
            // the offer view as it was.
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offerTextView = view.findViewById(R.id.library_store_offer);
    }
}
