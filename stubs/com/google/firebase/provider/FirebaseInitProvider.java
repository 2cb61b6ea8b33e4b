// Stand-in for com.google.firebase.provider.FirebaseInitProvider (Firebase: push and Instance ID
// are not rebuilt). Android creates it at process start, before the Application, from the manifest
// entry the library brings; it starts Firebase, and with it the push token (see FirebaseInstanceId).
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(getContext())).getToken();
        return false;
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
