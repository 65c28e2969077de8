/*
 * Displays an image downloaded from the URL held in the component state's value, inside a layout
 * that is built once and then cached. getValue returns the drawable that the image view currently
 * shows.
 */
package pl.welvero.imapmobile.view.wizard.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.view.wizard.WizardHandler;
import pl.welvero.wizard.model.event.showComponent.Component;
import pl.welvero.wizard.model.event.showComponent.ComponentState;

public class ImageUrlComponent extends WizardComponent<LinearLayout>
{
    private LinearLayout layout;
    private ImageView view;
    
    public ImageUrlComponent(Component definition, Context context, WizardHandler wizardHandler)
    {
        super(definition, context, wizardHandler);
    }
    
    @Override
    public LinearLayout getMainView()
    {
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                                              Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.wizard_image_url_component, null, false);
            view = (ImageView) layout.findViewById(R.id.wiuImageView);
            final ComponentState state = getDefinition().getComponentState();
            // Without a value the image view stays empty. Picasso loads the image asynchronously,
            // showing the info icon until it arrives, resized to the default icon size and
            // center-cropped.
            if (state.getValue() != null) {
                Picasso.with(getContext())
                        .load(state.getValue().toString())
                        .placeholder(R.drawable.info)
                        .resize(getImageDefualtWidth(), getImageDefaultHeight())
                        .centerCrop()
                        .into(view);
            }
            
            
        }
        return layout;
    }
    
    @Override
    public Object getValue()
    {
        // view is assigned only in getMainView, so this reads the image view filled there; while
        // the download is still pending, the drawable is the placeholder.
        return view.getDrawable();
    }
}
