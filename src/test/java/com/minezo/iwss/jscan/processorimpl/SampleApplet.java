package com.minezo.iwss.jscan.processorimpl;

import java.io.File;

/** An applet that the tests put in JARs for the daemon to inspect. */
@SuppressWarnings("removal")
public class SampleApplet extends java.applet.Applet {
    /**
     * The lifecycle method an Applet runs when it starts, giving the class code to instrument.
     */
    @Override
    public void start() {
        new File("sample.tmp").delete();
    }
}
