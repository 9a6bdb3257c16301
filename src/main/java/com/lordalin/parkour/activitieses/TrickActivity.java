/*
 * Shows a gallery of tricks, with a title giving the player's score and, under it, the name and
 * text of the trick currently selected. The gallery's TrickImageAdapter and the selection listener
 * share the same preferences, which TrickUtil reads to decide whether a trick is discovered.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.TextView;

import com.lordalin.parkour.adapters.TrickImageAdapter;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.utils.TrickUtil;

public class TrickActivity extends Activity {

	private SharedPreferences prefs;
	private TextView trickDetail;
	private TextView tricksName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        prefs = getSharedPreferences(getResources().getString(R.string.app_name), 0);
	        // This has to come before setContentView, because a window feature cannot be requested
	        // once content has been added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        int score = prefs.getInt("globalScore", 0);
	        setContentView(R.layout.tricks);
	        if(getIntent().getExtras() != null){
	        	// The float extra is truncated, not rounded, before it is added to the stored
	        	// global score: 12.7 points add 12.
	        	int currentLevelPoints = (int) getIntent().getExtras().getFloat("currentLevelPoints");
	        	score +=currentLevelPoints;
	        }	        
	        
	        Gallery gallery = (Gallery) findViewById(R.id.tricksGallery);
	        trickDetail = (TextView) findViewById(R.id.tricksDetail);
	        tricksName = (TextView) findViewById(R.id.tricksName);
	        TextView tricksTitle = (TextView) findViewById(R.id.tricksTitle);
	        tricksTitle.setText(getResources().getString(R.string.trick_dialog_title, score));
	        gallery.setAdapter(new TrickImageAdapter(this, prefs));
	        gallery.setOnItemSelectedListener(new SelectionChangeListener());
	}
	

	private class SelectionChangeListener implements OnItemSelectedListener{

		/**
		 * A discovered trick shows its description, or blank text when its string id is 0. An
		 * undiscovered trick shows a prompt built from its name and points. The name line is set
		 * in every case.
		 */
		public void onItemSelected(AdapterView<?> parent, View v,int position,long id) {
			DescriptionTrick trick = (DescriptionTrick) parent.getAdapter().getItem(position);

			int stringId = trick.getStringId();
			boolean trickDiscovered = TrickUtil.isTrickDiscovered(prefs, trick);
			if (trickDiscovered) {
				if(stringId != 0){
					trickDetail.setText(TrickActivity.this.getResources().getString(stringId));
				}else{
					trickDetail.setText("");
				}
			}else{
				
				trickDetail.setText(getString(R.string.discover_flip, trick.getName(),  trick.getPoints()));
			}
			tricksName.setText(trick.getName());
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
}
