/*
 * Lists study materials as buttons labelled with each CategoryEvent's name. A tap on a row opens
 * that material's URL and tracks the open with the customer id when the network is available.
 * Otherwise a no-internet message is shown. Materials are appended through addStudyMaterial, and
 * each call refreshes the whole list.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.Button;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class StudyMaterialAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * Sent with each tracked open, together with the opened URL.
     */
    private final String customerId;
    private List<CategoryEvent> studyMaterials;

    public StudyMaterialAdapter(Context context, String customerId) {

        this.mContext = context;
        this.customerId = customerId;
        this.studyMaterials = new ArrayList<>();
    }

    public void bindStudyMaterial(StudyMaterialViewHolder holder, final int position) {

        holder.typeButton.setText(studyMaterials.get(position).getName());
        // The listener looks the material up again with the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A material with an empty URL does nothing when tapped.
                if (studyMaterials.get(position).getUrl().equals(""))
                    return;

                if (AppUtils.isNetworkAvailable(mContext)) {
                    AppUtils.openUrl(mContext,
                            studyMaterials.get(position).getUrl());
                    // The event records the customer id and the opened URL.
                    AppUtils.trackEvent("Store_Study_Material", customerId,
                            studyMaterials.get(position).getUrl());
                } else {
                    AppUtils.showNoInternetMessage(mContext);
                }
            }
        });
    }

    public void addStudyMaterial(CategoryEvent studyMaterial) {
        studyMaterials.add(studyMaterial);
        // Each add rebinds every row, not just the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return studyMaterials.size();
    }

    public StudyMaterialViewHolder createStudyMaterialViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_study_material_list_item, parent, false);

        return new StudyMaterialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStudyMaterial((StudyMaterialViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStudyMaterialViewHolder(parent, viewType);
    }

    public class StudyMaterialViewHolder extends RecyclerView.ViewHolder {

        public Button typeButton;

        public StudyMaterialViewHolder(View view) {
            super(view);

            this.typeButton = view.findViewById(R.id.study_material_type_button);
        }
    }
}
