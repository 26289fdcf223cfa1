/*
 * Binds the activity's row strings to item_photo_info rows, splitting each string on
 * PhotoInfoActivity.divider into a name and a value. The adapter keeps the caller's list reference
 * rather than a copy, so rows appended there appear after notifyDataSetChanged.
 */
package com.cm.sjy.ui.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.List;

public class PhotoInfoListAdapter extends RecyclerView.Adapter<PhotoInfoListAdapter.PhotoInfoListHolder> {
	private Context context;
	private List<String> datas;

	public PhotoInfoListAdapter(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows instead of failing.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public void onBindViewHolder(PhotoInfoListHolder holder, int position) {
		holder.setDataAndRefreshUI(datas.get(position), position);
	}

	@Override
	public PhotoInfoListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View inflate = View.inflate(context, R.layout.item_photo_info, null);
		return new PhotoInfoListHolder(inflate);
	}

	public class PhotoInfoListHolder extends RecyclerView.ViewHolder {

		private TextView txtName;
		private TextView txtValue;
		private View divider;
		public PhotoInfoListHolder(View itemView) {
			super(itemView);
			txtName = (TextView) itemView.findViewById(R.id.txt_name);
			txtValue = (TextView) itemView.findViewById(R.id.txt_value);
			divider = itemView.findViewById(R.id.divider);
		}

		public void setDataAndRefreshUI(String data, int position) {
			// A spacer row hides the divider line and clears the two text views.
			if (data.equals(PhotoInfoActivity.divider)) {
				divider.setVisibility(View.INVISIBLE);
				txtName.setText("");
				txtValue.setText("");
			}else{
				divider.setVisibility(View.VISIBLE);
				// Index 0 is the label and index 1 is the value.
				String[] split = data.split(PhotoInfoActivity.divider);
				String name = "" + split[0];
				String value = "" + split[1];
				txtName.setText(name);
				txtValue.setText(value);
				LogUtils.i("mPhotoList", "" + data);
			}
		}
	}
}
