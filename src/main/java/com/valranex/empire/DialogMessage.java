/*
 * Carries a dialog's title and body text from JNIHelper to Empire's handler.
 */
package com.valranex.empire;

public class DialogMessage
{
	public String title;
	public String msg;
}
