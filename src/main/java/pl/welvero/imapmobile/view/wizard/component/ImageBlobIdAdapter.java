/*
 * Lists images, identified by blob ids, as rows that each hold a picture and a remove button; it
 * works on the list it is given, which the caller also holds. Tapping a picture opens a zoomable
 * view for its blob id. With editing on, the remove button drops the entry and refreshes the list.
 * addItem only appends, so the caller must notify the adapter itself, as ImageBlobIdComponent
 * does.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.common.utils.ImageUtils;
import pl.welvero.imapmobile.view.wizard.WizardHandler;

public class ImageBlobIdAdapter extends RecyclerView.Adapter<ImageViewHolder>
{

    private List<ImageBlobReference> values;
    /**
     * Fixed at construction; on each bind it decides whether the remove button is shown.
     */
    private boolean isEditEnabled;
    private final WizardHandler wizardHandler;

    public ImageBlobIdAdapter(final List<ImageBlobReference> values, final WizardHandler wizardHandler, boolean isEditEnable)
    {
        this.wizardHandler = wizardHandler;
        this.values = values;
        this.isEditEnabled = isEditEnable;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wizard_image_blobid_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position)
    {
        final ImageBlobReference item = values.get(position);
        if (item != null) {
            if (isEditEnabled) {
                holder.removeImageBtn.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind because holders are reused for other
                // items.
                holder.removeImageBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        removeItem(item);
                    }
                });
            } else {
                // INVISIBLE, not GONE, so the button keeps its space and the rows line up.
                holder.removeImageBtn.setVisibility(View.INVISIBLE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ImageUtils.showImageWithZoom(wizardHandler, item.getBlobId());
                }
            });
            // Loads the preview URI with a spinner until the image arrives; a reference built
            // without a URI has a null uri.
            Picasso.with(wizardHandler.getContext()).load(item.getUri())
                    .placeholder(R.drawable.progress_spinner)
                    .into(holder.imageView);
        }
    }

    private void removeItem(final ImageBlobReference item)
    {
        for (ImageBlobReference value : values) {
            // Matches on blob id, not on identity, and removes only the first match; the break
            // leaves the loop right after the removal, because continuing a for-each over a list
            // changed inside it throws ConcurrentModificationException.
            if (value.blobId.contentEquals(item.blobId)) {
                values.remove(value);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return values == null ? 0 : values.size();
    }

    public void addItem(final ImageBlobReference imageReference)
    {
        values.add(imageReference);
    }

    public List<ImageBlobReference> getValues()
    {
        return values;
    }

    /**
     * Pairs a blob id with the URI used to display it; uri stays null when the one-argument
     * constructor is used.
     */
    public static class ImageBlobReference
    {
        private final String blobId;
        private String uri;

        public ImageBlobReference(String blobId)
        {
            this.blobId = blobId;
        }

        public ImageBlobReference(String blobId, String imageUri)
        {
            this.blobId = blobId;
            this.uri = imageUri;
        }

        public String getBlobId()
        {
            return blobId;
        }

        public String getUri()
        {
            return uri;
        }
    }
}
