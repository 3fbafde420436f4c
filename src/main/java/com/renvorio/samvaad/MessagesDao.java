/*
 * Maps Messages objects to rows of the fifteen-column MESSAGES table for greenDAO, keyed by the
 * text ID. Writes go through bindValues, which binds each non-null field at its column position
 * plus one. Reads go through readKey and the two readEntity methods, which take each column at the
 * cursor offset plus its position. Properties, the CREATE statement and both directions all use
 * the same column order, so adding or moving a column means changing all four together.
 */
package com.renvorio.samvaad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGES".
*/
public class MessagesDao extends AbstractDao<Messages, String> {

    public static final String TABLENAME = "MESSAGES";

    /**
     * Properties of entity Messages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Localtime = new Property(1, Long.class, "localtime", false, "LOCALTIME");
        public final static Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property FromId = new Property(4, String.class, "fromId", false, "FROM_ID");
        public final static Property FromName = new Property(5, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromPicURL = new Property(6, String.class, "fromPicURL", false, "FROM_PIC_URL");
        public final static Property ToId = new Property(7, String.class, "toId", false, "TO_ID");
        public final static Property ToName = new Property(8, String.class, "toName", false, "TO_NAME");
        public final static Property ToPicURL = new Property(9, String.class, "toPicURL", false, "TO_PIC_URL");
        public final static Property Date = new Property(10, String.class, "date", false, "DATE");
        public final static Property ShowFrom = new Property(11, String.class, "showFrom", false, "SHOW_FROM");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        /**
         * isLast is a Boolean, but SQLite has no boolean type, so the column is INTEGER holding 1
         * or 0.
         */
        public final static Property IsLast = new Property(13, Boolean.class, "isLast", false, "IS_LAST");
        /**
         * TimeTag is last at position 14, which is why bindValues binds it at 15 and the readers
         * use offset + 14.
         */
        public final static Property TimeTag = new Property(14, String.class, "timeTag", false, "TIME_TAG");
    };


    public MessagesDao(DaoConfig config) {
        super(config);
    }
    
    public MessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID carries a constraint; every other column accepts NULL, which matches bindValues
        // leaving unbound any field that is null.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGES' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LOCALTIME' INTEGER," + // 1: localtime
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'MESSAGE' TEXT," + // 3: message
                "'FROM_ID' TEXT," + // 4: fromId
                "'FROM_NAME' TEXT," + // 5: fromName
                "'FROM_PIC_URL' TEXT," + // 6: fromPicURL
                "'TO_ID' TEXT," + // 7: toId
                "'TO_NAME' TEXT," + // 8: toName
                "'TO_PIC_URL' TEXT," + // 9: toPicURL
                "'DATE' TEXT," + // 10: date
                "'SHOW_FROM' TEXT," + // 11: showFrom
                "'STATUS' TEXT," + // 12: status
                "'IS_LAST' INTEGER," + // 13: isLast
                "'TIME_TAG' TEXT);"); // 14: timeTag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Messages entity) {
        // Every slot is cleared first because null fields are skipped below. A statement reused
        // from the previous message would otherwise keep that message's values, such as its
        // TO_NAME, in slots this message leaves empty.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long localtime = entity.getLocaltime();
        if (localtime != null) {
            // The Long is unboxed by bindLong only after the null check, since unboxing null would
            // throw a NullPointerException.
            stmt.bindLong(2, localtime);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(3, timestamp);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(5, fromId);
        }
 
        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(6, fromName);
        }
 
        String fromPicURL = entity.getFromPicURL();
        if (fromPicURL != null) {
            stmt.bindString(7, fromPicURL);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(8, toId);
        }
 
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(9, toName);
        }
 
        String toPicURL = entity.getToPicURL();
        if (toPicURL != null) {
            stmt.bindString(10, toPicURL);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(11, date);
        }
 
        String showFrom = entity.getShowFrom();
        if (showFrom != null) {
            stmt.bindString(12, showFrom);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
 
        Boolean isLast = entity.getIsLast();
        if (isLast != null) {
            // Stored as 1 for true and 0 for false; a null isLast is left unbound, so it stays
            // NULL rather than becoming 0.
            stmt.bindLong(14, isLast ? 1L: 0L);
        }
 
        String timeTag = entity.getTimeTag();
        if (timeTag != null) {
            stmt.bindString(15, timeTag);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key is read at offset
        // + 0 and not at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Messages readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before its typed getter, so a NULL stays null in the
        // entity. IS_LAST is read as a short and compared with 0: 1 gives true, 0 gives false and
        // NULL gives null.
        Messages entity = new Messages( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localtime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fromPicURL
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // toId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // toName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // toPicURL
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // date
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // showFrom
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isLast
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // timeTag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Messages entity, int offset) {
        // Refills an existing entity in place, setting every field, including ones that become
        // null, so no value from its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaltime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFromPicURL(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToPicURL(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setShowFrom(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Uses the same 1/0 reading as the constructing readEntity, so both read paths turn
        // IS_LAST into the same Boolean.
        entity.setIsLast(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setTimeTag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Messages entity, long rowId) {
        // The text id is already the key, so SQLite's row id is not used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Messages entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update an existing MESSAGES row by its ID.
        return true;
    }
    
}
