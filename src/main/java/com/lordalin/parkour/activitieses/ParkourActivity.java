/*
 * Runs one parkour game session. It reads the chosen level and character from the launching
 * intent, picks a level-specific OpenGL renderer, configures that renderer from saved preferences,
 * and asks it for a frame every 30 ms. Gestures drawn on the overlay are matched against a raw
 * gesture library and turned into renderer moves. The public methods are handed to the renderer as
 * this activity; the ones that touch the UI post messages to Handlers so that dialogs and toasts
 * are built on the main thread. SharedPreferences keeps settings, level progress, one-time help
 * flags, scores and the FPS factor between sessions.
 */
package com.lordalin.parkour.activitieses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.gesture.Prediction;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adview.AdViewLayout;
import com.lordalin.parkour.adapters.ScoreDBAdapter;
import com.lordalin.parkour.enums.DescriptionTrick;
import com.lordalin.parkour.enums.GameCharacter;
import com.lordalin.parkour.enums.GameState;
import com.lordalin.parkour.enums.Level;
import com.lordalin.parkour.model.PlayerScore;
import com.lordalin.parkour.utils.Constants;
import com.lordalin.parkour.utils.ScoresOnlineThread;
import com.lordalin.parkour.utils.Tools;
import com.lordalin.parkour.utils.TrickUtil;
import com.lordalin.parkour.views.CityRenderer;
import com.lordalin.parkour.views.HarbourRenderer;
import com.lordalin.parkour.views.LoadingView;
import com.lordalin.parkour.views.ParkourRenderer;
import com.lordalin.parkour.views.PsychedelicRenderer;
import com.lordalin.parkour.views.StreetRenderer;
import com.lordalin.parkour.views.StructureRenderer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ParkourActivity extends Activity implements
        OnGestureListener {

    private GLSurfaceView glSurfaceView;
    /**
     * Created and scheduled in onCreate, and cancelled in onDestroy so that requestRender calls
     * stop once the activity is gone.
     */
    private Timer timer;
    private LoadingView loadingView;
    private ParkourRenderer renderer;
    /**
     * Touch-down point of the current gesture. onGestureEnded and isShortTap compare the end point
     * against it to find direction and distance.
     */
    private PointF gestureStart = new PointF();
    /**
     * Message codes for mHandler. The codes of the three Handlers overlap in value, which is
     * harmless because each Handler reads only its own messages.
     */
    private static final int END_LOADING = 0;
    private static final int SHOW_RANK_DIALOG = 1;

    /**
     * Message codes for toastHandler. They choose the toast icon, and msg.obj carries the text.
     */
    private static final int NLEVEL_UNLOCK = 0;
    private static final int TRICK_DISCOVERED = 1;

    /**
     * Message codes for helpDialogHandler. They choose which one-time help layout is shown.
     */
    private static final int MONKEY_VAULT = 0;
    private static final int DOG = 1;

    private GestureLibrary gestureLib;

    /**
     * Rank dialog parts, rebuilt by createRankDialog on each showRankDialog. saveScore later reads
     * the two widgets for the saved name and the online checkbox.
     */
    private AlertDialog.Builder dialogBuilder;
    private EditText tNameInput;
    private CheckBox scoresOnlineCheckbox;

    public SharedPreferences prefs;
    private Dialog soundsDialog;
    private ScoreDBAdapter scoreDB;

    private Level level;
    /**
     * Set to true at the end of onCreate. The back key, the quit menu item and "save and leave"
     * clear it. If it is still true in onStop, the activity sets a result code and finishes
     * itself.
     */
    public boolean stopFlag;
    /**
     * True when the played level index is at or above the stored levelAchieved index. unlockLevel
     * uses it to decide whether progress must advance.
     */
    public boolean isLevelLocked;

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case END_LOADING:
                    // Hides the loading screen first and then launches the instructions on the
                    // first run, so they appear over a loaded game.
                    findViewById(R.id.LoadingView).setVisibility(View.INVISIBLE);
                    forceInstructionsDialog();
                    break;
                case SHOW_RANK_DIALOG:
                    showRankDialog();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private final Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LayoutInflater inflater = getLayoutInflater();

            // Inflates a fresh custom toast layout on every message. A what value matching neither
            // code leaves the layout's own image in place.
            View layout = inflater.inflate(R.layout.game_toast, (ViewGroup) findViewById(R.id.game_toast));
            ImageView image = (ImageView) layout.findViewById(R.id.image);

            if (msg.what == NLEVEL_UNLOCK) {
                image.setImageResource(R.drawable.nextlevel_icon);
            } else if (msg.what == TRICK_DISCOVERED) {
                image.setImageResource(R.drawable.trick_icon);
            }

            TextView text = (TextView) layout.findViewById(R.id.text);
            // msg.obj must be a String, or this cast fails. unlockLevel and checkDiscoveredTrick
            // both send resolved string resources.
            text.setText((String) msg.obj);

            Toast toast = new Toast(getApplicationContext());
            // Pins the toast near the top of the screen, offset 1 px horizontally and 16 px
            // vertically.
            toast.setGravity(Gravity.TOP, 1, 16);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    };

    private final Handler helpDialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Pauses before showing the help dialog. The OK button has no listener, so it only
            // dismisses the dialog, and the game resumes on the next touch through
            // onGestureStarted.
            renderer.pauseGame();
            AlertDialog.Builder dialogHelpBuilder = new AlertDialog.Builder(ParkourActivity.this);

            if (msg.what == MONKEY_VAULT) {
                View layout = View.inflate(ParkourActivity.this, R.layout.monkey_vault_dialog, null);
                dialogHelpBuilder.setView(layout);
                dialogHelpBuilder.setTitle("Monkey Vault");
            } else if (msg.what == DOG) {
                View layout = View.inflate(ParkourActivity.this, R.layout.dog_dialog, null);
                dialogHelpBuilder.setView(layout);
                dialogHelpBuilder.setTitle(getString(R.string.beware_dog));
            }

            dialogHelpBuilder.setPositiveButton(getString(R.string.ok), null);
            dialogHelpBuilder.show();

        }
    };

    /**
     * One-time help flags, loaded from prefs in onCreate. Each is cleared in memory and in prefs
     * the first time its help is shown.
     */
    public boolean showHelp;
    public boolean showMonkeyVault, showDogHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setting, score and flag in this activity lives in one private prefs file named
        // after the app_name string.
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // Must run before the switch below, because it sets level and isLevelLocked from the
        // intent extra.
        reloadLevelSpecs();

        showMonkeyVault = prefs.getBoolean("showMonkeyVault", true);
        showDogHelp = prefs.getBoolean("showDogHelp", true);
        showHelp = prefs.getBoolean("showNewHelp", true);

        // The extra must exactly match a GameCharacter constant name, because
        // GameCharacter.valueOf below throws for any other string.
        String gameCharacter = getIntent().getExtras().getString("character");

        scoreDB = new ScoreDBAdapter(this);

        setContentView(R.layout.parkour);
        initView();

        glSurfaceView = (GLSurfaceView) findViewById(R.id.GLSurfaceView);
        loadingView = (LoadingView) findViewById(R.id.LoadingView);

        // Each Level constant maps to its own renderer subclass, and the activity is passed twice
        // as the constructor's two arguments.
        switch (level) {
            case STREET:
                renderer = new StreetRenderer(this, this);
                break;
            case CITY:
                renderer = new CityRenderer(this, this);
                break;
            case CONSTRUCTION:
                renderer = new StructureRenderer(this, this);
                break;
            case HARBOUR:
                renderer = new HarbourRenderer(this, this);
                break;
            case PSYCHODREAM:
                renderer = new PsychedelicRenderer(this, this);
                break;
        }

        // Quality defaults to 1 when the player has never chosen one.
        int quality = prefs.getInt("selectedQuality", 1);
        boolean reloadFPS = prefs.getBoolean("reloadFpsLoad", false);
        renderer.setQuality(quality);
        renderer.setLevelLocked(isLevelLocked);
        renderer.setDifficulty(level);
        renderer.setGameCharacter(GameCharacter.valueOf(gameCharacter));
        renderer.globalScore = prefs.getInt("globalScore", 0);

        // An FPS test runs when no factor has been stored yet or when a reload was requested. The
        // reload flag is reset at once so the test runs only one time, and saveAvgFPS later stores
        // the measured factor.
        if (!prefs.contains("FPSfactor") || reloadFPS) {
            renderer.fpsTest = true;
            loadingView.fpsTest = true;
            prefs.edit().putBoolean("reloadFpsLoad", false).commit();
        } else {
            renderer.fpsTest = false;
            renderer.fpsFactor = prefs.getFloat("FPSfactor", 1f);
            loadingView.fpsTest = false;
            Log.i("FPS FACTOR", String.valueOf(renderer.fpsFactor));
        }

        renderer.setView(glSurfaceView);
        glSurfaceView.setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY, frames are drawn only when requested, so the timer below
        // sets the frame pace.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Request a new frame every 30 ms, until onDestroy cancels the timer
        timer = new Timer();
        TimerTask ttask = new TimerTask() {
            public void run() {
                glSurfaceView.requestRender();
            }
        };

        // Requests one frame right away on this thread before the timer thread takes over at a 30
        // ms period.
        ttask.run();
        timer.schedule(ttask, 0, 30);
        gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
        // If the gesture library fails to load, the activity asks to finish, but the rest of
        // onCreate still runs.
        if (!gestureLib.load()) {
            finish();
        }
        GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures);
        gestures.addOnGestureListener(this);

        // Needs the renderer created above, because it applies the saved sound settings to it.
        initDialogs();
        this.stopFlag = true;

    }

    /**
     * Derives the lock state from the intent level index and the stored progress. For example,
     * with levelAchieved 2, level index 2 is locked and index 1 is not, so the furthest reachable
     * level counts as locked until it is cleared.
     */
    private void reloadLevelSpecs() {
        int levelIndex = getIntent().getExtras().getInt("level");
        level = Level.values()[levelIndex];

        int levelAchievedIndex = prefs.getInt("levelAchieved", Constants.LEVEL_ACHIEVED_DEFAULT);
        isLevelLocked = levelIndex >= levelAchievedIndex;
    }

    /**
     * Applies saved music and effects settings to the renderer and builds the sounds dialog once.
     * Each checkbox change is written to prefs and applied to the renderer immediately.
     */
    private void initDialogs() {
        boolean musicOn = prefs.getBoolean("withMusic", true);
        boolean effectsOn = prefs.getBoolean("withEffects", true);
        renderer.setEffectsOn(effectsOn);
        renderer.setMusicOn(musicOn);

        final CharSequence[] items = {getResources().getString(R.string.music), getResources().getString(R.string.effects)};
        final boolean[] selections = {musicOn, effectsOn};
        AlertDialog.Builder soundsBuilder = new AlertDialog.Builder(this);
        soundsBuilder.setTitle(getResources().getString(R.string.sounds));
        soundsBuilder.setIcon(R.drawable.sound);
        soundsBuilder.setPositiveButton(getResources().getString(R.string.ok), null);
        soundsBuilder.setMultiChoiceItems(items, selections, new DialogInterface.OnMultiChoiceClickListener() {

            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                // Identifies the music item by comparing its label with the music string; any
                // other item is treated as effects.
                if (items[which].equals(getResources().getString(R.string.music))) {
                    editor.putBoolean("withMusic", isChecked);
                    renderer.setMusicOn(isChecked);
                    // Music is resumed or paused right away, while effects only change the
                    // renderer flag.
                    if (isChecked) {
                        renderer.resumeMusic();
                    } else {
                        renderer.pauseMusic();
                    }
                } else {
                    renderer.setEffectsOn(isChecked);
                    editor.putBoolean("withEffects", isChecked);
                }
                editor.commit();
            }
        });

        soundsDialog = soundsBuilder.create();
    }

    /**
     * Acts only on the first run. The flag is stored as false before the activity launches, so a
     * crash or return does not show the instructions again.
     */
    private void forceInstructionsDialog() {
        if (showHelp) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("showNewHelp", false);
            editor.commit();
            showHelp = false;
            renderer.pauseGame();
            Intent intent = new Intent(ParkourActivity.this,
                    InstructionsTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Posts to mHandler instead of touching views directly, so it can be called from a thread
     * other than the UI thread.
     */
    public void updateLoadingScreen() {
        Message message = new Message();
        message.what = END_LOADING;
        mHandler.sendMessage(message);
    }

    public void updateRankDialog() {
        Message message = new Message();
        message.what = SHOW_RANK_DIALOG;
        mHandler.sendMessage(message);
    }

    /**
     * Builds a new builder and layout on every call. The name field is prefilled with the last
     * saved name, falling back to the anonymous string. The dialog is not cancelable, so the
     * player must choose one of the two buttons.
     */
    private void createRankDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        View layout = View.inflate(this, R.layout.rank_dialog, null);
        tNameInput = (EditText) layout.findViewById(R.id.nameInput);
        scoresOnlineCheckbox = (CheckBox) layout.findViewById(R.id.scoresOnlineCheckbox);

        boolean isChecked = prefs.getBoolean("scoresChecked", true);
        scoresOnlineCheckbox.setChecked(isChecked);

        tNameInput.setText(prefs.getString("lastName", getResources().getString(R.string.anonymous)));

        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // An empty name skips saving the score but still restarts the level.
                if (!"".equals(tNameInput.getText().toString())) {
                    saveScore(tNameInput.getText().toString(), (int) renderer.score);
                }
                renderer.initLevel();
            }

        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.save_leave), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (!"".equals(tNameInput.getText().toString())) {
                    saveScore(tNameInput.getText().toString(), (int) renderer.score);
                }
                // Releases sounds and clears stopFlag before finishing, so onStop does not also
                // set the result code.
                renderer.releaseSounds();
                stopFlag = false;
                finish();
            }
        });
    }

    private void showRankDialog() {
        createRankDialog();
        // The title formats the score truncated to int through the your_score string resource.
        String title = getResources().getString(R.string.your_score, (int) renderer.score);
        dialogBuilder.setTitle(title);
        dialogBuilder.show();
    }

    /**
     * Does the database and network work on a new thread. It first saves the checkbox state and
     * name to prefs, then counts stored scores better than this one. It inserts the score only
     * when fewer than 20 are better; for example, with exactly 20 better scores nothing is stored.
     * An online upload thread starts only when the insert returned a nonzero id.
     */
    private void saveScore(final String name, final int score) {
        Thread t = new Thread() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("scoresChecked", scoresOnlineCheckbox.isChecked());
                editor.putString("lastName", tNameInput.getText().toString());
                editor.commit();

                long playerScoreId = 0;
                scoreDB.open();
                int betterScores = scoreDB.getBetterRankings(score);
                scoreDB.close();

                if (betterScores < 20) {
                    PlayerScore playerScore = new PlayerScore();
                    playerScore.setName(name);
                    playerScore.setScore(score);
                    playerScore.setLevel(renderer.getDifficulty().toString());
                    // Saved as not yet online; ScoresOnlineThread receives the row id so it can
                    // act on this row later.
                    playerScore.setSavedOnline(false);
                    scoreDB.open();
                    playerScoreId = scoreDB.addPlayerScore(playerScore);
                    scoreDB.close();
                }

                if (playerScoreId != 0) {
                    ScoresOnlineThread t = new ScoresOnlineThread(scoreDB,
                            tNameInput.getText().toString(), score,
                            prefs, playerScoreId, scoresOnlineCheckbox.isChecked(),
                            renderer.getDifficulty().toString(),
                            Tools.getVersionName(getPackageManager()),
                            Tools.getAndroidId(ParkourActivity.this));
                    t.start();
                }
            }
        };
        t.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses GL rendering and frees bitmaps, sounds and graphics on every stop. onStart
        // reloads only the loading bitmaps.
        glSurfaceView.onPause();
        loadingView.recycleBitmaps();
        renderer.releaseSounds();
        renderer.releaseGraphics();

        // Reached when the activity stops without the back key or an explicit quit, for example
        // when another app comes to the front. It sets a fixed result code and ends the session.
        if (stopFlag) {
            Intent intent = new Intent();
            setResult(233321, intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the loading bitmaps that onStop recycled.
        loadingView.loadBitmaps();

    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Wait until the renderer has finished loading
        while (!renderer.finishLoading);
        // The game is paused only after loading has completed.
        super.onPause();
        renderer.pauseGame();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ignores all keys while loading. Returning before super skips the default handling in
        // Activity.onKeyDown.
        if (!renderer.finishLoading) {
            return false;
        }

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back clears stopFlag, so the following onStop does not set the result code.
            stopFlag = false;
        }

        // Any key other than the two volume keys pauses the game before the default handling runs.
        if ((KeyEvent.KEYCODE_VOLUME_UP != keyCode)
                && (KeyEvent.KEYCODE_VOLUME_DOWN != keyCode)) {
            renderer.pauseGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false during loading means no options menu is shown.
        if (!renderer.finishLoading) {
            return false;
        }

        // The item ids 0 to 3 set here are the values that onOptionsItemSelected tests.
        menu.add(0, 0, 0, getResources().getString(R.string.sounds)).setIcon(R.drawable.sound);
        menu.add(0, 1, 1, getResources().getString(R.string.instructions)).setIcon(R.drawable.help);
        menu.add(0, 2, 2, getResources().getString(R.string.tricks)).setIcon(R.drawable.trick_icon);
        menu.add(0, 3, 3, getResources().getString(R.string.quit_game)).setIcon(R.drawable.exit_game);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == 0) {
            soundsDialog.show();
        } else if (item.getItemId() == 1) {
            Intent intent = new Intent(ParkourActivity.this, InstructionsTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 0);
        } else if (item.getItemId() == 2) {
            Intent intent = new Intent(ParkourActivity.this, TrickActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes the current level's score to the tricks screen.
            intent.putExtra("currentLevelPoints", renderer.score);
            startActivityForResult(intent, 0);
        } else if (item.getItemId() == 3) {
            this.renderer.releaseSounds();
            stopFlag = false;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the level and lock state from the intent and prefs. Only when the current level is
     * still locked does it store the next level's index as levelAchieved. For example, on index 1
     * with levelAchieved 1, it stores the next level's index. When getNextLevel returns null,
     * nothing is stored, but the toast is still shown.
     */
    public void unlockLevel() {
        reloadLevelSpecs();
        if (isLevelLocked) {
            Level nextLevel = level.getNextLevel();
            if (nextLevel != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("levelAchieved", nextLevel.getIndex());
                editor.commit();
            }
        }
        Message message = new Message();
        message.what = NLEVEL_UNLOCK;
        message.obj = getResources().getString(R.string.level_unlocked);
        toastHandler.sendMessage(message);
    }

    public void checkDiscoveredTrick(DescriptionTrick dTrick) {
        // The toast appears only the first time each trick is performed, because the discovered
        // flag is stored before the message is sent.
        if (!TrickUtil.isTrickDiscovered(prefs, dTrick)) {
            TrickUtil.setTrickDiscovered(prefs, dTrick, true);
            Message message = new Message();
            message.what = TRICK_DISCOVERED;
            message.obj = getResources().getString(R.string.trick_discovered, dTrick.getName());
            toastHandler.sendMessage(message);
        }

    }

    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }

    /**
     * Skips everything during the FPS test. A short tap also returns early, after isShortTap has
     * already made a small jump.
     */
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        if (renderer.fpsTest || isShortTap(event)) {
            return;
        }
        if (overlay.getGesture() != null) {
            ArrayList<Prediction> predictions = gestureLib.recognize(overlay.getGesture());

            if (predictions.size() > 0) {
                Prediction prediction = predictions.get(0);
                // Only the top prediction counts, and only when its score exceeds 1.3; weaker
                // matches do nothing.
                if (prediction.score > 1.3) {
                    if ("long_jump".equals(prediction.name)) {
                        // For the basic moves, the dominant axis of the start-to-end movement
                        // overrides the recognized name. A long_jump drawn mostly vertically
                        // becomes jump(45), one drawn mostly to the right becomes a front jump,
                        // and one drawn leftward does nothing.
                        if (Math.abs(gestureStart.y - event.getY()) > Math.abs(gestureStart.x - event.getX())) {
                            renderer.jump(45);
                        } else {
                            if (event.getX() > gestureStart.x) {
                                renderer.frontJump();
                            }
                        }
                    } else if ("front_jump".equals(prediction.name)) {
                        if (Math.abs(gestureStart.x - event.getX()) > Math.abs(gestureStart.y - event.getY())) {
                            renderer.frontJump();
                        } else {
                            // Screen y grows downward. A front_jump drawn mostly vertically
                            // therefore rolls when it ends below its start and jumps when it ends
                            // above, for example a 100 px drag down with 40 px across gives a
                            // roll.
                            if (event.getY() > gestureStart.y) {
                                renderer.roll(true);
                            } else {
                                renderer.jump(45);
                            }
                        }
                    } else if ("roll".equals(prediction.name)) {
                        // A roll drawn mostly horizontally turns into a front jump when drawn to
                        // the right, and into nothing when drawn to the left.
                        if (Math.abs(gestureStart.y - event.getY()) > Math.abs(gestureStart.x - event.getX())) {
                            renderer.roll(true);
                        } else {
                            if (event.getX() > gestureStart.x) {
                                renderer.frontJump();
                            }
                        }
                    } else if ("front_flip".equals(prediction.name)) {
                        renderer.frontFlip();
                        checkDiscoveredTrick(DescriptionTrick.FRONT_FLIP);
                    } else if ("webster_flip".equals(prediction.name)) {
                        renderer.websterFlip();
                        checkDiscoveredTrick(DescriptionTrick.WEBSTER_FLIP);
                    } else if ("back_flip".equals(prediction.name)) {
                        renderer.backFlip();
                        checkDiscoveredTrick(DescriptionTrick.BACK_FLIP);
                    } else if ("side_flip".equals(prediction.name)) {
                        // side_flip and monkey_vault perform the move without marking any trick as
                        // discovered.
                        renderer.sideFlip();
                    } else if ("monkey_vault".equals(prediction.name)) {
                        renderer.monkeyVault();
                    } else if ("butterfly_twist".equals(prediction.name)) {
                        renderer.butterflyTwist();
                        checkDiscoveredTrick(DescriptionTrick.BUTTERFLY_TWIST);
                    } else if ("double_leg".equals(prediction.name)) {
                        renderer.doubleLeg();
                        checkDiscoveredTrick(DescriptionTrick.DOUBLE_LEG);
                    }
                }
            }
        }
    }

    /**
     * When paused, the touch only resumes the game and gestureStart keeps the previous start point,
     * which onGestureEnded then measures against.
     */
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        // While paused, the touch only resumes the game and does not record a new start point.
        if (renderer.gameState == GameState.PAUSED) {
            renderer.resumeGame();
        } else {
            gestureStart.x = event.getX();
            gestureStart.y = event.getY();
        }

    }

    /**
     * Counts a gesture as a tap when it moved at most 25 dip along each axis, and makes a jump(35)
     * as a side effect. For example, 10 dip across and 5 dip down is a tap, but 30 dip across is
     * not.
     */
    private boolean isShortTap(MotionEvent event) {
        float difx = Math.abs(event.getX() - gestureStart.x);
        float dify = Math.abs(event.getY() - gestureStart.y);
        if (difx <= Tools.dipToPixel(25f)
                && dify <= Tools.dipToPixel(25f)) {
            renderer.jump(35);
            return true;
        }
        return false;
    }

    /**
     * Once stored, the factor makes the next onCreate skip the FPS test unless a reload is
     * requested.
     */
    public void saveAvgFPS() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("FPSfactor", renderer.fpsFactor);
        editor.commit();
    }

    public void saveGlobalScore() {
        SharedPreferences.Editor editor = prefs.edit();
        // The global score is truncated to int when stored, matching the int that onCreate reads
        // back.
        editor.putInt("globalScore", (int) renderer.globalScore);
        editor.commit();
    }

    /**
     * The in-memory flag is cleared before the message is posted, so repeated calls post the help
     * dialog only once.
     */
    public void showMonkeyVaultMessage() {
        if (showMonkeyVault) {
            showMonkeyVault = false;
            helpDialogHandler.sendEmptyMessage(MONKEY_VAULT);
            prefs.edit().putBoolean("showMonkeyVault", false).commit();
        }
    }

    public void showDogMessage() {
        if (showDogHelp) {
            showDogHelp = false;
            helpDialogHandler.sendEmptyMessage(DOG);
            prefs.edit().putBoolean("showDogHelp", false).commit();
        }
    }

    /**
     * Adds an ad banner on top of the layout set by setContentView, so it has to run after that
     * call.
     */
    public void initView() {
        AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(adViewLayout, layoutParams);
        
    }

}
