/*
 * Binds a list of Address entries to rows that each show the address text plus a call icon and an
 * SMS icon. getView inflates a row only when no recycled view is passed in, and caches its widgets
 * in a ViewHolder kept as the view's tag. Every bind writes the current entry's address into the
 * text and into both icons' tags, so the one shared click listener can tell which address was
 * tapped by reading the clicked view's tag.
 */
package com.mivavan.secretbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.secretbox.R;
import com.mivavan.secretbox.model.Address;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter
{
	private View.OnClickListener onClickListener;
	private LayoutInflater mInflater;
	private ArrayList<Address> data;
	Context context;

	public AddressAdapter(Context context, ArrayList<Address> data, View.OnClickListener listener)
	{
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.onClickListener = listener;
	}
	public int getCount()
	{
		return data.size();
	}
	public Object getItem(int position)
	{
		// Returns the position itself rather than the Address, so callers must index the list
		// themselves.
		return position;
	}
	public long getItemId(int position)
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.popup_contact_item, null);
			holder = new ViewHolder();
			holder.mNumber = (TextView) convertView
					.findViewById(R.id.text_number);
			holder.mCall = (ImageView) convertView.findViewById(R.id.action_call);
			holder.mSMS = (ImageView) convertView.findViewById(R.id.action_sms);
			// The listener is attached once, at inflation, and stays right when the row is
			// recycled because only the tags change per bind.
			holder.mCall.setOnClickListener(onClickListener);
			holder.mSMS.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Address item = this.data.get(position);

		holder.mNumber.setText(item.mAddress);
		holder.mCall.setTag(item.mAddress);
		holder.mSMS.setTag(item.mAddress);
		return convertView;
	}
	class ViewHolder
	{

		TextView mNumber;
		ImageView mCall;
		ImageView mSMS;
	}
}
