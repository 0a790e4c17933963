package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlType;

/**
 * The method condition of a basic filter: its pattern text, and whether it is switched on.
 */
@XmlType(name = "MethodType", propOrder = { "enable", "value" })
public class MethodType extends FilterCondition {
}
