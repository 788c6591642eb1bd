/*
 * Runs a full-screen ghost-detector game on one canvas. A game thread calls updateState and then
 * repaints every 80 ms, and the key callbacks only record the latest action for the next update.
 * An integer state selects the screen: splash, language list, menu, settings, help or about text,
 * or the game. setState frees the images of the state being left, resets the shared list fields
 * and builds the next screen. The game steps through phases 0 to 7, driven by frame and
 * phaseCounter, and drawRisingCircle also advances phaseCounter and timeUp while painting; game
 * images load on a separate loader thread, and sound requests are queued and played at the end of
 * each update.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 *
 * Ghost Sensor
 *
 */
public final class GhostCanvas extends FullCanvas implements Runnable, UiConstants {
    /**
     * The MIDlet that owns this canvas. It is used for the Display (vibration), for app properties
     * and platform requests, for loading sound resources, and for notifyDestroyed when the loop
     * ends.
     */
    private MIDlet midlet;

    /**
     * Holds the state that was active before the last setState call. The help screen returns to it
     * on the right soft key.
     */
    private int previousState = 0;

    /** 滚动文本区域的高度 */
    private int scrollHeight = 0;

    /** 底部空白条的高度 */
    private int softKeyOffset = 0;

    /**
     * Two-digit value that drawCounter shows under the stage. The game phases rewrite it every
     * frame; for example, phase 2 shows 10, 9, 8, 7 as the ring restarts.
     */
    private int counter = 0;

    /** 点亮的侧灯数量 */
    private int litLightCount = 0;

    /**
     * Width of the menu buttons: the widest item measured in font16, plus 12. setState recomputes
     * it whenever menuItems is set.
     */
    private int menuBoxWidth = 0;

    /**
     * Height left for the list below the title and the optional subtitle. Dividing it by the row
     * pitch gives visibleRows.
     */
    private int listHeight = 0;

    /** 游戏阶段中使用的随机数生成器 */
    private Random random = new Random();

    /** 当前阶段内的循环计数 */
    private int phaseCounter = 0;

    /**
     * Centre of the ghost sprite in screen pixels. Phase 4 moves it along pathData, phase 5
     * interpolates it between two waypoints, and phase 6 slides it to the top of the beam arc.
     */
    private int ghostX = 0;

    private int ghostY = 0;

    /**
     * Centre of the spinning target ring in phase 4. After each waypoint the ring chases the
     * ghost.
     */
    private int targetX = 0;

    private int targetY = 0;

    /**
     * Set when the ghost reaches a waypoint. While it is true, the ring moves halfway toward the
     * ghost each frame until it catches up, so the ghost and the ring take turns moving.
     */
    private boolean arrived = false;

    /**
     * True while the ghost is moving toward pathData[pathIndex]. It is cleared on arrival so that
     * the ring can move.
     */
    private boolean pathing = false;

    /** 扫描弧线的半径 */
    private int sweep = 0;

    /** 第七阶段中动画帧的宽度 */
    private int burstWidth = 0;

    /** 第七阶段中动画帧的高度 */
    private int burstHeight = 0;

    /** 用于抖动效果的离屏图像 */
    private Image offscreenImage = Image.createImage(160, 180);

    /** 第二、三阶段中画面左右抖动的最大幅度 */
    private int wobble = 0;

    // 游戏设置
    /** 选择区域的当前索引 */
    private int cursorIndex = 0;

    /**
     * Labels of the current list screen. The menu, the language list and the help or about text
     * each replace it in setState, and its length bounds selectedIndex.
     */
    public static String[] menuItems = null;

    /**
     * Each entry of menuItems wrapped to the screen width minus 20, one array of lines per item,
     * as drawn by drawMenu.
     */
    public static String[][] wrappedLines = null;

    /**
     * Target state for each menu item, parallel to menuItems. KEY_ENTER or the left soft key
     * passes the selected entry to setState.
     */
    public static int[] menuActions = null;

    /**
     * Scroll indicators. Index 0 is drawn above the list when it has scrolled down, and index 1
     * below it when more rows follow.
     */
    public static Image[] arrowImages = new Image[2];

    /**
     * Index of the first visible menu row. updateMenu keeps selectedIndex between scrollOffset and
     * scrollOffset + visibleRows - 1.
     */
    public static int scrollOffset = 0;

    public static int visibleRows = 0;

    /**
     * Localised strings. loadTexts reloads them from a per-language resource whenever the language
     * changes.
     */
    public static TextBundle texts = new TextBundle();

    /**
     * Index into languageCodes, languageNames, languageTitles and moreGamesLabels. It is kept
     * equal to settings[2] when the language changes.
     */
    private byte languageIndex = 0;

    /**
     * Image-loading task for the game. setState starts it on its own thread, and phase 0 sets it
     * to null once loaderDone is seen.
     */
    public Runnable loader = null;

    /**
     * Width of the phase 0 progress bar, two thirds of the screen width (117 on a 176-pixel
     * screen).
     */
    private int barWidth;

    /**
     * Ghost variant 0 to 2, which chooses the burst images and the final sound. It comes from
     * settings[0], or is drawn at random when that value is 3.
     */
    private int ghostType = 0;

    /**
     * Wrapped text shared by several screens: the intro text in phase 0, the body text in phase 3,
     * and the help or about text on those screens.
     */
    private String[] wrappedText = null;

    /**
     * Footer lines drawn in red under the blinking body text in phase 3.
     */
    private String[] extraLines = null;

    /**
     * First wrapped line shown on the help or about screen. While auto-scrolling it is derived
     * from scrollPixel on every paint.
     */
    private int scrollIndex = 0;

    /**
     * Number of font12 lines that fit in scrollHeight.
     */
    private int visibleLineCount = 0;

    /**
     * Counts updates modulo 3, so a held key repeats its scroll step on every third update.
     */
    private int scrollTicks = 0;

    /**
     * Vertical auto-scroll position in pixels. It starts at minus scrollHeight so that the text
     * enters from the bottom of the window.
     */
    private int scrollPixel = 0;

    /**
     * Time of the last auto-scroll step. It is 0 until the first update on the scrolling screen.
     */
    private long scrollStart = 0L;

    /**
     * Pixels advanced per 100 ms auto-scroll tick, chosen so that the whole text height passes in
     * about 160 ticks.
     */
    private int scrollStep = 0;

    // 软键标签索引
    private int leftSoftIndex = -1;
    /**
     * Index into softKeyLabels for the right label, or -1 to hide it. Both soft key indexes change
     * only through setSoftLabels.
     */
    private int rightSoftIndex = -1;

    /**
     * A single player slot (TRACK_1). Each new sound stops and closes the previous player before
     * another is created.
     */
    private Player[] players = new Player[1];

    /**
     * 初始化屏幕并保持背光常亮。
     */
    public GhostCanvas(MIDlet midlet) {
        this.midlet = midlet;

        // Fixes the logical screen size before any drawing happens and passes it to LineFont.
        initScreen();

        // Starts the backlight thread, which runs until the state becomes STATE_EXIT.
        keepBacklightOn();
    }

    /**
     * Calls DeviceControl.setLights(0, 100) once per second on its own thread for as long as the
     * state is not STATE_EXIT. A failed call is printed and tried again on the next pass.
     */
    private void keepBacklightOn() {
        Thread backlightThread = new Thread() {
            public final void run() {
                while (state != STATE_EXIT) {
                    try {
                        DeviceControl.setLights(0, 100);
                    } catch (Exception e) {
                        System.out.println("Unable to set light: " + e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        backlightThread.start();
    }

    /**
     * Uses a fixed 176 by 208 logical screen instead of querying the canvas size, so all layout
     * works in these coordinates. The centre is (88, 104).
     */
    private void initScreen() {
        setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 208;

        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        LineFont.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * 在Canvas中绘制各种实体。
     */
    public final void paint(Graphics g) {
        // The splash and game screens never show soft key labels, so the bar height is forced to
        // zero before the clip is set.
        switch (state) {
            case STATE_SPLASH:
            case STATE_GAME_RUNNING:
                softKeyOffset = 0;
                break;
        }

        int width = screenWidth;
        int height = screenHeight;

        // Every frame starts from a black screen. The content clip then excludes the bottom
        // softKeyOffset pixels, which are reserved for soft key labels.
        g.setColor(0x00000000);
        g.fillRect(0, 0, width, height);
        g.setClip(0, 0, width, height - softKeyOffset);

        // LineFont draws through a static Graphics, so it must be pointed at this frame's Graphics
        // before any text is drawn.
        LineFont.setGraphics(g);

        switch (state) {
            case STATE_SPLASH:
                drawSplash(g);
                break;
            case STATE_MENU:
            case STATE_LANGUAGE:
                drawMenu(g);
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                drawCredits(g);
                break;
            case STATE_SETTINGS:
                drawSettings(g);
                break;
            case STATE_GAME_RUNNING:
                drawGame(g);
                break;
        }

        // Drawn last, with the clip reset, so the labels sit on top of every screen.
        drawSoftKeys(g);
    }

    /**
     * Lays out three rows from top to bottom: ghost previews, timer choice and language. The row
     * under cursorIndex is highlighted in red and the others in blue.
     */
    private void drawSettings(Graphics g) {
        int x = 0, y = 0;

        // 绘制标题
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }

        int activeColor = 0x00E71414, inactiveColor = 0x000C93D6;
        font = UiConstants.font16;
        g.setColor(0x00FFFFFF);
        font.drawString(texts.ghostTypeLabel, 10, 35, Graphics.LEFT | Graphics.VCENTER);

        // 游戏模式
        int tw = (previewWidth + 8) * 4;
        // Centres four previews with 8-pixel gaps. For example, 32-pixel previews make a row 160
        // wide that starts at x = 8.
        x = (screenWidth - tw) >> 1;
        int lh = (font.lineHeight / 2) + 2;
        y = 35 + lh;
        for (int i = 0; i < previewImages.length; i++) {
            g.setColor(0x00FFFFFF);
            // Only the chosen ghost gets a coloured frame, one pixel wider than the preview on
            // each side. The frame is red when the ghost row has focus and blue otherwise; the
            // other previews get a white frame.
            if (i == settings[0]) {
                if (cursorIndex != 0) {
                    g.setColor(inactiveColor);
                } else {
                    g.setColor(activeColor);
                }
            }
            g.fillRect(x - 1, y - 1, previewWidth + 2, previewWidth + 2);
            g.drawImage(previewImages[i], x, y, Graphics.LEFT | Graphics.TOP);
            x += previewWidth + 8;
        }

        // 计时器
        y += previewHeight + 4;
        g.setColor(0x00FFFFFF);
        font.drawString(texts.timerLabel, 10, y, Graphics.LEFT | Graphics.TOP);
        y += font.lineHeight;

        // The arrows show which ways KEY_LEFT and KEY_RIGHT can still move: "<" is dropped at
        // value 0 and ">" at the last label.
        if (cursorIndex == 1) {
            String arrow = "<";
            String arrow2 = ">";
            if (settings[cursorIndex] == 0) {
                arrow = null;
            }

            // choiceLabels has five entries, so its last index, 4, equals timeOptions.length, the
            // value that means a random timer.
            if (settings[cursorIndex] == choiceLabels.length - 1) {
                arrow2 = null;
            }

            g.setColor(0x00FFFFFF);
            font.drawString(arrow, 5, y, Graphics.LEFT | Graphics.TOP);
            font.drawString(arrow2, screenWidth - 5, y, Graphics.RIGHT | Graphics.TOP);
        }

        if (cursorIndex == 1) {
            g.setColor(activeColor);
        } else {
            g.setColor(inactiveColor);
        }

        // Value timeOptions.length (4) is the random-timer mode and shows timerModeNames[1].
        // Values 0 to 3 show the matching choice label.
        if (settings[1] == timeOptions.length) {
            font.drawString(timerModeNames[1], centerX, y, Graphics.HCENTER | Graphics.TOP);
        } else {
            font.drawString(choiceLabels[settings[1]], centerX, y, Graphics.HCENTER | Graphics.TOP);
        }

        // 语言选择
        y += font.lineHeight;
        g.setColor(0x00FFFFFF);
        font.drawString(texts.languageLabel, 10, y, Graphics.LEFT | Graphics.TOP);
        y += font.lineHeight;

        if (cursorIndex == 2) {
            String arrow = "<";
            String arrow2 = ">";
            if (settings[cursorIndex] == 0) {
                arrow = null;
            }

            // The right arrow is hidden once the last of the eight languages is selected.
            if (settings[cursorIndex] == languageNames.length - 1) {
                arrow2 = null;
            }

            g.setColor(0x00FFFFFF);
            font.drawString(arrow, 5, y, Graphics.LEFT | Graphics.TOP);
            font.drawString(arrow2, screenWidth - 5, y, Graphics.RIGHT | Graphics.TOP);
        }

        if (cursorIndex == 2) {
            g.setColor(activeColor);
        } else {
            g.setColor(inactiveColor);
        }

        // Each language name is shown in its own spelling from the fixed languageNames table,
        // whatever the current language.
        font.drawString(languageNames[settings[2]], centerX, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Parallel tables indexed by language, each holding eight entries in the same order.
     * languageCodes names the text resource that loadTexts opens.
     */
    public static final String[] languageTitles = {"Language", "Langue", "Sprache", "Lingua", "Język", "Idioma", "Язык", "Lenguaje"};
    public static final String[] languageCodes = {"en", "fr", "de", "it", "pl", "pt", "ru", "es"};
    public static final String[] moreGamesLabels = {"More Games", "Plus de Jeux", "Weitere Spiele", "Altri Giochi", "Więcej Gier", "Mais Jogos", "еще игр", "Más Juegos"};
    public static String[] languageNames = {"English", "Français", "Deutsch", "Italiano", "Polski", "Português", "Русский", "Español"};
    /**
     * Optional line under the background. The language screen shows "Language" in the highlighted
     * language; when non-null, the list moves down by lineSpacing.
     */
    public static String subtitle = null;

    /**
     * Draws the visible window of the list, rows scrollOffset to scrollOffset + visibleRows - 1.
     * Each row is a stretched button with its wrapped label, and arrows are added when rows are
     * hidden.
     */
    private void drawMenu(Graphics g) {
        // 绘制标题
        int y = 25;
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }

        if (subtitle != null) {
            g.setColor(0x00FFFFFF);
            font.drawString(subtitle, centerX, 25, Graphics.TOP | Graphics.HCENTER);
            y = 25 + lineSpacing;
        }

        //绘制列表
        y += 36;
        int bx, by, bw, bh;
        bx = centerX;
        by = y;
        bw = menuBoxWidth;
        // Row pitch: 12 pixels of button allowance plus lineSpacing. setState uses the same figure
        // to compute visibleRows.
        bh = 12 + lineSpacing; // 单行高度
        font = UiConstants.defaultFont;
        for (int i = 0; i < wrappedLines.length; i++) {
            if (i < scrollOffset) {
                continue;
            }
            if (i == scrollOffset + visibleRows) {
                break;
            }
            boolean selected = false;
            // The highlighted row uses the larger font16 and the second button image.
            if (i == selectedIndex) {
                font = UiConstants.font16;
                selected = true;
            } else {
                font = UiConstants.defaultFont;
            }
            drawMenuButton(g, by, bw, selected);
            g.setColor(0x00FFFFFF);
            for (int j = 0; j < wrappedLines[i].length; j++) {
                font.drawString(wrappedLines[i][j], bx, by + 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            by += bh;
        }
        // The arrows may fall in the soft key area, so the clip is opened to the full screen for
        // them and restored afterwards.
        g.setClip(0, 0, screenWidth, screenHeight);
        // Draws the down arrow only when the list is longer than the window and its last row is
        // not yet shown. For example, with 6 items and 4 rows it shows at scrollOffset 0 and 1 and
        // is hidden at 2.
        if (visibleRows < wrappedLines.length && scrollOffset != wrappedLines.length - visibleRows) {
            g.drawImage(arrowImages[1], centerX, by - lineSpacing + 4, Graphics.HCENTER | Graphics.TOP);
        }

        // Draws the up arrow whenever the window has moved off the first row.
        if (visibleRows < wrappedLines.length && scrollOffset != 0) {
            g.drawImage(arrowImages[0], centerX, y - lineSpacing - 4, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, screenWidth, screenHeight - softKeyOffset);
    }

    /**
     * Stretches one button image to width w by tiling its middle. Each tile is drawn 20 pixels
     * left of its clip window, so only image columns from 20 onward show, and a tile spans
     * imageWidth - 40 columns. A final 20-pixel clip at left - 11 draws the image's left end as
     * the cap.
     */
    private void drawMenuButton(Graphics g, int y, int w, boolean current) {
        int x = centerX - w / 2;
        int left = x;
        int index = current ? 1 : 0;
        int offset = buttonImages[index].getWidth() - 40;
        w -= 18;
        x += 9;
        // These three steps compute w modulo the tile width. That remainder is drawn first so the
        // loop below handles whole tiles only; for example, w 82 with 20-pixel tiles draws 2
        // pixels first.
        int r = w / offset;
        r *= offset;
        r = w - r;
        if (r > 0) {
            g.setClip(x, 0, r, screenHeight);
            g.drawImage(buttonImages[index], x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            x += r;
            w -= r;
        }
        // Runs at least once. The last pass, with w no greater than a tile, widens its clip by 20;
        // for example, the remaining 80 is drawn as 20, 20, 20 and then a final 40.
        do {
            r = offset;
            if (w <= offset) {
                r = w + 20;
            }
            g.setClip(x, 0, r, screenHeight);
            g.drawImage(buttonImages[index], x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            w -= r;
            x += r;
        } while (w > 0);
        g.setClip(left - 11, 0, 20, screenHeight);
        g.drawImage(buttonImages[index], left - 11, y, Graphics.VCENTER | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills the full width starting at y. The only caller passes the same start and end colour,
     * which gives a flat band drawn in strips.
     */
    private void drawGradientBar(Graphics g, int y, int h, int c1, int c2, int step) {
        fillGradient(g, y, h, c1, c2, step, screenWidth, 0);
    }

    /**
     * Labels come from softKeyLabels through the indexes set by setSoftLabels. The left label is
     * aligned to the bottom-left corner and the right label to the bottom-right corner.
     */
    private void drawSoftKeys(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;

        LineFont.setGraphics(g);
        // Resets the clip to the full screen, because paint set a clip that excludes this bottom
        // bar.
        g.setClip(0, 0, w, h);

        // 绘制软键
        g.setColor(0x00FFFFFF);
        font = UiConstants.defaultFont;
        if (leftSoftIndex != -1) {
            font.drawString(softKeyLabels[leftSoftIndex], 2, h, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (rightSoftIndex != -1) {
            font.drawString(softKeyLabels[rightSoftIndex], w - 2, h, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Time the splash image was first drawn. updateIntro measures SPLASH_DURATION from it, so the
     * countdown starts only once the image is on screen.
     */
    private long splashStart = 0L;

    private void drawSplash(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;

        g.setColor(0x00000000);
        g.fillRect(0, 0, w, h);
        if (splashImage != null) {
            g.drawImage(splashImage, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
            if (splashStart == 0L) {
                splashStart = System.currentTimeMillis();
            }
        }
    }

    /**
     * Draws `space` nested outlines, each inset one more pixel on every side. With space 1 it is a
     * single rectangle covering exactly w by h.
     */
    private void drawNestedRects(Graphics g, int x, int y, int w, int h, int space) {
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < space; i++) {
            g.drawRect(x + i, y + i, w - 1 - i * 2, h - 1 - i * 2);
        }
    }

    /**
     * Draws a game frame in layers. Phases 1 to 6 get the animated backdrop, the rising ring and
     * the beam arcs, then the phase foreground and the stage overlay; phase 0 shows only the
     * loading text and bar, and phase 7 only the burst image.
     */
    private void drawGame(Graphics g) {
        Graphics g2 = g;
        if (phase > 0 && phase < 7) // 不是消息框
        {
            int xBr = 0;
            // In phases 2 and 3 the backdrop goes to the 160x180 offscreen image. Translating by
            // minus xBr (8 on a 176-pixel screen) maps screen coordinates into that image, and
            // drawWobble then copies it to the screen row by row.
            if (phase == 2 || phase == 3) {
                xBr = (screenWidth - 160) >> 1;

                g2 = offscreenImage.getGraphics();
                g2.translate(-xBr, 0); // 处理时会在负范围绘制
            }

            drawBackdrop(g2);
            drawRisingCircle(g2);
            drawBeams(g2, sweep);

            if (phase == 2 || phase == 3) {
                drawWobble(g); // 从偏移图像渲染到屏幕
            }
        }

        switch (phase) {
            case 0: {
                if (textLength == 0) {
                    break;
                }
                // Triangle wave over 8 frames, giving 0, 1, 2, 3, 4, 3, 2, 1, used as the fade
                // step for the intro text.
                int index = frame % 8;
                if (index > 4) {
                    index = 8 - index;
                }
                g.setColor(0x0039B54A);
                int y = centerY + 5;
                int x = (screenWidth - barWidth) >> 1;
                drawNestedRects(g, x, y, barWidth, 15, 1);
                // The fill reaches barWidth at frame textLength * 3 / 2, which is when updateGame
                // may move on. For example, barWidth 117, textLength 60 and frame 45 give 117 * 45
                // * 2 / 60 / 3 = 58 pixels.
                g.fillRect(x, y, (barWidth * frame * 2) / textLength / 3, 15);
                font = UiConstants.font20;
                // Places the text block so that its bottom sits 5 pixels above the centre, just
                // above the bar that starts 5 pixels below it.
                y = centerY - font.lineHeight * wrappedText.length - 5;
                // Once frame passes textLength the text stops fading and blinks instead: on even
                // frames the break skips drawing it.
                if (frame > textLength) {
                    if (frame % 2 == 0) {
                        break;
                    }
                    g.setColor(0x0000AEEF);
                } else {
                    setBlendedColor(g, 0x00000000, 0x0000AEEF, index, 4);
                }
                for (int i = 0; i < wrappedText.length; i++) {
                    font.drawString(wrappedText[i], centerX, y, Graphics.HCENTER | Graphics.TOP);
                    y += font.lineHeight;
                }
                break;
            }
            case 3: {
                int y = 40;
                // The body text is visible for 3 of every 6 frames, while the red footer lines
                // below it stay steady.
                int f = frame % 6;
                g.setColor(0x00FFF200);
                font = UiConstants.font20;
                for (int i = 0; i < wrappedText.length; i++) {
                    if (f < 3) {
                        font.drawString(wrappedText[i], centerX, y, Graphics.HCENTER | Graphics.TOP);
                    }
                    y += font.lineHeight;
                }
                g.setColor(0x00E71414);
                font = UiConstants.defaultFont;
                for (int i = 0; i < extraLines.length; i++) {
                    font.drawString(extraLines[i], centerX, y, Graphics.HCENTER | Graphics.TOP);
                    y += font.lineHeight;
                }
                break;
            }

            case 4:
                g.drawImage(ghostImage, ghostX, ghostY, Graphics.HCENTER | Graphics.VCENTER);
                // Four 70-degree arcs, 90 degrees apart around the target and rotated 20 degrees
                // per frame, form a spinning ring. The ring is skipped when pathIndex is -2.
                if (pathIndex != -2) {
                    g.setColor(0x00FFFFFF);
                    int path = frame * 20;
                    for (int i = 0; i < 4; i++) {
                        path %= 360;
                        g.drawArc(targetX - 15, targetY - 15, 30, 30, path, 70);
                        path += 90;
                    }
                }
                break;
            case 5:
                g.drawImage(ghostImage, ghostX, ghostY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                g.drawImage(ghostImage, ghostX, ghostY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7: // 爆发
                // random.nextInt() % 2 yields -1, 0 or 1, so the burst image shakes by up to one
                // pixel from the second frame on.
                int burstX = random.nextInt() % 2;
                int burstY = random.nextInt() % 2;
                if (frame < 1) {
                    burstX = 0;
                    burstY = 0;
                }

                g.drawImage(burstImage, centerX + burstX, burstY, Graphics.HCENTER | Graphics.TOP);
                // Returns before the stage overlay, so in phase 7 the burst image is drawn on the
                // black fill from paint and nothing else.
                return;
        }

        // The overlay needs the loader's images. stageImage stays null until the loader's first
        // pass.
        if (stageImage != null && phase > 0) {
            // 绘制两侧的光线
            int index = random.nextInt() % 2;
            int x = (screenWidth - stageImage.getWidth()) >> 1;
            // index is -1, 0 or 1, so level * 3 + 1 + index picks one of the three frames of the
            // current level's group. For example, level 3 picks among images 9, 10 and 11 of the
            // 12.
            g.drawImage(rayLeft[level * 3 + 1 + index], 8 + x, 146, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rayRight[level * 3 + 1 + index], screenWidth - 8 - x, 146, Graphics.TOP | Graphics.RIGHT);

            int imageHeight = stageImage.getHeight();
            // Grey bars fill the margins to the left and right of the centred stage image.
            int offset = (screenWidth - stageImage.getWidth()) >> 1;
            g.setColor(0x004B4B4B);
            g.fillRect(0, 0, offset, imageHeight);
            g.fillRect(screenWidth - offset, 0, offset, imageHeight);

            g.drawImage(stageImage, centerX, 0, Graphics.HCENTER | Graphics.TOP);

            index = 0;
            g.drawImage(stageFrame, screenWidth - x - 5, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

            drawSideLights(g);
            // 显示闹钟
            if (phase == 3 || phase == 4) {
                // The alarm header blinks in phases 3 and 4: frame % 5 values 0 to 4 show header
                // image 1, 0, none, 0, 1.
                index = frame % 5;
                if (index != 2) {
                    if (index > 2) {
                        index = 4 - index;
                    }
                    g.drawImage(headerImages[1 - index], centerX, 4, Graphics.HCENTER | Graphics.TOP);
                }
            }
            drawCounter(g);

            // Fills from the bottom of the stage image down to the soft key bar on screens taller
            // than 128 pixels.
            if (screenHeight > 128) {
                drawGradientBar(g, imageHeight, screenHeight - softKeyOffset - imageHeight, 0x004B4B4B, 0x004B4B4B, 3);
            }
        }
    }

    /**
     * Copies the offscreen image to the screen one row at a time, shifting each of the 180 rows
     * horizontally by its own offset within -wobble..wobble. This makes the picture waver, and the
     * caller's clip is restored afterwards.
     */
    private void drawWobble(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int sy = 0;
        int x = (screenWidth - 160) >> 1;

        if (wobble < 0) {
            wobble = 0;
        }

        // Negative wobble was clamped to zero above, which keeps the modulus positive. The
        // starting offset can be anywhere in -wobble..wobble.
        int dx = random.nextInt() % (wobble + 1);
        for (int h = 0; h < 180; h++) {
            // Random walk of -3 to +3 pixels per row, clamped to plus or minus wobble, so
            // neighbouring rows shift by similar amounts.
            dx += random.nextInt() % 4;
            if (dx > wobble) {
                dx = wobble;
            }

            if (dx < -wobble) {
                dx = -wobble;
            }

            // A one-row clip lets each pass copy only row sy of the image at that row's horizontal
            // offset.
            g.setClip(0, sy, screenWidth, 1);
            g.drawImage(offscreenImage, x + dx, 0, Graphics.TOP | Graphics.LEFT);

            sy++;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);

    }

    /**
     * Number of one-pixel arcs stacked to make the rising ring band.
     */
    private static final int BEAM_THICKNESS = 32;

    /**
     * Draws a semicircular ring that grows from the beam origin at (centerX, 178) by 16 pixels per
     * frame and restarts each time it passes radius 200. Each restart is counted in phaseCounter,
     * and updateGame reads that counter and timeUp to leave phases 1 to 3.
     */
    private void drawRisingCircle(Graphics g) {
        if (phase > 4) {
            return;
        }
        // For example, frame 13 with phaseCounter 0 gives r = 208. That raises phaseCounter to 1,
        // so frame 14 gives r = 224 - 200 = 24.
        int r = frame * 16 - 200 * phaseCounter;
        if (r > 200) {
            phaseCounter++;
            switch (phase) {
                case 1:
                    // Phase 1 ends only at a ring restart after timerSeconds have passed since
                    // phaseStart. Earlier restarts replay sound 0.
                    if (System.currentTimeMillis() - phaseStart > timerSeconds * 1000) {
                        timeUp = true;
                    } else {
                        queueSound(SOUND_ONCE, 0);
                    }
                    break;
                case 2:
                    // Phase 2 ends once phaseCounter exceeds phaseLimits[1], so the restart that
                    // gets it there stays silent.
                    if (phaseCounter != phaseLimits[1] + 1) {
                        queueSound(SOUND_ONCE, 6);
                    }
                    break;
                default:
                    break;
            }
        }
        // updateGame increments frame before drawing, so frame 1 is the first frame drawn in each
        // phase, and it starts that phase's sound.
        if (frame == 1) {
            switch (phase) {
                case 1:
                    queueSound(SOUND_ONCE, 0);
                    break;
                case 2:
                    queueSound(SOUND_ONCE, 6);
                    break;
                case 3:
                    queueSound(SOUND_BACKGROUND, 1);
                    break;
                default:
                    break;
            }
        }
        // The colour runs from the current backdrop colour at r = 0 to full cyan at r = 200.
        // setBlendedColor clamps the index 200 - r to the range 0..200.
        setBlendedColor(g, 0x0000AEEF, g.getColor(), 200 - r, 200);
        for (int i = 0; i < BEAM_THICKNESS; i++) {
            // Each arc is shifted one more pixel down, which gives a band BEAM_THICKNESS pixels
            // thick.
            g.drawArc(centerX - r, 178 - r + i, r << 1, r << 1, 0, 180);
        }
    }

    /**
     * Draws the beam pattern from the origin (centerX, 178): upper half-circles of radius r, 2r
     * and 3r, and a vertical line from the top of the screen down to the inner arc. Two more lines
     * run from the upper sides to the inner arc at 60 degrees either side, using r / 2 and r * 866
     * / 1000 as r times the cosine and sine of 60 degrees.
     */
    private void drawBeams(Graphics g, int r) {
        g.setColor(0x00144864);
        int tr = 0;
        for (int i = 0; i < 3; i++) {
            tr += r;
            g.drawArc(centerX - tr, 178 - tr, tr << 1, tr << 1, 0, 180);
        }
        g.drawLine(centerX, 0, centerX, 178 - r);

        g.drawLine(centerX - 89, 24, centerX - r / 2, 178 - (r * 866) / 1000);

        g.drawLine(centerX + 89, 24, centerX + r / 2, 178 - (r * 866) / 1000);
    }

    /**
     * Backdrop colour by phase. Phase 5 fades from cyan to green over 44 frames, earlier phases
     * pulse from black to cyan and back every 20 frames, and later phases are solid green.
     */
    private void drawBackdrop(Graphics g) {
        if (phase == 5) {
            setBlendedColor(g, 0x0000AEEF, 0x0039B54A, frame, 44);
        } else if (phase < 5) {
            int c = frame % 20;
            if (c >= 10) {
                c = 20 - c;
            }
            setBlendedColor(g, 0x00000000, 0x0000AEEF, c, 10);
        } else {
            g.setColor(0x0039B54A);
        }

        // 填充背景
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Sets a colour index/steps of the way from c1 to c2 in each channel, with index clamped to
     * 0..steps. For example, black to 0x00AEEF at step 5 of 10 gives red 0, green 174 * 5 / 10 =
     * 87 and blue 239 * 5 / 10 = 119.
     */
    private static void setBlendedColor(Graphics g, int c1, int c2, int index, int steps) {
        if (index > steps) {
            index = steps;
        }

        if (index < 0) {
            index = 0;
        }
        int red = (c1 & 0x00FF0000) >> 16;
        int green = (c1 & 0x0000FF00) >> 8;
        int blue = (c1 & 0x000000FF) >> 0;
        int r = ((((c2 & 0x00FF0000) >> 16) - red) * index) / steps + red;
        int gr = ((((c2 & 0x0000FF00) >> 8) - green) * index) / steps + green;
        int b = ((((c2 & 0x000000FF) >> 0) - blue) * index) / steps + blue;
        g.setColor(r, gr, b);
    }

    /**
     * Draws 15 unlit light pairs at sideLightPositions, mirrored on both sides of the stage. It
     * then overlays litLightCount lit images, starting from entry 14 and working up the list.
     */
    private void drawSideLights(Graphics g) {
        int sideSpace = screenWidth - stageImage.getWidth();
        int x = sideSpace >> 1; // 边距

        for (int i = 0; i < 15; i++) {
            int px = sideLightPositions[i << 1];
            int py = sideLightPositions[(i << 1) + 1];
            g.drawImage(sideLightLeft, px + x, py, Graphics.TOP | Graphics.LEFT);
            g.drawImage(sideLightRight, screenWidth - x - px, py, Graphics.TOP | Graphics.RIGHT);
        }
        // Capped at 14, so at most entries 14 down to 1 are lit. A zero or negative count lights
        // none.
        if (litLightCount > 14) {
            litLightCount = 14;
        }
        for (int i = 0; i < litLightCount; i++) {
            int index = 14 - i;
            int px = sideLightPositions[index << 1];
            int py = sideLightPositions[(index << 1) + 1];
            // The group m = index / 5 picks the image pair: entries 10 to 14 use alarmImages 4 and
            // 5, entries 5 to 9 use 2 and 3, and entries 0 to 4 use 0 and 1. For example,
            // litLightCount 3 lights entries 14, 13 and 12 with pair 4 and 5.
            int m = index / 5;
            g.drawImage(alarmImages[m * 2], px + x, py, Graphics.TOP | Graphics.LEFT);
            g.drawImage(alarmImages[m * 2 + 1], screenWidth - x - px, py, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws counter as two digits on backing images (digitImages[10]) placed either side of
     * centerX at y = 178, tens on the left and units on the right.
     */
    private void drawCounter(Graphics g) {
        // 绘制倒计时
        g.drawImage(digitImages[10], centerX - 2, 178, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(digitImages[10], centerX + 2, 178, Graphics.TOP | Graphics.LEFT);

        int index = counter / 10;
        int index2 = counter % 10;
        // In phase 6 after frame 12 the digits blink: they are hidden when frame % 6 < 3, leaving
        // only the backing images.
        if (phase == 6 && frame > 12) {
            if (frame % 6 < 3) {
                return;
            }
        }
        // Half the size difference between a digit and its backing, used to centre each digit on
        // its backing both horizontally and vertically.
        int x = digitImages[0].getWidth() - digitImages[10].getWidth();
        x >>= 1;

        g.drawImage(digitImages[index], centerX - 2 + x, 178 - x, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(digitImages[index2], centerX + 2 - x, 178 - x, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills h pixels from y in bands of `step` rows, with rc = ceil(h / step) bands. Band i is
     * i/rc of the way from c1 to c2, so the last band stops one band short of c2; for example, h
     * 30 and step 3 give 10 bands, the last at 9/10.
     */
    private static void fillGradient(Graphics g, int y, int h, int c1, int c2, int step, int w, int x) {
        int rc = (h + step - 1) / step;

        int red = (c1 & 0x00FF0000) >> 16;
        int green = (c1 & 0x0000FF00) >> 8;
        int blue = (c1 & 0x000000FF) >> 0;

        int endRed = (c2 & 0x00FF0000) >> 16;
        int endGreen = (c2 & 0x0000FF00) >> 8;
        int endBlue = (c2 & 0x000000FF) >> 0;

        int r = 0, gr = 0, b = 0;
        for (int i = 0; i < rc; i++) {
            r = red + ((endRed - red) * i / rc);
            gr = green + ((endGreen - green) * i / rc);
            b = blue + ((endBlue - blue) * i / rc);

            g.setColor(r, gr, b);
            g.fillRect(x, y, w, step);
            y += step;
        }
    }

    /**
     * 每帧的时间步长（毫秒）
     */
    private static final int INTERVAL = 80;

    /**
     * 游戏循环。
     */
    public final void run() {
        // Entering the splash state loads the splash image before the first update.
        setState(STATE_SPLASH);
        while (state != STATE_EXIT) {
            long lastTime = System.currentTimeMillis();
            // Update, repaint and serviceRepaints keep logic and drawing in step: a frame's paint
            // completes before the next update runs.
            updateState();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - lastTime;
            try {
                // Sleeps for the rest of the 80 ms slot. An overlong frame still sleeps 5 ms, so
                // other threads such as the loader get time to run.
                if (elapsed >= INTERVAL) {
                    Thread.sleep(5);
                } else {
                    Thread.sleep(INTERVAL - elapsed);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached only after setState(STATE_EXIT) ends the loop.
        midlet.notifyDestroyed();
    }

    /**
     * Runs the handler for the current state, consumes the pending key, then carries out whichever
     * sound request was queued during the frame.
     */
    private void updateState() {
        switch (state) {
            case STATE_NONE:
                updateSplash();
                break;
            case STATE_SPLASH:
                updateIntro();
                break;
            case STATE_MENU:
            case STATE_LANGUAGE:
                updateMenu();
                break;
            case STATE_GAME_RUNNING:
                updateGame();
                break;
            case STATE_SETTINGS:
                updateSettings();
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                updateCredits();
                break;
        }

        // Consumes the key here so that each press is handled in exactly one update. keyPressed
        // overwrites keyAction only when it is -1 or the new key maps to an action.
        keyAction = -1;

        // 检查声音更改
        switch (pendingSound) {
            case SOUND_STOP:
                stopSound();
                break;
            case SOUND_ONCE:
                playOnce();
                break;
            case SOUND_BACKGROUND:
                playBackground();
                break;
            case SOUND_PLAY_LOOP:
                // SOUND_PLAY_LOOP uses soundMode as the loop count.
                playLoop(soundMode);
                break;
        }
        // Only the last request queued in a frame is played. Resetting here keeps it from
        // replaying on the next frame.
        pendingSound = SOUND_NOT_CHANGED;  // reset
    }

    /**
     * Edits three rows: row 0 is the ghost type 0 to 3 (3 means random), row 1 the timer 0 to 4 (4
     * means random), and row 2 the language 0 to 7. Up and down move cursorIndex within the rows;
     * left and right change the value within its range.
     */
    private void updateSettings() {
        byte oldSetLang = settings[2];
        switch (keyAction) {
            case KEY_RSK:
                setState(STATE_MENU);
                break;
            case KEY_UP:
                cursorIndex--;
                if (cursorIndex < 0) {
                    cursorIndex = 0;
                }
                break;
            case KEY_DOWN:
                cursorIndex++;
                if (cursorIndex > settings.length - 1) {
                    cursorIndex = settings.length - 1;
                }
                break;
            case KEY_LEFT:
                if (settings[cursorIndex] > 0) {
                    settings[cursorIndex]--;
                }
                break;
            case KEY_RIGHT:
                // Upper limit per row: 3 for the ghost type, timeOptions.length for the timer, and
                // the last language index for the language.
                int maxLength = 0;
                switch (cursorIndex) {
                    case 0:
                        maxLength = 3;
                        break;
                    case 1:
                        maxLength = timeOptions.length;
                        break;
                    case 2:
                        maxLength = languageNames.length - 1;
                        break;
                }
                if (settings[cursorIndex] < maxLength) {
                    settings[cursorIndex]++;
                }
                break;
        }
        // A language change takes effect at once by reloading the texts. saveSettings writes the
        // record on exit.
        if (oldSetLang != settings[2]) {
            languageIndex = settings[2];
            loadTexts();
        }
    }

    /**
     * Handler for STATE_NONE. Only the right soft key does anything, and it leads to the menu.
     */
    private void updateSplash() {
        switch (keyAction) {
            case KEY_RSK:
                setState(STATE_MENU);
                break;
        }
    }

    private static final long SPLASH_DURATION = 2000L;

    /**
     * Waits until drawSplash has stamped splashStart, then keeps the splash up for
     * SPLASH_DURATION. During that wait it loads settings and texts.
     */
    private void updateIntro() {
        if (splashStart != 0) {
            if ((System.currentTimeMillis() - splashStart) > SPLASH_DURATION) {
                // A saved record skips straight to the menu. Without one, the language list is
                // shown first.
                if (recordLoaded) {
                    setState(STATE_MENU);
                } else {
                    setState(STATE_LANGUAGE);
                }
            } else {
                // softKeyLabels is null until the first loadTexts, so this block runs once. It
                // reads the saved record, which may change languageIndex, before loading the
                // texts.
                if (softKeyLabels == null) {
                    loadSettings();
                    loadTexts();
                    try {
                        String url = midlet.getAppProperty("MIDlet-Get-More_URL");
                        // A value of "GMGL" is handled like a missing property, so moreGamesUrl
                        // stays null.
                        if ((url != null) && !url.equals("GMGL")) {
                            moreGamesUrl = url;
                            System.out.println("URL:" + moreGamesUrl);
                        }
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads the text resource for languageIndex, for example "/fr.dat" for index 1. It then
     * rebuilds softKeyLabels (exit at index 5, back at index 6) and the five choiceLabels for the
     * timer row; on IOException the previous texts and labels stay.
     */
    private void loadTexts() {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/" + languageCodes[languageIndex] + ".dat"));
            texts.load(dis);
            softKeyLabels = new String[]{"-", "-", "-", "-", "-", texts.exitLabel, texts.backLabel};
            choiceLabels = new String[]{texts.choiceOne, texts.choiceTwo, texts.choiceThree, texts.choiceFour, texts.choiceFive};
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the game by one frame. phase, frame and phaseCounter form a state machine, and each
     * phase resets frame, usually together with phaseCounter, when it hands over to the next.
     */
    private void updateGame() {
        frame++;
        switch (phase) // 游戏处理
        {
            case 0: // 加载
                if (frame == 1) {
                    queueSound(SOUND_ONCE, 5);
                }
                try {
                    // Adds 120 ms to each loading frame on top of the loop's 80 ms slot, which
                    // slows the loading animation.
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The bar is full after textLength * 3 / 2 frames. If the loader has not finished
                // by then, the animation restarts from frame 0 and waits another round.
                if (frame > textLength * 3 / 2) {
                    if (loaderDone) {
                        loader = null;

                        frame = 0;
                        phaseCounter = 0;
                        litLightCount = 0;
                        phase++;
                        phaseStart = System.currentTimeMillis();
                        timeUp = false;

                        // The beam arcs start at radius 44 and grow during phase 5.
                        sweep = 44;
                    } else {
                        frame = 0;
                    }
                }
                break;
            case 1: // 开始警报
                if (level > 0) {
                    // random.nextInt() % 3 is -2..2, so at level 1 between 1 and 5 side lights are
                    // lit.
                    litLightCount = level * 3 + random.nextInt() % 3;
                }
                // drawRisingCircle sets timeUp at the first ring restart after timerSeconds have
                // passed.
                if (timeUp) {
                    frame = 0;
                    phaseCounter = 0;
                    phase++;
                    font = UiConstants.font16;
                    counter = 10;
                    level = 1;
                }
                break;
            case 2: // 开始消息
                // The shake amplitude grows one pixel every three frames, while counter drops with
                // each ring restart: 10, 9, 8, 7.
                wobble = frame / 3;
                counter = 10 - phaseCounter;
                litLightCount = phaseCounter * 2;
                if (litLightCount > 7) {
                    litLightCount = 7;
                }
                litLightCount += random.nextInt() % 3;
                // With phaseLimits[1] = 3, the phase ends on the fourth ring restart.
                if (phaseCounter > phaseLimits[1]) {
                    frame = 0;
                    phaseCounter = 0;
                    phase++;
                    font = UiConstants.font20;
                    // Wrapped to 120 pixels for display in phase 3.
                    wrappedText = font.wrapText(texts.bodyText, 120);
                    font = UiConstants.defaultFont;
                    extraLines = font.wrapText(texts.footerText, 120);
                    level = 2;
                }
                break;
            case 3: // 开始幽灵出现
                litLightCount = 9 + random.nextInt() % 3;
                // The shake now shrinks from 10. drawWobble treats negative values as 0.
                wobble = 10 - frame / 4;
                // drawRisingCircle still advances phaseCounter here, so this phase lasts three
                // ring restarts.
                if (phaseCounter > 2) {
                    frame = 0;
                    phaseCounter = 0;
                    phase++;
                    font = UiConstants.font16;
                    level = 2;
                    // The ghost and the ring both start at (0, 0), and pathing begins toward
                    // waypoint 0.
                    ghostImage = ghostSprites[0];
                    ghostX = 0;
                    ghostY = 0;
                    targetX = 0;
                    targetY = 0;
                    arrived = false;
                    pathing = true;
                    queueSound(SOUND_ONCE, 2);
                    pathIndex = 0;
                    wobble = 0;
                }
                break;
            case 4: // 幽灵移动
                litLightCount = 10 + random.nextInt() % 2;
                // Images 3, 4 and 5 of ghostSprites animate the moving ghost.
                int ghostMove = frame % 3;
                ghostImage = ghostSprites[ghostMove + 3];
                counter = 4 + random.nextInt() % 2;
                // The ring moves half the remaining distance to the ghost each frame; when the
                // halved step is zero it has caught up. A pathIndex of -1 means the last waypoint
                // was reached, so phase 5 starts with pathIndex 1 and interpolates between
                // waypoints 1 and 2; otherwise the ghost sets off for the next waypoint.
                if (arrived) {
                    // 目标位置居中追赶
                    int gvx = (ghostX - targetX) >> 1;
                    int gvy = (ghostY - targetY) >> 1;
                    targetX += gvx;
                    targetY += gvy;
                    if (gvx == 0 && gvy == 0) {
                        arrived = false;
                        if (pathIndex != -1) {
                            pathing = true;
                            queueSound(SOUND_ONCE, 2);
                        } else {
                            pathIndex = 1;
                            phase++;
                            frame = 0;
                            queueSound(SOUND_ONCE, 2);
                        }
                    }
                }

                if (pathing) {
                    // The ghost halves its distance to the waypoint each frame. For example, from
                    // 10 pixels away it moves 5, 2, 1 and 1, then stops when the 1-pixel remainder
                    // gives a step of 0.
                    int dx = (pathData[pathIndex << 1] - ghostX) >> 1;
                    int dy = (pathData[(pathIndex << 1) + 1] - ghostY) >> 1;
                    ghostX += dx;
                    ghostY += dy;

                    if (dx == 0 && dy == 0) // 在路径点到达
                    {
                        // Waypoints 0, 1 and 2 are visited in order. Reaching waypoint 2 sets
                        // pathIndex to -1.
                        if (pathIndex < 2) {
                            pathing = false;
                            pathIndex++;
                        } else {
                            pathIndex = -1;
                            pathing = false;
                        }
                        arrived = true;
                    }
                }
                break;
            case 5: // 幽灵在地板上
                int gm = frame % 3;
                ghostImage = ghostSprites[gm + 3];
                sweep += 2;
                int deltaX, deltaY;
                // The ghost moves from waypoint 2 back toward waypoint 1 as sweep grows from 44 to
                // 89, because the fraction (sweep - 44) * 4 / 178 runs from 0 to about 1. For
                // example, sweep 66 gives 88/178, roughly halfway.
                deltaX = ((pathData[pathIndex << 1] - pathData[(pathIndex << 1) + 2]) * (sweep - 44) * 4) / 178;
                deltaY = ((pathData[(pathIndex << 1) + 1] - pathData[(pathIndex << 1) + 3]) * (sweep - 44) * 4) / 178;
                ghostX = pathData[(pathIndex << 1) + 2] + deltaX;
                ghostY = pathData[(pathIndex << 1) + 3] + deltaY;
                int drand = random.nextInt() % 2;
                // sweep * 4 / 178 is 1 for sweep 46 to 88 and 2 at sweep 89. The counter therefore
                // reads 1 to 3 and then 0 to 2, and the lit lights rise as it falls.
                counter = 3 - (sweep * 4) / 178 + drand;
                litLightCount = 14 - counter + (2 * drand);
                level = 1;
                // Clamps sweep at 89, half of the origin height 178, and starts phase 6.
                if (sweep > (178 / 2)) {
                    sweep = (178 / 2);
                    phase++;
                    level = 3;
                    frame = 0;
                }
                break;
            case 6: // 幽灵抓取者进入
                if (frame == 1) {
                    queueSound(SOUND_BACKGROUND, 3);
                }
                litLightCount = 11 + random.nextInt() % 4;
                // For the first 12 frames the counter flickers on every third frame. extra =
                // nextInt() % 4 is -3..3 and values below 2 count as 0, so it mostly shows 1 and
                // otherwise 3 or 4; from frame 12 on it shows 0.
                if (frame < 12) {
                    if (frame % 3 == 0) {
                        int extra = random.nextInt() % 4;
                        if (extra < 2) {
                            extra = 0;
                        }
                        counter = 1 + extra;
                    }
                } else {
                    counter = 0;
                }
                gm = frame % 3;
                ghostImage = ghostSprites[gm];
                if (frame <= 12) {
                    // Over 12 frames the ghost slides in a straight line from the current waypoint
                    // to (centerX, 178 - sweep), the top of the inner beam arc.
                    int dx = (pathData[pathIndex << 1] - centerX) * frame / 12;
                    int dy = (pathData[(pathIndex << 1) + 1] - 178 + (sweep)) * frame / 12;
                    ghostX = pathData[pathIndex << 1] - dx;
                    ghostY = pathData[(pathIndex << 1) + 1] - dy;
                }
                // Holds until frame 50, then starts the burst with the ghost type's sound and the
                // first burst frame.
                if (frame > 50) {
                    phase++;
                    frame = 0;
                    counter = 0;
                    phaseCounter = 0;
                    queueSound(SOUND_ONCE, getGhostSound());
                    burstWidth = screenWidth;
                    burstHeight = screenHeight;
                    burstImage = burstFrames[0];
                }
                break;
            case 7: // 爆发动画、关闭动画
                // frame stops at 2. Each update spent there adds to phaseCounter, and 30 of them
                // end the game.
                if (frame > 2) {
                    frame = 2;
                    phaseCounter++;
                }
                if (phaseCounter >= 30) {
                    burstWidth = burstWidth >> 1;
                    burstHeight = burstHeight >> 1;
                    setState(STATE_MENU);
                    return;
                }

                // Frames 1 and 2 show burstFrames 1 and 2. Entering the phase set frame 0's image.
                burstImage = burstFrames[frame];
                break;
        }
        // The right soft key leaves the game from any phase. setState then frees the images, and
        // the loader thread stops itself.
        switch (keyAction) {
            case KEY_RSK:
                setState(STATE_MENU);
                break;
        }
    }

    /**
     * Sound ids for ghost types 0, 1 and 2. Any other value uses type 0's sound.
     */
    private int getGhostSound() {
        switch(ghostType) {
            case 0: return 4;
            case 1: return 8;
            case 2: return 9;
            default: return 4;
        }
    }
    /**
     * Sound request for the current frame, one of the SOUND_ constants. SOUND_NOT_CHANGED (0)
     * means there is nothing to do.
     */
    private static int pendingSound = 0;

    /**
     * Resource number of the requested sound. createPlayer loads soundId + ".mp3".
     */
    private static int soundId = 0;

    /**
     * players slot that is currently in use, or -1 before any sound has started.
     */
    private static int playingIndex = -1;

    /** 循环播放次数 */
    private static int soundMode = 0;

    /**
     * Records a request for updateState to carry out at the end of the frame. A later call in the
     * same frame replaces an earlier one.
     */
    private static void queueSound(int mode, int id) {
        pendingSound = mode;
        soundId = id;
    }

    private static final int SOUND_STOP = -1;

    private static final int SOUND_ONCE = 1;

    private static final int SOUND_BACKGROUND = 2;

    private static final int SOUND_PLAY_LOOP = 3;

    private static final int SOUND_NOT_CHANGED = 0;

    /**
     * Name of the RMS record store that holds the 3-byte settings array as record 1.
     */
    private static final String STORE_NAME = "GHOST_SENSOR";

    /**
     * Phase 2 ends when phaseCounter exceeds phaseLimits[1].
     */
    public static int[] phaseLimits = {3, 3};

    /**
     * Length of the phase 1 alarm in seconds, taken from timeOptions or drawn at random between 21
     * and 59.
     */
    private int timerSeconds = 0;

    /**
     * Start time of phase 1, used for the timer check.
     */
    private long phaseStart = 0L;

    private boolean timeUp = false;

    /**
     * True once a valid settings record has been read. It decides whether the language list
     * appears after the splash.
     */
    public static boolean recordLoaded = false;

    /**
     * Opens the store without creating it. If the store is missing or record 1 is not exactly 3
     * bytes, the default zeroed settings stay and recordLoaded stays false; a valid record
     * replaces settings and selects its language.
     */
    private void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] data = store.getRecord(1);
            if (data.length != 3) {
                return;
            }
            if (data.length >= 1) {
                settings = data;
                languageIndex = settings[2];
            } else {
                languageIndex = data[0];
            }
            recordLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the store if needed. It adds the record on the first save and overwrites record 1
     * after that, so the store holds a single record.
     */
    private void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);

            byte[] data = this.settings;
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles both the main menu and the language list, which share selectedIndex, scrollOffset
     * and the drawMenu layout.
     */
    private void updateMenu() {
        switch (keyAction) {
            case KEY_ENTER:
            case KEY_LSK:
                // On the menu, the selected row's target comes from menuActions. On the language
                // screen, selectedIndex indexes languageNames, so it becomes the language; leaving
                // STATE_LANGUAGE then saves the settings in setState.
                if (state != STATE_LANGUAGE) {
                    setState(menuActions[selectedIndex]);
                } else {
                    languageIndex = selectedIndex;
                    settings[2] = languageIndex;
                    loadTexts();
                    setState(STATE_MENU);
                }
                break;
            case KEY_UP:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex < scrollOffset) {
                    scrollOffset = selectedIndex;
                }
                break;
            case KEY_DOWN:
                selectedIndex++;
                if (selectedIndex > menuItems.length - 1) {
                    // Cast back to byte because selectedIndex is a byte.
                    selectedIndex = (byte) (menuItems.length - 1);
                }
                // Scrolls so that the selection becomes the last visible row. For example, with 4
                // visible rows, moving to index 4 sets scrollOffset to 1.
                if ((selectedIndex >= scrollOffset + visibleRows - 1)) {
                    scrollOffset = selectedIndex - visibleRows + 1;
                }
                break;
        }
        if (state == STATE_LANGUAGE) {
            // The title follows the highlighted language, so it reads "Language" in that language.
            subtitle = languageTitles[selectedIndex];
        }
    }

    /**
     * Works in three steps: it releases the resources of the state being left, resets the shared
     * list fields, then sets up the new state. The final block recomputes the list layout from
     * menuItems.
     */
    private void setState(int ns) {
        switch (state) {
            // Leaving the splash loads the menu assets once: the background, the two arrows, the
            // two button images, and lineSpacing from font16's line height.
            case STATE_SPLASH:
                splashImage = null;
                backgroundImage = loadImage("/background.png");
                font = UiConstants.font16;
                lineSpacing = font.lineHeight + 4;
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowImages[i] = loadImage("/arrow" + i + ".png");
                }
                for (int i = 0; i < buttonImages.length; i++) {
                    buttonImages[i] = loadImage("/but_" + (i + 1) + ".png");
                }
                break;
            // Drops the references to game images so that System.gc below can reclaim them. The
            // loader thread stops itself when it sees the state change.
            case STATE_GAME_RUNNING:
                stageImage = null;
                stageFrame = null;
                burstImage = null;
                ghostImage = null;

                if (digitImages != null) {
                    for (int i = 0; i < digitImages.length; i++) {
                        digitImages[i] = null;
                    }
                    digitImages = null;
                }
                if (headerImages != null) {
                    for (int i = 0; i < headerImages.length; i++) {
                        headerImages[i] = null;
                    }
                    headerImages = null;
                }
                if (ghostSprites != null) {
                    for (int i = 0; i < ghostSprites.length; i++) {
                        ghostSprites[i] = null;
                    }
                    ghostSprites = null;
                }
                if (burstFrames != null) {
                    for (int i = 0; i < burstFrames.length; i++) {
                        burstFrames[i] = null;
                    }
                    burstFrames = null;
                }
                if (rayLeft != null) {
                    for (int i = 0; i < rayLeft.length; i++) {
                        rayLeft[i] = null;
                        rayRight[i] = null;
                    }
                    rayLeft = null;
                    rayRight = null;
                }
                sideLightLeft = null;
                sideLightRight = null;
                if (alarmImages != null) {
                    for (int i = 0; i < alarmImages.length; i++) {
                        alarmImages[i] = null;
                    }
                }
                break;
            case STATE_SETTINGS:
                for (int i = 0; i < previewImages.length; i++) {
                    previewImages[i] = null;
                }
                previewImages = null;
                break;
            case STATE_LANGUAGE:
                saveSettings();
                break;
        }
        previousState = state;
        // Every transition stops sound and vibration and clears the list position, the subtitle,
        // the auto-scroll flag and the soft keys.
        stopSound();
        System.gc();

        selectedIndex = 0;
        scrollOffset = 0;
        subtitle = null;
        scrolling = false;
        Display.getDisplay(midlet).vibrate(0);
        setSoftLabels(-1, -1);
        // The state must change before the set-up below, because the loader thread and the run
        // loop both test it.
        state = ns;

        switch (state) {
            // STATE_GML opens moreGamesUrl and then exits at once through a nested
            // setState(STATE_EXIT).
            case STATE_GML:
                try {
                    midlet.platformRequest(moreGamesUrl);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                setState(STATE_EXIT);
                break;
            case STATE_EXIT:
                // Exit saves the settings. The run loop then sees STATE_EXIT and calls
                // notifyDestroyed.
                saveSettings();
                break;
            case STATE_SPLASH:
                splashImage = loadImage("/splash.png");
                break;
            case STATE_MENU:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/background.png");
                }
                subtitle = null;
                // The "More Games" entry appears only when a URL was read from the app properties.
                // menuActions stays parallel to menuItems in both cases.
                if (moreGamesUrl == null) {
                    menuItems = new String[]{texts.menuStart, texts.menuSettings, texts.menuHelp, texts.menuCredits, texts.exitLabel};
                    menuActions = new int[]{STATE_GAME_RUNNING, STATE_SETTINGS, STATE_HELP, STATE_ABOUT, STATE_EXIT};
                } else {
                    menuItems = new String[]{texts.menuStart, texts.menuSettings, texts.menuHelp, texts.menuCredits, moreGamesLabels[languageIndex], texts.exitLabel};
                    menuActions = new int[]{STATE_GAME_RUNNING, STATE_SETTINGS, STATE_HELP, STATE_ABOUT, STATE_GML, STATE_EXIT};
                }
                setSoftLabels(-1, -1);
                break;
            case STATE_GAME_RUNNING: {
                backgroundImage = null;
                // A settings[0] value of 3 means random: nextInt() % 3 is -2..2 and the sign is
                // dropped, which gives 0 to 2.
                if (settings[0] != 3) {
                    ghostType = settings[0];
                } else {
                    ghostType = random.nextInt() % 3;
                    if (ghostType < 0) {
                        ghostType = -ghostType;
                    }
                }
                frame = 0;
                phaseCounter = 0;
                loaderDone = false;
                // 在后台线程中逐步加载游戏图像
                loader = new Runnable() {
                    // Loads one resource per pass through stages 0 to 6 (count), with index
                    // counting within a stage; setting step moves on to the next stage at index 0.
                    // The pass where index reaches a stage's array length allocates the next
                    // stage's array; for example, stage 1 loads dig-0 to dig-10 and creates
                    // headerImages at index 11.
                    public void run() {
                        int count = 0;
                        int index = 0;
                        int step = 1;
                        while (!loaderDone) {
                            // Stops early if the player leaves the game while loading is still in
                            // progress.
                            if (state != STATE_GAME_RUNNING) {
                                return;
                            }
                            try {
                                switch (count) {
                                    case 0:
                                        stageImage = loadImage("/bg.png");
                                        stageFrame = loadImage("/power.png");
                                        step = 1;
                                        digitImages = new Image[11];
                                        break;
                                    case 1:
                                        if (index == 11) {
                                            step = 1;
                                            headerImages = new Image[2];
                                        } else {
                                            digitImages[index] = loadImage("/dig-" + index + ".png");
                                        }
                                        break;
                                    case 2:
                                        if (index == 2) {
                                            step = 1;
                                            ghostSprites = new Image[6];
                                        } else {
                                            headerImages[index] = loadImage("/alarm-" + (index + 1) + ".png");
                                        }
                                        break;
                                    case 3:
                                        if (index == 6) {
                                            step = 1;
                                            burstFrames = new Image[3];
                                        } else {
                                            ghostSprites[index] = loadImage("/Ghost-Anim-" + (index + 1) + ".png");
                                        }
                                        break;
                                    case 4:
                                        if (index == 3) {
                                            step = 1;
                                            rayLeft = new Image[12];
                                            rayRight = new Image[12];
                                        } else {
                                            burstFrames[index] = loadImage("/ghost-" + ghostType + "-" + (index + 1) + ".png");
                                        }
                                        break;
                                    case 5:
                                        if (index == 12) {
                                            step = 1;
                                        } else {
                                            int rayLevel = index / 3 + 1;
                                            int rayFrame = index % 3 + 1;
                                            rayLeft[index] = loadImage("/ray-" + rayLevel + "-" + rayFrame + ".png");
                                            // The first three ray frames (level 1) use one image
                                            // for both sides. The other levels load separate
                                            // right-hand images.
                                            if (index < 3) {
                                                rayRight[index] = rayLeft[index];
                                            } else {
                                                rayRight[index] = loadImage("/ray-r-" + rayLevel + "-" + rayFrame + ".png");
                                            }
                                        }
                                        break;
                                    case 6:
                                        sideLightLeft = loadImage("/alarmB.png");
                                        sideLightRight = loadImage("/alarmB1.png");

                                        for (int i = 0; i < alarmImages.length; i++) {
                                            alarmImages[i] = loadImage("/alarm_" + i + ".png");
                                        }
                                        step = 1;
                                        break;
                                    default:
                                        // Once stage 6 is done, every image is loaded, and
                                        // loaderDone lets phase 0 move on.
                                        loaderDone = true;
                                        break;
                                }
                            } catch (Exception ex) {
                                // A failure also sets loaderDone, so the game continues with
                                // whatever images were loaded.
                                loaderDone = true;
                                logError(ex);
                            }
                            if (step != 0) {
                                count++;
                                index = 0;
                                step = 0;
                            } else {
                                index++;
                            }
                            try {
                                // The 10 ms pause between passes leaves time for the game thread.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                Thread loaderThread = new Thread(loader);
                loaderThread.start();
                frame = 0;
                phaseCounter = 0;
                phase = 0;
                level = 0;
                counter = 0;

                font = UiConstants.font20;
                // The intro text is wrapped to the screen width minus 10. Its character count sets
                // how long phase 0 lasts.
                wrappedText = font.wrapText(texts.introText, screenWidth - 10);

                textLength = texts.introText.length();
                barWidth = screenWidth * 2 / 3;

                if (settings[1] == timeOptions.length) {
                    // nextInt() % 20 is -19..19, so a random timer lasts between 21 and 59
                    // seconds.
                    timerSeconds = 20 + (random.nextInt() % 20) + 20;
                } else {
                    timerSeconds = timeOptions[settings[1]];
                }
            }
            break;
            case STATE_HELP:
            case STATE_ABOUT:
                subtitle = texts.menuCredits;
                menuItems = new String[1];
                switch (state) {
                    case STATE_HELP:
                        // Joins the text parts with "^^", "<b>" and "<b/>" markers, which LineFont
                        // handles when wrapping and drawing.
                        menuItems[0] = texts.helpPart1 + "^^" + "<b>" + texts.helpPart2 + "<b/>" + "^^" + texts.helpPart3 +
                                "^^" + "<b>" + texts.helpPart4 + "<b/>" + "^^" + texts.helpPart5;
                        break;
                    case STATE_ABOUT:
                        // Only the about screen scrolls by itself. The help screen scrolls with
                        // the keys.
                        scrolling = true;
                        menuItems[0] = "<b>" + texts.aboutPart1 + "<b/>^^" + texts.aboutPart2 +
                                "^^" + texts.aboutPart3 + "^^" +
                                texts.aboutPart4 +
                                "^^" + texts.aboutPart5 + "^^" +
                                "<b>" + texts.aboutPart6 + "<b/>^^" + texts.aboutPart7 +
                                "^^" + texts.aboutPart8;
                        break;
                }
                wrappedText = UiConstants.font12.wrapText(menuItems[0], screenWidth - 10);
                // The text window lies between a 35-pixel top margin and a 25-pixel bottom margin,
                // which is 148 pixels on the 208-pixel screen.
                scrollHeight = screenHeight - 35 - 25;
                visibleLineCount = scrollHeight / UiConstants.font12.lineHeight;
                scrollIndex = 0;

                if (scrolling) {
                    scrollPixel = -scrollHeight;
                    // For example, 40 lines of 12 pixels give 480 / 160 = 3 pixels per tick.
                    scrollStep = (wrappedText.length * UiConstants.font12.lineHeight) / 160;
                }

                setSoftLabels(-1, 6);
                break;
            case STATE_SETTINGS:
                previewImages = new Image[4];
                for (int i = 0; i < previewImages.length; i++) {
                    previewImages[i] = loadImage("/ghostPre" + i + ".png");
                }
                // The layout uses the first preview's size for all four previews.
                previewWidth = previewImages[0].getWidth();
                previewHeight = previewImages[0].getHeight();

                cursorIndex = 0;
                setSoftLabels(-1, 6);
                break;
            case STATE_LANGUAGE:
                subtitle = languageTitles[0];
                menuItems = languageNames;
                setSoftLabels(-1, -1);
                break;
        }
        // menuItems is static and persists, so this relayout runs after any transition once
        // menuItems has been set.
        if (menuItems != null) {
            font = UiConstants.defaultFont;
            wrappedLines = new String[menuItems.length][];

            // Buttons are sized for the widest item in font16 plus 12, because the selected row is
            // drawn in font16.
            menuBoxWidth = maxWidth(menuItems, UiConstants.font16, false) + 12;

            for (int i = 0; i < menuItems.length; i++) {
                wrappedLines[i] = font.wrapText(menuItems[i], screenWidth - 20);
            }

            if (subtitle != null) {
                listHeight = screenHeight - lineSpacing - 25 - 20;
            } else {
                listHeight = screenHeight - 25 - 20;
            }

            // For example, listHeight 163 (no subtitle) with lineSpacing 20 gives 163 / 32 = 5
            // rows.
            visibleRows = listHeight / (lineSpacing + 12);
        }
    }

    /**
     * Measures the widest string, with LineFont's extra spacing set as requested during the
     * measurement and turned off again afterwards.
     */
    private static int maxWidth(String[] items, LineFont ft, boolean extraSpacing) {
        int max = 0;
        LineFont.setExtraSpacing(extraSpacing);
        for (int i = 0; i < items.length; i++) {
            int width = ft.stringWidth(items[i]);
            if (width > max) {
                max = width;
            }
        }
        LineFont.setExtraSpacing(false);
        return max;
    }

    /**
     * Draws the help or about text inside a clipped window below the background. Help shows a
     * scroll bar and starts at scrollIndex; about centres the lines and offsets them by
     * scrollPixel.
     */
    private void drawCredits(Graphics g) {
        int x = 0, y = 0, w = screenWidth, h = screenHeight;

        if (backgroundImage != null) {
            g.drawImage(backgroundImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }

        font = UiConstants.font12;
        h = scrollHeight;

        h += 5 * 2;

        int scrollBarWidth = 0;
        // The scroll bar appears in manual mode only, and only when the text is longer than the
        // window.
        if (visibleLineCount < wrappedText.length && !scrolling) {
            scrollBarWidth = 4;
            g.setColor(0x00FFFFFF);
            g.drawRect(w - 4 - 2, 30, scrollBarWidth, h - 8 - 3);
            int sh = h - 8 - 3 - 4;
            // The thumb length is proportional to the visible share, with a minimum of 5. For
            // example, a 143-pixel track with 12 of 60 lines visible gives 28 pixels.
            int size = sh * visibleLineCount / wrappedText.length;
            if (size < 5) {
                size = 5;
            }
            // The thumb offset maps scrollIndex from 0..(lines - visible) onto 0..(track - thumb).
            int off = scrollIndex * (sh - size) / (wrappedText.length - visibleLineCount);
            g.drawLine(w - 4, 32 + off, w - 4, 32 + off + size);
        }

        g.setColor(0x00FFFFFF);
        x = 0;
        y = 31;
        h = 0;
        font = UiConstants.font12;
        g.setClip(3, 31, screenWidth - 9, scrollHeight);
        font.beginHighlight(0x00E71414);
        int extra = 0;
        int start = 0;
        int align = Graphics.LEFT | Graphics.TOP;
        int ofs = 3;
        if (scrolling) {
            scrollIndex = scrollPixel / font.lineHeight;
            h = scrollPixel % font.lineHeight;

            // Two extra lines cover the partly visible lines at the top and bottom.
            extra = 2;
            align = Graphics.HCENTER | Graphics.TOP;
            ofs = (screenWidth >> 1);

            if (scrollIndex < 0) {
                start = (scrollIndex);
            }
        }
        for (int i = start; i < wrappedText.length && i < scrollIndex + visibleLineCount + extra; i++) {
            if (i >= 0) {
                // Lines above the window are not drawn, but their lengths go to skipColorChars so
                // LineFont accounts for the text before the first drawn line. A line ending with
                // "-" passes two fewer characters.
                if (i < scrollIndex) {
                    if (wrappedText[i].endsWith("-")) {
                        font.skipColorChars(wrappedText[i].length() - 2);
                    } else {
                        font.skipColorChars(wrappedText[i].length());
                    }

                    continue;
                }
                font.drawString(wrappedText[i], ofs, y - h, align);
            }
            y += font.lineHeight;
        }
        font.endHighlight();
    }

    /**
     * Moves the help or about text. The auto-scrolling screen advances by time, and the help
     * screen follows the keys with a clamp to the valid range.
     */
    private void updateCredits() {
        if (scrolling) {
            if (keyAction == KEY_RSK) {
                setState(STATE_MENU);
            }
            // Advances scrollStep pixels per 100 ms and carries the extra delay into scrollStart
            // to keep the average rate. Once the whole text has passed, it restarts from below the
            // window.
            if (scrollPixel < (wrappedText.length * UiConstants.font12.lineHeight)) {
                if (scrollStart == 0L) {
                    scrollStart = System.currentTimeMillis();
                } else {
                    long current = System.currentTimeMillis();
                    long delta = current - scrollStart;
                    if (delta > 100L) {
                        scrollPixel += scrollStep;
                        scrollStart = current - (delta - 100L);
                    }
                }
            } else {
                scrollPixel = -scrollHeight;
            }
            return;
        }
        // A fresh press acts at once. While no new press arrives, a held key (lastAction) repeats
        // on every third update.
        if (keyAction != -1) {
            switch (keyAction) {
                case KEY_RSK:
                    setState(previousState);
                    break;
                case KEY_UP:
                    scrollIndex--; // 向上滚动
                    break;
                case KEY_DOWN:
                    scrollIndex++; // 向下滚动
                    break;
            }
        } else {
            if (scrollTicks == 0) {
                switch (lastAction) {
                    case KEY_RSK:
                        setState(previousState);
                        break;
                    case KEY_UP:
                        scrollIndex--; // 向上滚动
                        break;
                    case KEY_DOWN:
                        scrollIndex++; // 向下滚动
                        break;
                }
            }
        }

        // 对状态变量进行健全性检查
        if (wrappedText.length < visibleLineCount) {
            scrollIndex = 0;
        }

        // Clamps to the last full page; for example, 60 lines with 12 visible give a maximum of
        // 48. Together with the next check, a short text stays at 0.
        if (scrollIndex >= wrappedText.length - visibleLineCount) {
            scrollIndex = wrappedText.length - visibleLineCount;
        }

        if (scrollIndex < 0) {
            scrollIndex = 0;
        }

        // scrollTicks cycles through 0, 1, 2.
        scrollTicks++;
        scrollTicks %= 3;
    }

    /**
     * 从指定文件创建图像。
     */
    private Image loadImage(String path) {
        // Loads a resource image, adding a leading "/" when it is missing. It returns null and
        // logs if the path is null or loading fails.
        if (path == null) {
            return null;
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("load image " + path + " failure!");
            logError(e);
            return null;
        }
    }

    /**
     * 设置屏幕底部左右软键字符。
     */
    private void setSoftLabels(int left, int right) {
        // Does nothing before the texts are loaded. Otherwise it stores both indexes and reserves
        // a 20-pixel bottom bar whenever either label is shown.
        if (softKeyLabels == null) {
            return;
        }
        leftSoftIndex = left;
        rightSoftIndex = right;
        // 根据实际情况更新软键盘偏移量
        if (leftSoftIndex == -1 && rightSoftIndex == -1) {
            softKeyOffset = 0;
        } else {
            softKeyOffset = 20;
        }
    }

    // 菜单项位置和尺寸
    private int lineSpacing = 0;

    // 游戏状态
    private int state = 0;
    // 游戏对象图像
    private Image splashImage = null;

    /**
     * Highlighted row of the current list. It is a byte, and on the language screen it doubles as
     * the language index.
     */
    private byte selectedIndex = 0;

    private Image backgroundImage = null;

    /**
     * Stage picture, loaded by the loader thread and released when the game ends.
     */
    private Image stageImage = null;

    private Image stageFrame = null;

    // 闹钟图像
    private Image[] headerImages = null;

    /**
     * Six ghost frames: images 0 to 2 are used in phase 6 and images 3 to 5 while the ghost moves.
     */
    private Image[] ghostSprites = null;

    /**
     * Three burst frames for the chosen ghost type, shown by index in phase 7.
     */
    private Image[] burstFrames = null;

    private Image burstImage = null;

    private Image ghostImage = null;

    /**
     * Selects the ray image group (0 to 3) and sets the side light level. Phases set it to 1, 2 or
     * 3 as the alarm rises.
     */
    private int level = 0;

    // 设备屏幕属性
    private int screenWidth;

    private int screenHeight;

    private int centerX;

    private int centerY;

    // 设置图像
    private Image[] previewImages = null;

    /**
     * Size of the first settings preview, used to lay out all four.
     */
    private int previewWidth = 0;

    private int previewHeight = 0;

    // 菜单项的图像
    private Image[] buttonImages = new Image[2];

    // 底部软键
    public static String[] softKeyLabels = null;

    /**
     * Action of the latest key press not yet handled, or -1 once updateState has consumed it.
     */
    public int keyAction;

    /**
     * Action of the latest key release.
     */
    public int releaseAction;

    /**
     * Action of the key still held down, cleared when that key is released. updateCredits uses it
     * for auto-repeat.
     */
    public int lastAction;

    // 键动作
    private static final int KEY_NONE = 0;

    private static final int KEY_LSK = 1;

    private static final int KEY_RSK = 2;

    private static final int KEY_UP = 3;

    private static final int KEY_DOWN = 4;

    private static final int KEY_LEFT = 5;

    private static final int KEY_RIGHT = 6;

    private static final int KEY_ENTER = 7;

    private static final int KEY_STAR_ACT = 8;

    private static final int KEY_POUND_ACT = 9;

    /**
     * Digit keys map to KEY_NUM_BASE + digit, that is 10 to 19, unless mapKey turns them into
     * directions.
     */
    private static final int KEY_NUM_BASE = 10;

    private static final int KEY_CLEAR = 20;

    // 游戏状态
    private static final int STATE_NONE = 0;

    private static final int STATE_SPLASH = 1;

    private static final int STATE_MENU = 2;

    private static final int STATE_GAME_RUNNING = 10;

    private static final int STATE_SETTINGS = 11;

    private static final int STATE_HELP = 12;

    private static final int STATE_ABOUT = 20;

    private static final int STATE_LANGUAGE = 23;

    /**
     * Pseudo-states handled inside setState: STATE_GML opens the more-games link, and STATE_EXIT
     * ends the run loop.
     */
    private static final int STATE_GML = -99;

    private static final int STATE_EXIT = -1;

    /**
     * Index of the only player slot.
     */
    private static final int TRACK_1 = 0;

    /** 设置：幽灵类型、计时器、语言 */
    private byte[] settings = new byte[3];

    /** 计时器模式字符串 */
    private String[] timerModeNames = {"Default(20)", "Random"};

    /**
     * Five labels for the timer row: one for each of the four timeOptions and a last one for index
     * 4. drawSettings shows timerModeNames[1] instead of that last label.
     */
    public static String[] choiceLabels = null;

    /**
     * Timer lengths in seconds for settings[1] values 0 to 3.
     */
    public static final int[] timeOptions = {5, 15, 30, 60};

    /**
     * Link opened by the "More Games" item. When it is null, the item is left out of the menu.
     */
    public static String moreGamesUrl = null;

    /**
     * Set by the loader thread when it finishes or fails, and read by phase 0 on the game thread.
     */
    private boolean loaderDone;

    /**
     * dig-0 to dig-9 for the digits, plus index 10 as the backing image.
     */
    private Image[] digitImages = null;

    /**
     * Twelve ray images, four levels of three frames, indexed as level * 3 + frame.
     */
    private Image[] rayLeft = null;

    private Image[] rayRight = null;

    private Image sideLightLeft = null;

    private Image sideLightRight = null;

    /**
     * Character count of the intro text, which scales the duration of phase 0 and its progress
     * bar.
     */
    private int textLength = 0;

    /**
     * Game phase 0 to 7: loading, alarm, countdown message, ghost appearing, ghost path, floor
     * sweep, capture and burst.
     */
    private int phase = 0;

    /**
     * Frames since the current phase began. updateGame increments it first, so the first frame
     * drawn in a phase is frame 1.
     */
    private int frame = 0;

    /**
     * Current waypoint in pathData. It is -1 after the last waypoint of phase 4 and 1 during
     * phases 5 and 6.
     */
    private int pathIndex = 0;

    /**
     * Font currently used for drawing and wrapping. Many methods switch it, so each sets it before
     * use.
     */
    private LineFont font = null;

    /**
     * True on the auto-scrolling about screen, and cleared on every state change.
     */
    private boolean scrolling;

    /**
     * Chooses between actions mapped through getGameAction (with the digit fallbacks) and the raw
     * digit, star and pound actions.
     */
    public boolean useGameActions = true;

    /**
     * Three pairs of lit side-light images, left and right, chosen by the light's group.
     */
    private Image[] alarmImages = new Image[6];

    private void logError(Exception e) {
        e.printStackTrace();
    }

    /**
     * Stores the mapped action for the next update. A key that maps to KEY_NONE does not overwrite
     * a pending action.
     */
    public final void keyPressed(int keyCode) {
        try {
            int action = mapKey(keyCode);

            if (keyAction == -1 || action != KEY_NONE) {
                keyAction = action;
                lastAction = action;
            }
        } catch(RuntimeException e) {
            logError(e);
        }
    }

    /**
     * Clears lastAction when the key being released is the one held, which stops the scroll
     * auto-repeat.
     */
    public final void keyReleased(int keyCode) {
        try {
            int action = mapKey(keyCode);

            if (releaseAction == -1 || action != KEY_NONE) {
                releaseAction = action;
                if (lastAction == action) {
                    lastAction = -1;
                }
            }
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    /**
     * 将键码转换为键动作。
     */
    private int mapKey(int keyCode) {
        // 移动功能的映射键
        int action;

        // The soft keys and the clear key are matched by raw key code before the game actions are
        // consulted.
        if (keyCode == -6 || keyCode == 6) {
            return KEY_LSK;
        } else if (keyCode == -8) {
            return KEY_CLEAR;
        } else if (keyCode == -7 || keyCode == 7) {
            return KEY_RSK;
        }

        switch (getGameAction(keyCode)) {
            case UP:
                action = KEY_UP;
                break;
            case DOWN:
                action = KEY_DOWN;
                break;
            case LEFT:
                action = KEY_LEFT;
                break;
            case RIGHT:
                action = KEY_RIGHT;
                break;
            case FIRE:
                action = KEY_ENTER;
                break;
            default:
                action = KEY_NONE;
                break;
        }

        // 没有游戏动作时根据数字键映射
        if (action == KEY_NONE) {
            // Without a game action, digits 2, 8, 4, 6 and 5 act as up, down, left, right and
            // select. Other digits keep their KEY_NUM_BASE value.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                action = KEY_NUM_BASE + (keyCode - KEY_NUM0);

                if (action == KEY_NUM_BASE + 2) {
                    action = KEY_UP;
                }

                if (action == KEY_NUM_BASE + 8) {
                    action = KEY_DOWN;
                }

                if (action == KEY_NUM_BASE + 4) {
                    action = KEY_LEFT;
                }
                if (action == KEY_NUM_BASE + 6) {
                    action = KEY_RIGHT;
                }
                if (action == KEY_NUM_BASE + 5) {
                    action = KEY_ENTER;
                }
            } else if (keyCode == KEY_STAR) {
                action = KEY_STAR_ACT;
            } else if (keyCode == KEY_POUND) {
                action = KEY_POUND_ACT;
            }
        }

        // 不经游戏动作映射的原始键值
        int rawAction = action;
        // rawAction keeps digits, star and pound unmapped, for use when useGameActions is false.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            rawAction = KEY_NUM_BASE + (keyCode - KEY_NUM0);
        } else if (keyCode == KEY_STAR) {
            rawAction = KEY_STAR_ACT;
        } else if (keyCode == KEY_POUND) {
            rawAction = KEY_POUND_ACT;
        }
        if (useGameActions) {
            return action;
        } else {
            return rawAction;
        }
    }

    /**
     * Replaces the player in a slot with a new one for soundId + ".mp3" as MPEG audio, stopping
     * any old player first. Errors are logged and leave the slot unchanged.
     */
    private void createPlayer(int index) {
        try {
            // 创建提供的音频剪辑的播放器
            if (players[index] != null) {
                players[index].stop();
            }
            players[index] = Manager.createPlayer(midlet.getClass().getResourceAsStream(soundId + ".mp3"), "audio/mpeg");
        } catch (MediaException e) {
            logError(e);
        } catch (IOException e) {
            logError(e);
        }
    }

    /**
     * Stops and closes the player in playingIndex to release its media resources, then empties the
     * slot.
     */
    private void stopPlayer() {
        if (players == null) {
            return;
        }
        try {
            if (players[playingIndex] != null) {
                players[playingIndex].stop();

                // 释放关联的多媒体资源
                players[playingIndex].close();
            }
        } catch (Exception e) {
            logError(e);
        }
        players[playingIndex] = null;
    }

    private void playOnce() {
        playLoop(1);
    }

    /**
     * Stops vibration, then vibrates for 1 second with sound 6 or 3 seconds with sound 4. It stops
     * the current sound, creates a player if the slot is empty, and plays it count times; count 1
     * plays once and -1 loops without end.
     */
    private void playLoop(int count) {
        Display.getDisplay(midlet).vibrate(0);
        if (soundId == 6) {
            Display.getDisplay(midlet).vibrate(1000);
        }
        if (soundId == 4) {
            Display.getDisplay(midlet).vibrate(3000);
        }
        // 停止之前的播放
        stopSound();

        playingIndex = TRACK_1;

        if (players[TRACK_1] == null) {
            createPlayer(TRACK_1);
        }

        try {
            if (players[TRACK_1] != null) {
                players[TRACK_1].setLoopCount(count);
                players[TRACK_1].start();
            }
        } catch (MediaException e) {
            logError(e);
        }
    }

    private void playBackground() {
        startBackgroundLoop();
    }

    private void startBackgroundLoop() {
        playLoop(-1);
    }

    /**
     * Does nothing before the first sound (playingIndex -1). Otherwise it releases the playing
     * player through stopPlayer.
     */
    private void stopSound() {
        if (players == null) {
            return;
        }
        try {
            if (playingIndex == -1) {
                return;
            }

            if (players[playingIndex] != null) {
                stopPlayer();
            }
        } catch (Exception e) {
            logError(e);
        }
    }
}
