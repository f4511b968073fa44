/*
 * Gives a database session its own programme DAO, built from the master's shared config and
 * registered under EpgObj so the session's generic calls reach it.
 */
package com.models.vod.db.gens;

import com.models.live.datas.EpgObj;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The guide database's session: its DAOs. */
public class DaoSession extends AbstractDaoSession {
    public final EpgObjDao epgObjDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The shared config is cloned so that the identity scope set just below belongs to this
        // session only.
        DaoConfig epgObjDaoConfig = daoConfigMap.get(EpgObjDao.class).clone();
        epgObjDaoConfig.initIdentityScope(type);
        epgObjDao = new EpgObjDao(epgObjDaoConfig, this);
        registerDao(EpgObj.class, epgObjDao);
    }

    public EpgObjDao getEpgObjDao() {
        return epgObjDao;
    }
}
