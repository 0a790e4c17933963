package com.minezo.iwss.gui.servlet;

/**
 * 报表文件
 */
class ReportFile
{
    /**
     * Both fields are public and set directly by callers.
     */
    public long timeval; ///< 文件时间
    public String filename; ///< 文件名
}
