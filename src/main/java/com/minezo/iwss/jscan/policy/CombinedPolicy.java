/*
 * Chains the six category security policies into one instrumentation policy and exposes it as a
 * framework service. make builds every sub-policy from the same Props and loggers. getAction asks
 * the sub-policies in list order and returns the first non-null action. logProperties lets each
 * sub-policy log its own prefixed settings. The combined instance passes a null prefix and a null
 * action to its base, so its own property lookups use unprefixed keys.
 */
package com.minezo.iwss.jscan.policy;

import com.minezo.datahandlers.java.classfile.jparser.Method;
import com.minezo.datahandlers.java.classfile.jparser.constinfo.ConstInfoMethodRef;
import com.minezo.datahandlers.java.instrument.ClassInstrumenterContext;
import com.minezo.datahandlers.java.instrument.InstrAction;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.ctx.HasService;
import com.minezo.framework.ctx.IncompatibleServiceException;
import com.minezo.framework.ctx.Service;
import com.minezo.framework.ctx.ServiceNotFoundException;
import com.minezo.framework.ctx.ServiceToken;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.jscan.runtime.RuntimeClassRef;
import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.util.ArrayList;
import java.util.List;

public class CombinedPolicy extends SecurityPolicy implements HasService {
	/**
	 * asService wraps this instance with this token, and in looks the service up by the same token
	 * and casts it back.
	 */
	private static final ServiceToken SERVICE_TOK = new ServiceToken("CombinedPolicy",
																	  CombinedPolicy.class);

	private final List<SecurityPolicy> m_policies;


	public static CombinedPolicy in(Ctx ctx) throws ServiceNotFoundException {
		return (CombinedPolicy)ctx.get(SERVICE_TOK).getService();
	}

	public Service asService() throws IncompatibleServiceException {
		return Service.make(SERVICE_TOK, this);
	}

	public static CombinedPolicy make(Props props, TmLoggerSet loggers) {
		List<SecurityPolicy> policies = makePolicies(props, loggers);
		return new CombinedPolicy(props, policies, loggers);
	}

	private CombinedPolicy(Props props, List<SecurityPolicy> policies, TmLoggerSet loggers) {
		super("Combined policy", null, null, props, loggers);
		m_policies = policies;
	}

	/**
	 * The overridden getAction below never calls this; it delegates to the sub-policies, so this
	 * true has no effect on which calls get an action.
	 */
	public boolean match(RuntimeClassRef method) {
		return true;
	}

	public InstrAction getAction(ClassInstrumenterContext instrCtx,
								 String className,
								 int opcode,
								 ConstInfoMethodRef method,
								 int pc,
								 Method md) {
		// First match wins: a reference matched by two sub-policies gets the action of the one
		// added earlier in makePolicies, and null means none matched.
		for (SecurityPolicy pol : m_policies) {
			InstrAction ret = pol.getAction(instrCtx, className, opcode, method, pc, md);
			if (null != ret) {
				return ret;
			}
		}
		return null;
	}

	public void logProperties(TmLogger logger, String indent) {
		for (SecurityPolicy sp : m_policies) {
			if (null == sp) {
				continue;
			}
			sp.logProperties(logger, indent);
		}
	}

	private static List<SecurityPolicy> makePolicies(Props props, TmLoggerSet loggers) {
		List<SecurityPolicy> policies = new ArrayList<SecurityPolicy>();
		policies.add(new FileIOPolicy(props, loggers));
		policies.add(new NetworkPolicy(props, loggers));
		policies.add(new ThreadPolicy(props, loggers));
		policies.add(new WindowPolicy(props, loggers));
		policies.add(new MiscPolicy(props, loggers));
		policies.add(new ReflectionPolicy(props,loggers));
		return policies;
	}

}
