package cc.cume.usb.device;

import android.os.Environment;

/**
 * Constants of the OTG transfer.
 */
public class OtgConstants {

    /**
     * Folder on the phone that files copied from the device over OTG are saved in; it ends with a
     * separator, so a file name can be appended directly.
     */
    public static final String OTG_DOWNLOAD_PATG = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cumebox/otg/";
}
