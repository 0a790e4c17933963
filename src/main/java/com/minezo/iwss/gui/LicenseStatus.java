/*
 * Declares eight distinct int codes for license states, 100 through 107. Callers compare a status
 * against these named constants.
 */
package com.minezo.iwss.gui;

public class LicenseStatus
{
	public static final int NOTACTIVE = 100;
	public static final int TRIALREMIND = 101;
	public static final int FULLREMIND = 102;
	public static final int TRIALEXPIRED = 103;
	public static final int FULLEXPIRED = 104;
	public static final int TRIALNORMAL = 105;
	public static final int FULLNORMAL = 106;
	public static final int FULLGRACE = 107;
}
