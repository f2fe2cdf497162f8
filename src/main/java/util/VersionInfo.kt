package util

import android.content.Context
import android.os.Build

object VersionInfo {
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** The device and its Android version, one a line, for support emails. */
    fun getDeviceInfo(): String =
        "\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
}
