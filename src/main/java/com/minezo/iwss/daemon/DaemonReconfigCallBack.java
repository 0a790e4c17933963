package com.minezo.iwss.daemon;

import com.minezo.framework.keeper.Keeper;

/** Reconfig callback */
public interface DaemonReconfigCallBack {
	/** Invoked after global reconfiguration attempt completes, with keeper indicating problems */
	public void reconfigCallback(Keeper keeper);
}
