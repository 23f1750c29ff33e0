/*
 * Acts as the launcher hub of the game collection. onCreate restores saved level progress and best
 * scores from shared preferences into static fields of the individual game classes. It then sets
 * up each game button: an enabled one gets a click listener, an animation, a background and a size
 * taken from the screen width, and a disabled one is hidden. Clicks are limited to one per second
 * and go either to a level chooser, with a GameKind ordinal as an extra, or straight to a game
 * activity. The sound and effect toggles live in GameData statics and are written back to
 * preferences when the activity is destroyed.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.dot_game.DotMain;
import com.bradezo.gamespack.gomoku.GomokuMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.hexagon.Hexagon;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.math_expression.MathExpressionActivity;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle2248.Puzzle2248Activity;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.scratch.ScratchMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;
import com.bradezo.gamespack.sum_game.SumActivity;
import com.bradezo.gamespack.words_games.WordMain;
import com.bradezo.gamespack.words_games.WordYesNo;

import support.GameConfig;
import support.ScreenMetrics;
import support.UnityAdsHelper;

import common.AnimationRes;
import common.BoolRes;
import common.DrawableIds;
import common.GameData;
import common.LayoutIds;
import common.StringRes;
import common.ViewIds;

/**
 * Every enabled game button shares this activity as its click listener, so onClick tells them
 * apart by view id. The sound, effect and scroll buttons use their own anonymous listeners
 * instead.
 */
public class Start extends Activity implements View.OnClickListener{

    /**
     * Static hooks called from onStart and onStop, so any music playback tied to them follows this
     * screen's visible period.
     */
    public static void startMusic() {
    }
    public static void stopMusic() {
    }

    /**
     * Builds and shows a yes/no confirmation each time it is called. Nothing here stops a second
     * dialog from stacking on top if back is pressed again.
     */
    public void showExitDialog()
    {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(getString(StringRes.exit_question));
        // Not cancelable, so the back key and touches outside cannot dismiss the dialog; the user
        // has to pick one of the two buttons.
        b.setCancelable(false);
        // Sets the shared exit flag before finishing, so code outside this activity can tell a
        // deliberate exit from a normal close.
        b.setPositiveButton(getString(StringRes.yes),new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int id){GameConfig.exitRequested=true;finish();}});
        b.setNegativeButton(getString(StringRes.no),new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int id){dialog.cancel();}});
        b.create().show();
    }

    /**
     * Only the ordinal of these constants is sent to the level chooser. Inserting or reordering
     * constants therefore changes the number each button sends.
     */
    static public enum GameKind {
        MEMORY, JIGSAW, ROTATE, SHAPE, MATCH, REPEAT,SOCOBAN,ATTACK,MAHJONG,PUZZLE_N,ROTATE_ONLY,COUNT
    }

    private Button soundButton, effectButton;
    /**
     * Five animations loaded once and handed out in rotation. Each instance is started on several
     * buttons rather than loading one per view.
     */
    Animation animCycle1,animCycle2,animCycle3,animCycle4,animCycle5;
    View memoryButton,matchButton,repeatButton,mahjongButton,jigsawButton;
    View rotateButton,puzzleNButton,shapeButton,rotateOnlyButton,dotButton;
    View sokobanButton,scratchButton,pumpkinButton,attackButton,gomokuButton,countButton,wordYesNoButton,wordButton;
    View specificButton,sumButton,hexagonButton,mathButton,puzzle2248Button;
    ScrollView scrollView;
    
    /**
     * Static, so after the first onCreate the value can be read by other classes without a
     * Resources object. It is refreshed from the boolean resource on every creation.
     */
    static boolean isLargeScreen=false;
    RelativeLayout rootLayout;
    Configuration config;

    /**
     * Only passes the change to the superclass. The buttons, sizes and bitmaps built in onCreate
     * are not recomputed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Setup order matters. Window features are requested before setContentView, preferences are
     * loaded before the buttons that show them, and views are looked up only after the layout is
     * inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait while still letting the sensor flip it upside down. The
        // button sizes below assume the portrait width.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // requestWindowFeature has to run before setContentView; the Android framework throws if a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front,
        // instead of the ringer volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        System.gc();
        // GameData.preferences is used here without a null check, so it must be set up before this
        // activity is created. Both toggles default to on when the key has never been saved.
        GameData.soundOn = GameData.preferences.getBoolean("SoundIsOn", true);
        GameData.effectOn  = GameData.preferences.getBoolean("EffectIsOn", true);
        config = getResources().getConfiguration();
        setContentView(LayoutIds.start);

        // Comes from a boolean resource, so the value can differ by device configuration through
        // resource qualifiers. It picks 90 dip or 50 dip for the control buttons below.
        isLargeScreen=getResources().getBoolean(BoolRes.large_screen);
        
        // The array is sized from levelSizes, so there is one best-score slot per defined level.
        // Missing keys read as 0.
        MemoryMain.bestScores=new int[MemoryMain.levelSizes.length];
        MemoryMain.highestLevel=GameData.preferences.getInt("LastOpenLevel",0);
        for(int i=0;i<MemoryMain.levelSizes.length;i++)
        {
            // Preference keys are numbered from 1 while the array starts at 0. For example i = 0
            // reads "BestScoreLevel1" and i = 2 reads "BestScoreLevel3".
            MemoryMain.bestScores[i]=GameData.preferences.getInt("BestScoreLevel"+(i+1),0);
        }
        
        // Same scheme as Memory, with a "Match" prefix on every key, so the two games keep
        // separate progress in the same preferences file.
        MatchMain.bestScores=new int[MatchMain.levelSizes.length];
        MatchMain.maxLevelReached=GameData.preferences.getInt("MatchLastOpenLevel",0);
        for(int i=0;i<MatchMain.levelSizes.length;i++)
        {
            MatchMain.bestScores[i]=GameData.preferences.getInt("MatchBestScoreLevel" + (i+1),0);
        }
        // Each of these games keeps only an unlocked-level counter. A missing key gives 0, so a
        // fresh install starts with only the first level available.
        RepeatMain.unlockedLevel=GameData.preferences.getInt("RepeatLastOpenLevel",0);

        MahjongMain.lastOpenLevel=GameData.preferences.getInt("MahjongLastOpenLevel",0);

        PuzzleMain.maxUnlockedLevel=GameData.preferences.getInt("JigsawLastOpenLevel",0);

        RotatePuzzleMain.unlockedLevel=GameData.preferences.getInt("RotateJigsawLastOpenLevel",0);

        ShapeMain.highestLevel=GameData.preferences.getInt("ShapeLastOpenLevel",0);

        RotateMain.maxLevel=GameData.preferences.getInt("RotateLastOpenLevel",0);

        SokobanMain.lastOpenLevel=GameData.preferences.getInt("SokobanLastOpenLevel",0);

        HalloweenAttackMain.maxLevel=GameData.preferences.getInt("AttackLastOpenLevel",0);
        BallColorMain.highestLevel=GameData.preferences.getInt("CountLastOpenLevel",0);

        Puzzle8Main.maxLevel=GameData.preferences.getInt("Puzzle8LastOpenLevel",0);
        
        // Loaded once per creation and shared by the buttons below in a fixed rotation of 1 to 5.
        animCycle1=AnimationUtils.loadAnimation(this, AnimationRes.cycle_1);
        animCycle2=AnimationUtils.loadAnimation(this, AnimationRes.cycle_2);
        animCycle3=AnimationUtils.loadAnimation(this, AnimationRes.cycle_3);
        animCycle4=AnimationUtils.loadAnimation(this, AnimationRes.cycle_4);
        animCycle5=AnimationUtils.loadAnimation(this, AnimationRes.cycle_5);
        
        // Each button follows the same pattern. If enabled, it gets this activity as listener and
        // an animation; if disabled, it is set to GONE so it takes no space in the layout.
        rootLayout=(RelativeLayout)findViewById(ViewIds.root_layout);
        memoryButton=findViewById(ViewIds.memory_button);
        if(GameConfig.memoryEnabled){memoryButton.setOnClickListener(this);memoryButton.startAnimation(animCycle1);}else{memoryButton.setVisibility(View.GONE);}
        matchButton=findViewById(ViewIds.match_button);
        if(GameConfig.matchEnabled){matchButton.setOnClickListener(this);matchButton.startAnimation(animCycle2);}else{matchButton.setVisibility(View.GONE);}
        repeatButton=findViewById(ViewIds.repeat_button);
        if(GameConfig.repeatEnabled){repeatButton.setOnClickListener(this);repeatButton.startAnimation(animCycle3);}else{repeatButton.setVisibility(View.GONE);}
        mahjongButton=findViewById(ViewIds.mahjong_button);
        if(GameConfig.mahjongEnabled){mahjongButton.setOnClickListener(this);mahjongButton.startAnimation(animCycle4);}else{mahjongButton.setVisibility(View.GONE);}
        jigsawButton=findViewById(ViewIds.jigsaw_button);
        if(GameConfig.jigsawEnabled){jigsawButton.setOnClickListener(this);jigsawButton.startAnimation(animCycle5);}else{jigsawButton.setVisibility(View.GONE);}
        rotateButton=findViewById(ViewIds.rotate_button);
        if(GameConfig.rotateEnabled){rotateButton.setOnClickListener(this);rotateButton.startAnimation(animCycle1);}else{rotateButton.setVisibility(View.GONE);}
        puzzleNButton=findViewById(ViewIds.puzzle_n_button);
        if(GameConfig.puzzleNEnabled){puzzleNButton.setOnClickListener(this);puzzleNButton.startAnimation(animCycle2);}else{puzzleNButton.setVisibility(View.GONE);}
        shapeButton=findViewById(ViewIds.shape_button);
        if(GameConfig.shapeEnabled){shapeButton.setOnClickListener(this);shapeButton.startAnimation(animCycle3);}else{shapeButton.setVisibility(View.GONE);}
        rotateOnlyButton=findViewById(ViewIds.rotate_only_button);
        if(GameConfig.rotateOnlyEnabled){rotateOnlyButton.setOnClickListener(this);rotateOnlyButton.startAnimation(animCycle4);}else{rotateOnlyButton.setVisibility(View.GONE);}
        dotButton=findViewById(ViewIds.dot_button);
        if(GameConfig.dotEnabled){dotButton.setOnClickListener(this);dotButton.startAnimation(animCycle5);}else{dotButton.setVisibility(View.GONE);}
        scratchButton=findViewById(ViewIds.scratch_button);
        if(GameConfig.scratchEnabled){scratchButton.setOnClickListener(this);scratchButton.startAnimation(animCycle1);}else{scratchButton.setVisibility(View.GONE);}
        sokobanButton=findViewById(ViewIds.sokoban_button);
        if(GameConfig.sokobanEnabled){sokobanButton.setOnClickListener(this);sokobanButton.startAnimation(animCycle2);}else{sokobanButton.setVisibility(View.GONE);}
        pumpkinButton=findViewById(ViewIds.pumpkin_button);
        if(GameConfig.pumpkinEnabled){pumpkinButton.setOnClickListener(this);pumpkinButton.startAnimation(animCycle3);}else{pumpkinButton.setVisibility(View.GONE);}
        attackButton=findViewById(ViewIds.attack_button);
        if(GameConfig.attackEnabled){attackButton.setOnClickListener(this);attackButton.startAnimation(animCycle4);}else{attackButton.setVisibility(View.GONE);}
        gomokuButton=findViewById(ViewIds.gomoku_button);
        if(GameConfig.gomokuEnabled){gomokuButton.setOnClickListener(this);gomokuButton.startAnimation(animCycle5);}else{gomokuButton.setVisibility(View.GONE);}
        wordYesNoButton=findViewById(ViewIds.word_yes_no_button);
        if(GameConfig.wordYesNoEnabled){wordYesNoButton.setOnClickListener(this);wordYesNoButton.startAnimation(animCycle1);}else{wordYesNoButton.setVisibility(View.GONE);}
        wordButton=findViewById(ViewIds.word_button);
        if(GameConfig.wordEnabled){wordButton.setOnClickListener(this);wordButton.startAnimation(animCycle2);}else{wordButton.setVisibility(View.GONE);}
        countButton=findViewById(ViewIds.count_button);
        if(GameConfig.countEnabled){countButton.setOnClickListener(this);countButton.startAnimation(animCycle3);}else{countButton.setVisibility(View.GONE);}

        // Math and 2248 both reuse animCycle4 rather than continuing the rotation.
        specificButton=findViewById(ViewIds.specific_button);
        if(GameConfig.specificEnabled){specificButton.setOnClickListener(this);specificButton.startAnimation(animCycle4);}else{specificButton.setVisibility(View.GONE);}
        sumButton=findViewById(ViewIds.sum_button);
        if(GameConfig.sumEnabled){sumButton.setOnClickListener(this);sumButton.startAnimation(animCycle5);}else{sumButton.setVisibility(View.GONE);}
        mathButton=findViewById(ViewIds.math_button);
        if(GameConfig.mathEnabled){mathButton.setOnClickListener(this);mathButton.startAnimation(animCycle4);}else{mathButton.setVisibility(View.GONE);}
        
        puzzle2248Button=findViewById(ViewIds.puzzle_2248_button);
        if(GameConfig.puzzle2248Enabled){puzzle2248Button.setOnClickListener(this);puzzle2248Button.startAnimation(animCycle4);}else{puzzle2248Button.setVisibility(View.GONE);}

        hexagonButton=findViewById(ViewIds.hexagon_button);
        if(GameConfig.hexagonEnabled){hexagonButton.setOnClickListener(this);hexagonButton.startAnimation(animCycle5);}else{hexagonButton.setVisibility(View.GONE);}

        
        // Backgrounds are applied only to enabled buttons. The drawable ids come from GameData, so
        // each game's look is set there rather than in the layout.
        if(GameConfig.memoryEnabled) memoryButton.setBackgroundResource(GameData.memoryBackground);
        if(GameConfig.matchEnabled) matchButton.setBackgroundResource(GameData.matchBackground);
        if(GameConfig.repeatEnabled) repeatButton.setBackgroundResource(GameData.repeatBackground);
        if(GameConfig.mahjongEnabled) mahjongButton.setBackgroundResource(GameData.mahjongBackground);
        if(GameConfig.jigsawEnabled) jigsawButton.setBackgroundResource(GameData.jigsawBackground);
        if(GameConfig.rotateEnabled) rotateButton.setBackgroundResource(GameData.rotateBackground);
        if(GameConfig.puzzleNEnabled) puzzleNButton.setBackgroundResource(GameData.puzzleNBackground);
        if(GameConfig.shapeEnabled)shapeButton.setBackgroundResource(GameData.shapeBackground);
        if(GameConfig.rotateOnlyEnabled) rotateOnlyButton.setBackgroundResource(GameData.rotateOnlyBackground);
        if(GameConfig.dotEnabled) dotButton.setBackgroundResource(GameData.dotBackground);

        if(GameConfig.scratchEnabled) scratchButton.setBackgroundResource(GameData.scratchBackground);
        if(GameConfig.attackEnabled) attackButton.setBackgroundResource(GameData.attackBackground);
        if (GameConfig.gomokuEnabled) gomokuButton.setBackgroundResource(GameData.gomokuBackground);
        if(GameConfig.sokobanEnabled) sokobanButton.setBackgroundResource(GameData.sokobanBackground);
        if(GameConfig.countEnabled) countButton.setBackgroundResource(GameData.countBackground);

        if(GameConfig.wordYesNoEnabled) wordYesNoButton.setBackgroundResource(GameData.wordYesNoBackground);
        if(GameConfig.pumpkinEnabled) pumpkinButton.setBackgroundResource(GameData.pumpkinBackground);
        if(GameConfig.wordEnabled) wordButton.setBackgroundResource(GameData.wordBackground);
        
        // The root background is set unconditionally, whatever the game flags say.
        rootLayout.setBackgroundResource(GameData.rootBackground);

        if(GameConfig.specificEnabled) specificButton.setBackgroundResource(GameData.specificBackground);
        if(GameConfig.sumEnabled) sumButton.setBackgroundResource(GameData.sumBackground);
        // The math button takes the same background id as the specific button.
        if(GameConfig.mathEnabled) mathButton.setBackgroundResource(GameData.specificBackground);
        if(GameConfig.puzzle2248Enabled) puzzle2248Button.setBackgroundResource(GameData.puzzle2248Background);
        if(GameConfig.hexagonEnabled) hexagonButton.setBackgroundResource(GameData.hexagonBackground);
        
        
        // One third of the screen width in pixels is the base unit for every game button. For
        // example, a 1080 px wide screen gives w = 360, and each button becomes 360 ×
        // buttonWidthFactor wide and 360 × buttonHeightFactor tall, with the casts cutting off
        // fractions.
        int w=ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/3;
        ViewGroup.LayoutParams p;
        // Size is changed only for enabled buttons, which avoids touching layout params of views
        // that are already GONE. The params object is changed in place and picked up at the next
        // layout pass.
        if(GameConfig.memoryEnabled){
            p=memoryButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.matchEnabled){
            p=matchButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.repeatEnabled){
            p=repeatButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.mahjongEnabled){
            p=mahjongButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.jigsawEnabled){
            p=jigsawButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.rotateEnabled){
            p=rotateButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.puzzleNEnabled){
            p=puzzleNButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.shapeEnabled){
            p=shapeButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.dotEnabled){
            p=dotButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.rotateOnlyEnabled){
            p=rotateOnlyButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.scratchEnabled){
            p=scratchButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.pumpkinEnabled){
            p=pumpkinButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.sokobanEnabled){
            p=sokobanButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.attackEnabled){
            p=attackButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.wordYesNoEnabled){
            p=wordYesNoButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.wordEnabled){
            p=wordButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.countEnabled){
            p=countButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.gomokuEnabled){
            p=gomokuButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        
        if(GameConfig.specificEnabled){
            p=specificButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.sumEnabled){
            p=sumButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.mathEnabled){
            p=mathButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.puzzle2248Enabled){
            p=puzzle2248Button.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }
        if(GameConfig.hexagonEnabled){
            p=hexagonButton.getLayoutParams();
            p.width=(int)(w*GameConfig.buttonWidthFactor);p.height=(int)(w*GameConfig.buttonHeightFactor);
        }

        // The icon is chosen from the restored flag so it matches the saved state before the user
        // touches it.
        soundButton=(Button)findViewById(ViewIds.sound_button);
        if(GameData.soundOn)
        {
            soundButton.setBackgroundResource(DrawableIds.sound_on);
        }else{
            soundButton.setBackgroundResource(DrawableIds.sound_off);
        }
        // Flips the shared GameData flag and swaps the icon together. The new value is written to
        // preferences only in onDestroy, not on each tap.
        soundButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(GameData.soundOn)
                {
                    soundButton.setBackgroundResource(DrawableIds.sound_off);
                    GameData.soundOn=false;
                }else{
                    soundButton.setBackgroundResource(DrawableIds.sound_on);
                    GameData.soundOn=true;
                }
            }
        });
        // The size is set on the params even though the next line hides the button, so it already
        // has the right size if its visibility is changed later.
        p = soundButton.getLayoutParams();
        soundButton.setVisibility(View.GONE);
        // applyDimension turns dip into pixels using the display density. At density 2.0, 90 dip
        // gives 180 px and 50 dip gives 100 px.
        if (isLargeScreen)
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                .getDisplayMetrics());
        }
        else
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        }
        if (isLargeScreen)
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                .getDisplayMetrics());
        }
        else
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        }
        // Works like the sound button but drives GameData.effectOn and the effect icons.
        effectButton = (Button) findViewById(ViewIds.effect_button);
        if(GameData.effectOn)
        {
            effectButton.setBackgroundResource(DrawableIds.effect_on);
        }else{
            effectButton.setBackgroundResource(DrawableIds.effect_off);
        }
        // Tapping flips effectOn and its icon. Like soundOn, it is saved only when the activity is
        // destroyed.
        effectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(GameData.effectOn)
                {
                    effectButton.setBackgroundResource(DrawableIds.effect_off);
                    GameData.effectOn=false;
                }else{
                    effectButton.setBackgroundResource(DrawableIds.effect_on);
                    GameData.effectOn=true;
                }
            }
        });
        p = effectButton.getLayoutParams();
        if (isLargeScreen)
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                .getDisplayMetrics());
        }
        else
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        }

        // Looked up once so that the down-arrow listener can scroll it without searching again.
        scrollView=(ScrollView)findViewById(ViewIds.scroll_view);

        Button b=(Button)findViewById(ViewIds.down_button);
        b.setBackgroundResource(DrawableIds.down_arrow);
        b.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // Scrolls by two thirds of the screen width. Integer division comes first, so
                    // a 1000 px screen gives 1000/3 = 333, times 2 = 666 px, which is about two
                    // rows of game buttons at the size set above.
                    scrollView.scrollBy(0,ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/3*2);
                }
            }
        );
        p = b.getLayoutParams();
        
        // These three buttons also draw from the shared animation rotation, using cycles 3, 4 and
        // 1.
        soundButton.startAnimation(animCycle3);
        effectButton.startAnimation(animCycle4);
        b.startAnimation(animCycle1);
        if (isLargeScreen)
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                .getDisplayMetrics());
        }
        else
        {
            p.height = p.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        }

        // Allocates the shared board arrays that the Memory, Match and Repeat games use, with
        // dimensions from their static grid fields. Any Exception here falls to the catch below,
        // which sizes the Memory and Match arrays from their last level entry instead.
        try{
            MemoryMain.cardStates=new MemoryMain.CardState[MemoryMain.gridHeight][MemoryMain.gridWidth];
            MemoryMain.cardIds=new int[MemoryMain.gridHeight][MemoryMain.gridWidth];
            MatchMain.tileFaces=new MatchMain.TileFace[MatchMain.initialRows][MatchMain.initialColumns];
            MatchMain.tileValues=new int[MatchMain.initialRows][MatchMain.initialColumns];
            RepeatMain.cellStates=new RepeatMain.CellState[RepeatMain.rowCount][RepeatMain.colCount];
            RepeatMain.cellValues=new int[RepeatMain.rowCount][RepeatMain.colCount];
            
            // Both bitmaps are decoded and scaled to a square half the screen width on each side;
            // a 1080 px screen gives 540 × 540. OutOfMemoryError is an Error, not an Exception, so
            // it is handled by this inner catch and not the outer one.
            try{
                GameData.firstHalfWidthBitmap=Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),DrawableIds.first_half_width_image),
                    ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                    ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                    true);
                GameData.secondHalfWidthBitmap=Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(getResources(),DrawableIds.second_half_width_image),
                    ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                    ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                    true);
            }catch (OutOfMemoryError e1){
                // Asks the runtime to collect garbage once before retrying the same two decodes.
                System.gc();
                try{
                    GameData.firstHalfWidthBitmap=Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),DrawableIds.first_half_width_image),
                        ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                        ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                        true);
                    GameData.secondHalfWidthBitmap=Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(getResources(),DrawableIds.second_half_width_image),
                        ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                        ScreenMetrics.loadMetrics(getWindowManager()).widthPixels/2,
                        true);
                }catch (OutOfMemoryError e2){
                    // If the retry also runs out of memory, finish() schedules the activity to
                    // close. onCreate still runs to its end, and the bitmap fields keep whatever
                    // values they already had.
                    finish();
                }
            }
            
        }catch (Exception e){
            // The fallback reads each game's last levelSizes entry as rows in [0] and columns in
            // [1]. Only the Memory and Match arrays are set again here, and the bitmaps are not
            // decoded on this path.
            System.gc();
            // For example, if the last Memory entry were {6, 5}, both Memory arrays would become 6
            // rows by 5 columns.
            MemoryMain.cardStates=new MemoryMain.CardState[MemoryMain.levelSizes[MemoryMain.levelSizes.length-1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length-1][1]];
            MemoryMain.cardIds=new int[MemoryMain.levelSizes[MemoryMain.levelSizes.length-1][0]][MemoryMain.levelSizes[MemoryMain.levelSizes.length-1][1]];
            MatchMain.tileFaces=new MatchMain.TileFace[MatchMain.levelSizes[MatchMain.levelSizes.length-1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length-1][1]];
            MatchMain.tileValues=new int[MatchMain.levelSizes[MatchMain.levelSizes.length-1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length-1][1]];
        }
    }

    /**
     * Writes the sound and effect flags back under the same keys onCreate reads, so the next
     * launch restores them.
     */
    @Override
    public void onDestroy()
    {
        GameData.editor.putBoolean("SoundIsOn",GameData.soundOn);
        GameData.editor.putBoolean("EffectIsOn",GameData.effectOn);
        // commit writes synchronously before super.onDestroy runs. GameData.editor must exist by
        // this point, since it is used without a null check.
        GameData.editor.commit();
        super.onDestroy();
    }

    /**
     * Only the back key is handled here; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode,final KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            showExitDialog();
            // consume the key so the activity stays open while the dialog asks
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Routes a game-button tap to its target activity. The first matching id starts an activity
     * and returns, and an id that matches none does nothing.
     */
    @Override
    public void onClick(View v)
    {
        // Requests garbage collection before each launch attempt, including taps that the time
        // check below ignores.
        System.gc();
        long t = SystemClock.elapsedRealtime();
        // Ignores taps less than one second after the last accepted one. If savedTimeMs is 5000
        // and the tap comes at 5600, the gap is 600, which is under 1000, so nothing starts. An
        // ignored tap does not move the stored time.
        if (t - UnityAdsHelper.savedTimeMs < 1000) return;
        // The time is stored in a static field of UnityAdsHelper, so the one-second window is
        // shared with any other code that reads or writes that field, and it outlasts this
        // activity instance.
        UnityAdsHelper.savedTimeMs = t;
        // Ids are compared one by one against ViewIds constants. Plain ifs are used, so the ids do
        // not need to be compile-time constants.
        int viewId=v.getId();

        if(viewId==ViewIds.memory_button)
        {
            // Games that have levels open the shared levels chooser first. FLAG_ACTIVITY_NEW_TASK
            // is added to every launch in this method.
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "Game" extra carries the enum ordinal as an int. With the constants as declared,
            // MEMORY sends 0 and MATCH sends 4.
            intent.putExtra("Game",GameKind.MEMORY.ordinal());
            startActivity(intent);
            return;
        }

        if(viewId==ViewIds.match_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.MATCH.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.repeat_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.REPEAT.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.mahjong_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.MAHJONG.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.jigsaw_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.JIGSAW.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.rotate_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.ROTATE.ordinal());
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.puzzle_n_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.PUZZLE_N.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.shape_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.SHAPE.ordinal());
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.rotate_only_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.ROTATE_ONLY.ordinal());
            startActivity(intent);
            return;
        }
        // Games without a level chooser are started directly, with no "Game" extra.
        if(viewId==ViewIds.dot_button)
        {
            Intent intent=new Intent(this,DotMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.scratch_button)
        {
            Intent intent=new Intent(this,ScratchMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.pumpkin_button)
        {
            Intent intent=new Intent(this, PumpkinMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        // Attack goes through the level chooser with ATTACK's ordinal, 7.
        if(viewId==ViewIds.attack_button)
        {
            Intent intent=new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.ATTACK.ordinal());
            startActivity(intent);
            return;
        }
        if (viewId == ViewIds.gomoku_button)
        {
            Intent intent = new Intent(this, GomokuMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        // The count button sends COUNT, the last constant, whose ordinal is 11.
        if (viewId == ViewIds.count_button)
        {
            Intent intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.COUNT.ordinal());
            startActivity(intent);
            return;
        }
        
        if(viewId==ViewIds.word_yes_no_button)
        {
            Intent intent=new Intent(this, WordYesNo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.word_button)
        {
            Intent intent=new Intent(this, WordMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        
        // Sokoban sends the constant spelled SOCOBAN, with ordinal 6.
        if(viewId==ViewIds.sokoban_button)
        {
            Intent intent=new Intent(this,levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game",GameKind.SOCOBAN.ordinal());
            startActivity(intent);
            return;
        }
        
        
        // The specific, 2248, sum, math and hexagon buttons each start their own activity
        // directly.
        if(viewId==ViewIds.specific_button)
        {
            Intent intent=new Intent(this,IsSpecificThing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.puzzle_2248_button)
        {
            Intent intent=new Intent(this,Puzzle2248Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.sum_button)
        {
            Intent intent=new Intent(this,SumActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.math_button)
        {
            Intent intent=new Intent(this,MathExpressionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if(viewId==ViewIds.hexagon_button)
        {
            Intent intent=new Intent(this,Hexagon.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        
    }
    
    /**
     * Calls the static music hook each time the screen becomes visible again, including on return
     * from a game.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        startMusic();
    }

    /**
     * Pairs with onStart, so the music hook is stopped whenever another activity covers this one
     * or the app goes to the background.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        stopMusic();
    }
}
