import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    int   variant;
    private static int greenGradient[] = {
        65280, 1440533, 2619687, 4323649, 5831256, 7207277, 9042310, 10680738,
        12384700, 13760721
    };
    private static int redGradient[] = {
        16711680, 16584977, 16584977, 16584977, 16589089, 16593201, 16597313,
        16601425, 16605537, 16609649
    };
    private int   phaseEnd;
    public byte   phase;
    private int   tick;
    int   hpMax;
    int   damage;
    private int   textX;
    private int   plusTextX;
    Image carryImage;
    private Image stepImages[];
    byte  facing;
    private int   readPos;
    int   range;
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
    static boolean busy;
    int   curHp;
    private String imageBase;
    boolean hidden;
    int   speedLevel;
    private int   levelUpTextX;
    String levelUpText;
    int   posX;
    int   posY;
    private int   frameRows;
    int   hpFull;
    int   timerA;
    int   timerB;
    int   timerC;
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
    static boolean firstFrame;
    static int    shakeTimer;
    int   timer;
    private Image particleImages[];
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
    static int barWidth = 0;
    int   modeFlag;
    private static int animTick;
    private Image hitImage;
    Image rskImages[];
    int   kind;
    private int dirArr[];
    private static int comboCount;
    static boolean flashing = false;
    private Image shieldImages[];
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

    public static int guardValue8 = 57541;
    public static int guardValue9 = 2787;
    public static int guardValue10 = 44854;
    public static int guardValue11 = 37307;
    public static int guardValue12 = 59410;
    public static int guardValue13 = 37150;

    public Actor(int i, int j) {
        bounceArr = new int[] { 0, 0, 0, 0 };
        dirArr = new int[] { 0, 0 };
        offsetArr = new int[] { 0, 0, 0, 0 };
        shiftArr = new int[] { 0, 0, 0, 0 };
        speedLevel = 1;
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
        variant = j;
        kind = i;
        readPos = 2 + i * GameCanvas.difficulty;
        readShort();
        startDelay = readShort();
        hpFull = readShort();
        curHp = hpFull;
        readShort();
        hitTimer = timerA = readShort();
        timerB = 100;
        frameRows = readShort();
        frameCols = readShort();
        stepSize = readShort();
        if (i == 0 && j == 0) {
            hpMax = readShort();
        } else {
            hpMax = readShort();
            hpMax = hpMax + hpMax / 3;
        }
        range = readShort();
        hitOffX = readShort();
        hitOffY = readShort();
        hitW = readShort();
        hitH = readShort();
        imageBase = "/" + GameCanvas.labels2[i];
        hidden = false;
        firstFrame = true;
        if (kind == 0) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + ".png");
            frameImages[1] = GameCanvas.loadCachedImage((Image)null, imageBase + "t.png");
            frameImages[2] = frameImages[1];
            shieldImages = new Image[2];
            shieldImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + "r.png");
            shieldImages[1] = GameCanvas.loadCachedImage((Image)null, imageBase + "rt.png");
            sparkImage = GameCanvas.loadCachedImage((Image)null, "/xx.png");
            carryEffectImage = GameCanvas.loadCachedImage((Image)null, "/rc.png");
            carryImage = GameCanvas.loadCachedImage((Image)null, "/carry.png");
            stepImages = new Image[4];
            stepImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + "S1.png");
            stepImages[1] = GameCanvas.loadCachedImage((Image)null, imageBase + "S2.png");
            stepImages[2] = GameCanvas.loadCachedImage((Image)null, imageBase + "S3.png");
            stepImages[3] = GameCanvas.loadCachedImage((Image)null, imageBase + "S4.png");
            particleImages = new Image[2];
            particleImages[0] = GameCanvas.loadCachedImage((Image)null, "/particle0.png");
            particleImages[1] = GameCanvas.loadCachedImage((Image)null, "/particle1.png");
            hitImage = GameCanvas.loadCachedImage((Image)null, imageBase + "h.png");
            rfImages = new Image[5];
            rfImages[0] = GameCanvas.loadCachedImage((Image)null, "/rf1.png");
            rfImages[1] = GameCanvas.loadCachedImage((Image)null, "/rf2.png");
            rfImages[2] = GameCanvas.loadCachedImage((Image)null, "/rf3.png");
            rfImages[3] = GameCanvas.loadCachedImage((Image)null, "/rf4.png");
            rfImages[4] = GameCanvas.loadCachedImage((Image)null, "/rf5.png");
            skeletonImages = new Image[4][4];
            for (int k = 0; k < skeletonImages.length; k++) {
                skeletonImages[k] = new Image[4];
                skeletonImages[k] = GameCanvas.loadAnimation((Image)null,
                                                             "/sk" + k + "-" + "0.png",
                                                             3);
            }

            rskImages = new Image[2];
            for (int l = 0; l < rskImages.length; l++) {
                rskImages[l] =
                        GameCanvas.loadCachedImage((Image)null, "/rsk" + l +
                                                   ".png");
            }

            shieldW = shieldImages[0].getWidth() / 2;
            frameSliceH = shieldImages[0].getHeight() / frameRows;
        } else if (kind >= 10 && kind <= 20) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + ".png");
        } else if (kind == 17) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + ".png");
        } else if (kind == 18) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + ".png");
        } else if (kind == 19) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, "/trap.png");
        } else if (kind == 20) {
            frameImages = new Image[1];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, "/stone.png");
        } else if (kind == 21) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, "/boss1.png");
            frameImages[1] = GameCanvas.loadCachedImage((Image)null, "/boss1f.png");
            frameImages[2] = GameCanvas.loadCachedImage((Image)null, "/boss1ff.png");
        } else if (kind == 22) {
            frameImages = new Image[2];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, "/boss2.png");
            frameImages[1] = GameCanvas.loadCachedImage((Image)null, "/boss2ff.png");
        } else if (kind == 23) {
            frameImages = new Image[3];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, "/boss3.png");
            frameImages[1] = GameCanvas.loadCachedImage((Image)null, "/boss3f.png");
            frameImages[2] = GameCanvas.loadCachedImage((Image)null, "/boss3ff.png");
        } else {
            frameImages = new Image[2];
            frameImages[0] = GameCanvas.loadCachedImage((Image)null, imageBase + ".png");
            frameImages[1] = GameCanvas.loadCachedImage((Image)null, imageBase + "f.png");
        }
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

    public final boolean hitsPoint(int i, int j) {
        if (guardValue13 != SplashCanvas.checkValues[13]) return false;
        if (alive && i > posX + hitOffX && j > posY + hitOffY &&
            i < posX + hitOffX + hitW && j < posY + hitOffY + hitH) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean containsPoint(int i, int j) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return false;
        if (alive && i >= posX && j >= posY && i <= posX + frameW &&
            j <= posY + frameH) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean intersects(int i, int j, int k, int l) {
        if (guardValue13 != SplashCanvas.checkValues[13]) return false;
        if (alive) {
            if (i <= posX + frameW && i + k >= posX && j <= posY + frameH &&
                j + l >= posY) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void paint(Graphics g, int i, int j) {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        if (hidden || !alive)
            return;
        int k = i + posX;
        int l = j + posY;
        tick++;
        if (!firstFrame && kind == 0) {
            shakeTimer++;
            if (shakeTimer > 6) {
                int i1 = l - (sparkImage.getHeight() -
                              frameImages[0].getHeight() / 4);
                g.setClip(k -
                          (sparkImage.getWidth() / 3 -
                           frameImages[0].getWidth() / 3) / 2, i1 + 5,
                          sparkImage.getWidth() / 3, sparkImage.getHeight());
                int k4 = k -
                         (sparkImage.getWidth() / 3 -
                          frameImages[0].getWidth() / 3) / 2 -
                         shakeTimer % 3 * sparkImage.getWidth() / 3;
                g.drawImage(sparkImage, k4, i1 + 5, 20);
                if (barWidth < 15)
                    barWidth++;
                g.setColor(0);
                g.drawRect(k - 1, l - 6, 16, 5);
                g.setColor(255, 0, 0);
                g.fillRect(k, l - 5, barWidth, 4);
            }
        }
        if (kind == 0) {
            if (GameCanvas.downHeld | GameCanvas.inputLocked) {
                for (int j1 = 4; j1 > 0; j1--) {
                    trailX[j1] = trailX[j1 - 1];
                    trailY[j1] = trailY[0];
                }

            }
            if (GameCanvas.leftPressed | GameCanvas.moveUp) {
                for (int k1 = 4; k1 > 0; k1--) {
                    trailX[k1] = trailX[0];
                    trailY[k1] = trailY[k1 - 1];
                }

            }
            trailX[0] = posX;
            trailY[0] = posY;
        }
        if (kind == 18) {
            g.setColor(0);
            g.setClip(GameCanvas.frameBudget + i + hitOffX, l + hitOffY,
                      hitW, hitH);
            g.fillArc(GameCanvas.frameBudget + i + hitOffX, l + hitOffY, hitW,
                      hitH, 0, 360);
        }
        if (kind != 18) {
            g.setColor(0);
            g.setClip(k + hitOffX, l + hitOffY, hitW, hitH);
            g.fillArc(k + hitOffX, l + hitOffY, hitW, hitH, 0, 360);
        }
        if (kind == 0 && iApp.game.over) {
            carryTimer++;
            GameCanvas.actionPressed = true;
            g.setClip(k, l + 3, carryEffectImage.getWidth() / 4,
                      carryEffectImage.getHeight());
            int i2 = carryTimer <= 6 ? carryTimer % 4 : carryTimer / 2 % 4;
            g.drawImage(carryEffectImage, k - i2 * carryEffectImage.getWidth() / 4, l + 3, 20);
            if (carryTimer >= 15) {
                carryTimer = 0;
                iApp.game.over = false;
                GameCanvas.actionPressed = false;
            }
        } else if (kind == 0 && iApp.game.won) {
            carryTimer++;
            g.setClip(k, l + 3, carryEffectImage.getWidth() / 4,
                      carryEffectImage.getHeight());
            int j2 = carryTimer <= 6 ? carryTimer / 2 % 4 : carryTimer % 4;
            g.drawImage(carryEffectImage, k - j2 * carryEffectImage.getWidth() / 4, l + 3, 20);
            if (carryTimer >= 15) {
                iApp.game.won = false;
                iApp.game.musicOn = true;
            }
        } else if (kind == 0) {
            if (phase == 0 && GameCanvas.fireHeld) {
                animTick++;
                if (GameCanvas.moveUp || GameCanvas.downHeld ||
                    GameCanvas.inputLocked || GameCanvas.leftPressed) {
                    GameCanvas.actionPressed = true;
                    g.setClip(k, l + 3, shieldW, frameSliceH);
                    int j3 = k - (animTick % 2) * shieldW;
                    int j5 = l - ((facing - 1) % frameRows) * frameSliceH + 3;
                    g.drawImage(shieldImages[0], j3, j5, 20);
                }
            }
            if (phase == 3 && GameCanvas.fireHeld) {
                animTick++;
                if (GameCanvas.moveUp || GameCanvas.downHeld ||
                    GameCanvas.inputLocked) {
                    GameCanvas.actionPressed = true;
                    for (int k2 = 4; k2 > 0; k2--) {
                        if (trailX[k2] != 0 && trailY[k2] != 0) {
                            g.setClip(trailX[k2] + i + hitOffX,
                                      hitOffY + trailY[k2] + j, hitW, hitH);
                            g.fillArc(trailX[k2] + i + hitOffX,
                                      hitOffY + trailY[k2] + j, hitW, hitH, 0,
                                      360);
                            g.setClip(trailX[k2] + i, 3 + trailY[k2] + j,
                                      shieldW, frameSliceH);
                            int k3 = (trailX[k2] + i - (animTick % 2) *
                                      shieldW);
                            int k6 = (trailY[k2] + j - ((facing - 1) % frameRows) *
                                      frameSliceH + 3);
                            g.drawImage(shieldImages[1], k3, k6, 20);
                        }
                    }

                    g.setClip(k, l + 3, shieldW, frameSliceH);
                    int l3 = k - (animTick % 2) * shieldW;
                    int l6 = l - ((facing - 1) % frameRows) * frameSliceH + 3;
                    g.drawImage(shieldImages[0], l3, l6, 20);
                    if (flashing) {
                        if (GameCanvas.downHeld) {
                            g.setClip(k - 15, l - 2, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            int i4 = k - 15;
                            int i7 = l -
                                     ((facing - 1) * hitImage.getHeight()) /
                                     4 - 2;
                            g.drawImage(hitImage,
                                                              i4,
                                                              i7, 20);
                        }
                        if (GameCanvas.inputLocked) {
                            g.setClip(k + 5, l - 2, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            int j4 = k + 5;
                            int j7 = l -
                                     ((facing - 1) * hitImage.getHeight()) /
                                     4 - 2;
                            g.drawImage(hitImage,
                                                              j4,
                                                              j7, 20);
                        }
                        if (GameCanvas.moveUp) {
                            g.setClip(k - 7, l + 5, hitImage.getWidth(),
                                      hitImage.getHeight() / 4);
                            int k4 = k - 7;
                            int k7 = l -
                                     ((facing - 1) * hitImage.getHeight()) /
                                     4 + 5;
                            g.drawImage(hitImage,
                                                              k4,
                                                              k7, 20);
                        }
                        if (GameCanvas.hasSave) {
                            if (iApp.game.stage == 0)
                                iApp.game.stage++;
                        }
                    }
                }
                if (GameCanvas.leftPressed) {
                    GameCanvas.actionPressed = true;
                    g.setClip(k, l + 3, shieldW, frameSliceH);
                    int l4 = k - (animTick % 2) * shieldW;
                    int l7 = l - ((facing - 1) % frameRows) * frameSliceH + 3;
                    g.drawImage(shieldImages[0], l4, l7, 20);
                    for (int l2 = 1; l2 < 4; l2++) {
                        g.setClip(trailX[l2] + i + hitOffX,
                                  trailY[l2] + j + hitOffY, hitW, hitH);
                        g.fillArc(trailX[l2] + i + hitOffX,
                                  trailY[l2] + j + hitOffY, hitW, hitH, 0, 360);
                        g.setClip(trailX[l2] + i, trailY[l2] + j + 3, shieldW,
                                  frameSliceH);
                        int i5 = (trailX[l2] + i - (animTick % 2) * shieldW);
                        int i8 = (trailY[l2] + j - ((facing - 1) % frameRows) *
                                  frameSliceH + 3);
                        g.drawImage(shieldImages[1], i5, i8, 20);
                    }

                    if (flashing) {
                        g.setClip(k - 7, l - 12, hitImage.getWidth(),
                                  hitImage.getHeight() / 4);
                        int i5 = k - 7;
                        int i8 = l - ((facing - 1) * hitImage.getHeight()) / 4 -
                                 12;
                        g.drawImage(hitImage,
                                                          i5,
                                                          i8, 20);
                    }
                }
            }
            if (!GameCanvas.fireHeld) {
                if (phase == 1 || phase == 2) {
                    g.setClip(k - (facing != dirArr[0] ? offsetArr[1] : offsetArr[0]),
                              l + 3 - (facing != dirArr[1] ? offsetArr[3] : offsetArr[2]),
                              frameW >> 1, frameH);
                    int l5 = k -
                             (facing != dirArr[0] ? offsetArr[1] : offsetArr[0]) -
                             (phase != 2 ? 0 : frameW >> 1);
                    int j8 = l - ((facing - 1) % frameRows) * frameH + 3 -
                             (facing != dirArr[1] ? offsetArr[3] : offsetArr[2]);
                    g.drawImage(frameImages[phase], l5, j8, 20);
                    if (tick > 2 && (iApp.game.hintOn ? GameCanvas.paused : !GameCanvas.paused)) {
                        switch (facing) {
                        default:
                            break;

                        case 1:
                            g.setClip(k - hitDx, l - hitDy0,
                                      stepImages[0].getWidth() / 2,
                                      stepImages[0].getHeight());
                            g.drawImage(stepImages[iApp.game.hintOn ? 2 : 0], k -
                                        hitDx, l - hitDy0, 20);
                            break;
                        }
                    }
                    if (tick > 2
                        && (iApp.game.hintOn ? GameCanvas.paused : !GameCanvas.paused)) {
                        switch (facing) {
                        default:
                            break;

                        case 2:
                            g.setClip(k - hitDx, l + hitDy,
                                      stepImages[0].getWidth() / 2,
                                      stepImages[0].getHeight());
                            g.drawImage(stepImages[iApp.game.hintOn ? 2 : 0],
                                                              k - hitDx -
                                                              stepImages[0].
                                                              getWidth() / 2,
                                                              l + hitDy, 20);
                            break;

                        case 3:
                            g.setClip(k - hitDx2, l + hitDy2,
                                      stepImages[1].getWidth(),
                                      stepImages[1].getHeight() / 2);
                            g.drawImage(stepImages[iApp.game.hintOn ? 3 : 1], k -
                                        hitDx2, l + hitDy2, 20);
                            break;

                        case 4:
                            g.setClip(k + hitDx3, l + hitDy2,
                                      stepImages[1].getWidth(),
                                      stepImages[1].getHeight() / 2);
                            g.drawImage(stepImages[iApp.game.hintOn ? 3 : 1], k +
                                        hitDx3, (l + hitDy2) -
                                        stepImages[1].getHeight() / 2, 20);
                            break;
                        }
                    }
                }
                if (phase == 0) {
                    g.setClip(k, l + 3, frameW, frameH);
                    int i6 = k - timerC % frameCols * frameW;
                    int i9 = l - ((facing - 1) % frameRows) * frameH + 3;
                    g.drawImage(frameImages[phase], i6, i9, 20);
                }
            }
            if (kind == 0 && iApp.game.healEffect && healTimer > 0) {
                healTimer--;
                if (healTimer > 3 && healTimer < 5) {
                    for (int j6 = 0; j6 < effectPoints[1].length; j6++) {
                        g.setClip(k + effectPoints[1][j6][0] - 3,
                                  l + effectPoints[1][j6][1], 5, 5);
                        g.drawImage(particleImages[1],
                                    k + effectPoints[1][j6][0] - 3,
                                    l + effectPoints[1][j6][1], 20);
                    }

                }
                if (healTimer > 1 && healTimer < 3) {
                    for (int k6 = 0; k6 < effectPoints[0].length; k6++) {
                        g.setClip(k + effectPoints[0][k6][0] - 5,
                                  (l + effectPoints[0][k6][1]) - 3, 9, 9);
                        g.drawImage(particleImages[0],
                                    k + effectPoints[0][k6][0] - 5,
                                    (l + effectPoints[0][k6][1]) - 3, 20);
                    }

                }
            }
        }
        if (kind == 18) {
            g.setClip(k, l + 3, frameW, frameH - 11);
            int j6 = k - timerC % frameCols * frameW;
            int k9 = l - ((facing - 1) % frameRows) * frameH + 3;
            g.drawImage(frameImages[phase], j6, k9, 20);
            g.setClip(GameCanvas.frameBudget + i, l + 33 + 3, frameW, 11);
            int k7 = (GameCanvas.frameBudget + i) - timerC % frameCols * frameW;
            g.drawImage(frameImages[phase], k7, k9, 20);
        }
        if (kind != 0 && kind != 18 && kind != 20 && !iApp.game.sfxOn) {
            if (kind == 11 && iApp.game.stage <= 3 || kind == 14 && iApp.game.stage >= 4) {
                g.setClip(k + 4, l - GameCanvas.effectSheet[0].getHeight(),
                          GameCanvas.effectSheet[0].getWidth() / 2,
                          GameCanvas.effectSheet[0].getHeight());
                int l6 = k + 4 -
                         (GameCanvas.effectSheet[0].getWidth() / 2) *
                         (GameCanvas.animTick / 4 % 2);
                int l9 = l - GameCanvas.effectSheet[0].getHeight();
                g.drawImage(GameCanvas.effectSheet[0], l6, l9, 20);
            }
            g.setClip(k - shiftArr[0], l + 3 - shiftArr[1], frameW, frameH);
            int i7 = k - shiftArr[0] - timerC % frameCols * frameW;
            int l9 = l - shiftArr[1] - ((facing - 1) % frameRows) * frameH + 3;
            g.drawImage(frameImages[phase], i7, l9, 20);
        }
        if (kind == 20) {
            g.setClip(k, l + 3, frameImages[0].getWidth(),
                      frameImages[0].getHeight());
            int j7 = k;
            int i10 = l + 3;
            g.drawImage(frameImages[0], j7, i10, 20);
        }
        if (phaseEnd > 0) {
            if (kind == 0) {
                if (tick > phaseEnd) {
                    if (phase == 1 && GameCanvas.flagArray[0]) {
                        setPhase((byte)2);
                        GameCanvas.flagArray[0] = false;
                    }
                    if (phase == 2 && GameCanvas.flagArray[1]) {
                        setPhase((byte)3);
                        GameCanvas.flagArray[1] = false;
                    }
                    if (phase == 3) {
                        if (comboCount < 2)
                            comboCount++;
                        if (comboCount == 2) {
                            GameCanvas.actionPressed = false;
                            if (facing == 3)
                                GameCanvas.downHeld = false;
                            if (facing == 4)
                                GameCanvas.inputLocked = false;
                            if (facing == 1)
                                GameCanvas.leftPressed = false;
                            if (facing == 2)
                                GameCanvas.moveUp = false;
                            GameCanvas.fireHeld = false;
                            comboCount = 0;
                            flashing = false;
                            setPhase((byte)0);
                        }
                    } else {
                        setPhase((byte)0);
                    }
                } else {
                    if ((phase == 1 ||
                         phase == 2 && facing != 2 && facing != 1 ||
                         phase == 3) && tick / 2 == 1)
                        timerC++;
                    if (phase == 2 && (facing == 2 || facing == 1) &&
                        tick / 2 == 1)
                        timerC--;
                    if (phase == 0)
                        timerC++;
                }
            }
            if (kind != 0)
                if (tick > phaseEnd) {
                    setPhase((byte)0);
                } else {
                    if (phase == 1 && tick / 3 == 1)
                        timerC++;
                    if (phase == 0)
                        timerC++;
                }
        }
        if (kind != 0) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (kind < 10 || kind > 20) {
                g.setColor(curHp * 20 / hpFull <= 5 ? 255 : 0,
                           curHp * 20 / hpFull <= 5 ? 0 : 255, 0);
                g.fillRect(k + (frameW - 20) / 2 -
                           (kind == 23 && phase == 1 ? 43 : 0), l - 6,
                           curHp * 20 / hpFull, 3);
                g.setColor(0);
                g.drawRect(k + (frameW - 20) / 2 - 1 -
                           (kind == 23 && phase == 1 ? 43 : 0), l - 6 - 1, 21,
                           4);
                if (minusAnim < 20) {
                    if (minusAnim == 0)
                        textX = k + (frameW - GameCanvas.bigFont.stringWidth("-" + damage)) / 2 -
                                (kind == 23 && phase == 1 ? 43 : 0);
                    minusAnim += 5;
                    g.setFont(GameCanvas.bigFont);
                    g.setColor(redGradient[minusAnim / 2 - 1]);
                    g.drawString("-" + damage, textX,
                                 l - GameCanvas.cellSize - minusAnim, 20);
                    g.setFont(GameCanvas.font);
                }
            }
        }
        if (kind == 0) {
            if (plusAnim < 20 && iApp.game.hintOn) {
                if (plusAnim == 0)
                    plusTextX = k + (frameW - GameCanvas.bigFont.stringWidth("+" + damage)) / 2;
                plusAnim += 5;
                g.setClip(0, 0, GameCanvas.screenWidth,
                          GameCanvas.screenHeight);
                g.setFont(GameCanvas.bigFont);
                g.setColor(greenGradient[plusAnim / 2 - 1]);
                g.drawString("+" + damage, plusTextX,
                             l - GameCanvas.cellSize - plusAnim, 20);
                g.setFont(GameCanvas.font);
            }
            if (levelUpAnim >= 20) {
                iApp.game.loaded = false;
            }
            if (levelUpAnim < 20) {
                if (levelUpAnim == 0)
                    levelUpTextX = k +
                                   (frameW - GameCanvas.bigFont.stringWidth(levelUpText)) /
                                   2;
                levelUpAnim += 2;
                g.setFont(GameCanvas.bigFont);
                g.setColor(redGradient[levelUpAnim / 2 - 1]);
                g.setClip(0, 0, GameCanvas.screenWidth,
                          GameCanvas.screenHeight);
                g.drawString(levelUpText, levelUpTextX,
                             l - GameCanvas.cellSize - levelUpAnim, 20);
                g.setFont(GameCanvas.font);
            }
        }
    }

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

    public final void stepMove(int i) {
        if (guardValue11 != SplashCanvas.checkValues[11]) return;
        timerC++;
        switch (i) {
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
        if (guardValue12 != SplashCanvas.checkValues[12]) return 0;
        byte high = GameCanvas.keyBuffer[readPos];
        readPos++;
        byte low = GameCanvas.keyBuffer[readPos];
        readPos++;
        return (high & 0xff) << 8 | low & 0xff;
    }

    public final void moveLimited(int i, int j, int k, int l, int i1) {
        if (guardValue11 != SplashCanvas.checkValues[11]) return;
        switch (i) {
        case 1:
            if (moveY < i1) {
                moveY += stepSize;
                stepMove(i);
            }
            break;

        case 2:
            if (moveY > 0) {
                moveY -= stepSize;
                stepMove(i);
            }
            break;

        case 3:
            if (moveX < l) {
                moveX += stepSize;
                stepMove(i);
            }
            break;

        case 4:
            if (moveX > 0) {
                moveX -= stepSize;
                stepMove(i);
            }
            break;
        }
    }

    public final void setFacing(int i) {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        switch (i) {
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

    public final void turnByKey(int i) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return;
        switch (i) {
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

    public final void setPhase(byte newPhase) {
        if (guardValue8 != SplashCanvas.checkValues[8]) return;
        if (tick <= phaseEnd)
            return;
        phase = newPhase;
        switch (phase) {
        case 4:
            phase = 2;
            facing = 1;
            timerC = 0;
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
                timerC = 0;
            }
            if (facing == 1 || facing == 2) {
                offsetArr[0] = 0;
                offsetArr[1] = 7;
                dirArr[1] = 1;
                offsetArr[2] = 6;
                offsetArr[3] = -6;
                timerC = 5;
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
                timerC = 0;
                frameCols = 3;
            } else if (kind == 9) {
                timerC = 0;
                frameCols = 1;
            } else {
                timerC = 0;
                frameCols = 3;
            }
            break;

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
            timerC = 0;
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

        case 3:
            if (facing == 3)
                GameCanvas.downHeld = true;
            if (facing == 4)
                GameCanvas.inputLocked = true;
            if (facing == 1)
                GameCanvas.leftPressed = true;
            if (facing == 2)
                GameCanvas.moveUp = true;
            GameCanvas.fireHeld = true;
            flashing = true;
            timerC = 0;
            tick = 0;
            frameCols = 2;
            phaseEnd = frameCols;
            break;
        }
        posX += deltaX;
        posY += deltaY;
        hitOffX += velX;
        hitOffY += velY;
        if (phase != 3) {
            frameW = frameImages[phase].getWidth() / frameCols;
            frameH = frameImages[phase].getHeight() / frameRows;
        }
    }

    public final void resetCounter() {
        if (guardValue10 != SplashCanvas.checkValues[10]) return;
        if (phase == 0)
            timerC = 1;
    }

}
