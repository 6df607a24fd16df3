/*
 * Base for location log records: the constructor uses the concrete subclass's simple name as the
 * trace tag and gives each record its own fresh Behavor, which subclasses fill in printLog.
 */
package com.alipay.mobilelbs.biz.core.log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

public abstract class LBSBaseLocationLog {
    public String mTag;
    public Behavor mBehavor;
    public String mSeedId;
    public String mBehaviourPro;

    public LBSBaseLocationLog(String seedId, String behaviourPro) {
        mTag = this.getClass().getSimpleName();
        this.mSeedId = seedId;
        this.mBehaviourPro = behaviourPro;
        this.mBehavor = new Behavor();
    }

    public abstract void printLog();
}
