/*
 * Shows contact rows from its own list, which refreshContactList copies out of ContactsHelper, and
 * forwards item clicks and each row's invite, select, call and SMS taps to one optional listener.
 * The load-state methods only swap between the tip text and the list and do not load data, so a
 * successful load still needs a refreshContactList call to fill the rows. The letter bar is built
 * in code from LETTERS and scrolls the list rather than filtering it.
 */
package com.selnelia.intel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.intel.helper.ContactsHelper;
import com.selnelia.intel.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for inviting family members: a list (all contacts, or the search result
 * while the quick letter bar is hidden) with invite, call and SMS actions per row, the loading and
 * failure states, and a letter bar that jumps to the first name with that letter.
 */
public class ContactsOperationView extends FrameLayout {

    public interface OnContactsOperationView {
        void onInviteClicked(Contacts contacts);

        void onListItemClick(Contacts contacts, int position);

        void onAddContactsSelected(Contacts contacts);

        void onRemoveContactsSelected(Contacts contacts);

        void onContactsCall(Contacts contacts);

        void onContactsSms(Contacts contacts);
    }

    /**
     * 27 labels with '#' last, which is the bucket jumpTo uses for names that do not start with A
     * to Z.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final ListView lvContacts;
    private final TextView tvLoadTip;
    private final LinearLayout llQuickBar;
    /**
     * Copy of a ContactsHelper list, so later changes there show only after refreshContactList.
     */
    private final List<Contacts> shown = new ArrayList<>();
    /**
     * Row selection for this view alone, separate from ContactsHelper's selected list and compared
     * by identity.
     */
    private final List<Contacts> selected = new ArrayList<>();
    private final ContactsAdapter adapter = new ContactsAdapter();
    private OnContactsOperationView listener;

    public ContactsOperationView(Context context) {
        this(context, null);
    }

    public ContactsOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot set to true, so the returned view is this and the lookups
        // search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contacts_operation, this, true);
        lvContacts = (ListView) view.findViewById(R.id.lv_contacts);
        tvLoadTip = (TextView) view.findViewById(R.id.tv_contacts_load_tip);
        llQuickBar = (LinearLayout) view.findViewById(R.id.ll_contacts_quick_bar);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener((parent, v, position, id) -> {
            if (listener != null) {
                // The click position indexes shown directly.
                listener.onListItemClick(shown.get(position), position);
            }
        });
        for (int i = 0; i < LETTERS.length(); i++) {
            final char letter = LETTERS.charAt(i);
            TextView tv = new TextView(context);
            tv.setText(String.valueOf(letter));
            tv.setTextSize(10);
            // Each listener captures its own letter, copied into a final local on each iteration.
            tv.setOnClickListener(v -> jumpTo(letter));
            llQuickBar.addView(tv);
        }
    }

    public void setOnContactsOperationView(OnContactsOperationView listener) {
        this.listener = listener;
    }

    public void contactsLoading() {
        tvLoadTip.setVisibility(View.VISIBLE);
        tvLoadTip.setText(R.string.loading);
        lvContacts.setVisibility(View.GONE);
    }

    public void contactsLoadSuccess() {
        tvLoadTip.setVisibility(View.GONE);
        lvContacts.setVisibility(View.VISIBLE);
    }

    public void contactsLoadFailed() {
        tvLoadTip.setVisibility(View.VISIBLE);
        tvLoadTip.setText(R.string.contacts_load_failed);
        lvContacts.setVisibility(View.GONE);
    }

    /** Shows the letter bar (all contacts) or hides it (search results). */
    public void refreshQuickBar(int visibility) {
        llQuickBar.setVisibility(visibility);
    }

    public void refreshContactList() {
        shown.clear();
        // The letter bar's visibility picks the source, so refreshQuickBar must come first when
        // switching between all contacts and search results.
        List<Contacts> source = llQuickBar.getVisibility() == View.VISIBLE
                ? ContactsHelper.getInstance().getBaseContacts()
                : ContactsHelper.getInstance().getSearchContacts();
        if (source != null) {
            shown.addAll(source);
        }
        adapter.notifyDataSetChanged();
    }

    public void clearSelectedContacts() {
        // Only this view's selection is cleared; ContactsHelper keeps its own.
        selected.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Scans from the top for the first name in the letter's bucket. With names Anna, bob and 3D,
     * 'B' selects row 1 because case is ignored, and '#' selects row 2; with no match the list
     * stays where it is.
     */
    private void jumpTo(char letter) {
        for (int i = 0; i < shown.size(); i++) {
            String name = shown.get(i).getName();
            // Uses the same bucketing as the bar: a null or empty name, or a first character
            // outside A to Z, counts as '#'.
            char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
            if (first < 'A' || first > 'Z') {
                first = '#';
            }
            if (first == letter) {
                lvContacts.setSelection(i);
                return;
            }
        }
    }

    private class ContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever the list is refreshed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the select state and every click listener are set again on
            // each bind to point at this row's contact.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_operation, parent, false);
            final Contacts contacts = shown.get(position);
            TextView tvName = (TextView) row.findViewById(R.id.tv_contacts_name);
            TextView tvPhone = (TextView) row.findViewById(R.id.tv_contacts_phone);
            TextView tvInvite = (TextView) row.findViewById(R.id.tv_contacts_invite);
            ImageView ivSelect = (ImageView) row.findViewById(R.id.iv_contacts_select);
            ImageView ivCall = (ImageView) row.findViewById(R.id.iv_contacts_call);
            ImageView ivSms = (ImageView) row.findViewById(R.id.iv_contacts_sms);
            tvName.setText(contacts.getName());
            tvPhone.setText(contacts.getPhoneNumber());
            ivSelect.setSelected(selected.contains(contacts));
            tvInvite.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onInviteClicked(contacts);
                }
            });
            ivSelect.setOnClickListener(v -> {
                // remove returns true only if the contact was selected, which makes the icon a
                // toggle; the list is then redrawn to show the new state.
                if (selected.remove(contacts)) {
                    if (listener != null) {
                        listener.onRemoveContactsSelected(contacts);
                    }
                } else {
                    selected.add(contacts);
                    if (listener != null) {
                        listener.onAddContactsSelected(contacts);
                    }
                }
                notifyDataSetChanged();
            });
            ivCall.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onContactsCall(contacts);
                }
            });
            ivSms.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onContactsSms(contacts);
                }
            });
            return row;
        }
    }
}
