/*
 * Wraps android.util.Log so that each level (v, d, i, w, e) logs without ever letting an exception
 * escape to the caller. It also builds short "at Class.method(File:line)" strings from stack
 * frames, so call-site details can be added to log text. The two-argument form passes the text on
 * unchanged. The three-argument form appends the throwable's toString to the text and also passes
 * the throwable itself, so its stack is logged too.
 */
package com.fenvimex.platform;

import android.util.Log;

public class NPLog
{
	public static void v(String szTag, String szText)
	{
		try{Log.v(szTag, szText);}catch(Exception e){}
	}

	public static void v(String szTag, String szText, Throwable e)
	{
		// If e is null, e.toString() throws before Log is reached, the catch swallows it, and
		// nothing is logged at all; the same holds for every three-argument overload.
		try{Log.v(szTag, (szText + ", Exception: " + e.toString()), e);}catch(Exception ee){}
	}

	public static void d(String szTag, String szText)
	{
		try{Log.d(szTag, szText);}catch(Exception e){}
	}

	public static void d(String szTag, String szText, Throwable e)
	{
		try{Log.d(szTag, (szText + ", Exception: " + e.toString()), e);}catch(Exception ee){}
	}

	public static void i(String szTag, String szText)
	{
		try{Log.i(szTag, szText);}catch(Exception e){}
	}

	public static void i(String szTag, String szText, Throwable e)
	{
		try{Log.i(szTag, (szText + ", Exception: " + e.toString()), e);}catch(Exception ee){}
	}

	public static void w(String szTag, String szText)
	{
		try{Log.w(szTag, szText);}catch(Exception e){}
	}

	public static void w(String szTag, String szText, Throwable e)
	{
		try{Log.w(szTag, (szText + ", Exception e:" + e.toString()), e);}catch(Exception ee){}
	}

	public static void e(String szTag, String szText)
	{
		try{Log.e(szTag, szText);}catch(Exception e){}
	}

	public static void e(String szTag, String szText, Throwable e)
	{
		try{Log.e(szTag, (szText + ", Exception: " + e.toString()), e);}catch(Exception ee){}
	}

    public static void acraPutCustomData(String szKey, String szValue) {
    }
    
    static public void acraSendReport(Throwable throwable) {
    }
    
	public static String getMetaInfo() {
		String message = "";
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Only element 3 of the current stack is used; a stack of three or fewer frames gives an
		// empty string instead of an index error.
		if( elements.length > 3 ) {
			message = " at " + NPLog.getMetaInfo(elements[3]);
		}
		return message;
	}
	
	public static String getMetaInfo( Throwable e ) {
		StackTraceElement[] elements = e.getStackTrace();
		// Element 0 is the frame where the throwable's trace was captured, so the result names
		// that place first and then the current caller, e.g. " at a.B.c(B.java:10) at
		// d.E.f(E.java:20)".
		String message = " at " + NPLog.getMetaInfo(elements[0]);

		elements = Thread.currentThread().getStackTrace();
		
		if( elements.length > 3 ) {
			message += " at " + NPLog.getMetaInfo(elements[3]);
		}
		return message;
	}

	public static String getMetaInfo( StackTraceElement element ) {
		String classFullName = element.getClassName();
		String methodName = element.getMethodName();
		String fileName = element.getFileName();
		int    lineNumber = element.getLineNumber();
		// The line number is concatenated as is, so a frame without line info prints whatever
		// non-positive value the runtime reports.
		String message = classFullName + "." + methodName + "(" + fileName + ":" + lineNumber + ")";
		return message;
	}
}
