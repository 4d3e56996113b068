/*
 * Checked exception that carries a permission string, read back through its getter.
 */
package com.torroto.exceptions;

public class PermissionNotGrantedException extends Exception {
	private final String permission;

	public PermissionNotGrantedException(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}
}
