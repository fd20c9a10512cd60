/*
 * Builds one set of DAOs per session from the configurations the master registered. Each
 * configuration is cloned, given its own identity scope and wrapped in its DAO. Each DAO is then
 * registered against its entity class, so generic session calls on an entity find the right DAO.
 * The getters hand out the typed DAOs.
 */
package com.daltedex.coostep.gdb;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The step database's DAOs. */
public class DaoSession extends AbstractDaoSession {

    private final StepTargetDao stepTargetDao;
    private final StepTargetNotifyDao stepTargetNotifyDao;
    private final StepRecordDao stepRecordDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps each session's identity scope on its own copy instead of setting it on the
        // master's shared configuration; get returns null, and clone then throws, for a class
        // DaoMaster did not register.
        DaoConfig stepTargetConfig = daoConfigMap.get(StepTargetDao.class).clone();
        stepTargetConfig.initIdentityScope(type);
        DaoConfig stepTargetNotifyConfig = daoConfigMap.get(StepTargetNotifyDao.class).clone();
        stepTargetNotifyConfig.initIdentityScope(type);
        DaoConfig stepRecordConfig = daoConfigMap.get(StepRecordDao.class).clone();
        stepRecordConfig.initIdentityScope(type);

        stepTargetDao = new StepTargetDao(stepTargetConfig, this);
        stepTargetNotifyDao = new StepTargetNotifyDao(stepTargetNotifyConfig, this);
        stepRecordDao = new StepRecordDao(stepRecordConfig, this);

        // StepTargetDao serves StepGoal entities, so session-level operations on a StepGoal go
        // through it.
        registerDao(com.daltedex.coostep.step.bean.StepGoal.class, stepTargetDao);
        registerDao(com.daltedex.coostep.step.bean.StepTargetNotify.class, stepTargetNotifyDao);
        registerDao(com.daltedex.coostep.step.bean.StepRecord.class, stepRecordDao);
    }

    public StepTargetDao getStepTargetDao() {
        return stepTargetDao;
    }

    public StepTargetNotifyDao getStepTargetNotifyDao() {
        return stepTargetNotifyDao;
    }

    public StepRecordDao getStepRecordDao() {
        return stepRecordDao;
    }
}
