/*
 * Creates and opens the SDK's local SQLite file through SQLiteOpenHelper. The helper calls
 * onCreate the first time the file is opened and onUpgrade when the version stored in the file is
 * lower than DATABASE_VERSION. The schema is a fixed list of CREATE TABLE statements. The projects
 * table sits at the root, users and several other tables point at projects by _id, and the
 * per-user tables point at users by _id. onUpgrade reruns the same list and onDowngrade does
 * nothing, so after any successful open every listed table exists, either freshly created or left
 * as it already was.
 */
package app.storage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.devtodev.analytics.internal.logger.Logger

/**
 * SQLite helper that creates the SDK tables.
 */
internal class DatabaseHelper (
    context: Context,
    val sqlContract: SqlContract
) : SQLiteOpenHelper(context, DB_FILE_NAME, null, DATABASE_VERSION) {


    // Actions when creating the database file
    override fun onCreate(db: SQLiteDatabase) {

        // Both messages go to the SDK logger at debug level; the second includes the file path
        // reported by the open connection.
        Logger.debug("It clear start SDK", null)
        Logger.debug("[Database Module] Successfully opened connection to database at ${db.path}", null)

        with (sqlContract) {
            // Each entry is a separate statement because execSQL runs one SQL statement per call.
            // IF NOT EXISTS lets the list run again on an existing file without error, and
            // onUpgrade relies on that. A second projects row with the same applicationKey fails
            // its UNIQUE constraint. In users, UNIQUE(projectId, userId) treats NULL userId values
            // as distinct, so one project can hold several users whose userId is NULL.
            for (query in listOf(
                "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "applicationKey TEXT NOT NULL UNIQUE,\n" +
                        "activeUserId INTEGER,\n" +
                        "trackingAvailable INTEGER,\n" +
                        "applicationBundle TEXT,\n" +
                        "applicationVersion TEXT,\n" +
                        "applicationBuildVersion TEXT,\n" +
                        "configuration TEXT DEFAULT '{}' NOT NULL,\n" +
                        "isReferralSent TEXT,\n" +
                        "savedTime INTEGER,\n" +
                        "categoriesVersion INTEGER,\n" +
                        "isMigrated INTEGER DEFAULT 0 NOT NULL\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS users (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "projectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\n" +
                        "level INTEGER DEFAULT 1 NOT NULL,\n" +
                        "sessionId INTEGER,\n" +
                        "userId TEXT,\n" +
                        "previousUserId TEXT,\n" +
                        "lastForegroundTime INTEGER,\n" +
                        "lastBackgroundTime INTEGER,\n" +
                        "isDefaultUser INTEGER,\n" +
                        "isResourceAggregationEnable INTEGER,\n" +
                        "UNIQUE(projectId, userId));",

                "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\n" +
                        "code TEXT,\n" +
                        "eventJson TEXT\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\n" +
                        "packagesJson TEXT,\n" +
                        "uuid TEXT DEFAULT '{}' NOT NULL\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\n" +
                        "type INTEGER NOT NULL,\n" +
                        "name TEXT,\n" +
                        "amount INTEGER NOT NULL\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\n" +
                        "type INTEGER NOT NULL,\n" +
                        "name TEXT,\n" +
                        "amount INTEGER NOT NULL,\n" +
                        "source TEXT,\n" +
                        "timestamp INTEGER NOT NULL\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "projectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\n" +
                        "deviceIdentifier TEXT,\n" +
                        "previousDeviceIdentifier TEXT,\n" +
                        "devtodevId INTEGER,\n" +
                        "crossPlatformDevtodevId INTEGER,\n" +
                        "uuid TEXT\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS devToDevUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "uuid TEXT\n" +
                        ");",

                "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "projectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\n" +
                        "orderId TEXT\n" +
                        ");",
                

                "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\n" +
                        "step INTEGER\n" +
                        ");",
                
                "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "userId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\n" +
                        "json TEXT DEFAULT '[]',\n" +
                        "updated INTEGER DEFAULT 0 NOT NULL,\n" +
                        "cleared INTEGER DEFAULT 0 NOT NULL,\n" +
                        "changedKeys TEXT\n" +
                        ");",
                
                "CREATE TABLE IF NOT EXISTS messagingCategory (\n" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "identifier TEXT,\n" +
                        "buttons TEXT);",


                "CREATE TABLE IF NOT EXISTS sdkTools (\n" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "metadata TEXT DEFAULT '[]');",



                "CREATE TABLE IF NOT EXISTS subscriptions (\n" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "projectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\n" +
                        "alreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n" +
                        ");",



            )) {
                // SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any
                // statement rolls back every table created in the same call and the open fails.
                db.execSQL(query)
            }
        }
    }

    /**
     * Rerunning the creation list only adds tables missing from the file; a table that already
     * exists keeps its columns and rows unchanged. For example, a file stored at version 1 opens
     * with oldVersion 1 and newVersion 2, gains any absent tables, and is then marked as version
     * 2. Both version arguments are ignored, and the two debug messages from onCreate are logged
     * again.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)

    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade; a file
     * stored above version 2 opens with its schema untouched and its stored version set to 2.
     */
    override fun onDowngrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

}

/**
 * Version stored in the file; raising it makes the next open of an existing file call onUpgrade,
 * and lowering it below the stored value makes the next open call onDowngrade.
 */
private const val DATABASE_VERSION: Int = 2
/**
 * Resolved under the app's database directory, so every DatabaseHelper instance opens this same
 * file.
 */
private const val DB_FILE_NAME: String = "devtodev.db"
