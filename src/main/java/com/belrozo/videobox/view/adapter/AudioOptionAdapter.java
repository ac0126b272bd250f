/*
 * Supplies a RecyclerView with a flat list of rows: row 0 picks the audio type (type 0), then one
 * row per selected dial-in country (type 1), and, when countries can be edited, a footer (type 2)
 * with the toll-free toggle and an edit-country link. The options list mirrors the countries held
 * in audioOption. Swipes, picker results passed to updateSelectedCountries, and audio-type clicks
 * change options and store the country list back through setSelectedDialInCountries. Each row's
 * type is also its view type, which onCreateViewHolder maps to one of three inner holders.
 */
package com.belrozo.videobox.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.meeting.AudioOptionItemModel;
import com.belrozo.videobox.confapp.meeting.AudioOptionParcelItem;
import com.belrozo.videobox.fragment.DialogFragmentHelper;
import com.belrozo.videobox.fragment.SelectDialInCountryFragment;
import com.belrozo.videobox.ptapp.MeetingInfoProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTUserProfile;
import com.belrozo.videobox.util.ZMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.widget.list.ListItem;
import us.zoom.androidlib.widget.list.SingleChoiceAdapter;
import us.zoom.androidlib.widget.recyclerview.ItemTouchHelperAdapter;
import us.zoom.androidlib.widget.recyclerview.ItemTouchHelperViewHolder;
import us.zoom.androidlib.widget.recyclerview.RecyclerViewItemClickListener;
import us.zoom.resources.R;

/**
 * Adapter for audio options: audio type, selected dial in countries and the toll free option.
 */
public class AudioOptionAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    private final ZMActivity mActivity;
    private final AudioOptionParcelItem audioOption;

    /**
     * Row models in display order, created by loadItems from the constructor.
     */
    private List<AudioOptionItemModel> options;
    private boolean showTollFree = true;

    public AudioOptionAdapter(ZMActivity activity, AudioOptionParcelItem audioOption) {
        mActivity = activity;
        this.audioOption = audioOption;

        // Rows must exist before the RecyclerView asks for getItemCount or binds anything.
        loadItems();
    }

    /**
     * call this method to move a item between list
     *
     * @param fromPosition the original item position
     * @param toPosition the new position of the item after exchange.
     * @return always false.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only these two entries, so a move from 1 to 3 swaps rows 1
        // and 3 and leaves row 2 where it is. The new order is not written to audioOption here; it
        // is only read back later through getSelectedCountries, for example in remove.
        moveItem(fromPosition, toPosition);

        return false;
    }

    @Override
    public void onItemDismiss(int position, int orientation) {
        // A swiped country row is removed, and the remaining selection is stored.
        remove(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        Collections.swap(options, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns 0 for a null or empty list, otherwise size minus one. With [type, A, footer] this
     * gives 2, so new countries inserted there land before the footer.
     */
    private int getLastIndex() {
        int index = 0;
        if (options != null && !options.isEmpty()) {
            index = options.size() - 1;
        }

        return index;
    }

    /**
     * Acts only when editability changes. Losing it removes rows 1 to the end. Gaining it inserts
     * the selected countries plus a footer at row 1. notifyDataSetChanged at the end runs in every
     * case and rebinds the type row too, so its description visibility follows the new state.
     */
    private void updateCountries(boolean oldEditable , boolean editable) {
        if (oldEditable && !editable) {
            //remove every item after the audio type item, the footer included.
            if (options != null && !options.isEmpty()) {
                int startIndex = 1;
                int endIndex = getLastIndex();
                // Example: four rows give endIndex 3 and removeCount 3, leaving only the type row.
                // A single row gives removeCount 0, and nothing is removed.
                int removeCount = endIndex - startIndex + 1;
                //each removal moves the next item to the start index, so remove there repeatedly.
                if (removeCount > 0) {
                    for (int i = 0; i < removeCount; ++i) {
                        options.remove(1);
                    }
                    notifyItemRangeRemoved(startIndex, removeCount);
                }
            }
        } else if (!oldEditable && editable) {
            //need add into list.
            List<String> countries = audioOption.getShowSelectedDialInCountries();
            if (countries == null) {
                countries = new ArrayList<>();
            }

            List<AudioOptionItemModel> newCountryItems = new ArrayList<>();
            for (String country : countries) {
                newCountryItems.add(new AudioOptionItemModel(1, country));
            }
            newCountryItems.add(new AudioOptionItemModel(2, 2));

            // Inserted right after the type row: countries [A, B] give [type, A, B, footer].
            options.addAll(1, newCountryItems);
            notifyItemRangeInserted(1, newCountryItems.size());

            //update toll free options.
            if (1 != options.size() - 1) {
                notifyItemRangeChanged(1, options.size() - 1);
            }
        }

        notifyDataSetChanged();
    }

    private void remove(int position) {
        options.remove(position);
        notifyItemRemoved(position);
        //store current selected countries
        List<String> selectedCountries = getSelectedCountries();
        audioOption.setSelectedDialInCountries(selectedCountries);
    }

    private void loadItems() {
        options = new ArrayList<>();
        // The type row carries the selected country list as its data.
        options.add(new AudioOptionItemModel(0, audioOption.getShowSelectedDialInCountries()));
        List<String> selectedCountries = audioOption.getShowSelectedDialInCountries();
        if (selectedCountries != null && !selectedCountries.isEmpty()) {
            for (String country : selectedCountries) {
                options.add(new AudioOptionItemModel(1, country));
            }

        }

        PTUserProfile currentUserProfile = PTApp.getInstance().getCurrentUserProfile();
        if (currentUserProfile != null) {
            MeetingInfoProtos.AvailableDialinCountry dialinCountry =
                    currentUserProfile.getAvailableDiallinCountry();
            if (dialinCountry != null) {
                // Must be read before any footer is created, also one that updateCountries adds
                // later: TollFreeViewHolder reads showTollFree only in its constructor. It stays
                // true if no profile or country data exists.
                showTollFree = dialinCountry.getEnableShowIncludeTollfree();
            }
        }
        // The footer, and with it the toll-free option and edit link, appears only when countries
        // can be edited.
        if (audioOption.isCanEditCountry()) {
            options.add(new AudioOptionItemModel(2, 2)); //footer
        }
    }

    /**
     * get dial in selected countries.
     *
     * @return dial in countries.
     */
    @Nullable
    public ArrayList<String> getSelectedCountries() {
        // Collects non-empty country strings from type-1 rows in row order. Returns null only when
        // options is null or empty; otherwise it returns a new list, which may be empty.
        if (options != null && !options.isEmpty()) {

            ArrayList<String> countries = new ArrayList<>();
            for (AudioOptionItemModel model : options) {
                if (model != null &&model.type == 1) {
                    final String country = (String)model.data;
                    if (!StringUtil.isEmptyOrNull(country)) {
                        countries.add(country);
                    }
                }
            }
            return countries;
        }

        return null;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        List<String> countries = audioOption.getShowSelectedDialInCountries();
        // Swiping is enabled only while more than one country is selected.
        return countries != null && countries.size() > 1;
    }

    /**
     * update user selected countries.
     *
     * @param countriesAdd    the added countries
     * @param countriesDelete the deleted countries
     */
    public void updateSelectedCountries(@Nullable List<String> countriesAdd, @Nullable List<String> countriesDelete) {
        // The list from audioOption is edited directly and stored back at the end; when it is
        // null, a new empty list is used instead.
        List<String> countries = audioOption.getShowSelectedDialInCountries();
        if (countries == null) {
            countries = new ArrayList<>();
        }
        //remove items in options if countriesDelete not empty.
        if (countriesDelete != null && !countriesDelete.isEmpty()) {
            for (String country : countriesDelete) {
                int index = countries.indexOf(country);
                // Country rows follow the type row in the same order as countries, so list index i
                // is row i + 1. Example: [A, B, C] with B deleted gives index 1 and row 2. A
                // country not in the list, or an index beyond the rows, is skipped.
                int position = index + 1;
                //index == -1 means deleted item not exist in original countries, it's not right.
                if (index != -1 && position < options.size()) {
                    countries.remove(index);
                    options.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows that shifted up, from position to the end, unless position
                    // is now the last index.
                    if (position != options.size() - 1) {
                        notifyItemRangeChanged(position, options.size() - position);
                    }
                }
            }
        }

        //add items into options if countriesAdd not empty.
        if (countriesAdd != null && !countriesAdd.isEmpty()) {
            List<AudioOptionItemModel> items = new ArrayList<>();
            for (String country : countriesAdd) {
                items.add(new AudioOptionItemModel(1, country));
            }

            if (options == null) {
                options = new ArrayList<>();
            }
            // Inserting at the last index puts new countries just before the footer.
            int insert = getLastIndex();
            options.addAll(insert, items);
            countries.addAll(countriesAdd);
            notifyItemRangeInserted(insert, items.size());
            // Rebinds from the insertion point to the end, unless the insertion point is the last
            // index.
            if (insert != options.size() - 1) {
                notifyItemRangeChanged(insert, options.size() - insert);
            }
        }
        //store current selected countries
        audioOption.setSelectedDialInCountries(countries);
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type doubles as the view type: 0 for audio type, 1 for country, 2 for
        // footer.
        return options.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type row is rebuilt from the selected audio type, the footer's check mark from
        // isIncludeTollFree, and a country row from its stored country code.
        if (holder instanceof AudioTypeViewHolder) {
            ((AudioTypeViewHolder) holder).bind(mActivity, audioOption.getSelectedAudioType());
        } else if (holder instanceof TollFreeViewHolder) {
            ((TollFreeViewHolder) holder).setChecked(audioOption.isIncludeTollFree());
        } else if (holder instanceof CountryViewHolder) {
            String country = options.get(position).data.toString();
            ((CountryViewHolder) holder).bindCountry(country);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than 0 or 2 gets a country row.
        if (viewType == 0) {
            return new AudioTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.zm_item_audio_option, viewGroup, false));
        } else if (viewType == 2) {
            return new TollFreeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.zm_item_audio_option_footer, viewGroup, false));
        }
        //else it is a country item.

        return new CountryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.zm_item_selected_dial_in_country, viewGroup, false));
    }

    /**
     * Shows the audio types as a nested single-choice list. A click stores the chosen type and
     * hands editability before and after to updateCountries, which adds or removes the country and
     * footer rows.
     */
    public class AudioTypeViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView optionRecycler;
        final TextView descriptionView;
        @NonNull
        final SingleChoiceAdapter optionAdapter;

        public AudioTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            optionRecycler = itemView.findViewById(R.id.recyclerViewAudioOption);
            optionRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            descriptionView = itemView.findViewById(R.id.txtDialInSelectDesc);

            optionAdapter = new SingleChoiceAdapter();
            optionRecycler.setAdapter(optionAdapter);

            optionRecycler.addOnItemTouchListener(new RecyclerViewItemClickListener(mActivity,
                    new RecyclerViewItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            ListItem item = optionAdapter.getItem(position);
                            if (item != null) {
                                // Read before setSelectedAudioType, since that setter can change
                                // isCanEditCountry; comparing the two values decides whether rows
                                // are added or removed.
                                boolean oldEditable = audioOption.isCanEditCountry();

                                audioOption.setSelectedAudioType((Integer)item.getData());
                                boolean newEditable = audioOption.isCanEditCountry();
                                updateCountries(oldEditable, newEditable);
                            }
                        }
                    })
            );
        }

        /**
         * Builds VoIP always, telephony unless PSTN is disabled, "both" only when PSTN is allowed
         * and "both" is not disabled, and third-party when the profile has self telephony. Each
         * entry is marked selected when its first argument (0 to 3) equals audioType. Without a
         * profile, nothing is built and the nested adapter keeps its previous items.
         */
        private void buildOptions(@NonNull Context context, int audioType) {
            PTUserProfile currentUserProfile = PTApp.getInstance().getCurrentUserProfile();
            if (currentUserProfile == null) {
                return;
            }

            List<ListItem> options = new ArrayList<>();
            options.add(new ListItem(0,
                    context.getString(R.string.zm_lbl_audio_option_voip),
                    R.drawable.zm_group_type_select,
                    context.getString(R.string.zm_accessibility_icon_item_selected_19247),
                    audioType == 0
            ));

            if (!currentUserProfile.isDisablePSTN()) {
                options.add(new ListItem(1,
                        context.getString(R.string.zm_lbl_audio_option_telephony),
                        R.drawable.zm_group_type_select,
                        context.getString(R.string.zm_accessibility_icon_item_selected_19247),
                        audioType == 1
                ));

                if (!currentUserProfile.isScheduleAudioBothDisabled()) {
                    options.add(new ListItem(2,
                            context.getString(R.string.zm_lbl_audio_option_voip_and_telephony),
                            R.drawable.zm_group_type_select,
                            context.getString(R.string.zm_accessibility_icon_item_selected_19247),
                            audioType == 2
                    ));
                }
            }

            if (currentUserProfile.hasSelfTelephony()) {
                options.add(new ListItem(3,
                        context.getString(R.string.zm_lbl_audio_option_3rd_party),
                        R.drawable.zm_group_type_select,
                        context.getString(R.string.zm_accessibility_icon_item_selected_19247),
                        audioType == 3
                ));
            }

            optionAdapter.setItems(options);
        }

        public void bind(@NonNull Context context, int audioType) {
            buildOptions(context, audioType);
            //the dial in description is only shown when the countries can be edited.
            descriptionView.setVisibility(audioOption.isCanEditCountry() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The footer row. Clicks on the toll-free option and on the edit-country link both go to
     * onClick, which tells them apart by view id.
     */
    public class TollFreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CheckedTextView checkBox;

        public TollFreeViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.chkIncludeTollFree);

            View option = itemView.findViewById(R.id.optionIncludeTollFree);
            View dividerBottom = itemView.findViewById(R.id.viewFooterDivider);
            option.setVisibility(showTollFree ? View.VISIBLE : View.GONE);
            dividerBottom.setVisibility(showTollFree ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.optionIncludeTollFree).setOnClickListener(this);
            itemView.findViewById(R.id.txtEditCountry).setOnClickListener(this);
        }

        @NonNull
        private ArrayList<SelectDialInCountryFragment.DialInCountry> buildCountryList() {
            ArrayList<SelectDialInCountryFragment.DialInCountry> allCountries = new ArrayList<>();
            List<String> allDialInCountries = audioOption.getAllDialInCountries();
            if (allDialInCountries == null || allDialInCountries.isEmpty()) {
                return allCountries;
            }

            List<String> showSelectedDialInCountries = audioOption.getShowSelectedDialInCountries();
            if (showSelectedDialInCountries == null) {
                showSelectedDialInCountries = new ArrayList<>();
            }

            for (String country : audioOption.getAllDialInCountries()) {
                allCountries.add(new SelectDialInCountryFragment.DialInCountry(country, showSelectedDialInCountries.contains(country)));
            }

            return allCountries;
        }

        public void setChecked(boolean includeTollFree) {
            checkBox.setChecked(includeTollFree);
        }

        @Override
        public void onClick(@NonNull View v) {
            int id = v.getId();
            if (id == R.id.optionIncludeTollFree) {
                // Flips the check mark and stores the new value, so later binds through setChecked
                // from isIncludeTollFree show the same state.
                boolean newChecked = !checkBox.isChecked();
                checkBox.setChecked(newChecked);
                audioOption.setIncludeTollFree(newChecked);
            } else if (id == R.id.txtEditCountry) {
                DialogFragmentHelper dialogHelper = DialogFragmentHelper.from(mActivity);
                if (dialogHelper != null) {
                    SelectDialInCountryFragment.show(dialogHelper,
                            1, buildCountryList(), audioOption.getShowSelectedDialInCountries());
                }
            }
        }
    }

    /**
     * A selected country row. It shows the pressed state while a touch-helper action is in
     * progress.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final TextView countryText;
        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            countryText = itemView.findViewById(R.id.txtCountry);
        }

        @Override
        public void onItemClear() {
            itemView.setPressed(false);
        }

        @Override
        public void onItemSelected(int actions) {
            // Only a non-zero action sets the pressed state; onItemClear always resets it.
            if (0 != actions) {
                itemView.setPressed(true);
            }
        }

        public void bindCountry(String countryCode) {
            // The row stores a country code, and ZMUtils turns it into the displayed name.
            countryText.setText(ZMUtils.getCountryName(countryCode));
        }

    }
}
