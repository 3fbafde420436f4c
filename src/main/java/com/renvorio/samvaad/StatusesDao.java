/*
 * Maps Statuses entities to rows of the STATUSES SQLite table for greenDAO's AbstractDao, keyed by
 * a text id. createTable and dropTable manage the schema, bindValues writes an entity into a
 * prepared statement, and readKey and both readEntity methods read values back from a cursor. All
 * of these share one column order, fixed by the Properties ordinals 0 to 17: statement parameters
 * are ordinal + 1, because SQLite binds from 1, and cursor columns are offset + ordinal. Adding or
 * moving a column therefore means changing Properties, createTable, bindValues and both readEntity
 * methods together.
 */
package com.renvorio.samvaad;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STATUSES".
*/
public class StatusesDao extends AbstractDao<Statuses, String> {

    /**
     * The SQL in createTable and dropTable writes 'STATUSES' out itself, so a rename has to change
     * those strings as well as this constant.
     */
    public static final String TABLENAME = "STATUSES";

    /**
     * Properties of entity Statuses.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key, and it maps to the TEXT PRIMARY KEY
         * column; ordinal 0 is also its position in the CREATE statement and its cursor column at
         * offset + 0.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Localtime = new Property(1, Long.class, "localtime", false, "LOCALTIME");
        public final static Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Prank = new Property(3, Long.class, "prank", false, "PRANK");
        /**
         * Admin is a Boolean in the entity but stored as INTEGER: bindValues writes 1 or 0, and
         * the readers turn any nonzero value into true.
         */
        public final static Property Admin = new Property(4, Boolean.class, "admin", false, "ADMIN");
        public final static Property Likes = new Property(5, String.class, "likes", false, "LIKES");
        public final static Property Shares = new Property(6, String.class, "shares", false, "SHARES");
        public final static Property Comments = new Property(7, String.class, "comments", false, "COMMENTS");
        public final static Property ToRank = new Property(8, String.class, "toRank", false, "TO_RANK");
        public final static Property FromRank = new Property(9, String.class, "fromRank", false, "FROM_RANK");
        public final static Property Region = new Property(10, String.class, "region", false, "REGION");
        public final static Property Message = new Property(11, String.class, "message", false, "MESSAGE");
        public final static Property VideoId = new Property(12, String.class, "videoId", false, "VIDEO_ID");
        public final static Property Verb = new Property(13, String.class, "verb", false, "VERB");
        public final static Property BtnLike = new Property(14, String.class, "btnLike", false, "BTN_LIKE");
        public final static Property ActorId = new Property(15, String.class, "actorId", false, "ACTOR_ID");
        public final static Property ActorImage = new Property(16, String.class, "actorImage", false, "ACTOR_IMAGE");
        public final static Property DateCreated = new Property(17, String.class, "dateCreated", false, "DATE_CREATED");
    };


    public StatusesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument constructor, but also hands the DaoSession to AbstractDao.
     */
    public StatusesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'STATUSES'
        // (...", so running it against an existing table does nothing instead of failing with an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, since the read methods address
        // columns only by position, offset + ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'STATUSES' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'LOCALTIME' INTEGER," + // 1: localtime
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'PRANK' INTEGER," + // 3: prank
                "'ADMIN' INTEGER," + // 4: admin
                "'LIKES' TEXT," + // 5: likes
                "'SHARES' TEXT," + // 6: shares
                "'COMMENTS' TEXT," + // 7: comments
                "'TO_RANK' TEXT," + // 8: toRank
                "'FROM_RANK' TEXT," + // 9: fromRank
                "'REGION' TEXT," + // 10: region
                "'MESSAGE' TEXT," + // 11: message
                "'VIDEO_ID' TEXT," + // 12: videoId
                "'VERB' TEXT," + // 13: verb
                "'BTN_LIKE' TEXT," + // 14: btnLike
                "'ACTOR_ID' TEXT," + // 15: actorId
                "'ACTOR_IMAGE' TEXT," + // 16: actorImage
                "'DATE_CREATED' TEXT);"); // 17: dateCreated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATUSES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Statuses entity) {
        // The statement is reused for many entities and null fields are skipped rather than bound,
        // so without clearing, a null field would keep the previous entity's value; cleared
        // parameters are NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which the NOT NULL primary key column rejects, so
        // an entity needs its id set before it is inserted.
        String id = entity.getId();
        if (id != null) {
            // Parameter index 1 is ordinal 0 + 1; every bind below keeps this shift, ending with
            // dateCreated, ordinal 17, at 18.
            stmt.bindString(1, id);
        }
 
        Long localtime = entity.getLocaltime();
        if (localtime != null) {
            stmt.bindLong(2, localtime);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(3, timestamp);
        }
 
        Long prank = entity.getPrank();
        if (prank != null) {
            stmt.bindLong(4, prank);
        }
 
        Boolean admin = entity.getAdmin();
        if (admin != null) {
            // true is stored as 1 and false as 0; a null admin stays NULL, so three states survive
            // the round trip.
            stmt.bindLong(5, admin ? 1L: 0L);
        }
 
        String likes = entity.getLikes();
        if (likes != null) {
            stmt.bindString(6, likes);
        }
 
        String shares = entity.getShares();
        if (shares != null) {
            stmt.bindString(7, shares);
        }
 
        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(8, comments);
        }
 
        String toRank = entity.getToRank();
        if (toRank != null) {
            stmt.bindString(9, toRank);
        }
 
        String fromRank = entity.getFromRank();
        if (fromRank != null) {
            stmt.bindString(10, fromRank);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(11, region);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(12, message);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(13, videoId);
        }
 
        String verb = entity.getVerb();
        if (verb != null) {
            stmt.bindString(14, verb);
        }
 
        String btnLike = entity.getBtnLike();
        if (btnLike != null) {
            stmt.bindString(15, btnLike);
        }
 
        String actorId = entity.getActorId();
        if (actorId != null) {
            stmt.bindString(16, actorId);
        }
 
        String actorImage = entity.getActorImage();
        if (actorImage != null) {
            stmt.bindString(17, actorImage);
        }
 
        String dateCreated = entity.getDateCreated();
        if (dateCreated != null) {
            // 18 is the last parameter and matches the eighteen columns of createTable.
            stmt.bindString(18, dateCreated);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 5 the id is read
        // from column 5; a NULL id comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Statuses readEntity(Cursor cursor, int offset) {
        // Each isNull check is needed because Cursor.getLong and getString do not give null for a
        // NULL column, and the boxed fields must keep null apart from 0. The arguments follow the
        // Statuses constructor's parameter order, which matches the ordinals.
        Statuses entity = new Statuses( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localtime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // prank
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // admin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // likes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shares
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // comments
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // toRank
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fromRank
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // region
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // message
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // videoId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // verb
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // btnLike
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // actorId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // actorImage
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // dateCreated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Statuses entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructing
        // readEntity, so the two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLocaltime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPrank(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Uses the same rule as the constructing reader: NULL stays null and nonzero becomes true.
        entity.setAdmin(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLikes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShares(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComments(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToRank(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFromRank(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRegion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVideoId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVerb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBtnLike(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setActorId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setActorImage(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDateCreated(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Statuses entity, long rowId) {
        // The key is the text id the entity already carries, so the SQLite rowId is not used as
        // the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Statuses entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
