/*
 * Holds process-wide state in static members: a cached thread pool for background work, one SQLite
 * helper built by init(Context), and a flag that initOK sets once start-up finishes.
 * getDatabaseHelper returns null until init has run; the helper creates every table listed in
 * TABLES when the database file is first made and hands out ORMLite DAOs for them.
 */
package com.syrifen.cloudcard.biz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.syrifen.cloudcard.api.table.AdPicData;
import com.syrifen.cloudcard.api.table.Advertisement;
import com.syrifen.cloudcard.api.table.AllAppData;
import com.syrifen.cloudcard.api.table.AppConfigData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.api.table.CityCardPicData;
import com.syrifen.cloudcard.api.table.H5AppData;
import com.syrifen.cloudcard.api.table.MessageData;
import com.syrifen.cloudcard.api.table.NoticeData;
import com.syrifen.cloudcard.api.table.User;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's install state: its database, its background executor, and whether start-up is done.
 */
public class Install {
    /**
     * Makes threads as tasks arrive and reuses idle ones, so a task never waits behind a busy
     * thread.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Class<?>[] TABLES = {AdPicData.class, Advertisement.class, AllAppData.class,
            AppConfigData.class, City.class, CityCardPicData.class, H5AppData.class, MessageData.class,
            NoticeData.class, User.class};
    /**
     * Separate from the helper: init(Context) leaves it alone and only initOK sets it; volatile so
     * other threads see the change.
     */
    private static volatile boolean init;
    private static DatabaseHelper databaseHelper;

    public static synchronized void init(Context context) {
        // The synchronized null check keeps the first helper on repeated or concurrent calls; the
        // application context keeps it from holding an activity.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    public static void initOK() {
        init = true;
    }

    public static boolean isInit() {
        return init;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private final ConnectionSource connectionSource = new AndroidConnectionSource(this);

        DatabaseHelper(Context context) {
            super(context, "cloudcard.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Asking the helper for its database while onCreate runs would reopen the one being
            // created, so tables are made on the db passed in.
            ConnectionSource source = new AndroidConnectionSource(db);
            try {
                for (Class<?> table : TABLES) {
                    TableUtils.createTable(source, table);
                }
            } catch (SQLException e) {
                // onCreate cannot throw SQLException, so a failure is rethrown unchecked and table
                // creation does not complete.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * DaoManager caches a DAO per connection source and class, so repeated calls reuse one
         * DAO.
         */
        public <T> Dao<T, Integer> getDao(Class<T> table) throws SQLException {
            return DaoManager.createDao(connectionSource, table);
        }

        public Dao<MessageData, Integer> getMessageDataDao() throws SQLException {
            return getDao(MessageData.class);
        }

        public Dao<User, Integer> getUserDao() throws SQLException {
            return getDao(User.class);
        }
    }
}
