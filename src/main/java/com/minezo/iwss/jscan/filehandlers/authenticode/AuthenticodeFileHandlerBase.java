/*
 * Common base for handlers that decide whether to pass or block an Authenticode-signed file.
 * processFile maps the file and parses it with the supplied factory. It then applies the COM-only,
 * block-all and allow-all policy shortcuts and verifies any signature. Finally it turns the
 * signature status into an action through determineResult. The mapped reader is closed in finally
 * on every path once mapping succeeds.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.windows.authenticode.AuthenticodeSignedFile;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.core.Action;
import com.minezo.iwss.core.CertChainVerifier;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.iwss.core.PolicySettings;
import com.minezo.iwss.core.SigStatusDesc;
import com.minezo.util.io.TmMappedFileReader;
import com.minezo.util.io.TmReader;

import java.io.File;
import java.io.IOException;

public abstract class AuthenticodeFileHandlerBase
  extends FileHandlerBase
{
  /**
   * Window size given to TmMappedFileReader.makeLE by the one-argument mapFile.
   */
  public static final int DEFAULT_MAPPED_FILE_WINDOW_SIZE = 40960;
  
  protected AuthenticodeFileHandlerBase(Ctx sessionCtx, TmLoggerSet loggers, CommandHandler ch, IWSSSessionInfo sessionInfo)
  {
    super(sessionCtx, loggers, ch, sessionInfo);
  }
  
  protected IWSSProcessingResult processFile(AuthenticodeSignedFile.Factory fact, File inputFile, AuthenticodeFilePolicyActionConfig actConfig, AuthenticodeFileSigVerificationConfig verConfig, Msgs.Msg allBlockedMsg, Msgs.Msg allAllowedMsg)
    throws ProcessException
  {
    IWSSProcessingResult ret;
    
    // Mapping happens outside the try: if it fails, a ProcessException is thrown and there is no
    // reader to close.
    TmReader tbar = mapFile(inputFile);
    try
    {
      AuthenticodeSignedFile signedFile = parseFile(tbar, fact, inputFile);
      // A file that cannot be parsed is treated as not subject to scanning, not as an error.
      if (null == signedFile)
        return RESULT_NOT_SUBJECT_FILE; //----------------------------------->>
      // Checked before block-all and allow-all, so a non-COM file is not subject even under
      // block-all.
      if (actConfig.enforceForComObjectsOnly())
      {
        if (!(signedFile.isCOMObject()))
          return RESULT_NOT_SUBJECT_FILE; //----------------------------------->>
      }
      // Block-all is tested first, so it wins when both block-all and allow-all are set.
      if (actConfig.blockAll())
        return makeResult(true, Action.BLOCK.opRslt, MSG_DESC_BLOCKED, allBlockedMsg);
      if (actConfig.allowAll())
        return makeResult(false, Action.PASS.opRslt, MSG_REASON_BY_POLICY, allAllowedMsg);
      SigStatusDesc sigStat;
      if (!(signedFile.isSigned()))
      {
        sigStat = CertChainVerifier.DESC_NOT_SIGNED;
      }
      else
      {
        // The verifier reads from the same reader, so it must finish before the finally closes it.
        AuthenticodeVerifier av = new AuthenticodeVerifier(m_loggers, signedFile, tbar, verConfig, actConfig);
        sigStat = av.validateSignature(m_sessionCtx, m_originURL);
      }
      IWSSProcessingResult pr = determineResult(sigStat, actConfig, allBlockedMsg);
      
      m_loggers.debug.log("processFile() returning result: {0}", new Object[] { pr.toString() });
      ret = pr;
    }
    finally
    {
      tbar.close();
    }
    return ret;
  }
  
  /**
   * The branch order sets precedence: "contents not subject" always passes, even under block-all.
   * Block-all then overrides every other status and replaces both messages. Any status not listed
   * falls through to BLOCK.
   */
  private IWSSProcessingResult determineResult(SigStatusDesc statusDesc, PolicySettings actConfig, Msgs.Msg allBlockedMsg)
  {
    m_loggers.test.log("{0}{1}", new Object[] { "STATUS: ", statusDesc.status.getShortDesc() });
    Msgs.Msg reason = statusDesc.reason;
    Msgs.Msg descMsg = statusDesc.status.desc;
    
    Action action;
    if (CertChainVerifier.RESULT_CONTENTS_NOT_SUBJECT == statusDesc.status)
    {
      action = Action.PASS;
    }
    else if (actConfig.blockAll())
    {
      reason = allBlockedMsg;
      descMsg = MSG_DESC_BLOCKED;
      action = Action.BLOCK;
    }
    else if (CertChainVerifier.RESULT_NOT_SIGNED == statusDesc.status)
    {
      action = actConfig.getActionUnsigned();
    }
    else if (CertChainVerifier.RESULT_INVALID_SIGNATURE == statusDesc.status)
    {
      action = actConfig.getActionSigInvalid();
    }
    else if (CertChainVerifier.RESULT_BLACKLISTED_VERIFIED == statusDesc.status)
    {
      action = actConfig.getActionSigValidBlacklisted();
    }
    else if (CertChainVerifier.RESULT_TRUSTED_VERIFIED == statusDesc.status)
    {
      action = actConfig.getActionSigValidTrusted();
    }
    else
    {
      action = Action.BLOCK;
    }
    m_loggers.test.log("{0}{1}", new Object[] { "ACTION: ", action });
    // Only BLOCK counts as blocked; every other action, PASS included, is reported as not blocked.
    boolean blocked = Action.BLOCK == action;
    return makeResult(blocked, action.opRslt, descMsg, reason);
  }
  
  protected static TmMappedFileReader mapFile(File file)
    throws ProcessException
  {
    return mapFile(file, DEFAULT_MAPPED_FILE_WINDOW_SIZE);
  }
  
  /**
   * An IOException is wrapped in a ProcessException that names the file's absolute path.
   */
  protected static TmMappedFileReader mapFile(File file, int windowSize)
    throws ProcessException
  {
    try
    {
      return TmMappedFileReader.makeLE(file, windowSize, TmMappedFileReader.Mode.NORMAL);
    }
    catch (IOException ex)
    {
      throw new ProcessException(new StringBuilder().append("Failure reading Cab file \"").append(file.getAbsolutePath()).append("\"").toString(), ex);
    }
  }
  
  /**
   * Returns null after logging a warning on ParsingException; any other exception propagates.
   */
  protected AuthenticodeSignedFile parseFile(TmReader tbar, AuthenticodeSignedFile.Factory fact, File originFile)
  {
    try
    {
      return fact.parse(m_loggers.debug, tbar, originFile.getAbsolutePath());
    }
    catch (ParsingException ex)
    {
      m_loggers.warn.log("Exception while parsing Cab file", new Object[] { ex });
    }
    return null;
  }
}
