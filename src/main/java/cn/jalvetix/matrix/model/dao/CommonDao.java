/*
 * Base for the DAOs. Opening stores the helper's database in this instance and raises a count
 * shared by every instance of every subclass, and close lowers it. The database is closed only
 * when the count reaches zero, so every open must be matched by exactly one close. Nested
 * open/close pairs, even across DAOs, keep the database open.
 */
package cn.jalvetix.matrix.model.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class CommonDao<E> implements IItemDao<E> {

    protected SQLiteOpenHelper mHelper;
    protected SQLiteDatabase mDatabase;
    
    public CommonDao(SQLiteOpenHelper helper) {
        this.mHelper = helper;
    }
    
    // shared open count; the database is closed when the last user closes it
    private static int usingCount = 0;
    public synchronized void openToRead() {
        // Each open replaces this instance's mDatabase with whatever the helper returns.
        mDatabase = mHelper.getReadableDatabase();
        usingCount ++;
    }

    public synchronized void openToWrite() {
        mDatabase = mHelper.getWritableDatabase();
        usingCount ++;
    }
    
    public synchronized void close() {
        usingCount --;
        if (mDatabase != null && mDatabase.isOpen() && usingCount == 0) {
            mDatabase.close();
        }
    }
}
