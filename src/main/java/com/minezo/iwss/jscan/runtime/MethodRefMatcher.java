/*
 * Tests method references, given as internal class name, method name and descriptor, against lists
 * of string patterns. A MatchTarget is one pattern: a leading '-' turns a hit into a rejection, a
 * trailing '*' makes it a case-sensitive prefix test, and otherwise it is an equality test that
 * ignores case. A MethodRefMatcher holds one pattern array each for class, method and descriptor,
 * where a null array accepts anything, and matches only when all three accept. A Set collects
 * matchers and child sets behind an optional class-name prefix and reports the first hit,
 * searching child sets before its own matchers.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Enumeration;
import java.util.Vector;

public class MethodRefMatcher {

    /**
     * One parsed pattern; the original string is kept for getTargetValue, while m_target holds it
     * without the '-' and '*' markers.
     */
    public static class MatchTarget {
        
        /**
         * A null list stays null, which the match methods read as accepting any value.
         */
        public static MatchTarget[] make(String[] targets) {
            if (null == targets) {
                return null;
            }
            MatchTarget[] ret = new MatchTarget[ targets.length ];
            for (int i = 0; i < targets.length; ++i) {
                ret[ i ] = make(targets[ i ]);
            }
            return ret;
        }
        public static MatchTarget make(String target) {
            return new MatchTarget(target);
        }
        
        private final String m_original;
        private final String m_target;
        private final boolean m_useStartsWith;
        private final boolean m_matchedResult;
        
        /**
         * Reads the first and last characters, so the pattern must be non-empty. For example
         * "-read*" gives a prefix test on "read" whose hit means no match, and a lone "*" gives an
         * empty prefix that every value starts with.
         */
        private MatchTarget(String targ) {
            m_original = targ;
            int strt = 0;
            int end = targ.length();
            if ('-' == targ.charAt(0)) {
                m_matchedResult = false;
                ++strt;
            } else {
                m_matchedResult = true;
            }
            if ('*' == targ.charAt(end - 1)) {
                m_useStartsWith = true;
                --end;
            } else {
                m_useStartsWith = false;
            }
            m_target = targ.substring(strt, end);
        }
        
        public String getTargetValue() {
            return m_original;
        }
        public boolean getMatchedValue() {
            return m_matchedResult;
        }
        /**
         * The first target whose pattern hits decides, so order matters: with {"-readLine",
         * "read*"} the name readLine is rejected and readInt accepted. No target list passes any
         * value, a null value fails a real list, and a value no target hits fails.
         */
        public static boolean match(String value, MatchTarget[] targets) {
            if (null == targets) {
                return true;
            }
            if (null == value) {
                return false;
            }
            for (int i = 0; i < targets.length; ++i) {
                if (targets[ i ].matchInner(value)) {
                    return targets[ i ].getMatchedValue();
                }
            }
            
            return false;
        }
        /**
         * Match target's comparator, accounting for matched-result.
         */
        public boolean match(String value) {
            // When the pattern misses, a negated target reports true, so "-seek" accepts every
            // name except seek.
            return (matchInner(value)) ? m_matchedResult : ! m_matchedResult;
        }
        /**
         * Match target's comparator pure and simple.
         */
        private boolean matchInner(String value) {
            // Prefix tests are case-sensitive while exact tests ignore case; the static match
            // rules out a null value before calling this.
            return (m_useStartsWith) ? value.startsWith(m_target) : m_target.equalsIgnoreCase(value);
        }
        
    }
    
    
    /**
     * Each convenience form wraps single names into one-element arrays and passes null for omitted
     * lists, so make("java/io/File") matches every method and descriptor of that class.
     */
    public static MethodRefMatcher make(String className) {
        return make(new String[]{className}, null, null);
    }
    public static MethodRefMatcher make(String className, String methodName) {
        return make(new String[]{className}, new String[]{methodName}, null);
    }
    public static MethodRefMatcher make(String className, String methodName, String argDesc) {
        return make(new String[]{className}, new String[]{methodName}, new String[]{argDesc});
    }
    public static MethodRefMatcher make(String className, String[] methodNames) {
        return make(new String[]{className}, methodNames, null);
    }
    
    
    public static MethodRefMatcher make(String[] classNames, String methodName) {
        return make(classNames, new String[]{methodName}, null);
    }
    public static MethodRefMatcher make(String[] classNames) {
        return make(classNames, null, null);
    }
    public static MethodRefMatcher make(String[] classNames, String[] methodNames) {
        return make(classNames, methodNames, null);
    }
    
    
    
    /**
     * Matchers made here stand alone; those made through a Set are also registered with it.
     */
    public static MethodRefMatcher make(String[] classNames, String[] methodNames, String[] argDescs) {
        return new MethodRefMatcher(classNames, methodNames, argDescs);
    }
    
    /**
     * A null field accepts any value, which hasClass, hasMethod and hasArg report.
     */
    private MatchTarget[] m_classNames;
    private MatchTarget[] m_methodNames;
    private MatchTarget[] m_argDescs;
    
    private MethodRefMatcher(String[] classNames, String[] methodNames, String[] argDescs) {
        m_classNames = MatchTarget.make(classNames);
        m_methodNames = MatchTarget.make(methodNames);
        m_argDescs = MatchTarget.make(argDescs);
    }
    
    public boolean match(RuntimeClassRef method) {
        return match(method.getClassName(), method.getRefName(), method.getRefDesc());
    }
    /**
     * Checks class, then method name, then descriptor, stopping at the first list that rejects.
     */
    public boolean match(String className, String methodName, String refDesc) {
        if (! MatchTarget.match(className, m_classNames)) {
            return false;
        }
        if (! MatchTarget.match(methodName, m_methodNames)) {
            return false;
        }
        if (! MatchTarget.match(refDesc, m_argDescs)) {
            return false;
        }
        return true;
    }
    /**
     * Looks at the class list only, ignoring method and descriptor patterns.
     */
    public boolean matchClass(String className) {
        return MatchTarget.match(className, m_classNames);
    }
    public boolean hasClass() {
        return (null != m_classNames);
    }
    public boolean hasMethod() {
        return (null != m_methodNames);
    }
    public boolean hasArg() {
        return (null != m_argDescs);
    }

    /**
     * Groups the matchers made through it with child sets from makeSet; when a prefix is set,
     * class names outside it are rejected before anything in the set is tried.
     */
    public static class Set {
        private final Vector m_matchers;
        private final Vector m_sets;
        private final String m_prefix;
        public Set() {
            m_matchers = new Vector();
            m_sets = new Vector();
            m_prefix = null;
        }
        public Set(String prefix) {
            m_matchers = new Vector();
            m_sets = new Vector();
            m_prefix = prefix;
        }
        /**
         * The child is registered before it is returned, so matchers later added to it take part
         * in this set's match calls.
         */
        public Set makeSet() {
            Set set = new Set();
            m_sets.addElement(set);
            return set;
        }
        public Set makeSet(String prefix) {
            Set set = new Set(prefix);
            m_sets.addElement(set);
            return set;
        }
        public MethodRefMatcher make(String className) {
            return make(new String[]{className}, null, null);
        }
        public MethodRefMatcher make(String[] classNames) {
            return make(classNames, null, null);
        }
        public MethodRefMatcher make(String className, String methodName) {
            return make(new String[]{className}, new String[]{methodName}, null);
        }
        public MethodRefMatcher make(String className, String methodName, String argDesc) {
            return make(new String[]{className}, new String[]{methodName}, new String[]{argDesc});
        }
        public MethodRefMatcher make(String className, String methodName, String[] argDesc) {
            return make(new String[]{className}, new String[]{methodName}, argDesc);
        }
        public MethodRefMatcher make(String className, String[] methodNames) {
            return make(new String[]{className}, methodNames, null);
        }
        public MethodRefMatcher make(String className, String[] methodNames, String argDesc) {
            return make(new String[]{className}, methodNames, new String[]{argDesc});
        }
        
        
        public MethodRefMatcher make(String[] classNames, String methodName) {
            return make(classNames, new String[]{methodName}, null);
        }
        /**
         * Every other make overload ends here, and only here is the matcher added to this set.
         */
        public MethodRefMatcher make(String[] classNames, String[] methodNames, String[] argDescs) {
            MethodRefMatcher mrm = new MethodRefMatcher(classNames, methodNames, argDescs);
            m_matchers.addElement(mrm);
            return mrm;
        }
        /**
         * Tries the prefix, then child sets in creation order, then own matchers in creation
         * order.
         */
        public boolean matchClass(String className) {
            if (null != m_prefix && ! className.startsWith(m_prefix)) {
                return false;
            }
            
            for(Enumeration it = m_sets.elements(); it.hasMoreElements(); ) {
                Set set = (Set)it.nextElement();
                if (set.matchClass(className)) {
                    return true;
                }
            }
            for(Enumeration it = m_matchers.elements(); it.hasMoreElements(); ) {
                MethodRefMatcher mrm = (MethodRefMatcher)it.nextElement();
                if (mrm.matchClass(className)) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Same order as matchClass, but a matcher must also accept the method name and descriptor;
         * in FileIOPolicyRuntime a class outside "java/io/" fails READ_MATCHERS at the prefix step
         * without any matcher being tried.
         */
        public boolean match(String className, String methodName, String refDesc) {
            if (null != m_prefix && ! className.startsWith(m_prefix)) {
                return false;
            }
            
            for(Enumeration it = m_sets.elements(); it.hasMoreElements(); ) {
                Set set = (Set)it.nextElement();
                if (set.match(className, methodName, refDesc)) {
                    return true;
                }
            }
            for(Enumeration it = m_matchers.elements(); it.hasMoreElements(); ) {
                MethodRefMatcher mrm = (MethodRefMatcher)it.nextElement();
                if (mrm.match(className, methodName, refDesc)) {
                    return true;
                }
            }
            return false;
        }
        public boolean match(RuntimeClassRef method) {
            return match(method.getClassName(), method.getRefName(), method.getRefDesc());
        }
        /**
         * Returns the matcher that fits rather than a flag: the first in depth-first order, with
         * child sets ahead of own matchers, or null when none fits or the prefix rejects the
         * class.
         */
        public MethodRefMatcher getMatch(String className, String methodName, String refDesc) {
            if (null != m_prefix && ! className.startsWith(m_prefix)) {
                return null;
            }
            
            for(Enumeration it = m_sets.elements(); it.hasMoreElements(); ) {
                Set set = (Set)it.nextElement();
                MethodRefMatcher mrm = set.getMatch(className, methodName, refDesc);
                if (null != mrm) {
                    return mrm;
                }
            }
            for(Enumeration it = m_matchers.elements(); it.hasMoreElements(); ) {
                MethodRefMatcher mrm = (MethodRefMatcher)it.nextElement();
                if (mrm.match(className, methodName, refDesc)) {
                    return mrm;
                }
            }
            return null;
        }
        public MethodRefMatcher getMatch(RuntimeClassRef method) {
            return getMatch(method.getClassName(), method.getRefName(), method.getRefDesc());
        }
    }    
}
