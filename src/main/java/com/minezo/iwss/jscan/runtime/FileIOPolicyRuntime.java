/*
 * Decides, just before a file-related call runs, whether policy allows it. getCategory sorts a
 * method reference into a Category using the matcher fields below: java.io.File methods by name,
 * and file stream, reader, writer and RandomAccessFile members as reads or writes. _preFilter
 * refines that category from the live call (RandomAccessFile mode, file-protocol URLs), takes the
 * file name from the receiver or first argument, canonicalizes it and asks allowAction, which
 * reads a per-category state flag and an include or exclude pattern list and checks them through
 * matchFile. A call that is not allowed ends in doStopAction, which passes a message tag and
 * parameters to stopAction; the post filter does nothing.
 */
package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public final class FileIOPolicyRuntime extends PolicyRuntime {
    public static final String  FULLCLASSPATH = classNameSlashNotation(FileIOPolicyRuntime.class);

    public static final String NAME = "FileIO";
    public static final String PROP_PREFIX = "file";
    public static final Factory  FACT = new Factory(NAME);

    /**
     * Inside a pattern list this sequence stands for one backslash; matchFile swaps it in through
     * replaceIn before splitting, so a configured "C:%5c%temp" becomes "C:\temp".
     */
    public static final String ENC_BACKSLASH = "%5c%";

    /**
     * Each suffix is appended to a Category name to form the policy property read by allowAction,
     * giving keys such as "read.state", "write.ex_list" or "destructive.in_list".
     */
    public static final String CFG_FILEIO_CATEGORYSFX_STATE_BOOL = ".state";
    public static final String CFG_FILEIO_CATEGORYSFX_EXCLUDE_LIST = ".ex_list";
    public static final String CFG_FILEIO_CATEGORYSFX_INCLUDE_LIST = ".in_list";

    public static final Category CATEGORY_READ = new Category("read", "instr.action.file.read");
    public static final Category CATEGORY_WRITE = new Category("write", "instr.action.file.write");
    public static final Category CATEGORY_DESTRUCTIVE = new Category("destructive", "instr.action.file.destructive", "instr.action.file.destructive_alt");
    public static final Category CATEGORY_NONDESTRUCTIVE = new Category("nondestructive", "instr.action.file.nondestructive",  "instr.action.file.nondestructive_alt");
    /**
     * A null msgTag makes _preFilter return before any policy lookup, so calls in these two
     * categories are never stopped.
     */
    public static final Category CATEGORY_DONT_INSTRUMENT = new Category("dont_instrument", null);
    public static final Category CATEGORY_UNKNOWN = new Category("unknown", null);

    /**
     * Ties a policy name to the message tags used when an action is stopped: msgTag when the file
     * name is known, msgTagAlt when it is not; msgTagAlt falls back to msgTag when not given, as
     * for read and write.
     */
    public static class Category {
        public String name;
        public String msgTag;
        public String msgTagAlt;

        private Category(String name, String msgTag) {
            this(name, msgTag, null);
        }

        private Category(String name, String msgTag, String msgTagAlt) {
            this.name = name;
            this.msgTag = msgTag;
            this.msgTagAlt = (null != msgTagAlt) ? msgTagAlt : msgTag;
        }
    }


    
    public static final String METH_INIT = "<init>";

    public static final String METH_CLINIT = "<clinit>";

    /**
     * With no method or descriptor lists this matches every method of java/io/File; getCategory
     * uses it to send File calls to the finer lists below.
     */
    private static final MethodRefMatcher MATCH_FILE = MethodRefMatcher.make("java/io/File");
    private static final MethodRefMatcher MATCH_FILE_OBJECT_IGNORE = MethodRefMatcher.make("java/io/File", new String[] { "getClass", "clone", "wait", "finalize", "notify", "notifyAll"});
    /**
     * Methods named here (compared ignoring case, since none ends in '*') become
     * CATEGORY_DONT_INSTRUMENT; getCategory tests this list before the destructive and
     * nondestructive ones.
     */
    private static final MethodRefMatcher MATCH_FILE_IGNORE = MethodRefMatcher.make("java/io/File", new String[] {METH_INIT, METH_CLINIT, "isAbsolute", "getAbsolutePath", "getAbsoluteFile", "getName", "compareTo", "getParent", "getParentFile", "getPath", "setReadOnly", "toURI", "toURL", "hashCode", "toString", "equals" });

    /**
     * Root set holding the nondestructive and destructive File matchers and, through makeSet, the
     * read and write sets; it has no prefix of its own.
     */
    public static final MethodRefMatcher.Set MATCHERS = new MethodRefMatcher.Set();

    private static final MethodRefMatcher MATCH_FILE_NONDESTRUCTIVE = MATCHERS.make("java/io/File",new String[] { "canRead", "canWrite", "exists", "isDirectory", "isFile", "lastModified", "length", "isHidden", "getCanonicalPath", "getCanonicalFile", "listRoots", "listFiles", "list" });

    private static final MethodRefMatcher MATCH_FILE_DESTRUCTIVE = MATCHERS.make("java/io/File", new String[] { "delete", "mkdir", "deleteOnExit", "mkdirs", "createNewFile", "createTempFile", "setLastModified" ,"renameTo" });

    
    /**
     * Each entry ends in '*', so it is a descriptor prefix: constructors whose first parameter is
     * a File or a String match, e.g. "(Ljava/lang/String;Z)V", while any other first parameter
     * does not.
     */
    private static final String [] ARGS_FILE_AND_STRING = { "(Ljava/io/File;" + '*', "(Ljava/lang/String;" + '*',   };

    /**
     * The "java/io/" prefix is checked before any matcher in the set, so only java.io classes can
     * be classed as reads.
     */
    private static final MethodRefMatcher.Set READ_MATCHERS = MATCHERS.makeSet("java/io/");
    private static final MethodRefMatcher MATCH_READ_FIS = READ_MATCHERS.make("java/io/FileInputStream", METH_INIT, ARGS_FILE_AND_STRING);
    private static final MethodRefMatcher MATCH_READ_FR = READ_MATCHERS.make("java/io/FileReader", METH_INIT, ARGS_FILE_AND_STRING);
    /**
     * Covers every RandomAccessFile constructor and all methods starting with "read", such as
     * readInt; since getCategory tests READ_MATCHERS first, a RandomAccessFile constructor is
     * classed as a read until _preFilter checks its mode.
     */
    private static final MethodRefMatcher MATCH_READ_RAF = READ_MATCHERS.make("java/io/RandomAccessFile", new String[] { METH_INIT, "read" + '*', "seek", "skipBytes" });

    private static final MethodRefMatcher.Set WRITE_MATCHERS = MATCHERS.makeSet("java/io/");
    private static final MethodRefMatcher MATCH_WRITE_FOS = WRITE_MATCHERS.make("java/io/FileOutputStream", METH_INIT, ARGS_FILE_AND_STRING);
    private static final MethodRefMatcher MATCH_WRITE_FW = WRITE_MATCHERS.make("java/io/FileWriter", METH_INIT, ARGS_FILE_AND_STRING);
    private static final MethodRefMatcher MATCH_WRITE_RAF = WRITE_MATCHERS.make("java/io/RandomAccessFile", new String[] { METH_INIT, "write" + '*', "setLength" });

    /**
     * Kept out of MATCHERS: _preFilter uses these only to learn that the file name is the
     * constructor's first argument, whatever the descriptor.
     */
    private static final MethodRefMatcher.Set PRE_MATCHERS_INIT = new MethodRefMatcher.Set("java/io/");
    private static final MethodRefMatcher PRE_MATCH_FIS_INIT = PRE_MATCHERS_INIT.make("java/io/FileInputStream", METH_INIT);
    private static final MethodRefMatcher PRE_MATCH_FR_INIT = PRE_MATCHERS_INIT.make("java/io/FileReader", METH_INIT);
    private static final MethodRefMatcher PRE_MATCH_FOS_INIT = PRE_MATCHERS_INIT.make("java/io/FileOutputStream", METH_INIT);
    private static final MethodRefMatcher PRE_MATCH_FW_INIT = PRE_MATCHERS_INIT.make("java/io/FileWriter", METH_INIT);
    private static final MethodRefMatcher PRE_MATCH_RAF_INIT = PRE_MATCHERS_INIT.make("java/io/RandomAccessFile", METH_INIT);
    /**
     * These two have no prefix and are not in MATCHERS, so getCategory yields null for them;
     * _preFilter acts on them only when getFileProtocolFilename returns a name.
     */
    private static final MethodRefMatcher PRE_MATCH_URL_CONNECTION = MethodRefMatcher.make("java/net/URLConnection", new String[] { METH_INIT, "connect" });
    private static final MethodRefMatcher PRE_MATCH_URL = MethodRefMatcher.make("java/net/URL", new String[] { METH_INIT, "openConnection", "openStream", "getContent" });

    FileIOPolicyRuntime(Session session) {
        super(NAME, PROP_PREFIX, session);
    }

    
    /**
     * Static entry points that pass FACT to the two-argument filters of PolicyRuntime.
     */
    public static void preFilter(CallContext ctx) {
        preFilter(ctx, FACT);
    }

    public static void postFilter(CallContext ctx) {
        postFilter(ctx, FACT);
    }

    
    
    /**
     * Picks the first rule that fits: a java/io/File method goes to the ignore, destructive,
     * nondestructive or unknown group, tested in that order; otherwise java.io read matchers win
     * over write matchers; anything else gives null. For example ("java/io/File", "delete", "()Z")
     * gives CATEGORY_DESTRUCTIVE and ("java/io/FileWriter", "<init>", "(Ljava/lang/String;)V")
     * gives CATEGORY_WRITE.
     */
    public static Category getCategory(String className, String methodName, String desc) {
        Category category;

        if (MATCH_FILE.match(className, methodName, desc)) {
            if (MATCH_FILE_IGNORE.match(className, methodName, desc)) {
                category = CATEGORY_DONT_INSTRUMENT;
            } else if (MATCH_FILE_OBJECT_IGNORE.match(className, methodName, desc)) {
                category = CATEGORY_DONT_INSTRUMENT;
            } else if (MATCH_FILE_DESTRUCTIVE.match(className, methodName, desc)) {
                category = CATEGORY_DESTRUCTIVE;
            } else if (MATCH_FILE_NONDESTRUCTIVE.match(className, methodName, desc)) {
                category = CATEGORY_NONDESTRUCTIVE;
            } else {
                category = CATEGORY_UNKNOWN;
            }
        } else if (READ_MATCHERS.match(className, methodName, desc)) {
            category = CATEGORY_READ;
        } else if (WRITE_MATCHERS.match(className, methodName, desc)) {
            category = CATEGORY_WRITE;
        } else {
            category = null;
        }

        return category;
    }

    
    
    
    /**
     * Starts from getCategory, works out the target file name from the receiver, the first
     * argument or a file-protocol URL, may replace the category, then lets the call through or
     * stops it by policy.
     */
    @Override
    void _preFilter(CallContext ctx) {
        String mname = ctx.getRefName();
        Category category = getCategory(ctx.getClassName(), mname, ctx.getRefDesc());
        String filename = null;

        // For File methods the path comes from the receiver; when there is none, as for static
        // methods such as listRoots or createTempFile, the first argument is tried instead.
        if (MATCH_FILE.match(ctx)) {
            File file = (File)ctx.getTarget();
            if (null != file) {
                
                
                filename = file.getPath();
            } else {
                filename = getFilenameFromArg(ctx, 0);
            }
        } else if (PRE_MATCHERS_INIT.match(ctx)) {
            filename = getFilenameFromArg(ctx, 0);

            
            
            // A RandomAccessFile opened with mode "r" counts as a read; any other mode, such as
            // "rw", counts as a write, replacing the read category from getCategory.
            if (PRE_MATCH_RAF_INIT.match(ctx)) {
                if (ctx.getArg(1).getObjectValue().equals("r")) {
                    category = CATEGORY_READ;
                } else {
                    category = CATEGORY_WRITE;
                }
            }
        } else if (PRE_MATCH_URL_CONNECTION.match(ctx)) {
            // The URL comes from the constructor's first argument or, for connect, from the
            // receiver; getCategory gave null here, so unless a file name is found the method
            // returns below without a check.
            URL url = null;

            if (mname.equals(METH_INIT)) {
                url = (URL) ctx.getArg(0).getObjectValue();
            } else if (mname.equals("connect")) {
                URLConnection uconn = (URLConnection) ctx.getTarget();
                url = uconn.getURL();
            }

            String fn = NetworkPolicyRuntime.getFileProtocolFilename(url);
            if (null != fn) {
                filename = fn;
                category = CATEGORY_READ;
            }
        } else if (PRE_MATCH_URL.match(ctx)) {
            URL url = (URL) ctx.getTarget();
            String fn = NetworkPolicyRuntime.getFileProtocolFilename(url);
            if (null != fn) {
                filename = fn;
                category = CATEGORY_READ;
            }
        }

        // A null category means the call is not file I/O at all.
        if (null == category) {
            return;
        }

        // The ignored and unknown categories carry no message tag and pass without consulting
        // policy.
        if (null == category.msgTag) {
            return;
        }

        // Patterns are compared with the canonical form, so different spellings of one file give
        // the same string; a null name stays null and matches no pattern.
        filename = canonicalizeFilePath(filename);
        if (allowAction(category, filename)) {
            return;
        }

        doStopAction(category, filename, ctx);
    }

    @Override
    void _postFilter(CallContext ctx) {
    }
    
    /**
     * With a known file the parameters are the path and method name under msgTag; otherwise only
     * the method name under msgTagAlt.
     */
    private void doStopAction(Category category, String filename, CallContext ctx) {
        String mname = ctx.getRefName();
        String params[];
        String msgTag;

        if (null != filename) {
            
            params = new String[] { filename, mname };
            msgTag = category.msgTag;
        } else {
            params = new String[] { mname };
            msgTag = category.msgTagAlt;
        }

        stopAction(msgTag, params);
    }

    /**
     * Returns the argument at argIdx as a path when it is a String or a File, and null when there
     * are too few arguments or it has another type, such as a FileDescriptor.
     */
    private static String getFilenameFromArg(CallContext ctx, int argIdx) {
        if (ctx.getNumArgs() <= argIdx) {
            return null;
        }

        Object obj = ctx.getArg(argIdx).getObjectValue();

        if (obj instanceof String) {
            return (String) obj;
        }

        if (obj instanceof File) {
            return ((File) obj).getPath();
        }

        return null;
    }

    /**
     * Tries the canonical path first, which can fail with an IOException, then the absolute path,
     * and finally returns the input unchanged.
     */
    private static String canonicalizeFilePath(String path) {
        if (null == path) {
            return null;
        }
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
        }
        try {
            return file.getAbsolutePath();
        } catch (Exception e) {
        }
        return path;
    }

    
    
    
    
    /**
     * With the category's state flag on, access is allowed unless the file matches the exclude
     * list; with it off, access is denied unless it matches the include list. The flag defaults to
     * false and the lists to empty, so with no properties set every checked call is stopped; e.g.
     * write.state=true and write.ex_list="/etc/-" stops writing /etc/hosts but allows /tmp/x.
     */
    private boolean allowAction(Category category, String filename) {
        boolean enabled = getBoolPolicyProp(category.name + CFG_FILEIO_CATEGORYSFX_STATE_BOOL, false);
        if (enabled) {
            String pat = getStrPolicyProp(category.name + CFG_FILEIO_CATEGORYSFX_EXCLUDE_LIST, "");
            return ! matchFile(filename, pat);
        } else {
            String pat = getStrPolicyProp(category.name + CFG_FILEIO_CATEGORYSFX_INCLUDE_LIST, "");
            return matchFile(filename, pat);
        }
    }

    
    /**
     * Collapses each run of separators into one and makes the result end in a separator, so
     * "/a//b" becomes "/a/b/" and "/a/b/" stays as is; an empty string gives just the separator.
     */
    private static String canonicalizePath(String path) {
        StringBuffer buf = new StringBuffer();

        boolean sepSeen = false;
        char ch = '\0';
        for (int i = 0; i < path.length(); ++i) {
            ch = path.charAt(i);
            if (ch != File.separatorChar) {
                buf.append(ch);
                sepSeen = false;
            } else {
                if (! sepSeen) {
                    buf.append(ch);
                    sepSeen = true;
                }
            }
        }

        // ch holds the last character read, so a separator is appended only when the path did not
        // already end in one.
        if (File.separatorChar != ch) {
            buf.append(File.separatorChar);
        }

        return buf.toString();
    }

    

    private boolean matchFile(String filename, String patternList) {
        if (null == filename) {
            return false;
        }

        String file = canonicalizePath(filename);
        String patterns = replaceIn(patternList, ENC_BACKSLASH, "\\");
        // Where the separator is a backslash, as on Windows, matching ignores case by lowering
        // both sides.
        if (File.separatorChar == '\\') {
            file = file.toLowerCase();
            patterns = patterns.toLowerCase();
        }

        StringTokenizer tokens = new StringTokenizer(patterns, ";");
        while (tokens.hasMoreTokens()) {
            String pat = tokens.nextToken();

            char suffix = '\0';
            // A '*' or '-' is a wildcard only right after a separator; it is cut off here, leaving
            // the pattern ending in that separator.
            if (pat.endsWith(File.separator + "*") || pat.endsWith(File.separator + "-")) {
                suffix = pat.charAt(pat.length() - 1);
                pat = pat.substring(0, pat.length() - 1);
            }

            
            
            
            
            
            // The file string always ends in a separator, so this lets a plain pattern such as
            // "/tmp" equal the normalized "/tmp/".
            if (! pat.endsWith(File.separator)) {
                pat += File.separator;
            }

            if (suffix == '-') {
                
                
                
                
                
                
                
                
                
                // Pattern "/tmp/-" leaves "/tmp/", a prefix of both "/tmp/" and "/tmp/a/b/", so
                // the directory and all its descendants match.
                if (file.startsWith(pat)) {
                    return true;
                }
                continue;
            }

            if (suffix == '*') {
                
                
                
                
                
                
                
                if (! file.startsWith(pat)) {
                    
                    
                    continue;
                }
                String s = file.substring(pat.length(), file.length());
                int i = s.indexOf(File.separatorChar);
                if (i == - 1 || i == s.length() - 1) {
                    return true;
                }
                continue;
            }

            if (pat.equals(file)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces every non-overlapping occurrence of search, left to right, and returns source
     * itself when there is none; e.g. "C:%5c%temp" with "%5c%" and "\" gives "C:\temp".
     */
    private static String replaceIn(String source, String search, String replacement) {
        int idx = source.indexOf(search);
        if (-1 == idx) {
            return source;
        }

        StringBuffer sb = new StringBuffer();
        int searchLen = search.length();
        int start = 0;
        do {
            sb.append(source.substring(start, idx));
            sb.append(replacement);
            start = idx + searchLen;
            // Stops once a match ended at the end of source, leaving no tail to copy.
            if (source.length() <= start) {
                break;
            }
            idx = source.indexOf(search, start);
        } while (-1 != idx);

        if (source.length() > start) {
            sb.append(source.substring(start));
        }
        return sb.toString();
    }
    
    
    
    /**
     * Creates one FileIOPolicyRuntime per session under the key it was given, which for FACT is
     * NAME.
     */
    static class Factory extends PolicyRuntime.Factory {
        Factory(String ctxKey) {
            super(ctxKey);
        }
        @Override
        PolicyRuntime make(Session session) {
            return new FileIOPolicyRuntime(session);
        }
    }
}
