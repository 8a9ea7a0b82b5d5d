/*
 * Common contract letting each table record convert itself to and from a row.
 */
package com.alvetro.niuwa.logic.db.tables;

import android.content.ContentValues;
import android.database.Cursor;

public interface DbRecord {
    ContentValues toContentValues();
    void fromCursor(Cursor cursor);
}
