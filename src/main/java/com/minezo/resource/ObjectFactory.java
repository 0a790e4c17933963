/*
 * Registers the package's bound classes with JAXB: the @XmlRegistry annotation lets a JAXBContext
 * built on this package or class find the listed types through these no-argument create methods.
 * Each method only returns a new instance from its no-argument constructor, with nothing set on
 * it.
 */
package com.minezo.resource;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	public Connectivity createConnectivity() {
		return new Connectivity();
	}

	public DomainListType createDomainListType() {
		return new DomainListType();
	}

	public TransparentSetting createTransparentSetting() {
		return new TransparentSetting();
	}

	public DCInfoType createDCInfoType() {
		return new DCInfoType();
	}

	public LDAPSetting createLDAPSetting() {
		return new LDAPSetting();
	}

	public DomainInfo createDomainInfo() {
		return new DomainInfo();
	}

	public DomainType createDomainType() {
		return new DomainType();
	}

	public ErrorInfo createErrorInfo() {
		return new ErrorInfo();
	}

	public Accounts createAccounts() {
		return new Accounts();
	}

	public DomainControllers createDomainControllers() {
		return new DomainControllers();
	}

	/**
	 * Nested classes get their own factory methods, named after the outer and inner class, so
	 * unmarshalling can create Connectivity.Entry and DomainListType.Domain.
	 */
	public Connectivity.Entry createConnectivityEntry() {
		return new Connectivity.Entry();
	}

	public AuthMethod createAuthMethod() {
		return new AuthMethod();
	}

	public AuthMethodType createAuthMethodType() {
		return new AuthMethodType();
	}

	public AuthInfoType createAuthInfoType() {
		return new AuthInfoType();
	}

	public StatusEnum createStatusEnum() {
		return new StatusEnum();
	}

	public ServerListType createServerListType() {
		return new ServerListType();
	}

	public AuthAdvancedInfoType createAuthAdvancedInfoType() {
		return new AuthAdvancedInfoType();
	}

	public ServerType createServerType() {
		return new ServerType();
	}

	public IpRangeType createIpRangeType() {
		return new IpRangeType();
	}

	public DomainListType.Domain createDomainListTypeDomain() {
		return new DomainListType.Domain();
	}
}
