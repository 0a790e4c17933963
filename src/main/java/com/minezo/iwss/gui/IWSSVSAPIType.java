package com.minezo.iwss.gui;

/**
 * One true-file-type entry of the scan engine's type table ("category|type|description"),
 * ordered by type name.
 */
public class IWSSVSAPIType implements Comparable<IWSSVSAPIType> {
    private String category;
    private String typeName;
    private String description;

    public IWSSVSAPIType(String category, String typeName, String description) {
        this.category = category;
        this.typeName = typeName;
        this.description = description;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Ordering uses the type name alone and ignores case, so "EXE" and "exe" compare equal
     * whatever their category or description.
     */
    public int compareTo(IWSSVSAPIType other) {
        return typeName.compareToIgnoreCase(other.typeName);
    }
}
