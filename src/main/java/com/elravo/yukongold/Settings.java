/*
 * Runs the settings screen for the card game. onCreate copies several layout values from the
 * shared static game class yukon and builds static card-face preview bitmaps. SetSamples then
 * paints every settings row from yukon's current fields. A row click either toggles a yukon flag
 * and refreshes its row, or calls removeDialog and then showDialog with a DIALOG_ id so that
 * onCreateDialog builds a new picker. List pickers write to yukon at once, while the hint-mode,
 * menu-theme and card-spacing dialogs edit private staged fields that only their OK button copies
 * into yukon. onPause saves yukon's values to the "yukonPrefs" SharedPreferences, and onDestroy
 * recycles the preview bitmaps.
 */
package com.elravo.yukongold;

import com.elravo.yukonbase.*;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.List;

/**
 * The activity keeps no settings of its own beyond a few staged copies: every row reads and writes
 * the static fields of yukon, so the game screen sees changes as soon as they are made, and
 * SaveSettings persists them when the activity pauses.
 */
public class Settings extends Activity {
	/**
	 * Set to the running instance in onCreate before anything else. The static helpers
	 * (SetAlertDialogTitle, StatusBarAtTop) and the static animationHandler reach the activity
	 * through this field, so they must not run before onCreate.
	 */
	public static Settings context = null;
	
	/**
	 * Dialog ids for the managed-dialog API. Each opener calls removeDialog(id) before
	 * showDialog(id), so onCreateDialog builds the dialog again each time and it reflects the
	 * current yukon state rather than a cached copy.
	 */
	private static final int DIALOG_DEMOMODE = 0;
	private static final int DIALOG_GAMEOPTIONS = 1;
	private static final int DIALOG_SCORING = 2;
	private static final int DIALOG_AUTOPLAY = 3;
	private static final int DIALOG_HINTMODE = 4;
	private static final int DIALOG_ABOUT = 5;
	private static final int DIALOG_BGTEXTURE = 6;
	private static final int DIALOG_BGCOLOR = 7;
	private static final int DIALOG_CARDFACES = 8;
	private static final int DIALOG_CARDBACKS = 9;
	private static final int DIALOG_SCREENROTATION = 10;
	private static final int DIALOG_CARDSPACING = 11;
	private static final int DIALOG_HANDEDNESS = 12;
	private static final int DIALOG_BUTTONBARSIDEPORT = 13;
	private static final int DIALOG_BUTTONBARSIDE = 14;
	private static final int DIALOG_RELEASENOTES = 15;
	private static final int DIALOG_MENUTHEME = 16;
	private static final int DIALOG_SHOWCARDCOUNT = 17;
	private static final int DIALOG_HELP = 18;
	
	//Card Faces ********************************************************
	private static String[] _cardFaces = new String[10];
	/**
	 * One preview bitmap per card-face style, built once in onCreate and shared by
	 * SetCardFacesSample and the card-face dialog. They are static, so onDestroy must recycle and
	 * null them or they would outlive the activity.
	 */
	private static Bitmap cardFaceLargeSuitImages = null;
	private static Bitmap cardFaceChubbySuitImages = null;
	private static Bitmap cardFaceJumboSuitImages = null;
	private static Bitmap cardFaceClassicImages = null;
	private static Bitmap cardFaceArdienteImages = null;
	private static Bitmap cardFaceDelarueImages = null;
	private static Bitmap cardFaceWildflowersImages = null;
	private static Bitmap cardFaceVisible1Images = null;
	private static Bitmap cardFaceVisible2Images = null;
	private static Bitmap cardFaceVisible3Images = null;

	/**
	 * Fixed size for the previews in this class, separate from yukon.cardWidth and
	 * yukon.cardHeight, which size the real cards. cornerRadius uses integer division: 112 / 18 =
	 * 6 pixels.
	 */
	private static int cardHeight = 145;
	private static int cardWidth = 112;
	private static int cornerRadius = cardWidth / 18;
		
	/**
	 * Set from yukon.screenHeight in SetupDisplay; landscape is true when the reported width
	 * exceeds the height. GetCardVOffset and CreateMenuThemeDialog read landscape.
	 */
	public static int workspaceHeight = 0;
	public static boolean landscape = false;
	
	/**
	 * onCreate resets this to false, and onPause skips SaveSettings while it is true.
	 */
	private static boolean imported = false;
	
	//Functions *********************************************************
    @Override
	public void finish() {
		super.finish();
		
		// Runs after super.finish() so that the slide animation replaces the default exit
		// transition. onPause also calls finish() when the activity is finishing, so the same
		// animation applies to a back-press exit.
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // Must come first, because SetupDisplay, LoadLayout and the static helpers all read
        // context.
        context = this;
        imported = false;
        
		// Without a live game activity there is no yukon state to edit, so EndActivity starts the
		// game screen and closes this one. onResume makes the same check.
		if (yukon.context == null) {
			EndActivity();
		}
		else {
	    	//Check API level using Build.VERSION.SDK_INT
			if (Build.VERSION.SDK_INT >= 9) yukon.isGingerbread = true;
			if (Build.VERSION.SDK_INT >= 11) yukon.isHoneycomb = true;
			if (Build.VERSION.SDK_INT >= 16) yukon.isJellybean = true;
			if (Build.VERSION.SDK_INT >= 19) yukon.isKitKat = true;
			if (Build.VERSION.SDK_INT >= 21) yukon.isLollipop = true;
			if (Build.VERSION.SDK_INT >= 23) yukon.isMarshmallow = true;
			if (Build.VERSION.SDK_INT >= 24) yukon.isNougat = true;
			if (Build.VERSION.SDK_INT >= 26) yukon.isOreo = true;
			if (Build.VERSION.SDK_INT >= 28) yukon.isPie = true;
			if (Build.VERSION.SDK_INT >= 30) yukon.is11 = true;
	
	        // Snapshot of the values that change the game layout. SaveSettings compares them with
	        // yukon's fields at pause time to decide the "layoutChanged" preference. The hint,
	        // theme and spacing values also seed the staged copies edited by their dialogs.
	        fullscreenIncoming = yukon.fullscreen;
	        buttonBarSidePortIncoming = yukon.buttonBarSidePort;
	        buttonBarSideLandIncoming = yukon.buttonBarSideLand;
	        increaseContrastIncoming = yukon.increaseContrast;
	        highVisibilityIncoming = yukon.highVisibility;
	        hintMode = yukon.hintMode;
	        playHint = yukon.playHint;
	        dialogTheme = yukon.dialogTheme;
	        transparent = yukon.transparent;
	        animatedMenus = yukon.animatedMenus;
	        cardSpacingPercent = yukon.cardVSpacing;
	        collapseCards = yukon.collapseCards; 
	     	
	        // After a process restart, the bundle values replace the snapshot just taken.
	        // Otherwise the snapshot would show the values already changed before the restart, and
	        // layoutChanged would miss them.
	        if (savedInstanceState != null) {
	        	RestoreInstanceState(savedInstanceState);
	        }
	         
			SharedPreferences prefs = getSharedPreferences("yukonPrefs", MODE_PRIVATE);
			
			// On API levels below 18, the screen takes the orientation the game activity
			// requested, so it does not rotate differently from the game.
			if (Build.VERSION.SDK_INT < 18) setRequestedOrientation(yukon.context.getRequestedOrientation());

	    	// SetupDisplay must run before LoadLayout: it fills yukon's screen metrics and the
	    	// landscape flag, and it sets the window flags before the content view is attached.
	    	SetupDisplay();
	    	LoadLayout();
	    	// "restoreGame" defaults to true, so without a stored value no new deal is forced.
	    	// Pickers that change the rules set needNewDeal to true, and SaveSettings writes its
	    	// negation back.
	    	yukon.needNewDeal = !prefs.getBoolean("restoreGame", true);
	        
			// Display names indexed by CardFaces ordinal, both in SetCardFacesSample and in the
			// card-face dialog labels. This order must therefore follow the order of the enum
			// constants.
			_cardFaces[0] = "Basic";
			_cardFaces[1] = "Chubby";
			_cardFaces[2] = "Jumbo";
			_cardFaces[3] = "Classic";
			_cardFaces[4] = "Ardiente";
			_cardFaces[5] = "De La Rue";
			_cardFaces[6] = "Anne Pratt";
			_cardFaces[7] = "Visible 1";
			_cardFaces[8] = "Visible 2";
			_cardFaces[9] = "Visible 3";
	        
	        // Cleared on entry. Later texture, colour, contrast, visibility and face changes set
	        // it to true, and SaveSettings folds it into "layoutChanged".
	        yukon.rebuild = false;
	        // All ten preview bitmaps must exist before SetSamples, because SetCardFacesSample
	        // copies one of them. Two builders store into their static field directly; the other
	        // eight return the bitmap.
	        BuildLargeSuitCardFaceSample();
	        cardFaceChubbySuitImages = BuildStandardCardFaceSample(R.drawable.faceschubby);
	        cardFaceJumboSuitImages = BuildStandardCardFaceSample(R.drawable.facesjumbo);
	        BuildClassicCardFaceSample();
	        cardFaceArdienteImages = BuildStandardCardFaceSample(R.drawable.facesardiente);
	        cardFaceDelarueImages = BuildStandardCardFaceSample(R.drawable.facesdelarue);
	        cardFaceWildflowersImages = BuildStandardCardFaceSample(R.drawable.faceswildflowers);
	        cardFaceVisible1Images = BuildStandardCardFaceSample(R.drawable.facesvisible1);
	        cardFaceVisible2Images = BuildStandardCardFaceSample(R.drawable.facesvisible2);
	        cardFaceVisible3Images = BuildStandardCardFaceSample(R.drawable.facesvisible3);
	        	        
	        SetSamples();
	        
	        // A negative game-options index means the current game has no game-specific options.
	        // The row and its divider are then hidden, since SetGameOptionsSample and the picker
	        // both need a valid index.
	        if (yukon.GetGameOptionsIndex() < 0) {
	        	TextView divider = findViewById(R.id.gameOptions_divider);
	        	divider.setVisibility(View.GONE);
	        	RelativeLayout gameOptions = findViewById(R.id.gameOptions);
	        	gameOptions.setVisibility(View.GONE);
	        }
	        
	        // The whole sound section is hidden on this device flag. Its rows are still painted by
	        // SetSamples, just not shown.
	        if (yukon.nookTablet) {
	        	LinearLayout soundSettings = findViewById(R.id.soundSettings);
	        	soundSettings.setVisibility(View.GONE);
	        }

			// Volume keys adjust the music stream while this screen is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
    }
    
    /**
     * Layout values as they were when the screen opened (or as restored from the bundle). They are
     * only compared against yukon in SaveSettings and saved in onSaveInstanceState.
     */
    private boolean fullscreenIncoming = false;
	private yukon.ButtonSide buttonBarSidePortIncoming = yukon.ButtonSide.bottom;
	private yukon.Handedness buttonBarSideLandIncoming = yukon.Handedness.right;
	private boolean increaseContrastIncoming = false;
	private boolean highVisibilityIncoming = false;

	/**
	 * Sets the configured orientation, refreshes yukon's screen metrics, then derives landscape
	 * and workspaceHeight from them. Hardware acceleration is requested on Honeycomb and later,
	 * and full-screen mode follows yukon.fullscreen.
	 */
	private void SetupDisplay() {
    	yukon.SetConfiguredOrientation(context);
   		yukon.GetDisplayMetrics(context);
   	
    	// For example, 1280x720 gives true and 720x1280 gives false. Equal sides count as
    	// portrait.
    	landscape = yukon.screenWidth > yukon.screenHeight;
   		if (yukon.isHoneycomb) getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
   		
    	yukon.SetFullScreen(getWindow());
        
    	// Uses the full screen height, with no deduction for bars.
    	workspaceHeight = yukon.screenHeight;
    }

    /**
     * Sets the themed window background, inflates the settings layout, and puts an inverted help
     * icon into the three section help buttons.
     */
    private void LoadLayout() {
        // Passes true only on Nougat and later while in multi-window mode. isInMultiWindowMode
        // does not exist on earlier API levels, so the isNougat check must come first.
        getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings(yukon.isNougat && isInMultiWindowMode()));
    	setContentView(R.layout.settings);
        
        View settings = findViewById(R.id.settingsScroller);
   		// Only API 11 to 15 switch the scroller to software rendering. Later levels keep the
   		// hardware layer set up in SetupDisplay.
   		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 15) {
   			yukon.HoneycombHelper.SetSoftwareRendering(settings);
   		}
   		
   		// The same Drawable instance is given to all three help icons, so its bounds and its
   		// inversion are shared by them.
   		Drawable img = context.getResources().getDrawable(R.drawable.ic_menu_help);
   		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
   		yukon.InvertImage(img);
   		ImageView helpGameIcon = findViewById(R.id.helpGame);
   		// Each help icon is optional in the layout, so a missing view is skipped rather than
   		// dereferenced.
   		if (helpGameIcon != null) helpGameIcon.setImageDrawable(img);
   		ImageView helpDisplayIcon = findViewById(R.id.helpDisplay);
   		if (helpDisplayIcon != null) helpDisplayIcon.setImageDrawable(img);
   		ImageView helpSoundIcon = findViewById(R.id.helpSound);
   		if (helpSoundIcon != null) helpSoundIcon.setImageDrawable(img);
    }

  
    /**
     * Saved face-up states of the three cards borrowed for the card-spacing preview.
     * SetCardSpacingExample forces them face up, and the dialog's dismiss listener restores these
     * values.
     */
    private boolean jackFaceUp;
	private boolean queenFaceUp;
	private boolean twoFaceUp;
	/**
	 * True when the device is neither Nook variant and either the Kindle Fire 2G flag is set or
	 * the StatusBarAtTop resource bool is true. It reads resources through the static context, so
	 * it needs onCreate to have run.
	 */
	public static boolean StatusBarAtTop(){
    	boolean atTop = context.getResources().getBoolean(R.bool.StatusBarAtTop);
    	return !yukon.nookColor && !yukon.nookTablet && (yukon.kindleFire2G || atTop);
    }
    
    /**
     * Repaints every row from yukon's current fields and theme colours. It runs in onCreate, after
     * the menu-theme OK button (so rows pick up the new theme), and after high-visibility changes.
     * SetHighVisibilityItems is last so it can disable rows that the earlier calls gave a normal
     * background.
     */
    private void SetSamples() {
        SetGameOptionsSample();
        SetScoringSample();
        SetAutoplaySample();
        SetSingleTap();
        SetTestForNoMoves();
        SetScanStockAndWaste();
        SetFoundationsInPlay();
        SetHintModeSample();
        SetStrictStats();
        SetAbout();
        SetTextureSample();
        SetColorSample();
        SetIncreaseContrast();
        SetCardFacesSample();
        SetCardBacksSample();
        SetMenuThemeSample();
        SetHighVisibility();
        SetScreenRotationSample();
        SetFullscreen();
        SetCardSpacingSample();
        SetVisualHints();
        SetShowCardCountSample();
        SetCardMovement();
        SetPlayAnimations();
        SetHandednessSample();
        SetButtonBarSidePortSample();
        SetButtonBarSideSample();
        SetShowGameName();
		SetEnableSound();
		SetShowSoundIcon();
		SetPlaySlideSound();
		SetHighVisibilityItems();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
		if (yukon.context == null) {
			EndActivity();
		}
		else {
			// Sounds load here and unload in onPause, so they are held only while the screen is in
			// front. Every click handler plays through SoundManager.
			SoundManager.loadSounds(context, false);
			
	    	// In the demo build most rows are greyed with a hatch pattern and their checkboxes are
	    	// disabled. This runs after onCreate's SetSamples, so it overrides the enabled state
	    	// set by SetHighVisibilityItems. The demo notice dialog is then shown.
	    	if (yukon.app_type == yukon.AppType.YukonGoldDemo) {
	        	EnableDemoItem(R.id.gameOptions, false);
				EnableDemoItem(R.id.scoring, false);
	        	EnableDemoItem(R.id.testForNoMoves, R.id.setChkTestForNoMoves, false);
	        	EnableDemoItem(R.id.scanStockAndWaste, R.id.setChkScanStockAndWaste, false);
	        	EnableDemoItem(R.id.foundationsInPlay, R.id.setChkFoundationsInPlay, false);
	        	EnableDemoItem(R.id.hintMode, false);
	        	EnableDemoItem(R.id.strictStats, R.id.setChkStrictStats, false);
	        	EnableDemoItem(R.id.bgTexture, false);
				EnableDemoItem(R.id.increaseContrast, R.id.setChkIncreaseContrast, false);
				EnableDemoItem(R.id.cardFaces, false);
				EnableDemoItem(R.id.cardBacks, false);
				EnableDemoItem(R.id.menuTheme, false);
				EnableDemoItem(R.id.highVisibility, R.id.setChkHighVisibility, false);
				EnableDemoItem(R.id.screenRotation, false);
				EnableDemoItem(R.id.fullScreen, R.id.setChkFullscreen, false);
				EnableDemoItem(R.id.cardSpacing, false);
				EnableDemoItem(R.id.visualHints, R.id.setChkVisualHints, false);
				EnableDemoItem(R.id.cardCount, false);				
				EnableDemoItem(R.id.cardMovement, R.id.setChkCardMovement, false);				
				EnableDemoItem(R.id.playAnimations, R.id.setChkPlayAnimations, false);				
				EnableDemoItem(R.id.buttonBarSidePort, false);
				EnableDemoItem(R.id.buttonBarSide, false);
				EnableDemoItem(R.id.showGameName, R.id.setChkShowGameName, false);
				EnableDemoItem(R.id.showSoundIcon, R.id.setChkShowSoundIcon, false);
				EnableDemoItem(R.id.playSlideSound, R.id.setChkPlaySlideSound, false);

	        	removeDialog(DIALOG_DEMOMODE);
	        	showDialog(DIALOG_DEMOMODE);
				SoundManager.playSound(15);
	        }
		}
    }
    
    /**
     * Turns a settings row on or off. Disabled rows get the hatched background and enabled rows
     * get the themed selector. It is used for demo mode and high visibility, and by the background
     * picker to re-enable the colour row.
     */
    private void EnableDemoItem(int id, boolean enabled) {
    	ViewGroup v = findViewById(id);
    	v.setEnabled(enabled);
    	v.setBackgroundResource(enabled ? yukon.GetMenuItemSelector() : R.drawable.hatchrepeat);    	
    }
  
    /**
     * Variant for rows that also contain a checkbox: the row and its checkbox both change, because
     * the checkbox has its own click handler and would still respond otherwise.
     */
    private void EnableDemoItem(int id, int idChk, boolean enabled) {
    	EnableDemoItem(id, enabled);
    	
    	CheckBox v = findViewById(idChk);
    	v.setEnabled(enabled);    	    	
    }
  
    @Override
    protected void onPause() {
    	// Sounds are released first; onResume loads them again.
    	SoundManager.unloadSounds();
    	
    	// Settings are written on every pause, not only when leaving, so a process killed in the
    	// background keeps the last changes.
    	if (!imported) SaveSettings();
    	
    	super.onPause();		
	       
        // Routes the exit through the overridden finish() so that the slide-out animation is
        // applied.
        if (isFinishing()) finish(); 
           
    }
       
    @Override
    protected void onDestroy() {
    	// Detaches drawable callbacks and child views from the root layout before the static
    	// bitmaps are recycled, so no view still draws a recycled bitmap.
    	View v = findViewById(R.id.settings);
    	
    	if (v != null) UnbindDrawables(v);
    	
    	if (cardFaceLargeSuitImages != null) {
    		cardFaceLargeSuitImages.recycle();
    		cardFaceLargeSuitImages = null;
    	}
    	
    	if (cardFaceChubbySuitImages != null) {
    		cardFaceChubbySuitImages.recycle();
    		cardFaceChubbySuitImages = null;
    	}
    	
    	if (cardFaceJumboSuitImages != null) {
    		cardFaceJumboSuitImages.recycle();
    		cardFaceJumboSuitImages = null;
    	}
    	
    	if (cardFaceClassicImages != null) {
    		cardFaceClassicImages.recycle();
    		cardFaceClassicImages = null;
    	}
    	
    	if (cardFaceArdienteImages != null) {
    		cardFaceArdienteImages.recycle();
    		cardFaceArdienteImages = null;
    	}
    	
    	if (cardFaceDelarueImages != null) {
    		cardFaceDelarueImages.recycle();
    		cardFaceDelarueImages = null;
    	}

    	if (cardFaceWildflowersImages != null) {
    		cardFaceWildflowersImages.recycle();
    		cardFaceWildflowersImages = null;
    	}

    	if (cardFaceVisible1Images != null) {
    		cardFaceVisible1Images.recycle();
    		cardFaceVisible1Images = null;
    	}

    	if (cardFaceVisible2Images != null) {
    		cardFaceVisible2Images.recycle();
    		cardFaceVisible2Images = null;
    	}

    	if (cardFaceVisible3Images != null) {
    		cardFaceVisible3Images.recycle();
    		cardFaceVisible3Images = null;
    	}

    	// Requests a collection after releasing the ten preview bitmaps.
    	System.gc();

        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
    	// This bundle will be passed to onCreate if the process is killed and restarted.
        super.onSaveInstanceState(savedInstanceState);

    	// Only the snapshot values, the staged dialog values and the help section are saved.
    	// Everything else lives in yukon's static fields and is persisted by SaveSettings.
    	savedInstanceState.putBoolean("fullscreenIncoming", fullscreenIncoming);
    	// Enums are stored by ordinal, and RestoreInstanceState turns them back with
    	// values()[ordinal], so the enum order must not change between save and restore.
    	savedInstanceState.putInt("buttonBarSidePortIncoming", buttonBarSidePortIncoming.ordinal());
    	savedInstanceState.putInt("buttonBarSideLandIncoming", buttonBarSideLandIncoming.ordinal());
    	savedInstanceState.putBoolean("increaseContrastIncoming", increaseContrastIncoming);
    	savedInstanceState.putBoolean("highVisibilityIncoming", highVisibilityIncoming);
    	savedInstanceState.putInt("hintMode", hintMode);
    	savedInstanceState.putBoolean("playHint", playHint);
    	savedInstanceState.putInt("dialogTheme", dialogTheme);
    	savedInstanceState.putBoolean("transparent", transparent);
    	savedInstanceState.putBoolean("animatedMenus", animatedMenus);
    	savedInstanceState.putInt("cardSpacingPercent", cardSpacingPercent);
    	savedInstanceState.putBoolean("collapseCards", collapseCards);
    	savedInstanceState.putInt("helpSection", helpSection);
    }
       
    /**
     * The keys must match onSaveInstanceState exactly. A missing int key reads as 0, which becomes
     * the first enum constant.
     */
    private void RestoreInstanceState(Bundle savedInstanceState) {
    	fullscreenIncoming = savedInstanceState.getBoolean("fullscreenIncoming");
    	buttonBarSidePortIncoming = yukon.ButtonSide.values()[savedInstanceState.getInt("buttonBarSidePortIncoming")];
    	buttonBarSideLandIncoming = yukon.Handedness.values()[savedInstanceState.getInt("buttonBarSideLandIncoming")];
    	increaseContrastIncoming = savedInstanceState.getBoolean("increaseContrastIncoming");
    	highVisibilityIncoming = savedInstanceState.getBoolean("highVisibilityIncoming");
    	hintMode = savedInstanceState.getInt("hintMode");
    	playHint = savedInstanceState.getBoolean("playHint");
    	dialogTheme =  savedInstanceState.getInt("dialogTheme");
    	transparent = savedInstanceState.getBoolean("transparent");
    	animatedMenus = savedInstanceState.getBoolean("animatedMenus");
    	cardSpacingPercent = savedInstanceState.getInt("cardSpacingPercent");
    	collapseCards = savedInstanceState.getBoolean("collapseCards");
    	helpSection = savedInstanceState.getInt("helpSection");
    }
    
	/**
	 * Walks the view tree depth-first. It clears each background's callback so the drawable no
	 * longer refers to its view, then empties each ViewGroup. Dialog dismiss listeners call it on
	 * their own content views.
	 */
	private void UnbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            UnbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView subclasses such as ListView throw UnsupportedOperationException from
	        // removeAllViews, so the exception is ignored and the walk continues with other
	        // branches.
	        try {
	        	((ViewGroup) view).removeAllViews();
	        } catch( UnsupportedOperationException e ) {
	        	//non-removable View
	        }
	    }
	}
	
	/**
	 * Click handler named from the layout XML. It leaves through the animated finish(), and
	 * onPause then saves the settings.
	 */
	public void closeOnClick(View v) {
		finish();
	}
	
	//Dialogs ***************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the managed-dialog API on showDialog after removeDialog. It returns null for
		// an unknown id.
		Dialog dlg = null;
		
		switch(id) {
		case DIALOG_DEMOMODE:
			dlg = CreateDemoModeDialog();
			break;
		case DIALOG_GAMEOPTIONS:
			dlg = CreateGameOptionsDialog();
			break;
		case DIALOG_SCORING:
			dlg = CreateScoringDialog();
			break;
		case DIALOG_AUTOPLAY:
			dlg = CreateAutoplayDialog();
			break;
		case DIALOG_HINTMODE:
			dlg = CreateHintModeDialog();
			break;
		case DIALOG_ABOUT:
			dlg = CreateAboutDialog();
			break;
		case DIALOG_BGTEXTURE:
			dlg = CreateBgTextureDialog();
			break;
		case DIALOG_BGCOLOR:
			dlg = CreateBgColorDialog();
			break;
		case DIALOG_CARDFACES:
			dlg = CreateCardFacesDialog();
			break;
		case DIALOG_CARDBACKS:
			dlg = CreateCardBacksDialog();
			break;
		case DIALOG_SCREENROTATION:
			dlg = CreateScreenRotationDialog();
			break;
		case DIALOG_CARDSPACING:
			dlg = CreateCardSpacingDialog();
			break;
		case DIALOG_HANDEDNESS:
			dlg = CreateHandednessDialog();
			break;
		case DIALOG_BUTTONBARSIDEPORT:
			dlg = CreateButtonBarSidePortDialog();
			break;
		case DIALOG_BUTTONBARSIDE:
			dlg = CreateButtonBarSideDialog();
			break;
		case DIALOG_RELEASENOTES:
			{
				// Full screen is switched off only while the shared release-notes dialog is built,
				// then restored, so the stored setting does not change.
				boolean temp = yukon.fullscreen;
				yukon.fullscreen = false;
				dlg = yukon.CreateReleaseNotesDialog(this);
				yukon.fullscreen = temp;
			}
			break;
		case DIALOG_MENUTHEME:
			dlg = CreateMenuThemeDialog();
			break;
		case DIALOG_SHOWCARDCOUNT:
			dlg = CreateShowCardCountDialog();
			break;
		case DIALOG_HELP:
			dlg = CreateHelpDialog();
			break;
        }
		
		return dlg;
	}
		
	//***********************************************************************
	private View demoModeView = null;

	/**
	 * Applies the inset border and theme colours to the demo notice. demoModeView must already be
	 * inflated. The neutral button is themed only inside the positive-button check, so the layout
	 * is assumed to have both buttons or neither.
	 */
	private void SetDemoModeTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

		TextView txt = demoModeView.findViewById(R.id.specialMsg);
		if (txt != null) txt.setTextColor(yukon.GetTextColor());

		Button btn = demoModeView.findViewById(R.id.btnPositive);
		if (btn != null) {
			btn.setBackgroundResource(yukon.GetButtonSelector());
		
			btn = demoModeView.findViewById(R.id.btnNeutral);
			btn.setBackgroundResource(yukon.GetButtonSelector());
		}
	}
	
	/**
	 * Builds the demo-mode notice as a plain Dialog with no title. It has a single OK button and
	 * cannot be closed by touching outside. Sound 17 plays on any dismissal.
	 */
	private Dialog CreateDemoModeDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into the root found in the current content view. For the dialog content the
		// view tree returned here is what matters.
		demoModeView = inflater.inflate(R.layout.specialmsg, (ViewGroup)findViewById(R.id.specialMsg_root));
		
		final Dialog dlg = new Dialog(this);
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(demoModeView);
		dlg.setCanceledOnTouchOutside(false);
		
		SetDemoModeTheme(dlg);
		
		TextView msgText = demoModeView.findViewById(R.id.specialMsg);
		msgText.setText(getString(R.string.DemoModeSettings));

		Button btnPositive = demoModeView.findViewById(R.id.btnPositive);
		Button btnNeutral = demoModeView.findViewById(R.id.btnNeutral);
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

		// Only the positive button is used for this notice, so the neutral one is removed from the
		// layout flow.
		btnNeutral.setVisibility(View.GONE);
		
		dlg.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				SoundManager.playSound(17);
			}
		});

		// The width is only known once the dialog is shown. The OK button is then set to half of
		// the content width minus 20dp; for example, a 600px view at 2x density gives (600 - 40) /
		// 2 = 280px.
		dlg.setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
		    	Button btnPositive = demoModeView.findViewById(R.id.btnPositive);
		    	if (btnPositive != null) {
		    		int dialogWidth = demoModeView.getWidth() - yukon.dp2px(20);
		    		ViewGroup.LayoutParams params = btnPositive.getLayoutParams();
		    		params.width = dialogWidth / 2;
		    		btnPositive.requestLayout();
		    	}
			}
		});

		return dlg;
	}
	
	/**
	 * Persists yukon's settings to "yukonPrefs" and ends with commit(). The values written outside
	 * the demo check (autoplay, single tap, colours, hints, handedness, sound) are saved in every
	 * build. The demo build skips everything inside the check, including the rule and appearance
	 * options it greys out.
	 */
	private void SaveSettings() {
		SharedPreferences prefs = getSharedPreferences("yukonPrefs", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		// True if anything forced a rebuild during this visit or any snapshot value differs from
		// yukon now. For example, toggling full screen on and back off leaves fullscreenIncoming
		// equal to yukon.fullscreen, so that toggle alone does not mark the layout as changed.
		prefsEditor.putBoolean("layoutChanged", yukon.rebuild || fullscreenIncoming != yukon.fullscreen ||
			buttonBarSidePortIncoming != yukon.buttonBarSidePort || buttonBarSideLandIncoming != yukon.buttonBarSideLand ||
			increaseContrastIncoming != yukon.increaseContrast || highVisibilityIncoming != yukon.highVisibility);
		prefsEditor.putBoolean("autoplay", yukon.autoPlay);
        prefsEditor.putBoolean("automove", yukon.autoMove);
		prefsEditor.putBoolean("automaxpoints", yukon.autoMaxPoints);
		prefsEditor.putBoolean("singleTap", yukon.singleTap);
		// One key per background, "bgColor0", "bgColor1" and so on. The number of keys follows the
		// length of the _bgColors array.
		for(int i = 0; i < yukon._bgColors.length; i++) prefsEditor.putInt("bgColor" + i, yukon._bgColors[i]);
		prefsEditor.putBoolean("visualHints", yukon.visualHints);	
		prefsEditor.putInt("handedness", yukon.handedness.ordinal());
		prefsEditor.putBoolean("enableSound", yukon.enableSound);
		
		if (yukon.app_type != yukon.AppType.YukonGoldDemo) {
			// The game type is stored by enum name, while the other enums here are stored by
			// ordinal.
			prefsEditor.putString("gameType", yukon.gameType.name());
	        prefsEditor.putInt("doubleKlondikeStockCards", yukon.doubleKlondikeStockCards);
	        prefsEditor.putInt("canfieldStockCards", yukon.canfieldStockCards);
	        prefsEditor.putInt("klondikeStockCards", yukon.klondikeStockCards);
	        prefsEditor.putBoolean("vegas", yukon.vegas);
	        prefsEditor.putInt("fortyThievesVariant", yukon.fortyThievesVariant.ordinal());
	        prefsEditor.putInt("spiderSuits", yukon.spiderSuits);     
	        prefsEditor.putBoolean("relaxedFreeCell", yukon.relaxedFreeCell);
			prefsEditor.putInt("scoring", yukon.scoring.ordinal());
			prefsEditor.putBoolean("strictStats", yukon.strictStats);
	        prefsEditor.putBoolean("testForNoMoves", yukon.testForNoMoves);
	        prefsEditor.putBoolean("scanStockAndWaste", yukon.scanStockAndWaste);
	        prefsEditor.putBoolean("foundationsInPlay", yukon.foundationsInPlay);
			prefsEditor.putInt("hintMode", yukon.hintMode);
			prefsEditor.putBoolean("playHint", yukon.playHint);
	        prefsEditor.putInt("background", yukon._currentBackground);
	        prefsEditor.putInt("cardFaces", yukon.cardFaces.ordinal());
	        prefsEditor.putInt("cardBacks", yukon.cardBackImageIndex);
	        prefsEditor.putInt("dialogTheme", yukon.dialogTheme);
	        prefsEditor.putBoolean("transparent", yukon.transparent);
	        prefsEditor.putBoolean("increaseContrast", yukon.increaseContrast);
	        prefsEditor.putBoolean("animatedMenus", yukon.animatedMenus);
	        prefsEditor.putBoolean("highVisibility", yukon.highVisibility);
	        prefsEditor.putInt("orientation", yukon.orientation.ordinal());
	        prefsEditor.putBoolean("fullscreen", yukon.fullscreen);
	        prefsEditor.putInt("cardSpacing", yukon.cardVSpacing);
	        prefsEditor.putBoolean("showCardCount", yukon.showCardCount);
	        prefsEditor.putBoolean("showCardCountOnStock", yukon.showCardCountOnStock);
	        prefsEditor.putBoolean("collapseCards", yukon.collapseCards);
	        prefsEditor.putInt("animDuration", yukon.animDuration);
			prefsEditor.putBoolean("playAnimations", yukon.playAnimations);
			prefsEditor.putInt("buttonBarSidePort", yukon.buttonBarSidePort.ordinal());
			prefsEditor.putInt("buttonBarSide", yukon.buttonBarSideLand.ordinal());
			prefsEditor.putBoolean("showGameName", yukon.showGameName);
			prefsEditor.putBoolean("showSoundIcon", yukon.showSoundIcon);
			prefsEditor.putBoolean("playSlideSound", yukon.playSlideSound);
		}

		// Marks that the settings screen has been visited.
		prefsEditor.putBoolean("calledSettings", true);
		prefsEditor.putBoolean("restoreGame", !yukon.needNewDeal);

		// commit() writes synchronously, so the values are on disk before onPause returns.
		prefsEditor.commit();
	}

	/**
	 * Builds "Version x.y", with the demo label appended in the demo build. Any failure in the
	 * package lookup leaves the empty string.
	 */
	private String GetVersionString() {
		String version = "";
	    
    	try {
    	    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
    	    version = getString(R.string.Version) + " " + pInfo.versionName;
    	    
	        if (yukon.app_type == yukon.AppType.YukonGoldDemo) version += " " + getString(R.string.Demo);
    	} catch (Exception e) {}

    	return version;
	}
	
	/**
	 * Starts the game activity by class name and then closes this one. If the launch fails, the
	 * error is ignored and the screen still finishes.
	 */
	private void EndActivity() {
       	try {
            Intent iMain = new Intent(Intent.ACTION_VIEW);
            iMain.setClassName(this, "com.elravo.yukongold.YukonGame");
            startActivity(iMain);
    	}
    	catch(Exception e) {}

		finish();
	}
		
	
	
	/**
	 * Restyles a standard AlertDialog: touches outside do not close it, the title and custom
	 * panels get transparent backgrounds, and the title divider and button panel are hidden. The
	 * panels are found by reading internal framework id fields through reflection.
	 */
	public static void InitAlertDialog(AlertDialog dlg) {
		int containerId = 0; 
		   
		dlg.setCanceledOnTouchOutside(false);

		// A failed lookup is ignored, and a missing view is skipped by the null check, so the
		// dialog keeps its default look on platforms without these ids.
		try { containerId = (Integer)Class.forName("com.android.internal.R$id").getField("topPanel").get(null); } catch (Exception e) {}
		View container = dlg.findViewById(containerId);
		if (container != null) container.setBackgroundColor(Color.TRANSPARENT);
		
		try { containerId = (Integer)Class.forName("com.android.internal.R$id").getField("titleDivider").get(null); } catch (Exception e) {}
		container = dlg.findViewById(containerId);
		if (container != null) container.setVisibility(View.GONE);
    	
		try { containerId = (Integer)Class.forName("com.android.internal.R$id").getField("customPanel").get(null); } catch (Exception e) {}
		container = dlg.findViewById(containerId);
		if (container != null) container.setBackgroundColor(Color.TRANSPARENT);
		
		try { containerId = (Integer)Class.forName("com.android.internal.R$id").getField("buttonPanel").get(null); } catch (Exception e) {}
		container = dlg.findViewById(containerId);
		if (container != null) container.setVisibility(View.GONE);
	}

	/**
	 * Extends InitAlertDialog for list pickers. The list gets a transparent background, no
	 * dividers, scrollbars, fading edges or overscroll, and the themed selector. The item at
	 * position is then selected, and the window is narrowed.
	 */
	private static void InitListViewAlertDialog(final AlertDialog dlg, final int position) {
		InitAlertDialog(dlg);
		
		// The list's parent container is cleared as well, so the themed window border shows
		// through around the list.
		ViewGroup view = (ViewGroup)dlg.getListView().getParent();
		view.setBackgroundColor(Color.TRANSPARENT);	    		

		dlg.getListView().setFocusable(false);
		dlg.getListView().setFocusableInTouchMode(false);
		dlg.getListView().setDivider(null);
		dlg.getListView().setVerticalScrollBarEnabled(false);
		dlg.getListView().setVerticalFadingEdgeEnabled(false);
		if (yukon.isGingerbread) yukon.HoneycombHelper.SetOverScrollMode(dlg.getListView(), View.OVER_SCROLL_NEVER);
		dlg.getListView().setSelector(yukon.GetListItemSelector());
		dlg.getListView().clearFocus();
		// Selection is posted to run after the pending layout pass, so setSelection works on a
		// list that has its items. Touch focus is requested first so that the selected row shows
		// as highlighted.
		dlg.getListView().post(new Runnable() {
			@Override
			public void run() {
				dlg.getListView().requestFocusFromTouch();
				dlg.getListView().setSelection(position);
				dlg.getListView().requestFocus();
			}
		});
		
        // The width is left as it is on the Kindle Fire flag. Elsewhere it becomes 80% of the
        // shorter screen side above 320px, or the full side otherwise.
        if (!yukon.kindleFire) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dlg.getWindow().getAttributes());
            int minWidth = Math.min(yukon.screenHeight, yukon.screenWidth);
            // For example, a 720x1280 screen gives minWidth 720, so the dialog is 576px wide. A
            // 320x480 screen keeps all 320px.
            if (minWidth > 320) {
            	params.width = (int)(minWidth * 0.8f); 
            } else {
            	params.width = minWidth; 
            }
            dlg.getWindow().setAttributes(params);
        }
	}
	
	/**
	 * Resource-id overloads for an existing dialog. They resolve the string through the static
	 * context.
	 */
	public static void SetAlertDialogTitle(AlertDialog dlg, int id) {
		SetAlertDialogTitle(dlg, context.getString(id));
	}

	/**
	 * Inflates the shared dialog title layout, sets the text in the theme's title colour, and
	 * installs it as the custom title. The TextView is returned so a caller can change it later;
	 * it is null if the layout lacks alertTitle.
	 */
	private static TextView SetAlertDialogTitle(AlertDialog dlg, String title) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = vi.inflate(R.layout.dialogtitle, null);
        TextView titleText = titleView.findViewById(R.id.alertTitle);
        if (titleText != null) {
        	titleText.setText(title);
        	titleText.setTextColor(yukon.GetTitleColor());
        }
        
        dlg.setCustomTitle(titleView);
        
		return titleText; 
	}
  
	/**
	 * Same as the dialog overloads, but installs the title on a Builder before the dialog is
	 * created.
	 */
	public static void SetAlertDialogTitle(AlertDialog.Builder builder, int id) {
		SetAlertDialogTitle(builder, context.getString(id));
	}

	private static TextView SetAlertDialogTitle(AlertDialog.Builder builder, String title) {
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = vi.inflate(R.layout.dialogtitle, null);
        TextView titleText = titleView.findViewById(R.id.alertTitle);
        if (titleText != null) {
        	titleText.setText(title);
        	titleText.setTextColor(yukon.GetTitleColor());
        }
        
        builder.setCustomTitle(titleView);
        
		return titleText; 
	}
  
    /**
     * List adapter for the picker dialogs. The row whose index equals pos.GetPosition() gets the
     * selected background and all others the normal one, so the highlight follows whatever value
     * pos reads when rows are drawn.
     */
    private ArrayAdapter<String> CreateListArrayAdapter(String[] items, final ListArrayAdapterPosition pos) {
    	return new ArrayAdapter<String>(context, R.layout.listitem, items) {
	    	@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	    		View v = convertView;
	    		if (v == null) {
	    			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			v = vi.inflate(R.layout.listitem, null);
	    		}
    			TextView label = v.findViewById(R.id.listitem_text);
				// GetPosition is called for every row drawn, so after a value changes,
				// notifyDataSetChanged is enough to move the highlight.
				if (pos.GetPosition() == position) label.setBackgroundResource(yukon.GetListItemSelectedDrawable());
				else label.setBackgroundResource(yukon.GetListItemNormalDrawable());
	    		label.setText(this.getItem(position));
	    		label.setTextColor(yukon.GetTextColor());
	    		label.setGravity(Gravity.CENTER);
	    		
	    		return v;
	    	}
		};
    }

    /**
     * Same as CreateListArrayAdapter, but colours and backgrounds come from the staged dialogTheme
     * rather than yukon's theme, so the menu-theme list previews the theme being picked.
     */
    private ArrayAdapter<String> CreateMenuThemeListArrayAdapter(String[] items, final ListArrayAdapterPosition pos) {
    	return new ArrayAdapter<String>(context, R.layout.listitem, items) {
	    	@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	    		View v = convertView;
	    		if (v == null) {
	    			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			v = vi.inflate(R.layout.listitem, null);
	    		}
    			TextView label = v.findViewById(R.id.listitem_text);
				if (pos.GetPosition() == position) label.setBackgroundResource(yukon.GetListItemSelectedDrawable(dialogTheme));
				else label.setBackgroundResource(yukon.GetListItemNormalDrawable(dialogTheme));
	    		label.setText(this.getItem(position));
	    		label.setTextColor(yukon.GetTextColor(dialogTheme));
	    		label.setGravity(Gravity.CENTER);
	    		
	    		return v;
	    	}
		};
    }
    
    /**
     * Supplies the current index for an adapter's highlight. The base class always returns 0, and
     * each picker overrides GetPosition to read the state it edits.
     */
    private class ListArrayAdapterPosition {
    	public int GetPosition() {return 0;}
    }
    
	/**
	 * The three help buttons differ only in helpSection (0 game, 1 display, 2 sound).
	 * CreateHelpDialog reads it to choose the page anchor.
	 */
	public void helpGameOnClick(View v) {
		helpSection = 0;
    	removeDialog(DIALOG_HELP);
    	showDialog(DIALOG_HELP);
		SoundManager.playSound(16);
	}
    
	public void helpDisplayOnClick(View v) {
		helpSection = 1;
    	removeDialog(DIALOG_HELP);
    	showDialog(DIALOG_HELP);
		SoundManager.playSound(16);
	}
    
	public void helpSoundOnClick(View v) {
		helpSection = 2;
    	removeDialog(DIALOG_HELP);
    	showDialog(DIALOG_HELP);
		SoundManager.playSound(16);
	}
   
	//***********************************************************************
	private static int helpSection = 0;
	/**
	 * helpSection above is static and saved in the instance state, so a rebuilt help dialog opens
	 * at the same anchor. helpView holds the inflated help layout, which the theme and show
	 * helpers search.
	 */
	private View helpView = null;
	
	/**
	 * Needs helpView to be inflated already. Only the OK button is themed; the web content keeps
	 * its own styling.
	 */
	private void SetHelpTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

		Button btn = helpView.findViewById(R.id.btnOK);
		if (btn != null) btn.setBackgroundResource(yukon.GetButtonSelector());
	}
	
	/**
	 * Full-screen help dialog that shows a bundled HTML page in a WebScrollerView, jumping to the
	 * anchor chosen by helpSection.
	 */
	private Dialog CreateHelpDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		helpView = inflater.inflate(R.layout.help, (ViewGroup)findViewById(R.id.help_root));
		
		WebScrollerView helpText = helpView.findViewById(R.id.help_text);
		if (helpText != null) {
	    	helpText.setWebViewClient(new yukon.WebClient());
	    	// Any other helpSection value loads nothing.
	    	switch(helpSection) {
	    	case 0:
	    		helpText.loadUrl("file:///android_res/drawable/help_settings.html");
	    		break;
	    	case 1:
	    		helpText.loadUrl("file:///android_res/drawable/help_settings.html#display");
	    		break;
	    	case 2:
	    		helpText.loadUrl("file:///android_res/drawable/help_settings.html#sound");
	    		break;
	    	}
		}
	   	
    	final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        yukon.SetFullScreen(dlg.getWindow());
		dlg.setContentView(helpView);
		dlg.setCanceledOnTouchOutside(false);
	
		SetHelpTheme(dlg);
	
	    // API 11 to 18 use software rendering for the help view, as the settings scroller does for
	    // 11 to 15.
	    if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 18) {
	    	yukon.HoneycombHelper.SetSoftwareRendering(helpText);
	    }
	    if (helpText != null) {
			// On API 11 and later the web view gets an almost transparent black (alpha 1) rather
			// than fully transparent, so the dialog border shows behind the text.
			if (Build.VERSION.SDK_INT >= 11) helpText.setBackgroundColor(Color.argb(0x01, 0, 0, 0));
			else helpText.setBackgroundColor(Color.TRANSPARENT);
	    }

	    Button btnOK = helpView.findViewById(R.id.btnOK);
	    if (btnOK != null) {
	    	btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
	    }
	
    	dlg.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				SoundManager.playSound(17);
			}
		}); 
       
    	// On Pie flags, create() builds the window straight away so the layout can be adjusted
    	// before showing. Earlier versions wait for the show callback.
    	if (yukon.isPie) {
			dlg.create();
    		HelpDialogOnShow(dlg);
    	}
    	else {
    		dlg.setOnShowListener(new OnShowListener() {
    			public void onShow(DialogInterface dialog) {
    				HelpDialogOnShow(dlg);
    			}
    		});
    	}

		return dlg;
	}
	
	/**
	 * Hides the internal title panel, found through reflection, and stretches the window to match
	 * the parent in both directions. The window manager check skips setLayout on a window that is
	 * not yet attached.
	 */
	private void HelpDialogOnShow(Dialog dlg) {
		int titleContainerId = 0; 

		try { titleContainerId = (Integer)Class.forName("com.android.internal.R$id").getField("topPanel").get(null); } catch (Exception e) {}
		View title = dlg.findViewById(titleContainerId);
		if (title != null) title.setVisibility(View.GONE);

		Window wnd = dlg.getWindow();
		if (wnd != null && wnd.getWindowManager() != null) {
			try { wnd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); } catch (Exception e) {}
		}
	}
	
	//***********************************************************************
	public void gameOptionsOnClick(View v) {
		// Same open pattern as every picker: discard the cached dialog, build a new one, then play
		// sound 16.
		removeDialog(DIALOG_GAMEOPTIONS);
		showDialog(DIALOG_GAMEOPTIONS);
		SoundManager.playSound(16);
	}
	   
    /**
     * Lists the current game's option labels. Picking one stores its index, repaints the options
     * and autoplay rows, and forces a new deal, since the rules have changed.
     */
    private Dialog CreateGameOptionsDialog() {
        List<String> items = yukon.GetGameOptions();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.GameSpecificOptions);

		// The highlight comes from GameOptionsAdapterPosition, which reads yukon's index live, so
		// it matches the value passed to InitListViewAlertDialog.
		builder.setAdapter(CreateListArrayAdapter((String[])items.toArray(), new GameOptionsAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	SoundManager.playSound(18);
		    	yukon.SetGameOptionsIndex(item);
		    	
		    	SetGameOptionsSample();
		        // Maximum-points autoplay exists only for non-Vegas Klondike. A switch to any
		        // other game or to Vegas clears it before the autoplay row is repainted.
		        if (yukon.gameType != yukon.GameType.Klondike || yukon.vegas) yukon.autoMaxPoints = false;
		        SetAutoplaySample();
	        	// A changed option takes effect only in a new deal; SaveSettings stores this as
	        	// restoreGame = false.
	        	yukon.needNewDeal = true;
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		// Both branches run InitListViewAlertDialog once the dialog's views exist: straight away
		// after create() on Pie flags, or from the show callback otherwise.
		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.GetGameOptionsIndex());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.GetGameOptionsIndex());
				}
			});
		}

		return dlg;
    }
    
    /**
     * Reads the current index each time a row is drawn. A negative index matches no row, so
     * nothing is highlighted.
     */
    private class GameOptionsAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.GetGameOptionsIndex();}
    }
    
	public void scoringOnClick(View v) {
		removeDialog(DIALOG_SCORING);
		showDialog(DIALOG_SCORING);
		SoundManager.playSound(16);
	}
	   
    /**
     * Three scoring choices whose list index is used directly as the Scoring ordinal when one is
     * picked.
     */
    private Dialog CreateScoringDialog() {
		String[] items = {getString(R.string.None), getString(R.string.TimedGame), getString(R.string.TimeAttack)};

		int scoring = yukon.scoring.ordinal();
		// Only the local copy is clamped. Any ordinal beyond the list is treated as TimedGame
		// here; yukon.scoring keeps its value.
		if (scoring >= items.length) scoring = yukon.Scoring.TimedGame.ordinal();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.Scoring);

		builder.setAdapter(CreateListArrayAdapter(items, new ScoringAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	SoundManager.playSound(18);
		    	// The item index maps straight onto Scoring.values(), so the item order must match
		    	// the enum's first three constants. A scoring change also forces a new deal.
		    	yukon.scoring = yukon.Scoring.values()[item];

		    	SetScoringSample();
	        	yukon.needNewDeal = true;
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.scoring.ordinal());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.scoring.ordinal());
				}
			});
		}

		return dlg;
    }
    
    /**
     * Highlights the row whose index equals the current scoring ordinal.
     */
    private class ScoringAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.scoring.ordinal();}
    }
    
	public void autoplayOnClick(View v) {
    	removeDialog(DIALOG_AUTOPLAY);
    	showDialog(DIALOG_AUTOPLAY);
		SoundManager.playSound(16);
	}
	   
    /**
     * Maps the three yukon flags autoPlay, autoMove and autoMaxPoints onto one list choice. The
     * fourth choice, maximum points, is offered only in non-Vegas Klondike.
     */
    private Dialog CreateAutoplayDialog() {
    	String[] items;
    	
		// In other games the list stops at "play available cards", so index 3 cannot be picked
		// there.
		if (yukon.gameType == yukon.GameType.Klondike && !yukon.vegas) {
			items = new String[]{getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards), getString(R.string.PlayForMaximumPoints)};
		} else {
			items = new String[]{getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards)};
		}
		
		// Priority order: max points (only where offered), then autoMove, then autoPlay. For
		// example, autoMove true with autoMaxPoints true in a Vegas game gives index 2.
		int autoplay = 0;
	    if (yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas) {
	    	autoplay = 3;
	    } else {
			if (yukon.autoMove) {
				autoplay = 2;
			} else {
				if (yukon.autoPlay) {
					autoplay = 1;
				}
			}
	    }
	    final int autoplayOrd = autoplay;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.Autoplay);

    	builder.setAdapter(CreateListArrayAdapter(items, new AutoplayAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	SoundManager.playSound(18);
	
		    	// The item index sets all three flags together: 0 clears them, 1 sets play only, 2
		    	// sets play and move, 3 sets all three.
		    	switch(item) {
		    	case 0: //None
			        yukon.autoPlay = false;
			        yukon.autoMove = false;
			        yukon.autoMaxPoints = false;
		    		break;
		    	case 1: //AutomaticallyPlay
	                yukon.autoPlay = true;
	                yukon.autoMove = false;
	                yukon.autoMaxPoints = false;
		    		break;
		    	case 2: //PlayAvailableCards
	                yukon.autoPlay = true;
	                yukon.autoMove = true;
	                // Choosing index 2 clears max points only in non-Vegas Klondike. In other
	                // games autoMaxPoints keeps its previous value here.
	                if (yukon.gameType == yukon.GameType.Klondike && !yukon.vegas) yukon.autoMaxPoints = false;
		    		break;
		    	case 3: //PlayForMaximumPoints
	                yukon.autoPlay = true;
	                yukon.autoMove = true;
	                yukon.autoMaxPoints = true;
		    		break;
		    	}

		        SetAutoplaySample();

		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, autoplayOrd);
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, autoplayOrd);
				}
			});
		}

		return dlg;
    }
    
    /**
     * The same priority as the local autoplay value, except that index 2 needs both autoPlay and
     * autoMove. autoMove alone falls through to 1 or 0.
     */
    private class AutoplayAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {
    		return yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas ? 3 : yukon.autoPlay && yukon.autoMove ? 2 : yukon.autoPlay ? 1 : 0;
    	}
    }

	/**
	 * Each checkbox row has two handlers. A row click flips the yukon flag and repaints the row so
	 * its checkbox follows; a direct checkbox click copies the checkbox's new state. The pattern
	 * repeats for every checkbox setting below.
	 */
	public void singleTapOnClick(View v) {
		SoundManager.playSound(18);
		yukon.singleTap = !yukon.singleTap;
		SetSingleTap();
	}

	/**
	 * The checkbox has already toggled itself, so its state is copied with no repaint.
	 */
	public void chkSingleTapOnClick(View v) {
		SoundManager.playSound(18);
		yukon.singleTap = ((CheckBox)v).isChecked();
	}

	public void testForNoMovesOnClick(View v) {
		SoundManager.playSound(18);
		yukon.testForNoMoves = !yukon.testForNoMoves;
		SetTestForNoMoves();
	}

	public void chkTestForNoMovesOnClick(View v) {
		SoundManager.playSound(18);
		yukon.testForNoMoves = ((CheckBox)v).isChecked();
	}

	public void scanStockAndWasteOnClick(View v) {
		SoundManager.playSound(18);
		yukon.scanStockAndWaste = !yukon.scanStockAndWaste;
		SetScanStockAndWaste();
	}

	public void chkScanStockAndWasteOnClick(View v) {
		SoundManager.playSound(18);
		yukon.scanStockAndWaste = ((CheckBox)v).isChecked();
	}

	public void foundationsInPlayOnClick(View v) {
		SoundManager.playSound(18);
		yukon.foundationsInPlay = !yukon.foundationsInPlay;
		SetFoundationsInPlay();
	}

	public void chkFoundationsInPlayOnClick(View v) {
		SoundManager.playSound(18);
		yukon.foundationsInPlay = ((CheckBox)v).isChecked();
	}

	public void hintModeOnClick(View v) {
		removeDialog(DIALOG_HINTMODE);
		showDialog(DIALOG_HINTMODE);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private int hintMode = 1;
	/**
	 * The hint dialog's staged values. hintMode above is the list index (0 display, 1 cycle) and
	 * playHint the checkbox. They come from yukon in onCreate or the bundle, change while the
	 * dialog is open, and are written to yukon only by OK.
	 */
	private boolean playHint = true;
	private ArrayAdapter<String> hintModeAdapter = null;
	private View hintModeView = null;
	
	/**
	 * Needs hintModeView to be inflated already. The checkbox tag is set to the dialog theme, as
	 * in every themed checkbox here.
	 */
	private void SetHintModeTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
		TextView txt = hintModeView.findViewById(R.id.title);
		txt.setTextColor(yukon.GetTitleColor());

		ListView list = hintModeView.findViewById(R.id.hintMode);
		list.setSelector(yukon.GetListItemSelector());
		
		CheckBox chk = hintModeView.findViewById(R.id.setChkPlayHint);
        chk.setTag(dialogTheme);
		chk.setTextColor(yukon.GetTextColor());
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
					
		Button btn = hintModeView.findViewById(R.id.btnOK);
		btn.setBackgroundResource(yukon.GetButtonSelector());
	}
	
	/**
	 * Hint settings dialog with a two-row single-choice list and a play-hint checkbox. Changes
	 * stay in the staged fields until OK copies them into yukon; cancel resets them from yukon.
	 */
	private Dialog CreateHintModeDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hintModeView = inflater.inflate(R.layout.hint_action, (ViewGroup)findViewById(R.id.hm_root));

		final Dialog dlg = new Dialog(this);
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dlg.setContentView(hintModeView);
		dlg.setCanceledOnTouchOutside(false);
		
		SetHintModeTheme(dlg);
		
        // Same sizing rule as InitListViewAlertDialog: 80% of the shorter screen side above 320px,
        // otherwise the whole side. Here the window attributes are changed in place.
        int minWidth = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (minWidth > 320) {
            dlg.getWindow().getAttributes().width = (int)(minWidth * 0.8f); 
        } else {
            dlg.getWindow().getAttributes().width = minWidth;
        }
	
		String[] items = {getString(R.string.DisplayHint), getString(R.string.CycleThroughHints)};
		ListView list = hintModeView.findViewById(R.id.hintMode);				
		// HintModeAdapterPosition reads the staged hintMode, so the highlight follows clicks
		// inside the dialog before anything is committed.
		hintModeAdapter = CreateListArrayAdapter(items, new HintModeAdapterPosition());
		list.setAdapter(hintModeAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		list.setFocusable(false);
		list.setFocusableInTouchMode(false);
		list.setDivider(null);
		list.setVerticalScrollBarEnabled(false);
		list.setVerticalFadingEdgeEnabled(false);
		if (yukon.isGingerbread) yukon.HoneycombHelper.SetOverScrollMode(list, View.OVER_SCROLL_NEVER);
		list.requestFocusFromTouch();

		// A click only changes the staged value and redraws the rows. yukon.hintMode is untouched
		// until OK.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	            SoundManager.playSound(18);
	            
				hintMode = position;
				
	    		hintModeAdapter.notifyDataSetChanged();
	    	}
		});
		
		// The checkbox starts from yukon.playHint, not from the staged copy, and writes into the
		// staged copy.
		CheckBox chkPlay = hintModeView.findViewById(R.id.setChkPlayHint);
		chkPlay.setChecked(yukon.playHint);
		chkPlay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				playHint = arg0.isChecked();				
			}
		});
		
		Button btnOK = hintModeView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
    	    	SoundManager.playSound(18);
    	    	
	    	    // Commits both staged values and repaints the hint row, which reads
	    	    // yukon.hintMode.
	    	    yukon.hintMode = hintMode;
	    	    yukon.playHint = playHint;
	            SetHintModeSample();

				dlg.dismiss();
			}
		});
		
    	// Cancel resets the staged values, so the next opening starts from the committed ones.
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    			hintMode = yukon.hintMode;
    			playHint = yukon.playHint;
    		}
    	});

    	// Once the layout has a width, the OK button is set to half of the content width minus
    	// 20dp, and the list scrolls to the committed hint mode.
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
		    	Button btnOK = hintModeView.findViewById(R.id.btnOK);
		    	if (btnOK != null) {
		    		int dialogWidth = hintModeView.getWidth() - yukon.dp2px(20);
		    		ViewGroup.LayoutParams params = btnOK.getLayoutParams();
		    		params.width = dialogWidth / 2;
		    		btnOK.requestLayout();
		    	}

		    	ListView list = hintModeView.findViewById(R.id.hintMode);
			    if (list != null) list.smoothScrollToPosition(yukon.hintMode);
    		}
    	});

		return dlg;
	}
	
    /**
     * Reads the staged field, unlike most pickers, which read yukon directly.
     */
    private class HintModeAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return hintMode;}
    }

	public void strictStatsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.strictStats = !yukon.strictStats;
		SetStrictStats();
	}

	public void chkStrictStatsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.strictStats = ((CheckBox)v).isChecked();
	}

	public void aboutOnClick(View v) {
		removeDialog(DIALOG_ABOUT);
		showDialog(DIALOG_ABOUT);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private View aboutView = null;
	
	/**
	 * Themes the about view's title, both text lines and the two buttons. aboutView must be
	 * inflated first.
	 */
	private void SetAboutTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
		TextView txt = aboutView.findViewById(R.id.title);
		txt.setTextColor(yukon.GetTitleColor());

		TextView txt1 = aboutView.findViewById(R.id.message);
		txt1.setTextColor(yukon.GetTextColor());

		TextView txt2 = aboutView.findViewById(R.id.elravo);
		txt2.setTextColor(yukon.GetTextColor());

		Button btn = aboutView.findViewById(R.id.btnOK);
		btn.setBackgroundResource(yukon.GetButtonSelector());
		
		btn = aboutView.findViewById(R.id.btnNeutral);
		btn.setBackgroundResource(yukon.GetButtonSelector());
	}
	
	private Dialog CreateAboutDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aboutView = inflater.inflate(R.layout.about, (ViewGroup)findViewById(R.id.about_root));

		final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dlg.setContentView(aboutView);
		dlg.setCanceledOnTouchOutside(false);

		SetAboutTheme(dlg);

		int minWidth = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (minWidth > 320) {
            dlg.getWindow().getAttributes().width = (int)(minWidth * 0.8f); 
        } else {
            dlg.getWindow().getAttributes().width = minWidth;
        }

		TextView title = aboutView.findViewById(R.id.title);
		// Two leading spaces separate the icon from the name, and names shorter than 12 characters
		// get twelve trailing spaces.
		String app_name = "  " + yukon.app_name;
		if (yukon.app_name.length() < 12) app_name += "            ";
		title.setText(app_name);
		title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(yukon.app_icon), null, null, null);
		TextView message = aboutView.findViewById(R.id.message);
		String copyright = getString(R.string.Copyright);
		message.setText(GetVersionString() + "\n" +
				copyright + "\u00A0\u00A9" + "2009-2021\n" +
				"Acme Card Works");

		Button btnOK = aboutView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
		    	SoundManager.playSound(17);
				dlg.dismiss();
			} 
		});

		// Dismisses the about dialog before showing release notes, so the two never stack.
		Button btnNeutral = aboutView.findViewById(R.id.btnNeutral);
		btnNeutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
		    	SoundManager.playSound(18);
		    	
				dlg.dismiss();
				removeDialog(DIALOG_RELEASENOTES);
				showDialog(DIALOG_RELEASENOTES);
			} 
		});

		dlg.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SoundManager.playSound(17);
			}
		});

		// Releases the about view's drawables on every dismissal. The next opening inflates a new
		// view anyway.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
				UnbindDrawables(aboutView);
			}
		});

		return dlg;
	}
	
	public void bgTextureOnClick(View v) {
    	removeDialog(DIALOG_BGTEXTURE);
    	showDialog(DIALOG_BGTEXTURE);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private FrameLayout bgFrame = null;
	/**
	 * bgFrame holds the horizontal scroller and two arrow images. bgView is the scroller;
	 * SetDlgTextureSample looks up background cells in it by tag.
	 */
	private HorizontalScrollerView bgView = null;

	/**
	 * Horizontal strip of background textures, one cell per background index, each tagged with its
	 * index. Tapping a cell makes it current, repaints the texture and colour rows, re-enables the
	 * colour row, and marks the layout for rebuild.
	 */
	private Dialog CreateBgTextureDialog() {
		final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        bgView = new HorizontalScrollerView(this);
        
        bgFrame = new FrameLayout(this);
        bgFrame.addView(bgView);
        
        int padding = yukon.dp2px(10);
        bgFrame.setPadding(padding, padding, padding, padding);
        
        // The left and right arrow images start invisible with the ids scrollerStart and
        // scrollerEnd. The show callback pads them so they sit at the edges, centred vertically.
        ImageView scroll = new ImageView(this);
        scroll.setId(R.id.scrollerStart);
        scroll.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        scroll.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll.setLayoutParams(sparams); 
        bgFrame.addView(scroll);

        ImageView scroll1 = new ImageView(this);
        scroll1.setId(R.id.scrollerEnd);
        scroll1.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        scroll1.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll1.setLayoutParams(sparams1); 
        bgFrame.addView(scroll1);
        
        LinearLayout container = new LinearLayout(this);
        container.setGravity(Gravity.FILL_HORIZONTAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        
        // Cell image size is 0.75 inch but at least 128px. For example, at 320 dpi that is
        // max(128, 240) = 240px, and at 120 dpi the 128px minimum applies.
        int w = Math.max(128, (int)(0.75 * yukon.dpi));
       	
        bgView.addView(container);

        // Cell padding is a tenth of an inch, so each cell takes w + 2p; for example 240 + 64 =
        // 304px at 320 dpi.
        int p = yukon.dpi / 10;
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, w);
		for(int i = 0; i < yukon._backgroundCount; i++) {
            final LinearLayout imgContainer = new LinearLayout(this);
            imgContainer.setOrientation(LinearLayout.VERTICAL);
            imgContainer.setPadding(p, p, p, p);
            imgContainer.setBackgroundResource(yukon.GetMenuItemSelector());
            // The tag is the background index. The click handler reads it back, and
            // SetDlgTextureSample finds the cell by it.
            imgContainer.setTag(i);
            imgContainer.setClickable(true);
            
            imgContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	    	    	SoundManager.playSound(18);
	    	    	
					// The colour row is re-enabled here, since a new texture has its own colour
					// entry.
					yukon._currentBackground = (Integer)v.getTag();
					SetTextureSample();
					SetColorSample();
					EnableDemoItem(R.id.bgColor, true);
					yukon.rebuild = true;
					
					dlg.dismiss();
				}
				
			});

            ImageView img = new ImageView(this);
            img.setLayoutParams(params);
            img.setScaleType(ScaleType.FIT_CENTER);
            imgContainer.addView(img);
            
            TextView label = new TextView(this);
            label.setText(yukon._bgTextures[i]);
            label.setTextColor(yukon.GetTextColor());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.smallText));
            label.setGravity(Gravity.CENTER);
            imgContainer.addView(label);
            
            container.addView(imgContainer);
		}
		
		// Loads every cell image and marks the current background as selected. The cells must all
		// be added first, because the lookup is by tag.
		SetDlgTextureSamples(yukon._currentBackground);

		dlg.setContentView(bgFrame);
		dlg.setCanceledOnTouchOutside(false);
		
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});
    	
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
		    	UnbindDrawables(bgFrame);
			}
		});
		
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
    			//Center left/right scroller images
    			try {
	    			View scroll = bgFrame.findViewById(R.id.scrollerStart);
			        // Arrows are centred vertically and the end arrow is pushed right by left
			        // padding. Any failure while measuring is ignored and the arrows stay where
			        // they are.
			        int topPad = (bgView.getHeight() - scroll.getHeight()) / 2;
			        scroll.setPadding(0, topPad, 0, 0);
			        
	    			scroll = bgFrame.findViewById(R.id.scrollerEnd);
			        scroll.setPadding(bgView.getWidth() - scroll.getWidth(), topPad, 0, 0);
    			} catch(Exception e) {}

    	        int w = Math.max(128, (int)(0.75 * yukon.dpi));
    	        int p = yukon.dpi / 10;
    	        int width = bgView.getWidth();
    	        // Centres the current cell. For example, at 320 dpi (cell 304px) in a 600px-wide
    	        // scroller, background 2 scrolls to 2*304 - (600 - 304)/2 = 608 - 148 = 460.
    	        bgView.scrollTo(yukon._currentBackground * (w + p + p) - (width - (w + p + p)) / 2, 0);
		   	}
    	});
	
		return dlg;
	}
	
	public void bgColorOnClick(View v) {
    	removeDialog(DIALOG_BGCOLOR);
    	showDialog(DIALOG_BGCOLOR);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private ColorPickerView bgColorView = null;

	/**
	 * Themes the two colour swatch buttons and the two action buttons. bgColorView must exist
	 * first.
	 */
	private void SetBgColorTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
		Button btn = bgColorView.findViewById(R.id.initialColor);
		btn.setBackgroundResource(yukon.GetButtonColorDrawable());

		Button btn1 = bgColorView.findViewById(R.id.btnPositive);
		btn1.setBackgroundResource(yukon.GetButtonClearSelector());

		btn = bgColorView.findViewById(R.id.defaultColor);
		btn.setBackgroundResource(yukon.GetButtonColorDrawable());

		btn1 = bgColorView.findViewById(R.id.btnNeutral);
		btn1.setBackgroundResource(yukon.GetButtonClearSelector());
		
	}
	/**
	 * Colour picker for the current background, started from its stored colour and its default.
	 * The positive button stores the picked colour, the neutral button restores the default, and
	 * both repaint and mark the layout for rebuild.
	 */
	private Dialog CreateBgColorDialog() {
		final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Both colours are indexed by the current background, so each texture keeps its own
        // colour.
        bgColorView = new ColorPickerView(this, yukon._bgColors[yukon._currentBackground], yukon._defaultBgColors[yukon._currentBackground]);
        dlg.setContentView(bgColorView);
		dlg.setCanceledOnTouchOutside(false);

		SetBgColorTheme(dlg);

		Button btnPositive = bgColorView.findViewById(R.id.btnPositive);		
		Button btnNeutral = bgColorView.findViewById(R.id.btnNeutral);
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SoundManager.playSound(18);
				// The chosen colour is read from ColorPickerView's static field rather than from
				// this view instance.
				yukon._bgColors[yukon._currentBackground] = ColorPickerView.mCurrentColor;
				SetTextureSample();
				SetColorSample();
				yukon.rebuild = true;
				
				dlg.dismiss();
			}
		});

		btnNeutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SoundManager.playSound(18);
				// Restores the default colour for this texture only; other textures keep theirs.
				yukon._bgColors[yukon._currentBackground] = ColorPickerView.mDefaultColor;
				SetTextureSample();
				SetColorSample();
				yukon.rebuild = true;

				dlg.dismiss();
			}
		});

		dlg.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				SoundManager.playSound(17);
			}
		});

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
		    	UnbindDrawables(bgColorView);
			}
		});
		
    	// Once laid out, all four buttons are set to half of the picker's width minus 20dp. If any
    	// of them is missing, nothing is resized.
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface arg0) {
    			Button btnPositive = bgColorView.findViewById(R.id.btnPositive);
    			Button btnNeutral = bgColorView.findViewById(R.id.btnNeutral);
    			Button initialColor = bgColorView.findViewById(R.id.initialColor);
    			Button defaultColor = bgColorView.findViewById(R.id.defaultColor);

    	    	if (btnPositive != null && btnNeutral != null && initialColor != null && defaultColor != null) {
    	    		int dialogWidth = bgColorView.getWidth() - yukon.dp2px(20);
    	    		ViewGroup.LayoutParams params = btnPositive.getLayoutParams();
    	    		params.width = dialogWidth / 2;
    	    		btnPositive.requestLayout();
    	    		params = btnNeutral.getLayoutParams();
    	    		params.width = dialogWidth / 2;
    	    		btnNeutral.requestLayout();
    	    		params = initialColor.getLayoutParams();
    	    		params.width = dialogWidth / 2;
    	    		initialColor.requestLayout();
    	    		params = defaultColor.getLayoutParams();
    	    		params.width = dialogWidth / 2;
    	    		defaultColor.requestLayout();
    	    	}
			}
		});

		return dlg;
	}

	public void cardFacesOnClick(View v) {
    	removeDialog(DIALOG_CARDFACES);
    	showDialog(DIALOG_CARDFACES);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private FrameLayout cardFacesFrame = null;
	/**
	 * cardFacesFrame holds the scroller and arrows. cardFacesView is the scroller that
	 * SetDlgCardFacesSamples searches by tag.
	 */
	private HorizontalScrollerView cardFacesView = null;

	/**
	 * Horizontal strip with one preview per CardFaces constant, built from the static sample
	 * bitmaps and labelled from _cardFaces. Tapping one sets yukon.cardFaces, repaints the row and
	 * marks the layout for rebuild.
	 */
	private Dialog CreateCardFacesDialog() {
		final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
        cardFacesView = new HorizontalScrollerView(this);
		
        cardFacesFrame = new FrameLayout(this);
        cardFacesFrame.addView(cardFacesView);
        
        int padding = yukon.dp2px(10);
        cardFacesFrame.setPadding(padding, padding, padding, padding);
        
        ImageView scroll = new ImageView(this);
        scroll.setId(R.id.scrollerStart);
        scroll.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        scroll.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll.setLayoutParams(sparams); 
        cardFacesFrame.addView(scroll);

        ImageView scroll1 = new ImageView(this);
        scroll1.setId(R.id.scrollerEnd);
        scroll1.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        scroll1.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll1.setLayoutParams(sparams1); 
        cardFacesFrame.addView(scroll1);
        
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);

        cardFacesView.addView(container);

        int p = yukon.dpi / 10;
        
        // The image width includes p on both sides because the padding is on the image itself (set
        // below), so each cell is cardWidth + 2p wide; for example 112 + 64 = 176px at 320 dpi.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cardWidth + p + p, cardHeight);
        
		for(int i = 0; i < yukon.CardFaces.values().length; i++) {
            final LinearLayout imgContainer = new LinearLayout(this);
            imgContainer.setOrientation(LinearLayout.VERTICAL);
            imgContainer.setPadding(0, p, 0, p);
            imgContainer.setBackgroundResource(yukon.GetMenuItemSelector());
            imgContainer.setTag(i);
            imgContainer.setClickable(true);
            
            imgContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	    	    	SoundManager.playSound(18);
	    	    	
					yukon.cardFaces = yukon.CardFaces.values()[(Integer)v.getTag()];
					SetCardFacesSample();
					yukon.rebuild = true;
					
					dlg.dismiss();
				}
				
			});

            ImageView img = new ImageView(this);
            img.setLayoutParams(params);
            img.setPadding(p, 0, p, 0);
            
            // Any ordinal not matched below uses the large-suit sample, which is the first style.
            Bitmap bmpSrc = cardFaceLargeSuitImages;
            if (i == yukon.CardFaces.Chubby.ordinal()) bmpSrc = cardFaceChubbySuitImages;
            else if (i == yukon.CardFaces.Jumbo.ordinal()) bmpSrc = cardFaceJumboSuitImages;
            else if (i == yukon.CardFaces.Classic1.ordinal()) bmpSrc = cardFaceClassicImages;
            else if (i == yukon.CardFaces.Ardiente.ordinal()) bmpSrc = cardFaceArdienteImages;
            else if (i == yukon.CardFaces.Delarue.ordinal()) bmpSrc = cardFaceDelarueImages;
            else if (i == yukon.CardFaces.Wildflowers.ordinal()) bmpSrc = cardFaceWildflowersImages;
            else if (i == yukon.CardFaces.Visible1.ordinal()) bmpSrc = cardFaceVisible1Images;
            else if (i == yukon.CardFaces.Visible2.ordinal()) bmpSrc = cardFaceVisible2Images;
            else if (i == yukon.CardFaces.Visible3.ordinal()) bmpSrc = cardFaceVisible3Images;
	        // Each cell gets its own copy of the cardWidth by cardHeight sample, so the cell keeps
	        // its image after the shared sample is recycled.
	        Bitmap bmp = yukon.CreateBitmap(bmpSrc, 0, 0, cardWidth, cardHeight);
	        img.setImageBitmap(bmp);
            imgContainer.addView(img);
            
            TextView label = new TextView(this);
            label.setText(_cardFaces[i]);
            label.setTextColor(yukon.GetTextColor());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.smallText));
            label.setTypeface(label.getTypeface(), Typeface.ITALIC);
            label.setGravity(Gravity.CENTER);
            imgContainer.addView(label);
            
            container.addView(imgContainer);
		}
		
		// Only the current face's cell is marked selected; the others keep the default state.
		SetDlgCardFacesSamples(yukon.cardFaces.ordinal());

		dlg.setContentView(cardFacesFrame);
		dlg.setCanceledOnTouchOutside(false);
		
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});
    	
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
		    	UnbindDrawables(cardFacesFrame);
			}
		});
		
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
    			//Center left/right scroller images
    			try {
	    			View scroll = cardFacesFrame.findViewById(R.id.scrollerStart);
			        int topPad = (cardFacesView.getHeight() - scroll.getHeight()) / 2;
			        scroll.setPadding(0, topPad, 0, 0);
			        
	    			scroll = cardFacesFrame.findViewById(R.id.scrollerEnd);
			        scroll.setPadding(cardFacesView.getWidth() - scroll.getWidth(), topPad, 0, 0);
    			} catch(Exception e) {}

    	        int w = cardWidth;
    	        int p = yukon.dpi / 10;
    	        int width = cardFacesView.getWidth();
    	        // Centres the current face. For example, with cells of 112 + 2*32 = 176px in a
    	        // 600px scroller, face 3 scrolls to 3*176 + 88 - 300 = 316.
    	        cardFacesView.scrollTo(yukon.cardFaces.ordinal() * (w + p + p) + (w + p + p) / 2 - width / 2, 0);
		   	}
    	});
	
		return dlg;
	}

	public void cardBacksOnClick(View v) {
    	removeDialog(DIALOG_CARDBACKS);
    	showDialog(DIALOG_CARDBACKS);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private FrameLayout cardBacksFrame = null;
	private HorizontalScrollerView cardBacksView = null;
	
	/**
	 * Strip of card backs cut from the "backs" sheet. Each one is drawn onto a gradient card base
	 * chosen per back, and each is tagged with its index; a tap stores it in
	 * yukon.cardBackImageIndex.
	 */
	private Dialog CreateCardBacksDialog() {
		final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
        cardBacksView = new HorizontalScrollerView(this);
		
        cardBacksFrame = new FrameLayout(this);
        cardBacksFrame.addView(cardBacksView);
        
        int padding = yukon.dp2px(10);
        cardBacksFrame.setPadding(padding, padding, padding, padding);
        
        ImageView scroll = new ImageView(this);
        scroll.setId(R.id.scrollerStart);
        scroll.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        scroll.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll.setLayoutParams(sparams); 
        cardBacksFrame.addView(scroll);

        ImageView scroll1 = new ImageView(this);
        scroll1.setId(R.id.scrollerEnd);
        scroll1.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        scroll1.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams sparams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scroll1.setLayoutParams(sparams1); 
        cardBacksFrame.addView(scroll1);
        
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);

        cardBacksView.addView(container);

        Bitmap cardBackImages = yukon.DecodeBitmapResource(R.drawable.backs, null);
    	// The sheet is cardWidth pixels per back, so for example a 2800px-wide sheet gives 2800 /
    	// 112 = 25 backs.
    	int backCount = cardBackImages.getWidth() / cardWidth;
    	
		// Three card bases, light, medium and dark, with the shared corner radius. All three reuse
		// the same inputs on every call.
		GradientDrawable gradLight = yukon.GetCardGradient(Color.WHITE, Color.argb(255, 191, 191, 184), Color.argb(255, 160, 160, 160), cornerRadius);
		GradientDrawable gradMedium = yukon.GetCardGradient(Color.argb(255, 128, 128, 128), Color.argb(255, 128, 128, 128), Color.argb(255, 128, 128, 128), cornerRadius);
		GradientDrawable gradDark = yukon.GetCardGradient(Color.argb(255, 64, 64, 64), Color.argb(255, 64, 64, 64), Color.argb(255, 64, 64, 64), cornerRadius);
    	
		// The base for each back by index, so this order must follow the order of backs in the
		// sheet.
		GradientDrawable[] grad = {gradLight, gradLight, gradLight, gradLight, gradLight, gradDark, gradMedium, gradMedium, gradDark, gradMedium, gradDark, gradMedium, gradMedium, gradDark, gradLight, gradDark, gradMedium, gradDark, gradLight, gradMedium, gradDark, gradMedium, gradDark, gradLight, gradLight};
	        	        
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		Rect rectSrc = new Rect();
		// Leaves a one-pixel margin on the left and top and two on the right and bottom, so the
		// gradient base shows as an edge around the artwork.
		Rect rectDest = new Rect(1, 1, cardWidth - 2, cardHeight - 2);
 
		Canvas g = new Canvas();
		Path clipPath = new Path();
	    // Before Honeycomb the art is clipped to a rounded rectangle inside the margin. On later
	    // levels it is drawn unclipped over the gradient.
	    if (!yukon.isHoneycomb) {
	    	clipPath.reset();
	    	clipPath.addRoundRect(new RectF(1, 1, cardWidth - 2, cardHeight - 2), cornerRadius, cornerRadius, Direction.CW);
	    }
	    
        int p = yukon.dpi / 10;
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cardWidth, cardHeight);
        
		for(int i = 0; i < backCount; i++) {
			// Each back gets a new ARGB_4444 bitmap, which the image view keeps after the shared
			// Canvas moves on to the next bitmap.
			Bitmap backImage = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444);

			g.setBitmap(backImage);

			//Create card back background
			grad[i].setBounds(0, 0, cardWidth, cardHeight);
			grad[i].draw(g);
			
	        // save and restore bracket the clip, so the next back starts unclipped before its
	        // gradient is drawn.
	        if (!yukon.isHoneycomb) {
				g.save();
				g.clipPath(clipPath);
	        }
			
	        //Create card image
    		rectSrc.set(cardWidth * i, 0, cardWidth * i + cardWidth - 1, cardHeight - 1);
			g.drawBitmap(cardBackImages, rectSrc, rectDest, paint);

			if (!yukon.isHoneycomb) g.restore();
        	
			final LinearLayout imgContainer = new LinearLayout(this);
            imgContainer.setOrientation(LinearLayout.VERTICAL);
            imgContainer.setPadding(p, p, p, p);
            imgContainer.setBackgroundResource(yukon.GetMenuItemSelector());
            imgContainer.setTag(i);
            imgContainer.setClickable(true);
            
            imgContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	    	    	SoundManager.playSound(18);
	    	    	
					yukon.cardBackImageIndex = (Integer)v.getTag();
					SetCardBacksSample();
					
					dlg.dismiss();
				}
				
			});

            ImageView img = new ImageView(this);
            img.setLayoutParams(params);
            img.setImageBitmap(backImage);
            imgContainer.addView(img);
            
            container.addView(imgContainer);
		}
		
		// The sheet is recycled only after every back has been copied out of it.
		cardBackImages.recycle();
		
		SetDlgCardBacksSamples(yukon.cardBackImageIndex);

		dlg.setContentView(cardBacksFrame);
		dlg.setCanceledOnTouchOutside(false);
		
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});
    	
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
		    	UnbindDrawables(cardBacksFrame);
			}
		});
		
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
    			try {
	    			//Center left/right scroller images
	    			View scroll = cardBacksFrame.findViewById(R.id.scrollerStart);
			        int topPad = (cardBacksView.getHeight() - scroll.getHeight()) / 2;
			        scroll.setPadding(0, topPad, 0, 0);
			        
	    			scroll = cardBacksFrame.findViewById(R.id.scrollerEnd);
			        scroll.setPadding(cardBacksView.getWidth() - scroll.getWidth(), topPad, 0, 0);
    			} catch(Exception e) {}
    			
    	        int w = cardWidth;
    	        int p = yukon.dpi / 10;
    	        int width = cardBacksView.getWidth();
    	        // Centres the selected back with the same formula as the faces strip: index*(w +
    	        // 2p) + (w + 2p)/2 - width/2.
    	        cardBacksView.scrollTo(yukon.cardBackImageIndex * (w + p + p) + (w + p + p) / 2 - width / 2, 0);
		   	}
    	});
	
		return dlg;
	}

	public void menuThemeOnClick(View v) {
    	removeDialog(DIALOG_MENUTHEME);
    	showDialog(DIALOG_MENUTHEME);
		SoundManager.playSound(16);
	}
	   
	//***********************************************************************
	private View menuThemeView = null;
	/**
	 * Staged values for the menu-theme dialog. dialogTheme above is the list index (0 Silver to 3
	 * Black), the other two are checkboxes. The dialog re-themes itself from these and writes them
	 * to yukon only on OK.
	 */
	private int dialogTheme = 1;
	private boolean transparent = true;
	private boolean animatedMenus = true;
	private ArrayAdapter<String> menuThemeAdapter = null;

	/**
	 * Themes the dialog entirely from the staged dialogTheme and transparent values. It is called
	 * again after each list click, so the open dialog previews the chosen theme.
	 */
	private void SetMenuThemeTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset(dialogTheme, transparent));

		TextView txt = menuThemeView.findViewById(R.id.title);
		txt.setTextColor(yukon.GetTitleColor(dialogTheme));

		ListView list = menuThemeView.findViewById(R.id.menuTheme);
		list.setSelector(yukon.GetListItemSelector(dialogTheme));
		
		CheckBox chk = menuThemeView.findViewById(R.id.setChkTransparent);
        chk.setTag(dialogTheme);
		chk.setTextColor(yukon.GetTextColor(dialogTheme));
		chk.setButtonDrawable(yukon.GetCheckBoxSelector(dialogTheme));
					
		CheckBox chk1 = menuThemeView.findViewById(R.id.setChkDialogAnimation);
        chk1.setTag(dialogTheme);
		chk1.setTextColor(yukon.GetTextColor(dialogTheme));
		chk1.setButtonDrawable(yukon.GetCheckBoxSelector(dialogTheme));
					
		Button btn = menuThemeView.findViewById(R.id.btnOK);
		btn.setBackgroundResource(yukon.GetButtonSelector(dialogTheme));
	}
	
	/**
	 * Menu theme dialog: a four-theme list plus transparency and animation checkboxes. It shows
	 * changes live, copies them to yukon on OK, and restores them on cancel. It also runs the
	 * animation preview through animationHandler.
	 */
	private Dialog CreateMenuThemeDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuThemeView = inflater.inflate(R.layout.menu_theme, (ViewGroup)findViewById(R.id.mt_root));
		// In landscape the title and separator are hidden to save height.
		if (landscape) {
			((TextView)menuThemeView.findViewById(R.id.title)).setVisibility(View.GONE);
			((TextView)menuThemeView.findViewById(R.id.separator)).setVisibility(View.GONE);
		}

		final Dialog dlg = new Dialog(this);
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(menuThemeView);
		dlg.setCanceledOnTouchOutside(false);
		
		SetMenuThemeTheme(dlg);
		
        int minWidth = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (minWidth > 320) {
            dlg.getWindow().getAttributes().width = (int)(minWidth * 0.8f); 
        } else {
            dlg.getWindow().getAttributes().width = minWidth;
        }
	
		String[] items = {getString(R.string.Silver), getString(R.string.Gold), getString(R.string.White), getString(R.string.Black)};
		ListView list = menuThemeView.findViewById(R.id.menuTheme);				
		menuThemeAdapter = CreateMenuThemeListArrayAdapter(items, new MenuThemeAdapterPosition());
		list.setAdapter(menuThemeAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		list.setFocusable(false);
		list.setFocusableInTouchMode(false);
		list.setDivider(null);
		list.setVerticalScrollBarEnabled(false);
		list.setVerticalFadingEdgeEnabled(false);
		if (yukon.isGingerbread) yukon.HoneycombHelper.SetOverScrollMode(list, View.OVER_SCROLL_NEVER);
		list.requestFocusFromTouch();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	            SoundManager.playSound(18);
	            
				// The list position equals the theme index; positions outside 0 to 3 leave the
				// staged theme as it is.
				switch(position) {
				case 0:
					dialogTheme = 0;
					break;
				case 1:
					dialogTheme = 1;
					break;
				case 2:
					dialogTheme = 2;
					break;
				case 3:
					dialogTheme = 3;
					break;
				}
				
	    		menuThemeAdapter.notifyDataSetChanged();
	    		// Redraws the list with the new theme colours, then re-themes the open dialog.
	    		SetMenuThemeTheme(dlg);
	    	}
		});
		
		CheckBox chkTrans = menuThemeView.findViewById(R.id.setChkTransparent);
		chkTrans.setChecked(yukon.transparent);
		// Only the window background changes here, to preview transparency with the staged theme.
		chkTrans.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				transparent = arg0.isChecked();
				
				dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset(dialogTheme, transparent));
			}
		});
		
		
		CheckBox chkAnim = menuThemeView.findViewById(R.id.setChkDialogAnimation);
		chkAnim.setChecked(yukon.animatedMenus);
		// Restarts the preview loop at once: old messages are dropped and one tick is sent, and
		// OnAnimationTick decides from the staged flag whether the loop continues.
		chkAnim.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				animatedMenus = arg0.isChecked();
				
				animationHandler.removeMessages(0);
				animationHandler.sendEmptyMessage(0);
			}
		});
		
		Button btnOK = menuThemeView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
    	    	SoundManager.playSound(18);
    	    	
	    	    // Commits the staged values, then refreshes the settings window background and
	    	    // every row so the screen shows the new theme.
	    	    yukon.dialogTheme = dialogTheme;
	    	    yukon.transparent = transparent;
	    	    yukon.animatedMenus = animatedMenus;
	            getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings(yukon.isNougat && Settings.context.isInMultiWindowMode()));
	            SetSamples();

	    	    dlg.dismiss();
			}
		});
		
    	// Resets the staged values to yukon's and calls GetDialogBorder with the committed theme.
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    			dialogTheme = yukon.dialogTheme;
    			transparent = yukon.transparent;
    			animatedMenus = yukon.animatedMenus;
		        yukon.GetDialogBorder();
    		}
    	});

		// Stops the preview loop so no tick runs against the view being unbound.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface dialog) {
			    animationHandler.removeMessages(0);
		    	UnbindDrawables(menuThemeView);
			}
		});

    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
		    	Button btnOK = menuThemeView.findViewById(R.id.btnOK);
		    	if (btnOK != null) {
		    		int dialogWidth = menuThemeView.getWidth() - yukon.dp2px(20);
		    		ViewGroup.LayoutParams params = btnOK.getLayoutParams();
		    		params.width = dialogWidth / 2;
		    		btnOK.requestLayout();
		    	}

		    	ListView list = menuThemeView.findViewById(R.id.menuTheme);
			    if (list != null) list.smoothScrollToPosition(yukon.dialogTheme);

			    // The first preview spin comes one second after showing; further ticks come every
			    // two seconds from the handler.
			    animationHandler.sendEmptyMessageDelayed(0, 1000);
    		}
    	});

		return dlg;
	}
	
	/**
	 * Reads the staged theme, so the highlight follows clicks before they are committed.
	 */
	private class MenuThemeAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return dialogTheme;}
    }
    
    /**
     * Static handler for message 0. Each tick calls the activity's OnAnimationTick and schedules
     * the next one two seconds later only if that returned true. When animations are off, the loop
     * stops until something sends a new message.
     */
    private final static Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (context.OnAnimationTick()) animationHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };
    
	/**
	 * Spins the config button in the menu-theme preview when the staged animatedMenus flag is on
	 * and the button exists. It returns whether a spin happened, which keeps the handler loop
	 * alive.
	 */
	private boolean OnAnimationTick() {
		boolean result = false;
    	ImageButton btnConfig = menuThemeView.findViewById(R.id.btnConfig);
    	if (animatedMenus && btnConfig != null) {
    		yukon.ShowButtonSpin(btnConfig);
    		result = true;
    	}
	    
	    return result;
	}
	
	/**
	 * Contrast changes mark the layout for rebuild. The row repaint is the same pattern as the
	 * other checkbox rows.
	 */
	public void increaseContrastOnClick(View v) {
		SoundManager.playSound(18);
		yukon.increaseContrast = !yukon.increaseContrast;
		yukon.rebuild = true;
		SetIncreaseContrast();
	}

	public void chkIncreaseContrastOnClick(View v) {
		SoundManager.playSound(18);
		yukon.increaseContrast = ((CheckBox)v).isChecked();
		yukon.rebuild = true;
	}

	/**
	 * High visibility repaints every row, not just this one, because SetHighVisibilityItems
	 * enables or disables the appearance rows and the theme colours may change.
	 */
	public void highVisibilityOnClick(View v) {
		SoundManager.playSound(18);
		yukon.highVisibility = !yukon.highVisibility;
		SetSamples();
		yukon.rebuild = true;
	}

	public void chkHighVisibilityOnClick(View v) {
		SoundManager.playSound(18);
		yukon.highVisibility = ((CheckBox)v).isChecked();
		SetSamples();
		yukon.rebuild = true;
	}

	public void screenRotationOnClick(View v) {
    	removeDialog(DIALOG_SCREENROTATION);
    	showDialog(DIALOG_SCREENROTATION);
		SoundManager.playSound(16);
	}
	   
    /**
     * Orientation picker. Reverse landscape is listed only on Gingerbread and later; the item
     * index is the Orientation ordinal.
     */
    private Dialog CreateScreenRotationDialog() {
    	String[] items;
    	
		if (yukon.isGingerbread) {
			items = new String[]{getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape), getString(R.string.ReverseLandscape)};
		} else {
			items = new String[]{getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape)};
		}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.ScreenRotation);

		builder.setAdapter(CreateListArrayAdapter(items, new ScreenRotationAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	SoundManager.playSound(18);
	
		        // The ordinal mapping means the list order must match the enum: Auto, Portrait,
		        // Landscape, then ReverseLandscape.
		        yukon.orientation = yukon.Orientation.values()[item];
		        SetScreenRotationSample();

		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.orientation.ordinal());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.orientation.ordinal());
				}
			});
		}

		return dlg;
    }
    
    private class ScreenRotationAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.orientation.ordinal();}
    }
    
	/**
	 * Toggling full screen also affects layoutChanged, through the fullscreenIncoming comparison
	 * in SaveSettings.
	 */
	public void fullscreenOnClick(View v) {
		SoundManager.playSound(18);
		yukon.fullscreen = !yukon.fullscreen;
		SetFullscreen();
	}
	
	public void chkFullscreenOnClick(View v) {
		SoundManager.playSound(18);
		yukon.fullscreen = ((CheckBox)v).isChecked();
	}

	public void cardSpacingOnClick(View v) {
		removeDialog(DIALOG_CARDSPACING);
		showDialog(DIALOG_CARDSPACING);
		SoundManager.playSound(16);
	}

	//***********************************************************************
	private int cardSpacingPercent = 0;
	/**
	 * Staged values for the card-spacing dialog. cardSpacingPercent above is the percent of card
	 * height, with 0 meaning automatic. collapseCards applies only at 0. OK copies both into
	 * yukon; cancel restores them.
	 */
	private View cardSpacingView = null;
	private boolean collapseCards = false;

	/**
	 * Preview state: a bitmap two cards tall, plus three cards taken from the current deal. The
	 * dismiss listener recycles the bitmap and restores the cards' face-up states.
	 */
	private Bitmap bmpCardSpacingExample = null;
	private Card queen = null;
	private Card jack = null;
	private Card two = null;
	
	/**
	 * Themes the title, collapse checkbox, percent label and OK button. cardSpacingView must be
	 * inflated first.
	 */
	private void SetCardSpacingTheme(Dialog dlg) {
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
		TextView txt = cardSpacingView.findViewById(R.id.title);
		txt.setTextColor(yukon.GetTitleColor());

		CheckBox chk = cardSpacingView.findViewById(R.id.setChkCollapse);
        chk.setTag(dialogTheme);
		chk.setTextColor(yukon.GetTextColor());
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
					
		TextView txt1 = cardSpacingView.findViewById(R.id.lblCardSpacing);
		txt1.setTextColor(yukon.GetTextColor());

		Button btn = cardSpacingView.findViewById(R.id.btnOK);
		btn.setBackgroundResource(yukon.GetButtonSelector());
	}
	
	/**
	 * Card spacing dialog with a seek bar for the percent and a collapse checkbox enabled only at
	 * 0. A preview draws three overlapping cards at the chosen offset.
	 */
	private Dialog CreateCardSpacingDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cardSpacingView = inflater.inflate(R.layout.card_spacing, (ViewGroup)findViewById(R.id.cs_root));
		// On screens under 480px tall the title and separator are hidden to give the preview room.
		if (yukon.screenHeight < 480) {
			((TextView)cardSpacingView.findViewById(R.id.title)).setVisibility(View.GONE);
			((TextView)cardSpacingView.findViewById(R.id.separator)).setVisibility(View.GONE);
		}

		TextView txt = cardSpacingView.findViewById(R.id.lblCardSpacing);
		// Progress 0 shows "Auto"; otherwise a label such as "25% of card height" is shown.
		if (cardSpacingPercent == 0) {
			txt.setText(getString(R.string.Auto));
		} else {
			txt.setText("" + cardSpacingPercent + "% " + getString(R.string.OfCardHeight));
		}

		SeekBar seek = cardSpacingView.findViewById(R.id.seekCardSpacing);
		
		// Draws a custom seek-bar thumb: two circles of radius 5.5dp joined by a vertical line, in
		// a bitmap 2r + 4dp wide and 8r + 4dp tall. For example, at 2x density r = 11px, giving a
		// 30 x 96px bitmap with circle centres at y = 26 and y = 81.
		float radius = yukon.dp2px(5.5f);
		Canvas g = new Canvas();
		Bitmap thumbBitmap = yukon.CreateBitmap((int)(2 * radius) + yukon.dp2px(4), (int)(8 * radius) + yukon.dp2px(4), Bitmap.Config.ARGB_4444);

		g.setBitmap(thumbBitmap);

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Theme 3 gets a white thumb and all other themes a black one.
		if (yukon.dialogTheme == 3) mPaint.setColor(Color.WHITE);
		else mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(yukon.dp2px(2));
		
		g.drawCircle(radius + yukon.dp2px(2), radius + yukon.dp2px(2), radius, mPaint);
		g.drawLine(radius + yukon.dp2px(2), 2 * radius + yukon.dp2px(2), radius + yukon.dp2px(2), 6 * radius + yukon.dp2px(2), mPaint);
		g.drawCircle(radius + yukon.dp2px(2), 7 * radius + yukon.dp2px(2), radius, mPaint);
		seek.setThumb(new BitmapDrawable(getResources(), thumbBitmap));
		
		// Set before the listener is attached, so this first value does not redraw the preview
		// through onProgressChanged.
		seek.setProgress(cardSpacingPercent);
		
		//Initialize card spacing example
		queen = yukon.FindCard(Card.Suit.Spades, Card.Rank.Queen);
		queenFaceUp = queen.faceUp;
		jack = yukon.FindCard(Card.Suit.Diamonds, Card.Rank.Jack);
		if (jack == null) jack = yukon.FindCard(Card.Suit.Hearts, Card.Rank.Jack);
		if (jack == null) jack = yukon.FindCard(Card.Suit.Spades, Card.Rank.Jack);
		jackFaceUp = jack.faceUp;
		two = yukon.FindCard(Card.Suit.Spades, Card.Rank.Two);
		twoFaceUp = two.faceUp;
		// Twice a card's height, so the three-card stack can be centred vertically with room to
		// fade both edges.
		bmpCardSpacingExample = yukon.CreateBitmap(yukon.cardWidth, yukon.cardHeight * 2, Bitmap.Config.ARGB_8888);
		
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}

			// Updates the label, the staged percent and the preview while dragging. Any value
			// above 0 turns off and disables collapse, since collapse only works with automatic
			// spacing.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				TextView lbl = cardSpacingView.findViewById(R.id.lblCardSpacing);
				if (progress == 0) lbl.setText(getString(R.string.Auto));
				else lbl.setText("" + progress + "% "  + getString(R.string.OfCardHeight));
				
				cardSpacingPercent = progress;

				CheckBox collapse = cardSpacingView.findViewById(R.id.setChkCollapse);
				collapse.setEnabled(progress == 0);
				if (progress > 0) collapse.setChecked(false);
				
				SetCardSpacingExample(progress);
			}
		});
		
		CheckBox collapse = cardSpacingView.findViewById(R.id.setChkCollapse);
		collapse.setChecked(collapseCards);
		// Enabled from the committed spacing, not the staged one; both are equal when the dialog
		// opens.
		collapse.setEnabled(yukon.cardVSpacing == 0);
		collapse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				collapseCards = arg0.isChecked();
				
				SetCardSpacingExample(cardSpacingPercent);
			}
		});
		
		final Dialog dlg = new Dialog(this);
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dlg.setContentView(cardSpacingView);
		dlg.setCanceledOnTouchOutside(false);

		SetCardSpacingTheme(dlg);

		// Unlike the other dialogs, this one uses the full shorter screen side rather than 80%.
		dlg.getWindow().getAttributes().width = Math.min(yukon.screenHeight, yukon.screenWidth);
		
		Button btnOK = cardSpacingView.findViewById(R.id.btnOK);		
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
    	    	SoundManager.playSound(18);

    	    	// Commits spacing and the derived offset. For example, a card height of 200 with
    	    	// 25% gives cardVOffset = 200*25/100 = 50. The tableau offsets are then recomputed
    	    	// from the new values.
    	    	yukon.cardVSpacing = cardSpacingPercent;
    	    	yukon.cardVOffset = yukon.cardHeight * yukon.cardVSpacing / 100;
				yukon.collapseCards = collapseCards;
    	    	yukon.SetCardVOffset();
				Tableau.PreCalcOffsets();    	    	
				SetCardSpacingSample();

	    	    dlg.dismiss();
			}
		});

    	// Resets the staged spacing and collapse values to the committed ones.
    	dlg.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    			cardSpacingPercent = yukon.cardVSpacing;
    			collapseCards = yukon.collapseCards;
     		}
    	});

    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				// Frees the preview bitmap and puts the borrowed cards back to their earlier
				// face-up state before the view is unbound.
				bmpCardSpacingExample.recycle();
				bmpCardSpacingExample = null;
				queen.faceUp = queenFaceUp;
				jack.faceUp = jackFaceUp;
				two.faceUp = twoFaceUp;
		    	UnbindDrawables(cardSpacingView);
			}
		});
		
    	// On Pie flags the preview is drawn right after create(); on earlier versions the show
    	// callback draws it instead.
    	if (yukon.isPie) {
			dlg.create();
			SetCardSpacingExample(yukon.cardVSpacing);
    	}
    	
    	dlg.setOnShowListener(new OnShowListener() {
    		public void onShow(DialogInterface dialog) {
		    	Button btnOK = cardSpacingView.findViewById(R.id.btnOK);
		    	if (btnOK != null) {
		    		int dialogWidth = cardSpacingView.getWidth() - yukon.dp2px(20);
		    		ViewGroup.LayoutParams params = btnOK.getLayoutParams();
		    		params.width = dialogWidth / 2;
		    		btnOK.requestLayout();
		    	}
		    	
		    	if (!yukon.isPie) SetCardSpacingExample(yukon.cardVSpacing);
    		}
    	});

		return dlg;
	}

	/**
	 * Draws the three borrowed cards into the preview bitmap at the given spacing, centred
	 * vertically, then fades the top and bottom quarters. Any exception is ignored, leaving the
	 * previous image.
	 */
	private void SetCardSpacingExample(int spacing) {
		queen.faceUp = true;
		jack.faceUp = true;
		two.faceUp = true;
		
		try {
			// Card drawing reads yukon.yOfs, so it is zeroed while drawing into the preview and
			// restored afterwards.
			int yOfs = yukon.yOfs;
			yukon.yOfs = 0;

			ImageView cards = cardSpacingView.findViewById(R.id.cardSpacingExample);
			Canvas g = new Canvas();
			g.setBitmap(bmpCardSpacingExample);
			// Clears the bitmap to fully transparent, so earlier previews do not show through.
			g.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						
			// The stack is centred in the 2-card-high bitmap. For example, with card height 200
			// and offset 80: collapse halves the second gap to 40, so y = 200 - (200 + 80 + 40)/2
			// = 40 and the cards sit at 40, 120 and 160. Without collapse, y = 20.
			int cardVOffset = GetCardVOffset(spacing);
			int halfVOffset = cardVOffset;
			if (spacing == 0 && collapseCards) halfVOffset /= 2;
			int y = yukon.cardHeight - (yukon.cardHeight + cardVOffset + halfVOffset) / 2;
			queen.Draw(g, 0, y);
			jack.Draw(g, 0, y + cardVOffset);
			two.Draw(g, 0, y + cardVOffset + halfVOffset);

			Paint paint = new Paint();
			// DST_IN keeps the existing pixels with the alpha of the gradient. The top quarter
			// fades from alpha 0 (0xFFFFFF) to opaque, and the bottom quarter fades the other way.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			LinearGradient shader = new LinearGradient(0f, 0f, 0f, yukon.cardHeight / 4, 0xFFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			g.drawRect(0f, 0f, yukon.cardWidth, yukon.cardHeight / 4, paint);
			
			LinearGradient shader2 = new LinearGradient(0f, yukon.cardHeight * 2 - yukon.cardHeight / 4, 0f, yukon.cardHeight * 2, 0xFFFFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP);
			paint.setShader(shader2);
			g.drawRect(0f, yukon.cardHeight * 2 - yukon.cardHeight / 4, yukon.cardHeight, yukon.cardHeight * 2, paint);
			
			cards.setImageBitmap(bmpCardSpacingExample);
			yukon.yOfs = yOfs;
		} catch(Exception e) {}
	}
	
	/**
	 * Spacing 0 means automatic: the smaller of a quarter inch and the card height divided by 2.1
	 * (2.5 in landscape). For example, at 320 dpi and card height 200 in portrait, min(80, 95.2)
	 * gives 80. Otherwise the percent of card height is used, so 30% of 200 gives 60.
	 */
	private int GetCardVOffset(int spacing) {
		int result;

    	if (spacing == 0) {
	    	float divisor = 2.1f;
	    	if (landscape) divisor = 2.5f;
	    	result = (int)Math.min(yukon.dpi / 4, yukon.cardHeight / divisor);
    	} else {
    		result = yukon.cardHeight * spacing / 100;
    	}
    	
    	return result;
    }
	
	public void visualHintsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.visualHints = !yukon.visualHints;
		SetVisualHints();
	}

	public void chkVisualHintsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.visualHints = ((CheckBox)v).isChecked();
	}

	public void cardCountOnClick(View v) {
    	removeDialog(DIALOG_SHOWCARDCOUNT);
    	showDialog(DIALOG_SHOWCARDCOUNT);
		SoundManager.playSound(16);
	}
	   
    private Dialog CreateShowCardCountDialog() {
        String[] items = {getString(R.string.None), getString(R.string.OnTheStockPile), getString(R.string.InThePlayingArea)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.CardCount);

		builder.setAdapter(CreateListArrayAdapter(items, new ShowCardCountAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
	    	    SoundManager.playSound(18);

	        	// Item 0 clears both flags, item 1 sets count shown on the stock pile, item 2 sets
	        	// count shown in the playing area.
	        	yukon.showCardCount = item > 0;
	        	yukon.showCardCountOnStock = item == 1;
	        	SetShowCardCountSample();
	        	
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
		
		// The reverse of the click mapping, used to select the current row when the list opens.
		int item = 0;
    	if (yukon.showCardCount) {
    		if (yukon.showCardCountOnStock) {
    			item = 1;
    		} else {
    			item = 2;
    		}
    	}
    	final int finalItem = item;
    	
		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, finalItem);
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, finalItem);
				}
			});
		}
		
		return dlg;
    }
    
    private class ShowCardCountAdapterPosition extends ListArrayAdapterPosition {
    	/**
    	 * The same reverse mapping, recomputed each time a row is drawn.
    	 */
    	public int GetPosition() {return yukon.showCardCount && yukon.showCardCountOnStock ? 1 : yukon.showCardCount ? 2 : 0;}
    }
    
	/**
	 * Card movement has no other flag: an animation duration of 0 means off, and 250 is the value
	 * used for on.
	 */
	public void cardMovementOnClick(View v) {
		SoundManager.playSound(18);
		if (yukon.animDuration == 0) {
			yukon.animDuration = 250;
		} else {
			yukon.animDuration = 0;
		}
		
		SetCardMovement();
	}

	public void chkCardMovementOnClick(View v) {
		SoundManager.playSound(18);
		if (((CheckBox)v).isChecked()) {
			yukon.animDuration = 250;
		} else {
			yukon.animDuration = 0;
		}
	}

	public void playAnimationsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.playAnimations = !yukon.playAnimations;
		SetPlayAnimations();
	}

	public void chkPlayAnimationsOnClick(View v) {
		SoundManager.playSound(18);
		yukon.playAnimations = ((CheckBox)v).isChecked();
	}

	public void handednessOnClick(View v) {
    	removeDialog(DIALOG_HANDEDNESS);
    	showDialog(DIALOG_HANDEDNESS);
		SoundManager.playSound(16);
	}
	   
    
    /**
     * Two-item picker; the item index is the Handedness ordinal, so left must come before right in
     * the enum.
     */
    private Dialog CreateHandednessDialog() {
        String[] items = {getString(R.string.LeftHandedPlay), getString(R.string.RightHandedPlay)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.Handedness);

		builder.setAdapter(CreateListArrayAdapter(items, new HandednessAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
	    	    SoundManager.playSound(18);

	        	yukon.handedness = yukon.Handedness.values()[item];
	        	SetHandednessSample();
	        	
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.handedness.ordinal());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.handedness.ordinal());
				}
			});
		}

		return dlg;
    }
    
    private class HandednessAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.handedness.ordinal();}
    }
    
	public void buttonBarSidePortOnClick(View v) {
    	removeDialog(DIALOG_BUTTONBARSIDEPORT);
    	showDialog(DIALOG_BUTTONBARSIDEPORT);
		SoundManager.playSound(16);
	}
	   
	/**
	 * Portrait button bar picker; the item index is the ButtonSide ordinal (top, then bottom).
	 * MainRelativeLayout.SetMinY is called after a change, and the change also counts in
	 * layoutChanged.
	 */
	private Dialog CreateButtonBarSidePortDialog() {
        String[] items = {getString(R.string.AtTheTop), getString(R.string.AtTheBottom)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.PortButtonPlacement);

		builder.setAdapter(CreateListArrayAdapter(items, new PortraitButtonsAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
	    	    SoundManager.playSound(18);

	    	    yukon.buttonBarSidePort = yukon.ButtonSide.values()[item];
	        	MainRelativeLayout.SetMinY();
	        	SetButtonBarSidePortSample();
	        	
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.buttonBarSidePort.ordinal());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.buttonBarSidePort.ordinal());
				}
			});
		}

		return dlg;
    }
    
    private class PortraitButtonsAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.buttonBarSidePort.ordinal();}
    }
    
	public void buttonBarSideOnClick(View v) {
    	removeDialog(DIALOG_BUTTONBARSIDE);
    	showDialog(DIALOG_BUTTONBARSIDE);
		SoundManager.playSound(16);
	}
	   
	/**
	 * Landscape button bar picker. It reuses the Handedness enum for left or right, and a change
	 * counts in layoutChanged.
	 */
	private Dialog CreateButtonBarSideDialog() {
        String[] items = {getString(R.string.OnTheLeft), getString(R.string.OnTheRight)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SetAlertDialogTitle(builder, R.string.LandButtonPlacement);

		builder.setAdapter(CreateListArrayAdapter(items, new LandscapeButtonsAdapterPosition()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
	    	    SoundManager.playSound(18);

	    	    yukon.buttonBarSideLand = yukon.Handedness.values()[item];
	        	SetButtonBarSideSample();
	        	
		        dialog.dismiss();
		    }
		});

    	builder.setOnCancelListener(new OnCancelListener() {
    		public void onCancel(DialogInterface dialog) {
    			SoundManager.playSound(17);
    		}
    	});

		final AlertDialog dlg = builder.create();
		dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

		if (yukon.isPie) {
			dlg.create();
		    InitListViewAlertDialog(dlg, yukon.buttonBarSideLand.ordinal());
		}
		else {
		    dlg.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
			    	InitListViewAlertDialog(dlg, yukon.buttonBarSideLand.ordinal());
				}
			});
		}

		return dlg;
    }
    
    private class LandscapeButtonsAdapterPosition extends ListArrayAdapterPosition {
    	public int GetPosition() {return yukon.buttonBarSideLand.ordinal();}
    }
    
    public void showGameNameOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.showGameName = !yukon.showGameName;
    	SetShowGameName();
    }
    
    public void chkShowGameNameOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.showGameName = ((CheckBox)v).isChecked();
    }
    
	/**
	 * The sound flag changes before SoundManager.playSound is called, the reverse of the order in
	 * the other toggles.
	 */
	public void enableSoundOnClick(View v) {
		yukon.enableSound = !yukon.enableSound;
		SetEnableSound();
		
		SoundManager.playSound(18);
	}

	public void chkEnableSoundOnClick(View v) {
		yukon.enableSound = ((CheckBox)v).isChecked();

		SoundManager.playSound(18);
	}

	public void showSoundIconOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.showSoundIcon = !yukon.showSoundIcon;
    	SetShowSoundIcon();
    }
    
    public void chkShowSoundIconOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.showSoundIcon = ((CheckBox)v).isChecked();
    }
    
	public void playSlideSoundOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.playSlideSound = !yukon.playSlideSound;
    	SetPlaySlideSound();
    }
    
    public void chkPlaySlideSoundOnClick(View v) {
		SoundManager.playSound(18);
    	yukon.playSlideSound = ((CheckBox)v).isChecked();
    }
    
    //**********************************************************************
	private static void BuildLargeSuitCardFaceSample() {
		// Draws the large-suit face sample directly into cardFaceLargeSuitImages: a queen label, a
		// small suit icon beside it, and a large suit icon below, all cut from the suits sheet at
		// the sizes nearest to the card width. It writes the static field rather than returning a
		// bitmap.
		Canvas g = new Canvas();
		GradientDrawable grad;
		Rect bounds;
		
    	grad = yukon.GetCardGradient(Color.WHITE, Color.argb(255, 191, 191, 184), Color.argb(255, 160, 160, 160), cornerRadius);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		// The text is a quarter of the card height but at least 12.5px; for the 145px sample that
		// is 36.25px.
		paint.setTextSize(Math.max(cardHeight / 4.0f, 12.5f));
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Align.LEFT);

		Bitmap suits = yukon.DecodeBitmapResource(R.drawable.suits, null);
		
		cardFaceLargeSuitImages = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444);
		g.setBitmap(cardFaceLargeSuitImages);
		
		// Suit sizes come from yukon's fixed size table, using the entry nearest to the target.
		// Here the targets are 112 / 4.5 = 24px (small) and 112 / 2.5 = 44px (large).
		int suitIndex = yukon.GetClosestSuitSizeIndex((int)(cardWidth / 4.5));
		int suitSize = yukon.suitSizes[suitIndex];
		int suitOffset = yukon.suitOffsets[suitIndex];
		suitIndex = yukon.GetClosestSuitSizeIndex((int)(cardWidth / 2.5));
		int suitLargeSize = yukon.suitSizes[suitIndex];
		int suitLargeOffset = yukon.suitOffsets[suitIndex];
		
		// Rank 12 and suit index 1 select the sample card for this and the other face builders.
		// rankIndex converts to the zero-based label table.
		final int rank = 12;
		final int suit = 1;
		int rankIndex = rank - 1;
		int rankDivisor = 12;
		paint.setColor(Color.BLACK);
		bounds = new Rect();

		grad.setBounds(0, 0, cardWidth, cardHeight);
		grad.draw(g);
		
		int x = cardWidth / 12;
		paint.getTextBounds("J", 0, 1, bounds);
		// The label baseline is below a margin of cardWidth / 12, offset by the measured height of
		// "J".
		int y = cardWidth / rankDivisor + bounds.height();
		g.drawText(yukon.suitLabels[rankIndex], x, y, paint);
		
		x += (int)paint.measureText(yukon.suitLabels[rankIndex]) + cardWidth / 12;
		y = cardWidth / 9;
		// The suits sheet is laid out in columns of suitSize per suit, starting at suitOffset for
		// that size. For example, suit 1 at size 24 takes x 24 to 48.
		g.drawBitmap(suits, new Rect(suit * suitSize, suitOffset, suit * suitSize + suitSize, suitOffset + suitSize), new Rect(x, y, x + suitSize, y + suitSize), null);

		x = cardWidth / 12;
		y = cardWidth / rankDivisor + bounds.height() + cardWidth / 8;
		g.drawBitmap(suits, new Rect(suit * suitLargeSize, suitLargeOffset, suit * suitLargeSize + suitLargeSize, suitLargeOffset + suitLargeSize), new Rect(x, y, x + suitLargeSize, y + suitLargeSize), null);
	}

	/**
	 * Builds one face sample from a face sheet laid out as a grid of cardWidth by cardHeight cells
	 * (rank across, suit down), drawn over the gradient base. It recycles the sheet and returns
	 * the new bitmap.
	 */
	private static Bitmap BuildStandardCardFaceSample(int resourceId) {
		Canvas g = new Canvas();
		GradientDrawable grad;
		
    	grad = yukon.GetCardGradient(Color.WHITE, Color.argb(255, 191, 191, 184), Color.argb(255, 160, 160, 160), cornerRadius);
		
		Bitmap faces = yukon.DecodeBitmapResource(resourceId, null);
		
		final int rank = 12;
		final int suit = 1;

		Bitmap result = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444);
		g.setBitmap(result);

		int offset = 1;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		Rect rectSrc = new Rect();
		Rect rectDest = new Rect();
		
		grad.setBounds(0, 0, cardWidth, cardHeight);
		grad.draw(g);

		// For rank 12 and suit 1 with a 112x145 cell, the source is x 1232 to 1343 and y 145 to
		// 289. It is drawn into 1 to 110 by 1 to 143, leaving the same edge margin as the backs.
		rectSrc.set(cardWidth * (rank - 1), cardHeight * suit, cardWidth * (rank - 1) + cardWidth - 1, cardHeight * suit + cardHeight - 1);
		rectDest.set(offset, offset, cardWidth - 2, cardHeight - 2);
		g.drawBitmap(faces, rectSrc, rectDest, paint);

		// The sheet is only needed for this one cell, so it is released at once.
		faces.recycle();

		return result;
	}
	
	/**
	 * Same grid cut as BuildStandardCardFaceSample but from the classic "faces" sheet, stored
	 * straight into cardFaceClassicImages.
	 */
	private static void BuildClassicCardFaceSample() {
		Canvas g = new Canvas();
		GradientDrawable grad;
		
    	grad = yukon.GetCardGradient(Color.WHITE, Color.argb(255, 191, 191, 184), Color.argb(255, 160, 160, 160), cornerRadius);

		Bitmap faces = yukon.DecodeBitmapResource(R.drawable.faces, null);
		
		final int rank = 12;
		final int suit = 1;

		cardFaceClassicImages = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444);
		g.setBitmap(cardFaceClassicImages);

		int offset = 1;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		Rect rectSrc = new Rect();
		Rect rectDest = new Rect();
		
		grad.setBounds(0, 0, cardWidth, cardHeight);
		grad.draw(g);

		rectSrc.set(cardWidth * (rank - 1), cardHeight * suit, cardWidth * (rank - 1) + cardWidth - 1, cardHeight * suit + cardHeight - 1);
		rectDest.set(offset, offset, cardWidth - 2, cardHeight - 2);
		g.drawBitmap(faces, rectSrc, rectDest, paint);

		faces.recycle();
	}
	
    //**********************************************************************
	private void SetGameOptionsSample() {
		// Themes the game-options row. Its value text is set only when the index is valid;
		// otherwise the row is hidden in onCreate anyway.
		View item = findViewById(R.id.gameOptions);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.gameOptionsLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.gameOptionsSample);
		sample1.setTextColor(yukon.GetTextColor());
		
		// The option label is trimmed for this single-line display; the picker list keeps the
		// untrimmed labels.
		if (yukon.GetGameOptionsIndex() >= 0) {
			sample1.setText(yukon.GetGameOptions().get(yukon.GetGameOptionsIndex()).trim());
		}
	}
	
	/**
	 * The names are listed in Scoring ordinal order, matching the picker.
	 */
	private void SetScoringSample() {
		String[] scoringNames = {getString(R.string.None), getString(R.string.TimedGame), getString(R.string.TimeAttack)};
		
		View item = findViewById(R.id.scoring);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.scoringLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.scoringSample);
		sample1.setTextColor(yukon.GetGrayTextColor());
		// The name is indexed by the raw ordinal, without the clamp CreateScoringDialog applies.
		sample1.setText(scoringNames[yukon.scoring.ordinal()]);
	}
	
	/**
	 * Shows the autoplay mode using the same priority as CreateAutoplayDialog, so this row and the
	 * picker highlight always agree.
	 */
	private void SetAutoplaySample() {
		String[] autoplayNames = {getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards), getString(R.string.PlayForMaximumPoints)};
		
		View item = findViewById(R.id.autoplay);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		int autoplay = 0;
	    if (yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas) {
	    	autoplay = 3;
	    } else {
			if (yukon.autoMove) {
				autoplay = 2;
			} else {
				if (yukon.autoPlay) {
					autoplay = 1;
				}
			}
	    }
		
		TextView sample = findViewById(R.id.autoplayLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.autoplaySample);
		sample1.setTextColor(yukon.GetGrayTextColor());
		sample1.setText(autoplayNames[autoplay]);
	}
	
	/**
	 * Each checkbox row setter applies the same three steps: row background, text colours, then
	 * checkbox theme and state from yukon. The setters that follow repeat the pattern for their
	 * own flag.
	 */
	private void SetSingleTap() {
		View item = findViewById(R.id.singleTap);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.singleTapLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.singleTapLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkSingleTap);
        // The tag holds the theme index for this checkbox, as every themed checkbox here does.
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.singleTap);
	}
	private void SetTestForNoMoves() {
		View item = findViewById(R.id.testForNoMoves);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.testForNoMovesLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.testForNoMovesLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkTestForNoMoves);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.testForNoMoves);
	}
	private void SetScanStockAndWaste() {
		View item = findViewById(R.id.scanStockAndWaste);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.scanStockAndWasteLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.scanStockAndWasteLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkScanStockAndWaste);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.scanStockAndWaste);
	}
	private void SetFoundationsInPlay() {
		View item = findViewById(R.id.foundationsInPlay);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.foundationsInPlayLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.foundationsInPlayLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkFoundationsInPlay);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.foundationsInPlay);
	}
	/**
	 * Indexed directly by yukon.hintMode, so only the values 0 and 1 have names.
	 */
	private void SetHintModeSample() {
		String[] hintModes = {getString(R.string.DisplayHint), getString(R.string.CycleThroughHints)};
		
		View item = findViewById(R.id.hintMode);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.hintModeLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.hintModeSample);
		sample1.setTextColor(yukon.GetGrayTextColor());
		sample1.setText(hintModes[yukon.hintMode]);
	}
	private void SetStrictStats() {
		View item = findViewById(R.id.strictStats);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.strictStatsLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.strictStatsLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkStrictStats);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.strictStats);
	}

	/**
	 * The about row shows the version text, which is empty if the package lookup failed.
	 */
	private void SetAbout() {
		View item = findViewById(R.id.about);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.aboutLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.app_version);
		sample1.setTextColor(yukon.GetGrayTextColor());

		sample1.setText(GetVersionString());
	}

	/**
	 * Shows the current texture tinted with its colour at the sample card size.
	 */
	private void SetTextureSample() {
		View item = findViewById(R.id.bgTexture);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.bgTextureLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.bgTextureDescSample);
		sample1.setText(yukon._bgTextures[yukon._currentBackground]);
		sample1.setTextColor(yukon.GetGrayTextColor());

		ImageView bgTextureSample = findViewById(R.id.bgTextureSample);
		
		// inScaled = false decodes at the resource's own pixel size, with no density scaling.
		// inDensity and inTargetDensity are still set.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDensity = 170;
		options.inTargetDensity = yukon.dpi;		

		BitmapDrawable bg = new BitmapDrawable(context.getResources(), yukon.DecodeBitmapResource(yukon._backgrounds[yukon._currentBackground], options));
		bg.setGravity(Gravity.TOP);
		bg.setTileModeX(TileMode.REPEAT);
		bg.setTileModeY(TileMode.REPEAT);
		// SCREEN blending lightens the texture toward the chosen colour, so each texture keeps its
		// pattern under any tint.
		bg.setColorFilter(yukon._bgColors[yukon._currentBackground], PorterDuff.Mode.SCREEN);

		bgTextureSample.setBackgroundDrawable(bg);

		// The sample uses the real card size from yukon, so it looks like a card on the table.
		ViewGroup.LayoutParams params = bgTextureSample.getLayoutParams();
		params.width = yukon.cardWidth;
		params.height = yukon.cardHeight;
		bgTextureSample.requestLayout();
	}

	/**
	 * Refreshes every background cell in the picker and marks only the index equal to newBg as
	 * selected.
	 */
	private void SetDlgTextureSamples(int newBg) {
		for(int i = 0; i < yukon._backgroundCount; i++) {
			SetDlgTextureSample(i, newBg == i);
		}
	}

	/**
	 * Finds the cell by tag; its first child is the image view. It loads the tinted, tiled texture
	 * and sets the cell's selected state.
	 */
	private void SetDlgTextureSample(int background, boolean selected) {
		LinearLayout container = bgView.findViewWithTag(background);
		ImageView sample = (ImageView)container.getChildAt(0);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Unlike the settings row, this decode scales by inTargetDensity / inDensity; for example,
		// at 340 dpi against 170 each texture pixel becomes two.
		options.inScaled = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDensity = 170;
		options.inTargetDensity = yukon.dpi;		

		BitmapDrawable bg = new BitmapDrawable(context.getResources(), yukon.DecodeBitmapResource(yukon._backgrounds[background], options));
		bg.setGravity(Gravity.TOP);
		bg.setTileModeX(TileMode.REPEAT);
		bg.setTileModeY(TileMode.REPEAT);
		bg.setColorFilter(yukon._bgColors[background], PorterDuff.Mode.SCREEN);
		
		sample.setBackgroundDrawable(bg);
		
		container.setSelected(selected);
	}
	
	/**
	 * The swatch is a plain block of the current background's colour at card size.
	 */
	private void SetColorSample() {
		View item = findViewById(R.id.bgColor);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.bgColorLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.bgColorSample);
		sample1.setBackgroundColor(yukon._bgColors[yukon._currentBackground]);

		ViewGroup.LayoutParams params = sample1.getLayoutParams();
		params.width = yukon.cardWidth;
		params.height = yukon.cardHeight;
		sample1.requestLayout();
	}
	
	private void SetIncreaseContrast() {
		View item = findViewById(R.id.increaseContrast);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.increaseContrastLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.increaseContrastDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkIncreaseContrast);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.increaseContrast);
	}

	/**
	 * Picks the static preview for the current style, falling back to the large-suit sample, and
	 * shows a copy at the real card size.
	 */
	private void SetCardFacesSample() {
		View item = findViewById(R.id.cardFaces);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.cardFacesLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.cardFacesDescSample);
		sample1.setText(_cardFaces[yukon.cardFaces.ordinal()]);
		sample1.setTextColor(yukon.GetGrayTextColor());

		ImageView cardFacesSample = findViewById(R.id.cardFacesSample);
		Bitmap bmpSrc = cardFaceLargeSuitImages;
		if (yukon.cardFaces == yukon.CardFaces.Chubby) bmpSrc = cardFaceChubbySuitImages;
		else if (yukon.cardFaces == yukon.CardFaces.Jumbo) bmpSrc = cardFaceJumboSuitImages;
		else if (yukon.cardFaces == yukon.CardFaces.Classic1) bmpSrc = cardFaceClassicImages;
		else if (yukon.cardFaces == yukon.CardFaces.Ardiente) bmpSrc = cardFaceArdienteImages;
		else if (yukon.cardFaces == yukon.CardFaces.Delarue) bmpSrc = cardFaceDelarueImages;
		else if (yukon.cardFaces == yukon.CardFaces.Wildflowers) bmpSrc = cardFaceWildflowersImages;
		else if (yukon.cardFaces == yukon.CardFaces.Visible1) bmpSrc = cardFaceVisible1Images;
		else if (yukon.cardFaces == yukon.CardFaces.Visible2) bmpSrc = cardFaceVisible2Images;
		else if (yukon.cardFaces == yukon.CardFaces.Visible3) bmpSrc = cardFaceVisible3Images;
        Bitmap bmp = yukon.CreateBitmap(bmpSrc, 0, 0, cardWidth, cardHeight);
        cardFacesSample.setImageBitmap(bmp);

        ViewGroup.LayoutParams params = cardFacesSample.getLayoutParams();
		params.width = yukon.cardWidth;
		params.height = yukon.cardHeight;
        cardFacesSample.requestLayout();
	}

	/**
	 * Marks only the current style's cell selected; the lookup depends on the tags set when the
	 * cells were built.
	 */
	private void SetDlgCardFacesSamples(int newFace) {
		LinearLayout container = cardFacesView.findViewWithTag(newFace);
		container.setSelected(true);
	}

	private void SetCardBacksSample() {
		View item = findViewById(R.id.cardBacks);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.cardBacksLine1);
		sample.setTextColor(yukon.GetTextColor());

        ImageView cardBacksSample = findViewById(R.id.cardBacksSample);
        // Asks yukon to build the current card back and shows the resulting yukon.cardBackImage.
        yukon.BuildCardBack(true);
        cardBacksSample.setImageBitmap(yukon.cardBackImage);
        ViewGroup.LayoutParams params = cardBacksSample.getLayoutParams();
		params.width = yukon.cardWidth;
		params.height = yukon.cardHeight;
        cardBacksSample.requestLayout();
	}

	private void SetDlgCardBacksSamples(int newBack) {
		LinearLayout container = cardBacksView.findViewWithTag(newBack);
		container.setSelected(true);
	}
	
	/**
	 * Indexed by the committed theme, not the staged one, so the row shows the new name only after
	 * the dialog's OK.
	 */
	private void SetMenuThemeSample() {
		String[] menuThemeNames = {getString(R.string.Silver), getString(R.string.Gold), getString(R.string.White), getString(R.string.Black)};

		View item = findViewById(R.id.menuTheme);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.menuThemeLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.menuThemeSample);
		sample1.setText(menuThemeNames[yukon.dialogTheme]);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	/**
	 * Row state only; the enabling and disabling of other rows is done by SetHighVisibilityItems.
	 */
	private void SetHighVisibility() {
		View item = findViewById(R.id.highVisibility);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.highVisibilityLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.highVisibilityDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkHighVisibility);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.highVisibility);
	}
	
	/**
	 * Refreshes the settings window border, then greys out or restores the rows that high
	 * visibility overrides. As the last step of SetSamples, it decides those rows' final state.
	 */
	private void SetHighVisibilityItems() {
        getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings(yukon.isNougat && context.isInMultiWindowMode()));

		if (yukon.highVisibility) {
        	EnableDemoItem(R.id.bgTexture, false);
        	EnableDemoItem(R.id.bgColor, false);
			EnableDemoItem(R.id.increaseContrast, R.id.setChkIncreaseContrast, false);
			EnableDemoItem(R.id.cardFaces, false);
			EnableDemoItem(R.id.cardBacks, false);
			EnableDemoItem(R.id.menuTheme, false);
	        EnableDemoItem(R.id.cardCount, false);				
		} else {
        	EnableDemoItem(R.id.bgTexture, true);
        	EnableDemoItem(R.id.bgColor, true);
			EnableDemoItem(R.id.increaseContrast, R.id.setChkIncreaseContrast, true);
			EnableDemoItem(R.id.cardFaces, true);
			EnableDemoItem(R.id.cardBacks, true);
			EnableDemoItem(R.id.menuTheme, true);
	        EnableDemoItem(R.id.cardCount, true);				
		}
	}
	
	/**
	 * All four names are listed even on devices where the picker offers three, since the row is
	 * indexed by the stored ordinal.
	 */
	private void SetScreenRotationSample() {
		String[] screenRotationNames = {getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape), getString(R.string.ReverseLandscape)};
		View item = findViewById(R.id.screenRotation);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.screenRotationLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.screenRotationSample);
		sample1.setText(screenRotationNames[yukon.orientation.ordinal()]);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	private void SetFullscreen() {
		View item = findViewById(R.id.fullScreen);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.fullscreenLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.fullscreenDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkFullscreen);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.fullscreen);
	}

	/**
	 * Shows "Auto" for 0 or the committed percent, matching the dialog's label format.
	 */
	private void SetCardSpacingSample() {
		View item = findViewById(R.id.cardSpacing);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.cardSpacingLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.cardSpacingSample);
		if (yukon.cardVSpacing == 0) sample1.setText(R.string.Auto);
		else sample1.setText("" + yukon.cardVSpacing + "% " + getString(R.string.OfCardHeight));
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	private void SetVisualHints() {
		View item = findViewById(R.id.visualHints);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.visualHintsLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.visualHintsLine2);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkVisualHints);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.visualHints);
	}
	
	/**
	 * The same three-way mapping as the card-count picker.
	 */
	private void SetShowCardCountSample() {
		String[] showCardCountNames = {getString(R.string.None), getString(R.string.OnTheStockPile), getString(R.string.InThePlayingArea)};
		View item = findViewById(R.id.cardCount);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.cardCountLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.cardCountSample);
		int i = 0;
    	if (yukon.showCardCount) {
    		if (yukon.showCardCountOnStock) {
    			i = 1;
    		} else {
    			i = 2;
    		}
    	}
		sample1.setText(showCardCountNames[i]);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	/**
	 * Checked whenever the animation duration is above zero.
	 */
	private void SetCardMovement() {
		View item = findViewById(R.id.cardMovement);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.cardMovementLine1);
		sample.setTextColor(yukon.GetTextColor());

		CheckBox chk = findViewById(R.id.setChkCardMovement);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.animDuration > 0);
	}
	
	private void SetPlayAnimations() {
		View item = findViewById(R.id.playAnimations);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.playAnimationsLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.playAnimationsDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkPlayAnimations);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.playAnimations);
	}

	/**
	 * Any handedness other than left shows the right-handed text.
	 */
	private void SetHandednessSample() {
		View item = findViewById(R.id.handedness);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.handednessLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.handednessSample);
		String msg;
		if (yukon.handedness == yukon.Handedness.left) msg = getString(R.string.LeftHandedPlay);
		else msg = getString(R.string.RightHandedPlay);
		sample1.setText(msg);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	/**
	 * Any side other than top shows the bottom text.
	 */
	private void SetButtonBarSidePortSample() {
		View item = findViewById(R.id.buttonBarSidePort);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.buttonBarSidePortLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.buttonBarSidePortSample);
		String msg;
		if (yukon.buttonBarSidePort == yukon.ButtonSide.top) msg = getString(R.string.AtTheTop);
		else msg = getString(R.string.AtTheBottom);
		sample1.setText(msg);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	/**
	 * The landscape bar side uses the Handedness values; anything other than left shows the
	 * right-side text.
	 */
	private void SetButtonBarSideSample() {
		View item = findViewById(R.id.buttonBarSide);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.buttonBarSideLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.buttonBarSideSample);
		String msg;
		if (yukon.buttonBarSideLand == yukon.Handedness.left) msg = getString(R.string.OnTheLeft);
		else msg = getString(R.string.OnTheRight);
		sample1.setText(msg);
		sample1.setTextColor(yukon.GetGrayTextColor());
	}

	/**
	 * Checkbox row for showing the game name, following the shared checkbox-row pattern.
	 */
	private void SetShowGameName() {
		View item = findViewById(R.id.showGameName);
		item.setBackgroundResource(yukon.GetMenuItemSelector());
		
		TextView sample = findViewById(R.id.showGameNameLine1);
		sample.setTextColor(yukon.GetTextColor());
		
		TextView sample1 = findViewById(R.id.showGameNameDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());
		
		CheckBox chk = findViewById(R.id.setChkShowGameName);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.showGameName);
	}
	
	/**
	 * The sound row has no description line, so only the title colour and the checkbox are set.
	 */
	private void SetEnableSound() {
		View item = findViewById(R.id.enableSound);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.playSoundsLine1);
		sample.setTextColor(yukon.GetTextColor());

		CheckBox chk = findViewById(R.id.setChkEnableSound);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.enableSound);
	}
	
	private void SetShowSoundIcon() {
		View item = findViewById(R.id.showSoundIcon);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.showSoundIconLine1);
		sample.setTextColor(yukon.GetTextColor());

		CheckBox chk = findViewById(R.id.setChkShowSoundIcon);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.showSoundIcon);
	}
	
	/**
	 * Slide-sound checkbox row, the last of the sound settings rows.
	 */
	private void SetPlaySlideSound() {
		View item = findViewById(R.id.playSlideSound);
		item.setBackgroundResource(yukon.GetMenuItemSelector());

		TextView sample = findViewById(R.id.playSlideSoundLine1);
		sample.setTextColor(yukon.GetTextColor());

		TextView sample1 = findViewById(R.id.playSlideSoundDesc);
		sample1.setTextColor(yukon.GetGrayTextColor());

		CheckBox chk = findViewById(R.id.setChkPlaySlideSound);
        chk.setTag(dialogTheme);
		chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.playSlideSound);
	}
	
}
