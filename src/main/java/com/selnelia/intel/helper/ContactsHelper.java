/*
 * Holds one shared set of contact lists. startLoadContacts reads phone rows on an io thread, marks
 * numbers that belong to a user in userList, and replaces baseContacts on the main thread before
 * calling the registered OnContactsLoad. qwertySearch then filters baseContacts by digits into
 * searchContacts. The getters hand out the live lists, so screens see later changes without
 * fetching again.
 */
package com.selnelia.intel.helper;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.intel.model.Contacts;
import com.selnelia.intel.model.IntelUserInfoBean;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The phone's contacts (read through ContactsContract) for the invite screen, the digit search over
 * them, the selected contacts and the device's current users (whose numbers show as invited).
 */
public class ContactsHelper {

    public interface OnContactsLoad {
        void onContactsLoadSuccess();

        void onContactsLoadFailed();
    }

    private static ContactsHelper instance;

    /**
     * Result of the last successful load. It is refilled in place on the main thread, so a
     * reference taken from getBaseContacts stays current.
     */
    private final List<Contacts> baseContacts = new ArrayList<>();
    private final List<Contacts> searchContacts = new ArrayList<>();
    /**
     * No duplicates by reference: Contacts has no equals, so contains and remove compare identity.
     */
    private final List<Contacts> selectedContacts = new ArrayList<>();
    private List<IntelUserInfoBean.DataBean.UserListBean> userList = new ArrayList<>();
    private OnContactsLoad onContactsLoad;
    /**
     * Guard so that only one query runs at a time. It is set on the caller's thread and cleared in
     * either subscriber callback on the main thread.
     */
    private boolean loading;

    public static synchronized ContactsHelper getInstance() {
        if (instance == null) {
            instance = new ContactsHelper();
        }
        return instance;
    }

    public void setOnContactsLoad(OnContactsLoad onContactsLoad) {
        this.onContactsLoad = onContactsLoad;
    }

    public void clearDataLoadInf() {
        onContactsLoad = null;
    }

    /** Forgets the contacts of an earlier opening, so the next load reads the address book again. */
    public void initContactsHelper() {
        // Selections and the user list are kept.
        baseContacts.clear();
        searchContacts.clear();
    }

    /** Starts reading the address book in the background; false when a load is already running. */
    public boolean startLoadContacts() {
        if (loading) {
            return false;
        }
        loading = true;
        Observable.fromCallable(this::queryContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    loading = false;
                    baseContacts.clear();
                    baseContacts.addAll(list);
                    // With no listener set, for example after clearDataLoadInf, the contacts are
                    // stored without any notice.
                    if (onContactsLoad != null) {
                        onContactsLoad.onContactsLoadSuccess();
                    }
                }, e -> {
                    loading = false;
                    KLog.e("ContactsHelper", "load contacts failed: " + e);
                    if (onContactsLoad != null) {
                        onContactsLoad.onContactsLoadFailed();
                    }
                });
        return true;
    }

    private List<Contacts> queryContacts() {
        List<Contacts> list = new ArrayList<>();
        // Returns phone rows sorted by display name, so a contact with two numbers yields two
        // entries with the same id.
        Cursor cursor = HSApplication.mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor gives an empty list, which is reported as a successful load.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Column 2 is NUMBER by the projection order. Only digits are kept, so "(012)
                // 345-67" becomes "01234567", and a number with no digits is dropped.
                String number = digits(cursor.getString(2));
                if (number.isEmpty()) {
                    continue;
                }
                Contacts contacts = new Contacts(cursor.getInt(0), cursor.getString(1), number);
                // The invited mark is taken only here, so a user list set after the load does not
                // change it.
                if (isUser(number)) {
                    contacts.setStatus(1);
                }
                list.add(contacts);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private boolean isUser(String number) {
        for (IntelUserInfoBean.DataBean.UserListBean user : userList) {
            String account = user.getAccount();
            // A suffix match lets a stored number with a prefix still match: account "2345"
            // matches "0012345". Empty accounts are skipped because they would match every number.
            if (account != null && !account.isEmpty() && number.endsWith(account)) {
                return true;
            }
        }
        return false;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    /** Fills the search result with the contacts whose number holds the key; null clears it. */
    public void qwertySearch(String key) {
        // A null key leaves the result empty, while an empty key matches every contact. Keys
        // containing non-digits never match, because the stored numbers are digits only.
        searchContacts.clear();
        if (key == null) {
            return;
        }
        for (Contacts contacts : baseContacts) {
            if (contacts.getPhoneNumber().contains(key)) {
                searchContacts.add(contacts);
            }
        }
    }

    public List<Contacts> getBaseContacts() {
        return baseContacts;
    }

    public List<Contacts> getSearchContacts() {
        return searchContacts;
    }

    public void addSelectedContacts(Contacts contacts) {
        if (!selectedContacts.contains(contacts)) {
            selectedContacts.add(contacts);
        }
    }

    public void removeSelectedContacts(Contacts contacts) {
        selectedContacts.remove(contacts);
    }

    public void clearSelectedContacts() {
        selectedContacts.clear();
    }

    public List<IntelUserInfoBean.DataBean.UserListBean> getUserList() {
        return userList;
    }

    public void setUserList(List<IntelUserInfoBean.DataBean.UserListBean> userList) {
        this.userList = userList;
    }
}
