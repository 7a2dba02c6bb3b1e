/*
 * Holds the app's C2D messaging permission name as a constant.
 */
package kr.co.dalraria.apps.everytown;

public final class Constants {
	
	public static final class Permission {
		public static final String c2dMessagePermission = "kr.co.dalraria.apps.everytown.permission.C2D_MESSAGE";
	}
}
