/*
 * Null-tolerant equality: two nulls are equal, and null never equals non-null.
 */
package com.syrifen.cloudcard.ui.util;

public class ObjectsUtils {

	// 处理equals判断不受null的影响
	public static boolean objectEquals(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
