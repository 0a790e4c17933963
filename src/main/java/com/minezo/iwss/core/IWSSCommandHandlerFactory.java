package com.minezo.iwss.core;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.iwss.commandhandler.CommandHandlerFactory;
import com.minezo.iwss.commandhandler.Processor;
import com.minezo.util.Props;

import java.io.File;

/**
 *Further functionality required to construct a Processor, unpack policy data into a session Ctx and return a file processor
 */
public interface IWSSCommandHandlerFactory extends CommandHandlerFactory {

    /**
     *Given basic ctx and policy settings sent by IWSS, this appends the policy settings to the ctx.
     * @param basicCtx Basic ctx used for processing.
     * @param keeper Warnings generated while processing policy data are logged here.
     * @param sessionProps Policy data sent by IWSS which is merged into the ctx for a new Processor.
     * @return A fully constructed ctx, or null if the policy data could not be processed.
     * @see IWSSCommandHandler#cmdProcessFile()
     */
    Ctx appendPolicyToCtx(final Ctx basicCtx, final Keeper keeper, final Props sessionProps);

    /**
     *Makes the processor for a file.
     * @param ctx Is the result of the 'appendPolicyToCtx' method.
     * @param cch The command handler requesting the processor.
     * @param sessionProps This is the config data sent from IWSS.
     * <i>No processing is required, per se, on the config data in sessionProps, as it is already a part of the ctx.</i>
     * @param fileToScan The file to process.
     * @return The processor for the file.
     * @see #appendPolicyToCtx(com.minezo.framework.ctx.Ctx, com.minezo.framework.keeper.Keeper, com.minezo.util.Props)
     */
    Processor makeFileProcessor(final Ctx ctx, final IWSSCommandHandler cch, final Props sessionProps, final File fileToScan);
}
