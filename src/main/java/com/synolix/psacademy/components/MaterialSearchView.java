/*
 * Inflates its own layout and starts hidden. showSearch and closeSearch toggle it and the soft
 * keyboard, and notify the SearchViewListener. Every text change updates the clear and microphone
 * buttons, reports the text to the QueryTextListener and refilters the suggestion adapter.
 * setLiveSearchAdapter supplies both the adapter and the Activity; the microphone stays hidden
 * until then. That Activity starts voice recognition and gets its result in onActivityResult under
 * REQUEST_VOICE.
 */
package com.synolix.psacademy.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.adapter.SearchSuggestionAdapter;

/**
 * A full-screen search box with a suggestion list, opened by tapping the toolbar's search widget.
 * Typing filters the suggestions; the keyboard's search action submits; the microphone (when the
 * device can recognise speech) asks the activity for voice input with request code 9999.
 */
public class MaterialSearchView extends FrameLayout {

    public static final int REQUEST_VOICE = 9999;

    /**
     * onQueryTextSubmit returning true keeps the search open; the return value of
     * onQueryTextChange is ignored here.
     */
    public interface QueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }

    /**
     * Called only on real transitions, since showSearch and closeSearch return early when already
     * in that state.
     */
    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText searchText;
    private final View voiceButton;
    private final View clearButton;
    private final ListView suggestionList;
    private QueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private SearchSuggestionAdapter adapter;
    /**
     * Null until setLiveSearchAdapter; updateButtons treats null as no speech input, which keeps
     * the microphone hidden.
     */
    private Activity activity;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.material_search_view, this, true);
        searchText = findViewById(R.id.search_edit_text);
        voiceButton = findViewById(R.id.search_voice_button);
        clearButton = findViewById(R.id.search_clear_button);
        suggestionList = findViewById(R.id.search_suggestion_list);
        setVisibility(GONE);

        findViewById(R.id.search_back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the text watcher, which refilters the suggestions
                // and brings back the microphone.
                searchText.setText("");
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Reachable only when the button is visible, which updateButtons allows only when
                // activity is set.
                activity.startActivityForResult(intent, REQUEST_VOICE);
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter reports both its down and its up; only the down submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitQuery();
                }
                // Every editor action is consumed, so the editor's default handling of the action
                // does not also run.
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtons();
                if (queryTextListener != null) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
                if (adapter != null) {
                    // Filtering runs off the main thread. Filter cancels requests still pending,
                    // so fast typing publishes only the latest text.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The microphone shows while the box is empty and speech input exists; the clear button
     * while there is text.
     */
    private void updateButtons() {
        boolean empty = searchText.length() == 0;
        clearButton.setVisibility(empty ? GONE : VISIBLE);
        boolean canSpeak = activity != null && !activity.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        voiceButton.setVisibility(empty && canSpeak ? VISIBLE : GONE);
    }

    /**
     * Hands a non-empty keyword to the listener; unless it says it handled the search itself
     * (true), the search closes.
     */
    private void submitQuery() {
        String query = getTypedKeyword();
        if (query.isEmpty()) {
            return;
        }
        // Example: a listener that returns false, or no listener at all, leads to closeSearch,
        // which clears the text and hides the view.
        if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    public String getTypedKeyword() {
        return searchText.getText().toString().trim();
    }

    /** How many saved keywords match what is typed (the suggestions shown). */
    public String getResultCount() {
        // Reflects the last published filter result, which can lag behind text typed a moment ago.
        return String.valueOf(adapter.getCount());
    }

    public void setSearchWidget(android.widget.TextView searchWidget) {
        // The widget only opens the search; it never carries text into it.
        searchWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    public void setLiveSearchAdapter(SearchSuggestionAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
        suggestionList.setAdapter(adapter);
        updateButtons();
    }

    public void setQuery(String query, boolean submit) {
        searchText.setText(query);
        // Puts the cursor after the new text.
        searchText.setSelection(searchText.length());
        if (submit) {
            // A blank query submits nothing, because submitQuery returns early.
            submitQuery();
        }
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public void showSearch() {
        if (isSearchOpen()) {
            return;
        }
        setVisibility(VISIBLE);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard without forcing it to stay open.
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        if (adapter != null) {
            // Refilters with the current text, normally empty after closeSearch, so it lists up to
            // ten saved keywords.
            adapter.getFilter().filter(searchText.getText());
        }
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!isSearchOpen()) {
            return;
        }
        // Cleared while still visible, so the watcher reports "" to the listener and the next open
        // starts empty.
        searchText.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token before the view is hidden.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        searchText.clearFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }
}
