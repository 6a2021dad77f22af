/*
 * Exposes one permission name as a compile-time string constant for code to reference.
 */
package com.dalvivel.google.sdk;

/**
 * 系统AndroidManifest.xml中权限声明类
 */
public final class Manifest {


	public static final class permission {

		/**
		 * google 推送相关权限
		 */
		public static final String C2D_MESSAGE = "com.dalvivel.google.sdk.permission.C2D_MESSAGE";
	}
}
