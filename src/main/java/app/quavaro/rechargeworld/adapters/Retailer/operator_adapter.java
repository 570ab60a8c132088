/*
 * Feeds an adapter view with operators from string maps, where each row shows an operator name and
 * a logo loaded from its imgUrl through Picasso. getView inflates a new row for position i on
 * every call and binds that position's map to it.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class operator_adapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> operatorList;
    public operator_adapter(Context applicationContext,ArrayList<HashMap<String, String>> operatorList){
        this.context = applicationContext;
        this.operatorList =operatorList;
        // The inflater is built once from the constructor's context and reused for every row.
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return operatorList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The convertView passed in is not reused. With no parent given, the root's layout_
        // attributes from the XML are not applied.
        view = inflater.inflate(R.layout.operator_custom_spinner,null);
        final ImageView img_operator = (ImageView) view.findViewById(R.id.imageView);
        TextView txt_operator = (TextView) view.findViewById(R.id.textView);
        txt_operator.setText(operatorList.get(i).get("operatorName"));
        // Picasso shows the light drawable until the image arrives, and fit() scales it to the
        // ImageView's measured size. imgUrl must be present, since toString on a missing value
        // throws. The callback does nothing on success or error.
        Picasso.with(context)
                .load(operatorList.get(i).get("imgUrl").toString())
                .placeholder(R.drawable.light)
                .fit()
                .into(img_operator,new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError() {
                    }
                });
        return view;
    }
}
