/*
 * Holds one game actor (the player when kind is 0, otherwise an enemy, boss or scenery kind),
 * builds it from a record in GameCanvas.statsTable and draws it from PNG sprite sheets. The
 * constructor reads the stats record, loads the sheets for the kind and calls reset. After that,
 * paint runs once per frame: it draws the actor and also drives the animation state machine (tick,
 * animFrame, phase), calling setPhase when a timed phase runs out. Movement methods change posX
 * and posY, and the hit-test methods compare points or rectangles against the hit box or the frame
 * box. Much of the behaviour is coordinated through static flags in GameCanvas (the dash direction
 * flags, comboQueued, inputBlocked) and through iApp.game state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    int   variant;
    /**
     * Ten colours for the rising heal number; paint indexes it with plusAnim / 2 - 1, and because
     * plusAnim steps by 5 it picks entries 1, 4, 6 and 9.
     */
    private static int greenGradient[] = {
        65280, 1440533, 2619687, 4323649, 5831256, 7207277, 9042310, 10680738,
        12384700, 13760721
    };
    /**
     * Ten colours shared by the damage number (minusAnim steps of 5, so indices 1, 4, 6, 9) and
     * the level-up text (levelUpAnim steps of 2, so indices 0 through 9).
     */
    private static int redGradient[] = {
        16711680, 16584977, 16584977, 16584977, 16589089, 16593201, 16597313,
        16601425, 16605537, 16609649
    };
    /**
     * The tick value after which the current timed phase ends; it is 0 in phase 0, so no expiry is
     * checked there.
     */
    private int   phaseEnd;
    /**
     * Current animation state, also used as the index into frameImages for phases 0 to 2; 3 is the
     * dash, and setPhase turns a request for 4 into 2.
     */
    public byte   phase;
    /**
     * Counts paint calls since setPhase last reset it; it is compared with phaseEnd to time phases
     * and to throttle animFrame steps.
     */
    private int   tick;
    int   attack;
    int   damage;
    private int   textX;
    private int   plusTextX;
    Image carryImage;
    private Image stepImages[];
    byte  facing;
    /**
     * Byte offset into GameCanvas.statsTable; each readShort call moves it forward by two.
     */
    private int   readPos;
    int   defence;
    private int   frameCols;
    int   minusAnim;
    int   levelUpAnim;
    int   plusAnim;
    int   moveCount;
    static Image rfImages[];
    Image skeletonImages[][];
    int   hitH;
    int   hitW;
    int   hitOffX;
    int   hitOffY;
    private Image frameImages[];
    int   frameH;
    private int   frameSliceH;
    /**
     * Static, so shared by every Actor: set true when the player enters phase 1 and false when it
     * returns to phase 0.
     */
    static boolean busy;
    int   curHp;
    private String imageBase;
    boolean hidden;
    int   level;
    private int   levelUpTextX;
    String levelUpText;
    int   posX;
    int   posY;
    private int   frameRows;
    int   hpFull;
    int   attackInterval;
    int   timerB;
    int   animFrame;
    int   modeCount;
    private int   velX;
    private int   velY;
    private int offsetArr[];
    private int shiftArr[];
    private int bounceArr[];
    private int hitDx;
    private int hitDx2;
    private int hitDx3;
    private int hitDy2;
    private int hitDy;
    private int hitDy0;
    private int   deltaX;
    private int   deltaY;
    /**
     * Static; the constructor sets it true, and while it is false paint draws the player's charge
     * spark and bar.
     */
    static boolean chargeReleased;
    /**
     * Counts paints while the charge is held; the spark appears only once it passes 6.
     */
    static int    chargeTimer;
    int   timer;
    private Image particleImages[];
    /**
     * Offsets from the sprite origin where heal particles are drawn: row 0 (7 points) for
     * particleImages[0] and row 1 (10 points) for particleImages[1].
     */
    private int   effectPoints[][][] = {
        {
            {
                0, 2
            }, {
                15, 3
            }, {
                5, 7
            }, {
                13, 11
            }, {
                6, 14
            }, {
                2, 20
            }, {
                14, 20
            }
        }, {
            {
                0, 4
            }, {
                8, 3
            }, {
                15, 5
            }, {
                5, 9
            }, {
                2, 13
            }, {
                10, 11
            }, {
                13, 13
            }, {
                6, 16
            }, {
                2, 22
            }, {
                14, 22
            }
        }
    };
    int   healTimer;
    private Image sparkImage;
    /**
     * Static width of the charge bar, grown by one per paint up to 15 so it fits inside the
     * 16-pixel outline.
     */
    static int barWidth = 0;
    int   modeFlag;
    /**
     * Static counter shared by all actors; animTick % 2 alternates between the two shield columns.
     */
    private static int animTick;
    private Image hitImage;
    Image rskImages[];
    int   kind;
    private int dirArr[];
    /**
     * Static count of paints after a dash phase has expired; the dash ends when it reaches 2.
     */
    private static int comboCount;
    static boolean flashing = false;
    private Image shieldImages[];
    /**
     * The player's positions over the last five paints, with slot 0 the newest; used to draw ghost
     * images during a dash.
     */
    private int[] trailX;
    private int[] trailY;
    boolean alive;
    int    hitTimer;
    int    stepSize;
    private Image carryEffectImage;
    int    carryTimer;
    int    startDelay;
    int    frameW;
    private int    shieldW;
    int    moveX;
    int    moveY;

    /**
     * Every method except the constructor compares one of these with the matching
     * SplashCanvas.checkValues entry. When they differ, the method returns at once with false, 0
     * or nothing.
     */
    public static int guardValue8 = 57541;
    public static int guardValue9 = 2787;
    public static int guardValue10 = 44854;
    public static int guardValue11 = 37307;
    public static int guardValue12 = 59410;
    public static int guardValue13 = 37150;

    public Actor(int actorKind, int actorVariant) {
        bounceArr = new int[] { 0, 0, 0, 0 };
        dirArr = new int[] { 0, 0 };
        offsetArr = new int[] { 0, 0, 0, 0 };
        shiftArr = new int[] { 0, 0, 0, 0 };
        level = 1;
        moveCount = 0;
        modeCount = 1;
        modeFlag = 0;
        healTimer = 0;
        phase = 0;
        minusAnim = 20;
        plusAnim = 20;
        levelUpAnim = 20;
        levelUpText = "\u7B49\u7EA7\u63D0\u5347";
        trailX = new int[5];
        trailY = new int[5];
        timer = 99;
        variant = actorVariant;
        kind = actorKind;
        // Skips two header bytes, then jumps to this kind's record; for example, a record size of
        // 30 puts kind 3 at byte 92.
        readPos = 2 + actorKind * GameCanvas.statsRecordSize;
        // Fields are read in a fixed order, two bytes per readShort: unused, startDelay, hpFull,
        // unused, attackInterval, frameRows, frameCols, stepSize, attack, defence, hitOffX,
        // hitOffY, hitW, hitH. Reordering these calls shifts every later field.
        readShort();
        startDelay = readShort();
        hpFull = readShort();
        curHp = hpFull;
        readShort();
        // The same value starts both hitTimer and attackInterval.
        hitTimer = attackInterval = readShort();
        timerB = 100;
        frameRows = readShort();
        frameCols = readShort();
        stepSize = readShort();
        // Only the player's variant 0 keeps the raw attack; every other actor gets a third more,
        // using integer division. For example, 30 becomes 40 and 10 becomes 13.
        if (actorKind == 0 && actorVariant == 0) {
            attack = readShort();
        } else {
            attack = readShort();
            attack = attack + attack / 3;
        }
        defence = readShort();
        hitOffX = readShort();
        hitOffY = readShort();
        hitW = readShort();
        hitH = readShort();
        imageBase = "/" + GameCanvas.imageNames[actorKind];
        hidden = false;
        chargeReleased = true;
        // The player loads the base, attack, shield, step, particle and effect sheets. rfImages is
        // static, so building a player replaces it for all actors.
        if (kind == 0) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage(null, imageBase + ".png");
            frameImages[1] = GameCanvas.loadCachedImage(null, imageBase + "t.png");
            frameImages[2] = frameImages[1];
            shieldImages = new Image[2];
            shieldImages[0] = GameCanvas.loadCachedImage(null, imageBase + "r.png");
            shieldImages[1] = GameCanvas.loadCachedImage(null, imageBase + "rt.png");
            sparkImage = GameCanvas.loadCachedImage(null, "/xx.png");
            carryEffectImage = GameCanvas.loadCachedImage(null, "/rc.png");
            carryImage = GameCanvas.loadCachedImage(null, "/carry.png");
            stepImages = new Image[4];
            stepImages[0] = GameCanvas.loadCachedImage(null, imageBase + "S1.png");
            stepImages[1] = GameCanvas.loadCachedImage(null, imageBase + "S2.png");
            stepImages[2] = GameCanvas.loadCachedImage(null, imageBase + "S3.png");
            stepImages[3] = GameCanvas.loadCachedImage(null, imageBase + "S4.png");
            particleImages = new Image[2];
            particleImages[0] = GameCanvas.loadCachedImage(null, "/particle0.png");
            particleImages[1] = GameCanvas.loadCachedImage(null, "/particle1.png");
            hitImage = GameCanvas.loadCachedImage(null, imageBase + "h.png");
            rfImages = new Image[5];
            rfImages[0] = GameCanvas.loadCachedImage(null, "/rf1.png");
            rfImages[1] = GameCanvas.loadCachedImage(null, "/rf2.png");
            rfImages[2] = GameCanvas.loadCachedImage(null, "/rf3.png");
            rfImages[3] = GameCanvas.loadCachedImage(null, "/rf4.png");
            rfImages[4] = GameCanvas.loadCachedImage(null, "/rf5.png");
            skeletonImages = new Image[4][4];
            for (int k = 0; k < skeletonImages.length; k++) {
                skeletonImages[k] = new Image[4];
                skeletonImages[k] = GameCanvas.loadAnimation(null,
                                                             "/sk" + k + "-" + "0.png",
                                                             3);
            }

            rskImages = new Image[2];
            for (int l = 0; l < rskImages.length; l++) {
                rskImages[l] =
                        GameCanvas.loadCachedImage(null, "/rsk" + l +
                                                   ".png");
            }

            // The shield sheet has two columns; its row height is divided by frameRows so that
            // shield rows line up with facing rows.
            shieldW = shieldImages[0].getWidth() / 2;
            frameSliceH = shieldImages[0].getHeight() / frameRows;
        } else if (kind >= 10 && kind <= 20) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage(null, imageBase + ".png");
        } else if (kind == 17) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage(null, imageBase + ".png");
        } else if (kind == 18) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage(null, imageBase + ".png");
        } else if (kind == 19) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage(null, "/trap.png");
        } else if (kind == 20) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage(null, "/stone.png");
        } else if (kind == 21) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage(null, "/boss1.png");
            frameImages[1] = GameCanvas.loadCachedImage(null, "/boss1f.png");
            frameImages[2] = GameCanvas.loadCachedImage(null, "/boss1ff.png");
        } else if (kind == 22) {
            frameImages = new Image[2];
            frameImages[0] = GameCanvas.loadCachedImage(null, "/boss2.png");
            frameImages[1] = GameCanvas.loadCachedImage(null, "/boss2ff.png");
        } else if (kind == 23) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage(null, "/boss3.png");
            frameImages[1] = GameCanvas.loadCachedImage(null, "/boss3f.png");
            frameImages[2] = GameCanvas.loadCachedImage(null, "/boss3ff.png");
        } else {
            frameImages = new Image[2];
            frameImages[0] = GameCanvas.loadCachedImage(null, imageBase + ".png");
            frameImages[1] = GameCanvas.loadCachedImage(null, imageBase + "f.png");
        }
        // Other kinds cut the first sheet into frameCols by frameRows cells; for example, a 96x128
        // sheet with 3 columns and 4 rows gives 32x32 frames. Kind 20 is drawn as one whole image.
        if (kind != 20) {
            frameW = frameImages[0].getWidth() / frameCols;
            frameH = frameImages[0].getHeight() / frameRows;
        }
        if (kind == 20) {
            frameW = frameImages[0].getWidth();
            frameH = frameImages[0].getHeight();
        }
        reset();
    }

    /**
     * Tests a point against the hit box (hitOffX, hitOffY, hitW, hitH relative to posX, posY) with
     * strict bounds, so points exactly on an edge miss. An actor that is not alive never hits.
     */
    public final boolean hitsPoint(int x, int y) {
        if (guardValue13 != SplashCanvas.checkValues[13]) return false;
        if (alive && x > posX + hitOffX && y > posY + hitOffY &&
            x < posX + hitOffX + hitW && y < posY + hitOffY + hitH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests a point against the whole frame rectangle with inclusive bounds, so points at posX +
     * frameW or posY + frameH count as inside.
     */
    public final boolean containsPoint(int x, int y) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return false;
        if (alive && x >= posX && y >= posY && x <= posX + frameW &&
            y <= posY + frameH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overlap test against the frame box with inclusive comparisons, so rectangles that only touch
     * along an edge count as overlapping; always false while not alive.
     */
    public final boolean intersects(int x, int y, int width, int height) {
        if (guardValue13 != SplashCanvas.checkValues[13]) return false;
        if (alive) {
            if (x <= posX + frameW && x + width >= posX && y <= posY + frameH &&
                y + height >= posY) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Draws the actor at its position plus the scroll offset and also advances its animation: it
     * increments tick, moves animFrame and ends timed phases through setPhase. All timing is
     * counted in calls, so calling paint more or less often changes animation speed. Sprites are
     * drawn by clipping to one cell and shifting the sheet by column (animFrame % frameCols) and
     * row ((facing - 1) % frameRows); anchor 20 is TOP | LEFT.
     */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        // Hidden or dead actors neither draw nor advance their animation.
        if (hidden || !alive)
            return;
        int x = offsetX + posX;
        int y = offsetY + posY;
        tick++;
        // The spark sheet has three columns cycled by chargeTimer % 3 and is centred over the
        // frame, while the red bar below the outline grows one pixel per paint.
        if (!chargeReleased && kind == 0) {
            chargeTimer++;
            if (chargeTimer > 6) {
                int sparkY = y - (sparkImage.getHeight() -
                              frameImages[0].getHeight() / 4);
                g.setClip(x -
                          (sparkImage.getWidth() / 3 -
                           frameImages[0].getWidth() / 3) / 2, sparkY + 5,
                          sparkImage.getWidth() / 3, sparkImage.getHeight());
                g.drawImage(sparkImage, x -
                            (sparkImage.getWidth() / 3 -
                             frameImages[0].getWidth() / 3) / 2 -
                            chargeTimer % 3 * sparkImage.getWidth() / 3, sparkY + 5, 20);
                if (barWidth < 15)
                    barWidth++;
                g.setColor(0);
                g.drawRect(x - 1, y - 6, 16, 5);
                g.setColor(255, 0, 0);
                g.fillRect(x, y - 5, barWidth, 4);
            }
        }
        // Shifts the trail history along the dash axis only, pinning the other coordinate to the
        // latest value so the ghosts line up. The current position is then recorded in slot 0.
        if (kind == 0) {
            if (GameCanvas.dashRight | GameCanvas.dashLeft) {
                for (int t = 4; t > 0; t--) {
                    trailX[t] = trailX[t - 1];
                    trailY[t] = trailY[0];
                }

            }
            if (GameCanvas.dashDown | GameCanvas.dashUp) {
                for (int t = 4; t > 0; t--) {
                    trailX[t] = trailX[0];
                    trailY[t] = trailY[t - 1];
                }

            }
            trailX[0] = posX;
            trailY[0] = posY;
        }
        // Fills a black ellipse shadow under the hit box; kind 18 places it horizontally at
        // GameCanvas.frameBudget plus the offset instead of at posX.
        if (kind == 18) {
            g.setColor(0);
            g.setClip(GameCanvas.frameBudget + offsetX + hitOffX, y + hitOffY,
                      hitW, hitH);
            g.fillArc(GameCanvas.frameBudget + offsetX + hitOffX, y + hitOffY, hitW,
                      hitH, 0, 360);
        }
        if (kind != 18) {
            g.setColor(0);
            g.setClip(x + hitOffX, y + hitOffY, hitW, hitH);
            g.fillArc(x + hitOffX, y + hitOffY, hitW, hitH, 0, 360);
        }
        // While the game-over flag is set, input is blocked and the four-column carry effect plays
        // for 15 paints, then the flag is cleared and input is unblocked.
        if (kind == 0 && iApp.game.over) {
            carryTimer++;
            GameCanvas.inputBlocked = true;
            g.setClip(x, y + 3, carryEffectImage.getWidth() / 4,
                      carryEffectImage.getHeight());
            // Steps every paint for the first 6 and every second paint afterwards; for example,
            // carryTimer 5 shows cell 1 and carryTimer 9 shows cell 0 (9 / 2 % 4).
            int frame = carryTimer <= 6 ? carryTimer % 4 : carryTimer / 2 % 4;
            g.drawImage(carryEffectImage, x - frame * carryEffectImage.getWidth() / 4, y + 3, 20);
            if (carryTimer >= 15) {
                carryTimer = 0;
                iApp.game.over = false;
                GameCanvas.inputBlocked = false;
            }
        } else if (kind == 0 && iApp.game.won) {
            // The won branch plays the same sheet with the two speeds swapped. From 15 on it
            // clears won and sets soundOn, and carryTimer is not reset in this branch.
            carryTimer++;
            g.setClip(x, y + 3, carryEffectImage.getWidth() / 4,
                      carryEffectImage.getHeight());
            int frame = carryTimer <= 6 ? carryTimer / 2 % 4 : carryTimer % 4;
            g.drawImage(carryEffectImage, x - frame * carryEffectImage.getWidth() / 4, y + 3, 20);
            if (carryTimer >= 15) {
                iApp.game.won = false;
                iApp.game.soundOn = true;
            }
        } else if (kind == 0) {
            // In phase 0 during a dash, only the shield sprite is drawn, alternating its two
            // columns, and input stays blocked.
            if (phase == 0 && GameCanvas.dashing) {
                animTick++;
                if (GameCanvas.dashUp || GameCanvas.dashRight ||
                    GameCanvas.dashLeft || GameCanvas.dashDown) {
                    GameCanvas.inputBlocked = true;
                    g.setClip(x, y + 3, shieldW, frameSliceH);
                    g.drawImage(shieldImages[0], x - (animTick % 2) * shieldW,
                                y - ((facing - 1) % frameRows) * frameSliceH + 3, 20);
                }
            }
            // Dash phase: ghosts from the trail are drawn oldest first (slot 4 down to 1) so that
            // newer ones overlap older ones, and slots still at zero are skipped. The hit overlay
            // treats hitImage as four rows chosen by facing.
            if (phase == 3 && GameCanvas.dashing) {
                animTick++;
                if (GameCanvas.dashUp || GameCanvas.dashRight ||
                    GameCanvas.dashLeft) {
                    GameCanvas.inputBlocked = true;
                    for (int t = 4; t > 0; t--) {
                        if (trailX[t] != 0 && trailY[t] != 0) {
                            g.setClip(trailX[t] + offsetX + hitOffX,
                                      hitOffY + trailY[t] + offsetY, hitW, hitH);
                            g.fillArc(trailX[t] + offsetX + hitOffX,
                                      hitOffY + trailY[t] + offsetY, hitW, hitH, 0,
                                      360);
                            g.setClip(trailX[t] + offsetX, 3 + trailY[t] + offsetY,
                                      shieldW, frameSliceH);
                            g.drawImage(shieldImages[1], trailX[t] + offsetX - (animTick % 2) *
                                        shieldW, trailY[t] + offsetY - ((facing - 1) % frameRows) *
                                        frameSliceH + 3, 20);
                        }
                    }

                    g.setClip(x, y + 3, shieldW, frameSliceH);
                    g.drawImage(shieldImages[0], x - (animTick % 2) * shieldW,
                                y - ((facing - 1) % frameRows) * frameSliceH + 3, 20);
                    if (flashing) {
                        if (GameCanvas.dashRight) {
                            g.setClip(x - 15, y - 2, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            g.drawImage(hitImage, x - 15, y -
                                        ((facing - 1) * hitImage.getHeight()) /
                                        4 - 2, 20);
                        }
                        if (GameCanvas.dashLeft) {
                            g.setClip(x + 5, y - 2, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            g.drawImage(hitImage, x + 5, y -
                                        ((facing - 1) * hitImage.getHeight()) /
                                        4 - 2, 20);
                        }
                        if (GameCanvas.dashUp) {
                            g.setClip(x - 7, y + 5, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            g.drawImage(hitImage, x - 7, y -
                                        ((facing - 1) * hitImage.getHeight()) /
                                        4 + 5, 20);
                        }
                        // During the flash, if a save is present, stage 0 is moved on to 1.
                        if (GameCanvas.hasSave) {
                            if (iApp.game.stage == 0)
                                iApp.game.stage++;
                        }
                    }
                }
                // A downward dash draws the live sprite first and then the ghosts in slots 1 to 3
                // over it, without the zero check.
                if (GameCanvas.dashDown) {
                    GameCanvas.inputBlocked = true;
                    g.setClip(x, y + 3, shieldW, frameSliceH);
                    g.drawImage(shieldImages[0], x - (animTick % 2) * shieldW,
                                y - ((facing - 1) % frameRows) * frameSliceH + 3, 20);
                    for (int t = 1; t < 4; t++) {
                        g.setClip(trailX[t] + offsetX + hitOffX,
                                  trailY[t] + offsetY + hitOffY, hitW, hitH);
                        g.fillArc(trailX[t] + offsetX + hitOffX,
                                  trailY[t] + offsetY + hitOffY, hitW, hitH, 0, 360);
                        g.setClip(trailX[t] + offsetX, trailY[t] + offsetY + 3, shieldW,
                                  frameSliceH);
                        g.drawImage(shieldImages[1], trailX[t] + offsetX - (animTick % 2) * shieldW,
                                    trailY[t] + offsetY - ((facing - 1) % frameRows) *
                                    frameSliceH + 3, 20);
                    }

                    if (flashing) {
                        g.setClip(x - 7, y - 12, hitImage.getWidth(),
                                  hitImage.getHeight() / 4);
                        g.drawImage(hitImage, x - 7,
                                    y - ((facing - 1) * hitImage.getHeight()) / 4 - 12, 20);
                    }
                }
            }
            if (!GameCanvas.dashing) {
                // Attack phases draw half-width cells, and phase 2 shifts the sheet left by half a
                // frame to show its second column. The x nudge uses offsetArr[0] when facing
                // equals dirArr[0] (else offsetArr[1]), and the y nudge uses offsetArr[2] when
                // facing equals dirArr[1] (else offsetArr[3]), as set by setPhase.
                if (phase == 1 || phase == 2) {
                    g.setClip(x - (facing != dirArr[0] ? offsetArr[1] : offsetArr[0]),
                              y + 3 - (facing != dirArr[1] ? offsetArr[3] : offsetArr[2]),
                              frameW >> 1, frameH);
                    g.drawImage(frameImages[phase], x -
                                (facing != dirArr[0] ? offsetArr[1] : offsetArr[0]) -
                                (phase != 2 ? 0 : frameW >> 1),
                                y - ((facing - 1) % frameRows) * frameH + 3 -
                                (facing != dirArr[1] ? offsetArr[3] : offsetArr[2]), 20);
                    // Step effects appear from the third paint of the phase. With hintOn they are
                    // drawn only while paused and use stepImages 2 and 3; otherwise they are drawn
                    // only while not paused and use 0 and 1.
                    if (tick > 2 && (iApp.game.hintOn ? GameCanvas.paused : !GameCanvas.paused)) {
                        switch (facing) {
                        default:
                            break;

                        case 1:
                            g.setClip(x - hitDx, y - hitDy0,
                                      stepImages[0].getWidth() / 2,
                                      stepImages[0].getHeight());
                            g.drawImage(stepImages[iApp.game.hintOn ? 2 : 0], x -
                                        hitDx, y - hitDy0, 20);
                            break;
                        }
                    }
                    if (tick > 2
                        && (iApp.game.hintOn ? GameCanvas.paused : !GameCanvas.paused)) {
                        switch (facing) {
                        default:
                            break;

                        // Facings 1 and 2 use the two-column sheet 0, with facing 2 showing its
                        // right half; facings 3 and 4 use the two-row sheet 1, with facing 4
                        // showing its bottom half.
                        case 2:
                            g.setClip(x - hitDx, y + hitDy,
                                      stepImages[0].getWidth() / 2,
                                      stepImages[0].getHeight());
                            g.drawImage(stepImages[iApp.game.hintOn ? 2 : 0],
                                        x - hitDx - stepImages[0].getWidth() / 2,
                                        y + hitDy, 20);
                            break;

                        case 3:
                            g.setClip(x - hitDx2, y + hitDy2,
                                      stepImages[1].getWidth(),
                                      stepImages[1].getHeight() / 2);
                            g.drawImage(stepImages[iApp.game.hintOn ? 3 : 1], x -
                                        hitDx2, y + hitDy2, 20);
                            break;

                        case 4:
                            g.setClip(x + hitDx3, y + hitDy2,
                                      stepImages[1].getWidth(),
                                      stepImages[1].getHeight() / 2);
                            g.drawImage(stepImages[iApp.game.hintOn ? 3 : 1], x +
                                        hitDx3, (y + hitDy2) -
                                        stepImages[1].getHeight() / 2, 20);
                            break;
                        }
                    }
                }
                // Phase 0 frame: the column comes from animFrame and the row from facing.
                if (phase == 0) {
                    g.setClip(x, y + 3, frameW, frameH);
                    g.drawImage(frameImages[phase], x - animFrame % frameCols * frameW,
                                y - ((facing - 1) % frameRows) * frameH + 3, 20);
                }
            }
            // healTimer counts down one per paint. Starting at 6, it draws nothing at 5, the
            // ten-point burst at 4, nothing at 3, the seven-point burst at 2, and then nothing
            // more.
            if (kind == 0 && iApp.game.healEffect && healTimer > 0) {
                healTimer--;
                if (healTimer > 3 && healTimer < 5) {
                    for (int p = 0; p < effectPoints[1].length; p++) {
                        g.setClip(x + effectPoints[1][p][0] - 3,
                                  y + effectPoints[1][p][1], 5, 5);
                        g.drawImage(particleImages[1],
                                    x + effectPoints[1][p][0] - 3,
                                    y + effectPoints[1][p][1], 20);
                    }

                }
                if (healTimer > 1 && healTimer < 3) {
                    for (int p = 0; p < effectPoints[0].length; p++) {
                        g.setClip(x + effectPoints[0][p][0] - 5,
                                  (y + effectPoints[0][p][1]) - 3, 9, 9);
                        g.drawImage(particleImages[0],
                                    x + effectPoints[0][p][0] - 5,
                                    (y + effectPoints[0][p][1]) - 3, 20);
                    }

                }
            }
        }
        // Kind 18 is drawn in two slices from the same sheet position: the frame minus its bottom
        // 11 pixels at x, and an 11-pixel strip starting at y + 36 at GameCanvas.frameBudget plus
        // the offset.
        if (kind == 18) {
            g.setClip(x, y + 3, frameW, frameH - 11);
            int frameY = y - ((facing - 1) % frameRows) * frameH + 3;
            g.drawImage(frameImages[phase], x - animFrame % frameCols * frameW, frameY, 20);
            g.setClip(GameCanvas.frameBudget + offsetX, y + 33 + 3, frameW, 11);
            g.drawImage(frameImages[phase], GameCanvas.frameBudget + offsetX - animFrame % frameCols * frameW, frameY, 20);
        }
        // Other drawable kinds are drawn only while sfxOn is false. Kind 11 in stages up to 3 and
        // kind 14 from stage 4 get a two-column marker above them that flips every 4 counts of
        // GameCanvas.animTick.
        if (kind != 0 && kind != 18 && kind != 20 && !iApp.game.sfxOn) {
            if (kind == 11 && iApp.game.stage <= 3 || kind == 14 && iApp.game.stage >= 4) {
                g.setClip(x + 4, y - GameCanvas.effectSheet[0].getHeight(),
                          GameCanvas.effectSheet[0].getWidth() / 2,
                          GameCanvas.effectSheet[0].getHeight());
                g.drawImage(GameCanvas.effectSheet[0], x + 4 -
                            (GameCanvas.effectSheet[0].getWidth() / 2) *
                            (GameCanvas.animTick / 4 % 2),
                            y - GameCanvas.effectSheet[0].getHeight(), 20);
            }
            // The body is shifted by shiftArr, which setPhase sets for wider attack frames, so the
            // sprite stays anchored at posX and posY.
            g.setClip(x - shiftArr[0], y + 3 - shiftArr[1], frameW, frameH);
            g.drawImage(frameImages[phase], x - shiftArr[0] - animFrame % frameCols * frameW,
                        y - shiftArr[1] - ((facing - 1) % frameRows) * frameH + 3, 20);
        }
        if (kind == 20) {
            g.setClip(x, y + 3, frameImages[0].getWidth(),
                      frameImages[0].getHeight());
            g.drawImage(frameImages[0], x, y + 3, 20);
        }
        // Timed-phase handling for the player: after expiry, phase 1 chains to 2 and phase 2 to 3
        // when the matching comboQueued slot is set; otherwise the player returns to phase 0.
        if (phaseEnd > 0) {
            if (kind == 0) {
                if (tick > phaseEnd) {
                    if (phase == 1 && GameCanvas.comboQueued[0]) {
                        setPhase((byte)2);
                        GameCanvas.comboQueued[0] = false;
                    }
                    if (phase == 2 && GameCanvas.comboQueued[1]) {
                        setPhase((byte)3);
                        GameCanvas.comboQueued[1] = false;
                    }
                    // The dash outlasts its timer by two paints (comboCount 1, then 2). It then
                    // clears the dash flag for the current facing, unblocks input and returns to
                    // phase 0.
                    if (phase == 3) {
                        if (comboCount < 2)
                            comboCount++;
                        if (comboCount == 2) {
                            GameCanvas.inputBlocked = false;
                            if (facing == 3)
                                GameCanvas.dashRight = false;
                            if (facing == 4)
                                GameCanvas.dashLeft = false;
                            if (facing == 1)
                                GameCanvas.dashDown = false;
                            if (facing == 2)
                                GameCanvas.dashUp = false;
                            GameCanvas.dashing = false;
                            comboCount = 0;
                            flashing = false;
                            setPhase((byte)0);
                        }
                    } else {
                        setPhase((byte)0);
                    }
                } else {
                    // Before expiry, frames advance only while tick is 2 or 3 (tick / 2 == 1);
                    // vertical phase 2 counts animFrame down from the 5 that setPhase set.
                    if ((phase == 1 ||
                         phase == 2 && facing != 2 && facing != 1 ||
                         phase == 3) && tick / 2 == 1)
                        animFrame++;
                    if (phase == 2 && (facing == 2 || facing == 1) &&
                        tick / 2 == 1)
                        animFrame--;
                    if (phase == 0)
                        animFrame++;
                }
            }
            // Non-player kinds return to phase 0 on expiry and step phase 1 frames only while tick
            // is 3 to 5.
            if (kind != 0)
                if (tick > phaseEnd) {
                    setPhase((byte)0);
                } else {
                    if (phase == 1 && tick / 3 == 1)
                        animFrame++;
                    if (phase == 0)
                        animFrame++;
                }
        }
        // Draws a health bar for non-player kinds below 10 or above 20: 20 pixels scaled by curHp
        // / hpFull (so hpFull must be nonzero), drawn red once the width is 5 or less. For
        // example, hpFull 80 and curHp 18 give a red bar 4 pixels wide.
        if (kind != 0) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (kind < 10 || kind > 20) {
                g.setColor(curHp * 20 / hpFull <= 5 ? 255 : 0,
                           curHp * 20 / hpFull <= 5 ? 0 : 255, 0);
                g.fillRect(x + (frameW - 20) / 2 -
                           (kind == 23 && phase == 1 ? 43 : 0), y - 6,
                           curHp * 20 / hpFull, 3);
                g.setColor(0);
                g.drawRect(x + (frameW - 20) / 2 - 1 -
                           (kind == 23 && phase == 1 ? 43 : 0), y - 6 - 1, 21,
                           4);
                // minusAnim rests at 20. When set to 0, the damage text is centred once and then
                // rises 5 pixels per paint for four paints.
                if (minusAnim < 20) {
                    if (minusAnim == 0)
                        textX = x + (frameW - GameCanvas.bigFont.stringWidth("-" + damage)) / 2 -
                                (kind == 23 && phase == 1 ? 43 : 0);
                    minusAnim += 5;
                    g.setFont(GameCanvas.bigFont);
                    g.setColor(redGradient[minusAnim / 2 - 1]);
                    g.drawString("-" + damage, textX,
                                 y - GameCanvas.cellSize - minusAnim, 20);
                    g.setFont(GameCanvas.font);
                }
            }
        }
        if (kind == 0) {
            // The heal number works like the damage number but is shown only while hintOn is set.
            if (plusAnim < 20 && iApp.game.hintOn) {
                if (plusAnim == 0)
                    plusTextX = x + (frameW - GameCanvas.bigFont.stringWidth("+" + damage)) / 2;
                plusAnim += 5;
                g.setClip(0, 0, GameCanvas.screenWidth,
                          GameCanvas.screenHeight);
                g.setFont(GameCanvas.bigFont);
                g.setColor(greenGradient[plusAnim / 2 - 1]);
                g.drawString("+" + damage, plusTextX,
                             y - GameCanvas.cellSize - plusAnim, 20);
                g.setFont(GameCanvas.font);
            }
            // The level-up text uses steps of 2, so it lasts ten paints and walks through every
            // gradient entry; whenever it is idle, game.loaded is cleared on each paint.
            if (levelUpAnim >= 20) {
                iApp.game.loaded = false;
            }
            if (levelUpAnim < 20) {
                if (levelUpAnim == 0)
                    levelUpTextX = x +
                                   (frameW - GameCanvas.bigFont.stringWidth(levelUpText)) /
                                   2;
                levelUpAnim += 2;
                g.setFont(GameCanvas.bigFont);
                g.setColor(redGradient[levelUpAnim / 2 - 1]);
                g.setClip(0, 0, GameCanvas.screenWidth,
                          GameCanvas.screenHeight);
                g.drawString(levelUpText, levelUpTextX,
                             y - GameCanvas.cellSize - levelUpAnim, 20);
                g.setFont(GameCanvas.font);
            }
        }
    }

    /**
     * Returns the actor to the origin, facing 2 in phase 0, and marks it alive; tick, phaseEnd and
     * frame sizes are left unchanged.
     */
    public final void reset() {
        if (guardValue11 != SplashCanvas.checkValues[11]) return;
        moveY = 0;
        moveX = 0;
        posY = 0;
        posX = 0;
        facing = 2;
        phase = 0;
        alive = true;
    }

    /**
     * Moves by stepSize: 1 is down, 2 up, 3 right and 4 left, the same codes used for facing.
     * animFrame advances even for an unknown direction, which leaves the position unchanged.
     */
    public final void stepMove(int direction) {
        if (guardValue11 != SplashCanvas.checkValues[11]) return;
        animFrame++;
        switch (direction) {
        case 1:
            posY += stepSize;
            break;

        case 2:
            posY -= stepSize;
            break;

        case 3:
            posX += stepSize;
            break;

        case 4:
            posX -= stepSize;
            break;
        }
    }

    // Reads a big-endian unsigned 16-bit value from the stats table.
    private int readShort() {
        // On a guard mismatch it returns 0 without advancing readPos, so every later field read in
        // the constructor also reads as 0.
        if (guardValue12 != SplashCanvas.checkValues[12]) return 0;
        byte high = GameCanvas.statsTable[readPos];
        readPos++;
        byte low = GameCanvas.statsTable[readPos];
        readPos++;
        return (high & 0xff) << 8 | low & 0xff;
    }

    /**
     * Steps like stepMove but keeps moveX and moveY, the offset from the reset origin, between 0
     * and maxX or maxY. The bound is checked before adding, so the offset can pass the maximum by
     * less than one step; for example, moveY 30, maxY 32 and stepSize 4 end at 34.
     */
    public final void moveLimited(int direction, int minX, int minY, int maxX, int maxY) {
        if (guardValue11 != SplashCanvas.checkValues[11]) return;
        switch (direction) {
        case 1:
            if (moveY < maxY) {
                moveY += stepSize;
                stepMove(direction);
            }
            break;

        case 2:
            if (moveY > 0) {
                moveY -= stepSize;
                stepMove(direction);
            }
            break;

        case 3:
            if (moveX < maxX) {
                moveX += stepSize;
                stepMove(direction);
            }
            break;

        case 4:
            if (moveX > 0) {
                moveX -= stepSize;
                stepMove(direction);
            }
            break;
        }
    }

    /**
     * Only the values 1 to 4 change facing; any other value leaves it as it was.
     */
    public final void setFacing(int direction) {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        switch (direction) {
        case 3:
            facing = 3;
            break;

        case 4:
            facing = 4;
            break;

        case 2:
            facing = 2;
            break;

        case 1:
            facing = 1;
            break;
        }
    }

    /**
     * Faces opposite to the given direction: 1 and 2 swap, as do 3 and 4.
     */
    public final void turnByKey(int direction) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return;
        switch (direction) {
        case 1:
            setFacing(2);
            break;

        case 2:
            setFacing(1);
            break;

        case 3:
            setFacing(4);
            break;

        case 4:
            setFacing(3);
            break;
        }
    }

    /**
     * Starts a phase unless the current timed phase is still running (tick not yet past phaseEnd).
     * Entering phase 0 sets tick and phaseEnd to 0, so at least one paint must happen afterwards
     * before another phase can start. Each case sets the sheet layout and timer, and phases 0 to 2
     * then recompute frameW and frameH from frameImages[phase].
     */
    public final void setPhase(byte newPhase) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return;
        if (tick <= phaseEnd)
            return;
        phase = newPhase;
        switch (phase) {
        // Phase 4 is stored as phase 2 facing 1, with a single row and a timer of frameCols + 4;
        // kinds 23 and 21 adjust their columns first.
        case 4:
            phase = 2;
            facing = 1;
            animFrame = 0;
            tick = 0;
            if (kind == 23) {
                frameCols = 1;
                shiftArr[0] = 10;
                shiftArr[1] = 28;
            }
            if (kind == 21)
                frameCols = 2;
            frameRows = 1;
            phaseEnd = frameCols + 4;
            break;

        // Phase 2 sets the step-effect offsets and chooses horizontal or vertical offsetArr and
        // dirArr values. Vertical attacks start animFrame at 5 because paint counts it down.
        case 2:
            hitDx = 0;
            hitDx2 = 19;
            hitDx3 = 7;
            hitDy0 = 10;
            hitDy = 18;
            hitDy2 = 13;
            bounceArr[0] = 2;
            bounceArr[1] = 3;
            bounceArr[2] = 1;
            bounceArr[3] = 3;
            if (facing == 3 || facing == 4) {
                dirArr[1] = 0;
                dirArr[0] = 3;
                offsetArr[0] = 15;
                offsetArr[1] = -6;
                animFrame = 0;
            }
            if (facing == 1 || facing == 2) {
                offsetArr[0] = 0;
                offsetArr[1] = 7;
                dirArr[1] = 1;
                offsetArr[2] = 6;
                offsetArr[3] = -6;
                animFrame = 5;
            }
            tick = 0;
            if (kind == 0)
                frameCols = 1;
            else if (kind == 2 || kind == 3 || kind == 8 || kind == 9)
                frameCols = 1;
            else
                frameCols = 2;
            phaseEnd = frameCols + 2;
            break;

        // Phase 0 is untimed (phaseEnd 0). It restores four facing rows except for kind 22 and
        // three columns except for kind 9, and clears busy for the player.
        case 0:
            if (kind == 22)
                frameRows = 1;
            else
                frameRows = 4;
            if (kind == 0)
                busy = false;
            phaseEnd = 0;
            tick = 0;
            deltaX = -deltaX;
            deltaY = -deltaY;
            velX = -velX;
            velY = -velY;
            shiftArr[0] = 0;
            shiftArr[1] = 0;
            if (kind == 0) {
                animFrame = 0;
                frameCols = 3;
            } else if (kind == 9) {
                animFrame = 0;
                frameCols = 1;
            } else {
                animFrame = 0;
                frameCols = 3;
            }
            break;

        // Phase 1 expires on the paint that takes tick past frameCols + 1; for example, the third
        // paint for one-column kinds and the fourth for two-column kinds.
        case 1:
            if (kind == 0) {
                busy = true;
                hitDx = -7;
                hitDx2 = 13;
                hitDx3 = 1;
                hitDy0 = 4;
                hitDy = 12;
                hitDy2 = 13;
                bounceArr[0] = 0;
                bounceArr[1] = 1;
                bounceArr[2] = 0;
                bounceArr[3] = 2;
                dirArr[0] = 4;
                dirArr[1] = 0;
                offsetArr[0] = 0;
                offsetArr[1] = 9;
                offsetArr[2] = 0;
                offsetArr[3] = 0;
            }
            animFrame = 0;
            tick = 0;
            if (kind == 0)
                frameCols = 1;
            else if (kind == 2 || kind == 3 || kind == 8 || kind == 9)
                frameCols = 1;
            else if (kind == 22) {
                frameCols = 3;
                frameRows = 1;
            } else {
                if (kind == 23) {
                    shiftArr[0] = 43;
                    shiftArr[1] = 27;
                } else if (kind == 1) {
                    shiftArr[0] = 11;
                    shiftArr[1] = 4;
                } else {
                    shiftArr[0] = 0;
                    shiftArr[1] = 0;
                }
                frameCols = 2;
            }
            phaseEnd = frameCols + 1;
            break;

        // Dash: raises the GameCanvas dash flag for the current facing (3 right, 4 left, 1 down, 2
        // up) and the static flashing flag; paint clears them when the dash ends.
        case 3:
            if (facing == 3)
                GameCanvas.dashRight = true;
            if (facing == 4)
                GameCanvas.dashLeft = true;
            if (facing == 1)
                GameCanvas.dashDown = true;
            if (facing == 2)
                GameCanvas.dashUp = true;
            GameCanvas.dashing = true;
            flashing = true;
            animFrame = 0;
            tick = 0;
            frameCols = 2;
            phaseEnd = frameCols;
            break;
        }
        posX += deltaX;
        posY += deltaY;
        hitOffX += velX;
        hitOffY += velY;
        // Phase 3 keeps the previous frame size, because the player's frameImages has only three
        // entries and no index 3.
        if (phase != 3) {
            frameW = frameImages[phase].getWidth() / frameCols;
            frameH = frameImages[phase].getHeight() / frameRows;
        }
    }

    /**
     * In phase 0, restarts the frame column at 1.
     */
    public final void resetCounter() {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        if (phase == 0)
            animFrame = 1;
    }

}
