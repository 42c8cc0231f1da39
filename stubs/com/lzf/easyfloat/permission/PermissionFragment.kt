/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.permission.PermissionFragment (EasyFloat is not served
 * by Maven Central): asks for the overlay permission, then opens the pending window or reports the
 * refusal.
 */
package com.lzf.easyfloat.permission

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.lzf.easyfloat.EasyFloat

@Suppress("DEPRECATION")
class PermissionFragment : Fragment() {
    companion object {
        private const val REQUEST = 199

        /** The builder whose window waits for the permission. */
        var pendingBuilder: EasyFloat.Builder? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        startActivityForResult(intent, REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST) return
        val builder = pendingBuilder
        pendingBuilder = null
        if (builder != null) {
            if (PermissionUtils.hasPermission(activity)) builder.createWindow()
            else builder.onCreateFailed("No permission exception. You need to turn on overlay permissions.")
        }
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
