package com.fenvero.acrophone.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's address book as the system contacts provider serves it: the phone numbers
 * (Phone.CONTENT_URI) with name, number, photo and contact id, in the order of their sort key
 * (the system keeps a pinyin key for Chinese names). Registered for ContactsContract's authority.
 */
public class PhoneContacts extends ContentProvider {

    private static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID,
            Phone.SORT_KEY_PRIMARY};

    private static final List<Object[]> sRows = new ArrayList<Object[]>();

    /** Registers the provider with an empty address book. */
    public static void install() {
        sRows.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a number of a person to the address book; sortKey as the system derives it from the name. */
    public static void add(String name, String number, String sortKey) {
        sRows.add(new Object[] {name, number, 0L, (long) sRows.size() + 1, sortKey});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Phone.CONTENT_URI.equals(uri)) {
            return null;
        }
        List<Object[]> rows = new ArrayList<Object[]>(sRows);
        if (sortOrder != null && sortOrder.startsWith(Phone.SORT_KEY_PRIMARY)) {
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return ((String) a[4]).compareToIgnoreCase((String) b[4]);
                }
            });
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only address book");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only address book");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only address book");
    }
}
