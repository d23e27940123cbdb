/*
 * A compound view that inflates its layout into itself and passes each finished text edit, as a
 * String, to at most one listener. It keeps the clear icon visible only while the field holds
 * text. delete() empties the field through setText, so the same watcher runs: the icon hides and
 * the listener receives an empty string.
 */
package com.selnelia.intel.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnelia.histor.R;

/** A search field with a clear icon; every text change goes to OnSearchBox. */
public class SearchBox extends LinearLayout {

    public interface OnSearchBox {
        void onSearchTextChanged(String text);
    }

    private final EditText etSearch;
    private final ImageView ivDelete;
    private OnSearchBox onSearchBox;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes this LinearLayout the parent, so the returned view is this, and
        // the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_box, this, true);
        etSearch = (EditText) view.findViewById(R.id.et_search_box);
        ivDelete = (ImageView) view.findViewById(R.id.iv_search_box_delete);
        // Hidden at start to match the empty field, since the watcher only reacts to later edits.
        ivDelete.setVisibility(View.GONE);
        // Clearing goes through delete(), so a tap and a programmatic clear behave the same.
        ivDelete.setOnClickListener(v -> delete());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Decided by length alone, so deleting down to zero characters hides the icon
                // again.
                ivDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (onSearchBox != null) {
                    // Also fires for programmatic changes, so setText calls made by other code
                    // through getSearchEt reach the listener too.
                    onSearchBox.onSearchTextChanged(s.toString());
                }
            }
        });
    }

    public void setOnSearchBox(OnSearchBox onSearchBox) {
        this.onSearchBox = onSearchBox;
    }

    public EditText getSearchEt() {
        return etSearch;
    }

    /** Clears the search text. */
    public void delete() {
        etSearch.setText("");
    }
}
