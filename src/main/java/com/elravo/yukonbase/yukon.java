/*
 * Runs a solitaire table for eleven game types from one activity, with the settings, piles, scores
 * and geometry kept in static fields so that other classes can read them. onCreate and onResume
 * load settings from the "yukonPrefs" preferences, build the card bitmaps, then bring back the
 * saved game or deal a new one. Each touch goes through OnTouch to TryMove, TapMove or StockTap,
 * and each of those runs inside Act. Act turns the undo items a move adds into one undo group,
 * then scores the move, auto-plays and checks for a win or a stuck game. A main-looper handler
 * drives the one-second game timer, the falling-card win animation, the delayed playing of a hint
 * and the removal of the splash picture, and onPause saves the game as an encoded string.
 */
package com.elravo.yukonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game activity: it holds the shared table state that the pile classes read, deals the games,
 * turns touches into moves, and keeps undo, hints, scores, statistics and the saved game.
 */
public class yukon extends Activity
{
    /**
     * The ordinal of a constant indexes deckSizes, gameNames and the spaces and founds tables in
     * CreatePiles, and SelectGame maps a menu name back through gameNames, so a new constant needs
     * an entry at the same position in each of them.
     */
    public enum GameType { Klondike, DoubleKlondike, Yukon, DoubleYukon, FreeCell, Canfield, Golf, TriPeaks, Spider, Scorpion, FortyThieves }
    /**
     * Stored as an ordinal int under "handedness" and "buttonBarSide", so reordering the constants
     * changes what saved settings mean.
     */
    public enum Handedness { left, right }
    public enum ButtonSide { top, bottom }
    /**
     * The ordinal indexes the sheets table in BuildImages; Basic is drawn in code, and Classic1
     * and Classic2 share one sheet.
     */
    public enum CardFaces { Basic, Chubby, Jumbo, Classic1, Classic2, Ardiente, Delarue, Wildflowers, Visible1, Visible2, Visible3 }
    /**
     * The ordinal indexes the table of ActivityInfo orientation values in
     * SetConfiguredOrientation, so both must keep the same order.
     */
    public enum Orientation { Auto, Portrait, Landscape, ReverseLandscape }
    /**
     * LoadSettings clamps the stored ordinal to 2, the last constant here.
     */
    public enum Scoring { None, TimedGame, TimeAttack }
    public enum AppType { YukonGold, YukonGoldDemo }
    /**
     * GetGameOptionsIndex returns this ordinal as the option index, so the order must match the
     * Forty Thieves list in GetGameOptions.
     */
    public enum FortyThievesVariant { FortyThieves, Relaxed, Streets, RelaxedStreets }
    /**
     * As with the Forty Thieves variants, the ordinal is the position in the Scorpion option list.
     */
    public enum ScorpionVariant { Scorpion, Wasp }

    // set by the launcher before onCreate
    public static String app_name;
    /**
     * splash_screen is the drawable that onCreate shows over the table and fades out.
     */
    public static int app_icon, splash_screen;
    public static AppType app_type = AppType.YukonGold;
    /**
     * LoadSettings resets any stored background index at or past _backgroundCount to 0.
     */
    public static int _backgroundCount = 0, _currentBackground = 1;
    /**
     * Twelve slots per array; LoadSettings fills each _bgColors slot from a "bgColor" key, falling
     * back to the matching _defaultBgColors entry.
     */
    public static int[] _backgrounds = new int[12], _defaultBgColors = new int[12], _bgColors = new int[12];
    public static String[] _bgTextures = new String[12];

    /**
     * The static helpers reach resources, preferences and views through this field, so it is
     * reassigned in onCreate and onResume, and most helpers need an activity to have been created
     * first.
     */
    public static Activity context;
    public static boolean isGingerbread, isHoneycomb, isJellybean, isKitKat, isLollipop, isMarshmallow, isNougat, isOreo, isPie, is11, is12, is13;
    /**
     * cardsReady gates OnTouch until the images and the geometry exist; isDark is recomputed from
     * the background colour in BuildImages.
     */
    public static boolean nookTablet = false, nookColor = false, kindleFire = false, kindleFire2G = false, dynamicallyScaleImages = true, cardsReady = false, isDark = false, invalidateAndDraw;
    /**
     * Set from the display by GetDisplayMetrics; workspaceWidth and workspaceHeight bound the
     * table in SetDimensions and the win animation.
     */
    public static int screenWidth, screenHeight, dpi, workspaceWidth, workspaceHeight;
    /**
     * Starts at 1 so that dp2px gives plain pixel counts before GetDisplayMetrics has read the
     * real density.
     */
    private static float density = 1;

    // settings
    public static GameType gameType = GameType.Yukon;
    /**
     * buttonBarSideLand uses the Handedness type for the landscape button bar; a left bar shifts
     * cardMargin right in SetDimensions.
     */
    public static Handedness handedness = Handedness.right, buttonBarSideLand = Handedness.right;
    public static ButtonSide buttonBarSidePort = ButtonSide.bottom;
    public static CardFaces cardFaces = CardFaces.Basic;
    public static Orientation orientation = Orientation.Auto;
    public static Scoring scoring = Scoring.None;
    public static FortyThievesVariant fortyThievesVariant = FortyThievesVariant.FortyThieves;
    public static ScorpionVariant scorpionVariant = ScorpionVariant.Scorpion;
    /**
     * Most of these flags are read from the preferences in LoadSettings. needNewDeal and rebuild
     * are cleared again in RestoreOrDeal, and landscape follows the screen shape.
     */
    public static boolean autoPlay, autoMove, autoMaxPoints, singleTap, visualHints, enableSound, vegas, relaxedFreeCell, bakersGame,
            yukonBuildBySuit, yukonAlaska, golfPuttPutt, strictStats, peekMode, threeDown, testForNoMoves, scanStockAndWaste,
            foundationsInPlay, playHint, transparent, animatedMenus, increaseContrast, highVisibility, fullscreen, collapseCards,
            smallerLandscapeCards, showCardCount, showCardCountOnStock, playAnimations, showGameName, showSoundIcon, playSlideSound,
            needNewDeal, rebuild, landscape;
    /**
     * The stock counts are 1 or 3 cards per turn, as set by SetGameOptionsIndex, hintMode is
     * clamped to 0 or 1, and canfieldBaseRank is the rank ordinal of the first Canfield foundation
     * card.
     */
    public static int klondikeStockCards, doubleKlondikeStockCards, canfieldStockCards, spiderSuits, hintMode, dialogTheme,
            cardVSpacing, cardBackImageIndex, animMultiplier, animDuration, animDelay = 50, canfieldBaseRank;
    /**
     * IsDarkColor compares the sum of the red, green and blue values, 0 to 765, against
     * darkInversionPoint, so 384 splits that range roughly in half; for example, 0xFF404040 sums
     * to 192 and counts as dark.
     */
    public static int darkInversionPoint = 384, themeBorderSize, themeCornerRadius;

    // table geometry
    public static int cardWidth, cardHeight, cardMargin, cardSpacing, cardVOffset, halfVOffset, cornerRadius, yOfs, xDrag, yDrag;

    // piles and game state
    public static int tableauSpaces = 7, foundationCount = 4, cellCount = 0;
    /**
     * Null until the first deal or restore; OnTouch, AllPiles and SaveGame treat a null stock as
     * "no game".
     */
    public static Stock stock;
    public static Waste waste;
    /**
     * The arrays are sized for the largest layouts (ten columns, eight foundations, four cells).
     * Only the first tableauSpaces, foundationCount and cellCount entries belong to the current
     * game, and later slots can still hold piles from an earlier one.
     */
    public static Tableau[] tableaus = new Tableau[10];
    public static Foundation[] foundations = new Foundation[8];
    public static Cell[] cells = new Cell[4];
    /**
     * The pile whose cards are selected, either the source of a drag or tap, or the card shown by
     * a hint.
     */
    public static CardBase selectedBase;
    /**
     * While this list has cards the win animation is running and OnTouch ignores every touch.
     */
    public static ArrayList<Card> fallingCards = new ArrayList<Card>();
    /**
     * Set by ShowHint and cleared by ClearHint and by playHintMove; hintDestRect is the card-sized
     * target of the hint.
     */
    public static Card hintCard;
    public static Rect hintDestRect;
    public static AtomicInteger cardsInFlight = new AtomicInteger(0);
    /**
     * cardPlayed stays true once any move in the game has been played; newHighScore is decided in
     * GameWon and read by ShowEndMessage.
     */
    public static boolean cardPlayed, newHighScore;
    /**
     * vegasScore is the Vegas bank. It is loaded in LoadSettings, saved with the game and charged
     * 52 at each Vegas deal, but NewGame does not reset it. freeCellGame is the FreeCell deal
     * number, from 1 to 32000.
     */
    public static int redeals, currentStreak, golfScore, klondikeScore, vegasScore, freeCellGame = 1, elapsedTime;
    /**
     * The two Golf formats are loaded from string resources in onCreate.
     */
    public static String gameName = "", golfScoreFormat = "", golfStreakFormat = "";
    /**
     * Each UndoItem carries groupUndo, the size of the group it was added with, so that Undo and
     * Redo can treat a whole player action as one step.
     */
    public static ArrayList<UndoItem> undoList = new ArrayList<UndoItem>(), redoList = new ArrayList<UndoItem>();
    // scores before and after each undo group: klondike, vegas, golf
    private static final ArrayList<int[]> scoreUndo = new ArrayList<int[]>(), scoreRedo = new ArrayList<int[]>();
    /**
     * The encoded card order of the deck before dealing; Restart game passes it back to NewGame to
     * deal the same cards again.
     */
    private static String dealOrder = "";
    /**
     * gameCounted makes gamesPlayed go up once per game, gameWon stops a re-won game from being
     * counted twice, and numberChosen makes the next FreeCell deal use the number picked in
     * SelectGameNumber.
     */
    private static boolean gameCounted, gameOver, gameWon, noMovesShown, numberChosen;
    /**
     * Filled and sorted by FindAllTableauMoves; hintIndex is the position of the hint on show, or
     * -1 when there is none.
     */
    private static ArrayList<Hints> hints = new ArrayList<Hints>();
    private static int hintIndex = -1;

    // art
    public static Bitmap[] cardFaceImages = new Bitmap[13], canfieldBaseImages = new Bitmap[13];
    public static Bitmap cardBackImage, stockImage, stockXImage, wasteImage, foundationImage;
    /**
     * The suits strip holds rows of icons 24, 49 and 112 pixels tall. Each row starts at the sum
     * of the heights above it (0, 24, 73), and within a row, suit s sits at x = s times the row
     * height.
     */
    public static int[] suitSizes = {24, 49, 112}, suitOffsets = {0, 24, 73};
    public static String[] suitLabels = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * Indexed by suit ordinal to colour the rank label of the Basic faces.
     */
    private static final int[] suitColors = {0xFF000000, 0xFF006000, 0xFFD00000, 0xFF0030C0};
    public static Paint whitePen, blackPen, gamePen, yellowPen, hintPen1, hintPen2, hintPen3, hintPen4, hintFill, hintDestPen;
    /**
     * Cached by GetDialogBorder and set back to null in LoadSettings, so a change of theme builds
     * it again.
     */
    private static Drawable dialogBorder;

    /**
     * Indexed by GameType ordinal. Dividing by 52 gives the number of decks, and Won compares the
     * foundation total with it.
     */
    private static final int[] deckSizes = {52, 104, 52, 104, 52, 52, 52, 52, 104, 52, 104};
    private static final String[] gameNames = {"Klondike", "Double Klondike", "Yukon", "Double Yukon", "FreeCell", "Canfield",
            "Golf", "TriPeaks", "Spider", "Scorpion", "Forty Thieves"};
    /**
     * Bound to the main looper, so the timer, the fall frames, the hint play and the splash
     * removal all run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Where the finger went down, in play-area coordinates, which is where drag offsets are
     * measured from.
     */
    private static int downX, downY;
    /**
     * dragging marks a touch that picked cards up, moved marks one that went past the drag
     * threshold, and tapSelected marks a selection left waiting for a second tap.
     */
    private static boolean dragging, moved, tapSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // ApplySettings must run before CreatePens, since the pens use dp2px and need the density
        // it reads, and ShowTable must run before RestoreOrDeal, whose Relayout looks up the main
        // view.
        super.onCreate(savedInstanceState);
        context = this;
        // the other SDK flags are Settings' own
        isHoneycomb = Build.VERSION.SDK_INT >= 11;
        isMarshmallow = Build.VERSION.SDK_INT >= 23;
        ApplySettings();
        // Read once here from string resources.
        golfScoreFormat = getString(R.string.GolfScore);
        golfStreakFormat = getString(R.string.GolfStreak);
        CreatePens();
        ShowTable();
        RestoreOrDeal(getSharedPreferences("yukonPrefs", MODE_PRIVATE));
        // the launcher's splash picture over the table, faded out with splashfade from now, then removed
        final MainRelativeLayout main = (MainRelativeLayout) findViewById(R.id.main);
        final ImageView splash = new ImageView(this);
        // The id lets the splash view be told apart from the table's other children.
        splash.setId(R.id.brass_key_banner);
        splash.setImageResource(splash_screen);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        main.addView(splash, lp);
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.splashfade);
        // Starting the fade at the current time makes it begin right away rather than when the
        // view is first drawn.
        fade.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        splash.setAnimation(fade);
        // Removing the view after the animation's own duration hint keeps the finished splash from
        // covering the table.
        handler.postDelayed(() -> { splash.clearAnimation(); main.removeView(splash); }, fade.computeDurationHint());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The static context is reassigned here, because the activity can be a new instance when
        // it comes back.
        context = this;
        SharedPreferences prefs = getSharedPreferences("yukonPrefs", MODE_PRIVATE);
        // Set when the app returns from Settings; RestoreOrDeal clears it again.
        if (prefs.getBoolean("calledSettings", false))
        {
            // back from Settings (or an import): read what it saved and apply it
            ApplySettings();
            RestoreOrDeal(prefs);
        }
        // Sounds are reloaded on every resume because onPause unloads them.
        SoundManager.loadSounds(this, true);
        UpdateButtons();
        // Removing the callback first leaves only one tick chain running, even when onResume comes
        // twice without a pause between.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    /**
     * The device turned: the activity stays (the manifest's configChanges), so the table takes the
     * layout of the new orientation and is laid out anew when it is sized.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The metrics are read again first, so that the landscape flag is right before the new
        // layout is inflated.
        GetDisplayMetrics(this);
        ShowTable();
        UpdateButtons();
    }

    /**
     * The layout of the current orientation, its table taking the touches.
     */
    private void ShowTable()
    {
        // setContentView replaces the view tree, so the touch listener must be set again on each
        // new main view.
        setContentView(R.layout.main);
        findViewById(R.id.main).setOnTouchListener((v, event) -> OnTouch(event));
    }

    private void ApplySettings()
    {
        // The metrics come first, because LoadSettings sizes theme borders with dp2px and
        // BuildImages reads screenWidth, while BuildImages also needs the background index and
        // card face choice that LoadSettings reads.
        GetDisplayMetrics(this);
        LoadSettings();
        SetConfiguredOrientation(this);
        SetFullScreen(getWindow());
        BuildImages();
    }

    /**
     * A new deal when Settings asked for one; back from Settings the game on the table stays, with
     * its undo and redo but no selection, and is laid out anew; otherwise (a start, an import) the
     * saved game comes back.
     */
    private static void RestoreOrDeal(SharedPreferences prefs)
    {
        // A false "restoreGame" asks for a fresh deal instead of the saved game.
        if (!prefs.getBoolean("restoreGame", true) || needNewDeal)
            NewGame(gameType, null);
        else if (stock != null && prefs.getBoolean("calledSettings", false) && !prefs.getBoolean("cleanShutdown", false))
        {
            // The selection is dropped because the layout is about to change under it.
            if (selectedBase != null) selectedBase.Select(false);
            Relayout();
        }
        else if (!RestoreGame(prefs))
            NewGame(gameType, null);
        // All four flags are reset in one commit, so that the next plain resume neither deals nor
        // lays out again, and a one-time request for a new deal does not carry over.
        prefs.edit().putBoolean("restoreGame", true).putBoolean("calledSettings", false).putBoolean("layoutChanged", false)
                .putBoolean("cleanShutdown", false).commit();
        needNewDeal = rebuild = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The timer stops while paused, and the game is saved so that RestoreGame can bring it
        // back on the next start.
        handler.removeCallbacks(tick);
        SaveGame();
        SoundManager.unloadSounds();
    }

    // ------------------------------------------------------------------ settings

    private static void LoadSettings()
    {
        SharedPreferences p = context.getSharedPreferences("yukonPrefs", MODE_PRIVATE);
        autoPlay = p.getBoolean("autoplay", true);
        autoMove = p.getBoolean("automove", false);
        autoMaxPoints = p.getBoolean("automaxpoints", false);
        singleTap = p.getBoolean("singleTap", true);
        for (int i = 0; i < _bgColors.length; i++)
            _bgColors[i] = p.getInt("bgColor" + i, _defaultBgColors[i]);
        visualHints = p.getBoolean("visualHints", true);
        // The default, 1, is Handedness.right.
        handedness = Handedness.values()[p.getInt("handedness", 1)];
        enableSound = p.getBoolean("enableSound", true);
        // An unknown or damaged stored name falls back to Yukon instead of throwing.
        try { gameType = GameType.valueOf(p.getString("gameType", "Yukon")); } catch (Exception e) { gameType = GameType.Yukon; }
        doubleKlondikeStockCards = p.getInt("doubleKlondikeStockCards", 3);
        canfieldStockCards = p.getInt("canfieldStockCards", 3);
        klondikeStockCards = p.getInt("klondikeStockCards", 3);
        vegas = p.getBoolean("vegas", false);
        fortyThievesVariant = FortyThievesVariant.values()[p.getInt("fortyThievesVariant", 0)];
        spiderSuits = p.getInt("spiderSuits", 1);
        relaxedFreeCell = p.getBoolean("relaxedFreeCell", false);
        bakersGame = p.getBoolean("bakersGame", false);
        yukonBuildBySuit = p.getBoolean("yukonBuildBySuit", false);
        yukonAlaska = p.getBoolean("yukonAlaska", false);
        golfPuttPutt = p.getBoolean("golfPuttPutt", false);
        scorpionVariant = ScorpionVariant.values()[p.getInt("scorpionVariant", 0)];
        // Clamping to 2 keeps the index inside the three Scoring constants.
        scoring = Scoring.values()[Math.min(p.getInt("scoring", 0), 2)];
        strictStats = p.getBoolean("strictStats", false);
        // Both flags come from the single "peekMode" key.
        threeDown = peekMode = p.getBoolean("peekMode", false);
        testForNoMoves = p.getBoolean("testForNoMoves", true);
        scanStockAndWaste = p.getBoolean("scanStockAndWaste", false);
        foundationsInPlay = p.getBoolean("foundationsInPlay", false);
        // Clamping to 1 leaves only hint mode 0 (best move) and hint mode 1 (cycle through moves).
        hintMode = Math.min(p.getInt("hintMode", 1), 1);
        playHint = p.getBoolean("playHint", true);
        _currentBackground = p.getInt("background", 1);
        // An index past the available backgrounds falls back to background 0.
        if (_currentBackground >= _backgroundCount) _currentBackground = 0;
        cardFaces = CardFaces.values()[p.getInt("cardFaces", 0)];
        cardBackImageIndex = p.getInt("cardBacks", 0);
        // Clamped to 3 because the theme tables, such as themeColors, have four entries.
        dialogTheme = Math.min(p.getInt("dialogTheme", 1), 3);
        transparent = p.getBoolean("transparent", true);
        increaseContrast = p.getBoolean("increaseContrast", false);
        animatedMenus = p.getBoolean("animatedMenus", true);
        highVisibility = p.getBoolean("highVisibility", false);
        orientation = Orientation.values()[p.getInt("orientation", 0)];
        fullscreen = p.getBoolean("fullscreen", false);
        cardVSpacing = p.getInt("cardSpacing", 0);
        collapseCards = p.getBoolean("collapseCards", false);
        smallerLandscapeCards = p.getBoolean("smallerLandscapeCards", false);
        showCardCount = p.getBoolean("showCardCount", true);
        showCardCountOnStock = p.getBoolean("showCardCountOnStock", true);
        animMultiplier = p.getInt("animMultiplier", 2);
        // The default duration comes from the multiplier; for example, the default multiplier 2
        // gives 250 ms.
        animDuration = p.getInt("animDuration", GetAnimDuration(animMultiplier));
        playAnimations = p.getBoolean("playAnimations", true);
        buttonBarSidePort = ButtonSide.values()[p.getInt("buttonBarSidePort", 1)];
        // The landscape side is stored under "buttonBarSide", and the portrait side under its own
        // key.
        buttonBarSideLand = Handedness.values()[p.getInt("buttonBarSide", 1)];
        showGameName = p.getBoolean("showGameName", true);
        showSoundIcon = p.getBoolean("showSoundIcon", true);
        playSlideSound = p.getBoolean("playSlideSound", true);
        vegasScore = p.getInt("vegasScore", 0);
        freeCellGame = p.getInt("freeCellGame", 1);
        themeBorderSize = dp2px(3);
        themeCornerRadius = dp2px(8);
        // Forces GetDialogBorder to build the border again with the new theme.
        dialogBorder = null;
    }

    public static void GetDisplayMetrics(Activity a)
    {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        dpi = dm.densityDpi;
        density = dm.density;
        // A square screen counts as portrait, since only a width strictly greater than the height
        // means landscape.
        landscape = screenWidth > screenHeight;
    }

    public static void SetConfiguredOrientation(Activity a)
    {
        int[] o = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        // The table follows the order of the Orientation constants, so Auto maps to UNSPECIFIED.
        a.setRequestedOrientation(o[orientation.ordinal()]);
    }

    public static void SetFullScreen(Window w)
    {
        if (fullscreen)
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static int GetAnimDuration(int multiplier)
    {
        // The multiplier is clamped to the range 0 to 3 first; for example, 5 gives 400 ms and -1
        // gives 0 ms.
        return new int[]{0, 150, 250, 400}[Math.max(0, Math.min(multiplier, 3))];
    }

    public static int dp2px(float dp)
    {
        // For example, at a density of 1.5, 3 dp is 4.5 pixels, which rounds to 5.
        return Math.round(dp * density);
    }

    // ------------------------------------------------------------------ game options

    public static List<String> GetGameOptions()
    {
        // The index from GetGameOptionsIndex points into the list returned for the same game type.
        String d1 = context.getString(R.string.Draw1), d3 = context.getString(R.string.Draw3);
        switch (gameType)
        {
            // Position bit 0 means draw 3 and bit 1 means Vegas, which GetGameOptionsIndex and
            // SetGameOptionsIndex both rely on.
            case Klondike: return Arrays.asList(d1, d3, "Vegas " + d1, "Vegas " + d3);
            case DoubleKlondike: case Canfield: return Arrays.asList(d1, d3);
            case Yukon: case DoubleYukon: return Arrays.asList("Yukon", "Russian", "Alaska");
            case FreeCell: return Arrays.asList("FreeCell", "Relaxed FreeCell", "Baker's Game");
            case Golf: return Arrays.asList("Golf", "Putt Putt");
            case Spider: return Arrays.asList("1 suit", "2 suits", "4 suits");
            case Scorpion: return Arrays.asList("Scorpion", "Wasp");
            case FortyThieves: return Arrays.asList("Forty Thieves", "Relaxed", "Streets", "Relaxed Streets");
            default: return new ArrayList<String>();
        }
    }

    public static int GetGameOptionsIndex()
    {
        switch (gameType)
        {
            // For example, drawing 3 with Vegas on gives 1 + 2 = 3, the "Vegas" draw-3 entry.
            case Klondike: return (klondikeStockCards == 3 ? 1 : 0) + (vegas ? 2 : 0);
            case DoubleKlondike: return doubleKlondikeStockCards == 3 ? 1 : 0;
            case Canfield: return canfieldStockCards == 3 ? 1 : 0;
            // Alaska takes precedence, so the index is 2 whenever yukonAlaska is set.
            case Yukon: case DoubleYukon: return yukonAlaska ? 2 : (yukonBuildBySuit ? 1 : 0);
            case FreeCell: return bakersGame ? 2 : (relaxedFreeCell ? 1 : 0);
            case Golf: return golfPuttPutt ? 1 : 0;
            // Maps 1, 2 and 4 suits to 0, 1 and 2.
            case Spider: return spiderSuits == 4 ? 2 : spiderSuits - 1;
            case Scorpion: return scorpionVariant.ordinal();
            case FortyThieves: return fortyThievesVariant.ordinal();
            // -1 marks a game with no options, such as TriPeaks.
            default: return -1;
        }
    }

    public static void SetGameOptionsIndex(int i)
    {
        switch (gameType)
        {
            // The inverse of the index mapping; for example, i = 3 is odd, so 3 cards are drawn,
            // and it is at least 2, so Vegas is on.
            case Klondike: klondikeStockCards = (i % 2 == 1) ? 3 : 1; vegas = i >= 2; break;
            case DoubleKlondike: doubleKlondikeStockCards = i == 1 ? 3 : 1; break;
            case Canfield: canfieldStockCards = i == 1 ? 3 : 1; break;
            // Index 1 (Russian) builds by suit, and index 2 (Alaska) sets both the build-by-suit
            // and the Alaska flag.
            case Yukon: case DoubleYukon: yukonBuildBySuit = i > 0; yukonAlaska = i == 2; break;
            case FreeCell: relaxedFreeCell = i == 1; bakersGame = i == 2; break;
            case Golf: golfPuttPutt = i == 1; break;
            // Maps 0, 1 and 2 back to 1, 2 and 4 suits.
            case Spider: spiderSuits = i == 2 ? 4 : i + 1; break;
            case Scorpion: scorpionVariant = ScorpionVariant.values()[i]; break;
            case FortyThieves: fortyThievesVariant = FortyThievesVariant.values()[i]; break;
            default: break;
        }
        // Settings saves only some of these, and none in the demo
        context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit().putBoolean("bakersGame", bakersGame)
                .putBoolean("yukonBuildBySuit", yukonBuildBySuit).putBoolean("yukonAlaska", yukonAlaska)
                .putBoolean("golfPuttPutt", golfPuttPutt).putInt("scorpionVariant", scorpionVariant.ordinal()).commit();
    }

    // ------------------------------------------------------------------ art and pens

    public static Bitmap DecodeBitmapResource(int resId, BitmapFactory.Options opts)
    {
        // Running out of memory while decoding gives null instead of an error, so callers get null
        // for a bitmap that could not be built.
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap CreateBitmap(int w, int h, Bitmap.Config cfg)
    {
        // Bitmap.createBitmap throws on a zero or negative size, so each side is raised to at
        // least 1 pixel.
        return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), cfg);
    }

    public static Bitmap CreateBitmap(Bitmap src, int x, int y, int w, int h)
    {
        return Bitmap.createBitmap(src, x, y, w, h);
    }

    private static void CreatePens()
    {
        whitePen = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePen.setColor(Color.WHITE);
        whitePen.setTextSize(dp2px(16));
        // The Paint copy constructor carries over anti-aliasing and the text size, so only the
        // colour differs from whitePen.
        blackPen = new Paint(whitePen);
        blackPen.setColor(Color.BLACK);
        gamePen = new Paint(whitePen);
        gamePen.setTextSize(dp2px(28));
        gamePen.setTypeface(Typeface.DEFAULT_BOLD);
        yellowPen = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowPen.setStyle(Paint.Style.STROKE);
        yellowPen.setStrokeWidth(dp2px(3));
        yellowPen.setColor(0xFFFFFF00);
        // Four strokes, 9, 7, 5 and 3 dp wide, with alphas 0x30, 0x60, 0xA0 and 0xFF, so the wider
        // strokes are the fainter ones.
        int[] widths = {9, 7, 5, 3}, colors = {0x30000000, 0x60000000, 0xA0FFFFFF, 0xFF000000};
        Paint[] pens = new Paint[4];
        for (int i = 0; i < 4; i++)
        {
            pens[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            pens[i].setStyle(Paint.Style.STROKE);
            pens[i].setStrokeJoin(Paint.Join.ROUND);
            pens[i].setStrokeWidth(dp2px(widths[i]));
            pens[i].setColor(colors[i]);
        }
        hintPen1 = pens[0]; hintPen2 = pens[1]; hintPen3 = pens[2]; hintPen4 = pens[3];
        hintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintFill.setColor(0xE0FFD700);
        hintDestPen = new Paint(yellowPen);
        hintDestPen.setColor(0xFFFFD700);
    }

    /**
     * Card faces, back and pile bases. The Basic face is drawn in code from the suits strip and
     * rank labels; the other face sets are sliced from their sheets, one column per rank.
     */
    private static void BuildImages()
    {
        // Screens 600 or more pixels wide get cards 2 pixels larger, 226 by 292; SetDimensions
        // compares the card back's width with 224 to notice when this has changed.
        int large = (screenWidth >= 600) ? 2 : 0, w = 224 + large, h = 290 + large;
        isDark = IsDarkColor(_bgColors[_currentBackground]);
        // Entry 0 is never decoded, since Basic faces are drawn in code, and Classic1 and Classic2
        // share one sheet.
        int[] sheets = {0, R.drawable.faceschubby, R.drawable.facesjumbo, R.drawable.faces, R.drawable.faces, R.drawable.facesardiente,
                R.drawable.facesdelarue, R.drawable.faceswildflowers, R.drawable.facesvisible1, R.drawable.facesvisible2, R.drawable.facesvisible3};
        Bitmap sheet = cardFaces == CardFaces.Basic ? null : DecodeBitmapResource(sheets[cardFaces.ordinal()], null);
        // Classic2 draws the faces2 overlay over the same cell of the shared sheet.
        Bitmap overlay = cardFaces == CardFaces.Classic2 ? DecodeBitmapResource(R.drawable.faces2, null) : null;
        Bitmap suits = DecodeBitmapResource(R.drawable.suits, null);
        GradientDrawable card = GetCardGradient(Color.WHITE, 0xFFBFBFB8, 0xFFA0A0A0, 12);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // the rank label, Q's tail included, fits in the top quarter that Golf's covered cards show
        text.setTextSize(56);
        text.setTypeface(Typeface.MONOSPACE);
        text.setFakeBoldText(true);
        // GetClosestSuitSizeIndex returns 1 for 49 and 2 for 112, the medium and large rows of the
        // suits strip.
        int small = GetClosestSuitSizeIndex(49), big = GetClosestSuitSizeIndex(112);
        Canvas canvas = new Canvas();
        Rect rc = new Rect();
        // The bounds of "J" give a capital letter's height, which places the label baseline so
        // that the letters sit about 10 pixels below the card top.
        text.getTextBounds("J", 0, 1, rc);
        for (int r = 0; r < 13; r++)
        {
            // One tall bitmap holds all four suits of this rank, each suit one card height below
            // the last.
            cardFaceImages[r] = CreateBitmap(w, h * 4, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(cardFaceImages[r]);
            for (int s = 0; s < 4; s++)
            {
                int top = s * h;
                card.setBounds(0, top, w, top + h);
                card.draw(canvas);
                if (sheet != null)
                {
                    // Each sheet cell is 224 by 290, at column r and row s. It is drawn 1 pixel
                    // inside the card so that the gradient border stays visible.
                    Rect src = new Rect(r * 224, s * 290, r * 224 + 224, s * 290 + 290), dst = new Rect(1, top + 1, w - 1, top + h - 1);
                    canvas.drawBitmap(sheet, src, dst, null);
                    if (overlay != null) canvas.drawBitmap(overlay, src, dst, null);
                    // A card taken from a sheet needs no drawn label or suit symbols.
                    continue;
                }
                text.setColor(suitColors[s]);
                int y = top + 10 + rc.height();
                canvas.drawText(suitLabels[r], 18, y, text);
                // The small suit symbol goes 18 pixels to the right of the label's measured width.
                int x = 18 + (int) text.measureText(suitLabels[r]) + 18, size = suitSizes[small];
                // The source is column s of the small row of the suits strip.
                canvas.drawBitmap(suits, new Rect(s * size, suitOffsets[small], s * size + size, suitOffsets[small] + size),
                        new Rect(x, top + 24, x + size, top + 24 + size), null);
                size = suitSizes[big];
                // The large suit symbol goes 28 pixels below the label baseline, at the left
                // margin.
                y += 28;
                canvas.drawBitmap(suits, new Rect(s * size, suitOffsets[big], s * size + size, suitOffsets[big] + size),
                        new Rect(18, y, 18 + size, y + size), null);
            }
        }
        // Passing true makes BuildCardBack ask the view to redraw.
        BuildCardBack(true);
        stockImage = DecodeBitmapResource(R.drawable.stock, null);
        stockXImage = DecodeBitmapResource(R.drawable.stockx, null);
        wasteImage = DecodeBitmapResource(R.drawable.waste, null);
        foundationImage = DecodeBitmapResource(R.drawable.foundation, null);
        // the Canfield base shows its rank on the foundation slot
        text.setTextSize(48);
        text.setColor(0xC0FFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
        for (int r = 0; r < 13; r++)
        {
            // A mutable copy is needed for a Canvas to draw on it, because a decoded resource
            // bitmap is immutable by default.
            canfieldBaseImages[r] = foundationImage.copy(Bitmap.Config.ARGB_8888, true);
            canvas.setBitmap(canfieldBaseImages[r]);
            canvas.drawText(suitLabels[r], 56, 90, text);
        }
        // Lets OnTouch act on touches now that the images exist.
        cardsReady = true;
    }

    public static void BuildCardBack(boolean rebuild)
    {
        Bitmap backs = DecodeBitmapResource(R.drawable.backs, null);
        // The backs sheet holds designs side by side, each 224 pixels wide, and an index at or
        // past their count falls back to design 0.
        int count = Math.max(1, backs.getWidth() / 224), large = (screenWidth >= 600) ? 2 : 0;
        if (cardBackImageIndex >= count) cardBackImageIndex = 0;
        cardBackImage = CreateBitmap(224 + large, 290 + large, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cardBackImage);
        GradientDrawable card = GetCardGradient(Color.WHITE, 0xFFBFBFB8, 0xFFA0A0A0, 12);
        card.setBounds(0, 0, 224 + large, 290 + large);
        card.draw(canvas);
        // The design is copied 8 pixels inside its cell; for example, index 2 takes x from 456 to
        // 664.
        canvas.drawBitmap(backs, new Rect(224 * cardBackImageIndex + 8, 8, 224 * cardBackImageIndex + 216, 282),
                new Rect(8, 8, 216 + large, 282 + large), null);
        // Only the composed card back is kept, so the sheet is recycled.
        backs.recycle();
        if (rebuild) Redraw();
    }

    public static int GetClosestSuitSizeIndex(int size)
    {
        // A strict comparison lets ties keep the smaller size; for example, 36 is 12 away from 24
        // and 13 away from 49, so it gets index 0.
        int best = 0;
        for (int i = 1; i < suitSizes.length; i++)
            if (Math.abs(suitSizes[i] - size) < Math.abs(suitSizes[best] - size)) best = i;
        return best;
    }

    public static GradientDrawable GetCardGradient(int top, int bottom, int border, int radius)
    {
        // A vertical gradient from the top colour to the bottom one, with a 2-pixel border.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
        g.setCornerRadius(radius);
        g.setStroke(2, border);
        return g;
    }

    private static boolean IsDarkColor(int c)
    {
        // For example, pure white sums to 765 and is not dark; a colour at 120 on each channel
        // sums to 360 and is dark.
        return Color.red(c) + Color.green(c) + Color.blue(c) < darkInversionPoint;
    }

    /**
     * The table background: the chosen texture tiled and lightened with its colour. It is set on
     * the main view, since from Honeycomb on onDraw paints only the shadows.
     */
    public static Drawable GetBackgroundDrawable()
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Scaling from a density of 170 to the screen's dpi sizes the texture for the device; for
        // example, a dpi of 340 draws it twice as large.
        opts.inScaled = true;
        opts.inDensity = 170;
        opts.inTargetDensity = dpi;
        BitmapDrawable d = new BitmapDrawable(context.getResources(), DecodeBitmapResource(_backgrounds[_currentBackground], opts));
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // SCREEN mode lightens the texture toward the chosen colour and never darkens it.
        d.setColorFilter(new PorterDuffColorFilter(_bgColors[_currentBackground], PorterDuff.Mode.SCREEN));
        View main = context.findViewById(R.id.main);
        // Before the layout exists the drawable is only returned, not set.
        if (main != null) main.setBackground(d);
        return d;
    }

    private static final int[] themeColors = {0xFFD8D8D8, 0xFFE8CC80, 0xFFFFFFFF, 0xFF202020};
    private static final int[] themeBorders = {0xFF808080, 0xFF906820, 0xFFB0B0B0, 0xFF808080};

    public static Drawable GetDialogBorder()
    {
        // Built once and reused until LoadSettings clears it.
        if (dialogBorder == null)
            dialogBorder = GetBorder(dialogTheme, true, dp2px(4));
        return dialogBorder;
    }

    private static GradientDrawable GetBorder(int theme, boolean transparent, int radius)
    {
        GradientDrawable g = new GradientDrawable();
        // When transparent, the theme colour keeps its RGB but its alpha becomes 0xD0, 208 of 255;
        // high visibility keeps the fill opaque.
        g.setColor(transparent && !highVisibility ? (themeColors[theme] & 0x00FFFFFF) | 0xD0000000 : themeColors[theme]);
        // A stroke of at least 1 pixel keeps the border visible when themeBorderSize rounds down
        // to 0.
        g.setStroke(Math.max(1, themeBorderSize), themeBorders[theme]);
        g.setCornerRadius(radius);
        return g;
    }

    public static Drawable GetDialogBorderSettings()
    {
        return GetDialogBorderSettings(false);
    }

    public static Drawable GetDialogBorderSettings(boolean multiWindow)
    {
        // Corners are rounded only in multi-window mode; otherwise the border is square.
        return GetBorder(dialogTheme, transparent, multiWindow ? themeCornerRadius : 0);
    }

    public static Drawable GetDialogBorderInset()
    {
        return GetDialogBorderInset(dialogTheme, transparent);
    }

    public static Drawable GetDialogBorderInset(int theme, boolean transparent)
    {
        // The 8 dp inset leaves a margin between the window edge and the drawn border.
        return new InsetDrawable(GetBorder(theme, transparent, themeCornerRadius), dp2px(8));
    }

    public static void InvertImage(Drawable d)
    {
        // the help icon is white; light themes show it inverted
        if (dialogTheme != 3)
            d.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
    }

    public static int GetTextColor() { return GetTextColor(dialogTheme); }
    /**
     * Theme 3 uses white text and the other themes use black, and the selector getters below
     * switch to the dark resources on the same test.
     */
    public static int GetTextColor(int theme) { return theme == 3 ? Color.WHITE : Color.BLACK; }
    public static int GetGrayTextColor() { return dialogTheme == 3 ? 0xFFB0B0B0 : 0xFF505050; }
    public static int GetTitleColor() { return GetTitleColor(dialogTheme); }
    /**
     * Indexed by theme, so the theme must be 0 to 3, which LoadSettings ensures for dialogTheme.
     */
    public static int GetTitleColor(int theme) { return new int[]{0xFF303030, 0xFF603800, 0xFF000000, 0xFFFFD040}[theme]; }
    public static int GetMenuItemSelector() { return dialogTheme == 3 ? R.drawable.menuitem_dark_selector : R.drawable.menuitem_selector; }
    public static int GetButtonSelector() { return GetButtonSelector(dialogTheme); }
    public static int GetButtonSelector(int theme) { return theme == 3 ? R.drawable.button_dark_selector : R.drawable.button_selector; }
    public static int GetButtonClearSelector() { return R.drawable.button_dark_clear_selector; }
    public static int GetButtonColorDrawable() { return dialogTheme == 3 ? R.drawable.button_dark_color_normal : R.drawable.button_color_normal; }
    public static int GetCheckBoxSelector() { return GetCheckBoxSelector(dialogTheme); }
    public static int GetCheckBoxSelector(int theme) { return theme == 3 ? R.drawable.checkbox_dark_selector : R.drawable.checkbox_selector; }
    public static int GetListItemSelector() { return GetListItemSelector(dialogTheme); }
    public static int GetListItemSelector(int theme) { return theme == 3 ? R.drawable.listitem_dark_selector : R.drawable.listitem_selector; }
    public static int GetListItemSelectedDrawable() { return GetListItemSelectedDrawable(dialogTheme); }
    public static int GetListItemSelectedDrawable(int theme) { return theme == 3 ? R.drawable.listitem_dark_selected : R.drawable.listitem_selected; }
    public static int GetListItemNormalDrawable() { return GetListItemNormalDrawable(dialogTheme); }
    public static int GetListItemNormalDrawable(int theme) { return theme == 3 ? R.drawable.listitem_dark_normal : R.drawable.listitem_normal; }

    public static void ShowButtonSpin(View b)
    {
        // One full turn in 500 ms around the button's centre.
        RotateAnimation spin = new RotateAnimation(0, 360, b.getWidth() / 2f, b.getHeight() / 2f);
        spin.setDuration(500);
        b.startAnimation(spin);
    }

    public static void DisplayProgress(String msg)
    {
        // A null message shows nothing.
        if (msg != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static Dialog CreateReleaseNotesDialog(Activity a)
    {
        AlertDialog dlg = new AlertDialog.Builder(a).setTitle(R.string.ReleaseNotes)
                .setMessage(a.getString(R.string.Version) + " " + BuildConfigVersion(a)).setPositiveButton(R.string.OK, null).create();
        // The fullscreen flag is applied to the dialog's own window when it shows, so it matches
        // the table.
        dlg.setOnShowListener(d -> SetFullScreen(dlg.getWindow()));
        return dlg;
    }

    private static String BuildConfigVersion(Activity a)
    {
        // Any lookup failure gives an empty version string.
        try { return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName; } catch (Exception e) { return ""; }
    }

    public static Card FindCard(Card.Suit suit, Card.Rank rank)
    {
        // Piles are searched in AllPiles order, and the first match is returned; with two decks,
        // the second copy of a card is not reached. The result is null before any deal.
        for (CardBase pile : AllPiles())
            for (Card c : pile.cards)
                if (c.suit == suit && c.rank == rank) return c;
        return null;
    }

    /**
     * Vertical step of face-up cards: a percentage of the card height, or automatic (0).
     */
    public static void SetCardVOffset()
    {
        if (cardVSpacing == 0)
            cardVOffset = (int) Math.min(dpi / 4.0f, cardHeight / (landscape ? 2.50f : 2.10f));
        else
            cardVOffset = cardVSpacing * cardHeight / 100;
        halfVOffset = cardVOffset / 2;
    }

    public static class HoneycombHelper
    {
        /**
         * Thin wrappers around View methods that first appeared in Honeycomb.
         */
        public static void SetOverScrollMode(View v, int mode) { v.setOverScrollMode(mode); }
        public static void SetSoftwareRendering(View v) { v.setLayerType(View.LAYER_TYPE_SOFTWARE, null); }
    }

    /**
     * Keeps the app's own help pages and their anchors inside the WebView.
     */
    public static class WebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Pages under android_res stay in the WebView; any other URL opens in an outside
            // viewer, and returning true stops the WebView loading it.
            if (url.startsWith("file:///android_res/")) return false;
            context.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            return true;
        }
    }

    // ------------------------------------------------------------------ table layout

    /**
     * Fits tableauSpaces columns (and the Golf and TriPeaks rows) into the workspace, then places
     * every pile. cardSpacing is already set by the caller.
     */
    public static void SetDimensions()
    {
        // The images are rebuilt when the screen has crossed the 600-pixel width the cards were
        // built for, as shown by the back's width compared with 224.
        if (cardBackImage != null && (screenWidth >= 600) != (cardBackImage.getWidth() > 224)) BuildImages();
        int n = tableauSpaces;
        // The outer margin is half the gap between columns, but at least 1 pixel.
        cardMargin = Math.max(1, cardSpacing / 2);
        // For example, a workspace 720 wide with a spacing of 10 and 7 columns gives a margin of 5
        // and a width of (720 - 10 - 60) / 7 = 92, and then a height of 92 × 290 / 224 = 119.
        cardWidth = (workspaceWidth - 2 * cardMargin - (n - 1) * cardSpacing) / n;
        cardHeight = cardWidth * 290 / 224;
        // In portrait, the button bar takes its height from the table.
        int h = workspaceHeight - (landscape ? 0 : MainRelativeLayout.buttonBarHeight);
        // The number of card heights the layout needs; Golf's value is set on the next line.
        float rows = gameType == GameType.TriPeaks ? 4.7f : (landscape ? (smallerLandscapeCards ? 4f : 3.2f) : 3f);
        if (gameType == GameType.Golf) rows = 3.6f;
        // When the cards are too tall, the height is taken from the space instead. For example,
        // with h = 300 and 3 rows the height is 100 and the width 77, and the margin is worked out
        // again to centre the columns.
        if (cardHeight * rows > h)
        {
            cardHeight = (int) (h / rows);
            cardWidth = cardHeight * 224 / 290;
            // centre the narrower table
            cardMargin = (workspaceWidth - n * cardWidth - (n - 1) * cardSpacing) / 2;
        }
        if (landscape && buttonBarSideLand == Handedness.left) cardMargin += MainRelativeLayout.buttonBarWidth;
        cornerRadius = Math.max(2, cardWidth / 18);
        SetCardVOffset();
        // Golf's columns step by at most a quarter card, and the half step is recomputed after
        // this cap.
        if (gameType == GameType.Golf) cardVOffset = Math.min(cardVOffset, cardHeight / 4);
        halfVOffset = cardVOffset / 2;
        for (CardBase pile : AllPiles())
            pile.SetLocationAndSize();
        cardsReady = true;
    }

    /**
     * All piles of the current game, the stock and waste first.
     */
    public static ArrayList<CardBase> AllPiles()
    {
        ArrayList<CardBase> piles = new ArrayList<CardBase>();
        // Empty before the first deal. The order (stock, waste, cells, columns, foundations) is
        // also the order of the piles in the saved game, which RestoreGame depends on.
        if (stock == null) return piles;
        piles.add(stock);
        piles.add(waste);
        for (int i = 0; i < cellCount; i++) piles.add(cells[i]);
        for (int i = 0; i < tableauSpaces; i++) piles.add(tableaus[i]);
        for (int i = 0; i < foundationCount; i++) piles.add(foundations[i]);
        return piles;
    }

    /**
     * Tableaus that take part in play: Canfield's layout needs seven columns, of which four hold
     * cards.
     */
    private static int PlayTableaus()
    {
        // Only the first four Canfield columns hold cards, so touches, hints and auto play stop at
        // column 4.
        return gameType == GameType.Canfield ? 4 : tableauSpaces;
    }

    public static void Redraw()
    {
        // Safe to call before a view exists; it only asks for a redraw when the main view is
        // there.
        View main = context == null ? null : context.findViewById(R.id.main);
        if (main != null) main.invalidate();
    }

    /**
     * Lays the table out again at the present size, after the game or a setting changed.
     */
    private static void Relayout()
    {
        MainRelativeLayout main = context.findViewById(R.id.main);
        // When the view already has a size, running onSizeChanged again repeats its full layout;
        // otherwise SetDimensions runs only if a layout was done before.
        if (main != null && main.getWidth() > 0)
        {
            main.onSizeChanged(main.getWidth(), main.getHeight(), 0, 0);
            main.SetSoundIconRect();
        }
        else if (cardWidth > 0)
            SetDimensions();
        // The background is set again, since the chosen texture or colour may have changed.
        GetBackgroundDrawable();
        Redraw();
    }

    // ------------------------------------------------------------------ dealing

    private static void CreatePiles()
    {
        // Indexed by GameType ordinal; for example, Spider gets 10 columns and 8 foundations, and
        // Golf 7 columns and 1 foundation.
        int[] spaces = {7, 9, 7, 10, 8, 7, 7, 10, 10, 7, 10}, founds = {4, 8, 4, 8, 4, 4, 1, 1, 8, 4, 8};
        tableauSpaces = spaces[gameType.ordinal()];
        foundationCount = founds[gameType.ordinal()];
        // FreeCell has four free cells, and Canfield has one cell that takes the 13 cards dealt
        // first.
        cellCount = gameType == GameType.FreeCell ? 4 : (gameType == GameType.Canfield ? 1 : 0);
        gameName = gameNames[gameType.ordinal()];
        selectedBase = null;
        hintCard = null;
        hintDestRect = null;
        fallingCards.clear();
        // Stops a win animation that is still running from the last game.
        handler.removeCallbacks(fall);
        switch (gameType)
        {
            case Golf: stock = new StockGolf(); break;
            case TriPeaks: stock = new StockTriPeaks(); break;
            case Spider: stock = new StockSpider(); break;
            case Scorpion: stock = new StockScorpion(); break;
            default: stock = new Stock(); break;
        }
        waste = new Waste();
        // Canfield's columns 4 to 6 are plain, empty tableaus that fill out the seven-column
        // layout.
        for (int i = 0; i < tableauSpaces; i++)
        {
            if (gameType == GameType.Golf) tableaus[i] = new TableauGolf(i);
            else if (gameType == GameType.TriPeaks) tableaus[i] = new TableauTriPeaks(i);
            else if (gameType == GameType.Canfield && i < 4) tableaus[i] = new TableauCanfield(i);
            else tableaus[i] = new Tableau(i);
        }
        for (int i = 0; i < foundationCount; i++)
        {
            if (gameType == GameType.Golf) foundations[i] = new FoundationGolf(i);
            else if (gameType == GameType.TriPeaks) foundations[i] = new FoundationTriPeaks(i);
            else foundations[i] = new Foundation(i);
        }
        for (int i = 0; i < cellCount; i++)
            cells[i] = gameType == GameType.Canfield ? new CellCanfield(i) : new Cell(i);
    }

    private static String EncodeCards(List<Card> cards)
    {
        StringBuilder sb = new StringBuilder();
        for (Card c : cards)
            sb.append((char) ('A' + c.suit.ordinal() * 13 + c.rank.ordinal())).append(c.faceUp ? 'u' : 'd');
        return sb.toString();
    }

    private static ArrayList<Card> DecodeCards(String s)
    {
        ArrayList<Card> cards = new ArrayList<Card>();
        // Reads character pairs; a trailing odd character is skipped, and an empty string gives no
        // cards. Any flag other than 'u' means face down.
        for (int i = 0; i + 1 < s.length(); i += 2)
        {
            int v = s.charAt(i) - 'A';
            cards.add(new Card(Card.Suit.values()[v / 13], Card.Rank.values()[v % 13], s.charAt(i + 1) == 'u'));
        }
        return cards;
    }

    /**
     * Deals a new game of the given type. order, when given, is the card order of an earlier deal
     * (Restart game); otherwise a shuffled deck is used, or for FreeCell the numbered deal.
     */
    public static void NewGame(GameType type, String order)
    {
        // EndGameStats runs before gameType changes, so that an abandoned game's streak reset is
        // written under the old game's statistics key.
        ClearHint();
        EndGameStats();
        gameType = type;
        CreatePiles();
        ArrayList<Card> deck;
        if (order != null)
            deck = DecodeCards(order);
        else
        {
            // deckSizes / 52 gives 1 or 2 decks; only Spider uses fewer than four suits.
            Deck d = new Deck(deckSizes[type.ordinal()] / 52, type == GameType.Spider ? spiderSuits : 4);
            if (type == GameType.FreeCell)
            {
                // a new FreeCell game takes a new number, unless one was chosen
                if (!numberChosen) freeCellGame = 1 + Deck.rand.nextInt(32000);
                numberChosen = false;
                d.FreeCellShuffle(freeCellGame);
            }
            else
                d.Shuffle();
            deck = d.cards;
        }
        // The order is stored before dealing, so Restart game can rebuild this exact deck.
        dealOrder = EncodeCards(deck);
        Deal(deck);
        undoList.clear();
        redoList.clear();
        scoreUndo.clear();
        scoreRedo.clear();
        redeals = currentStreak = golfScore = klondikeScore = elapsedTime = 0;
        cardPlayed = gameOver = gameWon = noMovesShown = newHighScore = false;
        Stock.hopeless = false;
        hintIndex = -1;
        // Each Vegas-style deal charges 52 to the bank that carries over between games.
        if (type == GameType.Canfield || (type == GameType.Klondike && vegas)) vegasScore -= 52;
        if (type == GameType.Golf || type == GameType.TriPeaks) golfScore = 0;
        gameCounted = false;
        // With strict statistics the game counts as played as soon as it is dealt; otherwise
        // AfterMove counts it at the first move.
        if (strictStats) CountGame();
        // The chosen game type is saved now, so a restart of the app opens the same game.
        if (context != null) context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit().putString("gameType", type.name()).commit();
        // A fresh deal plays sound 14, while a restart plays one of sounds 1 to 6 at random.
        SoundManager.playSound(order == null ? 14 : 1 + Deck.rand.nextInt(6));
        Relayout();
        UpdateButtons();
    }

    private static void Deal(ArrayList<Card> deck)
    {
        int next = 0;
        switch (gameType)
        {
            case Klondike: case DoubleKlondike:
                for (int i = 0; i < tableauSpaces; i++)
                    for (int j = 0; j <= i; j++) tableaus[i].Add(deck.get(next++), j == i);
                break;
            case Yukon: case DoubleYukon:
                // Column 0 gets one face-up card; column i then gets i + 5 cards, of which the
                // first i are face down. For example, column 3 gets 8 cards, 3 down and 5 up, and
                // six such columns use all 52 cards.
                tableaus[0].Add(deck.get(next++), true);
                for (int i = 1; i < tableauSpaces; i++)
                    for (int j = 0; j < i + 5; j++) tableaus[i].Add(deck.get(next++), j >= i);
                // In Double Yukon the first ten columns use 91 of the 104 cards, and the remaining
                // 13 go face up, one at a time, to columns 1 to 9 in turn.
                for (int k = 0; next < deck.size(); k++) tableaus[1 + k % (tableauSpaces - 1)].Add(deck.get(next++), true);
                break;
            case FreeCell:
                // The cards go round the eight columns in turn, so the first four columns get 7
                // cards and the others 6.
                for (; next < deck.size(); next++) tableaus[next % 8].Add(deck.get(next), true);
                break;
            case Canfield:
                // Canfield puts 13 cards in the cell with only the last face up. The next card
                // starts foundation 0 and sets the base rank, one card then goes to each of the
                // four columns, and the other 34 cards go to the stock.
                for (int j = 0; j < 13; j++) cells[0].Add(deck.get(next++), j == 12);
                foundations[0].Add(deck.get(next));
                canfieldBaseRank = deck.get(next++).rank.ordinal();
                for (int i = 0; i < 4; i++) tableaus[i].Add(deck.get(next++), true);
                break;
            case Golf:
                // Seven columns of five face-up cards use 35 cards, one card starts the
                // foundation, and 16 stay in the stock.
                for (int i = 0; i < 7; i++)
                    for (int j = 0; j < 5; j++) tableaus[i].Add(deck.get(next++), true);
                foundations[0].Add(deck.get(next++));
                break;
            case TriPeaks:
                for (int i = 0; i < 10; i++)
                    for (int j = 0; j < TableauTriPeaks.triPeaksCards[i]; j++) tableaus[i].Add(deck.get(next++), true);
                foundations[0].Add(deck.get(next++));
                break;
            case Spider:
                for (int i = 0; i < 10; i++)
                    for (int j = 0, n = i < 4 ? 6 : 5; j < n; j++) tableaus[i].Add(deck.get(next++), j == n - 1);
                break;
            case Scorpion:
                for (int i = 0; i < 7; i++)
                    for (int j = 0; j < 7; j++) tableaus[i].Add(deck.get(next++), i >= 4 || j >= 3);
                break;
            case FortyThieves:
                for (int i = 0; i < 10; i++)
                    for (int j = 0; j < 4; j++) tableaus[i].Add(deck.get(next++), true);
                break;
        }
        // what is left goes to the stock, so that the last card dealt lies on top
        for (int i = deck.size() - 1; i >= next; i--) stock.Add(deck.get(i));
    }

    // ------------------------------------------------------------------ touch and moves

    private static boolean HasStock()
    {
        // Yukon, Double Yukon and FreeCell have no stock to tap, so btnDeal deals a new game for
        // them.
        return gameType != GameType.Yukon && gameType != GameType.DoubleYukon && gameType != GameType.FreeCell;
    }

    private static boolean HasWaste()
    {
        // Spider, Scorpion, Golf and TriPeaks have a stock but no waste pile in play.
        return gameType == GameType.Klondike || gameType == GameType.DoubleKlondike || gameType == GameType.Canfield || gameType == GameType.FortyThieves;
    }

    /**
     * The pile under (x, y) in play-area coordinates that can give cards, or null.
     */
    private static CardBase SourceAt(int x, int y)
    {
        // The waste is checked before the columns, and the columns from the last one back, so
        // where rects overlap the later column wins.
        if (HasWaste() && waste.HitTest(x, y)) return waste;
        for (int i = 0; i < cellCount; i++) if (cells[i].HitTest(x, y)) return cells[i];
        for (int i = PlayTableaus() - 1; i >= 0; i--) if (tableaus[i].HitTest(x, y)) return tableaus[i];
        // Foundation cards can be picked up only with foundationsInPlay set, and never in Golf or
        // TriPeaks.
        if (foundationsInPlay && gameType != GameType.Golf && gameType != GameType.TriPeaks)
            for (int i = 0; i < foundationCount; i++) if (foundations[i].HitTest(x, y)) return foundations[i];
        return null;
    }

    /**
     * The pile under (x, y) that can take cards, or null. An empty column is found by its slot; the
     * column cards were dragged from is passed over, as its rects follow the finger.
     */
    private static CardBase DestinationAt(int x, int y)
    {
        // Foundations win over everything else; only FreeCell's cells take cards, since Canfield's
        // cell is only a source.
        for (int i = 0; i < foundationCount; i++) if (foundations[i].rect.contains(x, y)) return foundations[i];
        if (gameType == GameType.FreeCell) for (int i = 0; i < cellCount; i++) if (cells[i].rect.contains(x, y)) return cells[i];
        for (int i = 0; i < PlayTableaus(); i++)
        {
            // A copy is enlarged, so the pile's own rect stays as it is.
            Rect r = new Rect(tableaus[i].rect);
            // The area spans the whole fanned column up to its top card.
            if (tableaus[i].cards.size() > 0) r.union(tableaus[i].GetTopCard().rect);
            // An empty or short column still takes a drop anywhere within one card height of its
            // slot.
            r.bottom = Math.max(r.bottom, r.top + cardHeight);
            if (r.contains(x, y) && !(moved && tableaus[i] == selectedBase)) return tableaus[i];
        }
        return null;
    }

    public static boolean OnTouch(MotionEvent event)
    {
        // Touches do nothing before a deal, before the images exist or during the win animation,
        // but are still consumed so the gesture goes on reaching this listener.
        if (stock == null || !cardsReady || fallingCards.size() > 0) return true;
        // Touch points are moved into play-area coordinates by subtracting yOfs.
        int x = (int) event.getX(), y = (int) event.getY() - yOfs;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // The sound icon rect is in view coordinates, so yOfs is added back for this test.
                if (!MainRelativeLayout.useButtonBarSound && showSoundIcon && MainRelativeLayout.soundIconRect.contains(x, y + yOfs))
                {
                    MainRelativeLayout.ToggleSound();
                    return true;
                }
                ClearHint();
                moved = false;
                // A stock tap drops any selection and any half-finished tap-then-tap before
                // dealing.
                if (HasStock() && stock.HitTest(x, y))
                {
                    if (selectedBase != null) selectedBase.Select(false);
                    tapSelected = false;
                    StockTap();
                    return true;
                }
                if (tapSelected && selectedBase != null)
                {
                    // second tap of tap-then-tap play
                    CardBase src = selectedBase;
                    CardBase dest = DestinationAt(x, y);
                    tapSelected = false;
                    if (dest != null && dest != src) { TryMove(src, dest); return true; }
                    src.Select(false);
                    Redraw();
                    // A second tap on the selected pile just deselects it; a tap elsewhere that is
                    // not a destination goes on to start a new selection.
                    if (dest == src) return true;
                }
                CardBase src = SourceAt(x, y);
                // && binds tighter than ||, so any source pile counts in most games, but in Golf
                // and TriPeaks only one whose top card is movable counts.
                if (src != null && gameType != GameType.Golf && gameType != GameType.TriPeaks || src != null && src.TopCardMovable())
                {
                    int idx = src.Select(true, x, y);
                    // In Golf and TriPeaks only the top card of a column can be picked.
                    if ((gameType == GameType.Golf || gameType == GameType.TriPeaks) && idx != src.cards.size() - 1) idx = -1;
                    if (idx >= 0)
                    {
                        selectedBase = src;
                        downX = x;
                        downY = y;
                        xDrag = yDrag = 0;
                        // Dragging begins at touch-down; cards only follow the finger once moved
                        // is set.
                        dragging = true;
                    }
                    else
                        src.Select(false);
                }
                Redraw();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && selectedBase != null)
                {
                    // The threshold is 8 dp in summed x and y distance; for example, 5 and 4
                    // pixels at density 1 add up to 9 and count as a drag.
                    if (Math.abs(x - downX) + Math.abs(y - downY) > dp2px(8)) moved = true;
                    if (moved)
                    {
                        xDrag = x - downX;
                        yDrag = y - downY;
                        Redraw();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && selectedBase != null)
                {
                    CardBase from = selectedBase;
                    dragging = false;
                    xDrag = yDrag = 0;
                    // A cancelled gesture only deselects.
                    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                        from.Select(false);
                    else if (moved)
                    {
                        CardBase dest = DestinationAt(x, y);
                        // A drop on no pile, on the source or on a pile that refuses the cards
                        // puts them back.
                        if (dest == null || dest == from || !TryMove(from, dest)) from.Select(false);
                    }
                    else if (singleTap || gameType == GameType.Golf || gameType == GameType.TriPeaks)
                    {
                        if (!TapMove(from)) from.Select(false);
                    }
                    else
                        tapSelected = true;
                    Redraw();
                }
                return true;
        }
        return true;
    }

    /**
     * Runs one player action; what it adds to the undo list becomes one undo group, and the
     * scores before and after are kept with it.
     */
    private interface Action { boolean run(); }

    private static boolean Act(Action action)
    {
        // The undo list size and the three scores are recorded before the action, to mark where
        // this group begins.
        int before = undoList.size();
        int[] scores = {klondikeScore, vegasScore, golfScore};
        boolean done = action.run();
        // An action that added no undo items changes no state here, so a refused move leaves the
        // redo list as it was.
        if (undoList.size() > before)
        {
            // A new move starts a new branch, so the redo history and its scores are dropped.
            redoList.clear();
            scoreRedo.clear();
            AfterMove(before);
            // Counted after AfterMove, so the group also holds the run removals and auto-play
            // moves it added, and one Undo reverts them all; for example, a move plus one
            // automatic foundation play marks both items with 2.
            int n = undoList.size() - before;
            for (int i = before; i < undoList.size(); i++) undoList.get(i).groupUndo = n;
            // Each entry holds six ints: the three scores before the action, which Undo restores,
            // and the three after it, which Redo restores.
            scoreUndo.add(new int[]{scores[0], scores[1], scores[2], klondikeScore, vegasScore, golfScore});
            CheckGameEnd();
        }
        UpdateButtons();
        Redraw();
        return done;
    }

    /**
     * Moves the selected cards of src onto dest by the pile classes' own rules.
     */
    private static boolean TryMove(final CardBase src, final CardBase dest)
    {
        boolean ok = Act(new Action() {
            @Override
            public boolean run() {
                // Played records in cardPlayed whether the move went through.
                return Played(MoveOnto(src, dest));
            }
        });
        // A refused move leaves nothing selected.
        if (!ok && src.selected) src.Select(false);
        return ok;
    }

    private static boolean MoveOnto(CardBase src, CardBase dest)
    {
        // The kind of destination decides which pile-class move rule is used.
        if (dest instanceof Foundation)
            return src.MoveCardToFoundation((Foundation) dest, undoList);
        if (dest instanceof Cell)
            return src.MoveCardToCell((Cell) dest, undoList);
        return src.MoveStack(dest, undoList);
    }

    /**
     * A single tap: the selected card or run goes to the best legal pile, a foundation first, then
     * a column with cards, an empty column, and a free cell last.
     */
    private static boolean TapMove(final CardBase src)
    {
        return Act(new Action() {
            @Override
            public boolean run() {
                return Played(TapMoveTo(src));
            }
        });
    }

    private static boolean Played(boolean moved)
    {
        // Once any move succeeds, cardPlayed stays true for the rest of the game.
        cardPlayed |= moved;
        return moved;
    }

    private static boolean TapMoveTo(CardBase src)
    {
        // Only a top card goes to a foundation, and never one already taken from a foundation.
        boolean top = src.selectedCardIndex == src.cards.size() - 1;
        if (top && !(src instanceof Foundation))
            for (int i = 0; i < foundationCount; i++)
                if (src.MoveCardToFoundation(foundations[i], undoList)) return true;
        // Pass 0 tries columns that have cards and pass 1 tries empty ones. In pass 1, a whole
        // column taken from index 0 is skipped, since moving it to an empty column changes
        // nothing.
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < PlayTableaus(); i++)
                if (tableaus[i] != src && (tableaus[i].cards.size() > 0) == (pass == 0) && !(pass == 1 && src.selectedCardIndex == 0 && src instanceof Tableau)
                        && src.MoveStack(tableaus[i], undoList)) return true;
        // Free cells are the last choice, and only in FreeCell.
        if (gameType == GameType.FreeCell && top)
            for (int i = 0; i < cellCount; i++)
                if (src.MoveCardToCell(cells[i], undoList)) return true;
        return false;
    }

    /**
     * A tap on the stock or on btnDeal.
     */
    public static void StockTap()
    {
        // Once the game is over the stock no longer responds.
        if (gameOver) return;
        ClearHint();
        Act(new Action() {
            @Override
            public boolean run() {
                int before = undoList.size();
                switch (gameType)
                {
                    case Klondike: case DoubleKlondike: case Canfield: case FortyThieves:
                        stock.MoveCardsToWaste(waste, undoList);
                        // The waste's size depends on how many cards it holds, so it is laid out
                        // again after each turn.
                        waste.SetLocationAndSize();
                        // In non-Vegas Klondike, once redeals is above zero, a turn whose newest
                        // item came from the waste (the recycle) costs 100 points when drawing one
                        // and 20 when drawing three, never going below 0.
                        if (gameType == GameType.Klondike && !vegas && redeals > 0 && undoList.size() > before
                                && undoList.get(undoList.size() - 1).src == waste)
                            klondikeScore = Math.max(0, klondikeScore - (klondikeStockCards == 1 ? 100 : 20));
                        break;
                    case Spider: case Scorpion:
                        stock.DealCardsToTableaus(undoList);
                        break;
                    case Golf: case TriPeaks:
                        // Turning a stock card to the Golf or TriPeaks foundation ends the run
                        // that scores each card played.
                        if (stock.MoveCardToFoundation(foundations[0], undoList)) currentStreak = 0;
                        break;
                    default:
                        break;
                }
                // A sound plays only when the tap changed something.
                if (undoList.size() > before) SoundManager.playSound(1 + Deck.rand.nextInt(6));
                return undoList.size() > before;
            }
        });
    }

    /**
     * Follows every move: scores, completed suit runs, automatic play.
     */
    private static void AfterMove(int first)
    {
        // Without strict statistics, a game counts as played from its first move.
        if (!gameCounted) CountGame();
        // Completed runs are cleared before auto play, so the Spider and Scorpion columns are
        // settled first.
        if (gameType == GameType.Spider || gameType == GameType.Scorpion) RemoveRuns();
        if (autoPlay) AutoPlay();
        // Scoring covers every item from the group's start, including run removals and auto-play
        // moves.
        for (int i = first; i < undoList.size(); i++) ScoreItem(undoList.get(i));
    }

    private static void ScoreItem(UndoItem item)
    {
        // Cards moved from one foundation to another score nothing.
        boolean toFoundation = item.dest instanceof Foundation && !(item.src instanceof Foundation);
        if (gameType == GameType.Canfield || (gameType == GameType.Klondike && vegas))
        {
            // In Vegas-style scoring each card to a foundation earns 5, and each card taken back
            // from one costs 5.
            if (toFoundation) vegasScore += 5 * item.count;
            if (item.src instanceof Foundation) vegasScore -= 5;
        }
        else if (gameType == GameType.Klondike)
        {
            // Standard Klondike gives 10 for a foundation, 5 for waste to column, -15 for taking a
            // card from a foundation, and 5 more for turning a column card. For example, a column
            // card to a foundation that turns the card beneath scores 15.
            int points = 0;
            if (toFoundation) points = 10;
            else if (item.src instanceof Waste && item.dest instanceof Tableau) points = 5;
            else if (item.src instanceof Foundation) points = -15;
            if (item.flipTopCard && item.src instanceof Tableau) points += 5;
            // The total never goes below 0.
            klondikeScore = Math.max(0, klondikeScore + points);
        }
    }

    /**
     * Spider and Scorpion: a column that ends in King to Ace of one suit, face up, goes to a
     * foundation, the Ace first.
     */
    private static void RemoveRuns()
    {
        for (int t = 0; t < tableauSpaces; t++)
        {
            Tableau tab = tableaus[t];
            int size = tab.cards.size();
            // A column needs at least 13 cards to end in a full run.
            if (size < 13) continue;
            boolean run = true;
            for (int k = 0; k < 13 && run; k++)
            {
                Card c = tab.cards.get(size - 1 - k);
                // Reading down from the top card, position k must have rank ordinal k, so the top
                // card is the Ace and the 13th card from the top is the King, all face up and of
                // the top card's suit.
                run = c.faceUp && c.rank.ordinal() == k && c.suit == tab.cards.get(size - 1).suit;
            }
            if (!run) continue;
            // The run goes to the first empty foundation; with none empty it stays in the column.
            for (int f = 0; f < foundationCount; f++)
            {
                if (foundations[f].cards.size() > 0) continue;
                int saved = animDuration;
                // Animation is off while the 13 cards move, and the saved duration is put back
                // afterwards.
                animDuration = 0;
                for (int k = 0; k < 13; k++)
                {
                    // Each pass selects the column's top card and sends it up, so the Ace goes
                    // first and the King last.
                    tab.Select(true);
                    tab.selectedCardIndex = tab.cards.size() - 1;
                    tab.MoveCardToFoundation(foundations[f], undoList, true);
                }
                animDuration = saved;
                break;
            }
        }
    }

    /**
     * Automatically play: once every card is face up and the stock, waste and cells are empty, the
     * game is played out to the foundations. Play available cards: every card that can go up goes
     * up after each move; for maximum points (Klondike) only column cards do, since a waste card
     * scores more by way of a column.
     */
    private static void AutoPlay()
    {
        // Golf, TriPeaks, Spider and Scorpion have no automatic foundation play.
        if (gameType == GameType.Golf || gameType == GameType.TriPeaks || gameType == GameType.Spider || gameType == GameType.Scorpion) return;
        boolean finish = stock.cards.size() == 0 && waste.cards.size() == 0 && Cell.GetCardCount() == 0;
        for (int i = 0; i < PlayTableaus() && finish; i++)
            for (Card c : tableaus[i].cards) if (!c.faceUp) finish = false;
        // Without a finished layout and without autoMove, nothing is played.
        if (!finish && !autoMove) return;
        int saved = animDuration;
        animDuration = 0;
        boolean any = true;
        // Passes repeat until one moves no card, because each card sent up can free another.
        while (any)
        {
            any = false;
            ArrayList<CardBase> sources = new ArrayList<CardBase>();
            for (int i = 0; i < PlayTableaus(); i++) sources.add(tableaus[i]);
            // When finishing, or unless maximum points applies to non-Vegas Klondike, the waste
            // and cells are sources too; otherwise only columns are.
            if (finish || !(autoMaxPoints && gameType == GameType.Klondike && !vegas)) { sources.add(waste); for (int i = 0; i < cellCount; i++) sources.add(cells[i]); }
            for (CardBase src : sources)
            {
                if (src.cards.size() == 0) continue;
                // A column offers only its top card; other piles select as they do for a tap.
                if (src instanceof Tableau) { src.Select(true); src.selectedCardIndex = src.cards.size() - 1; } else src.Select(true);
                boolean movedUp = false;
                for (int f = 0; f < foundationCount && !movedUp; f++) movedUp = src.MoveCardToFoundation(foundations[f], undoList);
                // A card that found no foundation is deselected, so it does not stay marked.
                if (!movedUp) src.Select(false);
                any |= movedUp;
            }
        }
        animDuration = saved;
    }

    // ------------------------------------------------------------------ undo and redo

    /**
     * Undoes the newest group: each item's source takes its cards back from the destination.
     */
    public static void Undo()
    {
        if (undoList.size() == 0) return;
        ClearHint();
        if (selectedBase != null) selectedBase.Select(false);
        // The newest item's groupUndo says how many items make up the newest action.
        int n = undoList.get(undoList.size() - 1).groupUndo;
        UndoItem item = null;
        for (int k = 0; k < n && undoList.size() > 0; k++)
        {
            item = undoList.remove(undoList.size() - 1);
            // Items are taken newest first, and each source pulls its cards back from the
            // destination, turning a card face down again if the move had turned one up.
            item.src.MoveCards(UndoItem.UndoOp.Undo, item.dest, item.count, item.flipTopCard);
            // Pushed onto the redo list in reverse order, so Redo pops them in their original
            // order.
            redoList.add(item);
        }
        // After the loop, item is the group's earliest move, which holds the streak and redeal
        // count from before the action.
        currentStreak = item.currentStreak;
        redeals = item.redeals;
        if (scoreUndo.size() > 0)
        {
            // The score entry moves to the redo list, so Redo can restore the scores after the
            // action.
            int[] s = scoreUndo.remove(scoreUndo.size() - 1);
            klondikeScore = s[0]; vegasScore = s[1]; golfScore = s[2];
            scoreRedo.add(s);
        }
        AfterUndoRedo();
    }

    /**
     * Replays the newest undone group in its original order.
     */
    public static void Redo()
    {
        if (redoList.size() == 0) return;
        ClearHint();
        if (selectedBase != null) selectedBase.Select(false);
        // The newest undone group comes off the redo list whole, as Undo put it there.
        int n = redoList.get(redoList.size() - 1).groupUndo;
        for (int k = 0; k < n && redoList.size() > 0; k++)
        {
            UndoItem item = redoList.remove(redoList.size() - 1);
            // The destination takes the cards back from the source, repeating the original move.
            item.dest.MoveCards(UndoItem.UndoOp.Redo, item.src, item.count, item.flipTopCard);
            undoList.add(item);
            // A streak-building move adds its delta to the earlier streak, while a stock card
            // turned onto a foundation ends the streak.
            if (item.streakDelta > 0) currentStreak = item.currentStreak + item.streakDelta;
            else if (item.src instanceof Stock && item.dest instanceof Foundation) currentStreak = 0;
            // Moving the waste back to the stock counts one more redeal.
            if (item.src instanceof Waste && item.dest instanceof Stock) redeals = item.redeals + 1;
        }
        if (scoreRedo.size() > 0)
        {
            int[] s = scoreRedo.remove(scoreRedo.size() - 1);
            // The last three values of the entry are the scores after the action.
            klondikeScore = s[3]; vegasScore = s[4]; golfScore = s[5];
            scoreUndo.add(s);
        }
        AfterUndoRedo();
        // Checked again, so that redoing a winning move ends the game once more.
        CheckGameEnd();
    }

    private static void AfterUndoRedo()
    {
        waste.SetLocationAndSize();
        // The game can go on after an undo, and the no-moves message may show again.
        gameOver = noMovesShown = false;
        // The win animation hides the foundation cards it left in place, so they are made visible
        // again here.
        for (CardBase pile : AllPiles()) for (Card c : pile.cards) c.visible = true;
        fallingCards.clear();
        handler.removeCallbacks(fall);
        UpdateButtons();
        Redraw();
    }

    public static void UpdateButtons()
    {
        if (context == null) return;
        View undo = context.findViewById(R.id.btnUndo), redo = context.findViewById(R.id.btnRedo);
        // Each button is enabled only when its list has something to replay.
        if (undo != null) undo.setEnabled(undoList.size() > 0);
        if (redo != null) redo.setEnabled(redoList.size() > 0);
    }

    // ------------------------------------------------------------------ hints and stuck games

    /**
     * With testOnly, tells whether the card at src.cards[index] could go onto some column.
     * Otherwise it fills the hint list with every move it finds, heaviest first.
     */
    public static boolean FindAllTableauMoves(CardBase src, int index, boolean testOnly, boolean ignoreVariants)
    {
        // The test mode looks only at column targets, and only at this one card.
        if (testOnly)
        {
            Card card = src.cards.get(index);
            for (int t = 0; t < PlayTableaus(); t++)
                if (tableaus[t] != src && card.CanMoveTo(tableaus[t].GetTopCard(), ignoreVariants)) return true;
            return false;
        }
        // In full mode src and index are ignored, and every column, the waste when there is one,
        // and the cells are scanned.
        hints.clear();
        ArrayList<CardBase> sources = new ArrayList<CardBase>();
        for (int t = 0; t < PlayTableaus(); t++) sources.add(tableaus[t]);
        if (HasWaste()) sources.add(waste);
        for (int i = 0; i < cellCount; i++) sources.add(cells[i]);
        for (CardBase from : sources)
        {
            int size = from.cards.size();
            if (size == 0) continue;
            boolean isTableau = from instanceof Tableau;
            // Columns offer every face-up card; other piles offer only their top card.
            int firstIndex = isTableau ? Math.max(0, from.GetFirstFaceUpCardIndex()) : size - 1;
            if (from instanceof CellCanfield) firstIndex = size - 1;
            for (int i = firstIndex; i < size; i++)
            {
                Card card = from.cards.get(i);
                if (!card.faceUp) continue;
                boolean top = i == size - 1;
                // A move reveals when the card below it is face down, which weights the move
                // higher.
                boolean reveals = isTableau && i > 0 && !from.cards.get(i - 1).faceUp;
                if (top && from.TopCardMovable())
                    for (int f = 0; f < foundationCount; f++)
                        if (card.CanMoveToFoundation(foundations[f].GetTopCard()))
                        {
                            // A foundation move weighs 30 when it reveals a card and 20 otherwise,
                            // and only the first matching foundation is listed.
                            hints.add(new Hints(card, from, i, foundations[f].GetTopCard(), foundations[f], reveals ? 30 : 20));
                            break;
                        }
                // A run that CouldMoveStack rejects is offered to no column.
                if (isTableau && !((Tableau) from).CouldMoveStack(i)) continue;
                boolean emptyDone = false;
                for (int t = 0; t < PlayTableaus(); t++)
                {
                    Tableau to = tableaus[t];
                    if (to == from) continue;
                    Card under = to.GetTopCard();
                    // Only the first empty column is offered for each card, and a whole column
                    // from index 0 is never offered an empty one.
                    if (under == null && (emptyDone || (isTableau && i == 0))) continue;
                    if (!card.CanMoveTo(under)) continue;
                    // In FreeCell and Forty Thieves a run of several cards also has to pass
                    // StackInOrderWithFreeCells.
                    if (!top && (gameType == GameType.FreeCell || gameType == GameType.FortyThieves) && !from.StackInOrderWithFreeCells(under == null, i)) continue;
                    if (under == null) emptyDone = true;
                    // The weights rank the moves: 1 to an empty column, 25 when it reveals a card,
                    // 10 from the waste, 8 from a cell, 5 otherwise.
                    int weight = under == null ? 1 : (reveals ? 25 : (from instanceof Waste ? 10 : (from instanceof Cell ? 8 : 5)));
                    // a run moved between two cards of the same rank gains nothing
                    if (under != null && isTableau && i > 0 && from.cards.get(i - 1).faceUp && from.cards.get(i - 1).rank == under.rank) continue;
                    hints.add(new Hints(card, from, i, under, to, weight));
                }
            }
        }
        Collections.sort(hints);
        return hints.size() > 0;
    }

    private static void ClearHint()
    {
        // A hint waiting to be played is cancelled along with its display.
        handler.removeCallbacks(playHintMove);
        // The selection is dropped only when it belongs to a hint on show.
        if (hintCard != null && selectedBase != null) selectedBase.Select(false);
        hintCard = null;
        hintDestRect = null;
    }

    /**
     * btnHint: the best move (hint mode 0) or the next one on each press (mode 1), shown by
     * selecting its cards and, with visual hints, an arrow; with play hint the move is made.
     */
    public static void ShowHint()
    {
        // In mode 1, pressing again while a hint is on show steps to the next hint; otherwise the
        // list starts from the first.
        boolean cycling = hintCard != null && hintMode == 1;
        int next = cycling ? hintIndex + 1 : 0;
        ClearHint();
        // With testOnly false, the stock and 0 are only placeholders.
        FindAllTableauMoves(stock, 0, false, false);
        if (hints.size() == 0)
        {
            // With no move found, the message suggests dealing when the stock still has cards.
            DisplayProgress(context.getString(HasStock() && stock.cards.size() > 0 ? R.string.DealFromStock : R.string.ThereAreNoObviousMoves));
            return;
        }
        // The index wraps; for example, with three hints, the step after index 2 goes back to 0.
        hintIndex = next % hints.size();
        Hints h = hints.get(hintIndex);
        CardBase from = h.fromCardBase;
        if (selectedBase != null) selectedBase.Select(false);
        from.Select(true);
        from.selectedCardIndex = h.fromCardIndex;
        selectedBase = from;
        hintCard = h.fromCard;
        // The target is the top card of the destination pile, or the pile's slot when it is empty,
        // cut to one card height.
        hintDestRect = new Rect(h.toCard != null ? h.toCard.rect : h.toCardBase.rect);
        hintDestRect.bottom = hintDestRect.top + cardHeight;
        // with play hint the shown move is made a moment later
        if (playHint) handler.postDelayed(playHintMove, 700);
        Redraw();
    }

    private static final Runnable playHintMove = new Runnable() {
        @Override
        public void run() {
            // selectedBase is the source that ShowHint selected. The hint visuals are cleared
            // before the move, so the move draws without them.
            CardBase from = selectedBase, to = hints.get(hintIndex).toCardBase;
            hintCard = null;
            hintDestRect = null;
            if (from != null) TryMove(from, to);
        }
    };

    /**
     * True when neither a move nor the stock can change the game.
     */
    private static boolean NoMovesLeft()
    {
        // Any hint at all means a move exists.
        if (FindAllTableauMoves(stock, 0, false, false)) return false;
        // In FreeCell, an empty cell with cards still on the columns counts as a move.
        for (int i = 0; i < cellCount && gameType == GameType.FreeCell; i++)
            if (cells[i].cards.size() == 0 && Tableau.GetCardCount() > 0) return false;
        switch (gameType)
        {
            case Klondike: case DoubleKlondike: case Canfield: case FortyThieves:
                // With cards in the waste, an empty stock and no redeal left, nothing more can
                // come into play.
                if (waste.cards.size() > 0 && stock.cards.size() == 0 && !CanRedeal()) return true;
                // Otherwise the game is stuck when the stock reports it hopeless, or when the
                // stock and waste are both empty.
                return stock.Hopeless(waste) || (stock.cards.size() == 0 && waste.cards.size() == 0);
            case Spider: case Scorpion: case Golf: case TriPeaks:
                // These games are stuck once the stock is empty and no hint exists.
                return stock.cards.size() == 0;
            default:
                // Yukon, Double Yukon and FreeCell have no stock, so no hint means stuck.
                return true;
        }
    }

    private static boolean CanRedeal()
    {
        // Canfield redeals only when drawing three, and Double Klondike always. Klondike is
        // unlimited without Vegas; with Vegas it allows stockCards - 1 redeals, so none when
        // drawing one and two when drawing three.
        return (gameType == GameType.Canfield && canfieldStockCards == 3) || gameType == GameType.DoubleKlondike
                || (gameType == GameType.Klondike && (!vegas || redeals < klondikeStockCards - 1));
    }

    // ------------------------------------------------------------------ end of a game, scores and stats

    public static void AddToStreak()
    {
        // Each card in a streak scores the streak's length; for example, three cards in a row add
        // 1 + 2 + 3 = 6.
        currentStreak++;
        golfScore += currentStreak;
    }

    public static void PlayRandomSlide()
    {
        // Picks one of sounds 7 to 12 at random.
        if (playSlideSound) SoundManager.playSound(7 + Deck.rand.nextInt(6));
    }

    private static boolean Won()
    {
        // Golf and TriPeaks are won by clearing the columns; other games are won when the
        // foundations hold the whole deck, for example 104 cards in Spider.
        if (gameType == GameType.Golf || gameType == GameType.TriPeaks) return Tableau.GetCardCount() == 0;
        return Foundation.GetCardCount() == deckSizes[gameType.ordinal()];
    }

    private static void CheckGameEnd()
    {
        if (gameOver) return;
        if (Won())
        {
            GameWon();
            return;
        }
        // Golf and TriPeaks are always tested for a stuck game; other games are tested only with
        // testForNoMoves set.
        boolean stuck = (gameType == GameType.Golf || gameType == GameType.TriPeaks || testForNoMoves) && NoMovesLeft();
        // A stuck Golf or TriPeaks game is lost, while other games only show a message once, until
        // an undo, a redo or a new game clears noMovesShown.
        if (stuck && (gameType == GameType.Golf || gameType == GameType.TriPeaks))
            GameLost(R.string.GameOver);
        else if (stuck && !noMovesShown)
        {
            noMovesShown = true;
            DisplayProgress(context.getString(R.string.ThereAreNoObviousMoves));
        }
    }

    private static String StatKey(String name)
    {
        // For example, "gamesWon" in Klondike becomes "gamesWon_Klondike", so each game type keeps
        // its own statistics.
        return name + "_" + gameType.name();
    }

    /**
     * A game counts as played from its first move, or from the deal with strict statistics.
     */
    private static void CountGame()
    {
        gameCounted = true;
        SharedPreferences p = context.getSharedPreferences("yukonPrefs", MODE_PRIVATE);
        // The counter goes up by one and is committed at once.
        p.edit().putInt(StatKey("gamesPlayed"), p.getInt(StatKey("gamesPlayed"), 0) + 1).commit();
    }

    /**
     * A counted game left unfinished ends the run of consecutive wins.
     */
    private static void EndGameStats()
    {
        // Finished games, uncounted games and the state before any deal are left alone.
        if (context == null || stock == null || !gameCounted || gameOver) return;
        context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit().putInt(StatKey("consGames"), 0).commit();
        gameCounted = false;
    }

    private static int GameScore()
    {
        int score = 0;
        if (gameType == GameType.Canfield || (gameType == GameType.Klondike && vegas)) score = vegasScore;
        else if (gameType == GameType.Klondike) score = klondikeScore;
        else if (gameType == GameType.Golf || gameType == GameType.TriPeaks) score = golfScore;
        // The timed bonus is 700000 divided by the seconds played, with at least 30 seconds
        // counted; for example, 200 seconds add 3500, and anything under 30 seconds adds 23333.
        if (scoring == Scoring.TimedGame && elapsedTime > 0) score += 700000 / Math.max(30, elapsedTime);
        return score;
    }

    private static void GameWon()
    {
        gameOver = true;
        if (!gameCounted) CountGame();
        SharedPreferences p = context.getSharedPreferences("yukonPrefs", MODE_PRIVATE);
        int cons = p.getInt(StatKey("consGames"), 0) + 1, score = GameScore();
        // A score is a new high only when it is positive and either no best score is stored or it
        // beats the stored one.
        newHighScore = score > 0 && (!p.contains(StatKey("bestScore")) || score > p.getInt(StatKey("bestScore"), 0));
        // Wins, the current and best runs of consecutive wins, and the longest Golf streak are all
        // written in one editor.
        SharedPreferences.Editor e = p.edit().putInt(StatKey("gamesWon"), p.getInt(StatKey("gamesWon"), 0) + 1).putInt(StatKey("consGames"), cons)
                .putInt(StatKey("bestConsGames"), Math.max(cons, p.getInt(StatKey("bestConsGames"), 0)))
                .putInt(StatKey("longestStreak"), Math.max(currentStreak, p.getInt(StatKey("longestStreak"), 0)));
        if (newHighScore) e.putInt(StatKey("bestScore"), score);
        // a win undone and made again is still one game won
        if (!gameWon) e.commit();
        gameWon = true;
        // Without animations the win message shows at once; otherwise the fall animation shows it
        // when it ends.
        if (playAnimations)
            StartFallingCards();
        else
            ShowEndMessage(R.string.YouWon);
    }

    private static void GameLost(int msg)
    {
        gameOver = true;
        // A loss ends the run of consecutive wins.
        context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit().putInt(StatKey("consGames"), 0).commit();
        ShowEndMessage(msg);
    }

    /**
     * The win (or game over) message; its button deals again.
     */
    private static void ShowEndMessage(int msg)
    {
        final Dialog dlg = NewDialog(R.layout.winmsg);
        String text = context.getString(msg);
        // The score line appears when the score is not zero or when it is a new best.
        if (GameScore() != 0 || newHighScore)
            text += "\n" + context.getString(newHighScore ? R.string.HighScore : R.string.TotalScore) + ": " + GameScore();
        ((TextView) dlg.findViewById(R.id.winMsg)).setText(text);
        ((TextView) dlg.findViewById(R.id.winMsg)).setTextColor(GetTextColor());
        // Both the button and cancelling with back deal a new game of the same type.
        dlg.findViewById(R.id.btnPositive).setOnClickListener(v -> {
            dlg.dismiss();
            NewGame(gameType, null);
        });
        dlg.setOnCancelListener(d -> NewGame(gameType, null));
        dlg.show();
    }

    private static final Runnable fall = new Runnable() {
        @Override
        public void run() {
            boolean any = false;
            // Cards bounce at the bottom of the play area, in the same coordinates as their rects.
            int bottom = workspaceHeight - yOfs;
            for (Card c : fallingCards)
            {
                // fallingOfs is the vertical speed, and gravity adds to it each frame. Horizontal
                // speed is cos(angle) × delta, and since the angle is between 0 and π, cards move
                // left or right.
                c.fallingOfs += c.animationAccel;
                c.rect.offset((int) Math.round(Math.cos(c.fallingAngle) * c.animationDeltaAngle), (int) Math.round(c.fallingOfs));
                // On passing the bottom while falling, a card is set back on the edge and its
                // speed reversed at 70%, so each bounce is lower.
                if (c.rect.bottom > bottom && c.fallingOfs > 0) { c.fallingOfs = -c.fallingOfs * 0.7; c.rect.offset(0, bottom - c.rect.bottom); }
                // The animation goes on while any card is still on screen sideways and still
                // moving faster than 1 pixel per frame.
                any |= c.rect.right > 0 && c.rect.left < workspaceWidth + MainRelativeLayout.buttonBarWidth && Math.abs(c.fallingOfs) > 1;
            }
            Redraw();
            // At most 150 frames of 30 ms, about 4.5 seconds, before the win message.
            if (any && ++fallFrames < 150)
                handler.postDelayed(this, 30);
            else
            {
                fallingCards.clear();
                Redraw();
                ShowEndMessage(R.string.YouWon);
            }
        }
    };
    private static int fallFrames;

    /**
     * The win animation: every card leaves its foundation, falls and bounces off the bottom.
     */
    private static void StartFallingCards()
    {
        fallingCards.clear();
        for (int f = 0; f < foundationCount; f++)
            for (int i = 0; i < foundations[f].cards.size(); i++)
            {
                // the card falls; an unseen copy keeps its place on the foundation for Undo
                Card c = foundations[f].cards.get(i);
                foundations[f].cards.set(i, new Card(c.suit, c.rank));
                foundations[f].cards.get(i).visible = false;
                // Each card starts from its foundation's top-left corner.
                c.fallingOrigin = new Point(foundations[f].rect.left, foundations[f].rect.top);
                c.rect.offsetTo(foundations[f].rect.left, foundations[f].rect.top);
                c.faceUp = c.visible = true;
                // Random launch values: horizontal speed of 3 to 7 dp, gravity of 1 dp per frame,
                // and an upward start of 0 to 7 dp.
                c.fallingAngle = Deck.rand.nextDouble() * Math.PI;
                c.animationDeltaAngle = dp2px(3 + Deck.rand.nextInt(5));
                c.animationAccel = dp2px(1);
                c.fallingOfs = -dp2px(Deck.rand.nextInt(8));
                fallingCards.add(c);
            }
        // The frame count starts again, so each win gets the full frame budget.
        fallFrames = 0;
        SoundManager.playSound(19);
        handler.postDelayed(fall, 30);
    }

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Time counts only with scoring on, a game dealt and the game not over.
            if (scoring != Scoring.None && !gameOver && stock != null)
            {
                elapsedTime++;
                // In TimeAttack the game is lost once elapsedTime reaches timeLimit, 600 seconds
                // by default.
                if (scoring == Scoring.TimeAttack && elapsedTime >= timeLimit)
                    GameLost(R.string.TimeHasExpired);
            }
            ShowTime();
            // Posting itself again keeps the tick running every second until onPause removes it.
            handler.postDelayed(this, 1000);
        }
    };
    public static int timeLimit = 600;

    private static void ShowTime()
    {
        TextView t = context == null ? null : context.findViewById(R.id.gameTimer);
        if (t == null) return;
        // TimeAttack counts down to 0, while other modes count up; for example, 125 seconds show
        // as "2:05".
        int secs = scoring == Scoring.TimeAttack ? Math.max(0, timeLimit - elapsedTime) : elapsedTime;
        // With scoring off, the timer shows empty text.
        t.setText(scoring == Scoring.None ? "" : String.format("%d:%02d", secs / 60, secs % 60));
    }

    // ------------------------------------------------------------------ button bar and menus

    private static Dialog NewDialog(int layout)
    {
        // Every dialog from here gets the themed, inset border and plays sound 16 when built.
        Dialog dlg = new Dialog(context, R.style.Theme_DialogStyle);
        dlg.setContentView(layout);
        dlg.getWindow().setBackgroundDrawable(GetDialogBorderInset());
        SoundManager.playSound(16);
        return dlg;
    }

    public void btnConfigOnClick(View v)
    {
        if (animatedMenus) ShowButtonSpin(v);
        ArrayList<String> items = new ArrayList<String>(Arrays.asList(getString(R.string.NewGame), getString(R.string.RestartGame),
                getString(R.string.QuickSelect), getString(R.string.HighScores), getString(R.string.Settings)));
        // For FreeCell, the game-number entry is inserted before High Scores.
        if (gameType == GameType.FreeCell) items.add(3, getString(R.string.SelectGameNumber));
        ShowMenu(items, new MenuChoice() {
            @Override
            public void chosen(String item) {
                // Choices are matched by their displayed text; anything not matched before opens
                // Settings.
                if (item.equals(getString(R.string.NewGame))) NewGame(gameType, null);
                else if (item.equals(getString(R.string.RestartGame))) NewGame(gameType, dealOrder);
                else if (item.equals(getString(R.string.QuickSelect))) SelectGame();
                else if (item.equals(getString(R.string.SelectGameNumber))) SelectGameNumber();
                else if (item.equals(getString(R.string.HighScores))) ShowHighScores();
                else startActivity(new Intent(yukon.this, Settings.class));
            }
        });
    }

    private interface MenuChoice { void chosen(String item); }

    /**
     * A menu dialog of R.layout.menuitem rows in the menu theme.
     */
    private static Dialog ShowMenu(List<String> items, final MenuChoice choice)
    {
        final Dialog dlg = new Dialog(context, R.style.Theme_DialogStyle);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp2px(12), dp2px(12), dp2px(12), dp2px(12));
        for (final String item : items)
        {
            TextView row = (TextView) context.getLayoutInflater().inflate(R.layout.menuitem, list, false);
            row.setText(item);
            row.setTextColor(GetTextColor());
            row.setBackgroundResource(GetMenuItemSelector());
            // Each row dismisses the menu before calling back, so the callback can open another
            // dialog.
            row.setOnClickListener(v -> {
                SoundManager.playSound(18);
                dlg.dismiss();
                choice.chosen(item);
            });
            list.addView(row);
        }
        dlg.setContentView(list);
        dlg.getWindow().setBackgroundDrawable(GetDialogBorderInset());
        SoundManager.playSound(16);
        dlg.show();
        return dlg;
    }

    private static void SelectGame()
    {
        ShowMenu(Arrays.asList(gameNames), new MenuChoice() {
            @Override
            public void chosen(String item) {
                // The chosen name's position in gameNames is taken as the GameType ordinal, which
                // needs the two in the same order.
                NewGame(GameType.values()[Arrays.asList(gameNames).indexOf(item)], null);
            }
        });
    }

    /**
     * FreeCell deals by number, 1 to 32000.
     */
    private static void SelectGameNumber()
    {
        final Dialog dlg = NewDialog(R.layout.game_number);
        TextView msg = dlg.findViewById(R.id.gameNumberMsg);
        msg.setText(context.getString(R.string.SelectGameNumberFromTo, 1, 32000));
        msg.setTextColor(GetTextColor());
        final EditTextNumeric number = dlg.findViewById(R.id.gameNumber);
        number.setMinValue(1);
        number.setMaxValue(32000);
        number.setText(String.valueOf(freeCellGame));
        dlg.findViewById(R.id.btnPositive).setOnClickListener(v -> {
            // The entered number is clamped to 1 to 32000, and numberChosen makes NewGame deal it
            // instead of a random one.
            freeCellGame = Math.max(1, Math.min(32000, number.getValue()));
            numberChosen = true;
            dlg.dismiss();
            NewGame(GameType.FreeCell, null);
        });
        dlg.findViewById(R.id.btnNegative).setOnClickListener(v -> dlg.dismiss());
        dlg.show();
    }

    private static void ShowHighScores()
    {
        final Dialog dlg = NewDialog(R.layout.highscores);
        SharedPreferences p = context.getSharedPreferences("yukonPrefs", MODE_PRIVATE);
        TextView title = dlg.findViewById(R.id.hsTitle);
        title.setText(gameName + " " + context.getString(R.string.HighScores));
        title.setTextColor(GetTitleColor());
        int[] ids = {R.id.gp, R.id.gw, R.id.cg, R.id.longestStreak, R.id.hsScore};
        int[] labels = {R.string.GamesPlayed, R.string.GamesWon, R.string.ConsGames, R.string.BestConsGames, R.string.BestScore};
        String[] keys = {"gamesPlayed", "gamesWon", "consGames", "bestConsGames", "bestScore"};
        for (int i = 0; i < ids.length; i++)
        {
            TextView t = dlg.findViewById(ids[i]);
            // A statistic that has never been stored shows as 0.
            t.setText(context.getString(labels[i]) + ": " + p.getInt(StatKey(keys[i]), 0));
            t.setTextColor(GetTextColor());
        }
        // Vegas-style games also show the running bank.
        if (gameType == GameType.Canfield || (gameType == GameType.Klondike && vegas))
            ((TextView) dlg.findViewById(R.id.hsScore)).append("\n" + context.getString(R.string.VegasBank) + ": $" + vegasScore);
        dlg.findViewById(R.id.btnPositive).setOnClickListener(v -> dlg.dismiss());
        dlg.findViewById(R.id.btnNegative).setOnClickListener(v -> {
            dlg.dismiss();
            ClearHighScores();
        });
        dlg.show();
    }

    private static void ClearHighScores()
    {
        final Dialog dlg = NewDialog(R.layout.clearhs);
        ((TextView) dlg.findViewById(R.id.clearHSMsg)).setTextColor(GetTextColor());
        dlg.findViewById(R.id.btnPositive).setOnClickListener(v -> {
            SharedPreferences.Editor e = context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit();
            // Only the current game type's statistics are removed.
            for (String key : new String[]{"gamesPlayed", "gamesWon", "consGames", "bestConsGames", "bestScore", "longestStreak"})
                e.remove(StatKey(key));
            e.commit();
            gameCounted = false;
            dlg.dismiss();
        });
        dlg.findViewById(R.id.btnNegative).setOnClickListener(v -> dlg.dismiss());
        dlg.show();
    }

    public void btnDealOnClick(View v)
    {
        // Games without a stock deal a new game from this button.
        if (HasStock()) StockTap();
        else NewGame(gameType, null);
    }

    public void btnHintOnClick(View v)
    {
        ShowHint();
    }

    public void btnUndoOnClick(View v)
    {
        Undo();
    }

    public void btnRedoOnClick(View v)
    {
        Redo();
    }

    public void soundIconOnClick(View v)
    {
        MainRelativeLayout.ToggleSound();
    }

    // ------------------------------------------------------------------ keeping the game

    /**
     * The game in progress goes into "yukonPrefs": every pile's cards with their faces, the deal,
     * the scores and the counters.
     */
    public static void SaveGame()
    {
        if (context == null || stock == null) return;
        StringBuilder sb = new StringBuilder();
        for (CardBase pile : AllPiles())
        {
            // Cards hidden by the win animation are made visible before saving.
            for (Card c : pile.cards) c.visible = true;
            // Each pile's cards are followed by a '|', so n piles give n separators and a trailing
            // empty part.
            sb.append(EncodeCards(pile.cards)).append('|');
        }
        // A finished game saves an empty string, so the next start deals a new game instead of
        // restoring.
        context.getSharedPreferences("yukonPrefs", MODE_PRIVATE).edit().putString("gameType", gameType.name())
                .putString("savedGame", gameOver ? "" : sb.toString()).putString("dealOrder", dealOrder)
                .putInt("klondikeScore", klondikeScore).putInt("vegasScore", vegasScore).putInt("golfScore", golfScore)
                .putInt("currentStreak", currentStreak).putInt("redeals", redeals).putInt("freeCellGame", freeCellGame)
                .putInt("elapsedTime", elapsedTime).putInt("canfieldBaseRank", canfieldBaseRank)
                .putBoolean("cardPlayed", cardPlayed).putBoolean("gameCounted", gameCounted).commit();
    }

    /**
     * Lays out the saved game again; false when there is none for the current game type.
     */
    private static boolean RestoreGame(SharedPreferences p)
    {
        String saved = p.getString("savedGame", "");
        // No saved game means the caller deals a new one.
        if (saved.length() == 0) return false;
        // A stored name that does not match a GameType counts as no saved game.
        try { gameType = GameType.valueOf(p.getString("gameType", "Yukon")); } catch (Exception e) { return false; }
        CreatePiles();
        // The -1 limit keeps empty parts, so empty piles still hold their places in AllPiles
        // order.
        String[] piles = saved.split("\\|", -1);
        ArrayList<CardBase> all = AllPiles();
        // Fewer parts than piles means the save does not fit this game's layout.
        if (piles.length < all.size()) return false;
        // The cards are added straight to each pile, so no move rules or animations run.
        for (int i = 0; i < all.size(); i++) all.get(i).cards.addAll(DecodeCards(piles[i]));
        dealOrder = p.getString("dealOrder", "");
        klondikeScore = p.getInt("klondikeScore", 0);
        golfScore = p.getInt("golfScore", 0);
        currentStreak = p.getInt("currentStreak", 0);
        redeals = p.getInt("redeals", 0);
        elapsedTime = p.getInt("elapsedTime", 0);
        canfieldBaseRank = p.getInt("canfieldBaseRank", 0);
        cardPlayed = p.getBoolean("cardPlayed", false);
        gameCounted = p.getBoolean("gameCounted", false);
        // Undo history is not saved, so a restored game starts with empty lists.
        undoList.clear();
        redoList.clear();
        scoreUndo.clear();
        scoreRedo.clear();
        gameOver = noMovesShown = newHighScore = false;
        // The piles have no positions yet, so the table is laid out again.
        Relayout();
        UpdateButtons();
        return true;
    }
}
