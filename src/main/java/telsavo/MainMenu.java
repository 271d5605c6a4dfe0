/*
 * Runs the front-end menu as a state machine over the int field state (0 intro, 1 press-5 screen,
 * 2 main menu, then help, controls, credits, records, name entry, quit, level select and an option
 * screen). handleKey turns each key into one of six actions (moveNext, movePrevious, select,
 * confirm, increment, decrement), each of which switches on state, and then always requests a
 * repaint so that paint draws the screen for the new state. Persistent data goes through Storage:
 * record 1 holds the settings flags, record 2 the level count byte, record 3 the scores and
 * records 4 onward the three-letter names. The owner's canvas loop (pause flag, delay), its sound
 * player and the static Ui mode, title and page fields are shared with the rest of the program,
 * and confirming a level in state 14 hands control to the owner's game.
 */
package telsavo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class MainMenu {

    /**
     * Midlet whose canvas loop, sound player, game and quit() the menu drives.
     */
    private final PMIDlet owner;

    /**
     * Fills the nine option slots; the slot index is the cursor position in state 2, and slots 7
     * and 8 take texts 10 and 9, in that order. Slots 0 and 5 start disabled and slot 4 is enabled
     * only when sound is supported, so the cursor loops in moveNext and movePrevious skip them.
     * showHint picks the starting Ui mode, 1 if set and 0 otherwise.
     */
    MainMenu(PMIDlet parent, boolean showHint) {
        /*
         * state 0: logo presentacion va luego a state 1
         * state 1: paint press 5. va luego a state 2
         * state 2: menu principal
         * state 3: paint de Help y info del juego
         * state 5: créditos
         * state 6: records
         * state 10: escribir nombre record
         * state 11: confirmar salir del juego
         * state 14: seccion seleccion de nivel
         * */
        this.showHint = showHint;
        if (this.showHint) Ui.setMode((byte) 1);
        else Ui.setMode((byte) 0);
        owner = parent;
        optionLabels[0] = PMIDlet.texts.get((byte) 0);
        optionEnabled[0] = false;
        optionLabels[1] = PMIDlet.texts.get((byte) 1);
        optionEnabled[1] = true;
        optionLabels[2] = PMIDlet.texts.get((byte) 2);
        optionEnabled[2] = true;
        optionLabels[3] = PMIDlet.texts.get((byte) 3);
        optionEnabled[3] = true;
        optionLabels[4] = PMIDlet.texts.get((byte) 5);
        optionEnabled[4] = PMIDlet.soundSupported;
        optionLabels[5] = PMIDlet.texts.get((byte) 7);
        optionEnabled[5] = false;
        optionLabels[6] = PMIDlet.texts.get((byte) 8);
        optionEnabled[6] = true;
        optionLabels[8] = PMIDlet.texts.get((byte) 9);
        optionEnabled[8] = true;
        optionLabels[7] = PMIDlet.texts.get((byte) 10);
        optionEnabled[7] = true;
    }

    /**
     * Lee la info guardada en la recordStore y carga las configuraciones
     */
    public final void loadSettings () {
        // Replaces the settings array with the flags stored in record 1, reading as many flags as
        // the current array holds.
        PMIDlet.settings = Storage.readFlags(1, PMIDlet.settings.length);
        
        optionEnabled[0] = false;
        
        // When flag 2 is set, the first byte of record 2 becomes both the selected level and the
        // highest selectable level, so level select opens on the highest one.
        if (PMIDlet.settings[2]) {
            pageIndex = pageCount = Storage.readBytes(2, 1)[0];
        }
        
        // Slot 0 has just been disabled, so this always leaves the cursor on option 1.
        if (optionEnabled[0]) {
            cursor = 0;
        } else {
            cursor = 1;
        }
        
        owner.canvas.loop.paused = false;
    }

    /**
     * In states 0 and 1 only key 5 moves the intro forward; every other state maps the key to an
     * action by trying each test in order, so the first match wins.
     */
    public final void handleKey(int key) {
        switch(state) {
            case 0:
                // Only key 5 leaves the intro screens.
                if (Canvas.KEY_NUM5 == key) {
                    Ui.setMode((byte) 1);
                    state = 1;
                    owner.canvas.loop.paused = false;
                    owner.canvas.loop.delay = 50;
                }
                break;
            case 1:
                if (Canvas.KEY_NUM5 == key) {
                    owner.canvas.loop.paused = false;
                    owner.canvas.loop.delay = 50;
                    state = 2;
                    // Entering the main menu starts sound 0.
                    owner.sound.play((byte) 0, 0);
                }
                break;
            default: {
                // -7 is tested before any game-action mapping, so it confirms even if it also maps
                // to an action.
                if (key == -7) {
                    confirm();
                } else if (Canvas.RIGHT == owner.canvas.keyAction(key) || Canvas.KEY_NUM6 == key) {
                    moveNext();
                } else if (key == -6) {
                    select();
                } else if (Canvas.LEFT == owner.canvas.keyAction(key) || Canvas.KEY_NUM4 == key) {
                    movePrevious();
                } else if (Canvas.KEY_NUM5 == key || Canvas.FIRE == owner.canvas.keyAction(key)) {
                    confirm();
                } else if (Canvas.KEY_NUM2 == key || Canvas.UP == owner.canvas.keyAction(key)) {
                    increment();
                } else if (Canvas.DOWN == owner.canvas.keyAction(key) || Canvas.KEY_NUM8 == key) {
                    decrement();
                }
            }
        }
        
        owner.canvas.repaint();
    }

    /**
     * Text for an on/off option; alt selects the other pair of texts.
     */
    private final byte[] labelText(boolean on, boolean alt) {
        if (alt) {
            return PMIDlet.texts.get(on ? (byte) 4 : (byte) 5);
        }
        return PMIDlet.texts.get(on ? (byte) 6 : (byte) 7);
    }

    /**
     * Right key or key 6 action; its meaning depends on state, and in state 11 it confirms
     * quitting.
     */
    private final void moveNext() {
        switch(state) {
            case 2:
                // Advances to the next enabled slot, wrapping from 8 to 0. The loop ends because
                // the constructor leaves slots 1 to 3 and 6 to 8 enabled and this class only ever
                // changes slot 0 afterwards.
                do {
                    if (++cursor == optionEnabled.length) {
                        cursor = 0;
                    }
                } while (!optionEnabled[cursor]);

                break;
            case 3:
                // Ui.lastPage is set by paint from drawPage, so paging past the last help page
                // returns to the main menu.
                if (!Ui.lastPage) {
                    ++Ui.page;
                } else {
                    state = 2;
                    Ui.setMode((byte) 1);
                }

                break;
            case 10:
                if (letterIndex < 2) {
                    ++letterIndex;
                }

                break;
            case 11:
                // Music is stopped before quitting; a RuntimeException is only printed, so quit()
                // still runs.
                try {
                    owner.sound.setTrack((byte) -1);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }

                owner.quit();
                break;
            case 14:
                // Level selection wraps: with pageCount 3, moving on from index 3 goes back to 0.
                if (pageIndex < pageCount) {
                    ++pageIndex;
                } else {
                    pageIndex = 0;
                }

                break;
            // In state 16 right works like up.
            case 16:
                this.increment();
        }

    }

    /**
     * Left key or key 4 action, mostly the back or exit path of each screen.
     */
    private final void movePrevious() {
        switch(state) {
            case 2:
                do {
                    if (--cursor < 0) {
                        cursor = optionEnabled.length - 1;
                    }
                } while (!optionEnabled[cursor]);

                break;
            case 3:
                // Clearing lastPage makes paint recompute it for the page shown next.
                Ui.lastPage = false;
                if (Ui.page > 0) {
                    --Ui.page;
                } else {
                    Ui.page = 0;
                    state = 2;
                    Ui.setMode((byte) 1);
                }

                break;
            case 4:
            case 11:
                state = 2;
                Ui.setMode((byte) 1);
                break;
            // Case 6 falls through into case 5: leaving the records screen also clears the title
            // and the new record index and puts the cursor on option 1, then both cases drop the
            // credit lines and restore the menu delay, sound and mode.
            case 6:
                Ui.setTitle(null);
                GameView.newRecordIndex = -1;
                cursor = 1;
            case 5:
                this.helpLines = null;
                state = 2;
                owner.canvas.loop.delay = 50;
                owner.sound.play((byte) 0, 0);
                Ui.setMode((byte) 1);
                break;
            case 10:
                if (letterIndex > 0) {
                    --letterIndex;
                }
                break;
            case 14:
                if (pageIndex > 0) {
                    --pageIndex;
                } else {
                    // Moving back from level 0 wraps to the highest selectable level.
                    pageIndex = pageCount;
                }

                break;
            case 16:
                this.decrement();
        }

    }

    /**
     * Up key action: cycles the active name letter or raises hintLevel to at most 3.
     */
    private final void increment() {
        switch(state) {
            case 10:
                ++nameLetters[letterIndex];
                // Letters run 0..35 and then jump to the font's last glyph before wrapping to 0;
                // with glyphCount 40, 35 goes to 36 and is raised to 39, and 39 goes to 40 and
                // wraps to 0.
                if (nameLetters[letterIndex] > Ui.font.glyphCount - 1) {
                    nameLetters[letterIndex] = 0;
                } else if (nameLetters[letterIndex] > 35) {
                    nameLetters[letterIndex] = (byte) (Ui.font.glyphCount - 1);
                }
                break;
            case 16:
                if (hintLevel < 3) {
                    ++hintLevel;
                }
        }

    }

    /**
     * Down key action, the mirror of increment.
     */
    private final void decrement() {
        switch(state) {
            case 10:
                --nameLetters[letterIndex];
                // Stepping down from the last glyph (glyphCount - 1) lands on glyphCount - 2 and
                // is sent to 35; stepping down from 0 wraps to the last glyph.
                if (nameLetters[letterIndex] == Ui.font.glyphCount - 2) {
                    nameLetters[letterIndex] = 35;
                } else if (nameLetters[letterIndex] < 0) {
                    nameLetters[letterIndex] = (byte) (Ui.font.glyphCount - 1);
                }
                break;
            case 16:
                if (hintLevel > 0) {
                    --hintLevel;
                }
        }

    }

    /**
     * Left soft key action (-6): leaves the info screens, saves a record name or closes level
     * select.
     */
    private final void select() {
        switch(state) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
                this.movePrevious();
                break;
            case 10:
                // The record slot now holds the same array as nameLetters, so later edits of
                // nameLetters also change it; newRecordIndex must be a valid slot index here.
                PMIDlet.recordNames[GameView.newRecordIndex] = nameLetters;
                Storage.writeBytes((byte) (4 + GameView.newRecordIndex), PMIDlet.recordNames[GameView.newRecordIndex]);
                // Going to state 2 with cursor 7 and calling confirm opens the records table,
                // which reloads scores and names from storage and shows the saved entry.
                state = 2;
                cursor = 7;
                this.confirm();
                break;
            case 14:
                Ui.setTitle(null);
                state = 2;
                // loadSettings also resets pageIndex to the stored level and the cursor to option
                // 1, so a level browsed but not started is forgotten.
                this.loadSettings();
                Ui.setMode((byte) 1);
                Ui.titlePending = true;
        }

    }

    /**
     * Fire, key 5 or key -7: in the main menu it acts on the option under the cursor, elsewhere it
     * moves the current screen forward.
     */
    private final void confirm() {
        if (state == 2) {
            switch(cursor) {
                case 1:
                    Ui.setMode((byte) 2);
                    state = 14;
                    Ui.titlePending = true;
                    break;
                case 2:
                    Ui.setMode((byte) 2);
                    state = 3;
                    Ui.page = 0;
                    Ui.lastPage = false;
                    break;
                case 3:
                    Ui.setMode((byte) 2);
                    state = 4;
                    break;
                case 4:
                    // Flag 0 is the sound switch: turning it off stops the track, turning it on
                    // plays sound 0, and the flags are saved at once.
                    if (PMIDlet.settings[0]) {
                        PMIDlet.settings[0] = false;
                        owner.sound.setTrack((byte) -1);
                    } else {
                        PMIDlet.settings[0] = true;
                        owner.sound.play((byte) 0, 0);
                    }

                    Storage.writeFlags((byte) 1, PMIDlet.settings);
                    break;
                case 5:
                    PMIDlet.settings[1] = !PMIDlet.settings[1];
                    Storage.writeFlags((byte) 1, PMIDlet.settings);
                    break;
                case 6:
                    Ui.setMode((byte) 2);
                    this.helpLines = new byte[15][];
                    byte[] spacer = {100};
                    this.helpLines[0] = PMIDlet.texts.lines[41];
                    this.helpLines[1] = spacer;
                    this.helpLines[2] = PMIDlet.texts.lines[24];
                    this.helpLines[3] = PMIDlet.texts.lines[25];
                    this.helpLines[4] = PMIDlet.texts.lines[26];
                    this.helpLines[5] = PMIDlet.texts.lines[27];
                    this.helpLines[6] = spacer;
                    this.helpLines[7] = PMIDlet.texts.lines[30];
                    this.helpLines[8] = PMIDlet.texts.lines[31];
                    this.helpLines[9] = PMIDlet.texts.lines[32];
                    this.helpLines[10] = PMIDlet.texts.lines[33];
                    this.helpLines[11] = PMIDlet.texts.lines[24];
                    this.helpLines[12] = PMIDlet.texts.lines[34];
                    this.helpLines[13] = spacer;
                    this.helpLines[14] = PMIDlet.texts.lines[35];
                    state = 5;
                    // A scroll of 34 puts the first row at y 174, exactly the lower limit, so it
                    // appears on the next frame.
                    pageScroll = 34;
                    owner.canvas.loop.delay = 50;
                    owner.sound.setTrack((byte) 1);
                    break;
                case 7:
                    Ui.titlePending = true;
                    Ui.setMode((byte) 2);
                    state = 6;
                    // The slot count comes from the current highScores array; each name is read as
                    // 3 bytes from record 4 + slot and each score is turned into text once here
                    // rather than on every paint.
                    int slotCount = PMIDlet.highScores.length;
                    PMIDlet.highScores = Storage.readScores(3, slotCount);

                    for(int idx = 0; idx < slotCount; ++idx) {
                        PMIDlet.recordNames[idx] = Storage.readBytes(4 + idx, 3);
                        this.slotIcons[idx] = Ui.numberText(PMIDlet.highScores[idx], 5);
                    }

                    return;
                case 8:
                    Ui.setMode((byte) 2);
                    state = 11;
                    return;
            }
        } else {
            switch(state) {
                case 3:
                case 11:
                    this.moveNext();
                    break;
                case 14:
                    Ui.setTitle(null);
                    // The gameplay delay replaces the menu delay, and state returns to 2 so the
                    // menu shows its main screen when the game gives control back.
                    owner.canvas.loop.delay = Delays.inGame;
                    state = 2;
                    GameView.level = pageIndex;
                    owner.game.startGame();
                    owner.canvas.screen = 1;
            }

        }
    }

    /**
     * Draws on a fixed 176 x 208 area, clearing it to black every frame and drawing text in white;
     * x 88 is the horizontal centre.
     */
    public final void paint(Graphics graphics) {
        int width = 176;
        int height = 208;
        byte[] toggleBytes = GameView.toggles;
        byte[] hintText = GameView.hintText;

        byte[] spacer = new byte[0];
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(16777215);
        switch(state) {
            case 0:
                this.paintIntro(graphics);
                break;
            case 1:
                Ui.drawBackground(graphics);
                if (Ui.blink) {
                    Ui.drawPrompt(graphics);
                }
                break;
            case 2: {
                byte[] label;
                Ui.drawBackground(graphics);
                // Options 4 and 5 show their current on/off text instead of a fixed label.
                if (cursor == 4) {
                    label = this.labelText(PMIDlet.settings[0], true);
                } else if (cursor == 5) {
                    label = this.labelText(PMIDlet.settings[1], false);
                } else {
                    label = optionLabels[cursor];
                }

                Ui.drawText(graphics, Ui.concat(label, spacer, true), 88, 174, (byte) 16, Ui.font);
                break;
            }
            case 3:
                Ui.drawBackground(graphics);
                // drawPage reports whether the last page is shown; moveNext reads that to leave
                // help.
                Ui.lastPage = Ui.drawPage(graphics, PMIDlet.texts.get((byte) 46));
                Ui.drawSoftKeys(graphics, toggleBytes, hintText);
                break;
            case 4: {
                Ui.drawBackground(graphics);
                byte[] rowWidths = new byte[]{6, 4, 2, 8, 5};
                Ui.drawColumns(graphics, new byte[][]{PMIDlet.texts.lines[21], PMIDlet.texts.lines[20], PMIDlet.texts.lines[18], PMIDlet.texts.lines[19], PMIDlet.texts.lines[23]}, rowWidths, 29, 17);
                Ui.drawSoftKeys(graphics, toggleBytes, null);
                break;
            }
            case 5: {
                Ui.drawBackground(graphics);
                // Rows are gap pixels apart and move up one pixel per paint; a row is drawn only
                // while its y is strictly between 34 and 174. Row 0 is first drawn when pageScroll
                // reaches 35 (y 173) and last drawn at pageScroll 173 (y 35).
                int gap = 5 + Ui.font.lineHeight;

                for(int rowIdx = 0; rowIdx < 15; ++rowIdx) {
                    int drawY = height + gap * rowIdx - this.pageScroll - 34;
                    if (drawY > 0 && height + gap * rowIdx - this.pageScroll < 174) {
                        Ui.drawText(graphics, this.helpLines[rowIdx], 88, height + gap * rowIdx - this.pageScroll, (byte) 17, Ui.font);
                    }
                }

                // Scrolling advances on each paint, not on a timer, so its speed follows the loop
                // delay of 50 set when the credits open.
                ++this.pageScroll;
                Ui.drawSoftKeys(graphics, toggleBytes, null);
                break;
            }
            case 6:
                Ui.drawBackground(graphics);
                // titlePending starts the title slide only once per screen entry, moving the title
                // from y -50 to 20.
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 20, -1, PMIDlet.texts.get((byte) 10), 14540253, (byte) 16, 18);
                }

                Ui.drawRecords(graphics, PMIDlet.recordNames, this.slotIcons, 38, 78);
                Ui.drawSoftKeys(graphics, toggleBytes, null);
                break;
            case 10: {
                Ui.drawBackground(graphics);
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 20, -1, PMIDlet.texts.get((byte) 40), 14540253, (byte) 16, 18);
                }

                // Only the active column gets arrow glyphs; the other two keep the spacer byte,
                // and the arrows are drawn only while Ui.blink is true.
                byte[] upArrows = new byte[]{100, 100, 100};
                byte[] downArrows = new byte[]{100, 100, 100};
                downArrows[this.letterIndex] = 60;
                upArrows[this.letterIndex] = 61;
                Ui.drawText(graphics, this.nameLetters, 88, 104, (byte) 17, Ui.font);
                if (Ui.blink) {
                    Ui.drawText(graphics, upArrows, 88, 98, (byte) 18, Ui.font);
                    Ui.drawText(graphics, downArrows, 88, 110, (byte) 16, Ui.font);
                }

                Ui.drawSoftKeys(graphics, PMIDlet.texts.get((byte) 59), null);
                break;
            }
            case 11:
                Ui.drawBackground(graphics);
                Ui.drawText(graphics, PMIDlet.texts.lines[13], 88, 104, (byte) 17, Ui.font);
                Ui.drawSoftKeys(graphics, PMIDlet.texts.lines[15], PMIDlet.texts.lines[14]);
                break;
            case 12: {
                Ui.drawBackground(graphics);
                Ui.drawPage(graphics, PMIDlet.texts.get((byte) 68));
                byte[] popupText = PMIDlet.texts.get((byte) 17);
                Ui.drawSoftKeys(graphics, null, popupText);
                break;
            }
            case 14:
                Ui.drawBackground(graphics);
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 20, -1, PMIDlet.texts.get((byte) 43), 14540253, (byte) 16, 18);
                }

                byte[] levelName = Ui.concat(PMIDlet.texts.lines[78], new byte[]{100}, false);
                // The level index is shown counting from 1.
                byte[] levelNumber = Ui.numberText(pageIndex + 1, 1);
                Ui.drawText(graphics, Ui.concat(levelName, levelNumber, true), 88, 138, (byte) 17, Ui.font);
                Ui.drawSoftKeys(graphics, toggleBytes, hintText);
                break;
            case 16:
                Ui.drawBackground(graphics);
                if (Ui.titlePending) {
                    Ui.titlePending = false;
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 20, -1, PMIDlet.texts.get((byte) 52), 14540253, (byte) 16, 18);
                }

                Ui.drawText(graphics, Ui.concat(PMIDlet.texts.lines[53 + hintLevel], spacer, true), 88, 138, (byte) 17, Ui.font);
                Ui.drawSoftKeys(graphics, toggleBytes, hintText);
        }

    }

    private final void paintIntro(Graphics graphics) {
        // The intro background is drawn in mode 0 and mode 1 is set again right after.
        Ui.setMode((byte) 0);
        Ui.drawBackground(graphics);
        Ui.setMode((byte) 1);
    }

    /**
     * The same glyph codes that state 10 puts in its arrow rows.
     */
    public static final byte[] arrowLeftGlyph = { 60};
    public static final byte[] arrowRightGlyph = { 61};

    /**
     * Lines of the scrolling text shown in state 5.
     */
    private byte[][] helpLines = null;

    /**
     * Score text of each record row (state 6).
     */
    private byte[][] slotIcons = new byte[5][5];

    /**
     * Selected main menu option, index into optionLabels/optionEnabled.
     */
    public int cursor = 1;

    /**
     * Menu texts by option slot, static so all menu instances share them.
     */
    static private byte[][] optionLabels = new byte[9][];

    /**
     * Option slots the cursor may stop on; the cursor loops skip false entries.
     */
    static public boolean[] optionEnabled = new boolean[9];

    /**
     * Current screen; see the list in the constructor.
     */
    public int state;

    /**
     * Option shown in state 16 (0..3).
     */
    public int hintLevel = 1;

    /**
     * Selected level in state 14.
     */
    public int pageIndex = 0;

    /**
     * Active letter column while editing the record name (0..2).
     */
    private byte letterIndex = 0;

    /**
     * Letters of the record name being entered.
     */
    private byte[] nameLetters = {10, 10, 10};

    public int counter = 0;

    public int scrollOffset = -32;

    public boolean enabled = true;

    public boolean showHint = false;

    public static int frameCounter = 0;

    public static int timeCounter = 0;

    public static int soundFlag = 0;

    private int startY = 0;

    public int spareInt = 0;

    /**
     * Vertical scroll progress of the text in state 5.
     */
    private int pageScroll = 0;

    /**
     * Highest selectable level index (state 14).
     */
    private int pageCount = 0;
}
