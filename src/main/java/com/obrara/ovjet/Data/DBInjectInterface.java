/*
 * Pairs filling an object from a database Cursor with exporting it as ContentValues.
 */
package com.obrara.ovjet.data;

import android.content.ContentValues;
import android.database.Cursor;

public interface DBInjectInterface {
    public void inject(Cursor cursor);
    public ContentValues getContentValue();
}
