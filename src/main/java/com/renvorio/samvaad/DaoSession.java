/*
 * Holds one DAO per database entity for a single greenDAO session over one SQLiteDatabase. The
 * constructor copies each DAO's configuration from the supplied map, gives the copy an identity
 * scope of the requested type, builds the DAO on it and registers it under its entity class. The
 * getters hand out those DAOs, and clear empties every identity scope.
 */
package com.renvorio.samvaad;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig statusesDaoConfig;
    private final DaoConfig messagesDaoConfig;
    private final DaoConfig notificationsDaoConfig;
    private final DaoConfig gupsDaoConfig;
    private final DaoConfig memberPostsDaoConfig;

    private final StatusesDao statusesDao;
    private final MessagesDao messagesDao;
    private final NotificationsDao notificationsDao;
    private final GupsDao gupsDao;
    private final MemberPostsDao memberPostsDao;

    /**
     * daoConfigMap must hold an entry for each of the five DAO classes; if one is missing, get
     * returns null and the clone call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so cached entities are not
        // shared with other sessions built from the same map; each scope is set up before its DAO
        // is constructed from the config.
        statusesDaoConfig = daoConfigMap.get(StatusesDao.class).clone();
        statusesDaoConfig.initIdentityScope(type);

        messagesDaoConfig = daoConfigMap.get(MessagesDao.class).clone();
        messagesDaoConfig.initIdentityScope(type);

        notificationsDaoConfig = daoConfigMap.get(NotificationsDao.class).clone();
        notificationsDaoConfig.initIdentityScope(type);

        gupsDaoConfig = daoConfigMap.get(GupsDao.class).clone();
        gupsDaoConfig.initIdentityScope(type);

        memberPostsDaoConfig = daoConfigMap.get(MemberPostsDao.class).clone();
        memberPostsDaoConfig.initIdentityScope(type);

        statusesDao = new StatusesDao(statusesDaoConfig, this);
        messagesDao = new MessagesDao(messagesDaoConfig, this);
        notificationsDao = new NotificationsDao(notificationsDaoConfig, this);
        gupsDao = new GupsDao(gupsDaoConfig, this);
        memberPostsDao = new MemberPostsDao(memberPostsDaoConfig, this);

        registerDao(Statuses.class, statusesDao);
        registerDao(Messages.class, messagesDao);
        registerDao(Notifications.class, notificationsDao);
        registerDao(Gups.class, gupsDao);
        registerDao(MemberPosts.class, memberPostsDao);
    }
    
    /**
     * Empties the cached entity instances of all five DAOs; rows in the database are untouched,
     * and later loads build new objects from them.
     */
    public void clear() {
        statusesDaoConfig.getIdentityScope().clear();
        messagesDaoConfig.getIdentityScope().clear();
        notificationsDaoConfig.getIdentityScope().clear();
        gupsDaoConfig.getIdentityScope().clear();
        memberPostsDaoConfig.getIdentityScope().clear();
    }

    public StatusesDao getStatusesDao() {
        return statusesDao;
    }

    public MessagesDao getMessagesDao() {
        return messagesDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    public GupsDao getGupsDao() {
        return gupsDao;
    }

    public MemberPostsDao getMemberPostsDao() {
        return memberPostsDao;
    }

}
