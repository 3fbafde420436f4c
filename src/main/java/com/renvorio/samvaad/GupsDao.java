/*
 * Maps Gups objects to rows of the GUPS table for greenDAO. Properties names the columns and their
 * positions, createTable and dropTable manage the table, bindValues writes an entity into a
 * prepared statement, and the two readEntity methods build or refill an entity from a cursor. The
 * key is the entity's own text id, not the SQLite row id. The column order must match across
 * Properties, the CREATE statement, bindValues and readEntity.
 */
package com.renvorio.samvaad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GUPS".
*/
public class GupsDao extends AbstractDao<Gups, String> {

    public static final String TABLENAME = "GUPS";

    /**
     * Properties of entity Gups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position. It is the cursor offset used in readEntity
         * and one less than the bind index in bindValues; Id is the only key column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Localtime = new Property(1, Long.class, "localtime", false, "LOCALTIME");
        public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
        public final static Property Member = new Property(3, String.class, "member", false, "MEMBER");
    };


    public GupsDao(DaoConfig config) {
        super(config);
    }
    
    public GupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so an entity whose id is null cannot be inserted. A
        // second row with the same id is refused unless it is written with insertOrReplace.
        db.execSQL("CREATE TABLE " + constraint + "'GUPS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LOCALTIME' INTEGER," + // 1: localtime
                "'OWNER' TEXT," + // 2: owner
                "'MEMBER' TEXT);"); // 3: member
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Gups entity) {
        // Null fields are skipped below, so clearing first leaves those slots NULL. Without it, a
        // reused statement would keep the previous entity's value, for example an owner of u1
        // carried into a Gups whose owner is null.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long localtime = entity.getLocaltime();
        if (localtime != null) {
            stmt.bindLong(2, localtime);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
 
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(4, member);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gups readEntity(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL LOCALTIME as null rather than a number read by
        // getLong.
        Gups entity = new Gups( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localtime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // owner
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // member
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gups entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaltime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMember(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Gups entity, long rowId) {
        // The row id is ignored because the text id is set before insert and stays the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Gups entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update an existing GUPS row by its ID.
        return true;
    }
    
}
