/*
 * Feeds a gallery one image per DescriptionTrick, in declaration order. A trick shows its own
 * picture only when TrickUtil reports it discovered in the given preferences, and a lock image
 * otherwise. Discovery is checked on every getView call, so a newly unlocked trick shows once the
 * view is rebuilt.
 */
package com.lordalin.parkour.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.utils.TrickUtil;

public class TrickImageAdapter extends BaseAdapter {

	private DescriptionTrick[] tricks = DescriptionTrick.values();
	private Context mContext;
	private int mGalleryItemBackground;
	private SharedPreferences prefs;

	public TrickImageAdapter(Context context, SharedPreferences prefs) {
		mContext = context;
		this.prefs = prefs;

		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(0, 0);		
		a.recycle();
	}

	@Override
	public int getCount() {
		return tricks.length;
	}

	@Override
	public DescriptionTrick getItem(int position) {
		return tricks[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates a fresh ImageView on each call and ignores convertView. Unlike the character
	 * adapter, it sets no layout params or scale type, so sizing is left to the gallery.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(mContext);
		DescriptionTrick trick = getItem(position);
		boolean isTrickDiscovered = TrickUtil.isTrickDiscovered(prefs, trick);
		if(isTrickDiscovered){
			iv.setImageResource(tricks[position].getResource());
		}else{
			iv.setImageResource(R.drawable.trick_lock);
		}
		iv.setBackgroundResource(mGalleryItemBackground);
		return iv;
	}
}
