/*
 * Maps MemberPosts objects to the MEMBER_POSTS table for greenDAO. Properties fixes the column
 * order, and createTable, bindValues and both readEntity methods rely on that same order: id at 0,
 * localtime at 1, shared at 2, hasPhoto at 3. Booleans are stored as INTEGER 1 or 0 and converted
 * back by testing for nonzero, while nulls round-trip as NULL. The key is the entity's own text
 * id, not the SQLite row id.
 */
package com.renvorio.samvaad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEMBER_POSTS".
*/
public class MemberPostsDao extends AbstractDao<MemberPosts, String> {

    public static final String TABLENAME = "MEMBER_POSTS";

    /**
     * Properties of entity MemberPosts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which the read methods use as the cursor
         * offset; only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Localtime = new Property(1, Long.class, "localtime", false, "LOCALTIME");
        public final static Property Shared = new Property(2, Boolean.class, "shared", false, "SHARED");
        public final static Property HasPhoto = new Property(3, Boolean.class, "hasPhoto", false, "HAS_PHOTO");
    };


    public MemberPostsDao(DaoConfig config) {
        super(config);
    }
    
    public MemberPostsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table leaves the
        // table as is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MEMBER_POSTS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LOCALTIME' INTEGER," + // 1: localtime
                "'SHARED' INTEGER," + // 2: shared
                "'HAS_PHOTO' INTEGER);"); // 3: hasPhoto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEMBER_POSTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemberPosts entity) {
        // Clearing first matters because the statement is reused: a null field is then left
        // unbound and stored as NULL instead of taking the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each is one more than the property ordinal.
            stmt.bindString(1, id);
        }
 
        Long localtime = entity.getLocaltime();
        if (localtime != null) {
            stmt.bindLong(2, localtime);
        }
 
        Boolean shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(3, shared ? 1L: 0L);
        }
 
        Boolean hasPhoto = entity.getHasPhoto();
        if (hasPhoto != null) {
            stmt.bindLong(4, hasPhoto ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is read at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemberPosts readEntity(Cursor cursor, int offset) {
        MemberPosts entity = new MemberPosts( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localtime
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // shared
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // hasPhoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemberPosts entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaltime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setShared(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setHasPhoto(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MemberPosts entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MemberPosts entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
