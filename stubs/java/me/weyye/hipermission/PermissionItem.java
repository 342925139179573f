/*
 * Stand-in for HiPermission's PermissionItem (not served by any registry here): one permission to
 * ask for, with the name and icon that explain it.
 */
package me.weyye.hipermission;

public class PermissionItem {

    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.Permission = permission;
        this.PermissionName = permissionName;
        this.PermissionIconRes = permissionIconRes;
    }
}
