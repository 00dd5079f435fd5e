/*
 * Builds the game activity through Robolectric's full lifecycle, then draws its decor view into an
 * ARGB bitmap the size of the laid-out window. The bitmap is written as a PNG to the path the
 * yukon.png system property names, and the absolute path is printed.
 */
package com.elravo.yukonbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elravo.yukongolddemo.YukonGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does and saves its window as target/yukon.png (the README's start
 * command; left out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        YukonGame game = Robolectric.buildActivity(YukonGame.class).setup().get();
        View root = game.getWindow().getDecorView();
        // The decor view only has a size once setup() has run the lifecycle through layout; a
        // width or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without the property, the relative default resolves against the working directory.
        File png = new File(System.getProperty("yukon.png", "target/yukon.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
