package jalmevik.carphotoframe.Model;

import android.net.Uri;

/**
 * Values shared by the screens: the folder that saved photos go to, and the last saved one.
 */
public class Glob {
    public static String Edit_Folder_name = "CarPhotoFrame";
    public static String savedPath;
    public static Uri savedUri;
}
