package com.minezo.iwss.commandhandler;

/**
 * Defines the interface for command processors.
 */
public interface Processor
{
    /**
     * Runs one command; failures are reported as CmdException carrying the result code.
     */
    void doProcess() throws CmdException;
}
