/*
 * Converts between dp, sp and pixels, and shows a full-screen dialog that downloads an image blob
 * into a zoomable view. dpToPx and pxToDp use the system display density and truncate toward zero.
 * spToPx uses the given context's metrics, which include the font scale.
 */
package pl.welvero.imapmobile.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.HttpAsyncRequest;
import pl.welvero.imapmobile.view.ZoomableImageView;
import pl.welvero.imapmobile.view.wizard.WizardHandler;

public class ImageUtils {

    public static int dpToPx(int dp) {
        // At a density of 2.0, dpToPx(10) gives 20 and pxToDp(15) gives 7 after truncation.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int spToPx(float sp, Context context) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void showImageWithZoom (WizardHandler handler, String fileId) {
        final Dialog showImageWithZoom = new Dialog(handler.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        showImageWithZoom.getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        showImageWithZoom.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        showImageWithZoom.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // The content view must be set before the findViewById calls below, or they find no views.
        showImageWithZoom.setContentView(handler.getContext().getLayoutInflater().inflate(R.layout.dialog_image_with_zoom,null));

        final ProgressBar progressBarDIWZ = (ProgressBar) showImageWithZoom.findViewById(R.id.progressBarDIWZ);
        final ZoomableImageView zoomableImageViewDIWZ = (ZoomableImageView) showImageWithZoom.findViewById(R.id.zoomableImageViewDIWZ);
        progressBarDIWZ.setVisibility(View.VISIBLE);

        // The dialog is shown before the request starts, so the progress bar stays visible while
        // the bytes download.
        showImageWithZoom.show();



        // The URL is the handler's blob URL followed by "/get/" and the file id. setReturnBytes
        // below asks for the raw bytes, so afterExecute receives a byte array.
        HttpAsyncRequest<byte[]> blobGet = new HttpAsyncRequest<byte[]>(handler.getBlobUrl() + "/get/" + fileId, false) {
            @Override
            public void afterExecute(byte[] file) {
                progressBarDIWZ.setVisibility(View.GONE);
                zoomableImageViewDIWZ.setVisibility(View.VISIBLE);
                // decodeByteArray returns null for bytes it cannot decode, which leaves the view
                // with no image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
                zoomableImageViewDIWZ.setImageBitmap(bitmap);
            }
        };
        blobGet.setReturnBytes(true);
        blobGet.execute();
    }

}
