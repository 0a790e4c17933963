package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlType;

/**
 * The host condition of a basic filter: its pattern text, and whether it is switched on.
 */
@XmlType(name = "HostType", propOrder = { "enable", "value" })
public class HostType extends FilterCondition {
}
