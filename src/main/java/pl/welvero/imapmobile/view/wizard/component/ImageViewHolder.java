/*
 * Holds the picture and the remove button of one image row, found once when the row is inflated,
 * so that ImageBlobIdAdapter can rebind the row without looking them up again.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.welvero.imapmobile.R;

public class ImageViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView imageView;
    public final FloatingActionButton removeImageBtn;

    public ImageViewHolder(View view)
    {
        super(view);
        this.imageView = view.findViewById(R.id.wibidImageView);
        this.removeImageBtn = view.findViewById(R.id.removeImageBtn);
    }
}
