/*
 * Renders each Company as a list row showing its name and location, inflating the row layout only
 * for new rows and caching its two text views in a holder stored as the view's tag.
 */
package com.fenvero.acrophone.zunyi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.response.Company;
import com.fenvero.acrophone.ui.defence.BaseListAdapter;

import java.util.List;

public class CompanyAdapter extends BaseListAdapter<Company> {

	public CompanyAdapter(Context context, List<Company> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Company company = data.get(position);
		// Only a fresh row is inflated and given a holder; a recycled convertView already carries
		// its holder as tag and is rebound in place.
		if (convertView == null) {
			convertView= LayoutInflater.from(mContext).inflate(R.layout.item_company_list, null);
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}
		setcontentView(convertView,company);
		return convertView;
	}
	private void setcontentView(View view, Company company) {
		ViewHolder mHolder = (ViewHolder) view.getTag();
		mHolder.tvName.setText(company.getName());
		// A null or empty location shows the placeholder text 暂无 instead of a blank line.
		mHolder.tvAddr.setText(TextUtils.isEmpty(company.getLocate()) ? "暂无" : company.getLocate());
	}
	private final class ViewHolder {
		TextView tvName, tvAddr;
	}
}
