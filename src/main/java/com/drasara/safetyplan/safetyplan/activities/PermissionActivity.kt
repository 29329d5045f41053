/*
 * Base activity that routes a runtime-permission check to the subclass hooks permissionGranted and
 * permissionDenied. permissionCheck answers at once when the permission is already held. Otherwise
 * requestPermission shows the system dialog, and onRequestPermissionsResult later passes the
 * answer to the same hooks. Every request and hook call uses the one request code 42000, so a
 * subclass cannot tell overlapping requests apart.
 */
package com.drasara.safetyplan.safetyplan.activities

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

abstract class PermissionActivity : AppCompatActivity() {

    private val REQUEST_ID = 42000

    abstract fun permissionGranted(requestId: Int)

    abstract fun permissionDenied(requestId: Int)

    protected fun permissionCheck(activity: Activity, permission: String) {
        if (ContextCompat.checkSelfPermission(activity,
                permission)
            == PackageManager.PERMISSION_GRANTED) {
            permissionGranted(REQUEST_ID)
        } else {
            requestPermission(this, permission)
        }
    }

    protected fun requestPermission(activity: Activity, permission: String) {
        if (ContextCompat.checkSelfPermission(activity, permission)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                arrayOf(permission),
                REQUEST_ID)

            // REQUEST_ID is an
            // app-defined int constant. The callback method gets the
            // result of the request.
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first grant result is read, since each request asks for a single
            // permission, and an empty array counts as denied.
            REQUEST_ID -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    permissionGranted(REQUEST_ID)
                } else {
                    permissionDenied(REQUEST_ID)
                }

                return
            }
        }
    }

}
