/*
 * Hands out up to four lazily created, process-wide SQLiteOpenHelper objects, one per static slot.
 * Each is built from the context, file name and version of the first call for its slot, and later
 * calls return that object and ignore their arguments. The non-static database getters read the
 * static slot rather than this, so the matching factory call must already have run.
 */
package storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static DatabaseHelper primaryInstance;
    private static DatabaseHelper readOnlyInstance;
    private static DatabaseHelper secondaryInstance;
    private static DatabaseHelper tertiaryInstance;

    private DatabaseHelper(final Context context, final String s, final int n) {
        super(context, s, null, n);
    }

    public static synchronized DatabaseHelper getTertiaryInstance(final Context context, final String s, final int n) {
        if (DatabaseHelper.tertiaryInstance == null) {
            DatabaseHelper.tertiaryInstance = new DatabaseHelper(context, s, n);
        }
        return DatabaseHelper.tertiaryInstance;
    }

    public static synchronized DatabaseHelper getPrimaryInstance(final Context context, final String s, final int n) {
        if (DatabaseHelper.primaryInstance == null) {
            DatabaseHelper.primaryInstance = new DatabaseHelper(context, s, n);
        }
        return DatabaseHelper.primaryInstance;
    }

    public static synchronized DatabaseHelper getReadOnlyInstance(final Context context, final String s, final int n) {
        if (DatabaseHelper.readOnlyInstance == null) {
            DatabaseHelper.readOnlyInstance = new DatabaseHelper(context, s, n);
        }
        return DatabaseHelper.readOnlyInstance;
    }

    public static synchronized DatabaseHelper getSecondaryInstance(final Context context, final String s, final int n) {
        if (DatabaseHelper.secondaryInstance == null) {
            DatabaseHelper.secondaryInstance = new DatabaseHelper(context, s, n);
        }
        return DatabaseHelper.secondaryInstance;
    }

    /**
     * Returns the writable database of the tertiary slot whichever helper it is called on, and
     * throws NullPointerException if getTertiaryInstance has never run.
     */
    public SQLiteDatabase getTertiaryDatabase() {
        return DatabaseHelper.tertiaryInstance.getWritableDatabase();
    }

    public SQLiteDatabase getPrimaryDatabase() {
        return DatabaseHelper.primaryInstance.getWritableDatabase();
    }

    public SQLiteDatabase getReadOnlyDatabase() {
        return DatabaseHelper.readOnlyInstance.getReadableDatabase();
    }

    /**
     * Neither hook runs any SQL, so tables have to be made through statements on the returned
     * database, and a version change only updates the stored version number.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
    }

    public SQLiteDatabase getSecondaryDatabase() {
        return DatabaseHelper.secondaryInstance.getWritableDatabase();
    }
}
