package com.minezo.iwss.commandhandler;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;

/**
 * Entry point for CommandHandler creation.
 */
public interface CommandHandlerFactory
{
    /**
     * Configure factory.
     * @param ctx command handler context
     * @param loggers command handler logger set
     * @param keeper shared objects and services
     * @return extended context.
     */
    Ctx configure(Ctx ctx, TmLoggerSet loggers, Keeper keeper);

    /**
     * Create a command handler.
     * @param ctx session context
     * @param cmdSocket source socket
     * @param id handler id
     * @return command handler.
     */
    CommandHandler newCommandHandler(Ctx ctx, CmdSocket cmdSocket, int id);

    /**
     * Update session context for application extensions.
     * @param ctx extended session context
     * @return updated session context
     */
    Ctx makeSessionCtx(Ctx ctx);
}
