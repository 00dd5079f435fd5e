package com.elravo.yukonbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Root layout that hosts the button bar and draws the whole play area in onDraw: background or
 * shadows, piles, hint arrow, score labels and the sound icon. All state is static, so every
 * instance shares it, and the constructor reloads the icon bitmaps each time.
 */
public class MainRelativeLayout extends RelativeLayout {

    // Variables used in calculations.
    private static final Rect rectUnder = new Rect();
    /**
     * Scratch objects reused every frame to avoid allocation. Being static, they are shared and
     * only valid within a single draw call on the UI thread.
     */
    private static final RectF rectDest = new RectF();
    // Button bar height and width.
    public static int buttonBarHeight = 0;
    /**
     * Both button bar sizes stay 0 until onSizeChanged measures the bar.
     */
    public static int buttonBarWidth = 0;
    // Screen Y coordinate of the visible top of the play area.
    public static int minY = 0;
    /**
     * Bottom edge of the lowest tableau pile, as of the last draw without falling cards. It is not
     * updated while cards are animating.
     */
    public static int maxY = 0;
    // Background for GetBackgroundDrawable() with shadows rendered.
    public static Bitmap background = null;
    // Dimensions of the shadows.
    private static final Rect rectShadows = new Rect(0, 0, 480, 128);
    // The top shadow bitmap.
    public static Bitmap bgTopShadow = null;
    // Coordinates on screen for the bgTopShadow.
    private static final RectF rectTopShadow = new RectF();
    // The bottom shadow bitmap.
    public static Bitmap bgBottomShadow = null;
    // Coordinates on screen for the bgBottomShadow.
    private static final RectF rectBottomShadow = new RectF();
    // Paint used to draw the shadows.
    private static Paint pShadows = null;

    // Sound on and off icons.
    public static Bitmap soundOn = null;
    /**
     * Point at the small or large pair chosen by SetSoundIconRect. They stay null until that
     * method succeeds, but onDraw reads soundOn.
     */
    public static Bitmap soundOff = null;

    // Small sound on and off icons.
    public static Bitmap smallSoundOn = null;
    public static Bitmap smallSoundOff = null;
    public static Bitmap smallSoundOnLight = null;
    public static Bitmap smallSoundOffLight = null;

    // Large sound on and off icons.
    public static Bitmap largeSoundOn = null;
    public static Bitmap largeSoundOff = null;
    // Screen coordinates of the sound on/off icon.
    public static Rect soundIconRect = new Rect(0, 0, 0, 0);
    // Is the sound icon part of the main button bar?
    public static boolean useButtonBarSound = false;

    // Allocate variables used in calculations here for less GC overhead.
    private static final StringBuilder scoreBuilder = new StringBuilder(128);
    private static final PointF vecLine = new PointF();
    private static final PointF vecLeft = new PointF();
    private static final PointF pBase = new PointF();
    private static final Path path = new Path();

    /**
     * Initialize MainRelativeLayout.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip onDraw by default. Without this, nothing in onDraw would ever be
        // painted.
        setWillNotDraw(false);

        smallSoundOn = yukon.DecodeBitmapResource(R.drawable.soundon, null);
        smallSoundOff = yukon.DecodeBitmapResource(R.drawable.soundoff, null);
        smallSoundOnLight = yukon.DecodeBitmapResource(R.drawable.soundon_light, null);
        smallSoundOffLight = yukon.DecodeBitmapResource(R.drawable.soundoff_light, null);

        largeSoundOn = yukon.DecodeBitmapResource(R.drawable.button_sound_on, null);
        largeSoundOff = yukon.DecodeBitmapResource(R.drawable.button_sound_off, null);
    }

    /**
     * Determine the correct value for 'minY'.
     */
    public static void SetMinY() {
        // Reset first so repeated calls do not add buttonBarHeight more than once.
        minY = 0;

        // In portrait mode with the button bar at the top, the workspace
        // starts below the button bar.
        if (yukon.workspaceHeight > yukon.workspaceWidth && yukon.buttonBarSidePort == yukon.ButtonSide.top)
            minY += buttonBarHeight;

        // Adjust y coordinate drawing offset.
        yukon.yOfs = minY;
    }

    /**
     * Called from the Android framework when the size of the main
     * tableau view has changed.
     *
     * @param w    Width (in pixels) of the new view.
     * @param h    Height (in pixels) of the new view.
     * @param oldw Width (in pixels) of the old view.
     * @param oldh Height (in pixels) of the old view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Is this running in the Android Preview window?
        if (isInEditMode()) return;

        // Ignore invalid sizes.
        if (w <= 0 || h <= 0) return;

        // Acquire the button bar container view.
        final RelativeLayout buttons = findViewById(R.id.buttons);
        if (buttons == null) return;

        // In landscape the workspace excludes the side button bar, so the full view width is
        // workspace plus bar. A mismatch means the stored sizes are stale even when w equals oldw.
        int requiredW = yukon.workspaceWidth;
        if (yukon.landscape) requiredW += buttonBarWidth;

        // Was there a (resolution) change?
        if (w != oldw || w != requiredW || h != oldh || h != yukon.workspaceHeight) {
            // Landscape or portrait mode?
            RelativeLayout.LayoutParams rl;
            // The bar is removed and re-added in both orientations because its alignment rules and
            // its WRAP/MATCH dimensions swap.
            if (yukon.landscape) {
                // Detach the button bar view.
                removeView(buttons);

                // Set the layout parameters on the button bar,
                // which is now on the right or left side of the screen.
                rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (yukon.buttonBarSideLand == yukon.Handedness.left)
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                // Detach the button bar view.
                removeView(buttons);

                // Set the layout parameters on the button bar,
                // which is at the top or bottom of the screen.
                rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (yukon.buttonBarSidePort == yukon.ButtonSide.top)
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else
                    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            // Re-attach the button bar, using the correct layout.
            buttons.setBackgroundColor(0x80000000);
            addView(buttons, rl);
            final int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            final int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            // Measuring here with EXACTLY specs gives the bar's size immediately, before the
            // layout pass. SetMinY and the landscape workspace width below depend on it.
            measure(widthSpec, heightSpec);
            buttonBarHeight = buttons.getMeasuredHeight();
            buttonBarWidth = buttons.getMeasuredWidth();

            // Acquire the background drawable again.
            yukon.GetBackgroundDrawable();

            // All dimensions must be measured in pixels.
            yukon.screenWidth = w;
            yukon.workspaceWidth = w;
            yukon.workspaceHeight = h;
            // Number of unused columns out of 11. Example: 7 tableau spaces gives 4. Above 1280 px
            // in landscape the spacing is then 12 + (int)(4 / 1.75 * 28) = 76; above 1024 px it is
            // 11 + (int)(4 / 2.25 * 22) = 50. More than 11 spaces makes this negative and shrinks
            // the spacing.
            final int extraSpaces = 11 - yukon.tableauSpaces;
            // Card spacing grows with the screen width; in landscape mode
            // unused tableau columns add extra spacing.
            if (yukon.screenWidth > 1280) {
                // Portrait above 1280 px keeps 12, since there is no separate portrait value in
                // this tier.
                yukon.cardSpacing = 12;
                if (yukon.landscape)
                    yukon.cardSpacing += (int) ((extraSpaces / 1.75F) * 28F);
            }
            else if (yukon.screenWidth > 1024) {
                if (yukon.landscape)
                    yukon.cardSpacing = 11 + (int) ((extraSpaces / 2.25F) * 22F);
                else
                    yukon.cardSpacing = 10;
            }
            else if (yukon.screenWidth > 800) {
                if (yukon.landscape)
                    yukon.cardSpacing = 10 + (int) ((extraSpaces / 2.5F) * 20F);
                else
                    yukon.cardSpacing = 8;
            }
            else if (yukon.screenWidth > 600) {
                if (yukon.landscape)
                    yukon.cardSpacing = 8 + (int) ((extraSpaces / 3.0F) * 16F);
                else
                    yukon.cardSpacing = 6;
            }
            else if (yukon.screenWidth > 480) {
                if (yukon.landscape)
                    yukon.cardSpacing = 6 + (int) ((extraSpaces / 3.5F) * 12F);
                else
                    yukon.cardSpacing = 4;
            }
            else if (yukon.screenWidth > 320) {
                if (yukon.landscape)
                    yukon.cardSpacing = 4 + (int) ((extraSpaces / 4.0F) * 8F);
                else
                    yukon.cardSpacing = 2;
            } else {
                // 320 px or narrower gets a spacing of 1 in both orientations.
                yukon.cardSpacing = 1;
            }

            // Must run before SetDimensions and SetMinY, which size the cards and offsets from
            // workspaceWidth.
            if (yukon.landscape) yukon.workspaceWidth -= buttonBarWidth;

            // Determine card size and offsets.
            yukon.SetDimensions();

            // Runs after the bar is measured and the workspace is updated, because it compares
            // workspaceHeight with workspaceWidth.
            SetMinY();

            // Too narrow for a background?
            if (w / 3 <= 0) {
                // Below 3 px wide there is nothing to build, and the old bitmaps are dropped so
                // onDraw skips them.
                background = bgTopShadow = bgBottomShadow = null;
                return;
            }

            // Create a background image with shadows drawn on edges.
            if (yukon.isHoneycomb)
                CreateBackgroundShadows();
            else
                CreateBackground(w, h);

            // Force the sound on/off icon to be re-positioned.
            soundIconRect.left = 0;
            SetSoundIconRect();

            // Recalculate the tableau offsets.
            Tableau.PreCalcOffsets();
        }
    }

    /**
     * Called from the Android framework when the window focus changes.
     *
     * @param hasWindowFocus True if the window containing this view now has the
     *                       focus, false otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            try {
                // Sleep 1/5 second.
                Thread.sleep(200);
            } catch (Exception ignored) {
            }
            // When focus returns, the icon is re-positioned from the views' current bounds.
            soundIconRect.left = 0;
            SetSoundIconRect();
        }
    }

    /**
     * Create a background image.
     *
     * @param w Width.
     * @param h Height.
     */
    private void CreateBackground(int w, int h) {
        // Used before Honeycomb. The background drawable and both shadows are baked into one
        // full-size ARGB bitmap, which onDraw blits in a single call.
        final android.graphics.Canvas tempCanvas = new android.graphics.Canvas();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // No scaling of the image, just direct pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;
        // Without scaling, the decoded shadow keeps its pixel size, so the 480-wide source rect
        // and rectShadows match it.
        opt.inScaled = false;

        // Draw the background drawable over the whole bitmap.
        final Drawable d = yukon.GetBackgroundDrawable();
        background = yukon.CreateBitmap(w, h, Bitmap.Config.ARGB_8888);
        tempCanvas.setBitmap(background);
        d.setBounds(0, 0, w, h);
        d.draw(tempCanvas);

        // Remember the handedness bias of the button bar, if landscape is being used.
        int leftX = 0;
        // The background already covers the whole view. From here on, only the shadow span is
        // narrowed to the play area: a left bar shifts the start and a right bar shortens w. The
        // bottom shadow ends at the bottom of the play area. Example: in portrait with h = 1200
        // and a 100 px bar at the bottom (minY 0), it spans 700 to 1100. With the bar at the top
        // (minY 100), it spans 800 to 1200.
        if (yukon.landscape) {
            if (yukon.buttonBarSideLand == yukon.Handedness.left) {
                leftX = buttonBarWidth;
            } else {
                // Otherwise, end the shadows before the button bar.
                w -= buttonBarWidth;
            }
        }

        // Top shadow?
        Bitmap shadow = yukon.DecodeBitmapResource(R.drawable.bgtopshadow, opt);
        // Only add the shadows if contrast is not increased.
        if (shadow != null && !yukon.increaseContrast && !yukon.highVisibility)
            tempCanvas.drawBitmap(shadow,
                    new Rect(0, 0, 480, rectShadows.bottom),
                    new Rect(leftX, minY, w, minY + h / 3), paint);

        // Bottom shadow?
        shadow = yukon.DecodeBitmapResource(R.drawable.bgbottomshadow, opt);
        // Only add the shadows if contrast is not increased.
        if (shadow != null && !yukon.increaseContrast && !yukon.highVisibility)
            tempCanvas.drawBitmap(shadow,
                    new Rect(0, 0, 480, rectShadows.bottom),
                    new Rect(leftX, h - (h / 3) + (!yukon.landscape ? minY - buttonBarHeight : minY), w, h - (h / 3) + (!yukon.landscape ? minY - buttonBarHeight : minY) + h / 3),
                    paint);
    }

    /**
     * Create drawable bitmaps for the shadows.
     */
    private void CreateBackgroundShadows() {
        // Used from Honeycomb on. The shadows are kept as separate ALPHA_8 bitmaps, which hold
        // only the images' alpha, and DrawBackground draws them every frame.
        final android.graphics.Canvas tempCanvas = new android.graphics.Canvas();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        // No scaling of the image, just direct pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;
        opt.inScaled = false;

        // Dynamic mode keeps the 480x128 shadow and scales it at draw time into rectTopShadow and
        // rectBottomShadow. The other mode pre-scales once to workspace size and blits unscaled.
        // DrawBackground must use the same mode that built the bitmaps.
        if (yukon.dynamicallyScaleImages) {
            // Create the top shadow.
            final Bitmap shadowT = yukon.DecodeBitmapResource(R.drawable.bgtopshadow, opt);
            bgTopShadow = yukon.CreateBitmap(rectShadows.width(), rectShadows.height(), Bitmap.Config.ALPHA_8);
            tempCanvas.setBitmap(bgTopShadow);
            tempCanvas.drawBitmap(shadowT, 0, 0, paint);
            // The decoded source is only needed for this copy.
            shadowT.recycle();

            // Create the bottom shadow.
            final Bitmap shadowB = yukon.DecodeBitmapResource(R.drawable.bgbottomshadow, opt);
            bgBottomShadow = yukon.CreateBitmap(rectShadows.width(), rectShadows.height(), Bitmap.Config.ALPHA_8);
            tempCanvas.setBitmap(bgBottomShadow);
            tempCanvas.drawBitmap(shadowB, 0, 0, paint);
            shadowB.recycle();

            // Calculate where to draw the top shadow on the screen.
            int leftX = 0;
            if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                leftX = buttonBarWidth;
            // The top shadow covers a third of the workspace. Example: workspaceHeight 1200 and
            // minY 100 gives 100 to 500.
            rectTopShadow.set(
                    leftX, minY,
                    leftX + yukon.workspaceWidth, minY + yukon.workspaceHeight / 3f
            );
            // Calculate where to draw the bottom shadow. Account for
            // the button bar being at the bottom of the screen in portrait mode.
            final int yBottom =
                    (
                            !yukon.landscape
                                    && yukon.buttonBarSidePort == yukon.ButtonSide.bottom)
                            ? yukon.workspaceHeight - buttonBarHeight
                            : yukon.workspaceHeight;
            // Example: workspaceHeight 1200 with a 100 px bottom bar gives yBottom 1100 and a span
            // of 700 to 1100.
            rectBottomShadow.set(
                    leftX,
                    yBottom - yukon.workspaceHeight / 3f,
                    leftX + yukon.workspaceWidth,
                    yBottom
            );
        } else {
            // Create the top shadow.
            final Bitmap shadowT = yukon.DecodeBitmapResource(R.drawable.bgtopshadow, opt);
            bgTopShadow = yukon.CreateBitmap(yukon.workspaceWidth, yukon.workspaceHeight / 3, Bitmap.Config.ALPHA_8);
            tempCanvas.setBitmap(bgTopShadow);
            tempCanvas.drawBitmap(shadowT, rectShadows, new Rect(0, 0, yukon.workspaceWidth, yukon.workspaceHeight / 3), paint);
            shadowT.recycle();

            // Create the bottom shadow.
            final Bitmap shadowB = yukon.DecodeBitmapResource(R.drawable.bgbottomshadow, opt);
            bgBottomShadow = yukon.CreateBitmap(yukon.workspaceWidth, yukon.workspaceHeight / 3, Bitmap.Config.ALPHA_8);
            tempCanvas.setBitmap(bgBottomShadow);
            tempCanvas.drawBitmap(shadowB, rectShadows, new Rect(0, 0, yukon.workspaceWidth, yukon.workspaceHeight / 3), paint);
            shadowB.recycle();
        }

        // On Marshmallow, draw the shadows with a darken blend.
        if (yukon.isMarshmallow) {
            pShadows = new Paint();
            pShadows.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        } else {
            pShadows = null;
        }
    }

    /**
     * Draw shadows on the top and bottom of the play area.
     *
     * @param canvas The canvas to draw on.
     */
    private void DrawBackground(android.graphics.Canvas canvas) {
        // Dynamic bitmaps are 480x128 and are scaled into the precomputed rects. Otherwise they
        // are already screen-sized and are only offset.
        if (yukon.dynamicallyScaleImages) {
            // Fill with top shadow?
            if (bgTopShadow != null)
                canvas.drawBitmap(bgTopShadow, rectShadows, rectTopShadow, pShadows);
            // Fill with bottom shadow?
            if (bgBottomShadow != null)
                canvas.drawBitmap(bgBottomShadow, rectShadows, rectBottomShadow, pShadows);
        } else {
            int leftX = 0;
            if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                leftX = buttonBarWidth;
            // Test for top shadow.
            if (bgTopShadow != null) {
                int topY = 0;
                if (!yukon.landscape)
                    topY = minY;
                canvas.drawBitmap(bgTopShadow, leftX, topY, pShadows);
            }
            // Test for bottom shadow.
            if (bgBottomShadow != null) {
                // Anchored to the bottom of the workspace. Example: 1200 - 400 = 800, or 700 when
                // a 100 px portrait bar sits at the bottom.
                int topY = yukon.workspaceHeight - bgBottomShadow.getHeight();

                // Workaround for button bar being at the bottom of the screen in portrait mode.
                if (!yukon.landscape && yukon.buttonBarSidePort == yukon.ButtonSide.bottom)
                    topY -= buttonBarHeight;

                canvas.drawBitmap(bgBottomShadow, leftX, topY, pShadows);
            }
        }
    }

    /**
     * Called from the Android framework as necessary to paint the UI.
     *
     * @param canvas The Canvas that represents the display surface.
     */
    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        // The layout editor has none of the static game state, so nothing is drawn there.
        if (isInEditMode()) return;

        if (yukon.isHoneycomb) {
            // Draw shadows on the top and bottom of the playing area.
            if (!yukon.increaseContrast && !yukon.highVisibility)
                DrawBackground(canvas);
        } else {
            // Draw the pre-constructed background that includes shadows at the edges.
            if (background != null) canvas.drawBitmap(background, 0, 0, null);
        }
        // Do not attempt to draw if the bitmaps have not yet been created.
        if (!yukon.cardsReady || yukon.cardFaceImages[0] == null || yukon.cardBackImage == null)
            return;

        // Print the name of the game semi-transparently.
        if (yukon.showGameName) {
            // On a dark background?
            if (yukon.isDark)
                yukon.gamePen.setColor(0x40FFFFFF);
            else
                yukon.gamePen.setColor(0x40000000);
            // Fills the shared rectUnder, which the score section overwrites later.
            yukon.gamePen.getTextBounds(yukon.gameName, 0, yukon.gameName.length(), rectUnder);
            int textX = (yukon.workspaceWidth - rectUnder.width()) / 2;
            // Adjust based on button bar handedness.
            if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                textX += buttonBarWidth;
            // textY is a baseline relative to the play area, and minY is added when drawing.
            // Leaving room for the sound icon relies on soundOn having been set by
            // SetSoundIconRect.
            int textY = yukon.workspaceHeight - rectUnder.height() - yukon.dp2px(6);
            // Leave room for the sound icon when it is drawn here.
            if (!useButtonBarSound) textY -= soundOn.getHeight();
            // Make sure the text is not under the button bar if this is portrait mode.
            if (!yukon.landscape) textY -= buttonBarHeight;
            canvas.drawText(yukon.gameName, textX, textY + minY, yukon.gamePen);
        }
        // When in FreeCell or Canfield games, draw the cells.
        if (yukon.gameType == yukon.GameType.Canfield || yukon.gameType == yukon.GameType.FreeCell) {
            // The selected pile is skipped here and drawn last, so it floats above the others.
            for (int i = 0; i < yukon.cellCount; i++)
                if (yukon.cells[i] != yukon.selectedBase)
                    yukon.cells[i].Draw(canvas, false);
        }
        final boolean drawStockGameType =
                yukon.gameType == yukon.GameType.Canfield
                        || yukon.gameType == yukon.GameType.DoubleKlondike
                        || yukon.gameType == yukon.GameType.FortyThieves
                        || yukon.gameType == yukon.GameType.Golf
                        || yukon.gameType == yukon.GameType.Klondike
                        || yukon.gameType == yukon.GameType.Scorpion
                        || yukon.gameType == yukon.GameType.Spider
                        || yukon.gameType == yukon.GameType.TriPeaks;
        if (drawStockGameType) {
            if (yukon.stock != yukon.selectedBase)
                yukon.stock.Draw(canvas, false);
        }
        // Draw the waste pile if this is the Canfield or Klondike variant.
        final boolean drawWasteGameType =
                yukon.gameType == yukon.GameType.Canfield
                        || yukon.gameType == yukon.GameType.DoubleKlondike
                        || yukon.gameType == yukon.GameType.FortyThieves
                        || yukon.gameType == yukon.GameType.Klondike;
        if (drawWasteGameType) {
            if (yukon.waste != yukon.selectedBase)
                yukon.waste.Draw(canvas, false);
        }
        // All bases are drawn in a first pass, so no base covers a neighbouring foundation's
        // cards.
        for (int i = 0; i < yukon.foundationCount; i++)
            // Draw the base under the card.
            yukon.foundations[i].DrawBase(canvas);
        for (int i = 0; i < yukon.foundationCount; i++)
            if (yukon.foundations[i] != yukon.selectedBase)
                yukon.foundations[i].Draw(canvas, false);

        // During the falling animation only the animated cards are drawn, not the tableaus. They
        // are drawn from last to first, so index 0 ends up on top.
        if (yukon.fallingCards.size() > 0)
            // Draw the cards that are being animated.
            for (int i = yukon.fallingCards.size() - 1; i >= 0; --i)
                yukon.fallingCards.get(i).Draw(canvas, yukon.fallingCards.get(i).rect.left, yukon.fallingCards.get(i).rect.top);
        else {
            // maxY is recomputed as a side effect of drawing the tableaus.
            maxY = yukon.cardMargin;
            // Draw the tableau piles.
            for (int i = 0; i < yukon.tableauSpaces; i++) {
                yukon.tableaus[i].Draw(canvas, false);
                maxY = Math.max(maxY, yukon.tableaus[i].rect.bottom);
            }
        }
        // Draw the current selected tableau, waste, or foundation pile, which is now floating above the others.
        if (yukon.selectedBase != null && yukon.fallingCards.size() == 0) {
            yukon.selectedBase.Draw(canvas, true);
            maxY = Math.max(maxY, yukon.selectedBase.rect.bottom);
        }

        // Draw a hint arrow?
        if (yukon.visualHints && yukon.hintDestRect != null && yukon.selectedBase != null) {
            // Copied so that the offset does not change hintDestRect. Hint rects are in play-area
            // coordinates, and yOfs moves them to screen coordinates.
            rectDest.set(yukon.hintDestRect);
            rectDest.offset(0, yukon.yOfs);
            // Draw a rectangle around the destination pile.
            canvas.drawRoundRect(rectDest, yukon.cardWidth / 18F - 1, yukon.cardWidth / 18F - 1, yukon.hintDestPen);
            // Draw an arrow between the destination and the hint card.
            // Point the arrow in the center of the card if this is the last card in the tableau pile.
            int arrowY = yukon.hintCard.rect.top + yukon.cardVOffset / 2;
            // A top card has nothing overlapping it, so the arrow can aim at its centre. Otherwise
            // it aims into the exposed strip of cardVOffset height.
            if (yukon.hintCard == yukon.selectedBase.GetTopCard())
                arrowY = yukon.hintCard.rect.centerY();
            // The arrow's tip is at the first point, the destination, and its shaft runs back to
            // the hint card.
            DrawArrow(canvas, (int) rectDest.centerX(), (int) rectDest.centerY(), yukon.hintCard.rect.centerX(), arrowY + yukon.yOfs);
        }

        if (yukon.gameType == yukon.GameType.Canfield || yukon.gameType == yukon.GameType.Klondike || yukon.gameType == yukon.GameType.FreeCell || yukon.gameType == yukon.GameType.Golf || yukon.gameType == yukon.GameType.TriPeaks) {
            // Figure out the height of a letter without descenders in the current font.
            yukon.whitePen.getTextBounds("M", 0, 1, rectUnder);
            final int top = rectUnder.top;
            final int bottom = rectUnder.bottom;
            // Pick the text color for the dialog theme.
            final Paint p = (yukon.dialogTheme == 3 ? yukon.whitePen : yukon.blackPen);
            // Set padding for the gradient backgrounds.
            final int padX = Math.round(p.getTextSize() / 2.5f);
            final int padY = Math.round(p.getTextSize() / 2f);

            // Clear the text buffer.
            // The static builder is reused to avoid allocating a string builder every frame.
            scoreBuilder.setLength(0);
            // Create the score text.
            final boolean vegasScoreGameType =
                    yukon.gameType == yukon.GameType.Canfield ||
                            (
                                    yukon.gameType == yukon.GameType.Klondike && yukon.vegas
                            );
            // The sign goes before the dollar sign: -5 is shown as "-$5".
            if (vegasScoreGameType) {
                // Is the score in the red?
                if (yukon.vegasScore < 0) scoreBuilder.append('-');
                scoreBuilder.append('$').append(Math.abs(yukon.vegasScore));
            } else if (yukon.gameType == yukon.GameType.FreeCell) {
                scoreBuilder.append('#').append(yukon.freeCellGame);
            } else if (yukon.gameType == yukon.GameType.Klondike) {
                scoreBuilder.append(yukon.golfScoreFormat).append(yukon.klondikeScore);
            } else {
                // Display the current streak.
                scoreBuilder.append(yukon.golfStreakFormat);
                scoreBuilder.append(yukon.currentStreak);
            }
            String scoreText = scoreBuilder.toString();
            yukon.whitePen.getTextBounds(scoreText, 0, scoreText.length(), rectUnder);
            // Score is left-aligned, 2 * padX in from the play area's left edge.
            int scoreX = padX + padX;
            // Adjust based on button bar handedness.
            if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                scoreX += buttonBarWidth;
            // Baseline relative to the play area, with minY added back when drawing. In portrait
            // with the bar at the top, the two cancel. With a bottom bar the bar height is
            // subtracted. Example: 1200 - 30 - 100 = 1070.
            int scoreY = yukon.workspaceHeight - padY - padY - (
                    // Are we on a landscape device?
                    yukon.landscape ? minY :
                            // Adjust position for Portrait bottom button bar.
                            (yukon.buttonBarSidePort == yukon.ButtonSide.top ? minY : minY + buttonBarHeight)
            );
            DrawScoreGradient(canvas, scoreX + rectUnder.left - padX, scoreY + minY + top - padY,
                    scoreX + rectUnder.right + padX, scoreY + minY + bottom + padY);
            canvas.drawText(scoreText, scoreX, scoreY + minY, p);
            // Write the golf score.
            final boolean golfGameType =
                    yukon.gameType != yukon.GameType.Canfield &&
                            yukon.gameType != yukon.GameType.Klondike &&
                            yukon.gameType != yukon.GameType.FreeCell;
            // Within this block, only Golf and TriPeaks reach here.
            if (golfGameType) {
                // Clear the text buffer.
                scoreBuilder.setLength(0);
                scoreBuilder.append(yukon.golfScoreFormat).append(yukon.golfScore);
                scoreText = scoreBuilder.toString();
                yukon.whitePen.getTextBounds(scoreText, 0, scoreText.length(), rectUnder);
                // Right-aligned, 2 * padX plus one pixel in from the right edge of the play area.
                scoreX = yukon.workspaceWidth - rectUnder.width() - padX - padX - 1;
                // Adjust based on button bar handedness.
                if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                    scoreX += buttonBarWidth;
                scoreY = yukon.workspaceHeight - padY - padY - (
                        // Are we on a landscape device?
                        yukon.landscape ? minY :
                                // Adjust position for Portrait bottom button bar.
                                (yukon.buttonBarSidePort == yukon.ButtonSide.top ? minY : minY + buttonBarHeight)
                );
                DrawScoreGradient(canvas, scoreX + rectUnder.left - padX, scoreY + minY + top - padY,
                        scoreX + rectUnder.right + padX, scoreY + minY + bottom + padY);
                canvas.drawText(scoreText, scoreX, scoreY + minY, p);
            }
        }
        // Draw sound on/off icon?
        if (yukon.showSoundIcon && !yukon.nookTablet) {
            // Check for a collision with the timer, and re-position the sound icon if this is the case.
            if (SoundIconCollisionTest())
                SetSoundIconRect();
            // Draw the sound on/off icon directly?
            if (!useButtonBarSound) {
                // In button-bar mode the ToggleButton shows the state, so the icon is drawn here
                // only otherwise.
                canvas.drawBitmap(yukon.enableSound ? soundOn : soundOff, soundIconRect.left, soundIconRect.top, null);
            }
        }
        yukon.invalidateAndDraw = true;
    }

    /**
     * Draw a hint arrow.
     *
     * @param canvas The canvas to draw on.
     * @param startX Start x coordinate.
     * @param startY Start y coordinate.
     * @param endX   End x coordinate.
     * @param endY   End y coordinate.
     */
    private void DrawArrow(android.graphics.Canvas canvas, int startX, int startY, int endX, int endY) {
        vecLine.set(endX - startX, endY - startY);
        // Perpendicular of the same length as vecLine, so that leftRatio turns it into a fixed
        // pixel width.
        vecLeft.set(-vecLine.y, vecLine.x);

        // The head is half a card wide, and its sides open at 0.375 rad either side of the axis.
        // The shaft is 0.33 of the head width. Example: cardWidth 100 gives a head 50 wide and
        // about 63.6 long, and a shaft about 16.5 wide. Start and end must differ, or hypotenuse
        // is 0 and the ratios become infinite.
        final float headWidth = yukon.cardWidth * 0.5f;
        final float hypotenuse = (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
        final float leftRatio = -headWidth / (2f * hypotenuse);
        final float baseRatio = -headWidth / (2f * (float) Math.tan(0.375f) * hypotenuse);
        pBase.set(startX - baseRatio * vecLine.x, startY - baseRatio * vecLine.y);

        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(pBase.x + leftRatio * vecLeft.x, pBase.y + leftRatio * vecLeft.y);
        path.lineTo(pBase.x + leftRatio * vecLeft.x * 0.33f, pBase.y + leftRatio * vecLeft.y * 0.33f);
        path.lineTo(endX + leftRatio * vecLeft.x * 0.33f, endY + leftRatio * vecLeft.y * 0.33f);
        path.lineTo(endX - leftRatio * vecLeft.x * 0.33f, endY - leftRatio * vecLeft.y * 0.33f);
        path.lineTo(pBase.x - leftRatio * vecLeft.x * 0.33f, pBase.y - leftRatio * vecLeft.y * 0.33f);
        path.lineTo(pBase.x - leftRatio * vecLeft.x, pBase.y - leftRatio * vecLeft.y);
        path.lineTo(startX, startY);
        path.close();

        // The layers are drawn outermost first, with the fill last so it sits on top of the
        // outlines.
        canvas.drawPath(path, yukon.hintPen1);
        canvas.drawPath(path, yukon.hintPen2);
        canvas.drawPath(path, yukon.hintPen3);
        canvas.drawPath(path, yukon.hintPen4);
        canvas.drawPath(path, yukon.hintFill);
    }

    /**
     * Draw the backdrop behind score labels.
     *
     * @param canvas The canvas to draw on.
     * @param left   Left of rectangle to draw.
     * @param top    Top of rectangle to draw.
     * @param right  Right of rectangle to draw.
     * @param bottom Bottom of rectangle to draw.
     */
    public static void DrawScoreGradient(android.graphics.Canvas canvas, int left, int top, int right, int bottom) {
        final Drawable d = yukon.GetDialogBorder();
        d.setBounds(left, top, right, bottom);
        d.draw(canvas);
    }

    /**
     * Test if the sound icon overlaps the game timer.
     *
     * @return True if a collision was detected.
     */
    private boolean SoundIconCollisionTest() {
        // Only meaningful in button-bar mode. It overwrites soundIconRect as a side effect, and
        // any exception reports no collision.
        boolean bCollision = false;

        try {
            // Skip this if the button bar icon is not being used.
            if (useButtonBarSound) {
                // Get the sound icon Rect.
                final ToggleButton snd = yukon.context.findViewById(R.id.soundIcon);
                snd.getDrawingRect(soundIconRect);
                soundIconRect.offsetTo(snd.getLeft(), snd.getTop());

                // Get the game timer Rect.
                final TextView txtTimer = yukon.context.findViewById(R.id.gameTimer);
                final Rect timerRect = new Rect();
                txtTimer.getDrawingRect(timerRect);
                timerRect.offsetTo(txtTimer.getLeft(), txtTimer.getTop());

                // Test for a collision or overlap.
                bCollision = Rect.intersects(soundIconRect, timerRect);

                // If there was a collision, repaint.
                if (bCollision) invalidate();
            }
        } catch (Exception ignored) {
        }
        return bCollision;
    }

    /**
     * Position the sound icon so that it does not overlap the game timer.
     */
    public void SetSoundIconRect() {
        // Chooses the icon mode. If the bar's toggle overlaps the timer (or on nookTablet), a
        // small icon is drawn centred at the bottom of the play area and the toggle is hidden.
        // Otherwise the large bitmaps and the toggle are used. An exception part-way leaves
        // earlier assignments in place.
        try {
            // Get the sound icon Rect.
            final ToggleButton snd = yukon.context.findViewById(R.id.soundIcon);
            snd.getDrawingRect(soundIconRect);
            soundIconRect.offsetTo(snd.getLeft(), snd.getTop());

            // Get the game timer Rect.
            final TextView txtTimer = yukon.context.findViewById(R.id.gameTimer);
            final Rect timerRect = new Rect();
            txtTimer.getDrawingRect(timerRect);
            timerRect.offsetTo(txtTimer.getLeft(), txtTimer.getTop());

            // Test if there is room for the button bar sound icon.
            if (Rect.intersects(soundIconRect, timerRect) || yukon.nookTablet) {
                // Use the smaller bitmaps.
                soundOn = yukon.isDark ? smallSoundOnLight : smallSoundOn;
                soundOff = yukon.isDark ? smallSoundOffLight : smallSoundOff;
                // Centred horizontally in the play area.
                int iconX = yukon.workspaceWidth / 2 - soundOn.getWidth() / 2;
                // Adjust based on button bar handedness.
                if (yukon.landscape && yukon.buttonBarSideLand == yukon.Handedness.left)
                    iconX += buttonBarWidth;
                // Uses the same vertical placement rule as the score labels, with a 6 dp margin.
                int iconY = yukon.workspaceHeight - soundOn.getHeight() - yukon.dp2px(6) - (
                        // Are we on a landscape device?
                        yukon.landscape ? minY :
                                // Adjust position for Portrait bottom button bar.
                                (yukon.buttonBarSidePort == yukon.ButtonSide.top ? minY : minY + buttonBarHeight)
                );
                soundIconRect.set(iconX, iconY + minY, iconX + soundOn.getWidth(), iconY + minY + soundOn.getHeight());
                // The button bar icon is not being used.
                useButtonBarSound = false;
                // Hide the button bar icon.
                snd.setVisibility(View.GONE);
            } else {
                // Use the larger bitmaps.
                soundOn = largeSoundOn;
                soundOff = largeSoundOff;
                // Offset by the position of the button bar.
                RelativeLayout buttons = yukon.context.findViewById(R.id.buttons);
                // The toggle's position is relative to the button bar. Adding the bar's origin
                // puts soundIconRect in this layout's coordinates.
                soundIconRect.offset(buttons.getLeft(), buttons.getTop());
                useButtonBarSound = true;
                snd.setChecked(yukon.enableSound);
                // Show or hide the sound button.
                if (yukon.showSoundIcon)
                    snd.setVisibility(View.VISIBLE);
                else
                    snd.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Turn sound on or off.
     */
    public static void ToggleSound() {
        try {
            // Flipped before saving, so the stored value is the new state.
            yukon.enableSound = !yukon.enableSound;

            // Store the sound on/off setting in preferences.
            final SharedPreferences.Editor options =
                    yukon.context.getSharedPreferences("yukonPrefs", 0).edit();
            options.putBoolean("enableSound", yukon.enableSound);
            // commit writes synchronously. Its boolean result is not checked.
            options.commit();

            // Set the state of the sound button.
            if (useButtonBarSound) {
                // In button-bar mode the toggle shows the state. Otherwise the icon is painted in
                // onDraw, so a redraw is needed.
                final ToggleButton snd = yukon.context.findViewById(R.id.soundIcon);
                snd.setChecked(yukon.enableSound);
            } else
                yukon.Redraw();
        } catch (Exception ignored) {
        }
    }
}
