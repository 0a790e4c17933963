package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlType;

/**
 * The query condition of a basic filter: its pattern text, and whether it is switched on.
 */
@XmlType(name = "QueryType", propOrder = { "enable", "value" })
public class QueryType extends FilterCondition {
}
