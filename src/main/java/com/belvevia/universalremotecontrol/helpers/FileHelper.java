/*
 * Seeds the app's private files from bundled assets. Each public copy method names one asset;
 * copyFromAssets opens it and a private output file of the same name, and Copy streams the bytes
 * across in 1024-byte chunks. IO failures are logged rather than thrown, so a caller cannot tell
 * whether a copy happened.
 */
package com.belvevia.universalremotecontrol.helpers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the default user.xml and makro.xml from the assets into the app's files.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Copies everything and closes both streams. Errors are only logged.
     */
    public static void Copy(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                is.close();
                os.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public static void CopyMacroXmlFromAssets(Context context) {
        copyFromAssets(context, "makro.xml");
    }

    public static void CopyUserXmlFromAssets(Context context) {
        copyFromAssets(context, "user.xml");
    }

    private static void copyFromAssets(Context context, String name) {
        try {
            // MODE_PRIVATE replaces any file of that name, so each call resets the stored copy to
            // the asset.
            Copy(context.getAssets().open(name), context.openFileOutput(name, Context.MODE_PRIVATE));
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }
}
