/* Stand-in for TedPermission's old entry point, with(Context), which the served 3.3.0 lacks; the
 * served library's PermissionBuilder does the work. */
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission {
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder extends PermissionBuilder<Builder> {
        public void check() {
            checkPermissions();
        }
    }
}
