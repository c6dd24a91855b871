/*
 * Shows the notification icons in a grid, marks the stored choice, and stores the position the
 * user taps.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivavan.secretbox.conf.Configuration;

/**
 * Lets the user pick the status-bar icon of the app's notifications. The position picked is what
 * Configuration stores, and NotificationUtil maps it back through mNotifIds.
 */
public class NotificationIconChooser extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Order carries the meaning: a saved position indexes this array, so reordering the entries
	 * changes which icon an earlier choice shows.
	 */
	public static int[] mNotifIds = new int[] { R.drawable.notif_1, R.drawable.notif_2,
			R.drawable.notif_3, R.drawable.notif_4, R.drawable.notif_5, R.drawable.notif_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_icon_chooser);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mNotifIds.length;
			}

			@Override
			public Object getItem(int position) {
				return mNotifIds[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view can only be an ImageView, since this adapter makes no other
				// kind.
				ImageView icon = convertView != null ? (ImageView) convertView : new ImageView(NotificationIconChooser.this);
				icon.setImageResource(mNotifIds[position]);
				icon.setBackgroundResource(R.drawable.notification_icon_selector);
				return icon;
			}
		});
		// The stored position is checked, so the current icon stands out when the grid opens.
		grid.setItemChecked(Configuration.getInstance(this).getNotificationIcon(), true);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved at once and then closed, with no confirmation step.
		Configuration.getInstance(this).setNotificationIcon(position);
		finish();
	}
}
