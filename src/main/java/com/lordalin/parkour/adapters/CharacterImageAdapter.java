/*
 * Feeds a Gallery one image per GameCharacter, in enum declaration order. A position indexes the
 * cached values array, and getItem returns the enum constant, so a selected position maps straight
 * back to a character.
 */
package com.lordalin.parkour.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lordalin.parkour.activitieses.R;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.utils.Tools;

public class CharacterImageAdapter extends BaseAdapter {

	private Context mContext;

	private int mGalleryItemBackground;
	
	private GameCharacter[] mCharacters;

	public CharacterImageAdapter(Context c) {
		mCharacters = GameCharacter.values();
		mContext = c;

		// Reads the first attribute of the Gallery styleable as a resource id, with 0 if it is
		// unset. The TypedArray is then recycled and must not be touched afterwards.
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery);
		mGalleryItemBackground = a.getResourceId(0, 0);		
		a.recycle();
	}

	@Override
	public int getCount() {
		return mCharacters.length;
	}

	@Override
	public GameCharacter getItem(int position) {
		return mCharacters[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new ImageView on every call and ignores convertView. Each cell is 130 by 180 dip
	 * converted to pixels, shows the portrait centred without scaling, and uses the background
	 * read in the constructor.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {		
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(mCharacters[position].getResourceCharacter());
		iv.setLayoutParams(new Gallery.LayoutParams(Tools.dipToPixel(130), Tools.dipToPixel(180)));
		iv.setScaleType(ImageView.ScaleType.CENTER);		
		iv.setBackgroundResource(mGalleryItemBackground);
		return iv;
	}
}
