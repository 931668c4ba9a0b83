// Stand-in for Umeng's log switch (com.umeng.common.Log.LOG).
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
