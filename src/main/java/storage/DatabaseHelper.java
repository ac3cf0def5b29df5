/*
 * Keeps two process-wide SQLiteOpenHelper singletons, primary and secondary, each created lazily
 * on first request. onCreate and onUpgrade do nothing, so no schema statements run here.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper primaryInstance;
    private static DatabaseHelper secondaryInstance;

    private DatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return it
     * and ignore their context, name and version.
     */
    public static synchronized DatabaseHelper getSecondaryInstance(Context context, String databaseName, int version) {
        if(secondaryInstance == null) {
            secondaryInstance = new DatabaseHelper(context, databaseName, version);
        }
        return secondaryInstance;
    }

    public static synchronized DatabaseHelper getPrimaryInstance(Context context, String databaseName, int version) {
        if(primaryInstance == null) {
            primaryInstance = new DatabaseHelper(context, databaseName, version);
        }
        return primaryInstance;
    }

    /**
     * Uses the static secondary instance whichever object it is called on, so getSecondaryInstance
     * must have run first.
     */
    SQLiteDatabase getSecondaryDatabase() {
        return secondaryInstance.getWritableDatabase();
    }

    SQLiteDatabase getPrimaryDatabase() {
        return primaryInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
