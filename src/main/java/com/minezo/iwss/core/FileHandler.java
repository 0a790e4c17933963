package com.minezo.iwss.core;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.ProcessException;

import java.io.File;
import java.io.IOException;

/**
 * Base class for the code that will process files
 */
public abstract class FileHandler
{
    /**
     * Process the code in a background content file
     * @param codeFile File holding the content
     * @return The desired return code of the command handler 
     */
    public abstract IWSSProcessingResult processFile(File codeFile)
        throws IOException, ProcessException;
    
    
    /**
     * Base for a factory of FileHandlers
     */
    public abstract static class Factory
    {
        /**
         * @param fileType File type
         * @return True iff this factory can create a FileHandler for content of the indicated type
         */
        public abstract boolean canProcess(int fileType);
        
        
        /** @return A description of the kind of file that this can process */
        public abstract String getFileTypeDesc();
        
        
        /**
         * Create a file handler which can process files subject to executable content inspection
         * @param sessionCtx Session context
         * @param loggers Logging
         * @param handler Parent command handler
         * @param sessionInfo Session info
         * @return The file handler
         */
        public abstract FileHandler getProcessor(Ctx sessionCtx, TmLoggerSet loggers, 
                        IWSSCommandHandler handler, IWSSSessionInfo sessionInfo);
        
        
        /**
         * Concrete factories decide which file types they accept through canProcess.
         */
        protected Factory(){}
    }


    /**
     * Subclasses implement processFile; the constructor only allows subclassing.
     */
    protected FileHandler(){}
}
