// Stand-in for the store's billing client (com.example.dungeons): opens and closes the app's purchase database.
package com.example.dungeons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PurchaseDatabase {
    private final SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mDb = context.openOrCreateDatabase("purchase.db", Context.MODE_PRIVATE, null);
    }

    public void close() {
        mDb.close();
    }
}
