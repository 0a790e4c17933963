package com.minezo.iwss.jscan.runtime;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public final
class NetworkPolicyRuntime extends PolicyRuntime {
    public static final String FULLCLASSPATH = classNameSlashNotation(NetworkPolicyRuntime.class);

    public static final String NAME = "Network";

    public static final String PROP_PREFIX = "net";

    public static
    void preFilter(CallContext ctx) {
        preFilter(ctx, FACT);
    }

    public static
    void postFilter(CallContext ctx) {
        postFilter(ctx, FACT);
    }

    public static final Factory FACT = new Factory(NAME);

    static
    class Factory extends PolicyRuntime.Factory {
        Factory(final String ctxKey) {
            super(ctxKey);
        }

        PolicyRuntime make(final Session ses) {
            return new NetworkPolicyRuntime(ses);
        }
    }


    /**
     * Runs after the field initializers, so m_connectToOtherEnabled is already read here; when
     * connecting elsewhere is allowed the list holds blocked domains, otherwise allowed ones.
     */
    NetworkPolicyRuntime(final Session ses) {
        super(NAME, PROP_PREFIX, ses);
        final String listProp;
        if (m_connectToOtherEnabled) {
            listProp = CFG_NETWORK_CONNECT_EXCLUDED_DOMAINS_LIST;
        } else {
            listProp = CFG_NETWORK_CONNECT_INCLUDED_DOMAINS_LIST;
        }
        m_otherDomainsExceptions = getStrPolicyProp(listProp, "");
    }

    /**
     * Field initializers run in textual order, so the origin host and address below are derived
     * from this URI; a null or unparsable URI leaves both null.
     */
    private final String m_originURI = getStrProp("jscan.session.origin_uri", null);
    private final String m_originHost = getHostFromURI(m_originURI);
    /**
     * Resolves the origin host by DNS once per runtime, so later checks compare against this one
     * snapshot of the address.
     */
    private final InetAddress m_originInetAddress = getInetAddr(m_originHost);
    private final String m_otherDomainsExceptions;
    private final boolean m_localBindEnabled = getBoolPolicyProp(CFG_NETWORK_BIND_ENABLE, false);
    private final boolean m_connectToOriginEnabled = getBoolPolicyProp(CFG_NETWORK_CONNECT_SOURCE_BOOL, true);
    private final boolean m_connectToOtherEnabled = getBoolPolicyProp(CFG_NETWORK_CONNECT_OTHER_BOOL, false);


    public static final String CFG_NETWORK_CONNECT_SOURCE_BOOL = "connect_src";
    public static final String CFG_NETWORK_CONNECT_OTHER_BOOL = "connect_other";
    public static final String CFG_NETWORK_CONNECT_EXCLUDED_DOMAINS_LIST = "connect_ex_dom_list";
    public static final String CFG_NETWORK_CONNECT_INCLUDED_DOMAINS_LIST = "connect_in_dom_list";
    public static final String CFG_NETWORK_BIND_ENABLE = "bind_enable";


    public static final MethodRefMatcher.Set MATCHERS
            = new MethodRefMatcher.Set("java/net/");

    // NET - ServerSocket - LOCAL BIND : unspecified
    public static final MethodRefMatcher MATCH_SERVER_SOCKET_INIT = MATCHERS.make("java/net/ServerSocket",
            "<init>");

    // NET - ServerSocket - LOCAL BIND : PORT
    public static final MethodRefMatcher MATCH_SERVER_SOCKET_INIT_I = MATCHERS.make("java/net/ServerSocket",
            "<init>",
            "(I*");

    // NET - ServerSocket - LOCAL BIND (?) : SOCKETADDR + ...
    public static final MethodRefMatcher MATCH_SERVER_SOCKET_BIND = MATCHERS.make("java/net/ServerSocket",
            "bind",
            "(Ljava/net/SocketAddress;*");

    // NET - Socket - CONNECT : InetAddress + ...
    public static final MethodRefMatcher MATCH_SOCKET_INIT_INETADDR = MATCHERS.make("java/net/Socket",
            "<init>",
            "(Ljava/net/InetAddress;*");

    // NET - Socket - CONNECT : String + ...
    public static final MethodRefMatcher MATCH_SOCKET_INIT_STRING = MATCHERS.make("java/net/Socket",
            "<init>",
            "(Ljava/lang/String;*");

    // NET - DatagramSocket - LISTEN : int + ...
    public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_INIT_I = MATCHERS.make("java/net/DatagramSocket",
            "<init>",
            "(I*");

    // NET - DatagramSocket - SEND - PARMS:  Datagram 
    public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_SEND = MATCHERS.make("java/net/DatagramSocket", "send");

    // NET - DatagramSocket - RECEIVE - PARMS: Datagram
    public static final MethodRefMatcher MATCH_DATAGRAM_SOCKET_RECEIVE =
            MATCHERS.make("java/net/DatagramSocket", "receive");

    // NET - URLConnection - INIT - PARMS: URL
    public static final MethodRefMatcher MATCH_URL_CONNECTION_INIT =
            MATCHERS.make("java/net/URLConnection", "<init>");

    // NET - URLConnection - CONNECT
    public static final MethodRefMatcher MATCH_URL_CONNECTION_CONNECT =
            MATCHERS.make("java/net/URLConnection", "connect");

    // NET - URL - INIT
    public static final MethodRefMatcher MATCH_URL_INIT =
            MATCHERS.make("java/net/URL", "<init>");

    // NET - URL - OPEN
    public static final MethodRefMatcher MATCH_URL_OPEN =
            MATCHERS.make("java/net/URL", new String[] {"openConnection", "openStream", "getContent"});


    // Reflection support
    public static final String CLASS_INETADDRESS = "java.net.InetAddress";
    public static final String CLASS_INETSOCKETADDRESS = "java.net.InetSocketAddress";
    public static final String METH_INETSOCKETADDRESS_GETHOSTNAME = "getHostName";
    public static final String METH_INETSOCKETADDRESS_GETADDRESS = "getAddress";

    public static final String URL_PROTOCOL_FILE = "file";
    public static final String URL_PROTOCOL_JAR  = "jar";
    public static final String URL_PROTOCOL_FTP  = "ftp";

    // Handy things
    public static final String LOCALHOST_NAME = "localhost";
    public static final String LOOPBACK_IPADDR = "127.0.0.1";


    void _preFilter(CallContext ctx) {
        // The int-port matcher is tested before the general ServerSocket constructor matcher so a
        // known port can be reported in the message.
        if (MATCH_SERVER_SOCKET_INIT_I.match(ctx)) {
            final int port = ctx.getArg(0).getIntValue();
            if (!m_localBindEnabled) {
                stopAction("instr.action.bind_local", "" + port);
                return;
            }
        } else if (MATCH_SERVER_SOCKET_INIT.match(ctx)) {
            if (!m_localBindEnabled) {
                stopAction("instr.action.bind_local_unspec");
                return;
            }
        } else if (MATCH_SOCKET_INIT_INETADDR.match(ctx)) {
            final InetAddress addr = (InetAddress)ctx.getArg(0).getObjectValue();
            if (!allowInetAddr(addr)) {
                stopAction("instr.action.connect", addr.getHostName());
                return;
            }
        } else if (MATCH_SOCKET_INIT_STRING.match(ctx)) {
            final String hostname = (String)ctx.getArg(0).getObjectValue();
            if (!allowHostName(hostname)) {
                stopAction("instr.action.connect", hostname);
                return;
            }
        } else if (MATCH_DATAGRAM_SOCKET_INIT_I.match(ctx)) {
            final int port = ctx.getArg(0).getIntValue();
            if (!m_localBindEnabled) {
                stopAction("instr.action.bind_local", "" + port);
                return;
            }
        } else if (MATCH_DATAGRAM_SOCKET_SEND.match(ctx)) {
            final DatagramPacket packet = (DatagramPacket)ctx.getArg(0).getObjectValue();
            final InetAddress addr = packet.getAddress();
            if (!allowInetAddr(addr)) {
                stopAction("instr.action.send_data", String.valueOf(addr));
                return;
            }
        } else if (MATCH_SERVER_SOCKET_BIND.match(ctx)) {
            final Object addr = ctx.getArg(0).getObjectValue();
            checkInetSocketAddr(addr);
        } else if (MATCH_URL_CONNECTION_INIT.match(ctx)) {
            checkURL((URL)(ctx.getArg(0).getObjectValue()), ctx);
        } else if (MATCH_URL_CONNECTION_CONNECT.match(ctx)) {
            checkURL(((URLConnection)(ctx.getTarget())).getURL(), ctx);
        } else if (MATCH_URL_OPEN.match(ctx)) {
            checkURL((URL)(ctx.getTarget()), ctx);
        }
    }

    /**
     * Runs after the call: the sender of a received packet and a constructed URL's fields are only
     * known once the call has returned.
     */
    void _postFilter(CallContext ctx) {
        if (MATCH_DATAGRAM_SOCKET_RECEIVE.match(ctx)) {
            final DatagramPacket packet = (DatagramPacket)ctx.getArg(0).getObjectValue();
            final InetAddress addr = packet.getAddress();
            if (!allowInetAddr(addr)) {
                stopAction("instr.action.receive_data", addr.toString());
                return;
            }
        } else if (MATCH_URL_INIT.match(ctx)) {
            checkURL((URL)(ctx.getTarget()), ctx);
        }
    }

    /**
     * Evaluate a java.net.URL to see if it is a file designator
     * ("file:", "ftp:" or "jar:" wrapping a "file:" URL).
     * @param url The java.net.URL object.
     * @return true if the URL is a file designator.
     */
    public static
    boolean isFileProtocol(final URL url) {
        return (null != getFileProtocolFilename(url));
    }

    /**
     * Evaluate a java.net.URL to see if is any file designator, either file:,
     * jar:, or ftp:.
     * @param url The java.net.URL object.
     * @return String containing effective file path, or null if not a
     *      recognized file protocol designator.
     */
    public static
    String getFileProtocolFilename(final URL url) {
        if (null == url) {
            return null;
        }
        final String proto = url.getProtocol();
        if (URL_PROTOCOL_FILE.equalsIgnoreCase(proto)) {
            return toNormalFilePath(url.getFile());
        }
        if (URL_PROTOCOL_FTP.equalsIgnoreCase(proto)) {
            return toNormalFilePath(url.getFile());
        }
        // Only a jar wrapping a file: URL counts as a file designator; a jar over http or ftp
        // returns null here.
        if (URL_PROTOCOL_JAR.equalsIgnoreCase(proto)) {
            // jar: url is composite: embedded "file:"-type component
            // thus we need to recurse to apply further checks
            final URL url2 = fileUrlFromJarUrl(url);
            if (null == url2) {
                return null;
            }
            final String proto2 = url2.getProtocol();
            if (!URL_PROTOCOL_FILE.equalsIgnoreCase(proto2)) {
                return null;
            }
            return toNormalFilePath(url2.getFile());
        }
        return null;
    }

    /**
     * Convert a java.net.URL file path into a string suitable
     * to be fed into FileIOPolicyRuntime (pervasive system paths)
     * @param netPath file path as from a java.net.URL object.
     * @return string representation of a path in local file system.
     */
    public static
    String toNormalFilePath(final String netPath) {
        String fpath = netPath;
        // urls use forward slash (/), system paths maybe different
        if (File.separatorChar != '/') {
            fpath = fpath.replace('/', File.separatorChar);
        }
        // Handles Windows drive forms once slashes are converted: "/c|/x" first becomes "/c:/x",
        // then the leading separator is dropped, giving "c:/x" with the platform separator.
        if (fpath.length() >= 3) {
            if (fpath.charAt(2) == '|') {
                // special Windows case: file:/c|/path
                fpath = fpath.substring(0, 2) + ":" + fpath.substring(3, fpath.length());
            }
            // Relies on the length check above, so indexing position 2 cannot go out of range.
            if ((fpath.charAt(0) == File.separatorChar) && (fpath.charAt(2) == ':')) {
                // special Windows case: file:C:/path
                fpath = fpath.substring(1);
            }
        }
        return fpath;
    }

    /**
     * Evaluate a java.net.URL to see if it is a file designator
     * ("file:", "ftp:" or "jar:") representing a local file.
     * @param url The java.net.URL object.
     * @return true if the URL represents a local file.
     */
    public static
    boolean isLocalFileProtocol(final URL url) {
        if (null == url) {
            return false;
        }
        if (!isFileProtocol(url)) {
            return false;
        }
        return isLocal(url);
    }

    /**
     * Evaluate a java.net.URL to see if it is local to this machine.
     * This includes dealing with "localhost" getting an unexpressed
     * hostname (if configured) and "127.0.0.1", handling the case of the
     * <code>InetAddress.getLocalhost()</code> raising a
     * UnknownHostException, etc.
     * @param urlOrig The java.net.URL object.
     * @return true if the URL represents the local machine.
     */
    public static
    boolean isLocal(final URL urlOrig) {
        if (null == urlOrig) {
            return false;
        }
        // handle jar:file: urls correctly by unwrapping the embedded file: url
        URL url = urlOrig;
        if (URL_PROTOCOL_JAR.equalsIgnoreCase(url.getProtocol())) {
            url = fileUrlFromJarUrl(url);
            if (null == url) {
                // this should never happen?
                return false;
            }
        }
        // Host portion:
        // a file url may have ~no~ host part
        final String host = url.getHost();
        // A missing host, as in "file:/path", counts as local.
        if (null == host || 0 == host.length()) {
            return true;
        }
        // we assume that "localhost" can bind to any interface
        if (LOCALHOST_NAME.equalsIgnoreCase(host)) {
            return true;
        }
        // hard-coded loopback IP alias
        if (LOOPBACK_IPADDR.equalsIgnoreCase(host)) {
            return true;
        }
        final InetAddress lhAddr = getLocalhostInetAddr();
        if (null == lhAddr) {
            return false;
        }
        // if any names match, it's local
        return (host.equals(lhAddr.getHostName()));
    }

    /**
     * Retrieve a "file:"-protocol java.net.URL from a "jar:"-protocol
     * java.net.URL.
     * @param jarUrl a java.net.URL conforming to the "jar:"-protocol spec;
     *      '!/' syntax.
     * @return the embedded java.net.URL if found, else null.
     */
    private static
    URL fileUrlFromJarUrl(final URL jarUrl) {
        // we need to remove the "jar:" identifier and unwrap the embedded
        // file:/xyz portion, because the "jar:" protocol encloses another
        // identifiable syntax (the "file:").
        final String jarpath = jarUrl.getFile();
        // "jar:file:/a.jar!/x.class" has file part "file:/a.jar!/x.class"; cutting at "!/" leaves
        // "file:/a.jar". Without "!/" the whole file part is parsed.
        final int idx = jarpath.indexOf("!/");
        final String path = (-1 != idx) ? jarpath.substring(0, idx) : jarpath;
        try {
            return new URL(path);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Check a URL for a valid connection target.
     * @param url The java.net.URL.
     */
    private
    void checkURL(final URL url, final CallContext ctx) {
        // Local file URLs are handed to the file I/O policy instead of the network rules; remote
        // file, ftp and jar URLs fall through to the host check.
        if (isLocalFileProtocol(url)) {
            // if it's file protocol, subject to fileio check
            preFilter(ctx, FileIOPolicyRuntime.FACT);
            return;
        }
        // not dealing with remote file protocol
        URL hostUrl = url;
        if (URL_PROTOCOL_JAR.equalsIgnoreCase(url.getProtocol()) && (null != fileUrlFromJarUrl(url))) {
            hostUrl = fileUrlFromJarUrl(url);
        }
        final String hostname = hostUrl.getHost();
        if (!allowHostName(hostname)) {
            stopAction("instr.action.connect", url.toString());
        }
    }

    private
    void checkInetSocketAddr(final Object obj) {
        // handle the generalized InetSocketAddress case
        final String hostname = invokeStringGetter(obj, CLASS_INETSOCKETADDRESS, METH_INETSOCKETADDRESS_GETHOSTNAME);
        final Object inetObj = invokeZeroArgMethod(obj,
                CLASS_INETSOCKETADDRESS,
                METH_INETSOCKETADDRESS_GETADDRESS,
                CLASS_INETADDRESS);
        // An address with neither name nor IP, or the wildcard address, is treated as a local
        // bind, governed only by the bind flag.
        if (((null == hostname) && (null == inetObj))
                || ((inetObj instanceof InetAddress) && ((InetAddress)inetObj).isAnyLocalAddress())) {
            // both null or wildcard? it's always a PASS if user selected "local bind is ok"
            if (!m_localBindEnabled) {
                stopAction("instr.action.bind_local_unspec");
            }
            return;
        }
        final InetAddress inetAddr = (InetAddress)inetObj;
        // If only one of name or address is known, the other is null and allow matches on the
        // known one alone.
        if (!allow(hostname, inetAddr)) {
            stopAction("instr.action.connect", obj.toString());
        }
    }

    private
    boolean allowInetAddr(final InetAddress addr) {
        final String hostname = getHostNameFromInetAddr(addr);
        return allow(hostname, addr);
    }

    private
    boolean allowHostName(final String hostname) {
        final InetAddress inet = getInetAddr(hostname);
        return allow(hostname, inet);
    }

    /**
     * Evaluate access of a target connection against rules and return result.
     * @return true if the connection is approved, false if it should be
     *      blocked.
     */
    private
    boolean allow(final String hostname, final InetAddress addr) {
        // The origin rule wins over the domain list: a target matching the origin is judged only
        // by the connect-to-source flag, even if the list names it.
        if (matchOrigin(hostname, addr)) {
            return m_connectToOriginEnabled;
        }

        // The same list means opposite things depending on the flag: exclusions when other hosts
        // are allowed, inclusions when they are not. An empty list therefore allows everything in
        // the first case and nothing in the second.
        if (m_connectToOtherEnabled) {
            return !matchList(hostname, addr, m_otherDomainsExceptions);
        }

        return matchList(hostname, addr, m_otherDomainsExceptions);
    }

    /**
     * Evaluate hostname and InetAddress against origin data for match.
     * @param hostname The hostname of the connection target.
     * @param addr The InetAddress of the connection target.
     * @return true if the origin data matches the target data, false if not.
     */
    private
    boolean matchOrigin(final String hostname, final InetAddress addr) {
        if (null == m_originURI) {
            // no origin known: nothing matches it
            return false;
        }
        if ((null != hostname) && hostname.equals(m_originHost)) {
            return true;
        }
        if ((null != addr) && addr.equals(m_originInetAddress)) {
            return true;
        }
        return false;
    }

    /**
     * Evaluate hostname and InetAddress against list for match.
     * @param hostname The hostname of the connection target.
     * @param iaddr The InetAddress of the connection target.
     * @param domList a semi-colon separated list of domains.
     * @return true if at least a part of the target definition matches
     *      part of the list.
     */
    private
    boolean matchList(final String hostname, final InetAddress iaddr, final String domList) {
        final String iaddrHostAddr = getHostAddrFromInetAddr(iaddr);
        // Empty tokens from ";;" are skipped by StringTokenizer; a lone "*" token matches every
        // target, even one with no name or address.
        final StringTokenizer tokens = new StringTokenizer(domList, ";");
        while(tokens.hasMoreTokens()) {
            final String token = tokens.nextToken();
            if (token.equals("*")) {
                return true;
            }
            // whether the names match depends on whether the wildcard
            // was used or not.
            if (matchToken(token, hostname) || matchToken(token, iaddrHostAddr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Match a token to a name, using hint of embedded wildcard to include
     * subdomain matching.
     * @param token
     * @param name
     * @return <code>true</code> if the token matches the name.
     */
    private static
    boolean matchToken(final String token,
                       final String name) {
        if (null == name) {
            return false;
        }
        // For "*.example.com" the name "example.com" matches exactly, and "a.example.com" matches
        // by suffix ".example.com"; "badexample.com" does not, because the kept dot is part of the
        // suffix.
        if (token.startsWith("*.")) {
            // a leading "*." wildcard: the base name (excluding wildcard)
            // must either match exactly, OR the name must end with
            // "." followed by the base name (a subdomain).
            return name.equals(token.substring(2, token.length())) ||
                    name.endsWith(token.substring(1, token.length()));
        } else {
            return token.equals(name);
        }
    }

    /**
     * Return the hostname portion from a URI-style string, or else null.
     * @param uri a URI-style string.
     * @return Hostname from string, or null.
     */
    private static
    String getHostFromURI(final String uri) {
        if (null == uri) {
            return null;
        }
        try {
            final URL url = new URL(uri);
            return url.getHost();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Return the InetAddress representing the local host for this platform.
     * @return InetAddress of local host platform, or null.
     */
    private static
    InetAddress getLocalhostInetAddr() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException uhe) {
            // from JDK documentation on TCP handling:
            // "the latter case occurring when Internet Protocol (TCP/IP)
            // is not configured on that system"
        } catch (SecurityException se) {
            // never thrown?
        }
        return null;
    }

    /**
     * Return the InetAddress representing the given hostname.
     * @return InetAddress corresponding to hostname, or null.
     */
    private static
    InetAddress getInetAddr(final String hostname) {
        if (null == hostname) {
            return null;
        }
        try {
            return InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
        } catch (SecurityException se) {
            // never thrown?
        }
        return null;
    }

    private static
    String getHostAddrFromInetAddr(final InetAddress addr) {
        if (null == addr) {
            return null;
        }
        try {
            return addr.getHostAddress();
        } catch (SecurityException se) {
            return null;
        }
    }

    private static
    String getHostNameFromInetAddr(final InetAddress addr) {
        if (null == addr) {
            return null;
        }
        try {
            return addr.getHostName();
        } catch (SecurityException se) {
            return null;
        }
    }


}
