package us.zenmelia.ketiteacher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import us.zenmelia.ketiteacher.activity.PhotoGrallyActivity;

/**
 * Lets the user add pictures by camera (request code 1) or from the gallery picker.
 */
public class PictureUtils {

    /**
     * Time stamp of the last camera shot: the photo is saved as
     * getExternalStorageDirectory()/&lt;picTime&gt;temp_pic.png.
     */
    public static String picTime = "";

    /**
     * Shows the camera-or-gallery choice; the gallery picker returns at most max - alreadyChosen
     * paths under "pathList" with requestCode.
     */
    public static void doPickPhotoAction(final Activity activity, final int requestCode, final int alreadyChosen, final int max) {
        // Nothing opens once the limit is reached; alreadyChosen above max is treated the same.
        if (alreadyChosen >= max) {
            ToastUtil.ShortToast(activity, "最多只能选择" + max + "张图片");
            return;
        }
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Set before the camera starts, so it names this shot's file until the
                            // next shot replaces it.
                            picTime = String.valueOf(System.currentTimeMillis());
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                    new File(Environment.getExternalStorageDirectory(), picTime + "temp_pic.png")));
                            // The camera always answers with request code 1, whatever requestCode
                            // was passed; only the gallery uses requestCode.
                            activity.startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent(activity, PhotoGrallyActivity.class);
                            // Only the room left is offered: max 9 with 3 already chosen lets the
                            // picker return 6.
                            intent.putExtra(PhotoGrallyActivity.EXTRA_MAX, max - alreadyChosen);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                }).show();
    }
}
