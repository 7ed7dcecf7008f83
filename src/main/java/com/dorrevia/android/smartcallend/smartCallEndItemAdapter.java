package com.dorrevia.android.smartcallend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One memo row a smartCallEndItem: its date in tvDate and its title in tvTitle.
 */
public class smartCallEndItemAdapter extends ArrayAdapter<smartCallEndItem> {
	private int resource;

	public smartCallEndItemAdapter(Context _context, int _resource, List<smartCallEndItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		smartCallEndItem item = getItem(position);
		TextView tvDate = (TextView) row.findViewById(R.id.tvDate);
		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		tvDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(item.created));
		tvTitle.setText(item.title);
		return row;
	}
}
