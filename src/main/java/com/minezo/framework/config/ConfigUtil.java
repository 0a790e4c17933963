/*
 * Validates configured paths and reads boolean and integer properties, logging each problem to the
 * caller's logger and falling back instead of throwing. Each path check goes through Check.check,
 * which logs at most one message and returns true only when every test passes. The static
 * constants mirror the enum values, so callers can write ConfigUtil.DIR_WRITABLE. The shorter
 * checkDir asks for an existing readable directory. The property readers return dflt silently for
 * a missing key, but log when the text cannot be parsed.
 */
package com.minezo.framework.config;

import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.io.File;

/**
 * Checks of configured directories and files, and plain property readers.
 */
public final class ConfigUtil {
    /** What a configured path must be; a failed check is logged as a problem. */
    public enum Check {
        /** A writable directory, or one that can be made under a writable directory. */
        DIR_WRITABLE,
        /**
         * Unlike DIR_WRITABLE, a directory that does not exist fails here, because nothing may be
         * created.
         */
        DIR_MUST_EXIST_WRITABLE,
        DIR_MUST_EXIST_READABLE,
        FILE_MUST_EXIST_READABLE;

        /**
         * who and desc only label the log messages, for example an item's qualified name and
         * "Directory".
         */
        boolean check(TmLogger logger, File f, String who, String desc) {
            if (null == f) {
                logger.log("{0}: {1} is not specified", who, desc);
                return false;
            }
            String path = f.getAbsolutePath();
            // For a missing path, this walks up to the nearest ancestor that exists, without
            // creating anything. For example, if /a/b/c is missing and /a is a writable directory,
            // the result is true. getAbsoluteFile keeps a relative path from running out of
            // parents too early.
            if (this == DIR_WRITABLE && !f.exists()) {
                File parent = f.getAbsoluteFile().getParentFile();
                // parent becomes null when no ancestor up to the root exists, and that case fails
                // below.
                while (null != parent && !parent.exists()) {
                    parent = parent.getParentFile();
                }
                if (null == parent || !parent.isDirectory() || !parent.canWrite()) {
                    logger.log("{0}: {1} {2} does not exist and cannot be created", who, desc, path);
                    return false;
                }
                return true;
            }
            if (!f.exists()) {
                logger.log("{0}: {1} {2} does not exist", who, desc, path);
                return false;
            }
            // Only FILE_MUST_EXIST_READABLE wants a plain file; the other three kinds want a
            // directory.
            boolean wantFile = (this == FILE_MUST_EXIST_READABLE);
            if (wantFile ? !f.isFile() : !f.isDirectory()) {
                logger.log("{0}: {1} {2} is not a {3}", who, desc, path, wantFile ? "file" : "directory");
                return false;
            }
            // DIR_WRITABLE reaches this point only when the directory already exists. The writable
            // kinds test canWrite alone, and the readable kinds test canRead alone.
            boolean writable = (this == DIR_WRITABLE || this == DIR_MUST_EXIST_WRITABLE);
            if (writable ? !f.canWrite() : !f.canRead()) {
                logger.log("{0}: {1} {2} is not {3}", who, desc, path, writable ? "writable" : "readable");
                return false;
            }
            return true;
        }
    }

    public static final Check DIR_WRITABLE = Check.DIR_WRITABLE;
    public static final Check DIR_MUST_EXIST_WRITABLE = Check.DIR_MUST_EXIST_WRITABLE;
    public static final Check DIR_MUST_EXIST_READABLE = Check.DIR_MUST_EXIST_READABLE;
    public static final Check FILE_MUST_EXIST_READABLE = Check.FILE_MUST_EXIST_READABLE;

    private ConfigUtil() {
    }

    /** Checks that dir is an existing readable directory. */
    public static boolean checkDir(TmLogger logger, File dir, String who, String desc) {
        return checkDir(logger, dir, DIR_MUST_EXIST_READABLE, who, desc);
    }

    public static boolean checkDir(TmLogger logger, File dir, Check check, String who, String desc) {
        return check.check(logger, dir, who, desc);
    }

    /** true/false or yes/no, any case; otherwise the problem is logged and dflt returned. */
    public static boolean getBoolProp(TmLogger logger, Props props, String key, boolean dflt) {
        String val = props.getProperty(key);
        if (null == val) {
            return dflt;
        }
        Boolean b = parseBool(val);
        if (null == b) {
            logger.log("Config value for {0} is not true or false: \"{1}\" - using {2}", key, val, dflt);
            return dflt;
        }
        return b.booleanValue();
    }

    /** A decimal integer; otherwise the problem is logged and dflt returned. */
    public static int getIntProp(TmLogger logger, Props props, String key, int dflt) {
        String val = props.getProperty(key);
        if (null == val) {
            return dflt;
        }
        try {
            // The text is trimmed, so " 42 " gives 42. Text such as "4.2", "" or a number beyond
            // the int range throws, and dflt is used.
            return Integer.parseInt(val.trim());
        } catch (NumberFormatException ex) {
            logger.log("Config value for {0} is not an integer: \"{1}\" - using {2}", key, val, dflt);
            return dflt;
        }
    }

    /**
     * Returns null for any other text. val must not be null because it is trimmed; getBoolProp
     * checks for null before calling.
     */
    static Boolean parseBool(String val) {
        String v = val.trim();
        if ("true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v)) return Boolean.TRUE;
        if ("false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v)) return Boolean.FALSE;
        return null;
    }
}
