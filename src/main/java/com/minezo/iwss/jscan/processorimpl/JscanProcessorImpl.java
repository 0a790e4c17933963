/*
 * Processes one file inside an IWSSCommandHandler session. The first four bytes are read as a
 * big-endian int, and the first handler factory that accepts that value builds the handler; if
 * none accepts it, NullHandler reports the file as not a subject file type. The handler's result
 * is logged, a blocked result queues a notification email, and then a response is sent through the
 * command handler. The response formatter and the block notifier come from the
 * JscanProcessorConfig service in the session context, so that service must be registered before a
 * processor is built.
 */
package com.minezo.iwss.jscan.processorimpl;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.CmdException;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.commandhandler.Processor;
import com.minezo.iwss.core.FileHandler;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSCoreConfig;
import com.minezo.iwss.core.IWSSEmailNotifier;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Dispatches to appropriate parser, based on data contents.
 * NOTE: This class is not intended for use outside of a IWSSCommandHandler session.
 */
public class JscanProcessorImpl implements Processor
{
    private final Ctx m_sessionCtx;
    private final IWSSCommandHandler m_cmdHandler;
    private final IWSSSessionInfo m_sessionInfo;
    private final File m_dataFile;
    private final Msgs m_msgs;
    private final TmLoggerSet m_loggers;
    private final BlockedResponseMsgFormatter m_responseFmt;
    private final IWSSEmailNotifier m_blockedFileNotifier;
    /**
     * Factories are tried in array order, and the first match wins, so order matters when several
     * factories accept the same magic number.
     */
    private final FileHandler.Factory[] m_handlerFactories;


    /**
     * Constructs a processor prepared to process a file in the context of the
     * specified IWSSCommandHandler.
     *
     * @param ch IWSSCommandHandler in which the processing is being performed
     * @param dataFile file to be processed
     */
    JscanProcessorImpl(Ctx sessionCtx,
                        TmLoggerSet loggers,
                        IWSSCommandHandler ch,
                        IWSSSessionInfo sessionInfo,
                        File dataFile,
                        FileHandler.Factory[] handlerFactories)
    {
        m_sessionCtx = sessionCtx;
        m_loggers = loggers;
        m_cmdHandler = ch;
        m_sessionInfo = sessionInfo;
        m_dataFile = dataFile;
        m_handlerFactories = handlerFactories;

        // Both lookups go to the session context, so the core config and JscanProcessorConfig
        // services must already be registered there.
        m_msgs = IWSSCoreConfig.in(m_sessionCtx).getMsgs();
        JscanProcessorConfig pConfig = JscanProcessorConfig.in(m_sessionCtx);
        m_responseFmt = pConfig.getResponseMsgFormatter();
        m_blockedFileNotifier = pConfig.getBlockedFileNotifier();    
    }


    /**
     * Processes the dataFile passed to the constructor.
     *
     * @throws CmdException
     */
    public void doProcess() throws CmdException
    {
        // Read and handler failures come back as RESULT_FAIL rather than exceptions, so the lines
        // below still run and the client always gets a response.
        IWSSProcessingResult result = processFile(m_dataFile);
        logResponse(result, "file");
        if (result.isBlocked())
        {
            // Only blocked results queue an email; the response below is sent for every result.
            sendBlockMsg(result);
        }
        sendResponse(result);
    }

    /**
     * If the file can be dispatched for processing, it is dispatched. Otherwise, returns
     * RESULT_NOT_SUBJECT_FILE. For exceptions thrown by the parser, the error is logged and returned
     * result is {@link IWSSCommandHandler#RESULT_FAIL}.
     *
     * @param dataFile file to process
     * @return the result of processing the file
     */
    private IWSSProcessingResult processFile(File dataFile)
    {
        m_loggers.debug.log("Processing file {0}", new Object[]{ dataFile });

        // Read the magic number to pick a handler
        int magicNumber;
        try
        {
            // A file shorter than four bytes gives -1, which is then offered to the factories like
            // any other value.
            magicNumber = getFirstFourBytes(dataFile);
        }
        catch (FileNotFoundException ex)
        {
            m_loggers.test.log("FAILURE");
            m_loggers.warn.log("Data file not accessible: {0}", new Object[]{dataFile.getAbsolutePath(), ex});
            // This catch must stay before the IOException catch, because FileNotFoundException is
            // a subclass and would otherwise be handled with the generic read-failure description.
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_FAIL,
                                               FileHandlerBase.MSG_DESC_TEMP_FILE_ACCESS_FAILED,
                                               FileHandlerBase.MSG_REASON_INTERNAL_ERROR,
                                               false);
        }
        catch (IOException ex)
        {
            m_loggers.test.log("FAILURE");
            m_loggers.warn.log("Failure reading data file: {0}", new Object[]{dataFile.getAbsolutePath(), ex});
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_FAIL,
                                               FileHandlerBase.MSG_DESC_PROCESS_PROBLEM_FILE_DATA,
                                               FileHandlerBase.MSG_REASON_INTERNAL_ERROR,
                                               false);
        }

        try
        {
            // Any handler exception is logged and turned into RESULT_FAIL, so one bad file cannot
            // stop the session's response.
            return getFileHandler(magicNumber).processFile(dataFile);
        }
        catch (ProcessException ex)
        {
            m_loggers.test.log("FAILURE");
            m_loggers.warn.log("Exception thrown instrumenting class file", new Object[]{ ex });
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_FAIL,
                                               FileHandlerBase.MSG_DESC_PROCESS_PROBLEM_FILE_DATA,
                                               FileHandlerBase.MSG_REASON_INTERNAL_ERROR,
                                               false);
        }
        catch (IOException ex)
        {
            m_loggers.test.log("FAILURE");
            m_loggers.warn.log("Exception thrown instrumenting class file", new Object[]{ ex });
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_FAIL,
                                               FileHandlerBase.MSG_DESC_PROCESS_PROBLEM_FILE_DATA,
                                               FileHandlerBase.MSG_REASON_INTERNAL_ERROR,
                                               false);
        }
    }


    private FileHandler getFileHandler(int magic)
    {
        for (FileHandler.Factory fact : m_handlerFactories)
        {
            if (fact.canProcess(magic))
            {
                m_loggers.debug.log("It's a " + fact.getFileTypeDesc());
                return fact.getProcessor(m_sessionCtx, m_loggers, m_cmdHandler, m_sessionInfo);
            }
        }
        // A fresh NullHandler is returned, so an unrecognised file yields RESULT_NOT_SUBJECT_FILE
        // instead of an error.
        return new NullHandler();
    }


    private static int getFirstFourBytes(File dataFile) throws IOException
    {
        FileInputStream fis = new FileInputStream(dataFile);
        try
        {
            int ch1 = fis.read();
            int ch2 = fis.read();
            int ch3 = fis.read();
            int ch4 = fis.read();
            // read() returns 0 to 255 for a byte and -1 at end of stream, so the OR of the four
            // values is negative only if some read hit the end.
            if ((ch1 | ch2 | ch3 | ch4) < 0)
                return -1;
            // Big-endian packing: for example, bytes 1, 2, 3, 4 give 16777216 + 131072 + 768 + 4 =
            // 16909060 (0x01020304).
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        }
        finally
        {
            // A failed close is ignored, so it cannot replace the value already read or the
            // exception thrown by a read.
            try
            {
                fis.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }

    /**
     * Sends the response back to the client. The response's return code is same
     * as the result of processing the file.
     *
     * @throws CmdException
     */
    private void sendResponse(IWSSProcessingResult result) throws CmdException
    {
        String reason = result.getReason(m_loggers.warn, m_msgs);
        // The blocked flag is passed separately so the formatter can decide whether to add the
        // block message text.
        String responseMsg = m_responseFmt.format(m_loggers.warn, m_sessionInfo, result, result.isBlocked());
        m_cmdHandler.sendResponse(result.retCode, reason, responseMsg);
    }


    /**
     * Sends block message for this operation.
     */
    private void sendBlockMsg(IWSSProcessingResult result)
    {
        // The email is only enqueued here, so sending it does not delay the response to the
        // client.
        m_blockedFileNotifier.enqueueEmailMsg(m_loggers.warn, m_sessionInfo, result);
    }


    private void logResponse(IWSSProcessingResult result, String sourceDesc)
    {
        // The return code does its own logging to the dispatch logger, with the source label and
        // the result's text form.
        result.retCode.log(m_loggers.dispatch, sourceDesc, result.toString());
    }


    /**
     * This is an inner (non-static) class so that it can use the enclosing processor's loggers.
     */
    private class NullHandler extends FileHandler
    {
        @Override
        public IWSSProcessingResult processFile(File dataFile) throws IOException, ProcessException
        {
            m_loggers.test.log("STATUS: NOT SUBJECT FILE TYPE");
            m_loggers.debug.log(FileHandlerBase.MSG_DESC_NOT_A_SUBJECT_FILE.getDefault());
            // Returns the shared constant result rather than building a new one, so every
            // unmatched file reports the same outcome.
            return FileHandlerBase.RESULT_NOT_SUBJECT_FILE;
        }
    }
}
