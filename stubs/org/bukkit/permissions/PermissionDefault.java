package org.bukkit.permissions;

/**
 * Part of the stand-in Paper server (stubs/): who has a permission that was not given.
 */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
    }

    /**
     * Reads plugin.yml's values: true, false, op, not op.
     */
    public static PermissionDefault getByName(String name) {
        // Unknown names throw here; Bukkit returns null.
        return valueOf(name.toUpperCase().replace(' ', '_'));
    }
}
