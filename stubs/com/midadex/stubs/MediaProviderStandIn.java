// Stand-in for the device's media provider (authority "media"), which is not part of Android's
// framework classes: it answers MediaScannerConnection's "scan_file" call by giving each file that
// exists a content Uri of its own, and no Uri to a file that does not. Register it for "media", as
// with Robolectric.setupContentProvider(MediaProviderStandIn.class, "media").
package com.midadex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaProviderStandIn extends ContentProvider {
    private final Map<String, Long> scannedIds = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && new File(arg).exists()) {
            Long id = scannedIds.get(arg);
            if (id == null) {
                id = (long) scannedIds.size() + 1;
                scannedIds.put(arg, id);
            }
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
