/*
 * Base class for the category policies: each subclass supplies match, and getAction turns a match
 * on a constant-pool method reference into a reported policy hit plus the subclass's fixed action.
 * Configuration lookups are scoped by prepending the policy's prefix, so one shared Props holds
 * every category's settings.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoRef;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrAction;
import com.minezo.datahandlers.java.instrument.InstrumentationPolicy;
import com.minezo.framework.config.ConfigUtil;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.io.Serializable;

public abstract class SecurityPolicy implements InstrumentationPolicy, Serializable {
	protected final String m_name;
	protected final String m_prefix;
	protected final InstrAction m_action;
	protected final Props m_props;
	protected final TmLoggerSet m_loggers;

	protected SecurityPolicy(String name, String prefix,
							 InstrAction action, Props props, TmLoggerSet loggers) {
		m_name = name;
		m_prefix = prefix;
		m_action = action;
		m_props = props;
		m_loggers = loggers;
	}

	public abstract boolean match(RuntimeClassRef method);

	public InstrAction getAction(ClassInstrumenterContext instrCtx,
								 String className,
								 int opcode,
								 ConstInfoMethodRef method,
								 int pc,
								 Method md) {
		// match works on the RuntimeClassRef interface, so the constant-pool reference is wrapped
		// in an adaptor first. On a miss nothing is reported, and null tells the caller to try
		// other policies or leave the call alone.
		if (!match(getAdaptor(method))) {
			return null;
		}

		// The hit is reported only on a match, and before the action is handed back.
		instrCtx.reportPolicyMatch(className, getPolicyName(), opcode, method, pc, md);
		return m_action;
	}

	public String getPolicyName() {
		return m_name;
	}

	public void logProperties(TmLogger logger, String indent) {
		if (null == m_props) {
			return;
		}
		m_props.logTo(logger, indent, m_prefix);
	}

	public String getProperty(String key) {
		return m_props.getProperty(composeKey(key));
	}

	public String getProperty(String key, String def) {
		return m_props.getProperty(composeKey(key), def);
	}

	public boolean getBooleanProperty(TmLogger logger, String key, boolean dflt) {
		return ConfigUtil.getBoolProp(logger, m_props, composeKey(key), dflt);
	}

	public int getIntProperty(TmLogger logger, String key, int dflt) {
		return ConfigUtil.getIntProp(logger, m_props, composeKey(key), dflt);
	}

	public Props getRuntimeProperties() {
		return m_props;
	}

	protected static RuntimeClassRef getAdaptor(ConstInfoRef ref) {
		return new RuntimeClassRefAdaptor(ref);
	}

	/**
	 * With prefix "file", key "enabled" becomes "file.enabled"; a null prefix, as CombinedPolicy
	 * uses, leaves the key unchanged.
	 */
	private String composeKey(String key) {
		return (m_prefix == null) ? key : m_prefix + "." + key;
	}

	/**
	 * Exposes a constant-pool reference through the RuntimeClassRef interface by forwarding its
	 * class name, member name and descriptor. Instances are built through getAdaptor.
	 */
	protected static class RuntimeClassRefAdaptor implements RuntimeClassRef {
		private final ConstInfoRef m_ref;

		private RuntimeClassRefAdaptor(ConstInfoRef ref) {
			m_ref = ref;
		}

		public String getClassName() {
			return m_ref.getClassName();
		}

		public String getRefName() {
			return m_ref.getRefName();
		}

		public String getRefDesc() {
			return m_ref.getRefDesc();
		}

	}
}
