package com.calvotro.clover_app.helpers

/**
 * A pending permission request: the callback waiting in PermissionManager.permissionMap for the
 * result of its request code.
 */
class _Permission(val granted: ((Boolean) -> Unit)?)
