/*
 * Shows rows of name and value, where each data string holds a name and an optional value
 * separated by "::::divider::::". A row whose value is exactly "cumeTag" hides its value text and
 * instead fills a wrapping view with one tag TextView per CMLabel. setCmLabels supplies both the
 * labels and the inflater used for those tags, so it must be called before such a row binds
 * whenever the label list is non-empty. It does not refresh rows already on screen.
 */
package com.cm.sjy.base.v3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.WordWrapView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class V3PhotoInfoListAdapter extends RecyclerView.Adapter<V3PhotoInfoListAdapter.V3PhotoInfoListHolder> {

    private Context context;
    private List<String> datas;

    /**
     * Empty by default, so a "cumeTag" row shows an empty tag area and never needs mLayoutInflater
     * until labels are set.
     */
    List<CMLabel> cmLabels = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public V3PhotoInfoListAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Swaps the list reference and redraws every row; null is accepted and gives zero items.
     */
    public void setNewDatas(List<String> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setCmLabels(LayoutInflater layoutInflater, List<CMLabel> cmLabels) {
        mLayoutInflater = layoutInflater;
        this.cmLabels = cmLabels;
    }

    @Override
    public int getItemCount() {
        if (this.datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull V3PhotoInfoListHolder holder, int position) {
        holder.setDataAndRefreshUI(datas.get(position), position);
    }

    @NonNull
    @Override
    public V3PhotoInfoListHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Inflated with no parent, so the item root's layout params are not resolved against the
        // RecyclerView.
        View view = View.inflate(context, R.layout.item_photo_info_v3, null);
        return new V3PhotoInfoListHolder(view);
    }


    public class V3PhotoInfoListHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtValue;
        private WordWrapView wordWrapView;

        public V3PhotoInfoListHolder(@NonNull View itemView) {
            super(itemView);

            txtName =  itemView.findViewById(R.id.txt_name);
            txtValue = itemView.findViewById(R.id.txt_value);
            wordWrapView = itemView.findViewById(R.id.wordWrapView);


        }



        @SuppressLint("InflateParams")
        public void  setDataAndRefreshUI(String datas, int position) {
            // split drops trailing empty parts, so "Size::::divider::::2MB" gives name "Size" and
            // value "2MB", while "Size::::divider::::" and "Size" both give value "".
            String[] stringSplit = datas.split("::::divider::::");
            String name = "" + stringSplit[0];
            String value = "";
            if (stringSplit.length > 1) {
                value = "" + stringSplit[1];
            }

            txtName.setText(name);
            txtValue.setText(value);

            LogUtils.i("mPhotoList", "" + datas);

            // Exact, case-sensitive match. INVISIBLE rather than GONE keeps the value view's space
            // in the layout.
            if (value.equals("cumeTag")) {
                txtValue.setVisibility(View.INVISIBLE);
                wordWrapView.setVisibility(View.VISIBLE);
                int padding_left = MethodUtils.getDimensionPixelSize(R.dimen.dp20);
                wordWrapView.setPadding_left(padding_left);
                // Holders are recycled, so tags from an earlier bind must be cleared before adding
                // the current ones.
                wordWrapView.removeAllViews();
                for (int k = 0; k < cmLabels.size(); k++) {
                    TextView midTv = (TextView) mLayoutInflater.inflate(R.layout.views_filedetail_dialog_tag_view_item, null, false);
                    midTv.setText(cmLabels.get(k).name);
                    wordWrapView.addView(midTv);
                }
            }else {
                // Restores the text view for a recycled holder that was last bound to a tag row.
                wordWrapView.setVisibility(View.GONE);
                txtValue.setVisibility(View.VISIBLE);
            }

        }


    }


}
