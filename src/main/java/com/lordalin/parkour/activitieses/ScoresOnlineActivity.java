/*
 * Shows the online high-score table for the level filter stored in preferences, with the user's
 * own best rank under the list. onResume downloads from a worker thread unless a list survived a
 * configuration change. run fetches the table and the user's best entry, then posts to handler,
 * which fills the list on the main thread or shows a no-network dialog. The filter menu writes the
 * chosen level to preferences and starts a new download. onPause and
 * onRetainNonConfigurationInstance decide whether the loaded list is reused or fetched again.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.model.PlayerScore;
import com.lordalin.parkour.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresOnlineActivity extends Activity implements Runnable {
	/**
	 * Text color for the row that matches the user's best score; every other row is set to white.
	 */
	private int	USER_SCORE_COLOR			= Color.parseColor("#FFCF4F");

	private ArrayList<PlayerScore> playersScores;
	private ListView listView;
	private PlayerAdapter adapter;
	private TextView bestUserScoreView;
	private ProgressDialog	pd;
	private PlayerScore bestUserScore;
	private String bottomText;
	private SharedPreferences prefs;
	private String androidId;
	/**
	 * Becomes true only after a download has posted its result, or when a retained list is reused.
	 * onRetainNonConfigurationInstance passes the list on only while this is true, and onPause
	 * resets it.
	 */
	private boolean loadedFullList			= false;

	/**
	 * The handler is created as a field on the main thread, so handleMessage runs there and may
	 * touch views. Message 0 means both downloads finished; any other value means run caught an
	 * exception. The progress dialog is dismissed in both cases.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
	            prepareListView();
	            bestUserScoreView.setText(bottomText);
			}else{
				// No Network
				showMessage(getResources().getString(R.string.no_network), getResources().getString(R.string.no_network_mge));
			}
			pd.dismiss();
		};	
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		androidId =Tools.getAndroidId(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scores_online);
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), 0);
		bestUserScoreView = (TextView) findViewById(R.id.userBestScore);
		listView = (ListView)findViewById(R.id.onlineScoresList);
		setHeader();
		// Non-null only when an earlier instance handed over its fully loaded list across a
		// configuration change; onResume then skips the download.
		playersScores = (ArrayList<PlayerScore>) getLastNonConfigurationInstance();
	}
	
    @Override
	protected void onResume() {
		// A null list means nothing was retained or onPause cleared it, so a fresh download runs.
		if(playersScores == null){
			startThread();
		}else{
			loadedFullList = true;
			prepareListView();
	    }
		super.onResume();
	}
    
    @Override
    protected void onPause() {
    	// Clearing the list here makes the next onResume download fresh scores; a configuration
    	// change keeps it for onRetainNonConfigurationInstance.
    	if (!isChangingConfigurations()) {
    		playersScores = null;
    		loadedFullList = false;
    	}
    	super.onPause();
    }

    
	private void startThread() {
		// Indeterminate and not cancelable, so it stays up until the handler dismisses pd. One still
		// up from a download that a pause cut short is dismissed first, or nothing would.
		if (pd != null) {
			pd.dismiss();
		}
		pd = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading_scores), true, false);

		// The thread runs this activity's run(), which reports back only through handler and never
		// touches views itself.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try {
			// "ALL" is used until a filter has been chosen in showFilterDialog.
			String level = prefs.getString("selectedScoreLevel", "ALL");
			playersScores = getScoresFromWeb(level);
			bestUserScore = getBestUserScore(level);			
						

			handler.sendEmptyMessage(0);
			loadedFullList= true;
		} catch (Exception e) {
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Posts the device id and level filter, then reads the first element of the returned JSON
	 * array as the user's best entry. A null body or the literal text "null" means no score yet:
	 * bottomText gets the no-score string and null is returned, which leaves every row white. Any
	 * failure, including a JSON parse error, is rethrown as a bare Exception so that run reports
	 * no network.
	 */
	private PlayerScore getBestUserScore(String level)
			throws Exception {
		PlayerScore player = null;
		HttpClient httpclient = null;
		try {
			
			httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost("http://scores.example/get_user_best_score.php");
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();

			postparams.add(new BasicNameValuePair("aid", androidId));
			postparams.add(new BasicNameValuePair("level", level));

			httppost.setEntity(new UrlEncodedFormEntity(postparams, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			String result = Tools.convertStreamToString(response.getEntity().getContent());
			if (result != null && !"null".equals(result)) {
				JSONArray jArray = new JSONArray(result);
				player = new PlayerScore();
				JSONObject json_data = jArray.getJSONObject(0);
				player.setName(json_data.getString("name"));
				player.setScore(json_data.getInt("score"));
				// The position from the response is raised by one before display, so 0 is shown as
				// rank 1.
				player.setPosition(json_data.getLong("position") + 1);
				player.setLevel(json_data.getString("scenario"));
				player.setDate(json_data.getString("date"));
				player.setAndroidId(json_data.getString("user_android_id"));
				// The scenario must name a Level constant, because Level.valueOf throws otherwise
				// and the whole load then fails.
				bottomText = getResources().getString(R.string.best_rank_mge, player.getPosition(), player.getScore(), Tools.getLevelName(Level.valueOf(player.getLevel()),
						getResources()));
			} else {
				bottomText = getResources().getString(R.string.no_score_yet);
			}
			
		} catch (Exception e) {
			throw new Exception();
		}finally{
			// The client is shut down on success and on failure alike, so its connections are
			// released.
			httpclient.getConnectionManager().shutdown();
		}
		return player;

	}
	
    /**
     * Builds a bold title row from the same row layout as the entries, so the columns line up. It
     * runs once from onCreate, before prepareListView ever sets an adapter.
     */
    private void setHeader(){
        View row = View.inflate(this, R.layout.row, null);
        TextView nameText = (TextView)row.findViewById(R.id.nameText);
        TextView scoreText = (TextView)row.findViewById(R.id.scoreText);
        TextView levelText = (TextView)row.findViewById(R.id.levelText);
        TextView rankText = (TextView)row.findViewById(R.id.rankText);
        nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        scoreText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        levelText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        rankText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        rankText.setText(getResources().getString(R.string.table_rank));
        nameText.setText(getResources().getString(R.string.table_name));
        scoreText.setText(getResources().getString(R.string.table_score));
        levelText.setText(getResources().getString(R.string.table_level));
        listView.addHeaderView(row);
    }

	
	/**
	 * Called when the activity is recreated for a configuration change. The progress dialog
	 * belongs to this instance's window, so it is dismissed here. A list from an unfinished
	 * download is not passed on, and the new instance downloads again.
	 */
	public Object onRetainNonConfigurationInstance() {
		if(pd != null){
			pd.dismiss();
		}
		return loadedFullList ? playersScores : null;
	}
	
    /**
     * Rebuilds the adapter over playersScores on each call, then writes the active filter under
     * the list. "ALL" shows the all-levels string; any other stored value is taken as a Level
     * constant name.
     */
    private void prepareListView(){
        adapter = new PlayerAdapter(this, R.layout.row, playersScores);
        listView.setAdapter(adapter);
        String level = prefs.getString("selectedScoreLevel", "ALL");
        String strLevel;
        if(level.equals("ALL")){
        	strLevel = getString(R.string.all);
        }else{
            strLevel = Tools.getLevelName(Level.valueOf(level), getResources());
        }
        TextView view = (TextView)findViewById(R.id.filter);
        view.setText(getString(R.string.filter) + ": " + strLevel);
    }
	
	
	
	/**
	 * Posts the level filter and turns each JSON array element into a PlayerScore without a
	 * position; the rank shown comes from the row index instead. A body that is not a JSON array
	 * yields an empty list, so the table shows empty rather than the no-network message. Any other
	 * failure is rethrown as a bare Exception.
	 */
	private ArrayList<PlayerScore> getScoresFromWeb(String level) throws Exception{
		ArrayList<PlayerScore> players = new ArrayList<PlayerScore>();
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://scores.example/get_scores.php");
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("level",  level));
			httppost.setEntity(new UrlEncodedFormEntity(postparams, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);

			String result = Tools.convertStreamToString(response.getEntity().getContent());
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				PlayerScore player = new PlayerScore();
				player.setName(json_data.getString("name"));
				player.setScore(json_data.getInt("score"));
				player.setLevel(json_data.getString("scenario"));
				player.setDate(json_data.getString("date"));
				player.setAndroidId(json_data.getString("user_android_id"));
				players.add(player);
			}
			return players;
		} catch (JSONException e){
			return new ArrayList<PlayerScore>();
		} catch (Exception e) {
			throw new Exception();
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Keeps its own reference to the list passed in, the same list ArrayAdapter shows, and reads
	 * rows from it by position.
	 */
	private class PlayerAdapter extends ArrayAdapter<PlayerScore> {

		private ArrayList<PlayerScore> items;

		public PlayerAdapter(Context context, int textViewResourceId, ArrayList<PlayerScore> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused; a new one is inflated only when there is none.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			PlayerScore player = items.get(position);
			if (player != null) {
				TextView nameText = (TextView)v.findViewById(R.id.nameText);
				TextView rankText = (TextView)v.findViewById(R.id.rankText);
				TextView scoreText = (TextView)v.findViewById(R.id.scoreText);
				TextView levelText = (TextView)v.findViewById(R.id.levelText);

				nameText.setText(player.getName());
				scoreText.setText(String.valueOf(player.getScore()));
				levelText.setText(Tools.getLevelName(Level.valueOf(player.getLevel()),
						ScoresOnlineActivity.this.getResources()));
				// The rank is the row's adapter position plus one, so the first entry shows "#1".
				// The header view is not counted.
				rankText.setText("#"+(position+1));
				// Colors are set on every branch because a recycled row may still carry the
				// highlight from an earlier entry. A row is highlighted only when both its device
				// id and its date match the user's best score, so other entries from the same
				// device stay white.
				if(bestUserScore == null || "".equalsIgnoreCase(bestUserScore.getAndroidId())){
					nameText.setTextColor(Color.WHITE);
					scoreText.setTextColor(Color.WHITE);
					levelText.setTextColor(Color.WHITE);
					rankText.setTextColor(Color.WHITE);
				}else if(player.getAndroidId().equals(bestUserScore.getAndroidId()) && player.getDate().equals(bestUserScore.getDate()) ){
					nameText.setTextColor(USER_SCORE_COLOR);
					scoreText.setTextColor(USER_SCORE_COLOR);
					levelText.setTextColor(USER_SCORE_COLOR);
					rankText.setTextColor(USER_SCORE_COLOR);
				}else{
					nameText.setTextColor(Color.WHITE);
					scoreText.setTextColor(Color.WHITE);
					levelText.setTextColor(Color.WHITE);
					rankText.setTextColor(Color.WHITE);
				}
			}
			return v;
		}
	}

	/**
	 * Finishing the activity on OK means a failed load leaves the screen rather than showing an
	 * empty table.
	 */
	private void showMessage(String subject, String body){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(subject)
		.setMessage(body)
		.setNeutralButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				ScoresOnlineActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Item 0 stores "ALL"; any other item's display name is mapped back to its Level constant name
     * through Tools.getLevelFromString. The preference is committed before startThread, so the new
     * download and the filter label both read the new value.
     */
    public void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.level_filter));
        final String[] items = new String[] { getResources().getString(R.string.all), Tools.getLevelName(Level.STREET, getResources()),  
        		Tools.getLevelName(Level.CITY, getResources()), Tools.getLevelName(Level.CONSTRUCTION, getResources()), 
        		Tools.getLevelName(Level.HARBOUR, getResources()), Tools.getLevelName(Level.PSYCHODREAM, getResources()) };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
				String selectedLevel;
				if (item == 0) {
					selectedLevel = "ALL";
				} else {
					selectedLevel = items[item];
					selectedLevel = Tools.getLevelFromString(selectedLevel, ScoresOnlineActivity.this.getResources()).toString();
				}
				Editor editor = prefs.edit();
				editor.putString("selectedScoreLevel", selectedLevel);
				editor.commit();
				startThread();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
   
    
    
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// Item id 0 is the id that onOptionsItemSelected matches to open the filter dialog.
  		menu.add(0, 0, 0, getResources().getString(R.string.filter)).setIcon(R.drawable.filter);
  		return super.onCreateOptionsMenu(menu);
  	}

  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		switch (item.getItemId()) {
  		case 0:
  			showFilterDialog();
  			break;
  		}
  		return super.onOptionsItemSelected(item);
  	}
}
