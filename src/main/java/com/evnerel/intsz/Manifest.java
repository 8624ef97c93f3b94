/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.evnerel.intsz;

public final class Manifest {
	public static final class permission {
		public static final String permission = "com.mappn.sdk.pay.permission";
	}
}
