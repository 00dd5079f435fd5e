/*
 * Activity that configures the Yukon Gold demo on top of the yukon base activity. It sets the app
 * name, icon, splash image and app type, then fills three arrays describing twelve background
 * choices before handing control to the base onCreate.
 */
package com.elravo.yukongolddemo;

import android.os.Bundle;

import com.elravo.yukonbase.yukon;

public class YukonGame extends yukon
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        app_name = getString(R.string.app_name);
        app_icon = R.drawable.icon;
        splash_screen = R.drawable.brass_key_banner;
        app_type = AppType.YukonGoldDemo;

        // The count must match the number of entries filled below. Index i in _backgrounds,
        // _defaultBgColors and _bgTextures describes the same background; for example, index 1 is
        // the felt texture, colour 0xFF105010 and the Felt name.
        _backgroundCount = 12;
        // Index 0 pairs tex_none with solid black and the Solid name.
        _backgrounds[0] = R.drawable.tex_none;
        _backgrounds[1] = R.drawable.tex_felt;
        _backgrounds[2] = R.drawable.tex_leather;
        _backgrounds[3] = R.drawable.tex_parchment;
        _backgrounds[4] = R.drawable.tex_stone;
        _backgrounds[5] = R.drawable.tex_wood;
        _backgrounds[6] = R.drawable.tex_canvas;
        _backgrounds[7] = R.drawable.tex_paisley;
        _backgrounds[8] = R.drawable.tex_aluminum;
        _backgrounds[9] = R.drawable.tex_steel;
        _backgrounds[10] = R.drawable.tex_water;
        _backgrounds[11] = R.drawable.tex_sand;

        // solid colors that approximate our texture art
        _defaultBgColors[0] = 0xFF000000;
        _defaultBgColors[1] = 0xFF105010;
        _defaultBgColors[2] = 0xFF503010;
        _defaultBgColors[3] = 0xFF907040;
        _defaultBgColors[4] = 0xFF202020;
        _defaultBgColors[5] = 0xFF603000;
        _defaultBgColors[6] = 0xFFB09050;
        _defaultBgColors[7] = 0xFF902010;
        _defaultBgColors[8] = 0xFF808080;
        _defaultBgColors[9] = 0xFF534A44;
        _defaultBgColors[10] = 0xFF20A0A0;
        _defaultBgColors[11] = 0xFFB08050;

        // names of our background textures
        _bgTextures[0] = getString(R.string.Solid);
        _bgTextures[1] = getString(R.string.Felt);
        _bgTextures[2] = getString(R.string.Leather);
        _bgTextures[3] = getString(R.string.Parchment);
        _bgTextures[4] = getString(R.string.Stone);
        _bgTextures[5] = getString(R.string.Wood);
        _bgTextures[6] = getString(R.string.Canvas);
        _bgTextures[7] = getString(R.string.Paisley);
        _bgTextures[8] = getString(R.string.Aluminum);
        _bgTextures[9] = getString(R.string.Steel);
        _bgTextures[10] = getString(R.string.Water);
        _bgTextures[11] = getString(R.string.Sand);

        // Called last so every field above is already set when the base onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
