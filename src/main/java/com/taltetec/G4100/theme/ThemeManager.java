/*
 * Builds the program's whole Swing look from a few stored settings and publishes it as public
 * static colours, fonts and sizes that other widgets read directly. applyTheme is the single entry
 * point: it reads the theme number, a packed hue and saturation code, a scale percentage and a
 * touch flag from ValueCache. It then builds one of two HSB colour schemes, registers the fonts
 * for AWT and JavaFX, and computes scaled fonts and layout sizes. It also fills the alias fields
 * and writes UIManager defaults for the cross-platform look and feel. It must run before any
 * themed component is built, because the colour sets stay null until then. Components created
 * afterwards pick up the UIManager defaults. applyColors recolours an existing tree, and the small
 * helpers scale sizes and convert colours.
 */
package com.taltetec.G4100.theme;

import io.isbue.amiriFont.AmiriFont;
import io.isbue.notoSansFont.NotoSansFont;
import io.isbue.openSansFont.OpenSansFont;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.icons.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * All state is static and shared by the whole program, and nothing guards it with locks.
 * applyTheme overwrites the fields in place, so components built before a later call keep the old
 * colours and sizes until they are rebuilt or passed through applyColors.
 */
public class ThemeManager {

    /**
     * Holds 1 for the light scheme or 2 for the dark one. applyTheme forces any other stored value
     * back to 1, so after that call the field is always 1 or 2.
     */
    public static int themeIndex = 1;
    /**
     * When true, applyTheme doubles the tab height and the scroll bar width. It keeps its current
     * value if the stored setting can't be read.
     */
    public static boolean touchMode = false;

    /**
     * Each colour set stays null until applyTheme runs. Both theme branches then replace it with a
     * new object, so a reference held from an earlier call keeps the old colours.
     */
    public static ThemeColors buttonColors;
    public static ThemeColors panelColors;
    public static ThemeColors inputColors;
    public static ThemeColors menuColors;
    public static ThemeColors scrollColors;

    /**
     * Like the other sets, but with accent, thumb and track colours. Its background, foreground
     * and accent feed the ToggleButton defaults and applyColors.
     */
    public static ExtendedThemeColors toggleColors;

    /* Colors */
    public static Color hoverColor;
    public static Color titleBarColor;
    public static Color desktopColor;
    public static Color borderColor;
    public static Color backgroundColor;
    public static Color tabSelectedColor;
    public static Color tabBackgroundColor;
    public static Color inactiveTitleColor;
    public static Color fieldBackground;
    public static Color foregroundColor;
    public static Color disabledBackground;
    public static Color labelForeground;
    public static Color selectionBackground;
    public static Color selectionForeground;
    public static Color linkColor;
    public static Color gridColor;
    public static Color progressColor;
    public static Color progressSelectionForeground;
    public static Color highlightColor;
    public static Color pastelRed;
    public static Color pastelGreen;
    public static Color pastelBlue;
    public static Color pastelYellow;
    public static Color pastelMagenta;
    public static Color pastelCyan;
    public static Color pastelGray;
    public static Color darkRed;
    public static Color darkGreen;
    public static Color darkBlue;
    public static Color darkYellow;
    public static Color darkMagenta;
    public static Color darkCyan;

    /**
     * These three colours are fixed at class load, and applyTheme never changes them.
     */
    public static Color brandColor = new Color(0x49, 0x25, 0xB9);
    public static Color paleGray = Color.getHSBColor(0, 0, 0.95f);
    public static Color darkGray = Color.getHSBColor(0, 0, 0.15f);

    public static Color tableHeaderAccent;
    public static Color tableHeaderBackground;
    public static Color tableHeaderForeground;

    /* Fonts */
    public static Font bodyFont;
    public static Font subtitleFont;
    public static Font labelFont;
    public static Font textFont;
    public static Font menuFont;
    public static Font headingFont18;
    public static Font headingFont34;
    public static Font headingFont22;
    public static Font titleFont;
    public static Font captionFont;
    public static Font arabicFont;
    public static Font notoSansFont;
    public static Font linkFont;

    /* Layout Constants */
    public static int largeSpacing;
    public static int mediumSpacing;
    public static int smallSpacing;
    public static int sectionGap;
    public static int lineGap;
    public static int columnGap;
    public static int panelWidth;
    public static int buttonWidth;
    public static int padding;
    public static int smallPadding;
    public static int tallRow;
    public static int dialogWidth;
    public static int dialogMaxWidth;
    public static int toolbarHeight;
    public static int borderWidth;
    public static int minWidth;
    public static int designWidth;
    public static int designHeight;
    public static int iconSize;
    public static int scrollBarWidth;
    public static int baseFontSize;
    public static int headerHeight;
    public static int thinPadding;
    public static int tabHeight;
    /**
     * navyColor is the same fixed RGB in both themes. darkGrayTone is built with saturation 0, so
     * it is the same gray at brightness 0.15 whatever the hue.
     */
    public static Color navyColor;
    public static Color darkGrayTone;

    /* UI Scale */
    public static float scaleFactor = 1.0f;
    public static Insets smallInsets;
    public static Insets largeInsets;
    /** Other names of smallInsets. */
    public static Insets defaultInsets, DEFAULT_INSETS, SmallInsets, FIELD_INSETS;
    /** Other names of largeSpacing, the toolbar icon size. */
    public static int toolbarIconSize, TOOLBAR_ICON_SIZE, LARGE_SPACING, LargeSpacing, buttonIconSize;
    /** Other name of iconSize. */
    public static int ICON_SIZE;
    /** Other names of sizes and colours set in applyTheme, read by widgets written against them. */
    public static int helpIconSize, buttonSize, gap, menuTheme;
    /**
     * After applyTheme, MenuColors and MenuLabels point at the very object held in menuColors. A
     * change made through any one of the three names shows through all of them.
     */
    public static ThemeColors MenuColors, MenuLabels;
    public static Color DARK_GREEN, DARK_RED, accentColor, iconTint, headerBackground, headerForeground,
            titleForeground, textBackground, textForeground;
    public static Font headerFont;
    /**
     * Set true by the light branch and false by the dark branch. It is passed to every colour
     * set's deriveColors, so it must be assigned before that loop runs.
     */
    public static boolean lightTheme;

    /**
     * Reads a private flag that only the theme switch writes. It answers false until applyTheme
     * has chosen theme 2.
     */
    public static boolean  isDarkTheme() {
    	return darkMode;
    }
    
    /**
     * Written only inside applyTheme's switch: false for theme 1 and true for theme 2.
     */
    private static boolean darkMode = false;
	 
	/**
	 * A CSS block meant to be placed inside HTML content. Its colours and its 12px font size are
	 * literal, so they don't follow the chosen theme or scaleFactor.
	 */
	public static String htmlStyle = 
			"<style type='text/css'>" +
			"* {" + 
			"  -webkit-box-sizing: border-box;" + 
			"  -moz-box-sizing: border-box;" + 
			"  box-sizing: border-box;" + 
			"  font-family:Arial, Helvetica, sans-serif;" + 
			"  margin:0;" + 
			"  padding:0;" + 
			"  font-size:12px;" + 
			"}" + 
			"img{  border:none;}" + 
			"html,body {  padding:10px;  color:#333;  background-color: #f9f9f9;  margin:0 auto;}" + 
			"h1{  font-size:20px;  padding:6px 10px;  color:#f9f9f9;  background:#333;  border-radius:4px;}" + 
			"p{  padding:7px 10px;}" + 
			"th{  text-align:left;  color:#f9f9f9;  background:#333;  border-radius:4px;}" + 
			".impar>td{  background:#e0e0e0;}" + 
			".total>td{  background:#b0b0b0;}" + 
			".empresa { font-weight:bold; }" + 
			".fecha { position:absolute; top:20px; right:20px; font-weight:bold; }" +
			"</style>";

    /**
     * Runs in a fixed order: it reads the settings, builds the colour sets, registers the fonts,
     * sets scaleFactor, derives fonts and sizes, fills the aliases, installs the look and feel and
     * then writes the UIManager keys. Each step reads fields written by the ones before it. For
     * example, the sizes need scaleFactor, and the UIManager keys need every colour. A failed
     * settings read falls back to a default instead of aborting the call.
     */
    public static void applyTheme() {
        // These defaults survive only if the reads below fail. With saturation still 0, every
        // colour built with a scaled saturation comes out gray, so the hue then makes no visible
        // difference.
        float hue = 240f / 360f;
        float saturation = 0f;

        try {
            // The stored object is cast to Long and then narrowed to int. A missing value or one
            // of another type throws, and the catch handles it.
            themeIndex = (int) ((long) ValueCache.getByName("tema").getValue());
            // One integer packs two values: the remainder modulo 361 is the hue in degrees, and
            // the quotient is the saturation in fiftieths.
            int temaColor = (int) ValueCache.getByName("color_tema").getValue();
            // Example: a code of 9225 gives 9225 % 361 = 200 degrees. The next line gives (9225 −
            // 200) / 361 / 50 = 25 / 50 = 0.5 saturation.
            hue = temaColor % 361;
            saturation = (temaColor - hue) / 361f / 50f;
        } catch (Exception ex) {
            // Any failure in either read resets the theme to 1. Hue and saturation keep whatever
            // was assigned before the exception.
            themeIndex = 1;
        }

        // Turns degrees into the 0–1 fraction that getHSBColor takes. For example, 200 becomes
        // about 0.556.
        hue = hue / 360f;

        // Only 1 and 2 have branches below, so this check makes sure exactly one branch always
        // runs.
        if (themeIndex > 2 || themeIndex < 1) {
            themeIndex = 1;
        }

        // The default of 100 is used when the setting is missing or not an Integer.
        int scalePercent = 100;
        try {
            scalePercent = (int) ValueCache.getByName("g4100.escala").getValue();
        } catch (Exception ex) {
            // Default to 100%
        }
        // An out-of-range value falls back to 100, not to the nearer limit. For example, 250 gives
        // 100, not 200.
        if (scalePercent > 200 || scalePercent < 50) {
            scalePercent = 100;
        }

        try {
            touchMode = (boolean) ValueCache.getByName("g4100.tactil").getValue();
        } catch (Exception ex) {
            // Keep the current value
        }

        navyColor = new Color(0, 0, 140);
        darkGrayTone = Color.getHSBColor(hue, 0f, 0.15f);

        // Both branches assign the same fields, so later code can read any of them whichever theme
        // was chosen.
        switch (themeIndex) {
            case 1: {
                // Light theme
                buttonColors = new ThemeColors();
                // Each colour scales the stored saturation by a fixed factor and uses a fixed
                // brightness. With saturation 0.5, this button background gets saturation 0.2 at
                // brightness 0.4, and its foreground gets 0.05 at 0.95.
                buttonColors.background = Color.getHSBColor(hue, saturation * 0.4f, 0.4f);
                buttonColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.95f);
                buttonColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.95f);
                buttonColors.rounded = false;
                buttonColors.highlight = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                buttonColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.45f);
                buttonColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                buttonColors.enabled = true;
                // Color.green.darker multiplies each channel by 0.7, giving (0, 178, 0). The hue
                // and saturation settings don't affect it.
                buttonColors.disabledBackground = Color.green.darker();
                buttonColors.disabledText = Color.getHSBColor(hue, saturation * 0.4f, 0.4f);

                scrollColors = new ThemeColors();
                scrollColors.background = Color.getHSBColor(hue, saturation * 0.4f, 0.4f);
                scrollColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.45f);
                scrollColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                scrollColors.rounded = true;
                scrollColors.highlight = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                scrollColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.6f);
                scrollColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                scrollColors.enabled = true;
                scrollColors.disabledBackground = Color.green.darker();

                toggleColors = new ExtendedThemeColors();
                toggleColors.background = Color.getHSBColor(hue, saturation * 0.4f, 0.45f);
                toggleColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                toggleColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                toggleColors.rounded = false;
                toggleColors.highlight = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                toggleColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.45f);
                toggleColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                toggleColors.enabled = true;
                toggleColors.accent = Color.getHSBColor(hue, saturation * 0.4f, 0.7f);
                toggleColors.thumb = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                toggleColors.track = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                toggleColors.animated = false;
                toggleColors.disabledBackground = Color.green.darker();

                // hoverColor and desktopColor use saturation 0, so they stay neutral grays at
                // brightness 0.9 whatever the stored colour code.
                hoverColor = Color.getHSBColor(hue, 0f, 0.9f);
                titleBarColor = Color.getHSBColor(hue, saturation * 0.5f, 0.3f);
                desktopColor = Color.getHSBColor(hue, 0f, 0.9f);

                // titleBarColor is assigned above because the panel, input and menu sets copy it
                // as their disabled background. Moving these blocks above it would copy the
                // previous call's value, or null on the first call.
                panelColors = new ThemeColors();
                panelColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                panelColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                panelColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                panelColors.rounded = true;
                panelColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                panelColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                panelColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                panelColors.enabled = false;
                panelColors.disabledBackground = titleBarColor;

                inputColors = new ThemeColors();
                inputColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.7f);
                inputColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                inputColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.85f);
                inputColors.rounded = true;
                inputColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                inputColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                inputColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                inputColors.enabled = false;
                inputColors.disabledBackground = titleBarColor;

                menuColors = new ThemeColors();
                menuColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.5f);
                menuColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.rounded = false;
                menuColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                menuColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.enabled = false;
                menuColors.disabledBackground = titleBarColor;

                borderColor = Color.getHSBColor(hue, saturation * 0.1f, 0.4f);
                gridColor = Color.getHSBColor(hue, saturation * 0.1f, 0.7f);
                backgroundColor = Color.getHSBColor(hue, 0f, 0.95f);
                tabSelectedColor = Color.getHSBColor(hue, 0f, 0.95f);
                tabBackgroundColor = Color.getHSBColor(hue, 0f, 0.9f);
                inactiveTitleColor = Color.getHSBColor(hue, saturation * 0.2f, 0.4f);
                fieldBackground = Color.getHSBColor(hue, 0f, 0.95f);
                foregroundColor = Color.getHSBColor(hue, 0f, 0.15f);
                disabledBackground = Color.getHSBColor(hue, 0f, 0.72f);
                labelForeground = Color.getHSBColor(hue, 0f, 0.15f);
                selectionBackground = Color.getHSBColor(hue, saturation * 0.4f, 0.4f);
                selectionForeground = Color.getHSBColor(hue, 0f, 0.9f);
                // The link colour uses its own fixed hue of 0.66 and ignores the stored hue, so
                // links keep one colour across colour settings.
                linkColor = Color.getHSBColor(0.66f, 0.9f, 0.9f);
                progressColor = Color.getHSBColor(hue, saturation * 0.4f, 0.45f);
                progressSelectionForeground = Color.getHSBColor(hue, 0f, 0.9f);
                highlightColor = Color.getHSBColor(hue, saturation * 0.4f, 0.9f);
                lightTheme = true;
                tableHeaderBackground = Color.getHSBColor(hue, saturation * 0.1f, 0.7f);
                tableHeaderForeground = Color.getHSBColor(hue, saturation * 0.1f, 0.15f);
                // getHSBColor keeps only the fractional part of the hue, so 300 acts as hue 0. The
                // result is a faint red tint at brightness 0.9.
                tableHeaderAccent = Color.getHSBColor(300, 0.1f, 0.9f);

                // The light palette uses full-intensity tints: pastelRed is (255, 190, 190), with
                // 0xBE = 190 on the channels that aren't named. The dark colours use 0x8C = 140 on
                // the named channels and 0 elsewhere, so darkRed is (140, 0, 0).
                int bright = 0xFF;
                int soft = 0xBE;
                int medium = 0x8C;

                pastelRed = new Color(bright, soft, soft);
                pastelGreen = new Color(soft, bright, soft);
                pastelBlue = new Color(soft, soft, bright);
                pastelYellow = new Color(bright, bright, soft);
                pastelMagenta = new Color(bright, soft, bright);
                pastelCyan = new Color(soft, bright, bright);
                pastelGray = new Color(soft, soft, soft);

                darkRed = new Color(medium, 0, 0);
                darkGreen = new Color(0, medium, 0);
                darkBlue = new Color(0, 0, medium);
                darkYellow = new Color(medium, medium, 0);
                darkMagenta = new Color(medium, 0, medium);
                darkCyan = new Color(0, medium, medium);

                darkMode = false;
                break;
            }

            case 2: {
                // Dark theme
                buttonColors = new ThemeColors();
                // The dark scheme keeps the same structure as the light one, but lowers the
                // background brightness to about 0.2–0.35 and raises the text brightness to
                // 0.6–0.85.
                buttonColors.background = Color.getHSBColor(hue, saturation * 0.2f, 0.25f);
                buttonColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                buttonColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                buttonColors.rounded = false;
                buttonColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                buttonColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                buttonColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                buttonColors.enabled = true;
                buttonColors.disabledBackground = Color.green.darker();

                scrollColors = new ThemeColors();
                scrollColors.background = Color.getHSBColor(hue, saturation * 0.2f, 0.25f);
                scrollColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                scrollColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                scrollColors.rounded = false;
                scrollColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                scrollColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                scrollColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                scrollColors.enabled = true;
                scrollColors.disabledBackground = Color.green.darker();

                toggleColors = new ExtendedThemeColors();
                toggleColors.background = Color.getHSBColor(hue, saturation * 0.2f, 0.25f);
                toggleColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                toggleColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                toggleColors.rounded = false;
                toggleColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                toggleColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                toggleColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                toggleColors.enabled = true;
                // Brightness 0 makes this accent black for any hue and saturation.
                // ToggleButton.select reads it further down.
                toggleColors.accent = Color.getHSBColor(hue, saturation * 0.8f, 0f);
                toggleColors.thumb = Color.getHSBColor(hue, saturation * 0.4f, 0.8f);
                toggleColors.track = Color.getHSBColor(hue, saturation * 0.4f, 0.8f);
                toggleColors.animated = false;
                toggleColors.disabledBackground = Color.green.darker();

                hoverColor = Color.getHSBColor(hue, 0f, 0.2f);
                titleBarColor = Color.getHSBColor(hue, saturation * 0.5f, 0.2f);
                // The desktop colour keeps the light value of 0.9 in this branch as well.
                desktopColor = Color.getHSBColor(hue, 0f, 0.9f);

                panelColors = new ThemeColors();
                panelColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.25f);
                panelColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.6f);
                panelColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                panelColors.rounded = false;
                panelColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                panelColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                panelColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                panelColors.enabled = true;
                panelColors.disabledBackground = titleBarColor;

                inputColors = new ThemeColors();
                inputColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.3f);
                inputColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.7f);
                inputColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.85f);
                inputColors.rounded = false;
                inputColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                inputColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                inputColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                inputColors.enabled = true;
                inputColors.disabledBackground = titleBarColor;

                menuColors = new ThemeColors();
                menuColors.background = Color.getHSBColor(hue, saturation * 0.1f, 0.35f);
                menuColors.foreground = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.border = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                menuColors.rounded = false;
                menuColors.highlight = Color.getHSBColor(hue, saturation * 0.1f, 0.8f);
                menuColors.selection = Color.getHSBColor(hue, saturation * 0.1f, 0.2f);
                menuColors.hover = Color.getHSBColor(hue, saturation * 0.1f, 0.9f);
                menuColors.enabled = true;
                menuColors.disabledBackground = titleBarColor;

                borderColor = Color.getHSBColor(hue, saturation * 0.05f, 0.6f);
                gridColor = Color.getHSBColor(hue, saturation * 0.1f, 0.3f);
                backgroundColor = Color.getHSBColor(hue, 0f, 0.2f);
                tabSelectedColor = Color.getHSBColor(hue, 0f, 0.2f);
                tabBackgroundColor = Color.getHSBColor(hue, 0f, 0.25f);
                inactiveTitleColor = Color.getHSBColor(hue, saturation * 0.2f, 0.6f);
                fieldBackground = Color.getHSBColor(hue, 0f, 0.2f);
                foregroundColor = Color.getHSBColor(hue, 0f, 0.85f);
                disabledBackground = Color.getHSBColor(hue, 0f, 0.28f);
                labelForeground = Color.getHSBColor(hue, 0f, 0.85f);
                selectionBackground = Color.getHSBColor(hue, saturation * 0.2f, 0.8f);
                selectionForeground = Color.getHSBColor(hue, 0f, 0.2f);
                linkColor = Color.getHSBColor(0.66f, 0.4f, 0.9f);
                progressColor = Color.getHSBColor(hue, saturation * 0.3f, 0.5f);
                progressSelectionForeground = Color.getHSBColor(hue, 0f, 0.9f);
                highlightColor = Color.getHSBColor(hue, saturation * 0.4f, 0.8f);
                lightTheme = false;
                tableHeaderBackground = Color.getHSBColor(hue, saturation * 0.1f, 0.3f);
                tableHeaderForeground = Color.getHSBColor(hue, saturation * 0.1f, 0.85f);
                // Hue 0 with saturation 0.4 at brightness 0.3 gives a dim red. Like the light
                // value, it doesn't depend on the stored hue.
                tableHeaderAccent = Color.getHSBColor(0, 0.4f, 0.3f);

                // In this branch the two palettes trade roles. The "pastel" fields get dim fills
                // of 70 on the named channels and 20 elsewhere, so pastelRed is (70, 20, 20). The
                // "dark" fields get the light tints, so darkRed is (255, 140, 140). Code that
                // picks pastelX as a fill and darkX as text then keeps its contrast in both
                // themes.
                int bright = 255;
                int soft = 140;
                int medium = 70;
                int dark = 20;

                pastelRed = new Color(medium, dark, dark);
                pastelGreen = new Color(dark, medium, dark);
                pastelBlue = new Color(dark, dark, medium);
                pastelYellow = new Color(medium, medium, dark);
                pastelMagenta = new Color(medium, dark, medium);
                pastelCyan = new Color(dark, medium, medium);
                pastelGray = new Color(medium, medium, medium);

                darkRed = new Color(bright, soft, soft);
                darkGreen = new Color(soft, bright, soft);
                darkBlue = new Color(soft, soft, bright);
                darkYellow = new Color(bright, bright, soft);
                darkMagenta = new Color(bright, soft, bright);
                darkCyan = new Color(soft, bright, bright);

                darkMode = true;
                break;
            }
        }

        // Registering the four OpenSans faces with the AWT graphics environment lets Swing find
        // that family by name, in addition to using the Font objects directly.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		ge.registerFont(OpenSansFont.getFont(0));
		ge.registerFont(OpenSansFont.getFont(1));
		ge.registerFont(OpenSansFont.getFont(2));
		ge.registerFont(OpenSansFont.getFont(3));		
		// Loads the same four faces into JavaFX from the font library's class resources.
		// scaleFactor is only updated further down, so these sizes use the factor from before this
		// call, which is 1.0 on the first call.
		javafx.scene.text.Font.loadFont(OpenSansFont.class.getResourceAsStream("OpenSans-Regular.ttf"), scale(12));
        javafx.scene.text.Font.loadFont(OpenSansFont.class.getResourceAsStream("OpenSans-Bold.ttf"), scale(12));
        javafx.scene.text.Font.loadFont(OpenSansFont.class.getResourceAsStream("OpenSans-Italic.ttf"), scale(12));
        javafx.scene.text.Font.loadFont(OpenSansFont.class.getResourceAsStream("OpenSans-BoldItalic.ttf"), scale(12));
        // JavaFX stays up for the program's life: closing the last JavaFX window (an HTML editor,
        // a chart) would otherwise end it, and the next editor or chart would never start.
        javafx.application.Platform.setImplicitExit(false);
        
        // Every scale() call from here on uses the new factor. For example, 125 gives 1.25, so all
        // the fonts and sizes below depend on this line coming first.
        scaleFactor = scalePercent / 100f;

        // ── Build fonts ──
        bodyFont = OpenSansFont.getFont(0, scale(12));
        // Builds an underlined font that carries the link colour as a text attribute. If any step
        // throws, linkFont keeps whatever was last assigned to it.
        try {
            linkFont = OpenSansFont.getFont(0, scale(12));
            // The raw Map type lets put accept TextAttribute values into the map returned by
            // getAttributes.
            Map attributes = linkFont.getAttributes();
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
            attributes.put(TextAttribute.FOREGROUND, linkColor);
            linkFont = linkFont.deriveFont(attributes);
        } catch (Exception ex) {
            // Ignored
        }
        // The Arabic and Noto fonts use size 14, while OpenSans text uses 12, all before scaling.
        arabicFont = AmiriFont.getFont(0, scale(14));
        notoSansFont = NotoSansFont.getFont(0, scale(14));
        subtitleFont = OpenSansFont.getFont(1, scale(15));
        headingFont22 = OpenSansFont.getFont(1, scale(22));
        headingFont18 = OpenSansFont.getFont(1, scale(18));
        headingFont34 = OpenSansFont.getFont(1, scale(34));
        titleFont = OpenSansFont.getFont(0, scale(13));
        // These three fields hold the very Font object in bodyFont, so all four always give the
        // same face and size.
        menuFont = bodyFont;
        textFont = bodyFont;
        labelFont = bodyFont;
        captionFont = OpenSansFont.getFont(0, scale(10));

        // At 125% these insets become 6 on each side (5 × 1.25 = 6.25, rounded) and 25 on each
        // side.
        smallInsets = new Insets(scale(5), scale(5), scale(5), scale(5));
        largeInsets = new Insets(scale(20), scale(20), scale(20), scale(20));
        buttonWidth = scale(64);
        largeSpacing = scale(32);
        baseFontSize = scale(12);
        // A chained assignment, so all three gaps get the one scaled value of 22.
        columnGap = lineGap = sectionGap = scale(22);
        mediumSpacing = scale(18);
        smallSpacing = scale(16);
        panelWidth = scale(175);
        padding = scale(20);
        smallPadding = scale(15);
        tallRow = scale(32);
        dialogWidth = scale(240);
        dialogMaxWidth = scale(320);
        toolbarHeight = scale(22);
        // At 100%, tabs are 56 pixels tall in touch mode and 28 otherwise.
        tabHeight = touchMode ? scale(56) : scale(28);
        borderWidth = scale(7);
        minWidth = scale(100);
        // The design size isn't passed through scale(), so it stays 800 × 620 at every scale.
        designWidth = 800;
        designHeight = 620;
        iconSize = scale(16);
        // The doubling happens before rounding. At 125% in touch mode, 34 × 1.25 = 42.5 rounds to
        // 43, while 2 × scale(17) would give 42.
        scrollBarWidth = scale(17 * (touchMode ? 2 : 1));
        headerHeight = scale(18);
        thinPadding = scale(6);
        // Other names of the sizes above, read by widgets written against them.
        defaultInsets = DEFAULT_INSETS = SmallInsets = FIELD_INSETS = smallInsets;
        toolbarIconSize = TOOLBAR_ICON_SIZE = LARGE_SPACING = LargeSpacing = buttonIconSize = largeSpacing;
        ICON_SIZE = iconSize;
        // helpIconSize and buttonSize share mediumSpacing (18 before scaling), gap takes
        // smallSpacing, and menuTheme takes the dialog maximum width.
        helpIconSize = buttonSize = mediumSpacing;
        gap = smallSpacing;
        headerFont = subtitleFont;
        menuTheme = dialogMaxWidth;
        // Runs after every set and lightTheme are assigned, so each set derives its extra colours
        // from this call's values. ExtendedThemeColors fits in the array because it is a
        // ThemeColors.
        for (ThemeColors colors : new ThemeColors[] {buttonColors, panelColors, inputColors, menuColors, scrollColors, toggleColors}) {
            if (colors != null) colors.deriveColors(lightTheme);
        }
        // These aliases copy references, so they point at the objects just built. They must be
        // assigned after the switch and the loop above.
        MenuColors = menuColors;
        MenuLabels = menuColors;
        DARK_GREEN = darkGreen;
        DARK_RED = darkRed;
        // accentColor and iconTint both follow highlightColor.
        accentColor = highlightColor;
        iconTint = highlightColor;
        headerBackground = tableHeaderBackground;
        headerForeground = tableHeaderForeground;
        titleForeground = tableHeaderForeground;
        textBackground = fieldBackground;
        textForeground = foregroundColor;

        try {
            // Installs Swing's cross-platform look and feel. If that fails, the trace is printed
            // and the UIManager keys below are still written.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Enumerates the defaults of the look and feel just installed, so it has to follow
        // setLookAndFeel. Every font-resource entry is then replaced with bodyFont, and the keys
        // set further down override that choice for specific components.
        Enumeration<Object> keys = UIManager.getLookAndFeelDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.getLookAndFeelDefaults().get(key);
            if (value != null && value instanceof FontUIResource) {
                UIManager.put(key, bodyFont);
            }
        }

        // UIManager.put writes developer-level defaults, which take priority over the look and
        // feel's own values. Components read them when their UI is installed, so only components
        // created after this call pick them up.
        UIManager.put("OptionPane.buttonFont", bodyFont);
        UIManager.put("OptionPane.messageAreaBorder", new EmptyBorder(scale(5), scale(5), scale(5), scale(5)));
        UIManager.put("Panel.background", backgroundColor);
        UIManager.put("OptionPane.background", backgroundColor);
        UIManager.put("OptionPane.messageForeground", labelForeground);
        UIManager.put("ToolBar.background", backgroundColor);

        // Button
        UIManager.put("Button.background", buttonColors.background);
        // Buttons use the button set's colours and a rounded border drawn in borderColor with a
        // radius of 5, scaled.
        UIManager.put("Button.foreground", buttonColors.foreground);
        UIManager.put("Button.border", new RoundedBorder(borderColor, scale(5)));

        // MenuItem
        UIManager.put("MenuItem.background", buttonColors.background);
        UIManager.put("MenuItem.foreground", buttonColors.foreground);
        // In menus, the highlight colour fills the selected item and the selection colour draws
        // its text. In the light scheme, that is brightness 0.9 behind text at brightness 0.45.
        UIManager.put("MenuItem.selectionBackground", buttonColors.highlight);
        UIManager.put("MenuItem.selectionForeground", buttonColors.selection);

        // PopupMenu
        UIManager.put("PopupMenu.background", buttonColors.background);
        UIManager.put("PopupMenu.foreground", buttonColors.foreground);
        UIManager.put("PopupMenu.selectionBackground", buttonColors.highlight);
        UIManager.put("PopupMenu.selectionForeground", buttonColors.selection);

        // Menu
        UIManager.put("Menu.background", buttonColors.background);
        UIManager.put("Menu.foreground", buttonColors.foreground);
        UIManager.put("Menu.selectionBackground", buttonColors.highlight);
        UIManager.put("Menu.selectionForeground", buttonColors.selection);

        UIManager.put("InternalFrame.background", backgroundColor);
        UIManager.put("CheckBox.background", backgroundColor);
        UIManager.put("RadioButton.background", backgroundColor);
        // Tables share their text, grid and selection colours with the text fields, while the
        // header uses the separate table-header colours.
        UIManager.put("Table.sortIconColor", tableHeaderForeground);
        UIManager.put("TableHeader.background", tableHeaderBackground);
        UIManager.put("TableHeader.foreground", tableHeaderForeground);
        UIManager.put("Table.gridColor", gridColor);
        UIManager.put("Table.foreground", foregroundColor);
        UIManager.put("Table.background", fieldBackground);
        UIManager.put("Table.selectionForeground", selectionForeground);
        UIManager.put("Table.selectionBackground", selectionBackground);

        // Toggle
        UIManager.put("ToggleButton.background", toggleColors.background);
        UIManager.put("ToggleButton.foreground", toggleColors.foreground);
        // ToggleButton.select paints a pressed toggle, which comes out black in the dark scheme
        // because of its zero-brightness accent.
        UIManager.put("ToggleButton.select", toggleColors.accent);
        UIManager.put("ToggleButton.border", new RoundedBorder(borderColor, scale(5)));

        UIManager.put("InternalFrame.titleFont", titleFont);
        UIManager.put("InternalFrame.activeTitleBackground", titleBarColor);
        UIManager.put("InternalFrame.inactiveTitleBackground", inactiveTitleColor);
        // Each title-bar icon is loaded at iconSize square, so the icons grow with the scale
        // factor.
        UIManager.put("InternalFrame.minimizeIcon", IconLoader.load("restaurar.png", iconSize, iconSize).toIcon());
        UIManager.put("InternalFrame.maximizeIcon", IconLoader.load("maximizar.png", iconSize, iconSize).toIcon());
        UIManager.put("InternalFrame.iconifyIcon", IconLoader.load("minimizar.png", iconSize, iconSize).toIcon());
        UIManager.put("InternalFrame.closeIcon", IconLoader.load("cerrar.png", iconSize, iconSize).toIcon());

        // TextField
        UIManager.put("TextField.background", fieldBackground);
        UIManager.put("TextField.foreground", foregroundColor);
        UIManager.put("TextField.inactiveForeground", foregroundColor);
        UIManager.put("TextField.selectionBackground", selectionBackground);
        UIManager.put("TextField.selectionForeground", selectionForeground);
        // Text fields, formatted fields and text areas share a rounded border with a radius of 2,
        // scaled. Password fields and combo boxes use a plain line border instead.
        UIManager.put("TextField.border", new RoundedBorder(borderColor, scale(2)));
        UIManager.put("TextField.caretForeground", foregroundColor);

        // FormattedTextField
        UIManager.put("FormattedTextField.background", fieldBackground);
        UIManager.put("FormattedTextField.foreground", foregroundColor);
        UIManager.put("FormattedTextField.inactiveForeground", foregroundColor);
        UIManager.put("FormattedTextField.selectionBackground", selectionBackground);
        UIManager.put("FormattedTextField.selectionForeground", selectionForeground);
        UIManager.put("FormattedTextField.border", new RoundedBorder(borderColor, scale(2)));
        UIManager.put("FormattedTextField.caretForeground", foregroundColor);

        // TextArea
        UIManager.put("TextArea.background", fieldBackground);
        UIManager.put("TextArea.foreground", foregroundColor);
        UIManager.put("TextArea.selectionBackground", selectionBackground);
        UIManager.put("TextArea.selectionForeground", selectionForeground);
        UIManager.put("TextArea.border", new RoundedBorder(borderColor, scale(2)));
        UIManager.put("TextArea.caretForeground", foregroundColor);
        UIManager.put("TextArea.inactiveForeground", foregroundColor);

        // ComboBox
        UIManager.put("ComboBoxUI", BasicComboBoxUI.class.getName());
        // The ComboBoxUI key just above maps to the Basic delegate instead of the look and feel's
        // own. Only combo boxes created after this call get the Basic delegate and these colours.
        UIManager.put("ComboBox.border", new LineBorder(borderColor));
        // The combo box font is 1.2 times the body size: 12 × 1.2 = 14.4 points at 100%.
        UIManager.put("ComboBox.font", bodyFont.deriveFont(bodyFont.getSize() * 1.2f));
        UIManager.put("ComboBox.background", fieldBackground);
        UIManager.put("ComboBox.foreground", foregroundColor);
        UIManager.put("ComboBox.selectionBackground", selectionBackground);
        UIManager.put("ComboBox.selectionForeground", selectionForeground);
        // The arrow button takes the button border colour as its face, and the button background
        // for all three shade keys.
        UIManager.put("ComboBox.buttonBackground", buttonColors.border);
        UIManager.put("ComboBox.buttonDarkShadow", buttonColors.background);
        UIManager.put("ComboBox.buttonHighlight", buttonColors.background);
        UIManager.put("ComboBox.buttonShadow", buttonColors.background);
        UIManager.put("ComboBox.disabledForeground", foregroundColor);
        UIManager.put("ComboBox.disabledBackground", disabledBackground);

        // TextPane
        UIManager.put("TextPane.background", fieldBackground);
        UIManager.put("TextPane.foreground", foregroundColor);
        UIManager.put("TextPane.selectionBackground", selectionBackground);
        UIManager.put("TextPane.selectionForeground", selectionForeground);

        // PasswordField
        UIManager.put("PasswordField.background", fieldBackground);
        UIManager.put("PasswordField.foreground", foregroundColor);
        UIManager.put("PasswordField.selectionBackground", selectionBackground);
        UIManager.put("PasswordField.selectionForeground", selectionForeground);
        UIManager.put("PasswordField.border", new LineBorder(borderColor));
        UIManager.put("PasswordField.caretForeground", foregroundColor);

        // ProgressBar
        UIManager.put("ProgressBarUI", BasicProgressBarUI.class.getName());
        // The ProgressBarUI key just above picks the Basic delegate. The field background serves
        // as the empty track, shadow and highlight, so only the filled part shows the progress
        // colour.
        UIManager.put("ProgressBar.background", fieldBackground);
        UIManager.put("ProgressBar.foreground", progressColor);
        UIManager.put("ProgressBar.selectionBackground", foregroundColor);
        UIManager.put("ProgressBar.selectionForeground", progressSelectionForeground);
        UIManager.put("ProgressBar.shadow", fieldBackground);
        UIManager.put("ProgressBar.highlight", fieldBackground);
        UIManager.put("ProgressBar.border", new LineBorder(borderColor));

        UIManager.put("CheckBox.foreground", labelForeground);
        UIManager.put("RadioButton.foreground", labelForeground);
        UIManager.put("Label.foreground", labelForeground);

        // TabbedPane
        UIManager.put("TabbedPane.contentAreaColor", borderColor);
        // Leaves a 2-pixel (scaled) band at the top of the tab content, painted in the
        // content-area colour set above.
        UIManager.put("TabbedPane.contentBorderInsets", new Insets(scale(2), 0, 0, 0));
        UIManager.put("TabbedPane.background", tabBackgroundColor);
        UIManager.put("TabbedPane.selected", tabSelectedColor);
        UIManager.put("TabbedPane.foreground", labelForeground);
        UIManager.put("TabbedPane.shadow", borderColor);
        UIManager.put("TabbedPane.tabsOverlapBorder", true);

        // ToolBar
        UIManager.put("ToolBar.border", new RoundedBorder(borderColor, 2));
        // The toolbar border just above is built with a radius of 2 that isn't passed through
        // scale(), so it stays 2 at any scale.
        UIManager.put("TitledBorder.border", new LineBorder(borderColor));
        UIManager.put("TitledBorder.titleColor", borderColor);

        // ScrollBar
        UIManager.put("ScrollBarUI", BasicScrollBarUI.class.getName());
        // The ScrollBarUI key just above picks the Basic delegate. The track uses the button
        // foreground and the thumb uses the button background, so the thumb is the darker part in
        // the light scheme.
        UIManager.put("ScrollBar.track", buttonColors.foreground);
        UIManager.put("ScrollBar.thumb", buttonColors.background);
        UIManager.put("ScrollBar.thumbShadow", buttonColors.foreground);
        UIManager.put("ScrollBar.thumbDarkShadow", buttonColors.foreground);
        UIManager.put("ScrollBar.thumbHighlight", buttonColors.foreground);
        UIManager.put("ScrollBar.width", scrollBarWidth);
        // A square minimum thumb, as wide as the bar, keeps the thumb grabbable when the content
        // is long.
        UIManager.put("ScrollBar.minimumThumbSize", new Dimension(scrollBarWidth, scrollBarWidth));
        UIManager.put("ScrollBar.squareButtons", true);

        // The split pane uses the selection background, so its divider area follows the selection
        // colour of the scheme.
        UIManager.put("SplitPane.background", selectionBackground);
        UIManager.put("CheckBoxMenuItem.background", buttonColors.background);
        UIManager.put("CheckBoxMenuItem.foreground", buttonColors.foreground);
    }

    /**
     * Recolours an existing tree with the current theme colours, recursing through the children of
     * each JComponent. applyTheme must have run first, because buttonColors and toggleColors are
     * null before that, and a button in the tree would throw. A top-level window isn't a
     * JComponent, so passing one only reaches itself; pass its content pane instead.
     */
    public static void applyColors(Component c) {
        if (c instanceof JPanel) {
            c.setBackground(fieldBackground);
            c.setForeground(foregroundColor);
        }
        // JButton and JToggleButton are separate subclasses of AbstractButton, so at most one of
        // these two checks matches a given button.
        if (c instanceof JButton) {
            c.setBackground(buttonColors.background);
            c.setForeground(buttonColors.foreground);
        }
        if (c instanceof JToggleButton) {
            c.setBackground(toggleColors.background);
            c.setForeground(toggleColors.foreground);
        }
        if (c instanceof JComponent) {
            // Combo boxes and scroll bars return before their children are visited. Their internal
            // buttons and parts keep the colours set through UIManager, so the button colours
            // aren't applied to them.
            if (c instanceof JComboBox) return;
            if (c instanceof JScrollBar) return;
            Component[] children = ((JComponent) c).getComponents();
            for (Component child : children) {
                applyColors(child);
            }
        }
    }

    /**
     * Multiplies in float and rounds half up. At 1.25, scale(12) = 15 and scale(17) = 21.25, which
     * becomes 21.
     */
    public static int scale(int value) {
        return Math.round(value * scaleFactor);
    }

    /**
     * Unlike the int version, this doesn't round, so scale(12.0) at 1.25 returns 15.0 exactly.
     */
    public static double scale(double value) {
        return value * scaleFactor;
    }

    /**
     * The arguments follow the Insets constructor order of top, left, bottom, right, and each side
     * is scaled on its own.
     */
    public static Insets scaleInsets(int top, int left, int bottom, int right) {
        return new Insets(scale(top), scale(left), scale(bottom), scale(right));
    }

    /**
     * getRGB packs alpha into the top byte, and substring(2) drops those two hex digits. For
     * example, opaque (0x49, 0x25, 0xB9) becomes "ff4925b9" and then "#4925b9".
     */
    public static String toHex(Color color) {
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }

    /**
     * Indexes 1–6 pick the six pastel colours of the current theme. Any other value, including 0
     * and negatives, gives the field background.
     */
    public static Color paletteColor(int index) {
        switch (index) {
            case 1: return pastelRed;
            case 2: return pastelGreen;
            case 3: return pastelBlue;
            case 4: return pastelYellow;
            case 5: return pastelMagenta;
            case 6: return pastelCyan;
            default: return fieldBackground;
        }
    }

    /**
     * JavaFX takes alpha as a fraction, so an AWT alpha of 128 becomes 128 / 255 ≈ 0.502, while
     * red, green and blue pass through as 0–255.
     */
    public static javafx.scene.paint.Color toFxColor(Color c) {
        return javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
    }
}
