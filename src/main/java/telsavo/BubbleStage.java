/*
 * Runs one play stage of a bubble-splitting game on a pool of 50 actor slots kept in parallel
 * arrays, where slot 0 is the player and slots 1..49 hold bubbles (kinds 0..3), explosions
 * (10..19), items (20..29), projectiles (30..32), score popups (40) and tile-break effects (50).
 * map must be assigned before loadLevel, which clears every slot, places the player and spawns the
 * level's bubbles. Each tick, update applies the player's pose, moves every slot in moveSprite,
 * resolves the player's bounds and item pickup in clampPlayer, then runs updateSprite for
 * projectile, item and bubble collisions; render then draws the same slots. Positions and sizes
 * are fixed point with 128 units per pixel, tiles are 6 px, and the static pose and mode plus
 * GameView score, lives and state are shared with the rest of the game.
 */
package telsavo;

import javax.microedition.lcdui.Graphics;

// Runtime scene and gameplay manager.
public class BubbleStage {
    private PMIDlet midlet;
    /**
     * Tile grid and level data; it has to be set before loadLevel reads map.bubbleData, and every
     * tile scan indexes map.grid through clampRow and clampColumn.
     */
    public LevelMap map;

    // ---- actor slots (index 0 is always player) ----
    private int[] posX = new int[50];      // x position (fixed point << 7)
    private int[] posY = new int[50];      // y position (fixed point << 7)
    private int[] velX = new int[50];      // x velocity
    private int[] velY = new int[50];      // y velocity
    /**
     * For bubbles, width and height both hold the radius from halfSizes; for non-spread
     * projectiles, height is the trail length, which moveSprite grows each tick.
     */
    private int[] width = new int[50];     // hitbox width
    private int[] height = new int[50];    // hitbox height
    /**
     * Used as the player's invulnerability countdown (75) or death delay (9), a sticking shot's
     * hold time (75), a popup's 50-tick lifetime and a break effect's 0..3 step.
     */
    public int[] timer = new int[50];      // per-actor timer
    /**
     * burst adds 10 to a bubble's kind, so the same slot turns into an explosion in place and
     * moves into another kind range.
     */
    public int[] kind = new int[50];       // actor kind / frame selector
    public int[] frame = new int[50];      // animation frame counter, item lifetime or popup value
    private boolean[] active = new boolean[50]; // slot alive flag
    private boolean[] facingLeft = new boolean[50]; // left/right facing
    /**
     * spawn sets this to true for every non-player slot; the player's flag is cleared on landing
     * and set again by settle when walking off an edge or by the death launch.
     */
    public boolean[] floating = new boolean[50]; // airborne, gravity on/off

    // ---- player state ----
    public static byte pose = 0;          // player pose id
    /**
     * Both statics are shared: pose is read by updatePlayer and drawPlayer (0 idle, 1 right, 2
     * left, 3 up, 4 down, 5 fire, 6 stopped on a ladder), while mode is set by die (1 or 2),
     * collectItem (3), the level-clear check (4) and updatePlayer (2 back to 0).
     */
    public static byte mode = 0;          // 0=normal, 1=dying, 2=invulnerable after losing the shield, 3=shield, 4=level clear
    /**
     * Goes up by one per fire press, even when spread spawns four projectiles, and down by one per
     * removed projectile, never below 0.
     */
    public int liveCount = 0;             // active projectile count for player
    public int shotCount = 1;             // how many shots player can fire at once
    public int weapon = 30;               // current projectile kind when firing

    // ---- sprite size table (rows: actor type, cols: size variant) ----
    private static final byte[][] sizeTable = {
        { 32, 24, 16, 8 },
        { 24, 16, 10, 6 },
        { 16, 10, 7,  4 },
        { 16, 10, 7,  4 }
    };

    // half-widths of the bubble radius table
    private static final int[] halfSizes = {
        sizeTable[1][0] >> 1,
        sizeTable[1][1] >> 1,
        sizeTable[1][2] >> 1,
        sizeTable[1][3] >> 1
    };

    /**
     * Counts the kind-3 pops still needed: loadLevel adds 8, 4, 2 or 1 per starting bubble, burst
     * subtracts one per kind-3 pop, and update clears the level at 0.
     */
    public static int pendingBubbles = 0;

    // ---- bubble kill streak tracking ----
    private int lastKind = -1;
    /**
     * Streak state for burst's combo score; loadLevel does not reset it or lastKind.
     */
    private int repeatCount = 0;

    // ---- physics constants ----
    private final int gravity = 26;
    /**
     * Indexed by weapon - 30; only the spread entry, 32 units (a quarter pixel) per tick, is
     * nonzero.
     */
    private final int[] spreadOffsets = { 0, 0, 32 };
    /**
     * Indexed by weapon - 30: -420 is about 3.3 px per tick upward, -105 is the spread start
     * speed.
     */
    private final int[] launchSpeeds = { -420, -315, -105 }; // projectile launch speeds per weapon
    private final int[] accels = { 28, 24, 21, 18 };
    /**
     * Evaluates to 735, 630, 551 and 472 for bubble kinds 0..3; updateSprite raises a floor bounce
     * to at least this upward speed.
     */
    private final int[] minBounceSpeeds = {
        ((accels[0] << 5) * 105) >> 7,
        ((accels[1] << 5) * 105) >> 7,
        ((accels[2] << 5) * 105) >> 7,
        ((accels[3] << 5) * 105) >> 7
    };

    // ---- projectile top limit and directions ----
    public int ceilingY = 0;
    public final byte dirLeft = 0;
    public final byte dirRight = 1;

    // ---- sprites ----
    private Sprite bubbleSprite;

    public int spareCode = 0;
    private final Sprite itemSprite;
    private static final byte[] frameDelaysA = { 10, 16, 24, 24, 24 };
    private static final byte[] frameDelaysB = { 10, 16, 24, 24, 24 };
    private static final byte[] frameDelaysC = { 10, 16, 24, 24, 24 };
    private static final byte[] frameDelaysD = { 10, 16, 24, 24, 24 };
    private static final byte[] pauseTimesA    = { 6, 8, 14, 16, 16 };
    private static final byte[] pauseTimesB    = { 6, 8, 14, 16, 16 };
    private static final byte[] rowRangesA     = frameDelaysC;
    private static final byte[] rowRangesB     = frameDelaysD;

    private final Sprite expSprite;             // explosion effect sprite
    private static final byte[] speedsA = { 7, 7, 5, 7, 7, 7, 7 };
    private static final byte[] speedsB = { 7, 7, 7, 7, 28, 28, 28 };
    private static final byte[] speedsC = { 7, 7, 5, 7, 7, 7, 7 };
    private static final byte[] speedsD = { 7, 7, 7, 7, 28, 28, 28 };
    private static final byte[] speedsE = { 7, 7, 5, 7, 7, 7, 7 };
    private static final byte[] speedsF = { 7, 7, 7, 7, 28, 28, 28 };
    private static final byte[] widthsA = speedsC;
    /**
     * render reads widthsB[0] and widthsB[3] (7 px) and widthsB[4] (28 px) to lay out projectile
     * trails.
     */
    private static final byte[] widthsB = speedsD;

    private final Sprite shotSprite;
    private static final byte[] itemTableA =
        { 35, 36, 36, 36, 31, 31, 28, 27, 28, 24, 42, 32 };
    private static final byte[] itemTableB =
        { 41, 41, 41, 40, 45, 42, 38, 42, 42, 24, 51, 36 };
    private static final byte[] itemTableC =
        { 26, 27, 27, 27, 22, 22, 21, 22, 21, 18, 31, 24 };
    private static final byte[] itemTableD =
        { 30, 30, 30, 29, 33, 30, 29, 31, 31, 18, 37, 26 };
    private static final byte[] itemTableH =
        { 20, 21, 21, 21, 17, 17, 15, 16, 16, 13, 24, 18 };
    private static final byte[] itemTableE =
        { 23, 22, 23, 23, 24, 21, 21, 23, 23, 13, 29, 19 };
    private static final byte[] itemTableF = itemTableC;
    private static final byte[] itemTableG = itemTableD;

    private final Sprite playerSprite;                  // player character sprite
    private final Sprite shieldSprite;                 // overlay drawn on the player in mode 3
    final byte[] breakFrames    = { 9, 11 };
    final byte[] breakFramesAlt = { 9, 11 };
    private final Sprite breakSprite;
    private int shieldFrame = 0;
    /**
     * Rows: 0 standing, 1 running (4 frames), 2 firing, 3 climbing (4 frames), 4 above a ladder, 5
     * level clear, 6 dying.
     */
    private static final byte[][] frameSequences = {
        { 4 }, { 0, 1, 2, 3 }, { 5, 4 }, { 6, 7, 6, 8 }, { 9 }, { 10 }, { 11 }
    };
    /**
     * Set by the downward scan in moveAgainstWalls and read there again to let the player stand on
     * ladder tops.
     */
    public boolean sliding = false;
    private final Sprite digitSprite;           // for score popups

    /**
     * Set by tryClimb when the mid-body tile is not a ladder; drawPlayer then uses row 4.
     */
    private boolean aboveLadder;
    private boolean dead = false;
    private final byte idleCode = 0;
    private final byte runCode = 1;

    // ---- power-up state ----
    private boolean burstAll = false;

    /**
     * Builds every sprite except the bubble sheet, which depends on the level and is made in
     * loadLevel; map stays null here.
     */
    public BubbleStage(PMIDlet midlet) {
        this.itemSprite    = new Sprite("prm",  9,  5, 12, 12, null,       null,      false, null);
        this.expSprite     = new Sprite("exp",   5,  5,  0,  0, rowRangesA, rowRangesB, false, null);
        this.shotSprite    = new Sprite("dis",   3,  4,  0,  0, widthsA,    widthsB,    false, null);
        this.playerSprite  = new Sprite("j",    9,  6,  0,  0, itemTableF, itemTableG, true,  null);
        this.shieldSprite  = new Sprite("sc",   5,  5, 32, 32, null,       null,      false, null);
        this.breakSprite   = new Sprite("brk",  2,  2,  0,  0, breakFrames, breakFramesAlt, false, null);
        this.digitSprite   = new Sprite("nm",  10,  5,  4,  6, null,       null,      false, null);
        this.midlet = midlet;
    }

	public final void loadLevel(int i) {
        // LevelMap.backgroundMap[i] picks one of these eight entries, which selects the bubble
        // sheet name suffix.
        int[] levelSprites = { 0, 1, 0, 1, 2, 1, 2, 0 };
        int n = LevelMap.backgroundMap[i];

        // The bubble sheet is only rebuilt when GameView.pendingLoad is set, so render needs a
        // load with that flag before bubbles can be drawn.
        if (GameView.pendingLoad) {
            this.bubbleSprite = new Sprite(
                "bl" + levelSprites[n], 4, 4, 0, 0, sizeTable[1], sizeTable[1], false, null
            );
        }

        // deactivate all slots
        this.active = new boolean[50];
        // Every slot starts inactive, so actors left from the previous level, projectiles
        // included, vanish; liveCount is reset below to match.
        for (int j = 0; j < 50; j++) {
            this.active[j] = false;
        }

        // player init (slot 0)
        this.active[0]    = true;
        // 11136 is 87 px; 149 << 7 puts the feet one pixel above the 150 px floor line (19200).
        // The 10×22 px box is what overlaps and hitsBubble test against.
        this.posX[0]      = 11136;
        this.posY[0]      = 149 << 7;
        this.velX[0]      = 0;
        this.velY[0]      = 0;
        this.frame[0]     = 0;
        this.kind[0]      = 0;
        this.width[0]     = 10 << 7;
        this.height[0]    = 22 << 7;
        this.facingLeft[0] = false;
        this.floating[0]  = false;
        this.timer[0]     = 0;
        this.pose         = 0;
        this.mode         = 0;
        this.liveCount    = 0;
        this.shotCount    = 1;
        this.weapon       = 30;
        this.burstAll     = false;

        // A kind-0 bubble becomes 2 kind-1, 4 kind-2 and 8 kind-3 bubbles before vanishing, so
        // these are the kind-3 pops each starting kind owes.
        int[] bubblesPerKind = { 8, 4, 2, 1 };
        this.pendingBubbles = 0;

        // spawn initial bubbles (row 0 of bubbleData has count; rows 1..count have data)
        for (int row = 1; row < this.map.bubbleData[0][0] + 1; row++) {
            // Each data row is read as kind, x px, y px, speed; the speed is scaled by 64×105/128,
            // so a stored 2 becomes (128×105) >> 7 = 105 units per tick, and gravity in moveSprite
            // supplies the vertical motion.
            this.spawn(
                this.map.bubbleData[row][1] << 7,
                this.map.bubbleData[row][2] << 7,
                (this.map.bubbleData[row][3] << 6) * 105 >> 7,
                0,
                this.map.bubbleData[row][0]
            );
            this.pendingBubbles += bubblesPerKind[this.map.bubbleData[row][0]];
        }
    }

    // spawns a sprite given position, velocity, and kind; returns slot index or -1
    private final int spawn(int x, int y, int vx, int vy, int k) {
        // Slot 0 is never handed out. The first free slot wins, so a new actor may sit before or
        // after the caller's slot and be updated in the same tick or only the next; with all 49
        // busy nothing spawns and -1 is returned, which every caller in this class ignores.
        for (int i = 1; i < 50; i++) {
            if (!this.active[i]) {
                this.active[i]      = true;
                this.posX[i]        = x;
                this.posY[i]        = y;
                this.velX[i]        = vx;
                this.velY[i]        = vy;
                this.frame[i]       = 0;
                this.kind[i]        = k;
                this.timer[i]       = 0;
                this.facingLeft[i]  = false;
                this.floating[i]    = true;

                // Kinds 50 and 40 are tested first because the range tests below would also take
                // them as projectiles; the break effect stays still while moveSprite counts its
                // timer.
                if (k == 50) {
                    this.velX[i]  = 0;
                    this.velY[i]  = 0;
                    this.frame[i] = 0;
                } else if (k == 40) {
                    // floating score number
                    this.velX[i]  = 0;
                    // For a popup the vx argument carries the score value into frame, which render
                    // prints; vy stays as the rise speed.
                    this.frame[i] = vx;
                    this.timer[i] = 50;
                } else if (k > 29) {
                    // projectile
                    this.width[i]  = 3 << 7;
                    // Non-spread shots start as tall as the player (22 px) so the trail spans head
                    // to feet; moveSprite then lengthens it by each upward step so its bottom
                    // stays at the launch point.
                    this.height[i] = this.height[0];
                    if (k == 32) {
                        // spread shot gets 3 px tall hitbox
                        this.height[i] = 3 << 7;
                    }
                } else if (k > 19) {
                    // item display
                    this.width[i]  = 12 << 7;
                    this.height[i] = 12 << 7;
                    this.frame[i]  = 300; // item lifetime in ticks
                } else if (k > 9) {
                    // explosion
                    this.width[i]  = 0;
                    this.height[i] = 0;
                } else {
                    // bubble
                    this.width[i]  = halfSizes[k] << 7;
                    this.height[i] = this.width[i];
                }
                return i;
            }
        }
        return -1;
    }

    // split a hit bubble into two smaller ones
    private final void burst(int i) {
        // Incrementing kind selects the child size: hitting kind 0 yields two kind-1 children,
        // while hitting kind 3 gives 4, past the table, which only counts down pendingBubbles.
        this.kind[i]++;
        if (this.kind[i] > 3) {
            this.pendingBubbles--;
        } else {
            // The offset comes from halfSizes without the << 7 shift, so the children start that
            // many fixed-point units to either side of the parent, ordered by its horizontal
            // direction.
            int offset = halfSizes[this.kind[i]];
            if (this.velX[i] < 0) {
                offset = -offset;
            }
            this.spawn(
                this.posX[i] + offset,
                this.posY[i],
                this.velX[i],
                -Math.abs(this.velY[i] >> 1),
                this.kind[i]
            );
            this.spawn(
                this.posX[i] - offset,
                this.posY[i],
                -this.velX[i],
                -Math.abs(this.velY[i] >> 1),
                this.kind[i]
            );
        }

        // combo kill tracking
        if (this.lastKind == this.kind[i]) {
            // The streak counts consecutive hits that produce the same post-increment kind; any
            // other kind restarts it at 1.
            this.repeatCount++;
        } else {
            this.repeatCount = 1;
        }
        this.lastKind = this.kind[i];

        // Example: three kind-1 bubbles popped in a row each become kind 2, scoring 1×3×10 = 30,
        // then 60, then 90; a kind-3 pop uses kind 4, so 50 per streak step.
        int points = this.repeatCount * (this.kind[i] + 1) * 10;
        GameView.score += points;

        this.kind[i] += 10; // switch to the explosion animation
        // chance of an item drop
        this.maybeDropItem(i);
    }

    /**
     * Called after burst added 10, so kind[i] is 11..14 and the threshold is (kind + 1) × 4 plus
     * GameView.level out of 200; a popped kind-1 bubble (now 12) gives 52 + level, e.g. 54 in
     * level 2.
     */
    private final void maybeDropItem(int i) {
        // nextInt() >>> 1 clears the sign bit, so the modulo is always 0..199 and the pick below
        // is always a valid index.
        if ((PMIDlet.random.nextInt() >>> 1) % 200 < (this.kind[i] + 1 << 2) + GameView.level) {
            // Bubbles only drop point items: 9 of the 23 entries are kind 22 and 7 each are kinds
            // 20 and 21.
            int[] itemKinds = {
                22, 22, 22, 22, 22, 22, 22, 22, 22,
                20, 20, 20, 20, 20, 20, 20,
                21, 21, 21, 21, 21, 21, 21
            };
            int pick = (PMIDlet.random.nextInt() >>> 1) % itemKinds.length;
            // The item appears at the bubble's centre with no speed, falls under moveSprite's item
            // gravity and lives the 300 ticks set by spawn.
            this.spawn(this.posX[i], this.posY[i], 0, 0, itemKinds[pick]);
        }
    }

    // ---- render all actors ----
    public final void render(Graphics g) {
        // First pass draws bodies of slots 1..49; popups and break effects wait for the second
        // pass so they appear over the player. Screen coordinates are the fixed-point values
        // shifted right by 7.
        for (int i = 1; i < 50; i++) {
            if (this.active[i]) {
                int k  = this.kind[i];
                int x2 = this.posX[i] >> 7;
                int y2 = this.posY[i] >> 7;

                if (k != 40 && k != 50) {
                    if (k > 29) {
                        // Kinds 30..32 use head frames 0..2 and a trail frame 4 later; a stuck
                        // weapon-31 shot in its last 17 ticks switches to head frame 3 and trail
                        // frame 6.
                        int f = this.kind[i] - 30;
                        int r = f + 4; // loop part starts 4 frames later
                        // weapon 31 stuck at the ceiling: alternate frames near the end of its timer
                        if (k == 31 && this.timer[i] > 0 && this.timer[i] < 18) {
                            f += 2;
                            r += 1;
                        }
                        this.shotSprite.draw(g, f, x2, y2, 0, (byte) 16);

                        if (k != 32) {
                            // draw the trail below the head, clipped to the hitbox height
                            int startY  = y2 + widthsB[0];
                            // The trail starts 7 px below the head and repeats every 28 px,
                            // clipped to the hitbox height minus 7 px; with the starting 22 px
                            // height, repeats = (15 / 7) + 2 = 4 and the clip is 15 px tall.
                            int repeats = (((this.height[i] >> 7) - widthsB[0]) / widthsB[3]) + 2;
                            g.setClip(0, startY, 176, (this.height[i] >> 7) - widthsB[0]);
                            for (int part = 0; part < repeats; part++) {
                                this.shotSprite.draw(g, r, x2, startY, 0, (byte) 16);
                                startY += widthsB[4];
                            }
                            // Restores the full 176×208 clip so later drawing is not cut.
                            g.setClip(0, 0, 176, 208);
                        }
                    } else if (k > 19) {
                        int f = this.kind[i] - 20;
                        // Items draw every frame while more than 75 ticks remain; in the last 75
                        // they show only when Ui.blink is false, and moveSprite removes them at 0.
                        if (this.frame[i] >= 75 || !Ui.blink) {
                            this.itemSprite.draw(g, f, x2, y2, 0, (byte) 18);
                        }
                    } else if (k > 9) {
                        // frame is the explosion's animation index, starting at the 0 spawn gave
                        // the bubble and advanced by moveSprite.
                        this.expSprite.draw(g, this.frame[i], x2, y2, 0, (byte) 17);
                    } else {
                        this.bubbleSprite.draw(g, this.kind[i], x2, y2, 0, (byte) 17);
                    }
                }
            }
        }

        // The player is drawn between the body pass and the overlay pass.
        this.drawPlayer(g);

        // Overlays are skipped in level-clear mode 4; slot 0 never holds kind 40 or 50, so only
        // slots 1..49 draw here.
        if (mode != 4) {
            for (int i = 0; i < 50; i++) {
                if (this.active[i]) {
                    int k  = this.kind[i];
                    int x  = this.posX[i] >> 7;
                    int y  = this.posY[i] >> 7;
                    if (k == 50) {
                        // timer climbs from 0 to 3 before moveSprite frees the slot, so the shift
                        // shows frame 0 or 1.
                        this.breakSprite.draw(g, this.timer[i] >> 1, x, y, 0, (byte) 17);
                    } else if (k == 40) {
                        Ui.drawNumber(g, Ui.numberText(this.frame[i], 3), x, y, (byte) 18, this.digitSprite);
                    }
                }
            }
        }
    }

    /**
     * Picks a row of frameSequences from pose, an entry from frame[0], then lets mode and floating
     * override it; the sprite is mirrored when facing left.
     */
    private final void drawPlayer(Graphics g) {
        int x = this.posX[0] >> 7;
        int y = this.posY[0] >> 7;
        int bodyPart = 1; // row index inside player sprite sheet

        // Running poses 1 and 2 fall to default and keep row 1; climbing poses 3, 4 and 6 use row
        // 3, or row 4 when tryClimb found no ladder tile at mid-body.
        switch (this.pose) {
            case 0: bodyPart = 0; break; // standing
            case 3: case 4: case 6: bodyPart = 3; // climbing
                if (this.aboveLadder) {
                    bodyPart = 4;
                }
                break;
            case 5: bodyPart = 2; // firing
                if (!GameView.pauseFlag) {
                    // Drawing resets the fire pose, so firing lasts one rendered frame unless
                    // GameView.pauseFlag is set.
                    this.pose = 0;
                }
                break;
            default: break;
        }

        // frame[0] may still count along a 4-step run or climb cycle after the pose changed to a
        // shorter row, so it is clamped; e.g. 3 on the one-entry standing row becomes 0.
        if (this.frame[0] > frameSequences[bodyPart].length - 1) {
            this.frame[0] = frameSequences[bodyPart].length - 1;
        }

        byte frameNo = frameSequences[bodyPart][this.frame[0]];
        // Dying wins over level clear, which wins over airborne; each uses a fixed entry (11, 10
        // and 0) regardless of the counter.
        if (mode == 1) {
            frameNo = frameSequences[6][0]; // death/hurt
        } else if (mode == 4) {
            frameNo = frameSequences[5][0]; // level clear
        } else if (this.floating[0]) {
            frameNo = frameSequences[1][0]; // falling
        }

        int flip = 0;
        if (this.facingLeft[0]) {
            flip = -1; // facing left
        }

        g.setColor(0);
        // In mode 2 the player is hidden whenever Ui.blink is true, giving a flicker over the 75
        // invulnerable ticks.
        if (!Ui.blink || mode != 2) {
            this.playerSprite.draw(g, frameNo, x, y, flip, (byte) 18);
        }

        // overlay while the shield is active
        if (mode == 3) {
            // shieldFrame is advanced each tick by updatePlayer while mode is 3.
            this.shieldSprite.draw(g, this.shieldFrame, x, y, 0, (byte) 18);
        }
    }

    // ---- full physics tick for all actors ----
    public final void update() {
        // Input is applied first so the velocities set by the pose are integrated by moveSprite in
        // the same tick; while dying, input is ignored and moveSprite freezes every other slot.
        if (mode != 1) {
            this.updatePlayer();
        }

        for (int i = 0; i < 50; i++) {
            if (this.active[i]) {
                this.moveSprite(i);
            }
        }

        // Bounds, landing and pickup are resolved on the moved player before updateSprite tests
        // any bubble against it.
        this.clampPlayer();

        if (mode != 1) {
            // onlyFloaters stays true only if every active slot 1..49 is a score popup, so
            // explosions, items, projectiles and break effects keep the level open; hasActive
            // records whether any kind 0..2 bubble remains for burstAll.
            boolean onlyFloaters = true;
            boolean hasActive    = false;

            for (int i = 1; i < 50; i++) {
                if (this.active[i]) {
                    if (this.kind[i] != 40) {
                        onlyFloaters = false; // score popups don't count as live objects
                    }
                    // Per-slot behaviour runs after all movement, so collisions use this tick's
                    // positions.
                    this.updateSprite(i);
                    // While burstAll is set, every falling bubble of kind 0..2 is burst; kind 3
                    // is left alone. The flag clears once no kind 0..2 bubble is left.
                    if (this.burstAll && this.kind[i] < 3) {
                        hasActive = true;
                        if (this.velY[i] > 0) {
                            this.burst(i);
                        }
                    }
                }
            }

            if (this.burstAll && !hasActive) {
                this.burstAll = false;
            }

            // level clear when only floaters remain and no bubbles pending
            if (onlyFloaters && this.pendingBubbles == 0) {
                // Clearing sets GameView.state to 3, plays sound 2, adds countdown × 3 as a bonus
                // (40 left gives 120) and enters mode 4.
                GameView.state = 3;
                AudioPlayer.play((byte) 2);
                GameView.score += GameView.countdown * 3;
                Ui.titlePending = true;
                mode = 4;
            }
        } else {
            // timer[0] counts down from the 9 set by die; then, while Ui.titlePending is set, the
            // player is launched once, and clearing the flag stops it from repeating.
            if (this.timer[0] > 0) {
                this.timer[0]--;
            } else if (Ui.titlePending) {
                Ui.titlePending = false;
                // The launch is away from the facing side: half the 10 px width (640 units)
                // sideways and half the 22 px height (-1408) upward, after which gravity 104 per
                // tick brings the body below the 150 px line where clampPlayer takes the life.
                this.velX[0]  = this.facingLeft[0] ? (this.width[0] >> 1) : (-this.width[0] >> 1);
                this.velY[0]  = -this.height[0] >> 1;
                this.floating[0] = true;
            }
        }
    }

    /**
     * Turns the pose into velocities and animation steps for slot 0 and handles firing; run, climb
     * and stop poses return early, while idle and fire fall through to the reset of frame[0] and
     * velX[0] at the end.
     */
    public final void updatePlayer() {
        // 525 units is about 4.1 px per tick; airborne it halves to 262.
        int speed = 525;
        if (this.floating[0]) {
            speed >>= 1;
        }

        // Mode 2 ends when the 75-tick timer set by die reaches 0; mode 3 instead loops the shield
        // animation through shieldSprite.frameCount frames.
        if (mode == 2) {
            this.timer[0]--;
            if (this.timer[0] == 0) {
                mode = 0;
            }
        } else if (mode == 3) {
            if (this.shieldFrame < this.shieldSprite.frameCount - 1) {
                this.shieldFrame++;
            } else {
                this.shieldFrame = 0;
            }
        }

        switch (this.pose) {
            case 0: // idle
                break;
            case 1: // right
                this.facingLeft[0] = false;
                // Running cycles frame[0] through 0..3, the length of row 1, wrapping to 0.
                if (this.frame[0] < frameSequences[1].length - 1) {
                    this.frame[0]++;
                } else {
                    this.frame[0] = 0;
                }
                this.velX[0] = speed;
                return;
            case 2: // left
                this.facingLeft[0] = true;
                if (this.frame[0] < frameSequences[1].length - 1) {
                    this.frame[0]++;
                } else {
                    this.frame[0] = 0;
                }
                this.velX[0] = -speed;
                return;
            case 3: // up
                // Climb frames advance only on ticks where Ui.blink is true, while the vertical
                // speed applies every tick.
                if (Ui.blink) {
                    if (this.frame[0] < frameSequences[3].length - 1) {
                        this.frame[0]++;
                    } else {
                        this.frame[0] = 0;
                    }
                }
                this.velY[0] = -speed;
                return;
            case 4: // down
                if (Ui.blink) {
                    if (this.frame[0] < frameSequences[3].length - 1) {
                        this.frame[0]++;
                    } else {
                        this.frame[0] = 0;
                    }
                }
                this.velY[0] = speed;
                return;
            case 5: // fire
                // Firing restarts the animation and sets Delays.fireCooldown to 0; since liveCount
                // counts presses, a spread volley frees its place as soon as the first of its four
                // projectiles is removed.
                this.frame[0] = 0;
                Delays.fireCooldown = 0;
                if (this.liveCount < this.shotCount) {
                    this.liveCount++;
                    int w = this.weapon;
                    int launchIdx = w - 30;
                    switch (w) {
                        case 30: // single
                        case 31: // vertical
                            // Single and sticking shots start at the player's head (posY minus
                            // height) with no sideways speed, rising 420 or 315 units per tick.
                            this.spawn(this.posX[0], this.posY[0] - this.height[0],
                                0, this.launchSpeeds[launchIdx], w);
                            break;
                        case 32: {
                            // spread
                            int offset = this.spreadOffsets[launchIdx];
                            // Spread uses spreadOffsets[2] = 32, so the four shots drift at ±32
                            // and ±64 units per tick while rising from -105, and moveSprite speeds
                            // them up by 52 each tick.
                            int offset2 = offset << 1;
                            int speedY = this.launchSpeeds[launchIdx];
                            this.spawn(this.posX[0], this.posY[0] - this.height[0],  offset, speedY, w);
                            this.spawn(this.posX[0], this.posY[0] - this.height[0], -offset, speedY, w);
                            this.spawn(this.posX[0], this.posY[0] - this.height[0],  offset2, speedY, w);
                            this.spawn(this.posX[0], this.posY[0] - this.height[0], -offset2, speedY, w);
                            break;
                        }
                    }
                }
                // Fire breaks to the common reset below, so the player stops sideways while
                // shooting.
                break;
            case 6: // stopped (climb idle)
                this.velY[0] = 0;
                return;
            default:
                return;
        }

        // Reached only for idle and fire: the animation restarts and horizontal motion stops,
        // while velY is left to gravity or the climb poses.
        this.frame[0] = 0;
        this.velX[0]  = 0;
    }

    // ---- clamp player to level bounds, handle death ----
    private final void clampPlayer() {
        // Pickup uses the box test against item slots 20..29 and takes at most one item per tick
        // because of the break; nothing is picked up while dying.
        if (mode != 1) {
            for (int i = 1; i < 50; i++) {
                if (this.active[i]) {
                    int k = this.kind[i];
                    if (k > 19 && k < 30 && this.overlaps(0, i)) {
                        // collect item
                        this.collectItem(i);
                        break;
                    }
                }
            }
        }

        // left wall
        if (this.posX[0] - (this.width[0] >> 1) < 0) {
            // While alive a wall only stops horizontal motion; while dying the launched body
            // bounces off it and turns around.
            if (mode != 1) {
                this.velX[0] = 0;
            } else {
                this.velX[0] = -this.velX[0];
                this.facingLeft[0] = !this.facingLeft[0];
            }
            // posX is the centre, so half the width puts the left edge exactly at 0.
            this.posX[0] = 0 + (this.width[0] >> 1);
        }
        // right wall
        else if (this.posX[0] + (this.width[0] >> 1) > 22144) {
            if (mode != 1) {
                this.velX[0] = 0;
            } else {
                this.velX[0] = -this.velX[0];
                this.facingLeft[0] = !this.facingLeft[0];
            }
            // The right edge is limited to 22144 (173 px); after a hit the centre goes to 22272 -
            // 640 - 128 = 21504 (168 px), putting that edge back at 173 px.
            this.posX[0] = 22272 - (this.width[0] >> 1) - 128;
        }

        // bottom
        if (mode != 1) {
            // 19200 is the 150 px floor line for the feet; landing from the air returns the pose
            // to idle, and so does reaching the floor while climbing down (pose 4).
            if (this.posY[0] > 19200) {
                if (this.floating[0]) {
                    this.pose = 0;
                    this.floating[0] = false;
                }
                this.velY[0] = 0;
                this.posY[0] = 19200;
                if (this.pose == 4) {
                    this.pose = 0;
                }
            }
            // settle then handles platform edges and tile collisions for the player.
            this.settle(0);
        } else {
            // player fell off
            if (this.posY[0] > 19200) {
                // Only while dying: once the body drops below the floor line, a life is taken and
                // state 12 set, or with no lives left state 9 is set; both branches pass a text
                // from PMIDlet.texts to Ui.slideTitle.
                if (GameView.lives > 0) {
                    GameView.state = 12;
                    GameView.lives--;
                    Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 47), 0, (byte) 17, 0);
                    Ui.titlePending = false;
                } else {
                    Ui.setTitle(null);
                    Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 12), 0, (byte) 17, 0);
                    GameView.state = 9;
                    Ui.titlePending = true;
                }
            }
        }
    }

    /**
     * Frees the item slot first, adds its points, then applies the effect by kind; weapon items
     * replace both weapon and shotCount, so the last one collected wins.
     */
    private final void collectItem(int i) {
        // Indexed by kind - 20: 20→120, 21→150, 22→300, 23→50, 24→100, 25→100, 26→500, 27→1000,
        // 28→500.
        int[] points = { 120, 150, 300, 50, 100, 100, 500, 1000, 500 };
        this.active[i] = false;
        int k = this.kind[i];
        int value = points[k - 20];
        GameView.score += value;

        switch (k) {
            case 20: case 21: case 22: // Point items (various values)
                // The popup shows the value at the item position and rises 64 units (half a pixel)
                // per tick for its 50 ticks.
                this.spawn(this.posX[i], this.posY[i], value, -64, 40);
                break;
            case 23: // double shot
                Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 48), 0, (byte) 17, 0);
                // Double shot keeps the single projectile but allows two presses in flight; spread
                // allows three, each spawning four projectiles.
                this.weapon  = 30;
                this.shotCount = 2;
                break;
            case 24: // sticking shot
                Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 49), 0, (byte) 17, 0);
                this.weapon  = 31;
                this.shotCount = 1;
                break;
            case 25: // spread shot
                Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 50), 0, (byte) 17, 0);
                this.weapon  = 32;
                this.shotCount = 3;
                break;
            case 26: // shield
                Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 51), 0, (byte) 17, 0);
                mode = 3;
                break;
            case 27: // bubble burst
                // update then bursts each falling kind 0..2 bubble until none is left.
                this.burstAll = true;
                break;
            case 28: // extra life
                Ui.slideTitle(88, -50, 88, 78, 25, PMIDlet.texts.get((byte) 45), 0, (byte) 17, 0);
                GameView.lives++;
                break;
        }
    }

    // AABB collision test between two slots
    private final boolean overlaps(int a, int b) {
        // posX is the box centre and posY its bottom, so the top is posY - height; boxes that only
        // touch still count because the negated test uses strict >.
        int al = this.posX[a] - (this.width[a] >> 1);
        int ar = this.posX[a] + (this.width[a] >> 1);
        int at = this.posY[a] - this.height[a];
        int ab = this.posY[a];

        int bl = this.posX[b] - (this.width[b] >> 1);
        int br = this.posX[b] + (this.width[b] >> 1);
        int bt = this.posY[b] - this.height[b];
        int bb = this.posY[b];

        return !(al > br || bl > ar || at > bb || bt > ab);
    }

    // bubble a vs box b hit test
    private final boolean hitsBubble(int a, int b) {
        // Slot a is the bubble, centred on posX/posY with width as radius; slot b is a box with
        // posY at its bottom, and the only caller passes the player.
        int bx = this.posX[a];
        int by = this.posY[a];
        int bl = this.posX[b] - (this.width[b] >> 1);
        int br = this.posX[b] + (this.width[b] >> 1);
        int bb = this.posY[b];
        int bt = this.posY[b] - this.height[b];

        if (this.kind[a] < 2) {
            // large bubble: two-corner check
            int dlx = Math.abs(bx - bl);
            int drx = Math.abs(bx - br);
            int dty = Math.abs(by - bt);
            // Kinds 0 and 1 test only the box's two top corners against the circle; e.g. kind 0
            // (radius 1536) with a corner 10 px right and 5 px up gives 1280² + 640² = 2048000 <
            // 2359296, a hit.
            int rSq = this.width[a] * this.width[a];
            if (dlx * dlx + dty * dty < rSq || drx * drx + dty * dty < rSq) {
                return true;
            }
        } else {
            // smaller bubbles: simple AABB
            if (by + (this.height[a] >> 1) > bt && by - (this.height[a] >> 1) < bb) {
                // Kinds 2 and 3 use a box: half the radius up and down, the full radius left and
                // right, touching edges included.
                return bx + this.width[a] >= bl && bx - this.width[a] <= br;
            }
        }
        return false;
    }

    // distance test against the radius of slot b
    private final boolean withinRadius(int a, int b) {
        // Tests whether point a lies strictly inside the circle of radius width[b] around b;
        // updateSprite passes a projectile's head as a and a bubble as b. Inside the 174×150 px
        // field the squared sum stays under about 865 million, within int range.
        int x1 = this.posX[a];
        int y1 = this.posY[a];
        int x2 = this.posX[b];
        int y2 = this.posY[b];
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy < this.width[b] * this.width[b];
    }

    // find the first blocking tile crossed since the last step; returns its y or -1
    private final int findFloor(int i) {
        // Scans column x for the first blocking tile, from the row of the previous position (posY
        // - velY) toward lower row indices while above the row just above the current one.
        int x2 = this.posX[i] >> 7;
        int y2 = this.posY[i] >> 7;
        int result = -1;

        int col      = this.map.clampColumn(x2);
        int startRow = this.map.clampRow((this.posY[i] - this.velY[i]) >> 7);
        int endRow   = this.map.clampRow(y2) - 1;

        for (int row = startRow; row > endRow; row--) {
            byte tile = this.map.grid[row][col];
            // Blocking tiles are 1..29 and everything above 40 except 70, so 30..40 and 70 never
            // stop a projectile or item, while the consumed marker 71 does.
            boolean inRange1 = tile > 0 && tile < 30;
            boolean inRange2 = tile > 40 && tile != 70;
            if (inRange1 || inRange2) {
                // The result is the row's top line in fixed point, e.g. row 20 gives 120 px =
                // 15360.
                result = row * 6 << 7;
                if (this.kind[i] > 29) {
                    // Only projectiles change the map; the tile effect happens before the
                    // sticking-shot check, which still uses the tile value read before the change.
                    this.handleTile(tile, row, col);
                    // weapon 31 destroyed by a brick or strip
                    if (this.isBrick(tile) || this.isHorizontalStrip(tile) || this.isVerticalStrip(tile)) {
                        if (this.kind[i] == 31) {
                            this.active[i] = false;
                            if (this.liveCount > 0) {
                                this.liveCount--;
                            }
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    // react to a projectile hitting a tile
    private final void handleTile(byte tile, int row, int col) {
        // Strip tiles come first; a brick is broken, perhaps with its strip, by pushBlock; a
        // collectible only releases its item; any other blocking tile is left as it is.
        if (this.isHorizontalStrip(tile) || this.isVerticalStrip(tile)) {
            this.clearBlocks(tile, row, col);
        } else if (this.isBrick(tile)) {
            this.pushBlock(tile, row, col);
        } else if (this.isCollectible(tile)) {
            this.spawnFromTile(tile, row, col);
        }
    }

    private final void clearBlocks(byte tile, int row, int col) {
        // Horizontal strips 51..58 give length tile - 50 and vertical strips 60..68 give tile -
        // 60, with 5 standing for 8; e.g. 53 clears 3 columns from col and 65 clears 8 rows from
        // row.
        int count = tile - 50;
        if (count < 10) {
            if (count == 5) {
                count = 8;
            }
            // The first cell is the strip tile itself and releases nothing; each later cell may
            // release an item through spawnFromTile before it is zeroed.
            for (int c = col; c < col + count; c++) {
                byte t = this.map.grid[row][c];
                if (c != col) {
                    this.spawnFromTile(t, row, c);
                }
                this.map.grid[row][c] = 0;
                // A break effect is placed at the cell's horizontal centre, c × 6 + 3 px, one tile
                // above the row's top line.
                this.spawn((c * 6 + 3) << 7, (row * 6 - 6) << 7, 0, 0, 50);
            }
        } else {
            count -= 10;
            if (count == 5) {
                count = 8;
            }
            for (int r = row; r < row + count; r++) {
                byte t = this.map.grid[r][col];
                if (r != row) {
                    this.spawnFromTile(t, r, col);
                }
                this.map.grid[r][col] = 0;
                this.spawn((col * 6 + 3) << 7, (r * 6 - 6) << 7, 0, 0, 50);
            }
        }
    }

    // trigger item/bonus based on tile
    private void spawnFromTile(byte tile, int row, int col) {
        // Breakable bricks 73..88 give kind tile - 60 (85 gives 25) at the tile's top line;
        // collectibles 90..98 give kinds 20..28, become the consumed marker 71 and place the item
        // one row lower.
        int kindOut = -1;
        int actualRow = row;

        if (this.isBreakable(tile)) {
            // breakable block: map tile to item kind
            kindOut = tile - 80 + 20;
        } else if (this.isCollectible(tile)) {
            kindOut = tile - 90 + 20;
            this.map.grid[row][col] = 71; // consumed
            actualRow++;
        }

        if (kindOut != -1) {
            this.spawn((col * 6 + 3) << 7, actualRow * 6 << 7, 0, 0, kindOut);
        }
    }

    // break a brick; if it belongs to a strip, clear the whole strip
    private final void pushBlock(byte tile, int row, int col) {
        // Before breaking a single brick, checks whether it belongs to a strip: a run of bricks is
        // followed left, then up, to the first non-brick, and if that tile is a strip whose length
        // covers the distance, the whole strip is cleared from its origin.
        boolean done = false;

        // try horizontal group clear (same row, going left)
        int depth = 0;
        int walkCol = col;
        byte walkTile = tile;
        while (this.isBrick(walkTile) && walkCol > 0) {
            walkCol--;
            walkTile = this.map.grid[row][walkCol];
            depth++;
        }
        // Example: strip tile 54 at column 4 and the hit brick at column 6: the walk reads columns
        // 5 and 4, depth 2 is below blockLength 4, so clearBlocks removes columns 4..7.
        if (this.isHorizontalStrip(walkTile) && depth < this.blockLength(walkTile)) {
            this.clearBlocks(walkTile, row, walkCol);
            done = true;
        } else {
            // try vertical group clear (same col, going up)
            int vDepth = 0;
            int walkRow = row;
            walkTile = tile;
            while (this.isBrick(walkTile) && walkRow > 0) {
                walkRow--;
                walkTile = this.map.grid[walkRow][col];
                vDepth++;
            }
            if (this.isVerticalStrip(walkTile) && vDepth < this.blockLength(walkTile)) {
                this.clearBlocks(walkTile, walkRow, col);
                done = true;
            }
        }

        // Otherwise the brick breaks alone and the break spreads through each run of bricks
        // directly to its left and right, stopping at the first non-brick or the map edge.
        if (!done) {
            // default: break single tile + cascade to neighbours
            this.spawnFromTile(tile, row, col);
            this.map.grid[row][col] = 0;
            if (col > 0) {
                this.pushBlockAt(row, col - 1, true);
            }
            if (col < LevelMap.columns - 1) {
                this.pushBlockAt(row, col + 1, false);
            }
        }
    }

    /**
     * Breaks the brick at (row, col) and recurses in one direction only, so the depth stays within
     * LevelMap.columns.
     */
    private final void pushBlockAt(int row, int col, boolean goLeft) {
        byte tile = this.map.grid[row][col];
        if (this.isBrick(tile)) {
            this.spawnFromTile(tile, row, col);
            this.map.grid[row][col] = 0;
            if (goLeft && col > 0) {
                this.pushBlockAt(row, col - 1, true);
            } else if (!goLeft && col < LevelMap.columns - 1) {
                this.pushBlockAt(row, col + 1, false);
            }
        }
    }

    /**
     * (tile - 50) % 10 serves both strip ranges, e.g. 53 and 63 both give 3, with 5 meaning 8.
     */
    private final int blockLength(byte tile) {
        int k = (tile - 50) % 10;
        if (k == 5) {
            k = 8;
        }
        return k;
    }

    /**
     * Tile classes: 72..88 bricks (72 releases no item), 90..98 collectibles with 71 as the
     * consumed form, 51..58 horizontal strips and 60..68 vertical strips.
     */
    private final boolean isBrick(byte tile)        { return tile > 71 && tile < 89; }
    private final boolean isBreakable(byte tile)    { return this.isBrick(tile) && tile != 72; }
    private final boolean isSpecial(byte tile)      { return tile > 89 && tile < 99 || tile == 71; }
    private final boolean isCollectible(byte tile)  { return this.isSpecial(tile) && tile != 71; }
    private final boolean isHorizontalStrip(byte tile) { return tile > 50 && tile < 59; }
    private final boolean isVerticalStrip(byte tile)   { return tile > 59 && tile < 69; }

    // ---- per-frame behaviour for all non-player actors ----
    private final void updateSprite(int i) {
        // Projectiles test bubbles and tiles, items settle on floors, and bubbles hit the player
        // and bounce off tiles and edges; explosions, popups and break effects have no behaviour
        // here.
        int k = this.kind[i];

        if (k > 29 && k != 40 && k != 50) {
            // The condition reduces to an active slot of kind below 4, a live bubble; a projectile
            // is removed on its first hit, so it pops at most one bubble.
            for (int j = 1; j < 50; j++) {
                // check for collision with bubbles
                if ((!this.active[j] || this.kind[j] != 22 && this.kind[j] != 21
                        && this.kind[j] != 20) && this.active[j] && this.kind[j] < 4) {

                    boolean collision = false;
                    // A hit is either the head inside the bubble's radius or, for non-spread
                    // shots, the trail's vertical span overlapping the bubble with a horizontal
                    // gap below the radius, so bubbles drifting into a long trail pop too.
                    if (this.withinRadius(i, j)) {
                        collision = true;
                    } else if (k != 32 && this.posY[j] + this.height[j] > this.posY[i]
                            && this.posY[j] - this.height[j] < this.posY[i] + this.height[i]
                            && Math.abs(this.posX[i] - this.posX[j]) < this.width[j]) {
                        collision = true;
                    }

                    if (collision) {
                        this.active[i] = false;
                        if (this.liveCount > 0) {
                            this.liveCount--;
                        }
                        this.burst(j);
                        return;
                    }
                }
            }

            // A stuck weapon-31 shot counts down its 75 ticks, then disappears without further
            // tile checks.
            if (this.timer[i] != 0) {
                this.timer[i]--;
                if (this.timer[i] == 0) {
                    this.active[i] = false;
                    if (this.liveCount > 0) {
                        this.liveCount--;
                    }
                }
            } else if (this.kind[i] != 50) {
                boolean found = false;
                int oldY = this.posY[i];
                int floor;

                // Being above ceilingY counts as a hit without a tile scan.
                if (this.posY[i] < this.ceilingY) {
                    floor = this.ceilingY;
                    found = true;
                } else {
                    // Otherwise findFloor reports the line crossed this tick and has already
                    // applied the tile effect for projectiles; ceilingY is 0 unless set from
                    // outside.
                    floor = this.findFloor(i);
                    if (floor != -1) {
                        found = true;
                    }
                }

                if (found) {
                    // A spread shot leaves a kind-10 explosion at the hit line.
                    if (k == 32) {
                        this.spawn(this.posX[i], floor, 0, 0, 10);
                    }
                    if (k == 31) {
                        // weapon 31: snap to the hit tile and stick there for a while
                        this.posY[i] = floor;
                        // The nonzero timer stops moveSprite from moving the shot and lets render
                        // show its end frames in the last 17 ticks.
                        this.timer[i] = 75;
                    } else {
                        this.active[i] = false;
                        if (this.liveCount > 0) {
                            this.liveCount--;
                        }
                    }
                }
            }
        } else if (k > 19 && k != 50) {
            // item landing
            if (this.floating[i]) {
                boolean landed = false;
                int newY = this.findFloor(i);
                if (newY != -1) {
                    // 768 is 6 << 7, one tile row above the found line.
                    this.posY[i] = newY - 768; // snap just above surface
                    landed = true;
                } else if (this.posY[i] > 19200) {
                    this.posY[i] = 19200;
                    landed = true;
                }
                if (landed) {
                    // Each landing returns half the speed upward; landing at 200 bounces at -100
                    // and keeps floating, while landing at 1 gives 0 and the item settles, after
                    // which moveSprite holds it at the 150 px line.
                    this.velY[i] = -Math.abs(this.velY[i] >> 1); // small bounce
                    if (this.velY[i] >> 1 == 0) {
                        this.velY[i]     = 0;
                        this.floating[i] = false;
                    }
                }
            }
        } else if (k <= 9 && k <= 49 && k < 4) {
            // bubble physics
            if (this.hitsBubble(i, 0)) {
                // Being hit costs the shield or starts the death sequence; the bubble itself is
                // only popped in the shield case.
                this.die(i); // player hits bubble
            }

            // kind[i] is read again because die may have burst this bubble through the shield,
            // making the slot an explosion that then takes the moveAgainstWalls path.
            if (this.kind[i] > 3) {
                if (!this.moveAgainstWalls(i, (byte) 0, false, true, true)) {
                    this.moveAgainstWalls(i, (byte) 1, false, true, true);
                }
            } else {
                // Vertical tiles are checked before horizontal ones, each snapping the position
                // when it reverses the speed.
                this.bounceOffWall(i, (byte) 0, true);
                this.bounceOffWall(i, (byte) 1, true);
            }

            // bottom boundary
            if (this.posY[i] + this.height[i] > 19200) {
                // Floor bounces keep 13/16 of the speed but no less than minBounceSpeeds[k]; kind
                // 0 landing at 800 gives -(800 × 13) >> 4 = -650, raised to -735, so bubbles never
                // come to rest.
                this.posY[i] = 19200 - this.height[i];
                this.velY[i] = -(this.velY[i] * 13) >> 4;
                int minBounce = this.minBounceSpeeds[k];
                if (this.velY[i] > -minBounce) {
                    this.velY[i] = -minBounce; // keep bouncing
                }
            }

            boolean hitSide = false;
            // Sides at 0 and 22272 (174 px) use the radius; speed is reversed only when moving
            // toward that wall, so a bubble already heading away is not flipped back.
            if (this.velX[i] > 0) {
                if (this.posX[i] + this.width[i] > 22272) {
                    this.posX[i] = 22272 - this.width[i];
                    hitSide = true;
                }
            } else if (this.velX[i] < 0 && this.posX[i] - this.width[i] < 0) {
                this.posX[i] = 0 + this.width[i];
                hitSide = true;
            }
            if (hitSide) {
                this.velX[i] = -this.velX[i];
            }
        }
    }

    // ---- position integration per actor ----
    private final void moveSprite(int i) {
        // The player falls with gravity 104 while floating, four times the bubbles' 26.
        if (i == 0) {
            // player: integrate velocity
            this.posX[i] += this.velX[i];
            if (this.floating[i]) {
                this.velY[i] += 104; // gravity accel
            }
            this.posY[i] += this.velY[i];
        } else {
            // While dying only slot 0 moves, so bubbles, projectiles and effects pause until the
            // life is resolved.
            if (mode == 1) return; // player dying: freeze the other actors

            int k = this.kind[i];
            // The break effect steps timer from 0 to 3, then frees its slot.
            if (k == 50) {
                // break animation
                if (this.timer[i] < 3) {
                    this.timer[i]++;
                } else {
                    this.active[i] = false;
                }
            } else if (k == 40) {
                // score popup rising
                this.posY[i] += this.velY[i];
                // The popup lives the 50 ticks set by spawn.
                if (this.timer[i] > 0) {
                    this.timer[i]--;
                } else {
                    this.active[i] = false;
                }
            } else if (k > 29) {
                // projectile movement
                if (k != 31 || this.timer[i] == 0) {
                    // A stuck weapon-31 shot (timer nonzero) neither moves nor grows.
                    this.posX[i] += this.velX[i];
                    this.posY[i] += this.velY[i];
                    if (k != 32) {
                        // velY is negative, so the trail grows by the distance climbed, e.g. 420
                        // units for weapon 30 each tick.
                        this.height[i] -= this.velY[i]; // trail grows as it rises
                    } else {
                        this.velY[i] -= 52; // spread shots accelerate upward
                    }
                }
            } else if (k > 19) {
                // item gravity
                if (this.floating[i]) {
                    // Airborne items gain 26 per tick, like bubbles.
                    this.posY[i] += this.velY[i];
                    this.velY[i] += 26;
                } else {
                    this.posY[i] = 19200; // landed
                }
                // frame is the 300-tick lifetime; render starts the blinking below 75.
                if (this.frame[i] > 0) {
                    this.frame[i]--;
                } else {
                    this.active[i] = false; // item disappears
                }
            } else if (k > 9) {
                // explosion animation
                if (this.frame[i] < this.expSprite.frameCount - 1) {
                    // One frame per tick, freeing the slot on expSprite's last frame.
                    this.frame[i]++;
                } else {
                    this.active[i] = false;
                }
            } else {
                // bubble physics
                this.posX[i] += this.velX[i];
                this.posY[i] += this.velY[i];
                this.velY[i] += 26; // gravity
                // The fall speed is capped at the radius, e.g. 1536 for kind 0 and 384 for kind 3,
                // so one step never passes more than a radius.
                if (this.velY[i] > this.height[i]) {
                    this.velY[i] = this.height[i]; // terminal velocity
                }
            }
        }
    }

    // ---- player hit: lose shield or die ----
    private final void die(int i) {
        // Mode 2 makes the player immune; with the shield the hit starts 75 invulnerable ticks and
        // pops the bubble, otherwise the player stops and mode 1 starts the launch and life loss
        // handled by update and clampPlayer.
        if (mode != 2) {
            if (mode == 3) {
                // shield absorbs the hit and pops the bubble
                mode = 2;
                this.timer[0] = 75;
                this.burst(i);
            } else {
                // normal death
                this.timer[0] = 9;
                this.velX[0]  = 0;
                this.velY[0]  = 0;
                mode           = 1;
                // titlePending makes update() launch the player once timer[0] has run down from 9.
                Ui.titlePending = true;
            }
        }
    }

    // keep a sprite out of walls/floors
    private final void settle(int i) {
        // Exactly on the 150 px line the player is grounded; while walking (pose 1 or 2) on a
        // platform, a downward probe with w false and vy forced to 256 checks for ground without
        // moving anything.
        if (this.posY[i] == 19200) {
            this.floating[i] = false;
        } else if (!this.floating[0] && (this.pose == 2 || this.pose == 1)
                && !this.moveAgainstWalls(0, (byte) 0, true, false, false)) {
            this.floating[0] = true; // on platform edge: start falling
        }
        // Sideways correction runs before the vertical one, both with w set and u clear.
        this.moveAgainstWalls(i, (byte) 1, false, true, false);
        this.moveAgainstWalls(i, (byte) 0, false, true, false);
    }

    // wall/floor collision check and correction
    // t: probe downward with a fixed speed
    // w: apply the correction to position and velocity
    // u: bubble mode (doubled box, bounce instead of stop)
    private final boolean moveAgainstWalls(int i, byte dir, boolean t, boolean w, boolean u) {
        // Checks tiles along one axis for slot i and, with w set, moves it out of the tile and
        // stops it (reverses with u); returns whether a blocking tile was found.
        int x     = this.posX[i];
        // For bubbles the reference y is the bottom of the circle, posY plus radius; for the
        // player it is posY, the feet.
        int y     = u ? (this.posY[i] + this.height[i]) : this.posY[i];
        int vx    = this.velX[i];
        int vy    = this.velY[i];
        // With u the vertical extent is the diameter and the half-width the radius; without u they
        // are the box height and half its width. sizeF is one pixel short of the half-width.
        int sizeA = u ? (this.height[i] << 1 >> 7) : (this.height[i] >> 7);
        int sizeB = u ? (this.height[i] << 1)      : (this.height[i]);
        int sizeC = sizeB + 128;
        int sizeD = u ? (this.width[i] >> 7) : (this.width[i] >> 7 >> 1);
        int sizeE = sizeD << 7;
        int sizeF = (sizeD - 1) << 7;
        // -1 drops the feet row from the sideways scans for non-bubbles, so tiles in that row
        // never block sideways motion.
        int t_flag = u ? 0 : -1;
        boolean hit = false;

        // t probes 2 px below with vy 256 whatever the real speed.
        if (t) {
            vy = 256;
        }

        // The whole test is skipped when kind[i] is 1 and u is clear.
        if (this.kind[i] != 1 || u) {
            switch (dir) {
                case 0: // vertical
                    // The upward scan runs only with u, so the player meets no ceiling here; it
                    // covers the rows from the top of the circle to one step above.
                    if (vy < 0) {
                        // sprite moving up: scan ceiling
                        if (u) {
                            int topRow    = this.map.clampRow((y - sizeB + vy) >> 7) - 1;
                            int startRow  = this.map.clampRow((y - sizeB) >> 7);
                            int leftCol   = this.map.clampColumn((x - sizeE) >> 7);
                            int rightCol  = this.map.clampColumn((x + sizeF) >> 7) + 1;
                            for (int row = startRow; row > topRow; row--) {
                                for (int col = leftCol; col < rightCol; col++) {
                                    byte tile = this.map.grid[row][col];
                                    // With u always true here the last clause is false for ladder
                                    // tiles, so only empty tiles are skipped and a ladder ends the
                                    // scan with hit set but no bounce.
                                    if (tile == 0 ||
                                        this.map.isLadder(tile) &&
                                        (i != 0 || !this.sliding || this.pose == 4) &&
                                        (!u || !this.map.isLadder(tile))) {
                                        continue;
                                    }
                                    if (w) {
                                        if (u) {
                                            // Bubbles bounce off non-ladder tiles only while
                                            // above the floor line.
                                            if (!this.map.isLadder(tile) && this.posY[i] + this.width[i] < 19200) {
                                                // The bubble centre is placed half its diameter plus
                                                // 2 px below the row's top line and its vertical
                                                // speed reversed, only while its bottom is above
                                                // 19200.
                                                this.posY[i] = (row * 6 << 7) + (sizeB >> 1) + 256;
                                                this.velY[i] = -this.velY[i];
                                            }
                                        } else {
                                            this.posY[i] = row * 6 - 6 << 7;
                                            this.velY[i] = 0;
                                        }
                                        if (this.floating[i] && !u) {
                                            this.floating[i] = false;
                                            this.kind[i]     = 0;
                                        }
                                    }
                                    hit = true;
                                    break;
                                }
                                if (hit) break;
                            }
                        }
                    } else {
                        // sprite moving down: scan floor
                        int topRow   = this.map.clampRow(y >> 7);
                        // The downward scan covers the feet row through the row reached after this
                        // step.
                        int bottomRow = this.map.clampRow((y + vy) >> 7) + 1;
                        int leftCol  = this.map.clampColumn((x - sizeE) >> 7);
                        int rightCol = this.map.clampColumn((x + sizeF) >> 7) + 1;
                        byte tile1 = this.map.grid[topRow][this.map.clampColumn(x >> 7)];
                        // bottomRow can be one past the last row, so that case reads as an empty
                        // tile.
                        byte tile2 = (bottomRow >= LevelMap.rows) ? (byte) 0 : this.map.grid[bottomRow][this.map.clampColumn(x >> 7)];
                        // sliding is set when the row the step would reach holds a ladder tile
                        // and the feet row does not.
                        this.sliding = this.map.isLadder(tile2) && !this.map.isLadder(tile1);

                        for (int row = topRow; row < bottomRow; row++) {
                            for (int col = leftCol; col < rightCol; col++) {
                                byte tile = this.map.grid[row][col];
                                // For the player, ladder tiles are passed through unless sliding
                                // is set and the pose is not 4. So the player stands on top of
                                // such tiles but climbs down through them. Other actors always
                                // pass ladder tiles.
                                if (tile == 0 ||
                                    this.map.isLadder(tile) &&
                                    (i != 0 || !this.sliding || this.pose == 4) &&
                                    (!u || this.map.isLadder(tile))) {
                                    continue;
                                }
                                if (w) {
                                    // (row × 6 - 7) px stays only for a bubble whose bottom is at
                                    // or below 19200; both other branches overwrite it.
                                    this.posY[i] = row * 6 - 6 - 1 << 7;
                                    if (u) {
                                        if (!this.map.isLadder(tile) && this.posY[i] + this.width[i] < 19200) {
                                            this.posY[i] = row * 6 - 6 - (sizeA >> 1) << 7;
                                            this.velY[i] = -this.velY[i];
                                        }
                                    } else {
                                        // Non-bubbles get their feet at (row × 6 - 6) px and stop
                                        // falling.
                                        this.posY[i] = row * 6 - 6 << 7;
                                        this.velY[i] = 0;
                                    }
                                    if (this.floating[i] && !u) {
                                        this.floating[i] = false;
                                        // Landing clears floating and sets kind[i] to 0.
                                        this.kind[i]     = 0;
                                    }
                                }
                                hit = true;
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    break;

                case 1: // horizontal
                    if (vx > 0) {
                        // moving right
                        int leftCol  = this.map.clampColumn((x + sizeF) >> 7);
                        // Moving right scans columns from just inside the right edge to the edge
                        // after the step, and rows from one pixel above the top down to the feet
                        // row.
                        int rightCol = this.map.clampColumn((x + sizeF + vx) >> 7) + 1;
                        int topRow   = this.map.clampRow((y - sizeC) >> 7);
                        int botRow   = this.map.clampRow(y >> 7) + 1 + t_flag;
                        for (int col = leftCol; col < rightCol; col++) {
                            for (int row = topRow; row < botRow; row++) {
                                byte tile = this.map.grid[row][col];
                                if (tile == 0 || this.map.isLadder(tile)) continue;
                                // hit is set only when w is true; without w the break leaves only
                                // the row loop, so sideways probes return false.
                                if (w) {
                                    // The right edge is put on the column's left line, col × 6 px.
                                    this.posX[i] = col * 6 - sizeD << 7;
                                    if (u) {
                                        this.velX[i] = -this.velX[i];
                                    } else {
                                        this.velX[i] = 0;
                                    }
                                    hit = true;
                                }
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    if (vx < 0) {
                        // moving left
                        int leftCol  = this.map.clampColumn((x - sizeE + vx) >> 7);
                        int rightCol = this.map.clampColumn((x - sizeE) >> 7) + 1;
                        int topRow   = this.map.clampRow((y - sizeC) >> 7);
                        int botRow   = this.map.clampRow(y >> 7) + 1 + t_flag;
                        // Columns are walked from nearest to farthest so the first one met
                        // decides.
                        for (int col = rightCol - 1; col > leftCol - 1; col--) {
                            for (int row = topRow; row < botRow; row++) {
                                byte tile = this.map.grid[row][col];
                                if (tile == 0 || this.map.isLadder(tile)) continue;
                                if (w) {
                                    // The left edge is put on the column's right line, col × 6 + 6
                                    // px.
                                    this.posX[i] = col * 6 + 6 + sizeD << 7;
                                    if (u) {
                                        this.velX[i] = -this.velX[i];
                                    } else {
                                        this.velX[i] = 0;
                                    }
                                    hit = true;
                                }
                                break;
                            }
                            if (hit) break;
                        }
                    }
                    break;
            }
        }

        return hit;
    }

    // bounce a bubble off tiles along one axis
    // t: also snap the position next to the hit tile
    private final boolean bounceOffWall(int i, byte dir, boolean t) {
        // Samples eight points around the bubble and, on the first non-empty non-ladder tile among
        // three points facing the motion, reverses that velocity component.
        int x  = this.posX[i];
        int y  = this.posY[i];
        int vx = this.velX[i];
        int vy = this.velY[i];
        int h  = this.height[i];
        // h is the radius and w half of it; z pushes diagonal points 2 px outward for kinds 0 and
        // 1 and 1 px for smaller ones, while sw pulls them 1 px inward vertically except for kind
        // 3.
        int w  = h >> 1;
        int z  = this.kind[i] > 1 ? 128 : 256;
        int sw = this.kind[i] == 3 ? 0 : 128;
        boolean m = false;

        // sample points around the sprite bounding box
        int[] xs = {
            x,
            x + h - w + z,
            x + h,
            x + h - w + z,
            x,
            x - h + w - z,
            x - h,
            x - h + w - z
        };
        // Index order: 0 top, 1 upper right, 2 right, 3 lower right, 4 bottom, 5 lower left, 6
        // left, 7 upper left.
        int[] ys = {
            y - h,
            y - h + w - sw,
            y,
            y + h - w + sw,
            y + h,
            y + h - w + sw,
            y,
            y - h + w - sw
        };

        switch (dir) {
            case 0: // vertical bounce
                // Splits the move into pieces of about 6 px: vy -800 gives |-800 >> 7| = 7, 7 / 6
                // + 1 = 2 steps of -400.
                int steps = Math.abs(vy >> 7) / 6 + 1;
                int step  = vy / steps;
                // 0 ≤ vy < 16 skips the test; since >> rounds down, every negative vy is checked.
                if (vy >> 4 == 0) break;

                if (vy < 0) {
                    // Moving up tests the top, upper-left and upper-right points in that order.
                    int[] xIdx = {0, 7, 1};
                    int[] yIdx = {0, 7, 1};
                    for (int k = 0; k < xIdx.length; k++) {
                        int tx = xs[xIdx[k]];
                        int ty = ys[yIdx[k]];
                        int j  = 0;
                        // The inner loop runs once per point, so each point is tested only at its
                        // current position.
                        while (j < 1) {
                            byte tile = this.map.grid[this.map.clampRow(ty >> 7)][this.map.clampColumn(tx >> 7)];
                            if (tile == 0 || this.map.isLadder(tile)) {
                                j++;
                                ty -= step;
                                continue;
                            }
                            if (t) {
                                // The centre moves so the tested point sits on the hit row's top
                                // line, or for kind 3 a full radius below it; the reversal keeps
                                // the full speed.
                                this.posY[i] = (this.map.clampRow(ty >> 7) * 6 << 7) + (y - ys[yIdx[k]]);
                                if (this.kind[i] == 3) {
                                    this.posY[i] = (this.map.clampRow(ty >> 7) * 6 << 7) + this.height[i];
                                }
                            }
                            this.velY[i] = -this.velY[i];
                            m = true;
                            break;
                        }
                        if (m) break;
                    }
                } else if (vy > 0) {
                    int[] xIdx = {4, 5, 3};
                    int[] yIdx = {4, 5, 3};
                    for (int k = 0; k < xIdx.length; k++) {
                        int tx = xs[xIdx[k]];
                        int ty = ys[yIdx[k]];
                        int j  = 0;
                        while (j < 1) {
                            byte tile = this.map.grid[this.map.clampRow(ty >> 7)][this.map.clampColumn(tx >> 7)];
                            if (tile == 0 || this.map.isLadder(tile)) {
                                j++;
                                ty -= vy / steps;
                                continue;
                            }
                            if (t) {
                                // The tested point goes one tile above the hit row's top line, and
                                // the rebound keeps 13/16 of the speed.
                                this.posY[i] = (this.map.clampRow(ty >> 7) * 6 - 6 << 7) - (ys[yIdx[k]] - y);
                            }
                            this.velY[i] = -(this.velY[i] * 13) >> 4;
                            m = true;
                            break;
                        }
                        if (m) break;
                    }
                }
                break;

            case 1: // horizontal bounce
                int hSteps = Math.abs(vx >> 7) / 6 + 1;
                int hStep  = vx / hSteps;
                if (vx >> 4 == 0) break;

                if (vx > 0) {
                    // Moving right tests the right, upper-right and lower-right points.
                    int[] xIdx = {2, 1, 3};
                    int[] yIdx = {2, 1, 3};
                    for (int k = 0; k < xIdx.length; k++) {
                        int tx = xs[xIdx[k]];
                        int ty = ys[yIdx[k]];
                        int j  = 0;
                        while (j < 1) {
                            byte tile = this.map.grid[this.map.clampRow(ty >> 7)][this.map.clampColumn(tx >> 7)];
                            if (tile == 0 || this.map.isLadder(tile)) {
                                j++;
                                tx -= hStep;
                                continue;
                            }
                            if (t) {
                                // The tested point goes on the column's left line, col × 6 px; the
                                // left-moving case uses col × 6 + 6 px.
                                this.posX[i] = (this.map.clampColumn(tx >> 7) * 6 << 7) - (xs[xIdx[k]] - x);
                            }
                            m = true;
                            this.velX[i] = -this.velX[i];
                            break;
                        }
                        if (m) break;
                    }
                } else if (vx < 0) {
                    int[] xIdx = {6, 7, 5};
                    int[] yIdx = {6, 7, 5};
                    for (int k = 0; k < xIdx.length; k++) {
                        int tx = xs[xIdx[k]];
                        int ty = ys[yIdx[k]];
                        int j  = 0;
                        while (j < 1) {
                            byte tile = this.map.grid[this.map.clampRow(ty >> 7)][this.map.clampColumn(tx >> 7)];
                            if (tile == 0 || this.map.isLadder(tile)) {
                                j++;
                                tx -= hStep;
                                continue;
                            }
                            if (t) {
                                this.posX[i] = (this.map.clampColumn(tx >> 7) * 6 + 6 << 7) + (x - xs[xIdx[k]]);
                            }
                            m = true;
                            this.velX[i] = -this.velX[i];
                            break;
                        }
                        if (m) break;
                    }
                }
                break;
        }

        return m;
    }

    // ladder climb test
    public final boolean tryClimb(byte dir) {
        // Reads three tiles in the player's column: at the feet (posY), 2 px below them and at
        // mid-body; up needs a ladder at the feet row, down one just below.
        int headRow  = this.map.clampRow(this.posY[0] >> 7);
        int feetRow  = this.map.clampRow((this.posY[0] >> 7) + 2);
        int bodyRow  = this.map.clampRow((this.posY[0] - (this.height[0] >> 1)) >> 7);
        int col      = this.map.clampColumn(this.posX[0] >> 7);
        byte headTile = this.map.grid[headRow][col];
        byte feetTile = this.map.grid[feetRow][col];
        byte bodyTile = this.map.grid[bodyRow][col];

        if (dir == 3) {
            // trying to climb up
            if (this.map.isLadder(headTile)) {
                this.snapToColumn(headRow, col);
                // aboveLadder selects body row 4 when the body row tile is not a ladder.
                this.aboveLadder = !this.map.isLadder(bodyTile);
                return true;
            } else if (this.pose == 3) {
                // Pressing up with no ladder tile stops the climb.
                this.velY[0] = 0;
            }
        } else if (dir == 4 && this.map.isLadder(feetTile)) {
            // trying to climb down
            this.snapToColumn(feetRow, col);
            // Both directions centre the player through snapToColumn and record aboveLadder for
            // drawPlayer.
            this.aboveLadder = !this.map.isLadder(bodyTile);
            return true;
        }
        return false;
    }

    // center the player on the ladder columns
    private final void snapToColumn(int row, int col) {
        byte rightTile = this.map.grid[row][col + 1];
        byte leftTile  = this.map.grid[row][col - 1];
        boolean rightLadder = this.map.isLadder(rightTile);
        boolean leftLadder  = this.map.isLadder(leftTile);

        // Example: at column 5 with only the right neighbour a ladder, the player moves to column
        // 6's centre, 6 × 6 + 3 = 39 px, or 4992 units.
        int centerBias = 3;
        // Centres on col when both neighbours are ladders and moves one column toward a single
        // ladder neighbour; otherwise posX is kept. Column 10 centres at 63 px.
        if (leftLadder && rightLadder) {
            // both sides: center on this tile
            this.posX[0] = col * 6 + centerBias << 7;
        } else if (!leftLadder && rightLadder) {
            // move one column right
            this.posX[0] = (col + 1) * 6 + centerBias << 7;
        } else if (leftLadder && !rightLadder) {
            // move one column left
            this.posX[0] = (col - 1) * 6 + centerBias << 7;
        }
    }
}
