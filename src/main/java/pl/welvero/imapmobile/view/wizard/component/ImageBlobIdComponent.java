/*
 * Lets the user attach up to three images to a wizard step and returns their blob ids joined by
 * ";". getMainView parses the ids in the component state into a list that it shares with
 * ImageBlobIdAdapter. The add button opens the image picker; the result handler registered in the
 * constructor scales the chosen image, stores it through the wizard handler and appends the
 * returned id to that list. getValue reads the list back. Adding and removing images are allowed
 * only when the definition has a non-empty returns list.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.ImagePicker;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class ImageBlobIdComponent extends WizardComponent<LinearLayout>
{
    private LinearLayout layout;
    private static final String IMAGE_SEPARATOR = ";";
    /**
     * Created in getMainView; getValue returns null while it is null. activityResult needs it as
     * well, and because the picker is opened from the view, it exists by the time a result
     * arrives.
     */
    private ImageBlobIdAdapter imageBlobIdAdapter;
    // Set while the image picker opened by this instance is showing.
    private boolean awaitingImage;

    public ImageBlobIdComponent(Component definition, Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
        setImageSelectedResultHandler();
    }

    private void setImageSelectedResultHandler()
    {
        // Registered once per instance; the handler sees every activity result, and several
        // instances may have handlers registered at the same time.
        getWizardHandler().addResultHandler((requestCode, resultCode, data) -> {
            // Read before it is cleared, so only the instance that opened the picker handles the
            // result. Every picker result clears the flag, a cancelled one included, while results
            // with other request codes leave it untouched.
            final boolean requestedHere = awaitingImage;
            if (requestCode == ImagePicker.REQUEST_CAMERA_CODE || requestCode == ImagePicker.REQUEST_GALLERY_CODE) {
                awaitingImage = false;
            }
            if (resultCode == Activity.RESULT_OK && requestedHere) {
                // request codes of the image picker
                switch (requestCode) {
                case ImagePicker.REQUEST_CAMERA_CODE:
                case ImagePicker.REQUEST_GALLERY_CODE:
                    activityResult(requestCode, data);
                    break;
                }
            }
        });

    }

    private void activityResult(final int requestCode, final Intent data)
    {
        Bitmap bitmap = ImagePicker.getImage(getWizardHandler().getContext(), data, requestCode);
        if (bitmap != null) {
            // Scaled so that the longer side is 800 px, then encoded as lossless PNG; Android
            // ignores the quality argument for PNG.
            Bitmap scaledBitmap = scaleDown(bitmap, 800, true);
            // The initial buffer is sized to the raw pixel bytes, and the stream grows further if
            // needed.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(scaledBitmap.getByteCount());
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // Storing is asynchronous: on success a reference with its preview URI is appended and
            // the adapter is notified; on failure the error is shown as a toast.
            getWizardHandler().storeBlob(outputStream.toByteArray(), new WizardHandler.BlobStoreCallback()
            {

                @Override
                public void blobStored(final String blobId)
                {
                    Log.i("BlobStored", blobId);
                    final String imageUri = getImageUri(blobId);
                    imageBlobIdAdapter.addItem(new ImageBlobIdAdapter.ImageBlobReference(blobId, imageUri));
                    imageBlobIdAdapter.notifyItemInserted(imageBlobIdAdapter.getItemCount() - 1);
                    imageBlobIdAdapter.notifyDataSetChanged();

                }

                @Override
                public void blobNotStored(String error)
                {
                    Toast.makeText(getWizardHandler().getContext(), error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private String getImageUri(final String blobId)
    {
        final Uri.Builder builder = Uri.parse(getWizardHandler().getBlobUrl()).buildUpon();
        // Example: a blob URL ending in "/blobs" and the id "abc" give
        // ".../blobs/preview/400/abc".
        Uri uri = builder.appendPath("preview").appendPath(Integer.toString(400)).appendPath(blobId).build();

        return uri.toString();
    }

    private static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter)
    {
        // A single ratio keeps the aspect ratio. For 1600x1200 it is min(0.5, 0.667) = 0.5, giving
        // 800x600. Smaller images are scaled up: 400x300 gives 2, which is also 800x600.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    @Override
    public LinearLayout getMainView()
    {
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_image_blobid_component, null, false);

            final TextView textView = layout.findViewById(R.id.label);
            final RecyclerView recyclerView = layout.findViewById(R.id.wibidRecyclerView);
            final ComponentState state = getDefinition().getComponentState();
            // A missing value is treated as having no ids.
            final String blobIds = state.getValue() != null ? state.getValue().toString() : "";
            textView.setText(state.getAlias());

            final List<ImageBlobIdAdapter.ImageBlobReference> blobIdsArray = new ArrayList<>();

            // The adapter keeps this same list, so entries added to it below still appear.
            imageBlobIdAdapter = new ImageBlobIdAdapter(blobIdsArray, getWizardHandler(), !isEditDisabled());
            recyclerView.setLayoutManager(new LinearLayoutManager(getWizardHandler().getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(imageBlobIdAdapter);

            // For example, "a;;b; " yields a and b; blank pieces are skipped, and the other pieces
            // are kept untrimmed.
            final String[] splitBlobIds = blobIds.split(IMAGE_SEPARATOR);
            for (String blobId : splitBlobIds) {
                if (!blobId.trim().isEmpty()) {
                    final String imageUri = getImageUri(blobId);
                    blobIdsArray.add(new ImageBlobIdAdapter.ImageBlobReference(blobId, imageUri));
                }
            }

            final Button addBtn = layout.findViewById(R.id.addBlobBtn);

            // Without a non-empty returns list, the button keeps the visibility set in the layout
            // until the check below hides it.
            if (getDefinition().getReturns() != null && !getDefinition().getReturns().isEmpty()) {
                addBtn.setVisibility(View.VISIBLE);
                addBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        showImagePicker();
                    }
                });
            }

            if (isEditDisabled()) {
                // Disables the list view; the adapter separately hides the remove buttons through
                // its own edit flag.
                recyclerView.setEnabled(false);
                addBtn.setVisibility(View.INVISIBLE);
            }

        }
        return layout;
    }

    private boolean isEditDisabled()
    {
        return getDefinition().getReturns() == null || getDefinition().getReturns().isEmpty();
    }

    private void showImagePicker()
    {
        // At most three images; a fourth attempt shows a toast instead. The flag is set before
        // opening the picker so that this instance's result handler accepts the answer.
        if (imageBlobIdAdapter.getItemCount() < 3) {
            awaitingImage = true;
            ImagePicker.chooseImage(true, true, (Fragment) getWizardHandler().getWizardActivity().getResultContext());
        } else {
            Toast.makeText(getWizardHandler().getContext(),
                    R.string.tooManyImages,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Object getValue()
    {
        // Joins the listed ids, which already hold those of the state value, with ";". Ids
        // beginning with "guid" or equal to "add" are left out.
        String blobIds = null;

        if (imageBlobIdAdapter != null) {
            for (ImageBlobIdAdapter.ImageBlobReference imageBlobReference : imageBlobIdAdapter.getValues()) {
                if (imageBlobReference.getBlobId().startsWith("guid") ||
                        imageBlobReference.getBlobId().equals("add")) {
                    continue;
                }
                // For example, ids a, guid1 and b give "a;b"; when the list is empty or every id
                // is skipped, the value is null, not "".
                if (blobIds == null) {
                    blobIds = imageBlobReference.getBlobId();
                } else {
                    blobIds = blobIds + IMAGE_SEPARATOR + imageBlobReference.getBlobId();
                }
            }
        }

        return blobIds;
    }

}
