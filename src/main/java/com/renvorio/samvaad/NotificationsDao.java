/*
 * Maps Notifications objects to rows of the twelve-column NOTIFICATIONS table for greenDAO, keyed
 * by the text ID. bindValues turns an entity into statement parameters, and readKey and the
 * readEntity pair turn a cursor row back into an entity. The column order runs from ID at 0 to
 * SG_ID at 11 and is shared by Properties, the CREATE statement and those methods. A column
 * changed in one of them has to change in all of them, or values land in the wrong fields.
 */
package com.renvorio.samvaad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATIONS".
*/
public class NotificationsDao extends AbstractDao<Notifications, String> {

    public static final String TABLENAME = "NOTIFICATIONS";

    /**
     * Properties of entity Notifications.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is flagged as the primary key. Queries built on these properties use the column names
         * given last, such as TARGET_NODE_TYPE.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Localtime = new Property(1, Long.class, "localtime", false, "LOCALTIME");
        public final static Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Actor = new Property(3, String.class, "actor", false, "ACTOR");
        public final static Property ActorPic = new Property(4, String.class, "actorPic", false, "ACTOR_PIC");
        public final static Property FromTitle = new Property(5, String.class, "fromTitle", false, "FROM_TITLE");
        public final static Property Details = new Property(6, String.class, "details", false, "DETAILS");
        public final static Property Target = new Property(7, String.class, "target", false, "TARGET");
        public final static Property TargetNodeType = new Property(8, String.class, "targetNodeType", false, "TARGET_NODE_TYPE");
        public final static Property Date = new Property(9, String.class, "date", false, "DATE");
        public final static Property NotificationPic = new Property(10, String.class, "notificationPic", false, "NOTIFICATION_PIC");
        /**
         * This is the last property, at position 11, so bindValues uses index 12 and the readers
         * use offset + 11.
         */
        public final static Property SgId = new Property(11, String.class, "sgId", false, "SG_ID");
    };


    public NotificationsDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the NOT NULL key, all columns are nullable; LOCALTIME and TIMESTAMP are
        // INTEGER and the rest are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATIONS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LOCALTIME' INTEGER," + // 1: localtime
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'ACTOR' TEXT," + // 3: actor
                "'ACTOR_PIC' TEXT," + // 4: actorPic
                "'FROM_TITLE' TEXT," + // 5: fromTitle
                "'DETAILS' TEXT," + // 6: details
                "'TARGET' TEXT," + // 7: target
                "'TARGET_NODE_TYPE' TEXT," + // 8: targetNodeType
                "'DATE' TEXT," + // 9: date
                "'NOTIFICATION_PIC' TEXT," + // 10: notificationPic
                "'SG_ID' TEXT);"); // 11: sgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, IF EXISTS lets dropping an absent table succeed quietly, which
        // DevOpenHelper's upgrade relies on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATIONS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notifications entity) {
        // Null fields are left unbound below, so every slot is cleared first. Otherwise a
        // statement reused from an earlier notification would keep, for example, its ACTOR_PIC for
        // a notification that has none.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based and one more than the property position: id at position 0
            // binds at 1.
            stmt.bindString(1, id);
        }
 
        Long localtime = entity.getLocaltime();
        if (localtime != null) {
            stmt.bindLong(2, localtime);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Long values are unboxed only after the null test, because unboxing null would throw.
            stmt.bindLong(3, timestamp);
        }
 
        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(4, actor);
        }
 
        String actorPic = entity.getActorPic();
        if (actorPic != null) {
            stmt.bindString(5, actorPic);
        }
 
        String fromTitle = entity.getFromTitle();
        if (fromTitle != null) {
            stmt.bindString(6, fromTitle);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(7, details);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(8, target);
        }
 
        String targetNodeType = entity.getTargetNodeType();
        if (targetNodeType != null) {
            stmt.bindString(9, targetNodeType);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(10, date);
        }
 
        String notificationPic = entity.getNotificationPic();
        if (notificationPic != null) {
            stmt.bindString(11, notificationPic);
        }
 
        String sgId = entity.getSgId();
        if (sgId != null) {
            // SG_ID is the twelfth and final parameter of the statement.
            stmt.bindString(12, sgId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of this entity's columns, so it works when the
        // cursor holds other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notifications readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, not 0: a row with no TIMESTAMP gives an entity whose
        // timestamp is null.
        Notifications entity = new Notifications( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localtime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // actor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actorPic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fromTitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // details
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // target
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // targetNodeType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // date
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // notificationPic
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // sgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notifications entity, int offset) {
        // Overwrites every field of an existing object from the row, nulls included, so none of
        // its earlier values remain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaltime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setActor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActorPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFromTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDetails(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTargetNodeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNotificationPic(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSgId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Notifications entity, long rowId) {
        // The key comes from the entity's id, not rowId, since the primary key is the text ID.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Notifications entity) {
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
        // Returning true allows greenDAO to update NOTIFICATIONS rows in place by ID.
        return true;
    }
    
}
