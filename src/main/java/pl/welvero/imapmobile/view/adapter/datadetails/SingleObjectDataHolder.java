/*
 * Binds one attribute into a Material text input, putting the title in the layout's hint and the
 * value text in the field.
 */
package pl.welvero.imapmobile.view.adapter.datadetails;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.welvero.imapmobile.R;

public class SingleObjectDataHolder extends RecyclerView.ViewHolder {
    private TextInputEditText editText;
    private TextInputLayout tilData;
    public SingleObjectDataHolder(View itemView) {
        super(itemView);
        editText = itemView.findViewById(R.id.wtcEditText);
        // LinkMovementMethod makes links in the shown text respond to taps.
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        tilData = itemView.findViewById(R.id.tilData);

    }


    public void bind(String title, Object value){
        tilData.setHint(title);
        editText.setText(prepareValue(value));
    }

    private String prepareValue(Object value){
        // A null value and a value whose text is exactly "null" are both replaced by the
        // noDataToPresent string.
        if(value == null || value.toString().contentEquals("null")){
            return  editText.getResources().getString(R.string.noDataToPresent);
        }else{
            return value.toString();
        }

    }
}
