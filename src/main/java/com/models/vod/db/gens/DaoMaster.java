/*
 * Sets up the guide database with greenDAO: the master registers the programme DAO's config and
 * makes sessions that share it, and OpenHelper builds or rebuilds the schema when the database is
 * opened.
 */
package com.models.vod.db.gens;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The guide database (schema version 1): opens it and hands out sessions. */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(EpgObjDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session caches entities by key within the session, so the same row read
        // twice yields one object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open; an older schema is dropped and made anew (the guide is reloaded). */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Runs on a new database, so the table is created without IF NOT EXISTS.
            EpgObjDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored programmes and creates it empty;
            // IF EXISTS keeps the drop from failing when the table is missing.
            EpgObjDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
