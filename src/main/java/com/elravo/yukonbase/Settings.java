/*
 * Shows and edits the game's settings, reading and writing the shared static fields of yukon that
 * the game activity also uses. onCreate snapshots the values that affect layout, builds the row
 * layout and the card-face sample bitmaps, and then SetSamples paints every row from current
 * state. Each row either flips a yukon field directly or opens a managed dialog through
 * removeDialog, showDialog and onCreateDialog, so every dialog is rebuilt from current values each
 * time it opens. The hint-mode, menu-theme and card-spacing dialogs edit private copies and copy
 * them into yukon when they close. onPause writes everything to the "yukonPrefs" SharedPreferences
 * and sets layoutChanged when a snapshot differs, unless an import has just replaced those
 * preferences; export and import move the same store to and from an AES-encrypted text file.
 */
package com.elravo.yukonbase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The class-wide lint suppression covers calls to newer APIs, most of which sit behind the
 * yukon.isXxx flags or the Build.VERSION.SDK_INT checks made in this class.
 */
@SuppressLint("NewApi")
public class Settings extends Activity {
    /**
     * Its UTF-8 bytes are the AES key for both ExportSettings and ImportSettings. The byte length
     * must therefore be a valid AES key size, and changing the value makes files exported earlier
     * impossible to decrypt.
     */
    private static final String settingsKey = "SETTINGS_KEY_XXX";

    /**
     * These five Incoming fields hold the values seen on entry. SaveSettings compares them with
     * the current yukon values to decide layoutChanged, and they go through the saved instance
     * state so that recreating the activity does not move the baseline.
     */
    private boolean fullscreenIncoming = false;
    private yukon.ButtonSide buttonBarSidePortIncoming = yukon.ButtonSide.bottom;
    private yukon.Handedness buttonBarSideLandIncoming = yukon.Handedness.right;
    private boolean increaseContrastIncoming = false;
    private boolean highVisibilityIncoming = false;
    /**
     * Set from yukon.screenHeight by SetupDisplay, and public static so it can be read without an
     * instance.
     */
    public static int workspaceHeight;

    /**
     * True when the measured width exceeds the height. CreateMenuThemeDialog hides its title in
     * landscape, and GetCardVOffset uses a larger divisor there.
     */
    public static boolean landscape;

    /**
     * The live instance, set first in onCreate; the static animationHandler reaches instance state
     * only through it.
     */
    public static Settings context;

    /**
     * Set by a successful ImportSettings so that the onPause that follows skips SaveSettings,
     * which would otherwise overwrite the imported preferences with the stale in-memory yukon
     * values. onCreate clears it.
     */
    private static boolean imported;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else because SetupDisplay passes it to yukon and LoadLayout loads
        // resources through it.
        context = this;
        imported = false;

        // The yukon state this screen edits is not set up without the game activity, so control
        // goes back to the game activity and no layout is built.
        if (yukon.context == null) {
            EndActivity();
            return;
        }

        // The version flags are only ever set to true here, never cleared, so a flag that is
        // already true stays true. API levels 9, 11, 16, 19, 21, 23, 24, 26, 28, 30, 31 and 33 run
        // from Gingerbread to Android 13.
        if (Build.VERSION.SDK_INT >= 9)
            yukon.isGingerbread = true;
        if (Build.VERSION.SDK_INT >= 11)
            yukon.isHoneycomb = true;
        if (Build.VERSION.SDK_INT >= 16)
            yukon.isJellybean = true;
        if (Build.VERSION.SDK_INT >= 19)
            yukon.isKitKat = true;
        if (Build.VERSION.SDK_INT >= 21)
            yukon.isLollipop = true;
        if (Build.VERSION.SDK_INT >= 23)
            yukon.isMarshmallow = true;
        if (Build.VERSION.SDK_INT >= 24)
            yukon.isNougat = true;
        if (Build.VERSION.SDK_INT >= 26)
            yukon.isOreo = true;
        if (Build.VERSION.SDK_INT >= 28)
            yukon.isPie = true;
        if (Build.VERSION.SDK_INT >= 30)
            yukon.is11 = true;
        if (Build.VERSION.SDK_INT >= 31)
            yukon.is12 = true;
        if (Build.VERSION.SDK_INT >= 33)
            yukon.is13 = true;

        // Baseline for the layoutChanged test in SaveSettings; RestoreInstanceState below replaces
        // it when the activity is recreated.
        fullscreenIncoming = yukon.fullscreen;
        buttonBarSidePortIncoming = yukon.buttonBarSidePort;
        buttonBarSideLandIncoming = yukon.buttonBarSideLand;
        increaseContrastIncoming = yukon.increaseContrast;
        highVisibilityIncoming = yukon.highVisibility;

        // Working copies for the dialogs that apply their changes on close. They are taken from
        // yukon first so a fresh start shows the committed values, then overwritten by saved state
        // so in-progress edits survive recreation.
        hintMode = yukon.hintMode;
        playHint = yukon.playHint;
        dialogTheme = yukon.dialogTheme;
        transparent = yukon.transparent;
        animatedMenus = yukon.animatedMenus;
        cardSpacingPercent = yukon.cardVSpacing;
        collapseCards = yukon.collapseCards;
        smallerLandscapeCards = yukon.smallerLandscapeCards;

        // Runs after the copies above, so saved values win over yukon's current ones.
        if (savedInstanceState != null)
            RestoreInstanceState(savedInstanceState);

        // The same store that SaveSettings, ImportSettings and ExportSettings use.
        SharedPreferences preferences = getSharedPreferences("yukonPrefs", Context.MODE_PRIVATE);

        // Keep the orientation requested by the game activity.
        if (Build.VERSION.SDK_INT < 18) {
            setRequestedOrientation(yukon.context.getRequestedOrientation());
        }

        // Setup display metrics
        //   Includes overriding orientation, if necessary.
        SetupDisplay();

        // Load the settings layout.
        LoadLayout();

        // restoreGame defaults to true, so with no stored value needNewDeal starts false.
        // SaveSettings writes the inverse back, so a new deal requested on this screen is kept as
        // restoreGame false.
        yukon.needNewDeal = !preferences.getBoolean("restoreGame", true);

        // Labels indexed by yukon.CardFaces ordinal. The array has eleven slots and
        // CreateCardFacesDialog reads one label per enum value, so the enum cannot grow past
        // eleven values unless this array grows with it.
        _cardFaces[0] = "Basic";
        _cardFaces[1] = "Chubby";
        _cardFaces[2] = "Jumbo";
        _cardFaces[3] = "Classic 1";
        _cardFaces[4] = "Classic 2";
        _cardFaces[5] = "Ardiente";
        _cardFaces[6] = "De La Rue";
        _cardFaces[7] = "Anne Pratt";
        _cardFaces[8] = "Visible 1";
        _cardFaces[9] = "Visible 2";
        _cardFaces[10] = "Visible 3";

        // Cleared so that only changes made during this visit set it. Several handlers set it when
        // a change needs the table redrawn, and SaveSettings ORs it into layoutChanged.
        yukon.rebuild = false;

        // Every sample is built before SetSamples runs, because SetCardFacesSample draws from
        // them. Classic 2 passes a second sheet that is drawn over the first; the others pass 0,
        // meaning no overlay.
        BuildBasicCardFaceSample();
        cardFaceChubbySuitImages = BuildStandardCardFaceSample(R.drawable.faceschubby, 0);
        cardFaceJumboSuitImages = BuildStandardCardFaceSample(R.drawable.facesjumbo, 0);
        cardFaceClassic1Images = BuildStandardCardFaceSample(R.drawable.faces, 0);
        cardFaceClassic2Images = BuildStandardCardFaceSample(R.drawable.faces, R.drawable.faces2);
        cardFaceArdienteImages = BuildStandardCardFaceSample(R.drawable.facesardiente, 0);
        cardFaceDelarueImages = BuildStandardCardFaceSample(R.drawable.facesdelarue, 0);
        cardFaceWildflowersImages = BuildStandardCardFaceSample(R.drawable.faceswildflowers, 0);
        cardFaceVisible1Images = BuildStandardCardFaceSample(R.drawable.facesvisible1, 0);
        cardFaceVisible2Images = BuildStandardCardFaceSample(R.drawable.facesvisible2, 0);
        cardFaceVisible3Images = BuildStandardCardFaceSample(R.drawable.facesvisible3, 0);
        SetSamples();

        // A negative options index means the current game has no game-specific options, so the row
        // and its divider are hidden.
        if (yukon.GetGameOptionsIndex() < 0) {
            findViewById(R.id.gameOptions_divider).setVisibility(View.GONE);
            findViewById(R.id.gameOptions).setVisibility(View.GONE);
        }

        if (yukon.nookTablet)
            findViewById(R.id.soundSettings).setVisibility(View.GONE);
        // Make the volume controls change only media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, and a denial is ignored without any message. On a
        // grant, the import or export that needed the permission runs again, chosen by the request
        // code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                    ImportSettings();
                    break;
                }
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                    ExportSettings();
                    break;
                }
            }
        }
    }

    private void SetupDisplay() {
        // Orientation is applied before the metrics are read so that screenWidth and screenHeight
        // reflect the configured orientation; landscape is then derived from them.
        yukon.SetConfiguredOrientation(context);
        yukon.GetDisplayMetrics(context);
        landscape = yukon.screenWidth > yukon.screenHeight;
        // Hardware acceleration is requested only from API 11, where the window flag exists.
        if (yukon.isHoneycomb)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        yukon.SetFullScreen(getWindow());
        workspaceHeight = yukon.screenHeight;
    }

    private void LoadLayout() {
        // The themed window background is set before setContentView so the settings content is
        // laid over it.
        getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings());
        setContentView(R.layout.settings);

        View scroller = findViewById(R.id.settingsScroller);
        // API levels 11 to 15 switch the scroller to software rendering through the helper.
        if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 15))
            yukon.HoneycombHelper.SetSoftwareRendering(scroller);

        // One drawable is loaded, sized to its intrinsic bounds and inverted, then shared by all
        // three help icons. The null checks let the code run with layouts that omit any of the
        // icons.
        Drawable helpIcon = context.getResources().getDrawable(R.drawable.ic_menu_help);
        helpIcon.setBounds(0, 0, helpIcon.getIntrinsicWidth(), helpIcon.getIntrinsicHeight());
        yukon.InvertImage(helpIcon);

        ImageView helpGameIcon = findViewById(R.id.helpGame);
        if (helpGameIcon != null) helpGameIcon.setImageDrawable(helpIcon);
        ImageView helpDisplayIcon = findViewById(R.id.helpDisplay);
        if (helpDisplayIcon != null) helpDisplayIcon.setImageDrawable(helpIcon);
        ImageView helpSoundIcon = findViewById(R.id.helpSound);
        if (helpSoundIcon != null) helpSoundIcon.setImageDrawable(helpIcon);
    }

    private void SetSamples() {
        // Refreshes each row's background, text colors, checkbox and sample from current yukon
        // state. It runs at start and again after a theme or high-visibility change, so every row
        // picks up the new colors.
        SetGameOptionsSample();
        SetScoringSample();
        SetAutoplaySample();
        SetSingleTap();
        SetTestForNoMoves();
        SetScanStockAndWaste();
        SetFoundationsInPlay();
        SetHintModeSample();
        SetStrictStats();
        SetPeekMode();
        SetImportExport();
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
        SetShowCardMovementSample();
        SetPlayAnimations();
        SetHandednessSample();
        SetButtonBarSidePortSample();
        SetButtonBarSideSample();
        SetShowGameName();

        // Audio
        SetEnableSound();
        SetShowSoundIcon();
        SetPlaySlideSound();

        // Runs last because the setters above reset each row's background to the normal selector,
        // and this call then has to hatch the rows that high visibility disables.
        SetHighVisibilityItems();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (yukon.context == null) {
            EndActivity();
            return;
        }

        // Sounds are loaded on every resume and released in onPause, so sound calls work only
        // while this screen is in the foreground.
        SoundManager.loadSounds(context, false);

        // The demo build disables and hatches almost every row and shows the demo message again on
        // each resume. removeDialog first forces the message dialog to be rebuilt with the current
        // theme colors.
        if (yukon.app_type == yukon.AppType.YukonGoldDemo) {
            EnableDemoItem(R.id.gameOptions, false);
            EnableDemoItem(R.id.scoring, false);
            EnableDemoItem(R.id.testForNoMoves, R.id.setChkTestForNoMoves, false);
            EnableDemoItem(R.id.scanStockAndWaste, R.id.setChkScanStockAndWaste, false);
            EnableDemoItem(R.id.foundationsInPlay, R.id.setChkFoundationsInPlay, false);
            EnableDemoItem(R.id.hintMode, false);
            EnableDemoItem(R.id.strictStats, R.id.setChkStrictStats, false);
            EnableDemoItem(R.id.peekMode, R.id.setChkPeekMode, false);
            EnableDemoItem(R.id.import_export, false);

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
            EnableDemoItem(R.id.cardMovement, false);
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

    private void EnableDemoItem(int id, boolean enable) {
        // Used for both demo locking and high visibility. An enabled row gets the theme's menu
        // selector and a disabled one gets the hatch pattern. The id must name a ViewGroup, since
        // the result is assigned to one.
        ViewGroup view =  findViewById(id);
        view.setEnabled(enable);
        view.setBackgroundResource(enable ? yukon.GetMenuItemSelector() : R.drawable.hatchrepeat);
    }

    private void EnableDemoItem(int id, int idCheck, boolean enable) {
        EnableDemoItem(id, enable);
        // The checkbox is disabled separately because it takes clicks on its own, apart from its
        // row.
        CheckBox chk = findViewById(idCheck);
        chk.setEnabled(enable);
    }

    @Override
    protected void onPause() {
        // Preferences are written on every pause, which includes leaving for the game, and commit
        // in SaveSettings makes the write synchronous. An import skips the write so it cannot
        // replace what was just imported.
        SoundManager.unloadSounds();

        if (!imported)
            SaveSettings();

        super.onPause();
        if (isFinishing())
            finish();
    }

    @Override protected void onDestroy() {
        // UnbindDrawables detaches background callbacks and empties the view tree before the
        // activity goes away.
        View view = findViewById(R.id.settings);
        if (view != null) {
            UnbindDrawables(view);
        }

        // The sample bitmaps are static, so they are recycled and nulled here; otherwise they
        // would stay referenced after the activity is gone. Nulling them also lets the next
        // onCreate build fresh ones.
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
        if (cardFaceClassic1Images != null) {
            cardFaceClassic1Images.recycle();
            cardFaceClassic1Images = null;
        }
        if (cardFaceClassic2Images != null) {
            cardFaceClassic2Images.recycle();
            cardFaceClassic2Images = null;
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

        // Requests garbage collection of the recycled bitmaps
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state
        super.onSaveInstanceState(outState);

        // Enum values are stored as ordinals and RestoreInstanceState turns them back with
        // values()[ordinal], so reordering those enums would remap saved state.
        outState.putBoolean("fullscreenIncoming", fullscreenIncoming);
        outState.putInt("buttonBarSidePortIncoming", buttonBarSidePortIncoming.ordinal());
        outState.putInt("buttonBarSideLandIncoming", buttonBarSideLandIncoming.ordinal());

        outState.putBoolean("increaseContrastIncoming", increaseContrastIncoming);
        outState.putBoolean("highVisibilityIncoming", highVisibilityIncoming);

        outState.putInt("hintMode", hintMode);
        outState.putBoolean("playHint", playHint);

        outState.putInt("dialogTheme", dialogTheme);
        outState.putBoolean("transparent", transparent);
        outState.putBoolean("animatedMenus", animatedMenus);

        outState.putInt("cardSpacingPercent", cardSpacingPercent);
        outState.putBoolean("collapseCards", collapseCards);
        outState.putBoolean("smallerLandscapeCards", smallerLandscapeCards);

        // helpSection is static but is still saved, so the chosen help anchor survives when the
        // process is recreated.
        outState.putInt("helpSection", helpSection);
    }

    private void RestoreInstanceState(Bundle savedInstanceState) {
        // A missing key reads as 0 or false, which maps an enum to its first constant.
        fullscreenIncoming = savedInstanceState.getBoolean("fullscreenIncoming");
        buttonBarSidePortIncoming = yukon.ButtonSide.values()[savedInstanceState.getInt("buttonBarSidePortIncoming")];
        buttonBarSideLandIncoming = yukon.Handedness.values()[savedInstanceState.getInt("buttonBarSideLandIncoming")];
        increaseContrastIncoming = savedInstanceState.getBoolean("increaseContrastIncoming");
        highVisibilityIncoming = savedInstanceState.getBoolean("highVisibilityIncoming");

        hintMode = savedInstanceState.getInt("hintMode");
        playHint = savedInstanceState.getBoolean("playHint");

        dialogTheme = savedInstanceState.getInt("dialogTheme");
        transparent = savedInstanceState.getBoolean("transparent");
        animatedMenus = savedInstanceState.getBoolean("animatedMenus");

        cardSpacingPercent = savedInstanceState.getInt("cardSpacingPercent");
        collapseCards = savedInstanceState.getBoolean("collapseCards");
        smallerLandscapeCards = savedInstanceState.getBoolean("smallerLandscapeCards");

        helpSection = savedInstanceState.getInt("helpSection");
    }

    private void UnbindDrawables(View view) {
        // Recurses depth first. Each background loses its callback so the drawable no longer
        // refers to the view, and then the children are removed. AdapterView subclasses reject
        // removeAllViews, hence the empty catch.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UnbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            try {
                /* UnsupportedOperationException: Removing views from AdapterView subclasses is not supported */
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    public void closeOnClick(View v) {
        // Public with a single View parameter, the signature Android requires for onClick
        // attributes in layouts. Finishing leads to onPause, which saves the settings.
        finish();
    }

    // View definitions
    private View demoModeView = null;
    /**
     * Each field holds the inflated content of the most recent dialog of its kind. Theme helpers
     * and listeners read these fields, so each one is replaced whenever its dialog is rebuilt.
     */
    private View helpView = null;
    private View hintModeView = null;
    private View importExportView = null;
    private View aboutView = null;
    private View menuThemeView = null;

    /**
     * Dialog section
     */
    private static final int DIALOG_DEMOMODE = 0;
    /**
     * Dialog ids used by showDialog, removeDialog and onCreateDialog; each must be distinct.
     */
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
    private static final int DIALOG_IMPORTEXPORT = 19;
    private static final int DIALOG_SHOWCARDMOVEMENT = 20;

    /**
     * Request codes matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id without a case returns null.
        Dialog dlg = null;
        switch (id) {
            case DIALOG_DEMOMODE:
                dlg = CreateDemoModeDialog();
                break;
            case DIALOG_ABOUT:
                dlg = CreateAboutDialog();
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
            case DIALOG_MENUTHEME:
                dlg = CreateMenuThemeDialog();
                break;
            case DIALOG_HELP:
                dlg = CreateHelpDialog();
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
            case DIALOG_SHOWCARDCOUNT:
                dlg = CreateShowCardCountDialog();
                break;
            case DIALOG_SHOWCARDMOVEMENT:
                dlg = CreateShowCardMovementDialog();
                break;
            case DIALOG_IMPORTEXPORT:
                dlg = CreateImportExportDialog();
                break;
            case DIALOG_RELEASENOTES:
                // The release-notes dialog is built with fullscreen forced off, and the flag is
                // restored at once because SaveSettings persists yukon.fullscreen and must not see
                // the temporary value.
                boolean fullscreenSave = yukon.fullscreen;
                yukon.fullscreen = false;
                dlg = yukon.CreateReleaseNotesDialog(this);
                yukon.fullscreen = fullscreenSave;
                break;
        }
        return dlg;
    }

    private void SetDemoModeTheme(Dialog dlg) {
        // Reads demoModeView, so it can run only after CreateDemoModeDialog has inflated it. The
        // neutral button is expected whenever the positive one exists.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        TextView msg = demoModeView.findViewById(R.id.specialMsg);
        if (msg != null)
            msg.setTextColor(yukon.GetTextColor());
        Button btnPositive = demoModeView.findViewById(R.id.btnPositive);
        if (btnPositive != null) {
            btnPositive.setBackgroundResource(yukon.GetButtonSelector());
            Button btnNeutral = demoModeView.findViewById(R.id.btnNeutral);
            btnNeutral.setBackgroundResource(yukon.GetButtonSelector());
        }
    }

    private Dialog CreateDemoModeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        demoModeView = inflater.inflate(R.layout.specialmsg, findViewById(R.id.specialMsg_root));

        final Dialog dlg = new Dialog(this);
        // The no-title feature has to be requested before setContentView, or Android throws.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(demoModeView);
        dlg.setCanceledOnTouchOutside(false);
        SetDemoModeTheme(dlg);

        TextView txt = demoModeView.findViewById(R.id.specialMsg);
        txt.setText(getString(R.string.DemoModeSettings));
        Button btnPositive = demoModeView.findViewById(R.id.btnPositive);
        Button btnNeutral = demoModeView.findViewById(R.id.btnNeutral);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Only the positive button is offered; the neutral one is hidden.
        btnNeutral.setVisibility(View.GONE);

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The width is known only once the dialog is shown, so the button is resized here
                // to half the view width minus 20dp. For example, a 600px view at 2x density gives
                // (600 − 40) / 2 = 280px.
                Button btnPositive = demoModeView.findViewById(R.id.btnPositive);
                if (btnPositive != null) {
                    int dlgWidth = demoModeView.getWidth() - yukon.dp2px(20);
                    btnPositive.getLayoutParams().width = dlgWidth / 2;
                    btnPositive.requestLayout();
                }
            }
        });
        return dlg;
    }

    private void SaveSettings() {
        SharedPreferences prefs = getSharedPreferences("yukonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // True if any handler set rebuild or if any of the five snapshot values now differs. For
        // example, turning fullscreen on and off again leaves it false, while changing only the
        // background texture makes it true through rebuild.
        boolean layoutChanged = yukon.rebuild
                || fullscreenIncoming != yukon.fullscreen
                || buttonBarSidePortIncoming != yukon.buttonBarSidePort
                || buttonBarSideLandIncoming != yukon.buttonBarSideLand
                || increaseContrastIncoming != yukon.increaseContrast
                || highVisibilityIncoming != yukon.highVisibility;
        prefsEditor.putBoolean("layoutChanged", layoutChanged);
        prefsEditor.putBoolean("autoplay", yukon.autoPlay);
        prefsEditor.putBoolean("automove", yukon.autoMove);
        prefsEditor.putBoolean("automaxpoints", yukon.autoMaxPoints);
        prefsEditor.putBoolean("singleTap", yukon.singleTap);

        // One key per background, "bgColor0", "bgColor1" and so on, matching the _bgColors
        // indices.
        for (int i = 0; i < yukon._bgColors.length; i++)
            prefsEditor.putInt("bgColor" + i, yukon._bgColors[i]);

        prefsEditor.putBoolean("visualHints", yukon.visualHints);
        prefsEditor.putInt("handedness", yukon.handedness.ordinal());

        prefsEditor.putBoolean("enableSound", yukon.enableSound);

        // In the demo build, the values written are autoplay, single tap, background colors,
        // visual hints, handedness, sound and the flags above and below. The values inside this
        // block keep whatever the store already held.
        if (yukon.app_type != yukon.AppType.YukonGoldDemo) {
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
            prefsEditor.putBoolean("peekMode", yukon.peekMode);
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
            prefsEditor.putBoolean("collapseCards", yukon.collapseCards);
            prefsEditor.putBoolean("smallerLandscapeCards", yukon.smallerLandscapeCards);
            prefsEditor.putBoolean("showCardCount", yukon.showCardCount);
            prefsEditor.putBoolean("showCardCountOnStock", yukon.showCardCountOnStock);
            prefsEditor.putInt("animMultiplier", yukon.animMultiplier);
            prefsEditor.putInt("animDuration", yukon.animDuration);
            prefsEditor.putBoolean("playAnimations", yukon.playAnimations);
            prefsEditor.putInt("buttonBarSidePort", yukon.buttonBarSidePort.ordinal());
            prefsEditor.putInt("buttonBarSide", yukon.buttonBarSideLand.ordinal());
            prefsEditor.putBoolean("showGameName", yukon.showGameName);
            prefsEditor.putBoolean("showSoundIcon", yukon.showSoundIcon);
            prefsEditor.putBoolean("playSlideSound", yukon.playSlideSound);
        }

        // calledSettings records that this screen has written the store; restoreGame is the
        // inverse of needNewDeal.
        prefsEditor.putBoolean("calledSettings", true);
        prefsEditor.putBoolean("restoreGame", !yukon.needNewDeal);

        // commit writes synchronously, unlike apply, so the values are stored when this method
        // returns.
        prefsEditor.commit();
    }

    private String GetVersionString() {
        // Falls back to an empty string if the package lookup fails; the demo suffix is added only
        // on success.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = getString(R.string.Version) + " " + pInfo.versionName;
            if (yukon.app_type == yukon.AppType.YukonGoldDemo)
                version += " " + getString(R.string.Demo);
        } catch (Exception e) {
        }
        return version;
    }

    private void EndActivity() {
        try {
            // Explicit VIEW intent to the YukonGame class in this package. A failure to start it
            // is ignored, and the screen closes either way.
            Intent yukonGame = new Intent("android.intent.action.VIEW");
            yukonGame.setClassName(this, getPackageName() + ".YukonGame");
            startActivity(yukonGame);
        } catch (Exception ignored) {
        }
        finish();
    }

    private ArrayAdapter<String> CreateListArrayAdapter(String[] choices, final ListArrayAdapterPosition adapterPos) {
        // Rows are recycled through convertView. The highlighted row is whichever index adapterPos
        // reports at draw time, so notifyDataSetChanged is enough to move the highlight after the
        // selection changes.
        return new ArrayAdapter<String>(context, R.layout.listitem, choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.listitem, null);
                }

                TextView text = view.findViewById(R.id.listitem_text);
                if (adapterPos.GetPosition() == position)
                    text.setBackgroundResource(yukon.GetListItemSelectedDrawable());
                else
                    text.setBackgroundResource(yukon.GetListItemNormalDrawable());
                text.setText(getItem(position));
                text.setTextColor(yukon.GetTextColor());
                text.setGravity(Gravity.CENTER);

                return view;
            }
        };
    }

    private ArrayAdapter<String> CreateMenuThemeListArrayAdapter(String[] choices, final ListArrayAdapterPosition adapterPos) {
        // Same as CreateListArrayAdapter, but colored with the local dialogTheme instead of the
        // committed one, so the list previews a theme before it is applied.
        return new ArrayAdapter<String>(context, R.layout.listitem, choices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.listitem, null);
                }

                TextView text = view.findViewById(R.id.listitem_text);
                if (adapterPos.GetPosition() == position)
                    text.setBackgroundResource(yukon.GetListItemSelectedDrawable(dialogTheme));
                else
                    text.setBackgroundResource(yukon.GetListItemNormalDrawable(dialogTheme));
                text.setText(getItem(position));
                text.setTextColor(yukon.GetTextColor(dialogTheme));
                text.setGravity(Gravity.CENTER);

                return view;
            }
        };
    }

    /**
     * Selected list position provider for the list adapters
     */
    private static class ListArrayAdapterPosition {
        /**
         * Base strategy for the list adapters. Each dialog supplies a subclass that reports the
         * chosen row from live state; this base reports row 0.
         */
        public int GetPosition() {
            return 0;
        }
    }

    /**
     * Help section
     */
    private static final int HELPSECTION_GAME = 0;
    /**
     * Section indexes for helpSection. Each is set by the help icon that was clicked and mapped to
     * an anchor in CreateHelpDialog.
     */
    private static final int HELPSECTION_DISPLAY = 1;
    private static final int HELPSECTION_SOUND = 2;
    /**
     * Static, and it must be set before showDialog(DIALOG_HELP) because the dialog reads it while
     * being built.
     */
    private static int helpSection;

    @SuppressWarnings("unused")
    public void helpGameOnClick(View view) {
        // The three help handlers differ only in the section they set before rebuilding the help
        // dialog.
        helpSection = HELPSECTION_GAME;
        removeDialog(DIALOG_HELP);
        showDialog(DIALOG_HELP);
        SoundManager.playSound(16);
    }

    @SuppressWarnings("unused")
    public void helpDisplayOnClick(View view) {
        helpSection = HELPSECTION_DISPLAY;
        removeDialog(DIALOG_HELP);
        showDialog(DIALOG_HELP);
        SoundManager.playSound(16);
    }

    @SuppressWarnings("unused")
    public void helpSoundOnClick(View view) {
        helpSection = HELPSECTION_SOUND;
        removeDialog(DIALOG_HELP);
        showDialog(DIALOG_HELP);
        SoundManager.playSound(16);
    }

    private void SetHelpTheme(Dialog dlg) {
        // Reads helpView, so it runs only after CreateHelpDialog has inflated it.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        Button btnOK = helpView.findViewById(R.id.btnOK);
        if (btnOK != null)
            btnOK.setBackgroundResource(yukon.GetButtonSelector());
    }

    private Dialog CreateHelpDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        helpView = inflater.inflate(R.layout.help, findViewById(R.id.help_root));

        // Loads the bundled settings help page from res/raw, with the URL fragment selecting the
        // section. A section outside the three cases leaves the page unloaded.
        WebScrollerView helpText = helpView.findViewById(R.id.help_text);
        if (helpText != null) {
            helpText.setWebViewClient(new yukon.WebClient());
            switch (helpSection) {
                case HELPSECTION_GAME:
                    helpText.loadUrl("file:///android_res/raw/help_settings.html");
                    break;
                case HELPSECTION_DISPLAY:
                    helpText.loadUrl("file:///android_res/raw/help_settings.html#displaysettings");
                    break;
                case HELPSECTION_SOUND:
                    helpText.loadUrl("file:///android_res/raw/help_settings.html#soundsettings");
                    break;
            }
        }

        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        yukon.SetFullScreen(dlg.getWindow());
        dlg.setContentView(helpView);
        dlg.setCanceledOnTouchOutside(false);
        SetHelpTheme(dlg);

        if (helpText != null) {
            // API levels 11 to 18 render the help page in software. From API 11 the background is
            // black with alpha 1, which is almost invisible; earlier versions get a fully
            // transparent background.
            if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT <= 18))
                yukon.HoneycombHelper.SetSoftwareRendering(helpText);

            if (Build.VERSION.SDK_INT >= 11)
                helpText.setBackgroundColor(Color.argb(1, 0, 0, 0));
            else
                helpText.setBackgroundColor(0x0000);
        }

        Button btnOK = helpView.findViewById(R.id.btnOK);
        if (btnOK != null)
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        // On Pie and later the dialog is created at once so HelpDialogOnShow can adjust it now;
        // earlier versions make the adjustment from the show listener.
        if (yukon.isPie) {
            dlg.create();
            HelpDialogOnShow(dlg);
        } else {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    HelpDialogOnShow(dlg);
                }
            });
        }
        return dlg;
    }

    private void HelpDialogOnShow(Dialog dlg) {
        // Hide the internal title panel, if present, and fill the screen.
        int resID = 0;
        // The internal title-panel id is looked up by reflection in Android's private R class. If
        // the lookup fails, resID stays 0.
        try {
            Class<?> cls = Class.forName("com.android.internal.R$id");
            Field field = cls.getField("topPanel");
            resID = (int) field.get(null);
        } catch (Exception e) {
        }
        View viewTopPanel = dlg.findViewById(resID);
        if (viewTopPanel != null) {
            viewTopPanel.setVisibility(View.GONE);
        }

        Window window = dlg.getWindow();
        if (window != null) {
            WindowManager wmgr = window.getWindowManager();
            if (wmgr != null) {
                try {
                    // The window is stretched to fill the screen. Any failure is ignored, and the
                    // dialog then keeps its default size.
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                }
            }
        }
    }

    private void SetAlertDialogTheme(Dialog dlg, View view, int titleResId) {
        // Shared theming for the list dialogs: window border, title color and text, and list
        // selector.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        TextView title = view.findViewById(R.id.title);
        title.setTextColor(yukon.GetTitleColor());
        title.setText(titleResId);
        ListView listView = view.findViewById(R.id.list);
        listView.setSelector(yukon.GetListItemSelector());
    }

    private View InitAlertDialog(Dialog dlg, final int titleResId, final int selection) {
        // Builds the common shell for the list dialogs. It inflates settings_list, applies the
        // theme, sizes the window, plays the cancel sound and scrolls to the given row when shown,
        // then returns the content view so callers can set up the list.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.settings_list, findViewById(R.id.hm_root));

        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(view);
        dlg.setCanceledOnTouchOutside(false);
        SetAlertDialogTheme(dlg, view, titleResId);

        // The smaller screen side sets the width: 80% of it when above 320px, the whole side
        // otherwise. For example, 1080×1920 gives 864px and 320×480 gives 320px.
        int maxDim = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (maxDim > 320)
            dlg.getWindow().getAttributes().width = (int)(maxDim * 0.80f);
        else
            dlg.getWindow().getAttributes().width = maxDim;

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Scrolling waits for the show event because the list has no size before then.
                ListView listView = view.findViewById(R.id.list);
                if (listView != null)
                    listView.smoothScrollToPosition(selection);
            }
        });

        return view;
    }

    private ListView CreateAlertDialogList(View view) {
        // Sets up a single-choice, non-focusable list with no divider, scrollbar or fading edge;
        // from API 9 the overscroll effect is also turned off.
        ListView listView = view.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        if (yukon.isGingerbread)
            yukon.HoneycombHelper.SetOverScrollMode(listView, View.OVER_SCROLL_NEVER);
        listView.requestFocusFromTouch();
        return listView;
    }

    /**
     * Game specific section
     */
    @SuppressWarnings("unused")
    public void gameOptionsOnClick(View view) {
        // Rebuilt on every open so the dialog lists the options of the current game.
        removeDialog(DIALOG_GAMEOPTIONS);
        showDialog(DIALOG_GAMEOPTIONS);
        SoundManager.playSound(16);
    }

    private Dialog CreateGameOptionsDialog() {
        List<String> gameOptionsList = yukon.GetGameOptions();
        final Dialog dlg = new Dialog(this);
        // The options and the current index come from yukon, so the dialog opens scrolled to the
        // active option.
        View view = InitAlertDialog(dlg, R.string.GameSpecificOptions, yukon.GetGameOptionsIndex());
        final ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(gameOptionsList.toArray(new String[0]), new GameOptionsAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // Picking an option also refreshes the autoplay row, whose label reads gameType
                // and vegas, and requests a new deal.
                yukon.SetGameOptionsIndex(position);
                SetGameOptionsSample();
                SetAutoplaySample();
                yukon.needNewDeal = true;
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetGameOptionsSample() {
        findViewById(R.id.gameOptions).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.gameOptionsLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.gameOptionsSample);
        sample.setTextColor(yukon.GetTextColor());

        // A negative index means the game has no options, and the sample text is left unchanged.
        if (yukon.GetGameOptionsIndex() >= 0) {
            List<String> opts = yukon.GetGameOptions();
            sample.setText(opts.get(yukon.GetGameOptionsIndex()).trim());
        }
    }

    private static class GameOptionsAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.GetGameOptionsIndex();
        }
    }

    /**
     * Scoring section
     */
    @SuppressWarnings("unused")
    public void scoringOnClick(View view) {
        removeDialog(DIALOG_SCORING);
        showDialog(DIALOG_SCORING);
        SoundManager.playSound(16);
    }

    private Dialog CreateScoringDialog() {
        // Three labels, one per Scoring value in ordinal order. A stored ordinal beyond the list
        // is reset to TimedGame so the highlight and the sample index stay in range.
        String[] gameScoring = {getString(R.string.None), getString(R.string.TimedGame), getString(R.string.TimeAttack)};
        if (yukon.scoring.ordinal() >= gameScoring.length)
            yukon.scoring = yukon.Scoring.TimedGame;

        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.Scoring, yukon.scoring.ordinal());
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(gameScoring, new ScoringAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // The row position is used as the Scoring ordinal, so the label order has to match
                // the enum order.
                yukon.scoring = yukon.Scoring.values()[position];
                SetScoringSample();
                yukon.needNewDeal = true;
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetScoringSample() {
        String[] gameScoring = {getString(R.string.None), getString(R.string.TimedGame), getString(R.string.TimeAttack)};
        findViewById(R.id.scoring).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.scoringLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.scoringSample);
        sample.setTextColor(yukon.GetGrayTextColor());
        // The ordinal indexes the three labels directly.
        sample.setText(gameScoring[yukon.scoring.ordinal()]);
    }

    private static class ScoringAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.scoring.ordinal();
        }
    }

    /**
     * Autoplay section
     */
    @SuppressWarnings("unused")
    public void autoplayOnClick(View view) {
        removeDialog(DIALOG_AUTOPLAY);
        showDialog(DIALOG_AUTOPLAY);
        SoundManager.playSound(16);
    }

    private Dialog CreateAutoplayDialog() {
        String[] autoPlayStyles = {getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards)};
        // Play for maximum points is offered only in Klondike without Vegas scoring.
        if (yukon.gameType == yukon.GameType.Klondike && !yukon.vegas)
            autoPlayStyles = new String[]{getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards),
                    getString(R.string.PlayForMaximumPoints)};

        int selection;
        // The flags are read in order of precedence: maximum points, counted only in that Klondike
        // case, then auto-move, then autoplay. For example, autoMove and autoMaxPoints both true
        // in a Vegas game select row 2.
        if (yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas)
            selection = 3;
        else if (yukon.autoMove)
            selection = 2;
        else if (yukon.autoPlay)
            selection = 1;
        else
            selection = 0;

        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.Autoplay, selection);
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(autoPlayStyles, new AutoplayAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // Each row sets the three flags cumulatively. Row 2 clears autoMaxPoints only in
                // non-Vegas Klondike, so in other games a stored true value is kept but the
                // precedence above ignores it.
                switch (position) {
                    case 0:
                        yukon.autoPlay = false;
                        yukon.autoMove = false;
                        yukon.autoMaxPoints = false;
                        break;
                    case 1:
                        yukon.autoPlay = true;
                        yukon.autoMove = false;
                        yukon.autoMaxPoints = false;
                        break;
                    case 2:
                        yukon.autoPlay = true;
                        yukon.autoMove = true;
                        if (yukon.gameType == yukon.GameType.Klondike && !yukon.vegas)
                            yukon.autoMaxPoints = false;
                        break;
                    case 3:
                        yukon.autoPlay = true;
                        yukon.autoMove = true;
                        yukon.autoMaxPoints = true;
                        break;
                }
                SetAutoplaySample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetAutoplaySample() {
        // This always has four labels, since idx reaches 3 only in the one case where the dialog
        // offers a fourth row.
        String[] autoplayStyles = {getString(R.string.None), getString(R.string.AutomaticallyPlay), getString(R.string.PlayAvailableCards),
                getString(R.string.PlayForMaximumPoints)};
        int idx;
        findViewById(R.id.autoplay).setBackgroundResource(yukon.GetMenuItemSelector());
        if (yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas)
            idx = 3;
        else if (yukon.autoMove)
            idx = 2;
        else if (yukon.autoPlay)
            idx = 1;
        else
            idx = 0;
        ((TextView) findViewById(R.id.autoplayLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.autoplaySample);
        sample.setTextColor(yukon.GetGrayTextColor());
        sample.setText(autoplayStyles[idx]);
    }

    private static class AutoplayAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            // Uses the same precedence as the dialog and the sample, so the highlight matches the
            // label shown.
            if (yukon.autoMaxPoints && yukon.gameType == yukon.GameType.Klondike && !yukon.vegas)
                return 3;
            else if (yukon.autoMove)
                return 2;
            else if (yukon.autoPlay)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Single tap moves card(s) section
     */
    @SuppressWarnings("unused")
    public void singleTapOnClick(View view) {
        // Clicking the row flips the value and repaints the row so its checkbox follows. The same
        // pattern serves every checkbox row below.
        SoundManager.playSound(18);
        yukon.singleTap = !yukon.singleTap;
        SetSingleTap();
    }

    @SuppressWarnings("unused")
    public void chkSingleTapOnClick(View view) {
        SoundManager.playSound(18);
        // The checkbox has already toggled itself, so its state is taken as it is and the row is
        // not repainted.
        yukon.singleTap = ((CheckBox) view).isChecked();
    }

    private void SetSingleTap() {
        // Re-themes the row and syncs its checkbox with yukon; every checkbox row below repaints
        // in this same way.
        findViewById(R.id.singleTap).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.singleTapLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.singleTapLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkSingleTap);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.singleTap);
    }

    /**
     * Test for no more moves section
     */
    @SuppressWarnings("unused")
    public void testForNoMovesOnClick(View view) {
        SoundManager.playSound(18);
        yukon.testForNoMoves = !yukon.testForNoMoves;
        SetTestForNoMoves();
    }

    @SuppressWarnings("unused")
    public void chkTestForNoMovesOnClick(View view) {
        SoundManager.playSound(18);
        yukon.testForNoMoves = ((CheckBox) view).isChecked();
    }

    private void SetTestForNoMoves() {
        findViewById(R.id.testForNoMoves).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.testForNoMovesLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.testForNoMovesLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkTestForNoMoves);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.testForNoMoves);
    }

    /**
     * Scan stock and waste section
     */
    @SuppressWarnings("unused")
    public void scanStockAndWasteOnClick(View view) {
        SoundManager.playSound(18);
        yukon.scanStockAndWaste = !yukon.scanStockAndWaste;
        SetScanStockAndWaste();
    }

    @SuppressWarnings("unused")
    public void chkScanStockAndWasteOnClick(View view) {
        SoundManager.playSound(18);
        yukon.scanStockAndWaste = ((CheckBox) view).isChecked();
    }

    private void SetScanStockAndWaste() {
        findViewById(R.id.scanStockAndWaste).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.scanStockAndWasteLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.scanStockAndWasteLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkScanStockAndWaste);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.scanStockAndWaste);
    }

    /**
     * Foundations in play section
     */
    @SuppressWarnings("unused")
    public void foundationsInPlayOnClick(View view) {
        SoundManager.playSound(18);
        yukon.foundationsInPlay = !yukon.foundationsInPlay;
        SetFoundationsInPlay();
    }

    @SuppressWarnings("unused")
    public void chkFoundationsInPlayOnClick(View view) {
        SoundManager.playSound(18);
        yukon.foundationsInPlay = ((CheckBox) view).isChecked();
    }

    private void SetFoundationsInPlay() {
        findViewById(R.id.foundationsInPlay).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.foundationsInPlayLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.foundationsInPlayLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkFoundationsInPlay);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.foundationsInPlay);
    }

    /**
     * Hint mode section
     */
    private int hintMode = 1;
    /**
     * hintMode and playHint are working copies that the list and checkbox change, and
     * HintModeApply copies them into yukon when the dialog closes. hintModeAdapter is kept so the
     * item listener can refresh the highlight.
     */
    private boolean playHint = true;
    private ArrayAdapter<String> hintModeAdapter = null;

    @SuppressWarnings("unused")
    public void hintModeOnClick(View view) {
        removeDialog(DIALOG_HINTMODE);
        showDialog(DIALOG_HINTMODE);
        SoundManager.playSound(16);
    }

    private void SetHintModeTheme(Dialog dlg) {
        // Reads hintModeView, so it runs only after CreateHintModeDialog has inflated it.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        ((TextView) hintModeView.findViewById(R.id.title)).setTextColor(yukon.GetTitleColor());
        ((ListView) hintModeView.findViewById(R.id.hintMode)).setSelector(yukon.GetListItemSelector());
        CheckBox chk = hintModeView.findViewById(R.id.setChkPlayHint);
        chk.setTag(dialogTheme);
        chk.setTextColor(yukon.GetTextColor());
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        hintModeView.findViewById(R.id.btnOK).setBackgroundResource(yukon.GetButtonSelector());
    }

    private Dialog CreateHintModeDialog() {
        String[] hintOpts;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        hintModeView = inflater.inflate(R.layout.hint_action, findViewById(R.id.hm_root));
        final Dialog dlg = new Dialog(this);

        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(hintModeView);
        dlg.setCanceledOnTouchOutside(false);
        SetHintModeTheme(dlg);

        // Same width rule as InitAlertDialog: 80% of the smaller side when above 320px.
        int maxDim = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (maxDim > 320)
            dlg.getWindow().getAttributes().width = (int)(maxDim * 0.80f);
        else
            dlg.getWindow().getAttributes().width = maxDim;
        hintOpts = new String[]{
                getString(R.string.DisplayHint),
                getString(R.string.CycleThroughHints)
        };

        ListView hintList = hintModeView.findViewById(R.id.hintMode);
        hintModeAdapter = CreateListArrayAdapter(hintOpts, new HintModeAdapterPosition());
        hintList.setAdapter(hintModeAdapter);
        hintList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        hintList.setFocusable(false);
        hintList.setFocusableInTouchMode(false);
        hintList.setDivider(null);
        hintList.setVerticalScrollBarEnabled(false);
        hintList.setVerticalFadingEdgeEnabled(false);
        if (yukon.isGingerbread)
            yukon.HoneycombHelper.SetOverScrollMode(hintList, View.OVER_SCROLL_NEVER);
        hintList.requestFocusFromTouch();
        hintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // Only the local copy changes; the adapter redraws so the highlight moves to the
                // tapped row.
                hintMode = position;
                hintModeAdapter.notifyDataSetChanged();
            }
        });

        CheckBox chkPlayHint = hintModeView.findViewById(R.id.setChkPlayHint);
        chkPlayHint.setChecked(yukon.playHint);
        chkPlayHint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the local copy changes until the dialog closes.
                playHint = buttonView.isChecked();
            }
        });

        hintModeView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                // OK only dismisses; the dismiss listener applies the changes.
                dlg.dismiss();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        // A cancel also ends in dismiss, so both back and OK apply the edited values.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HintModeApply();
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnOK = hintModeView.findViewById(R.id.btnOK);
                if (btnOK != null) {
                    // Sized to half the width minus 20dp once the dialog has been measured, as in
                    // the demo dialog.
                    int dlgWidth = hintModeView.getWidth() - yukon.dp2px(20);
                    btnOK.getLayoutParams().width = dlgWidth / 2;
                    btnOK.requestLayout();
                }

                ListView listView = hintModeView.findViewById(R.id.hintMode);
                if (listView != null)
                    listView.smoothScrollToPosition(yukon.hintMode);
            }
        });
        return dlg;
    }

    private void HintModeApply() {
        // Commits both working copies and repaints the row.
        yukon.hintMode = hintMode;
        yukon.playHint = playHint;
        SetHintModeSample();
    }

    private void SetHintModeSample() {
        String[] hintOpts = new String[]{getString(R.string.DisplayHint), getString(R.string.CycleThroughHints)};
        findViewById(R.id.hintMode).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.hintModeLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.hintModeSample);
        sample.setTextColor(yukon.GetGrayTextColor());
        // hintMode indexes two labels, so only 0 and 1 are valid here.
        sample.setText(hintOpts[yukon.hintMode]);
    }

    /**
     * Non-static because it reads the instance field hintMode, unlike the static position classes
     * that read yukon.
     */
    private class HintModeAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return hintMode;
        }
    }

    /**
     * Strict stats section
     */
    @SuppressWarnings("unused")
    public void strictStatsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.strictStats = !yukon.strictStats;
        SetStrictStats();
    }

    @SuppressWarnings("unused")
    public void chkStrictStatsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.strictStats = ((CheckBox) view).isChecked();
    }

    private void SetStrictStats() {
        findViewById(R.id.strictStats).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.strictStatsLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.strictStatsLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkStrictStats);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.strictStats);
    }

    /**
     * Peek mode section
     */
    @SuppressWarnings("unused")
    public void peekModeOnClick(View view) {
        SoundManager.playSound(18);
        yukon.peekMode = !yukon.peekMode;
        SetPeekMode();
    }

    @SuppressWarnings("unused")
    public void chkPeekModeOnClick(View view) {
        SoundManager.playSound(18);
        yukon.peekMode = ((CheckBox) view).isChecked();
    }

    private void SetPeekMode() {
        findViewById(R.id.peekMode).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.peekModeLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.peekModeLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkPeekMode);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.peekMode);
    }

    /**
     * Import/Export Dialog
     */
    private String externalFilesDir = null;

    @SuppressWarnings("unused")
    public void importExportOnClick(View view) {
        removeDialog(DIALOG_IMPORTEXPORT);
        showDialog(DIALOG_IMPORTEXPORT);
        SoundManager.playSound(16);
    }

    private void SetImportExport() {
        findViewById(R.id.import_export).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.importExportLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.importExportLine2)).setTextColor(yukon.GetGrayTextColor());
    }

    private void SetImportExportTheme(Dialog dlg) {
        // Reads importExportView, so it runs only after inflation.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        TextView importExportMsg = importExportView.findViewById(R.id.importExportMsg);
        importExportMsg.setTextColor(yukon.GetTextColor());
        Button import_ = importExportView.findViewById(R.id.btnImport);
        import_.setBackgroundResource(yukon.GetButtonSelector());
        Button export = importExportView.findViewById(R.id.btnExport);
        export.setBackgroundResource(yukon.GetButtonSelector());
    }

    private Dialog CreateImportExportDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        importExportView = inflater.inflate(R.layout.import_export, findViewById(R.id.import_export_root));

        // Files go to the app-specific external directory when external storage is mounted and
        // that directory is available, and to internal storage otherwise. The chosen path is kept
        // in the externalFilesDir field, which ImportSettings and ExportSettings both read, so
        // they depend on this dialog having been built first.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null)
                this.externalFilesDir = this.getFilesDir().getAbsolutePath();
            else
                this.externalFilesDir = externalFilesDir.getAbsolutePath();
        } else
            this.externalFilesDir = this.getFilesDir().getAbsolutePath();

        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The message shows the full path of the export file.
        String txt = String.format(getString(R.string.ImportExportMsg), this.externalFilesDir + "/BrassKeySettings");
        TextView txtMsg = importExportView.findViewById(R.id.importExportMsg);
        if (txtMsg != null)
            txtMsg.setText(txt);
        dlg.setContentView(importExportView);
        dlg.setCanceledOnTouchOutside(false);
        SetImportExportTheme(dlg);

        int maxDim = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (maxDim > 320)
            dlg.getWindow().getAttributes().width = (int)(maxDim * 0.80f);
        else
            dlg.getWindow().getAttributes().width = maxDim;

        importExportView.findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                // The dialog closes before the import or export runs; both report their result
                // through yukon.DisplayProgress.
                dlg.dismiss();
                ImportSettings();
            }
        });
        importExportView.findViewById(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                dlg.dismiss();
                ExportSettings();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drawables are unbound on close, since the view is rebuilt on the next open.
                UnbindDrawables(importExportView);
            }
        });
        return dlg;
    }

    private void ImportSettings() {
        try {
            // Same key and same "AES" transformation as ExportSettings, which is what lets
            // exported values decrypt here.
            SecretKeySpec key = new SecretKeySpec(settingsKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // The file name must match the one ExportSettings writes.
            File file = new File(this.externalFilesDir, "BrassKeySettings");
            if (file.exists()) {
                SharedPreferences prefs = getSharedPreferences("yukonPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();

                BufferedReader reader = null;
                String strLine;
                FileInputStream fis = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fis));
                strLine = reader.readLine();
                while (strLine != null) {
                    // Each line is name,type,value. A line that does not split into exactly three
                    // fields is skipped, for example one whose key contains a comma.
                    String[] _items = strLine.split(",");
                    if (_items.length == 3) {
                        try {
                            String name = _items[0];
                            String type = _items[1];
                            String value = _items[2];

                            if (value.length() > 0) {
                                // The value is Base64 text of the AES ciphertext of the original
                                // string; decoding and then decrypting reverses ExportSettings.
                                byte[] decode = Base64.decode(value.getBytes(), Base64.NO_WRAP);
                                byte[] decrypted = cipher.doFinal(decode);
                                value = new String(decrypted);
                            }

                            // Types are the simple class names that ExportSettings writes. Any
                            // other type is ignored, and any line that fails to decode, decrypt or
                            // parse is skipped without notice.
                            if (type.compareTo("Integer") == 0)
                                prefsEditor.putInt(name, Integer.parseInt(value));
                            else if (type.compareTo("Long") == 0)
                                prefsEditor.putLong(name, Long.parseLong(value));
                            else if (type.compareTo("String") == 0)
                                prefsEditor.putString(name, value);
                            else if (type.compareTo("Boolean") == 0)
                                prefsEditor.putBoolean(name, Boolean.parseBoolean(value));
                        } catch (Exception ignored) {
                        }
                    }
                    strLine = reader.readLine();
                }
                reader.close();

                // These flags are set after the imported values, so they override whatever the
                // file held for them.
                prefsEditor.putBoolean("calledSettings", true);
                prefsEditor.putBoolean("restoreGame", true);
                prefsEditor.putBoolean("layoutChanged", true);
                prefsEditor.putBoolean("cleanShutdown", true);
                prefsEditor.commit();

                yukon.DisplayProgress(String.format(getString(R.string.Imported), externalFilesDir + "/BrassKeySettings"));
                yukon.rebuild = true;
                // Records the import so onPause does not overwrite the store with stale in-memory
                // values, then leaves the screen.
                imported = true;
                finish();
            } else {
                yukon.DisplayProgress(String.format(getString(R.string.ImportNotFound), externalFilesDir + "/BrassKeySettings"));
            }
        } catch (Exception e) {
            // Any failure, such as a key mismatch or an unreadable file, shows only the exception
            // message.
            yukon.DisplayProgress(e.getMessage());
        }
    }

    private void ExportSettings() {
        try {
            File dir = new File(externalFilesDir);
            // Nothing is written or reported when the directory does not exist.
            if (dir.exists()) {
                File file = new File(dir, "BrassKeySettings");
                // FileWriter truncates any earlier export.
                FileWriter fw = new FileWriter(file);
                PrintWriter pw = new PrintWriter(fw);

                SecretKeySpec key = new SecretKeySpec(settingsKey.getBytes(StandardCharsets.UTF_8), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, key);

                SharedPreferences prefs = getSharedPreferences("yukonPrefs", Context.MODE_PRIVATE);
                Map<String, ?> keys = prefs.getAll();
                for (Map.Entry<String, ?> entry : keys.entrySet()) {
                    String name = entry.getKey();
                    // The runtime class name records the type, for example "Boolean" for a boolean
                    // preference and "Integer" for an int. The value's toString text is encrypted,
                    // so true is encrypted as the bytes of "true".
                    String type = entry.getValue().getClass().getSimpleName();
                    byte[] bytes = entry.getValue().toString().getBytes(StandardCharsets.UTF_8);
                    String value = "";
                    // An empty text is written as an empty third field and is not encrypted.
                    if (bytes.length > 0) {
                        byte[] encrypt = cipher.doFinal(bytes);
                        value = Base64.encodeToString(encrypt, Base64.NO_WRAP);
                    }
                    // Lines follow the map's iteration order; import does not depend on that
                    // order.
                    pw.println(name + "," + type + "," + value);
                }
                pw.close();
                fw.close();
                yukon.DisplayProgress(String.format(getString(R.string.Exported), externalFilesDir + "/BrassKeySettings"));
            }
        } catch (Exception e) {
            yukon.DisplayProgress(e.getMessage());
        }
    }

    /**
     * About dialog
     */
    @SuppressWarnings("unused")
    public void aboutOnClick(View view) {
        removeDialog(DIALOG_ABOUT);
        showDialog(DIALOG_ABOUT);
        SoundManager.playSound(16);
    }

    private void SetAbout() {
        findViewById(R.id.about).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.aboutLine1)).setTextColor(yukon.GetTextColor());
        TextView version = findViewById(R.id.app_version);
        version.setTextColor(yukon.GetGrayTextColor());
        // Version text comes from GetVersionString and is empty if the package lookup failed.
        version.setText(GetVersionString());
    }

    private void SetAboutTheme(Dialog dlg) {
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        ((TextView) aboutView.findViewById(R.id.title)).setTextColor(yukon.GetTitleColor());
        ((TextView) aboutView.findViewById(R.id.message)).setTextColor(yukon.GetTextColor());
        ((TextView) aboutView.findViewById(R.id.elravo)).setTextColor(yukon.GetTextColor());
        aboutView.findViewById(R.id.btnOK).setBackgroundResource(yukon.GetButtonSelector());
        aboutView.findViewById(R.id.btnNeutral).setBackgroundResource(yukon.GetButtonSelector());
    }

    private Dialog CreateAboutDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        aboutView = inflater.inflate(R.layout.about, findViewById(R.id.about_root));

        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(aboutView);
        dlg.setCanceledOnTouchOutside(false);
        SetAboutTheme(dlg);

        int maxDim = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (maxDim > 320)
            dlg.getWindow().getAttributes().width = (int)(maxDim * 0.80f);
        else
            dlg.getWindow().getAttributes().width = maxDim;

        TextView title = aboutView.findViewById(R.id.title);
        // The name gets two leading spaces and, when shorter than 12 characters, twelve trailing
        // spaces, which widens the title beside the icon set on its left.
        String titleText = "  " + yukon.app_name;
        if (yukon.app_name.length() < 12)
            titleText += "            ";
        title.setText(titleText);
        // The app icon is drawn to the left of the title.
        title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(yukon.app_icon), null, null, null);
        ((TextView) aboutView.findViewById(R.id.message)).setText(GetVersionString() + "\n"
                + getString(R.string.Copyright) + "\u00A0\u00A92009-" + "2023\nAcme Games");

        aboutView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(17);
                dlg.dismiss();
            }
        });
        aboutView.findViewById(R.id.btnNeutral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                dlg.dismiss();
                // The about dialog closes before the release notes open; onCreateDialog builds
                // those with fullscreen held off.
                removeDialog(DIALOG_RELEASENOTES);
                showDialog(DIALOG_RELEASENOTES);
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UnbindDrawables(aboutView);
            }
        });
        return dlg;
    }

    /**
     * Texture section
     */
    private FrameLayout bgFrame = null;
    /**
     * bgFrame wraps this horizontal scroller and two arrow images; tile setup and the show
     * listener both read the two fields.
     */
    private HorizontalScrollerView bgView = null;

    @SuppressWarnings("unused")
    public void bgTextureOnClick(View view) {
        removeDialog(DIALOG_BGTEXTURE);
        showDialog(DIALOG_BGTEXTURE);
        SoundManager.playSound(16);
    }

    private Dialog CreateBgTextureDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        // Layers in the frame: the scroller first, then the start and end arrows above it, both
        // starting invisible.
        bgView = new HorizontalScrollerView(this);
        bgFrame = new FrameLayout(this);
        bgFrame.addView(bgView);
        int padding = yukon.dp2px(10);
        bgFrame.setPadding(padding, padding, padding, padding);

        ImageView imgView = new ImageView(this);
        imgView.setId(R.id.scrollerStart);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bgFrame.addView(imgView);

        imgView = new ImageView(this);
        imgView.setId(R.id.scrollerEnd);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bgFrame.addView(imgView);

        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.FILL_HORIZONTAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Tiles are three quarters of an inch square at yukon.dpi, and at least 128px. For
        // example, 320 dpi gives 240px, while 160 dpi gives 120px, which is raised to 128. The
        // margin is a tenth of an inch.
        int bitmapSize = (int) (yukon.dpi * 0.75);
        bgView.addView(layout);
        bitmapSize = Math.max(128, bitmapSize);
        int margin = yukon.dpi / 10;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bitmapSize, bitmapSize);

        for (int i = 0; i < yukon._backgroundCount; i++) {
            LinearLayout horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.VERTICAL);
            horizontalLayout.setPadding(margin, margin, margin, margin);
            horizontalLayout.setBackgroundResource(yukon.GetMenuItemSelector());
            // The tag carries the background index; the click handler and SetDlgTextureSample find
            // tiles by it.
            horizontalLayout.setTag(i);
            horizontalLayout.setClickable(true);

            horizontalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playSound(18);
                    // Choosing a texture repaints the texture and color rows, re-enables the color
                    // row and asks for a rebuild.
                    yukon._currentBackground = (int) v.getTag();
                    SetTextureSample();
                    SetColorSample();
                    EnableDemoItem(R.id.bgColor, true);
                    yukon.rebuild = true;
                    dlg.dismiss();
                }
            });

            ImageView image = new ImageView(this);
            image.setLayoutParams(layoutParams);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            horizontalLayout.addView(image);

            TextView imgTitle = new TextView(this);
            imgTitle.setText(yukon._bgTextures[i]);
            imgTitle.setTextColor(yukon.GetTextColor());
            imgTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.smallText));
            imgTitle.setGravity(Gravity.CENTER);
            horizontalLayout.addView(imgTitle);

            layout.addView(horizontalLayout);
        }
        // Must run after the loop, because it looks up each tile by its tag.
        SetDlgTextureSamples(yukon._currentBackground);

        dlg.setContentView(bgFrame);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UnbindDrawables(bgFrame);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    View imgStart = bgFrame.findViewById(R.id.scrollerStart);
                    // The arrows are centered vertically, and the end arrow is pushed to the right
                    // edge with left padding; a failure leaves them unpadded.
                    int padStart = (bgView.getHeight() - imgStart.getHeight()) / 2;
                    imgStart.setPadding(0, padStart, 0, 0);
                    View imgEnd = bgFrame.findViewById(R.id.scrollerEnd);
                    int padEnd = bgView.getWidth() - imgEnd.getWidth();
                    imgEnd.setPadding(padEnd, padStart, 0, 0);
                } catch (Exception ignored) {
                }

                int bitmapSize = (int) (yukon.dpi * 0.75);
                bitmapSize = Math.max(128, bitmapSize);
                int margin = yukon.dpi / 10;
                int containerWidth = bgView.getWidth();
                // Scrolls so the selected tile is centered: the tile's left edge minus half of the
                // leftover width. For example, 240px tiles with 32px margins make 304px cells, so
                // with an 800px view and index 3 the scroll is 912 − (800 − 304) / 2 = 664.
                bgView.scrollTo(yukon._currentBackground * (bitmapSize + margin + margin) - ((containerWidth - (bitmapSize + margin + margin)) / 2), 0);
            }
        });
        return dlg;
    }

    private void SetTextureSample() {
        findViewById(R.id.bgTexture).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.bgTextureLine1)).setTextColor(yukon.GetTextColor());
        TextView desc = findViewById(R.id.bgTextureDescSample);
        desc.setText(yukon._bgTextures[yukon._currentBackground]);
        desc.setTextColor(yukon.GetGrayTextColor());
        ImageView bgTextureSample = findViewById(R.id.bgTextureSample);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // These options ask for an unscaled, dithered ARGB_8888 decode. The tile repeats in both
        // directions and is tinted with the background color in SCREEN mode, which lightens the
        // texture.
        options.inScaled = false;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDensity = 170;
        options.inTargetDensity = yukon.dpi;

        BitmapDrawable tile = new BitmapDrawable(context.getResources(), yukon.DecodeBitmapResource(yukon._backgrounds[yukon._currentBackground], options));
        tile.setGravity(Gravity.TOP);
        tile.setTileModeX(Shader.TileMode.REPEAT);
        tile.setTileModeY(Shader.TileMode.REPEAT);
        tile.setColorFilter(yukon._bgColors[yukon._currentBackground], PorterDuff.Mode.SCREEN);
        bgTextureSample.setBackgroundDrawable(tile);
        ViewGroup.LayoutParams layoutParams = bgTextureSample.getLayoutParams();
        // The sample takes the size of one game card.
        layoutParams.width = yukon.cardWidth;
        layoutParams.height = yukon.cardHeight;
        bgTextureSample.requestLayout();
    }

    private void SetDlgTextureSamples(int selection) {
        // Every tile gets its image, and only the one matching selection is marked selected.
        for (int i = 0; i < yukon._backgroundCount; i++)
            SetDlgTextureSample(i, selection == i);
    }

    private void SetDlgTextureSample(int index, boolean isSelected) {
        LinearLayout horizontalLayout = bgView.findViewWithTag(index);
        ImageView image = (ImageView) horizontalLayout.getChildAt(0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Unlike SetTextureSample, these options request scaling from 170 dpi to yukon.dpi.
        options.inScaled = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDensity = 170;
        options.inTargetDensity = yukon.dpi;

        BitmapDrawable tile = new BitmapDrawable(context.getResources(), yukon.DecodeBitmapResource(yukon._backgrounds[index], options));
        tile.setGravity(Gravity.TOP);
        tile.setTileModeX(Shader.TileMode.REPEAT);
        tile.setTileModeY(Shader.TileMode.REPEAT);
        tile.setColorFilter(yukon._bgColors[index], PorterDuff.Mode.SCREEN);
        image.setBackgroundDrawable(tile);
        horizontalLayout.setSelected(isSelected);
    }

    /**
     * Color section
     */
    private ColorPickerView bgColorView = null;

    @SuppressWarnings("unused")
    public void bgColorOnClick(View view) {
        removeDialog(DIALOG_BGCOLOR);
        showDialog(DIALOG_BGCOLOR);
        SoundManager.playSound(16);
    }

    private void SetBgColorTheme(Dialog dlg) {
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        bgColorView.findViewById(R.id.initialColor).setBackgroundResource(yukon.GetButtonColorDrawable());
        bgColorView.findViewById(R.id.btnPositive).setBackgroundResource(yukon.GetButtonClearSelector());
        bgColorView.findViewById(R.id.defaultColor).setBackgroundResource(yukon.GetButtonColorDrawable());
        bgColorView.findViewById(R.id.btnNeutral).setBackgroundResource(yukon.GetButtonClearSelector());
    }

    private Dialog CreateBgColorDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Opens with the current color of the selected background and that background's default
        // color.
        bgColorView = new ColorPickerView(this, yukon._bgColors[yukon._currentBackground], yukon._defaultBgColors[yukon._currentBackground]);

        dlg.setContentView(bgColorView);
        dlg.setCanceledOnTouchOutside(false);
        SetBgColorTheme(dlg);

        Button btnPositive = bgColorView.findViewById(R.id.btnPositive);
        Button btnNeutral = bgColorView.findViewById(R.id.btnNeutral);
        // The positive button keeps the picked color.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                BgColorApply();
                dlg.dismiss();
            }
        });
        btnNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                // The neutral button restores the default color.
                yukon._bgColors[yukon._currentBackground] = ColorPickerView.mDefaultColor;
                SetTextureSample();
                SetColorSample();
                yukon.rebuild = true;
                dlg.dismiss();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Back also keeps the picked color, so only the neutral button discards an edit.
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
                BgColorApply();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UnbindDrawables(bgColorView);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnPositive = bgColorView.findViewById(R.id.btnPositive);
                Button btnNeutral = bgColorView.findViewById(R.id.btnNeutral);
                Button initialColor = bgColorView.findViewById(R.id.initialColor);
                Button defaultColor = bgColorView.findViewById(R.id.defaultColor);

                if ((btnPositive != null) && (btnNeutral != null) && (initialColor != null) && (defaultColor != null)) {
                    // Once the dialog is shown, each of the four buttons takes half of the
                    // measured width minus 20dp.
                    int dlgWidth = bgColorView.getWidth() - yukon.dp2px(20);
                    btnPositive.getLayoutParams().width = dlgWidth / 2;
                    btnPositive.requestLayout();
                    btnNeutral.getLayoutParams().width = dlgWidth / 2;
                    btnNeutral.requestLayout();
                    initialColor.getLayoutParams().width = dlgWidth / 2;
                    initialColor.requestLayout();
                    defaultColor.getLayoutParams().width = dlgWidth / 2;
                    defaultColor.requestLayout();
                }
            }
        });
        return dlg;
    }

    private void BgColorApply() {
        // The picked color is read from ColorPickerView's static field.
        yukon._bgColors[yukon._currentBackground] = ColorPickerView.mCurrentColor;
        SetTextureSample();
        SetColorSample();
        yukon.rebuild = true;
    }

    private void SetColorSample() {
        findViewById(R.id.bgColor).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.bgColorLine1)).setTextColor(yukon.GetTextColor());
        TextView bgColorSample = findViewById(R.id.bgColorSample);
        // The swatch is filled with the current background's color and sized like a card.
        bgColorSample.setBackgroundColor(yukon._bgColors[yukon._currentBackground]);
        ViewGroup.LayoutParams layoutParams = bgColorSample.getLayoutParams();
        layoutParams.width = yukon.cardWidth;
        layoutParams.height = yukon.cardHeight;
        bgColorSample.requestLayout();
    }

    /**
     * Increase contrast section
     */
    @SuppressWarnings("unused")
    public void increaseContrastOnClick(View view) {
        SoundManager.playSound(18);
        yukon.increaseContrast = !yukon.increaseContrast;
        // A contrast change asks for a rebuild and is also compared with its snapshot in
        // SaveSettings.
        yukon.rebuild = true;
        SetIncreaseContrast();
    }

    @SuppressWarnings("unused")
    public void chkIncreaseContrastOnClick(View view) {
        SoundManager.playSound(18);
        yukon.increaseContrast = ((CheckBox) view).isChecked();
        yukon.rebuild = true;
    }

    private void SetIncreaseContrast() {
        findViewById(R.id.increaseContrast).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.increaseContrastLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.increaseContrastDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkIncreaseContrast);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.increaseContrast);
    }

    /**
     * Card faces section
     */
    private FrameLayout cardFacesFrame = null;
    private HorizontalScrollerView cardFacesView = null;
    /**
     * Card-face labels, filled in onCreate, with one slot per CardFaces value.
     */
    private static final String[] _cardFaces = {null, null, null, null, null, null, null, null, null, null, null};
    /**
     * Pixel size of one card cell in the face sheets. Samples are drawn at this size, and the
     * picker shows them at full or half size.
     */
    private static final int cardHeight = 290, cardWidth = 224;
    /**
     * Corner radius of the card gradient.
     */
    private static final int cornerRadius = 12;

    /**
     * Static sample bitmaps built in onCreate and recycled in onDestroy. This one is the Basic
     * sample and the fallback for any face that has no branch of its own.
     */
    private static Bitmap cardFaceLargeSuitImages;
    private static Bitmap cardFaceChubbySuitImages;
    private static Bitmap cardFaceJumboSuitImages;
    private static Bitmap cardFaceClassic1Images;
    private static Bitmap cardFaceClassic2Images;
    private static Bitmap cardFaceArdienteImages;
    private static Bitmap cardFaceDelarueImages;
    private static Bitmap cardFaceWildflowersImages;
    private static Bitmap cardFaceVisible1Images;
    private static Bitmap cardFaceVisible2Images;
    private static Bitmap cardFaceVisible3Images;

    @SuppressWarnings("unused")
    public void cardFacesOnClick(View view) {
        removeDialog(DIALOG_CARDFACES);
        showDialog(DIALOG_CARDFACES);
        SoundManager.playSound(16);
    }

    private Dialog CreateCardFacesDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        cardFacesView = new HorizontalScrollerView(this);
        cardFacesFrame = new FrameLayout(this);
        cardFacesFrame.addView(cardFacesView);

        int padding = yukon.dp2px(10);
        cardFacesFrame.setPadding(padding, padding, padding, padding);

        ImageView imgView = new ImageView(this);
        imgView.setId(R.id.scrollerStart);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        cardFacesFrame.addView(imgView);

        imgView = new ImageView(this);
        imgView.setId(R.id.scrollerEnd);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        cardFacesFrame.addView(imgView);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        cardFacesView.addView(layout);

        int width, height;
        // When both screen sides are under 600px the picker images are halved. For example,
        // 480×540 gives 112×145, while 480×800 keeps 224×290.
        if ((yukon.screenWidth < 600) && (yukon.screenHeight < 600)) {
            width = cardWidth / 2;
            height = cardHeight / 2;
        } else {
            width = cardWidth;
            height = cardHeight;
        }

        int margin = yukon.dpi / 10;
        // Each image is two margins wider because the margins are applied as padding inside it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width + margin + margin, height);

        for (int i = 0; i < yukon.CardFaces.values().length; i++) {
            LinearLayout horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.VERTICAL);
            horizontalLayout.setPadding(0, margin, 0, margin);
            horizontalLayout.setBackgroundResource(yukon.GetMenuItemSelector());
            horizontalLayout.setTag(i);
            horizontalLayout.setClickable(true);

            horizontalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playSound(18);
                    // The tag is the face ordinal.
                    yukon.cardFaces = yukon.CardFaces.values()[(int) v.getTag()];
                    SetCardFacesSample();
                    yukon.rebuild = true;
                    dlg.dismiss();
                }
            });

            ImageView image = new ImageView(this);
            image.setLayoutParams(layoutParams);
            image.setPadding(margin, 0, margin, 0);
            // Any face without a branch of its own, Basic included, uses the large-suit sample.
            Bitmap faceImages = cardFaceLargeSuitImages;
            if (i == yukon.CardFaces.Chubby.ordinal())
                faceImages = cardFaceChubbySuitImages;
            else if (i == yukon.CardFaces.Jumbo.ordinal())
                faceImages = cardFaceJumboSuitImages;
            else if (i == yukon.CardFaces.Classic1.ordinal())
                faceImages = cardFaceClassic1Images;
            else if (i == yukon.CardFaces.Classic2.ordinal())
                faceImages = cardFaceClassic2Images;
            else if (i == yukon.CardFaces.Ardiente.ordinal())
                faceImages = cardFaceArdienteImages;
            else if (i == yukon.CardFaces.Delarue.ordinal())
                faceImages = cardFaceDelarueImages;
            else if (i == yukon.CardFaces.Wildflowers.ordinal())
                faceImages = cardFaceWildflowersImages;
            else if (i == yukon.CardFaces.Visible1.ordinal())
                faceImages = cardFaceVisible1Images;
            else if (i == yukon.CardFaces.Visible2.ordinal())
                faceImages = cardFaceVisible2Images;
            else if (i == yukon.CardFaces.Visible3.ordinal())
                faceImages = cardFaceVisible3Images;

            // Takes a cardWidth × cardHeight region from the top left of the sample, which is the
            // whole drawn card.
            image.setImageBitmap(yukon.CreateBitmap(faceImages, 0, 0, cardWidth, cardHeight));
            horizontalLayout.addView(image);

            TextView faceTitle = new TextView(this);
            faceTitle.setText(_cardFaces[i]);
            faceTitle.setTextColor(yukon.GetTextColor());
            faceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.smallText));
            faceTitle.setTypeface(faceTitle.getTypeface(), Typeface.ITALIC);
            faceTitle.setGravity(Gravity.CENTER);
            horizontalLayout.addView(faceTitle);

            layout.addView(horizontalLayout);
        }

        // Only the current face is marked selected.
        SetDlgCardFacesSamples(yukon.cardFaces.ordinal());

        dlg.setContentView(cardFacesFrame);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UnbindDrawables(cardFacesFrame);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    View imgStart = cardFacesFrame.findViewById(R.id.scrollerStart);
                    int padStart = (cardFacesView.getHeight() - imgStart.getHeight()) / 2;
                    imgStart.setPadding(0, padStart, 0, 0);
                    View imgEnd = cardFacesFrame.findViewById(R.id.scrollerEnd);
                    int padEnd = cardFacesView.getWidth() - imgEnd.getWidth();
                    imgEnd.setPadding(padEnd, padStart, 0, 0);
                } catch (Exception ignored) {
                }

                int margin = yukon.dpi / 10;
                int containerWidth = cardFacesView.getWidth();
                // Centers the selected cell by taking the cell's center minus half the view width.
                // With 32px margins a cell is 288px wide, so index 2 in an 800px view scrolls to
                // 576 + 144 − 400 = 320.
                cardFacesView.scrollTo(yukon.cardFaces.ordinal() * (margin + cardWidth + margin) + (margin + cardWidth + margin)
                                / 2 - containerWidth / 2, 0);
            }
        });
        return dlg;
    }

    private void SetCardFacesSample() {
        findViewById(R.id.cardFaces).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.cardFacesLine1)).setTextColor(yukon.GetTextColor());
        TextView desc = findViewById(R.id.cardFacesDescSample);
        desc.setText(_cardFaces[yukon.cardFaces.ordinal()]);
        desc.setTextColor(yukon.GetGrayTextColor());
        ImageView cardFacesSample = findViewById(R.id.cardFacesSample);

        Bitmap faceImages = cardFaceLargeSuitImages;
        // Same face-to-bitmap mapping as the picker, with the Basic sample as the fallback.
        if (yukon.cardFaces == yukon.CardFaces.Chubby)
            faceImages = cardFaceChubbySuitImages;
        else if (yukon.cardFaces == yukon.CardFaces.Jumbo)
            faceImages = cardFaceJumboSuitImages;
        else if (yukon.cardFaces == yukon.CardFaces.Classic1)
            faceImages = cardFaceClassic1Images;
        else if (yukon.cardFaces == yukon.CardFaces.Classic2)
            faceImages = cardFaceClassic2Images;
        else if (yukon.cardFaces == yukon.CardFaces.Ardiente)
            faceImages = cardFaceArdienteImages;
        else if (yukon.cardFaces == yukon.CardFaces.Delarue)
            faceImages = cardFaceDelarueImages;
        else if (yukon.cardFaces == yukon.CardFaces.Wildflowers)
            faceImages = cardFaceWildflowersImages;
        else if (yukon.cardFaces == yukon.CardFaces.Visible1)
            faceImages = cardFaceVisible1Images;
        else if (yukon.cardFaces == yukon.CardFaces.Visible2)
            faceImages = cardFaceVisible2Images;
        else if (yukon.cardFaces == yukon.CardFaces.Visible3)
            faceImages = cardFaceVisible3Images;

        cardFacesSample.setImageBitmap(yukon.CreateBitmap(faceImages, 0, 0, cardWidth, cardHeight));
        ViewGroup.LayoutParams layoutParams = cardFacesSample.getLayoutParams();
        // Shown at game card size, scaled from the 224×290 sample.
        layoutParams.width = yukon.cardWidth;
        layoutParams.height = yukon.cardHeight;
        cardFacesSample.requestLayout();
    }

    private void SetDlgCardFacesSamples(int selection) {
        // The tags were set as boxed ints, so this lookup by an int selection finds them.
        LinearLayout horizontalLayout = cardFacesView.findViewWithTag(selection);
        horizontalLayout.setSelected(true);
    }

    /**
     * Draws the Basic face into cardFaceLargeSuitImages: the card gradient, the label at index 11
     * of suitLabels, a small suit beside it and a large suit below. The text is 72.5px bold
     * monospace, the larger of 290 / 4 and 12.5, and the two suit sizes are the ones in yukon's
     * tables closest to 49 and 112.
     */
    private static void BuildBasicCardFaceSample() {
        int sizeIndex;
        final int suitFixedPadding = 18;

        Canvas canvas = new Canvas();
        GradientDrawable card = yukon.GetCardGradient(Color.WHITE, 0xFFBFBFB8, 0xFFA0A0A0, cornerRadius);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        float largeTextSize = Math.max((float) cardHeight / 4, 12.5f);

        textPaint.setTextSize(largeTextSize);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Bitmap suitImages = yukon.DecodeBitmapResource(R.drawable.suits, null);
        canvas.setBitmap(cardFaceLargeSuitImages = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444));

        sizeIndex = yukon.GetClosestSuitSizeIndex(49);
        int smallSuitSize = yukon.suitSizes[sizeIndex];
        int smallSuitOffset = yukon.suitOffsets[sizeIndex];
        sizeIndex = yukon.GetClosestSuitSizeIndex(112);
        int largeSuitSize = yukon.suitSizes[sizeIndex];
        int largeSuitOffset = yukon.suitOffsets[sizeIndex];

        textPaint.setColor(Color.BLACK);
        Rect rc = new Rect();
        card.setBounds(0, 0, cardWidth, cardHeight);
        card.draw(canvas);
        String txt = "J";
        textPaint.getTextBounds(txt, 0, txt.length(), rc);
        int verticalPadding = 18;
        int horizontalPadding = 18;
        // The baseline sits the height of "J" below the top padding.
        int suitY = verticalPadding + rc.height();
        canvas.drawText(yukon.suitLabels[11], horizontalPadding, suitY, textPaint);

        // Suit images are taken from the second column of the suit strip
        int suitX = horizontalPadding + (int) textPaint.measureText(yukon.suitLabels[11]) + suitFixedPadding;
        // The suit sits beside the label, at 18px padding plus the label width plus 18px, and 24px
        // from the top at its native size.
        canvas.drawBitmap(suitImages, new Rect(smallSuitSize, smallSuitOffset, smallSuitSize + smallSuitSize, smallSuitOffset + smallSuitSize), new Rect(suitX, 24, suitX + smallSuitSize, 24 + smallSuitSize), null);

        // The large suit starts 28px below the label baseline, flush with the left padding.
        suitY = verticalPadding + rc.height() + 28;
        canvas.drawBitmap(suitImages, new Rect(largeSuitSize, largeSuitOffset, largeSuitSize + largeSuitSize, largeSuitOffset + largeSuitSize), new Rect(horizontalPadding, suitY, horizontalPadding + largeSuitSize, suitY + largeSuitSize), null);
    }

    /**
     * Builds one face sample from a face sheet and an optional index sheet, where 0 means no index
     * sheet.
     */
    private static Bitmap BuildStandardCardFaceSample(int faceResId, int indexResId) {
        boolean oldDynamicallyScaleImages = yukon.dynamicallyScaleImages;

        Canvas canvas = new Canvas();
        int w = cardWidth;
        int h = cardHeight;
        GradientDrawable card = yukon.GetCardGradient(Color.WHITE, 0xFFBFBFB8, 0xFFA0A0A0, cornerRadius);

        Bitmap btmFaces = yukon.DecodeBitmapResource(faceResId, null);
        Bitmap btmIndex = null;
        if (indexResId > 0)
            btmIndex = yukon.DecodeBitmapResource(indexResId, null);
        // One pixel larger than the card on each axis plus one, i.e. w + 2 by h + 2.
        Bitmap cardFaceImages = yukon.CreateBitmap(w + 2, h + 2, Bitmap.Config.ARGB_4444);

        canvas.setBitmap(cardFaceImages);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Rect src = new Rect(), dst = new Rect();

        card.setBounds(0, 0, w, h);
        card.draw(canvas);

        // Sample card image: column 11, row 1 of the face sheet
        src.set(11 * w, h, 11 * w + w, h + h);
        // The cell is drawn with a 1px inset; with 224×290 cells the source spans x 2464 to 2688
        // and y 290 to 580.
        dst.set(1, 1, w - 1, h - 1);
        canvas.drawBitmap(btmFaces, src, dst, paint);

        // The index sheet, when given, is drawn from the same cell over the face.
        if ((indexResId > 0) && (btmIndex != null))
            canvas.drawBitmap(btmIndex, src, dst, paint);

        // The decoded sheets are recycled once drawn; only the small sample is kept.
        btmFaces.recycle();
        if ((indexResId > 0) && (btmIndex != null))
            btmIndex.recycle();

        return cardFaceImages;
    }

    /**
     * Card backs section
     */
    private FrameLayout cardBacksFrame = null;
    /**
     * cardBacksFrame wraps this scroller and the two arrow images, as in the texture picker.
     */
    private HorizontalScrollerView cardBacksView = null;

    @SuppressWarnings("unused")
    public void cardBacksOnClick(View view) {
        removeDialog(DIALOG_CARDBACKS);
        showDialog(DIALOG_CARDBACKS);
        SoundManager.playSound(16);
    }

    private Dialog CreateCardBacksDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());

        cardBacksView = new HorizontalScrollerView(this);
        cardBacksFrame = new FrameLayout(this);
        cardBacksFrame.addView(cardBacksView);

        int padding = yukon.dp2px(10);
        cardBacksFrame.setPadding(padding, padding, padding, padding);

        ImageView imgView = new ImageView(this);
        imgView.setId(R.id.scrollerStart);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_left));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        cardBacksFrame.addView(imgView);

        imgView = new ImageView(this);
        imgView.setId(R.id.scrollerEnd);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.scroll_right));
        imgView.setVisibility(View.INVISIBLE);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        cardBacksFrame.addView(imgView);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        cardBacksView.addView(layout);
        Bitmap backs = yukon.DecodeBitmapResource(R.drawable.backs, null);
        // One back per 224px column of the sheet; for example, a 5600px sheet holds 25.
        int backCount = backs.getWidth() / cardWidth;
        GradientDrawable white = yukon.GetCardGradient(Color.WHITE, 0xFFBFBFB8, 0xFFA0A0A0, cornerRadius);
        GradientDrawable gray = yukon.GetCardGradient(0xFF808080, 0xFF808080, 0xFF808080, cornerRadius);
        GradientDrawable dark = yukon.GetCardGradient(0xFF404040, 0xFF404040, 0xFF404040, cornerRadius);
        // The base card drawn under each back, by index. The table has 25 entries, so backCount
        // cannot exceed 25.
        GradientDrawable[] cardFaces = {
                white, white, white, white, white,
                dark, gray, gray, dark, gray,
                dark, gray, gray, dark, white,
                dark, white, dark, white, gray,
                dark, gray, dark, white, gray
        };
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect src = new Rect();
        Rect dst = new Rect(1, 1, cardWidth - 2, cardHeight - 2);
        Canvas canvas = new Canvas();
        Path clipPath = new Path();
        // Before Honeycomb the back image is clipped to a rounded rectangle inside the card; later
        // versions draw it without clipping.
        if (!yukon.isHoneycomb) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(1, 1, cardWidth - 2, cardHeight - 2), cornerRadius, cornerRadius, Path.Direction.CW);
        }

        int width, height;
        if ((yukon.screenWidth < 600) && (yukon.screenHeight < 600)) {
            width = cardWidth / 2;
            height = cardHeight / 2;
        } else {
            width = cardWidth;
            height = cardHeight;
        }
        int margin = yukon.dpi / 10;
        // Half size when both screen sides are under 600px, as in the face picker.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

        for (int i = 0; i < backCount; i++) {
            // Each back gets its own bitmap, which the ImageView keeps after the loop.
            Bitmap bmp = yukon.CreateBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_4444);
            canvas.setBitmap(bmp);
            cardFaces[i].setBounds(0, 0, cardWidth, cardHeight);
            cardFaces[i].draw(canvas);
            if (!yukon.isHoneycomb) {
                canvas.save();
                canvas.clipPath(clipPath);
            }

            // Takes source cell i of the sheet, inset by one pixel on the right and bottom, and
            // scales it into the 1px-inset destination.
            src.set(cardWidth * i, 0, cardWidth * i + cardWidth - 1, cardHeight - 1);
            canvas.drawBitmap(backs, src, dst, paint);
            if (!yukon.isHoneycomb)
                canvas.restore();

            LinearLayout horizontalLayout = new LinearLayout(this);
            horizontalLayout.setOrientation(LinearLayout.VERTICAL);
            horizontalLayout.setPadding(margin, margin, margin, margin);
            horizontalLayout.setBackgroundResource(yukon.GetMenuItemSelector());
            horizontalLayout.setTag(i);
            horizontalLayout.setClickable(true);

            horizontalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.playSound(18);
                    // The tag is the back index.
                    yukon.cardBackImageIndex = (int) v.getTag();
                    SetCardBacksSample();
                    dlg.dismiss();
                }
            });

            ImageView image = new ImageView(this);
            image.setLayoutParams(layoutParams);
            image.setImageBitmap(bmp);
            horizontalLayout.addView(image);

            layout.addView(horizontalLayout);
        }
        // The sheet can be recycled here because each back has already been drawn into its own
        // bitmap.
        backs.recycle();

        SetDlgCardBacksSamples(yukon.cardBackImageIndex);

        dlg.setContentView(cardBacksFrame);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UnbindDrawables(cardBacksFrame);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    View imgStart = cardBacksFrame.findViewById(R.id.scrollerStart);
                    int padStart = (cardBacksView.getHeight() - imgStart.getHeight()) / 2;
                    imgStart.setPadding(0, padStart, 0, 0);
                    View imgEnd = cardBacksFrame.findViewById(R.id.scrollerEnd);
                    int padEnd = cardBacksView.getWidth() - imgEnd.getWidth();
                    imgEnd.setPadding(padEnd, padStart, 0, 0);
                } catch (Exception ignored) {
                }

                int margin = yukon.dpi / 10;
                int containerWidth = cardBacksView.getWidth();
                // Same centering as the face picker, using the full card width.
                cardBacksView.scrollTo(yukon.cardBackImageIndex * (margin + cardWidth + margin) + (margin + cardWidth + margin) / 2 - containerWidth / 2, 0);
            }
        });
        return dlg;
    }

    private void SetCardBacksSample() {
        findViewById(R.id.cardBacks).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.cardBacksLine1)).setTextColor(yukon.GetTextColor());
        ImageView cardBacksSample = findViewById(R.id.cardBacksSample);

        // Rebuilds the game's card back image from the current index and shows it at game card
        // size.
        yukon.BuildCardBack(true);
        cardBacksSample.setImageBitmap(yukon.cardBackImage);
        ViewGroup.LayoutParams layoutParams = cardBacksSample.getLayoutParams();
        layoutParams.width = yukon.cardWidth;
        layoutParams.height = yukon.cardHeight;
        cardBacksSample.requestLayout();
    }

    private void SetDlgCardBacksSamples(int selection) {
        LinearLayout horizontalLayout = cardBacksView.findViewWithTag(selection);
        horizontalLayout.setSelected(true);
    }

    /**
     * Menu theme section
     */
    @SuppressWarnings("unused")
    public void menuThemeOnClick(View view) {
        removeDialog(DIALOG_MENUTHEME);
        showDialog(DIALOG_MENUTHEME);
        SoundManager.playSound(16);
    }

    /**
     * Local theme state edited by the menu-theme dialog. Values 0 to 3 match the Silver, Gold,
     * White and Black labels, and MenuThemeApply copies all three fields into yukon.
     */
    private int dialogTheme = 1;
    private boolean transparent = true;
    private boolean animatedMenus = true;
    private ArrayAdapter<String> menuThemeAdapter = null;

    private void SetMenuThemeTheme(Dialog dlg) {
        // Themed with the local dialogTheme and transparent values, so the dialog previews its own
        // choice.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset(dialogTheme, transparent));
        ((TextView) menuThemeView.findViewById(R.id.title)).setTextColor(yukon.GetTitleColor(dialogTheme));
        ((ListView) menuThemeView.findViewById(R.id.menuTheme)).setSelector(yukon.GetListItemSelector(dialogTheme));
        CheckBox chk = menuThemeView.findViewById(R.id.setChkTransparent);
        chk.setTag(dialogTheme);
        chk.setTextColor(yukon.GetTextColor(dialogTheme));
        chk.setButtonDrawable(yukon.GetCheckBoxSelector(dialogTheme));
        chk = menuThemeView.findViewById(R.id.setChkDialogAnimation);
        chk.setTag(dialogTheme);
        chk.setTextColor(yukon.GetTextColor(dialogTheme));
        chk.setButtonDrawable(yukon.GetCheckBoxSelector(dialogTheme));
        menuThemeView.findViewById(R.id.btnOK).setBackgroundResource(yukon.GetButtonSelector(dialogTheme));
    }

    private Dialog CreateMenuThemeDialog() {
        String[] menuThemeOpts;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        menuThemeView = inflater.inflate(R.layout.menu_theme, findViewById(R.id.mt_root));
        final Dialog dlg = new Dialog(this);

        // In landscape the title and separator are hidden.
        if (landscape) {
            TextView txt = menuThemeView.findViewById(R.id.title);
            txt.setVisibility(View.GONE);
            txt = menuThemeView.findViewById(R.id.separator);
            txt.setVisibility(View.GONE);
        }

        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(menuThemeView);
        dlg.setCanceledOnTouchOutside(false);
        SetMenuThemeTheme(dlg);

        int maxDim = Math.min(yukon.screenHeight, yukon.screenWidth);
        if (maxDim > 320)
            dlg.getWindow().getAttributes().width = (int)(maxDim * 0.80f);
        else
            dlg.getWindow().getAttributes().width = maxDim;
        menuThemeOpts = new String[]{
                getString(R.string.Silver),
                getString(R.string.Gold),
                getString(R.string.White),
                getString(R.string.Black)};

        ListView menuThemeList = menuThemeView.findViewById(R.id.menuTheme);
        menuThemeAdapter = CreateMenuThemeListArrayAdapter(menuThemeOpts, new MenuThemeAdapterPosition());
        menuThemeList.setAdapter(menuThemeAdapter);
        menuThemeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuThemeList.setFocusable(false);
        menuThemeList.setFocusableInTouchMode(false);
        menuThemeList.setDivider(null);
        menuThemeList.setVerticalScrollBarEnabled(false);
        menuThemeList.setVerticalFadingEdgeEnabled(false);
        if (yukon.isGingerbread)
            yukon.HoneycombHelper.SetOverScrollMode(menuThemeList, View.OVER_SCROLL_NEVER);
        menuThemeList.requestFocusFromTouch();
        menuThemeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);

                // Positions 0 to 3 map straight to themes; any other position leaves the theme
                // unchanged.
                switch (position) {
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
                // The dialog re-themes itself right away.
                SetMenuThemeTheme(dlg);
            }
        });

        CheckBox chk = menuThemeView.findViewById(R.id.setChkTransparent);
        chk.setChecked(yukon.transparent);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                transparent = buttonView.isChecked();
                // Transparency updates the dialog background live.
                dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset(dialogTheme, transparent));
            }
        });

        chk = menuThemeView.findViewById(R.id.setChkDialogAnimation);
        chk.setChecked(yukon.animatedMenus);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                animatedMenus = buttonView.isChecked();
                // Clears pending ticks and runs one at once so the change shows immediately; the
                // tick stops itself when animation is off.
                animationHandler.removeMessages(0);
                animationHandler.sendEmptyMessage(0);
            }
        });

        menuThemeView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                // OK and back both apply the local values.
                MenuThemeApply();
                dlg.dismiss();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
                MenuThemeApply();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the tick loop so it no longer reaches into the discarded view.
                animationHandler.removeMessages(0);
                UnbindDrawables(menuThemeView);
            }
        });
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnOK = menuThemeView.findViewById(R.id.btnOK);
                if (btnOK != null) {
                    int dlgWidth = menuThemeView.getWidth() - yukon.dp2px(20);
                    btnOK.getLayoutParams().width = dlgWidth / 2;
                    btnOK.requestLayout();
                }

                ListView listView = menuThemeView.findViewById(R.id.menuTheme);
                if (listView != null)
                    listView.smoothScrollToPosition(yukon.dialogTheme);

                // The first tick comes one second after the dialog is shown.
                animationHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        return dlg;
    }

    private void MenuThemeApply() {
        // Commits the three local values, re-skins the settings window and repaints every row in
        // the new theme.
        yukon.dialogTheme = dialogTheme;
        yukon.transparent = transparent;
        yukon.animatedMenus = animatedMenus;
        getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings());
        SetSamples();
    }

    private void SetMenuThemeSample() {
        String[] menuThemeOpts = {getString(R.string.Silver), getString(R.string.Gold), getString(R.string.White),
                getString(R.string.Black)};
        findViewById(R.id.menuTheme).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.menuThemeLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.menuThemeSample);
        // dialogTheme indexes the four labels, so it must stay within 0 to 3.
        sample.setText(menuThemeOpts[yukon.dialogTheme]);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private class MenuThemeAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return dialogTheme;
        }
    }

    /**
     * Static handler that drives the config-button spin. Each tick calls OnAnimationTick through
     * the static context and schedules the next tick 2 seconds later for as long as that call
     * returns true.
     */
    private static final Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context.OnAnimationTick())
                animationHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };

    private boolean OnAnimationTick() {
        // Spins only while the local animatedMenus is on and the menu-theme view holds the config
        // button; returning false ends the loop.
        ImageButton configBtn = menuThemeView.findViewById(R.id.btnConfig);
        if (animatedMenus && (configBtn != null)) {
            yukon.ShowButtonSpin(configBtn);
            return true;
        }
        return false;
    }

    private void SetFullscreen() {
        findViewById(R.id.fullScreen).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.fullscreenLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.fullscreenDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkFullscreen);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.fullscreen);
    }

    private void SetHighVisibility() {
        findViewById(R.id.highVisibility).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.highVisibilityLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.highVisibilityDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkHighVisibility);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.highVisibility);
    }

    @SuppressWarnings("deprecation")
    private void SetHighVisibilityItems() {
        // Re-skins the window, then hatches or restores the seven rows that high visibility locks.
        getWindow().setBackgroundDrawable(yukon.GetDialogBorderSettings());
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

    @SuppressWarnings("unused")
    public void fullscreenOnClick(View view) {
        SoundManager.playSound(18);
        yukon.fullscreen = !yukon.fullscreen;
        SetFullscreen();
    }

    @SuppressWarnings("unused")
    public void chkFullscreenOnClick(View view) {
        SoundManager.playSound(18);
        yukon.fullscreen = ((CheckBox) view).isChecked();
    }

    @SuppressWarnings("unused")
    public void highVisibilityOnClick(View view) {
        SoundManager.playSound(18);
        // Repaints all rows, which also runs SetHighVisibilityItems, and asks for a rebuild.
        yukon.highVisibility = !yukon.highVisibility;
        SetSamples();
        yukon.rebuild = true;
    }

    @SuppressWarnings("unused")
    public void chkHighVisibilityOnClick(View view) {
        SoundManager.playSound(18);
        yukon.highVisibility = ((CheckBox) view).isChecked();
        SetSamples();
        yukon.rebuild = true;
    }

    /**
     * Screen orientation section
     */
    @SuppressWarnings("unused")
    public void screenRotationOnClick(View view) {
        removeDialog(DIALOG_SCREENROTATION);
        showDialog(DIALOG_SCREENROTATION);
        SoundManager.playSound(16);
    }

    private Dialog CreateScreenRotationDialog() {
        // Reverse landscape is offered only from API 9.
        String[] screenRotationOpts = yukon.isGingerbread
                ? new String[]{getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape), getString(R.string.ReverseLandscape)}
                : new String[]{getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape)};
        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.ScreenRotation, yukon.orientation.ordinal());
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(screenRotationOpts, new ScreenRotationAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // The row position is used as the Orientation ordinal.
                yukon.orientation = yukon.Orientation.values()[position];
                SetScreenRotationSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetScreenRotationSample() {
        // This always has four labels, so an ordinal chosen on any API level resolves.
        String[] screenRotationOpts = new String[]{getString(R.string.Auto), getString(R.string.Portrait), getString(R.string.Landscape), getString(R.string.ReverseLandscape)};
        findViewById(R.id.screenRotation).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.screenRotationLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.screenRotationSample);
        sample.setText(screenRotationOpts[yukon.orientation.ordinal()]);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class ScreenRotationAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.orientation.ordinal();
        }
    }

    /**
     *  Show card count section
     */
    @SuppressWarnings("unused")
    public void cardCountOnClick(View view) {
        removeDialog(DIALOG_SHOWCARDCOUNT);
        showDialog(DIALOG_SHOWCARDCOUNT);
        SoundManager.playSound(16);
    }

    private Dialog CreateShowCardCountDialog() {
        String[] cardCountOpts = {getString(R.string.None), getString(R.string.OnTheStockPile), getString(R.string.InThePlayingArea)};
        int selection;
        // Two flags encode three choices: off is 0, on with stock is 1, and on without stock is 2.
        if (yukon.showCardCount && yukon.showCardCountOnStock)
            selection = 1;
        else if (yukon.showCardCount)
            selection = 2;
        else
            selection = 0;

        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.CardCount, selection);
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(cardCountOpts, new ShowCardCountAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);

                // Row 0 turns counts off, row 1 shows them on the stock and row 2 in the playing
                // area.
                yukon.showCardCount = position > 0;
                yukon.showCardCountOnStock = position == 1;

                SetShowCardCountSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetShowCardCountSample() {
        String[] cardCountOpts = {getString(R.string.None), getString(R.string.OnTheStockPile), getString(R.string.InThePlayingArea)};
        findViewById(R.id.cardCount).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.cardCountLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.cardCountSample);
        int selection;
        if (yukon.showCardCount && yukon.showCardCountOnStock)
            selection = 1;
        else if (yukon.showCardCount)
            selection = 2;
        else
            selection = 0;
        sample.setText(cardCountOpts[selection]);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class ShowCardCountAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            if (yukon.showCardCount && yukon.showCardCountOnStock)
                return 1;
            else if (yukon.showCardCount)
                return 2;
            else
                return 0;
        }
    }
    /**
     *  Show card movement section
     */
    @SuppressWarnings("unused")
    public void cardMovementOnClick(View view) {
        removeDialog(DIALOG_SHOWCARDMOVEMENT);
        showDialog(DIALOG_SHOWCARDMOVEMENT);
        SoundManager.playSound(16);
    }

    private Dialog CreateShowCardMovementDialog() {
        String[] cardMovementOpts = {getString(R.string.None), getString(R.string.Fast), getString(R.string.Medium), getString(R.string.Slow)};
        // The animation multiplier is the row index itself, from 0 for none to 3 for slow.
        int selection = yukon.animMultiplier;

        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.ShowCardMovement, selection);
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(cardMovementOpts, new ShowCardMovementAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);

                yukon.animMultiplier = position;
                // The duration is derived from the chosen row.
                yukon.animDuration = yukon.GetAnimDuration(position);

                SetShowCardMovementSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetShowCardMovementSample() {
        String[] cardMovementOpts = {getString(R.string.None), getString(R.string.Fast), getString(R.string.Medium), getString(R.string.Slow)};
        findViewById(R.id.cardMovement).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.cardMovementLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.cardMovementSample);
        int animMultiplier = yukon.animMultiplier;
        // A value outside 0 to 3 shows the Fast label.
        sample.setText(cardMovementOpts[animMultiplier >= 0 && animMultiplier <= 3 ? animMultiplier : 1]);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class ShowCardMovementAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.animMultiplier;
        }
    }

    /**
     *  Play animations section
     */
    @SuppressWarnings("unused")
    public void playAnimationsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.playAnimations = !yukon.playAnimations;
        SetPlayAnimations();
    }

    @SuppressWarnings("unused")
    public void chkPlayAnimationsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.playAnimations = ((CheckBox) view).isChecked();
    }

    private void SetPlayAnimations() {
        findViewById(R.id.playAnimations).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.playAnimationsLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.playAnimationsDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkPlayAnimations);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.playAnimations);
    }

    /**
     * Card spacing section
     */
    private View cardSpacingView = null;

    /**
     * 0 means automatic spacing. collapseCards and smallerLandscapeCards are local copies that
     * CardSpacingApply commits. The three cards and their faceUp flags are kept so the preview can
     * show them face up and restore them on dismiss, and bmpCardSpacingExample is the preview
     * surface.
     */
    private int cardSpacingPercent = 0;
    private boolean collapseCards = false;
    private boolean jackFaceUp;
    private boolean queenFaceUp;
    private boolean twoFaceUp;
    private boolean smallerLandscapeCards = false;
    private Card queen = null, jack = null, two = null;
    private Bitmap bmpCardSpacingExample = null;

    @SuppressWarnings("unused")
    public void cardSpacingOnClick(View view) {
        removeDialog(DIALOG_CARDSPACING);
        showDialog(DIALOG_CARDSPACING);
        SoundManager.playSound(16);
    }

    private void SetCardSpacingTheme(Dialog dlg) {
        // Reads cardSpacingView, so it runs only after inflation.
        dlg.getWindow().setBackgroundDrawable(yukon.GetDialogBorderInset());
        ((TextView) cardSpacingView.findViewById(R.id.title)).setTextColor(yukon.GetTitleColor());
        CheckBox chk = cardSpacingView.findViewById(R.id.setChkCollapse);
        chk.setTag(dialogTheme);
        chk.setTextColor(yukon.GetTextColor());
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk = cardSpacingView.findViewById(R.id.setChkSmaller);
        chk.setTag(dialogTheme);
        chk.setTextColor(yukon.GetTextColor());
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        ((TextView) cardSpacingView.findViewById(R.id.lblCardSpacing)).setTextColor(yukon.GetTextColor());
        cardSpacingView.findViewById(R.id.btnOK).setBackgroundResource(yukon.GetButtonSelector());
    }

    private Dialog CreateCardSpacingDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        cardSpacingView = inflater.inflate(R.layout.card_spacing, findViewById(R.id.cs_root));

        // Screens under 480px tall drop the title and separator.
        if (yukon.screenHeight < 480) {
            TextView txt = cardSpacingView.findViewById(R.id.title);
            txt.setVisibility(View.GONE);
            txt = cardSpacingView.findViewById(R.id.separator);
            txt.setVisibility(View.GONE);
        }

        TextView lblCardSpacingMsg = cardSpacingView.findViewById(R.id.lblCardSpacing);
        if (cardSpacingPercent == 0)
            lblCardSpacingMsg.setText(getString(R.string.Auto));
        else
            lblCardSpacingMsg.setText(cardSpacingPercent + "% " + getString(R.string.OfCardHeight));

        SeekBar cardSpacingBar = cardSpacingView.findViewById(R.id.seekCardSpacing);
        float diameter = yukon.dp2px(5.50f);
        Canvas canvas = new Canvas();
        // Custom seek-bar thumb made of two filled circles of radius diameter joined by a line,
        // with a 2dp margin. At 2x density diameter is 11px, so the bitmap is 30×96, the circle
        // centers are at y 15 and 81, and the line runs from 26 to 70.
        Bitmap bmpThumb = yukon.CreateBitmap((int) (2 * diameter) + yukon.dp2px(4), (int) (8 * diameter) + yukon.dp2px(4), Bitmap.Config.ARGB_4444);
        canvas.setBitmap(bmpThumb);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Drawn white on the Black theme (3) and black on the others.
        if (yukon.dialogTheme == 3)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(Color.BLACK);
        paint.setStrokeWidth(yukon.dp2px(2));
        canvas.drawCircle(yukon.dp2px(2) + diameter, yukon.dp2px(2) + diameter, diameter, paint);
        canvas.drawLine(yukon.dp2px(2) + diameter, yukon.dp2px(2) + 2 * diameter, yukon.dp2px(2) + diameter, yukon.dp2px(2) + 3 * 2 * diameter, paint);
        canvas.drawCircle(yukon.dp2px(2) + diameter, yukon.dp2px(2) + 3 * 2 * diameter + diameter, diameter, paint);
        cardSpacingBar
                .setThumb(new BitmapDrawable(getResources(), bmpThumb));
        cardSpacingBar.setProgress(cardSpacingPercent);

        // The preview uses cards from the current deal: the queen of spades, a jack of diamonds,
        // hearts or spades, and the two of spades. Their faceUp flags are saved so they can be
        // restored.
        queen = yukon.FindCard(Card.Suit.Spades, Card.Rank.Queen);
        queenFaceUp = queen.faceUp;

        jack = yukon.FindCard(Card.Suit.Diamonds, Card.Rank.Jack);
        if (jack == null)
            jack = yukon.FindCard(Card.Suit.Hearts, Card.Rank.Jack);
        if (jack == null)
            jack = yukon.FindCard(Card.Suit.Spades, Card.Rank.Jack);
        jackFaceUp = jack.faceUp;

        two = yukon.FindCard(Card.Suit.Spades, Card.Rank.Two);
        twoFaceUp = two.faceUp;

        // The preview surface is one card wide and two cards tall.
        bmpCardSpacingExample = yukon.CreateBitmap(yukon.cardWidth, yukon.cardHeight * 2, Bitmap.Config.ARGB_8888);

        cardSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView lblCardSpacingMsg = cardSpacingView.findViewById(R.id.lblCardSpacing);
                if (progress == 0)
                    lblCardSpacingMsg.setText(getString(R.string.Auto));
                else
                    lblCardSpacingMsg.setText(progress + "% " + getString(R.string.OfCardHeight));

                cardSpacingPercent = progress;
                CheckBox chk = cardSpacingView.findViewById(R.id.setChkCollapse);
                // A fixed percentage disables and clears collapsing; collapse is allowed only with
                // automatic spacing.
                chk.setEnabled(progress == 0);
                if (progress > 0)
                    chk.setChecked(false);
                SetCardSpacingExample(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        CheckBox chk = cardSpacingView.findViewById(R.id.setChkCollapse);
        chk.setChecked(collapseCards);
        // Enabled from the committed spacing rather than from the local copy.
        chk.setEnabled(yukon.cardVSpacing == 0);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                collapseCards = buttonView.isChecked();
                SetCardSpacingExample(cardSpacingPercent);
            }
        });

        chk = cardSpacingView.findViewById(R.id.setChkSmaller);
        chk.setChecked(smallerLandscapeCards);
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smallerLandscapeCards = buttonView.isChecked();
            }
        });

        final Dialog dlg = new Dialog(this);
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(cardSpacingView);
        dlg.setCanceledOnTouchOutside(false);
        SetCardSpacingTheme(dlg);

        // Takes the full smaller screen side, unlike the 80% rule used by the other dialogs.
        dlg.getWindow().getAttributes().width = Math.min(yukon.screenHeight, yukon.screenWidth);
        cardSpacingView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playSound(18);
                CardSpacingApply();
                dlg.dismiss();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundManager.playSound(17);
                // Back also applies the local values.
                CardSpacingApply();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Frees the preview bitmap, returns the three cards to their original face state
                // and unbinds the views.
                bmpCardSpacingExample.recycle();
                bmpCardSpacingExample = null;
                queen.faceUp = queenFaceUp;
                jack.faceUp = jackFaceUp;
                two.faceUp = twoFaceUp;
                UnbindDrawables(cardSpacingView);
            }
        });
        // On Pie and later the dialog is created at once and the preview drawn now; earlier
        // versions draw it when the dialog is shown.
        if (yukon.isPie) {
            dlg.create();
            SetCardSpacingExample(yukon.cardVSpacing);
        }
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btnOK = cardSpacingView.findViewById(R.id.btnOK);
                if (btnOK != null) {
                    int dlgWidth = cardSpacingView.getWidth() - yukon.dp2px(20);
                    btnOK.getLayoutParams().width = dlgWidth / 2;
                    btnOK.requestLayout();
                }

                if (!yukon.isPie)
                    SetCardSpacingExample(yukon.cardVSpacing);
            }
        });
        return dlg;
    }

    private void CardSpacingApply() {
        yukon.cardVSpacing = cardSpacingPercent;
        // Converts the percentage into pixels of card height; for example, 25% of a 400px card is
        // 100px. The game offset and then the tableau offsets are recomputed before the row is
        // repainted.
        yukon.cardVOffset = (yukon.cardVSpacing * yukon.cardHeight) / 100;
        yukon.collapseCards = collapseCards;
        yukon.smallerLandscapeCards = smallerLandscapeCards;
        yukon.SetCardVOffset();
        Tableau.PreCalcOffsets();
        SetCardSpacingSample();
    }

    private void SetCardSpacingExample(int progress) {
        // The cards are forced face up for the preview, and the dismiss listener restores them.
        queen.faceUp = true;
        jack.faceUp = true;
        two.faceUp = true;
        try {
            // yukon.yOfs is zeroed while drawing and put back afterwards; any exception skips the
            // rest of the draw without notice.
            int ofsSaveY = yukon.yOfs;
            yukon.yOfs = 0;
            ImageView image = cardSpacingView.findViewById(R.id.cardSpacingExample);
            Canvas example = new Canvas();
            example.setBitmap(bmpCardSpacingExample);
            example.drawColor(0, PorterDuff.Mode.CLEAR);

            int vOffset, smallOffset;

            vOffset = GetCardVOffset(progress);
            smallOffset = vOffset;
            // With automatic spacing and collapse on, the third card overlaps by half the offset.
            if ((progress == 0) && collapseCards)
                smallOffset = vOffset / 2;

            // Centers the stack, which is cardHeight + vOffset + smallOffset tall, in the
            // two-card-tall bitmap. For example, a 400px card with vOffset 80 and smallOffset 40
            // gives y = 400 − 520 / 2 = 140, so the cards sit at 140, 220 and 260, with 140px
            // above and below.
            int y = yukon.cardHeight - (yukon.cardHeight + vOffset + smallOffset) / 2;
            queen.Draw(example, 0, y);
            jack.Draw(example, 0, y + vOffset);
            two.Draw(example, 0, y + vOffset + smallOffset);

            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN with gradients between transparent and opaque fades the top and bottom
            // quarter-card bands to nothing at the bitmap edges.
            paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, yukon.cardHeight / 4.0f, 0xFFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
            example.drawRect(0.0f, 0.0f, yukon.cardWidth, yukon.cardHeight / 4.0f, paint);
            paint.setShader(new LinearGradient(0.0f, yukon.cardHeight * 2 - yukon.cardHeight / 4.0f, 0.0f, yukon.cardHeight * 2, 0xFFFFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP));
            example.drawRect(0.0f, yukon.cardHeight * 2 - yukon.cardHeight / 4.0f, yukon.cardHeight, yukon.cardHeight * 2, paint);

            image.setImageBitmap(bmpCardSpacingExample);
            yukon.yOfs = ofsSaveY;
        } catch (Exception ignored) {
        }
    }

    private int GetCardVOffset(int progress){
        // Automatic spacing takes the smaller of a quarter inch and the card height divided by
        // 2.1, or by 2.5 in landscape; otherwise it takes the percentage of card height. For
        // example, 320 dpi with a 400px portrait card gives min(80, 190) = 80, and 30% of 400
        // gives 120.
        int vOffset;
        if (progress == 0){
            float cardDivisor = 2.10f;
            if (Settings.landscape)
                cardDivisor = 2.50f;
            vOffset = (int) Math.min(yukon.dpi / 4.0f, yukon.cardHeight / cardDivisor);
        }
        else
            vOffset = (progress * yukon.cardHeight) / 100;
        return vOffset;
    }

    private void SetCardSpacingSample() {
        findViewById(R.id.cardSpacing).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.cardSpacingLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.cardSpacingSample);

        // 0 shows as Auto and any other value as a percentage of card height.
        if (yukon.cardVSpacing == 0)
            sample.setText(R.string.Auto);
        else
            sample.setText(yukon.cardVSpacing + "% " + getString(R.string.OfCardHeight));

        sample.setTextColor(yukon.GetGrayTextColor());
    }

    /**
     * Visual hints section
     */
    @SuppressWarnings("unused")
    public void visualHintsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.visualHints = !yukon.visualHints;
        SetVisualHints();
    }

    @SuppressWarnings("unused")
    public void chkVisualHintsOnClick(View view) {
        SoundManager.playSound(18);
        yukon.visualHints = ((CheckBox) view).isChecked();
    }

    private void SetVisualHints() {
        findViewById(R.id.visualHints).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.visualHintsLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.visualHintsLine2)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkVisualHints);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.visualHints);
    }

    /**
     * Player handedness section
     */
    @SuppressWarnings("unused")
    public void handednessOnClick(View view) {
        removeDialog(DIALOG_HANDEDNESS);
        showDialog(DIALOG_HANDEDNESS);
        SoundManager.playSound(16);
    }

    private Dialog CreateHandednessDialog() {
        String[] handednessOpts = {getString(R.string.LeftHandedPlay), getString(R.string.RightHandedPlay)};
        final Dialog dlg = new Dialog(this);
        // The rows run left then right, which must match the Handedness ordinals.
        View view = InitAlertDialog(dlg, R.string.Handedness, yukon.handedness.ordinal());
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(handednessOpts, new HandednessAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                yukon.handedness = yukon.Handedness.values()[position];
                SetHandednessSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetHandednessSample() {
        findViewById(R.id.handedness).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.handednessLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.handednessSample);
        CharSequence text = (yukon.handedness == yukon.Handedness.left) ? getString(R.string.LeftHandedPlay) : getString(R.string.RightHandedPlay);
        sample.setText(text);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class HandednessAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.handedness.ordinal();
        }
    }

    /**
     * Button bar side (portrait) section
     */
    @SuppressWarnings("unused")
    public void buttonBarSidePortOnClick(View view) {
        removeDialog(DIALOG_BUTTONBARSIDEPORT);
        showDialog(DIALOG_BUTTONBARSIDEPORT);
        SoundManager.playSound(16);
    }

    private Dialog CreateButtonBarSidePortDialog() {
        String[] portraitButtonsOpts = {getString(R.string.AtTheTop), getString(R.string.AtTheBottom)};
        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.PortButtonPlacement, yukon.buttonBarSidePort.ordinal());
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(portraitButtonsOpts, new PortraitButtonsAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // The new side is passed to MainRelativeLayout's minimum y at once.
                yukon.buttonBarSidePort = yukon.ButtonSide.values()[position];
                MainRelativeLayout.SetMinY();
                SetButtonBarSidePortSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetButtonBarSidePortSample() {
        findViewById(R.id.buttonBarSidePort).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.buttonBarSidePortLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.buttonBarSidePortSample);
        CharSequence text = (yukon.buttonBarSidePort == yukon.ButtonSide.top) ? getString(R.string.AtTheTop) : getString(R.string.AtTheBottom);
        sample.setText(text);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class PortraitButtonsAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.buttonBarSidePort.ordinal();
        }
    }

    /**
     * Button bar side (landscape) section
     */
    @SuppressWarnings("unused")
    public void buttonBarSideOnClick(View view) {
        removeDialog(DIALOG_BUTTONBARSIDE);
        showDialog(DIALOG_BUTTONBARSIDE);
        SoundManager.playSound(16);
    }

    private Dialog CreateButtonBarSideDialog() {
        String[] landscapeButtonsOpts = {getString(R.string.OnTheLeft), getString(R.string.OnTheRight)};
        final Dialog dlg = new Dialog(this);
        View view = InitAlertDialog(dlg, R.string.LandButtonPlacement, yukon.buttonBarSideLand.ordinal());
        ListView listView = CreateAlertDialogList(view);
        listView.setAdapter(CreateListArrayAdapter(landscapeButtonsOpts, new LandscapeButtonsAdapterPosition()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.playSound(18);
                // The landscape side reuses the Handedness enum, with rows running left then
                // right.
                yukon.buttonBarSideLand = yukon.Handedness.values()[position];
                SetButtonBarSideSample();
                dlg.dismiss();
            }
        });

        return dlg;
    }

    private void SetButtonBarSideSample() {
        findViewById(R.id.buttonBarSide).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.buttonBarSideLine1)).setTextColor(yukon.GetTextColor());
        TextView sample = findViewById(R.id.buttonBarSideSample);
        CharSequence text = (yukon.buttonBarSideLand == yukon.Handedness.left) ? getString(R.string.OnTheLeft) : getString(R.string.OnTheRight);
        sample.setText(text);
        sample.setTextColor(yukon.GetGrayTextColor());
    }

    private static class LandscapeButtonsAdapterPosition extends ListArrayAdapterPosition {
        @Override
        public int GetPosition() {
            return yukon.buttonBarSideLand.ordinal();
        }
    }

    /**
     * Show game name section
     */
    @SuppressWarnings("unused")
    public void showGameNameOnClick(View view) {
        SoundManager.playSound(18);
        yukon.showGameName = !yukon.showGameName;
        SetShowGameName();
    }

    @SuppressWarnings("unused")
    public void chkShowGameNameOnClick(View view) {
        SoundManager.playSound(18);
        yukon.showGameName = ((CheckBox) view).isChecked();
    }

    private void SetShowGameName() {
        findViewById(R.id.showGameName).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.showGameNameLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.showGameNameDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkShowGameName);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.showGameName);
    }

    /**
     * Enable sound section
     */
    @SuppressWarnings("unused")
    public void enableSoundOnClick(View view) {
        // Unlike the other rows, the flag flips before the click sound, so that sound call already
        // sees the new setting.
        yukon.enableSound = !yukon.enableSound;
        SetEnableSound();
        SoundManager.playSound(18);
    }

    @SuppressWarnings("unused")
    public void chkEnableSoundOnClick(View view) {
        // Same order for the checkbox: the flag is set before the sound plays.
        yukon.enableSound = ((CheckBox) view).isChecked();
        SoundManager.playSound(18);
    }

    private void SetEnableSound() {
        findViewById(R.id.enableSound).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.playSoundsLine1)).setTextColor(yukon.GetTextColor());
        CheckBox chk = findViewById(R.id.setChkEnableSound);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.enableSound);
    }

    /**
     * Show sound icon section
     */
    @SuppressWarnings("unused")
    public void showSoundIconOnClick(View view) {
        SoundManager.playSound(18);
        yukon.showSoundIcon = !yukon.showSoundIcon;
        SetShowSoundIcon();
    }

    @SuppressWarnings("unused")
    public void chkShowSoundIconOnClick(View view) {
        SoundManager.playSound(18);
        yukon.showSoundIcon = ((CheckBox) view).isChecked();
    }

    private void SetShowSoundIcon() {
        findViewById(R.id.showSoundIcon).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.showSoundIconLine1)).setTextColor(yukon.GetTextColor());
        CheckBox chk = findViewById(R.id.setChkShowSoundIcon);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.showSoundIcon);
    }

    /**
     * Play slide sound section
     */
    @SuppressWarnings("unused")
    public void playSlideSoundOnClick(View view) {
        SoundManager.playSound(18);
        yukon.playSlideSound = !yukon.playSlideSound;
        SetPlaySlideSound();
    }

    @SuppressWarnings("unused")
    public void chkPlaySlideSoundOnClick(View view) {
        SoundManager.playSound(18);
        yukon.playSlideSound = ((CheckBox) view).isChecked();
    }

    private void SetPlaySlideSound() {
        findViewById(R.id.playSlideSound).setBackgroundResource(yukon.GetMenuItemSelector());
        ((TextView) findViewById(R.id.playSlideSoundLine1)).setTextColor(yukon.GetTextColor());
        ((TextView) findViewById(R.id.playSlideSoundDesc)).setTextColor(yukon.GetGrayTextColor());
        CheckBox chk = findViewById(R.id.setChkPlaySlideSound);
        chk.setTag(dialogTheme);
        chk.setButtonDrawable(yukon.GetCheckBoxSelector());
        chk.setChecked(yukon.playSlideSound);
    }

}
