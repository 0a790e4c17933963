/*
 * Pairs a name with an integer frequency; the second constructor throws if the name is null.
 */
package com.minezo.iwss.report;

public class AppCtrlListResults {
    public String name;
    public int frequency;
    
    public AppCtrlListResults() {
        super();
    }

    public AppCtrlListResults(String rName, int rFreq) {
        name = new String(rName);
        frequency = rFreq;
    }
}
