/*
 * Starts taking or picking an image from a Fragment and turns the result into a Bitmap.
 * chooseImage launches the camera, the gallery, or a dialog offering both, each through
 * startActivityForResult with its own request code. The fragment's result handler must then pass
 * that code and the returned Intent to getImage, which reads the camera bitmap from the extras or
 * decodes the picked content URI. A failed read is logged and shown as a toast, and the method
 * returns null.
 */
package pl.welvero.imapmobile.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.InputStream;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.component.ImageBlobIdComponent;

public class ImagePicker {

    public static final int REQUEST_CAMERA_CODE = 6712;
    public static final int REQUEST_GALLERY_CODE = 6713;

    /**
     * When both flags are false nothing is launched and no result arrives.
     */
    public static void chooseImage(boolean enableCamera, boolean enableGallery, Fragment context) {
        if (enableCamera && enableGallery) {
            showChooser(context);
        } else if (enableCamera) {
            launchCamera(context);
        } else if (enableGallery) {
            launchGallery(context);
        }
    }

    private static void showChooser(Fragment context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
        String[] options = {
                context.getResources().getString(R.string.chooseImageFromCamera),
                context.getResources().getString(R.string.chooseImageFromGallery)
        };
        // The item index follows the options array: 0 is the camera, 1 the gallery.
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                launchCamera(context);
            } else if (which == 1) {
                launchGallery(context);
            }
            dialog.dismiss();
        });
        builder.show();
    }

    private static void launchGallery(Fragment context) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Wrapped in a chooser so the user picks the app that supplies the image.
        context.startActivityForResult(Intent.createChooser(intent,
                context.getResources().getString(R.string.chooseImageFromGallery)), REQUEST_GALLERY_CODE);
    }

    private static void launchCamera(Fragment context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        context.startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    /**
     * Any request code other than the two constants returns null.
     */
    public static Bitmap getImage(Activity activity, Intent data, int requestCode) {
        Bitmap image = null;
        if (requestCode == REQUEST_CAMERA_CODE) {
            Bundle extras = data.getExtras();
            // Without an output URI, the capture intent returns a small bitmap under the "data"
            // extra.
            image = (Bitmap) extras.get("data");
        } else if (requestCode == REQUEST_GALLERY_CODE) {
            InputStream inputStream;
            try {
                inputStream = activity.getContentResolver().openInputStream(data.getData());
                // decodeStream returns null when the stream holds no decodable image, so callers
                // must handle a null bitmap.
                image = BitmapFactory.decodeStream(inputStream);
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                Log.e(ImageBlobIdComponent.class.getName(), "Cannot get image", ex);
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return image;
    }
}
