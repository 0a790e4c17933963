package com.minezo.iwss.inspection;

import javax.xml.bind.annotation.XmlType;

/**
 * The path condition of a basic filter: its pattern text, and whether it is switched on.
 */
@XmlType(name = "PathType", propOrder = { "enable", "value" })
public class PathType extends FilterCondition {
}
