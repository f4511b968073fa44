/*
 * Maps EpgObj to the EPG_OBJ table for greenDAO: createTable and dropTable manage the schema,
 * bindValues turns a programme into statement parameters, and readEntity and readKey turn cursor
 * rows back into objects. The column order id, FORE_ID, TITLE, PLAY_TIMESTAMP, END_TIMESTAMP is
 * fixed across the Properties ordinals, the CREATE statement, the binding loop and the cursor
 * offsets, so a new column must go at the same position in all four.
 */
package com.models.vod.db.gens;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.live.datas.EpgObj;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The guide's DAO: table EPG_OBJ, one row per programme (EpgObj). */
public class EpgObjDao extends AbstractDao<EpgObj, Long> {
    public static final String TABLENAME = "EPG_OBJ";

    /** The columns, for query conditions such as Properties.ForeId.eq(id). */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the table's column order; Id is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ForeId = new Property(1, String.class, "foreId", false, "FORE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property PlayTimestamp = new Property(3, Long.class, "playTimestamp", false, "PLAY_TIMESTAMP");
        public final static Property EndTimestamp = new Property(4, Long.class, "endTimestamp", false, "END_TIMESTAMP");
    }

    public EpgObjDao(DaoConfig config) {
        super(config);
    }

    public EpgObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"EPG_OBJ\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"FORE_ID\" TEXT,\"TITLE\" TEXT,"
                + "\"PLAY_TIMESTAMP\" INTEGER,\"END_TIMESTAMP\" INTEGER);");
        // The FORE_ID index speeds up finding one channel's programmes by guide id.
        db.execSQL("CREATE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + "IDX_EPG_OBJ_FORE_ID ON \"EPG_OBJ\" (\"FORE_ID\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EPG_OBJ\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EpgObj entity) {
        // Clearing first leaves every parameter the loop skips as NULL instead of the previous
        // row's value.
        stmt.clearBindings();
        Object[] values = { entity.getId(), entity.getForeId(), entity.getTitle(), entity.getPlayTimestamp(), entity.getEndTimestamp() };
        // Parameters are 1-based, so value i goes to slot i + 1; Longs bind as integers, Strings
        // as text, and nulls stay unbound. For {null, "a", "b", 100, 200}, slot 1 stays NULL, so
        // the autoincrement key chooses the id.
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) stmt.bindLong(i + 1, (Long) values[i]);
            else if (values[i] != null) stmt.bindString(i + 1, (String) values[i]);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EpgObj entity) {
        // The plain SQLite statement is wrapped so both overloads share one binding loop.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * These readers return null for a NULL column, where getLong alone would give 0.
     */
    private static Long longAt(Cursor cursor, int i) { return cursor.isNull(i) ? null : cursor.getLong(i); }

    private static String stringAt(Cursor cursor, int i) { return cursor.isNull(i) ? null : cursor.getString(i); }

    @Override
    public EpgObj readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so its five columns run from
        // offset to offset + 4.
        return new EpgObj(longAt(cursor, offset), stringAt(cursor, offset + 1), stringAt(cursor, offset + 2),
                longAt(cursor, offset + 3), longAt(cursor, offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, EpgObj entity, int offset) {
        entity.setId(longAt(cursor, offset));
        entity.setForeId(stringAt(cursor, offset + 1));
        entity.setTitle(stringAt(cursor, offset + 2));
        entity.setPlayTimestamp(longAt(cursor, offset + 3));
        entity.setEndTimestamp(longAt(cursor, offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(EpgObj entity, long rowId) {
        // The row id SQLite assigned is written back into the entity, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EpgObj entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EpgObj entity) {
        // An entity without an id has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
