/*
 * Maps policy action tags, matched without regard to case, to result codes; both instrument
 * actions share the modify result. The lookup table is built once from all constants.
 */
package com.minezo.iwss.core;

import com.minezo.iwss.commandhandler.Op;

import java.util.HashMap;
import java.util.Map;

public enum Action
{
    PASS("PASS", IWSSCommandHandler.RESULT_ACCEPT),
    BLOCK("BLOCK", IWSSCommandHandler.RESULT_REJECT),
    BLOCK_STUBOUT("BLOCK-STUBOUT", IWSSCommandHandler.RESULT_REJECT_STUBOUT),
    INSTRUMENT("INSTRUMENT", IWSSCommandHandler.RESULT_MODIFY),
    INSTRUMENT_RESIGN("INSTRUMENT-RESIGN", IWSSCommandHandler.RESULT_MODIFY);

    public final String tag;
    public final Op.Rslt opRslt;

    /**
     * Initialised after the constants, so values() already holds all five when mapActions runs.
     */
    private static final Map<String, Action> ms_tagMap = mapActions();

    Action(String tg, Op.Rslt or)
    {
        tag = tg;
        opRslt = or;
    }

    /**
     * Upper-cases the name, so "block-stubout" finds BLOCK_STUBOUT. An unknown tag returns null,
     * and a null name throws.
     */
    public static Action get(String nm)
    {
        return ms_tagMap.get(nm.toUpperCase());
    }

    private static Map<String, Action> mapActions()
    {
        Map<String, Action> map = new HashMap<String, Action>(5);

        for (Action act : values()) {
            map.put(act.tag, act);
        }
        return map;
    }
}
