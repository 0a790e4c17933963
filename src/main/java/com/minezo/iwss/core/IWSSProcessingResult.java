package com.minezo.iwss.core;

import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.iwss.commandhandler.ProcessingResult;

/**
 * Class IwssProcessingResult extends ProcessingResult class to add the
 * "isblocked" concept for Iwss.
 *
 * */
public class IWSSProcessingResult extends ProcessingResult
{

	/**
	 * Adds a blocked flag to the processing result; the flag can be changed afterwards with
	 * setBlocked.
	 */
	public IWSSProcessingResult(Op.Rslt rc,
												Msgs.Msg descmsg,
												Msgs.Msg reasonmsg,
												boolean p_blocked)
	{
		super(rc,descmsg,reasonmsg);
		this.m_blocked=p_blocked;
	}

	public boolean isBlocked()
	{
		return m_blocked;
	}

	public void setBlocked(boolean blk)
	{
		m_blocked=blk;
	}


	// Fields ---------------------------------------------------------------
	
	/**Whether the result is blocked.*/
	private boolean m_blocked;
}
