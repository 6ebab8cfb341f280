// Stand-in for a device app store's install-referrer provider: serves the rows a run adds, by package name.
package com.appstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReferrerProvider extends ContentProvider {
    /** Each row maps column to value; "packageName" says which app the row is for. */
    public static final List<Map<String, String>> rows = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the rows whose packageName equals the first selection argument (all rows without one). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        for (Map<String, String> row : rows) {
            if (selectionArgs != null && selectionArgs.length > 0
                    && !selectionArgs[0].equals(row.get("packageName"))) {
                continue;
            }
            if (cursor == null) {
                cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
            }
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                builder.add(row.get(column));
            }
        }
        return cursor != null ? cursor : new MatrixCursor(new String[] {"packageName"});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
