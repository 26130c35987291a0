package com.galderix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.video.demo.R;

import java.io.File;

public class Share {
    /**
     * Checks that the package is installed before sending; if it is not, a toast is shown and no
     * intent starts.
     */
    public static void whatsapp(Context context, String path) {
        String pkg_name = "com.whatsapp";
        Intent whatsapp =new Intent(Intent.ACTION_SEND);
        whatsapp.setType("video/*");
        whatsapp.setPackage(pkg_name);

        boolean is_installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and that
            // exception is the check.
            context.getPackageManager().getApplicationInfo(pkg_name, 0);
            is_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            is_installed = false;
        }

        if (is_installed){
            whatsapp.putExtra(Intent.EXTRA_STREAM, getUri(context, path));
            whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(whatsapp);
        }
        else {
            String notification =context.getResources().getString(
                    R.string.notification_whatsapp_not_installed);
            Toast.makeText(context, notification, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void general(Context context, String path) {
        Intent general =new Intent(Intent.ACTION_SEND);
        general.setType("video/*");
        general.putExtra(Intent.EXTRA_STREAM, getUri(context, path));
        general.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String caption =context.getResources().getString(
                R.string.share_with_caption);
        context.startActivity(Intent.createChooser(general, caption));
    }

    // Another app reads the file through the manifest's FileProvider, as a file URI may not leave
    // the app from Android 7 on.
    private static Uri getUri(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match the provider's
        // declared authority. A path outside the provider's configured roots makes getUriForFile
        // throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                new File(path));
    }
}
