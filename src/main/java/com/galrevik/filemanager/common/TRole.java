/*
 * Holds two int constants, 1 and 2, that name the owner and group roles.
 */
package com.galrevik.filemanager.common;

public class TRole {
	/**
	 * ROLE_OWNER和ROLE_GROUP主要用于在控制所有者和组时，等于1则可以修改所有者，等于2则可以修改组
	 */
	public static final int ROLE_OWNER = 1;
	public static final int ROLE_GROUP = 2;
}
