/*
 * Shared base for screens that take a phone number: it fills phoneInput's dropdown with numbers
 * from the device contacts, and it checks fields against patterns. loadContacts checks
 * READ_CONTACTS and starts a CursorLoader when it is held. onLoadFinished then passes the cursor
 * to populateContacts, which builds the adapter and calls onAdapterReady. When the permission is
 * missing it is requested, and a later bus event 28 runs loadContacts again. validateField stores
 * the failing view and message in errorView and errorMessage, which subclasses read to focus the
 * field and show a toast.
 */
package com.tortatix.app.picisx.ui.usercenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.ui.widget.PixEditText;
import com.tortatix.app.picisx.util.event.BusEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class PhoneBaseFragment extends TopBarFragment implements LoaderManager.LoaderCallbacks {
    /**
     * CODE_DEFAULT serves both as the READ_CONTACTS request code and as the id of the contacts
     * loader.
     */
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_SECOND = 1;
    public static final int CODE_THIRD = 2;
    public static final int CODE_FOURTH = 3;

    /**
     * Set by subclasses. It is null-checked before the adapter is attached and before contacts are
     * reloaded on event 28.
     */
    protected PixEditText phoneInput;
    protected View errorView;
    protected String errorMessage;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateContacts(loader, (Cursor) data);

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every phone-number row in the contacts provider, returning only the NUMBER
        // column, with no selection or sort order.
        return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsQuery.PROJECTION, null, null, null);
    }

    public void populateContacts(Loader<Cursor> loader, Cursor cursor) {
        // Walks the cursor from the first row to the end. An empty cursor is already after its
        // last row, which gives an empty adapter. Empty numbers are skipped and duplicates are
        // kept.
        final List<String> phones = new ArrayList();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String phoneNo = cursor.getString(ContactsQuery.DATA_INDEX);
            if (!TextUtils.isEmpty(phoneNo)) {
                phones.add(normalizePhone(phoneNo));
            }
            cursor.moveToNext();
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, phones);
        if (phoneInput != null) {
            phoneInput.setAdapter(adapter);
        }
        // onAdapterReady is called even when phoneInput is null, so subclasses get the adapter
        // either way.
        onAdapterReady(adapter);
    }

    protected void onAdapterReady(ArrayAdapter<String> adapter) {

    }

    /**
     * Removes the literal "+86" and every space, so "+86 138 0000 0000" becomes "13800000000".
     */
    private String normalizePhone(@NonNull String phone) {
        if (phone.contains("+86")) {
            phone = phone.replace("+86", "");
        }
        return phone.replaceAll(" ", "");
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * PROJECTION has a single column, so DATA_INDEX 0 addresses the number.
     */
    private interface ContactsQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        int DATA_INDEX = 0;
    }

    /**
     * Returns true below Android M, where permissions are granted at install, or when
     * READ_CONTACTS is already held. Otherwise it asks for the permission and returns false, and
     * the answer arrives later. When a rationale should be shown, it asks first through an
     * indefinite Snackbar with an OK action.
     */
    protected boolean checkContactsPermission(View layout) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    Snackbar.make(layout, R.string.phone_need_permission,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                            CODE_DEFAULT);
                                }
                            })
                            .show();
                } else {
                    getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            CODE_DEFAULT);
                }
                result = false;
            }
        }
        return result;
    }

    protected boolean validatePhone() {
        String phone = phoneInput.getText();
        // A phone number must be exactly 11 digits: "13800000000" passes, while "1380000000" or
        // "138-0000-000" fails with error_phone.
        return validateField(phone, phoneInput, getString(R.string.error_phone_empty), "^\\d{11}$", getString(R.string.error_phone));
    }

    /**
     * Empty input gets the empty message; otherwise the whole string must match pattern. On
     * success errorView and errorMessage are left as they are, so values from an earlier failure
     * stay until a caller clears them.
     */
    protected boolean validateField(String content, View field, String emptyMessage, String pattern, String errorMessage) {
        boolean result = true;
        if (TextUtils.isEmpty(content)) {
            result = false;
            errorView = field;
            this.errorMessage = emptyMessage;
        } else if (!Pattern.matches(pattern, content)) {
            result = false;
            errorView = field;
            this.errorMessage = errorMessage;
        }
        return result;
    }

    protected void loadContacts() {
        if (checkContactsPermission(phoneInput)) {
            getLoaderManager().initLoader(CODE_DEFAULT, null, this);
        }
    }

    @Override
    protected void onEvent(Object event) {
        super.onEvent(event);
        // 28: the host activity saw a permission granted, e.g. READ_CONTACTS asked for above.
        if (((BusEvent) event).getType() == 28 && phoneInput != null) {
            loadContacts();
        }
    }
}
