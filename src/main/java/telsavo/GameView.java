/*
 * Runs the in-game screen as a state machine keyed on the static byte state: it loads a level in
 * stages across paint calls, draws the playfield and HUD, counts down the level timer, and handles
 * the pause menu, confirmations, level progression and high-score entry. keyPressed sends soft
 * keys to select and confirm and number keys to menu navigation, and during play (state 5) passes
 * keys on through Delays.lastKey. handleKeyCode and onKeyReleased turn keys into BubbleStage.pose.
 * paint dispatches on state, and the scene states draw the background, map and actors before
 * drawState adds the HUD or overlay. Most state is static and shared with other classes; startGame
 * resets score and lives and enters the preload state.
 */
package telsavo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView {
    private final PMIDlet midlet;
    /**
     * Holds the level's actors and map; created in preload step 1 and set to null when returning
     * to the main menu, which is why handleKeyCode checks it for null.
     */
    private BubbleStage world;
    private Image backgroundImage;
    public static int sharedCounter = 0;
    private final int menuSize = 5;
    /**
     * Labels for the five pause-menu entries; entries 1 and 2 depend on settings[0] and
     * settings[1] and are re-read each time the menu is drawn.
     */
    private byte[][] menuLabels = new byte[menuSize][];
    /**
     * Entries that menu navigation may stop on; index 0 stays enabled, which keeps the skip loops
     * in moveNext and movePrevious from spinning forever.
     */
    private final boolean[] menuEnabled = new boolean[menuSize];
    /**
     * Selected pause-menu entry, kept within 0 to menuSize - 1 by wrap-around.
     */
    private int menuIndex = 0;
    /**
     * These read texts when the class is first initialised, so the table must be filled before
     * GameView is first used.
     */
    public static final byte[] hintText = PMIDlet.texts.get((byte) 17);
    public static final byte[] toggles = PMIDlet.texts.get((byte) 16);
    /**
     * Screen state that paint, drawState, keyPressed, select, confirm and moveNext all switch on:
     * 0 pause menu, 3 level cleared, 5 play, 6 level intro, 7 and 8 the two confirmations, 9 score
     * saving, 10 paged text, 12 prompt, 13 preload.
     */
    public static byte state;
    /**
     * Zero-based level index; shown to the player as level + 1 and kept below maxLevel by select.
     */
    public static int level;
    public static int maxLevel = 24;
    /**
     * Preload stage counter; drawPreload runs one stage per paint and advances it only when that
     * stage succeeded.
     */
    public static int loadStep;
    public static boolean pendingLoad;
    /**
     * Slot the last score took in the high-score table, or -1 when it made no entry; moveNext uses
     * it to open the main menu in state 10.
     */
    public static int newRecordIndex = -1;
    /**
     * Score value drawn on the HUD; drawState moves it toward score by a few points per frame.
     */
    public int displayScore;
    /**
     * Frames counted during play; every 25th frame takes one off countdown.
     */
    public int tickCounter;
    public static int score;
    /**
     * Level timer, set to 100 at the end of preload and shown as three digits.
     */
    public static int countdown;
    /**
     * Height of the background image, used both as the playfield's vertical offset and to place
     * the lower HUD strip; stays 0 if the images fail to load.
     */
    private int backgroundHeight;
    public static boolean pauseFlag = false;
    /**
     * Lives left, drawn as one icon each; startGame sets 3.
     */
    public static int lives;
    private Image lifeIcon;

    /**
     * Builds the pause menu from the text table and loads the life icon and background; a failed
     * image load leaves both images null and backgroundHeight at 0.
     */
    public GameView(final PMIDlet midlet) {
        this.midlet = midlet;
        this.menuLabels = new byte[this.menuSize][];
        this.menuLabels[0] = PMIDlet.texts.get((byte) 0);
        this.menuLabels[1] = PMIDlet.texts.get(PMIDlet.settings[0] ? ((byte) 4) : ((byte) 5));
        this.menuLabels[2] = PMIDlet.texts.get(PMIDlet.settings[1] ? ((byte) 6) : ((byte) 7));
        this.menuLabels[3] = PMIDlet.texts.get((byte) 37);
        this.menuLabels[4] = PMIDlet.texts.get((byte) 9);
        for (byte idx = 0; idx < this.menuSize; ++idx) {
            this.menuEnabled[idx] = true;
        }
        // The sound toggle can only be reached when the device supports sound, and entry 2 is
        // never selectable.
        this.menuEnabled[1] = PMIDlet.soundSupported;
        this.menuEnabled[2] = false;
        try {
            this.lifeIcon = Image.createImage("/telsavo/png/ic.png");
            this.backgroundImage = Image.createImage("/telsavo/png/bd.png");
            this.backgroundHeight = this.backgroundImage.getHeight();
        } catch (IOException ex) {
            this.backgroundImage = null;
            this.lifeIcon = null;
        }
    }

    /**
     * Turns a key into BubbleStage.pose for the player: 2 and 8 try poses 3 and 4, 4 and 6 set
     * poses 2 and 1, and 5 sets pose 5. Does nothing before the world exists.
     */
    public void handleKeyCode(final int key) {
        if (this.world == null) {
            return;
        }
        // Keys 2 and 8 climb only when tryClimb allows it, otherwise the pose falls back to 0.
        // Leaving pose 6 sideways sets floating[0] first.
        switch (key) {
            case Canvas.KEY_NUM2: {
                if (this.world.tryClimb((byte) 3)) {
                    BubbleStage.pose = 3;
                    break;
                }
                BubbleStage.pose = 0;
                break;
            }
            default: {
                if (key != Canvas.KEY_NUM4) {
                    if (key == Canvas.KEY_NUM6) {
                        if (BubbleStage.pose == 6) {
                            this.world.floating[0] = true;
                        }
                        BubbleStage.pose = 1;
                    }
                    else if (key == Canvas.KEY_NUM5) {
                        // Key 5 has no effect while in pose 6.
                        if (BubbleStage.pose != 6) {
                            BubbleStage.pose = 5;
                        }
                    }
                    else if (key == Canvas.KEY_NUM8) {
                        if (this.world.tryClimb((byte) 4)) {
                            BubbleStage.pose = 4;
                            break;
                        }
                        BubbleStage.pose = 0;
                    }
                }
                else {
                    if (BubbleStage.pose == 6) {
                        this.world.floating[0] = true;
                    }
                    BubbleStage.pose = 2;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Handles the accept keys (-7, -5 and key 5): in the pause menu it resumes, toggles sound or
     * opens a confirmation; in a confirmation it goes ahead; at the level intro it starts play; at
     * the prompt it restarts preload.
     */
    private final void confirm() {
        switch (GameView.state) {
            case 8: {
                this.moveNext();
                break;
            }
            case 0: {
                // menuIndex 2 has no case here, matching its disabled menu entry.
                switch (this.menuIndex) {
                    case 3: {
                        GameView.state = 8;
                        break;
                    }
                    case 4: {
                        GameView.state = 7;
                        break;
                    }
                    case 0: {
                        GameView.state = 5;
                        GameView.pauseFlag = false;
                        this.midlet.canvas.loop.hudDirty = true;
                        this.midlet.canvas.loop.paused = false;
                        break;
                    }
                    case 1: {
                        PMIDlet.settings[0] = !PMIDlet.settings[0];
                        // The flag array is stored as soon as it changes, so the choice is kept in
                        // storage; turning sound off passes track -1 to setTrack.
                        Storage.writeFlags((byte) 1, PMIDlet.settings);
                        if (!PMIDlet.settings[0]) {
                            this.midlet.sound.setTrack((byte) -1);
                            break;
                        }
                        this.midlet.sound.play((byte) 0, 0);
                        break;
                    }
                }
                break;
            }
            case 6: {
                GameView.state = 5;
                Ui.setTitle(null);
                this.midlet.canvas.loop.hudDirty = true;
                // The second argument grows with the level: level 0 gives 67, level 23 gives 343.
                this.midlet.canvas.loop.setMode(0, (GameView.level + 1) * 12 + 55);
                break;
            }
            case 7: {
                this.moveNext();
                break;
            }
            case 12: {
                // Restarting at step 0 makes drawPreload rebuild the level from its first stage.
                GameView.loadStep = 0;
                GameView.state = 13;
                break;
            }
        }
    }

    /**
     * Handles the -6 soft key: in state 9 it saves the score, after a cleared level it advances or
     * ends the run, and in the two confirmations it cancels back to the pause menu.
     */
    private final void select() {
        switch (GameView.state) {
            case 9: {
                GameView.newRecordIndex = -1;
                PMIDlet.highScores = Storage.readScores(3, 5);
                // The first stored score that the new score strictly beats gives the slot, so a
                // tie stays below the older entry. Example: table 500, 400, 300, 200, 100 and
                // score 350 give slot 2.
                for (int j = 0; j < PMIDlet.highScores.length; ++j) {
                    if (GameView.score > PMIDlet.highScores[j]) {
                        GameView.newRecordIndex = j;
                        break;
                    }
                }
                if (GameView.newRecordIndex != -1) {
                    // Entries from the slot downward move one place down and the last one drops
                    // off; the example becomes 500, 400, 350, 300, 200.
                    for (int j = PMIDlet.highScores.length - 1; j > GameView.newRecordIndex; --j) {
                        PMIDlet.highScores[j] = PMIDlet.highScores[j - 1];
                    }
                    PMIDlet.highScores[GameView.newRecordIndex] = GameView.score;
                    Storage.writeScores((byte) 3, PMIDlet.highScores);
                }
                // Going through state 8 lets moveNext take the return-to-menu path straight away.
                GameView.state = 8;
                this.moveNext();
                break;
            }
            case 3: {
                Ui.setTitle(null);
                // settings[2] is set and stored once a level is cleared.
                PMIDlet.settings[2] = true;
                Storage.writeFlags((byte) 1, PMIDlet.settings);
                // maxLevel 24 means indexes 0 to 23; clearing level 23 shows the paged text of
                // state 10 instead of loading another level.
                if (GameView.level < GameView.maxLevel - 1) {
                    ++GameView.level;
                    // keep the highest level reached
                    final byte[] levelBytes = { (byte) GameView.level };
                    // The stored best is one signed byte, which holds every level index below 24.
                    final byte best = Storage.readBytes(2, 1)[0];
                    if (levelBytes[0] > best) {
                        Storage.writeBytes((byte) 2, levelBytes);
                    }
                    GameView.loadStep = 0;
                    // pendingLoad together with state 13 and loadStep 0 starts a fresh staged
                    // preload of the next level.
                    GameView.pendingLoad = true;
                    GameView.state = 13;
                }
                else {
                    Ui.page = 0;
                    GameView.state = 10;
                }
                this.midlet.sound.play((byte) 0, 0);
                break;
            }
            case 7:
            case 8: {
                GameView.state = 0;
                break;
            }
        }
    }

    /**
     * Handles key 6 and is also called by confirm and select: it cycles the menu forward, quits
     * from state 7, returns to the main menu from state 8, and pages through state 10.
     */
    private final void moveNext() {
        switch (GameView.state) {
            case 0: {
                // The do-while moves at least once and skips disabled entries; with index 2
                // disabled, moving forward from 1 lands on 3.
                do {
                    if (++this.menuIndex == this.menuSize) {
                        this.menuIndex = 0;
                    }
                } while (!this.menuEnabled[this.menuIndex]);
                break;
            }
            case 7: {
                this.midlet.quit();
                break;
            }
            case 8: {
                try {
                    // Dropping the world before System.gc lets its level data be collected before
                    // the main menu is built.
                    this.world = null;
                }
                catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                System.gc();
                Ui.setTitle(null);
                this.midlet.mainMenu = new MainMenu(this.midlet, true);
                this.midlet.canvas.screen = 0;
                this.midlet.mainMenu.state = 2;
                this.midlet.mainMenu.loadSettings();
                // When a new record was set, the main menu opens in state 10 instead of state 2.
                if (GameView.newRecordIndex != -1) {
                    Ui.setMode((byte) 2);
                    this.midlet.mainMenu.state = 10;
                    this.midlet.canvas.loop.paused = false;
                }
                this.midlet.canvas.repaint();
                this.midlet.sound.play((byte) 0, 0);
                break;
            }
            case 10: {
                // Ui.lastPage is set by drawPage during paint, so paging depends on a frame having
                // been drawn; after the last page the score is saved through select.
                if (!Ui.lastPage) {
                    ++Ui.page;
                    break;
                }
                GameView.state = 9;
                this.select();
                break;
            }
        }
    }

    private final void decrement() {
    }

    /**
     * Key 4 counterpart of the menu part of moveNext: steps backwards, wraps from 0 to 4 and skips
     * disabled entries.
     */
    private final void movePrevious() {
        switch (GameView.state) {
            case 0: {
                do {
                    if (--this.menuIndex < 0) {
                        this.menuIndex = this.menuSize - 1;
                    }
                } while (!this.menuEnabled[this.menuIndex]);
                break;
            }
        }
    }

    private final void increment() {
    }

    /**
     * Clears the pending key. A climbing pose (3 or 4) becomes pose 6 on release, and pose 6 stays
     * until a key press changes it; every other pose returns to 0.
     */
    public void onKeyReleased(final int key) {
        Delays.lastKey = 0;
        if (BubbleStage.pose == 3 || BubbleStage.pose == 4) {
            BubbleStage.pose = 6;
        }
        else if (BubbleStage.pose != 6) {
            BubbleStage.pose = 0;
        }
    }

    public void keyPressed(final int key) {
        // State 5 is play. Keys -6 and -7 pause into the in-game menu (state 0). Every other key
        // except KEY_NUM0 goes to the game through Delays.lastKey.
        if (GameView.state == 5) {
            if (key == -6 || key == -7) {
                // Pausing reopens the menu at its first entry.
                this.menuIndex = 0;
                GameView.state = 0;
                GameView.pauseFlag = true;
                this.midlet.canvas.loop.paused = true;
                this.midlet.canvas.loop.hudDirty = false;
                this.midlet.canvas.repaint();
            }
            else if (key != Canvas.KEY_NUM0) {
                this.midlet.canvas.loop.paused = false;
                GameView.pauseFlag = false;
                Delays.lastKey = key;
            }
        }
        else {
            // Outside play, -6 goes to select and -7 or -5 to confirm; number keys then move
            // through the menu, and every key ends in a repaint.
            if (key == -6) {
                this.select();
            }
            else if (key == -7 || key == -5) {
                this.confirm();
            }
            switch (key) {
                case Canvas.KEY_NUM4: {
                    this.movePrevious();
                    break;
                }
                case Canvas.KEY_NUM8: {
                    this.decrement();
                    break;
                }
                case Canvas.KEY_NUM2: {
                    this.increment();
                    break;
                }
                case Canvas.KEY_NUM6: {
                    this.moveNext();
                    break;
                }
                case Canvas.KEY_NUM5: {
                    this.confirm();
                    break;
                }
            }
            this.midlet.canvas.repaint();
        }
    }

    /**
     * Loads a level in stages, one per call from paint, so each stage gets its own frame and
     * progress update: step 0 prepares the screen, steps 1 to 6 build the stage, map, scenario,
     * layers, actors and background, and the last step switches to the level intro in state 6.
     */
    private final void drawPreload(final Graphics graphics) {
        boolean stepFailed = false;
        if (GameView.loadStep < 1) {
            Ui.setTitle(null);
            this.midlet.canvas.loop.hudDirty = false;
            System.out.println("empieza precarga");
            Ui.setMode((byte) (-1));
        }
        else if (GameView.loadStep < 2) {
            try {
                // The null checks keep an object already built by a retried or earlier load
                // instead of creating a new one.
                if (this.world == null) {
                    this.world = new BubbleStage(this.midlet);
                }
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error instanciando actores");
                ex.printStackTrace();
            }
        }
        else if (GameView.loadStep < 3) {
            try {
                if (this.world.map == null) {
                    this.world.map = new LevelMap();
                }
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error creaescenario");
                ex.printStackTrace();
            }
        }
        else if (GameView.loadStep < 4) {
            try {
                this.world.map.loadScenario(GameView.level);
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error creaescenario");
                ex.printStackTrace();
            }
            System.gc();
        }
        else if (GameView.loadStep < 5) {
            try {
                this.world.map.initLayers(GameView.level);
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error inciaescenario");
                ex.printStackTrace();
            }
        }
        else if (GameView.loadStep < 6) {
            try {
                this.world.loadLevel(GameView.level);
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error iniciactores");
                ex.printStackTrace();
            }
        }
        else if (GameView.loadStep < 7) {
            try {
                this.world.map.loadBackground(GameView.level);
            }
            catch (RuntimeException ex) {
                stepFailed = true;
                System.out.println("error creando fondo");
                ex.printStackTrace();
            }
        }
        else {
            // Reached at loadStep 7: the intro starts with countdown 100 and the HUD score equal
            // to the real score, so it does not count up from the previous level.
            System.out.println("se acabo precarga");
            this.midlet.canvas.loop.paused = false;
            Ui.titlePending = true;
            Ui.setMode((byte) 2);
            GameView.pendingLoad = false;
            GameView.state = 6;
            this.displayScore = GameView.score;
            GameView.countdown = 100;
            this.tickCounter = 0;
        }
        // A failed stage leaves loadStep as it was, so the same stage runs again on the next paint
        // and no progress is drawn.
        if (GameView.loadStep < 10 && !stepFailed) {
            ++GameView.loadStep;
            System.gc();
            Ui.drawBackground(graphics);
            graphics.setColor(12655884);
            if (stepFailed) {
                graphics.setColor(16711680);
            }
            graphics.fillRect(14, 87, 148, 34);
            graphics.setColor(0);
            graphics.drawRect(14, 87, 148, 34);
            final int gap = 8;
            final int stepWidth = 441;
            // Each step adds 441/32 pixels, about 13.8: step 1 gives 441 >> 5 = 13 and step 7
            // gives 3087 >> 5 = 96 of the 138-pixel track.
            final int barWidth = stepWidth * GameView.loadStep;
            // progress bar sits below the caption, both centred in the box
            final int barY = 87 + (34 - (Ui.font.lineHeight + gap + 4) >> 1) + 4 + Ui.font.lineHeight;
            Ui.drawText(graphics, PMIDlet.texts.lines[39], 88, barY - 4, (byte)18, Ui.font);
            graphics.setColor(10066329);
            graphics.fillRect(19, barY, 138, gap);
            graphics.setColor(16777215);
            graphics.fillRect(19, barY, barWidth >> 5, gap);
            // Because this block clears paused, the repaint below only runs on a frame that drew
            // no progress and found the loop paused.
            this.midlet.canvas.loop.paused = false;
            GameView.pauseFlag = false;
        }
        if (this.midlet.canvas.loop.paused) {
            this.midlet.canvas.repaint();
        }
    }

    /**
     * Dispatches on state: 6, 10 and 13 draw full screens of their own and return; 5 advances the
     * world, and 5 together with the menu and confirmation states draws the scene and then the
     * overlay through drawState.
     */
    public void paint(final Graphics graphics) {
        switch (GameView.state) {
            case 0:
            case 3:
            case 7:
            case 8:
            case 9:
            case 12: {
                break;
            }
            case 5: {
                this.world.update();
                if (GameView.countdown > 0) {
                    ++this.tickCounter;
                    // At 25 frames per count, the starting 100 lasts 2500 frames.
                    if (this.tickCounter % 25 == 0) {
                        --GameView.countdown;
                        // Running out of time hands over to BubbleStage through mode 1 and
                        // timer[0]; the countdown then stops, since it only runs while above 0.
                        if (GameView.countdown == 0) {
                            this.world.timer[0] = 9;
                            BubbleStage.mode = 1;
                            Ui.titlePending = true;
                            Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 53), 0, (byte)17, 0);
                        }
                    }
                }
                break;
            }
            case 6: {
                Ui.drawBackground(graphics);
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 20, -1, Ui.concat(Ui.concat(PMIDlet.texts.lines[78], new byte[] { 100 }, false), Ui.numberText(GameView.level + 1, 1), false), 14540253, (byte)16, 18);
                }
                Ui.drawPrompt(graphics);
                return;
            }
            case 10: {
                Ui.drawBackground(graphics);
                Ui.lastPage = Ui.drawPage(graphics, PMIDlet.texts.get((byte) 68));
                Ui.drawSoftKeys(graphics, null, GameView.hintText);
                return;
            }
            case 13: {
                this.drawPreload(graphics);
                return;
            }
            default: {
                return;
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(this.backgroundImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
        // The playfield is drawn one pixel right and just below the top background image; the
        // translation is undone afterwards, even when rendering throws a RuntimeException.
        graphics.translate(1, this.backgroundHeight);
        try {
            this.world.map.drawGrid(graphics);
            this.world.render(graphics);
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        graphics.translate(-1, -this.backgroundHeight);
        graphics.setColor(0);
        // A 58-pixel strip starting 150 pixels below the playfield's top is cleared and covered by
        // a second copy of the background image, which the HUD is drawn onto.
        graphics.fillRect(0, 150 + this.backgroundHeight, 176, 58);
        graphics.drawImage(this.backgroundImage, 88, 150 + this.backgroundHeight, Graphics.HCENTER | Graphics.TOP);
        this.drawState(graphics);
    }

    /**
     * Resets score, HUD score and lives for a new run, enters preload at step 0, and drops the
     * main menu reference.
     */
    public void startGame() {
        GameView.pauseFlag = true;
        Ui.titlePending = true;
        GameView.newRecordIndex = -1;
        this.midlet.canvas.loop.hudDirty = true;
        GameView.score = 0;
        this.displayScore = 0;
        GameView.lives = 3;
        GameView.loadStep = 0;
        GameView.state = 13;
        GameView.pendingLoad = true;
        this.midlet.mainMenu = null;
    }

    /**
     * Draws the overlay for the current state on top of the scene; the clip is reset to the full
     * 176x208 screen first, so the overlay is not limited by any clip left from the playfield
     * drawing.
     */
    private final void drawState(final Graphics graphics) {
        final byte[] textA = PMIDlet.texts.lines[14];
        final byte[] textB = PMIDlet.texts.lines[15];
        graphics.setClip(0, 0, 176, 208);
        switch (GameView.state) {
            case 0: {
                // Labels 1 and 2 are re-read each frame so the menu shows the current sound
                // settings after a toggle.
                this.menuLabels[1] = PMIDlet.texts.get(PMIDlet.settings[0] ? ((byte) 4) : ((byte) 5));
                this.menuLabels[2] = PMIDlet.texts.get(PMIDlet.settings[1] ? ((byte) 6) : ((byte) 7));
                final byte[] empty = new byte[0];
                Ui.drawText(graphics, Ui.concat(this.menuLabels[this.menuIndex], empty, true), 88, 138, (byte) 17, Ui.font);
                Ui.drawText(graphics, PMIDlet.texts.get((byte) 11), 88, 104, (byte) 17, Ui.fontLarge);
                Ui.drawSoftKeys(graphics, null, textA);
                break;
            }
            case 5: {
                final int iconY = 179;
                int iconX = 5;
                for (int idx = 0; idx < GameView.lives; ++idx) {
                    graphics.drawImage(this.lifeIcon, iconX, iconY, Graphics.VCENTER | Graphics.LEFT);
                    iconX += this.lifeIcon.getWidth() + 1;
                }
                // let the displayed score catch up with the real one
                final int diff = GameView.score - this.displayScore;
                // Gaps below 6 close one point per frame and larger ones five at a time:
                // displayScore 100 and score 120 step to 105, 110, 115, then 116 through 120.
                if (diff > 0) {
                    if (diff < 6) {
                        ++this.displayScore;
                    }
                    else {
                        this.displayScore += 5;
                    }
                }
                else if (this.displayScore < GameView.score) {
                    this.displayScore += 5;
                }
                else if (this.displayScore > GameView.score) {
                    this.displayScore -= 5;
                }
                Ui.drawText(graphics, Ui.numberText(this.displayScore, 5), 166, iconY, (byte)33, Ui.font);
                Ui.drawText(graphics, Ui.numberText(GameView.countdown, 3), 88, iconY, (byte) 17, Ui.fontLarge);
                break;
            }
            case 7: {
                Ui.drawText(graphics, PMIDlet.texts.lines[13], 88, 104, (byte) 17, Ui.font);
                Ui.drawSoftKeys(graphics, textB, textA);
                break;
            }
            case 8: {
                Ui.drawText(graphics, PMIDlet.texts.lines[38], 88, 104, (byte) 17, Ui.font);
                Ui.drawSoftKeys(graphics, textB, textA);
                break;
            }
            case 9: {
                Ui.drawSoftKeys(graphics, textA, null);
                break;
            }
            case 3: {
                // titlePending makes the two cleared-level titles start only once per visit to
                // state 3.
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 78, -1, PMIDlet.texts.get((byte) 42), 0, (byte)18, 0);
                    Ui.slideTitle(88, -50, 88, 82, -1, PMIDlet.texts.get((byte) 44), 0, (byte) 16, 0);
                }
                Ui.drawSoftKeys(graphics, textA, null);
                break;
            }
            case 12: {
                Ui.drawPrompt(graphics);
                break;
            }
        }
    }
}
