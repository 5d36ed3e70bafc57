/*
 * Animates a panel that slides in from a screen edge, rests while its content shows, and slides
 * back out after a confirm key, then writes exitState to GameCanvas.gameState. direction holds
 * axis and sense of travel (±2 horizontal, ±1 vertical, 0 at rest) and lastDirection the entry
 * sense, so update tells arrival from exit by comparing them. update must run each frame to move
 * the panel and scroll its text; handleKey acts only after update sets dismissed, and activate
 * picks the one panel whose text scrolls. Every public method does nothing unless a license stamp
 * equals its SplashCanvas.checkValues slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidePanel {
    public static byte modeTrigger = 1;
    private Image[] images;
    private String[] lines;
    private int posX;
    private int posY;
    private int velocityX;
    private int velocityY;
    private int restPosition;
    private int homePosition;
    private int accelX;
    private int accelY;
    /**
     * Picks the paint layout: 0 scrolling text in a dialog frame, 1 an image with a blinking
     * selection arrow, 2 handed to GameCanvas.drawPanel.
     */
    private byte style = 0;
    public byte direction = -1;
    /**
     * Set by update once the panel may be closed; while false, handleKey ignores every key.
     */
    public boolean dismissed = false;
    private byte lastDirection = direction;
    /**
     * Vertical scroll of the text in pixels, falling by 2 per tick while this panel is active.
     */
    private int textOffset;
    private static int lineHeight = GameCanvas.lineHeight;
    /**
     * Height of the text window: two lines.
     */
    private static int lineSpan = lineHeight * 2;
    private int ticks;
    private static byte flag = 0;
    public byte mode = 0;
    public int gap;
    public int selected;
    private int margin;
    public boolean done = false;
    /**
     * Written to GameCanvas.gameState when the slide-out finishes.
     */
    public byte exitState = 6;

    public static int licenseStampA = 14146; // must match SplashCanvas.checkValues[18]
    /**
     * The single panel whose text scrolls, set by activate.
     */
    private static SlidePanel active;
    public static int licenseStampB = 8065; // must match SplashCanvas.checkValues[19]

    /**
     * Velocity signs pick the entry: negative velY keeps direction -1 with accelY -3, positive
     * velY gives direction 1 with accelY 20, and a non-zero velX overrides both with ±2 and accelX
     * ±20. Acceleration shares the velocity's sign, so the panel speeds up as it enters;
     * horizontal entry ends at x = 0, vertical entry at homePos.
     */
    SlidePanel(Image[] images, String[] lines, int startX, int startY, int unused2, int homePos, int velX, int velY, int unused3, byte style) {
        this.images = images;
        this.lines = lines;
        this.posX = startX;
        this.posY = startY;
        this.restPosition = 0;
        this.homePosition = homePos;
        this.velocityX = velX;
        this.velocityY = velY;
        this.margin = 20;
        this.style = style;
        this.done = false;

        if (this.velocityY < 0) {
            this.accelY = -3;
        } else if (this.velocityY > 0) {
            this.accelY = 20;
            this.direction = 1;
            this.lastDirection = 1;
        }

        if (this.velocityX < 0) {
            this.accelX = -20;
            this.direction = -2;
            this.lastDirection = -2;
        } else if (this.velocityX > 0) {
            this.accelX = 20;
            this.direction = 2;
            this.lastDirection = 2;
        }
    }

    public final void paint(Graphics g) {
        if (SlidePanel.licenseStampB != SplashCanvas.checkValues[19]) {
            return;
        }

        if (this.done) {
            return;
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        switch (this.style) {
            case 0:
                iApp.game.drawDialogFrame(g, 88, 20, 120, 30);
                g.setColor(0);
                // Text is clipped to a lineSpan-high window starting 10 pixels below posY, so
                // changing textOffset scrolls lines through it; lines are drawn only while the
                // game's needsRedraw is set.
                g.setClip(5, this.posY + 10, 170, lineSpan);

                if (iApp.game.needsRedraw) {
                    for (int i = 0; i < this.lines.length; i++) {
                        g.drawString(this.lines[i], 57, this.posY + 43 + this.textOffset + i * lineHeight, 20);
                    }
                }
                return;
            case 1:
                // The clip stays at the image bounds, so the arrow below shows only inside the
                // image.
                g.setClip(this.posX + 32, this.posY, this.images[0].getWidth(), this.images[0].getHeight());
                g.drawImage(this.images[0], this.posX + 32, this.posY, 20);

                // (ticks / 2) % 2 switches between 0 and 1 every two ticks, shifting the arrow
                // sideways, and vertically too when index 3 is selected. The loop reaches index 4,
                // but handleKey keeps selected in 0..3.
                for (int i = 0; i < 5; i++) {
                    int iconY = this.posY + 8;

                    if (i == 2) {
                        iconY = this.posY + 8;
                    } else if (i == 3 && this.selected == i) {
                        iconY += (this.ticks / 2) % 2;
                    }

                    if (this.selected == i) {
                        g.drawImage(GameCanvas.arrowImage, this.posX + i * 43 + 20 - 16 + (this.ticks / 2) % 2 + 32, iconY + 5, 20);
                    }
                }
                return;
            case 2:
                iApp.game.drawPanel(g, this.images, this.posX, this.posY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
        }
    }

    public final void handleKey(int keyCode) {
        if (SlidePanel.licenseStampB != SplashCanvas.checkValues[19]) {
            return;
        }

        if (!this.done && !GameCanvas.inputBlocked) {
            if (this.dismissed) {
                // The -5 code from normalizeKey starts the exit: direction flips, speed restarts
                // at zero and acceleration is negated, so the panel speeds back out the way it
                // came. Input is blocked for the slide unless gameState is 8.
                switch (GameCanvas.normalizeKey(keyCode)) {
                    case -5:
                        this.dismissed = false;

                        if (GameCanvas.gameState != 8) {
                            GameCanvas.inputBlocked = true;
                        }

                        this.direction = (byte) -this.lastDirection;
                        this.velocityY = 0;
                        this.velocityX = 0;
                        this.accelY = -this.accelY;
                        this.accelX = -this.accelX;
                        break;
                }

                if (this.style == 1) {
                    // For style 1, -4 and -3 step the selection forward and back, wrapping between
                    // 0 and 3.
                    switch (GameCanvas.normalizeKey(keyCode)) {
                        case -4:
                            this.selected++;

                            if (this.selected > 3) {
                                this.selected = 0;
                            }
                            break;

                        case -3:
                            this.selected--;

                            if (this.selected < 0) {
                                this.selected = 3;
                            }
                            break;
                    }
                }
            }
        }
    }

    public final void update() {
        if (SlidePanel.licenseStampB != SplashCanvas.checkValues[19]) {
            return;
        }

        if (this.done) {
            return;
        }

        switch (this.direction) {
            case -2:
            case 2:
                // Position moves by the current velocity before the velocity grows, so leaving
                // rest with acceleration 20 gives offsets 0, 20, 60, 120.
                this.posX += this.velocityX;
                this.velocityX += this.accelX;

                // While direction equals lastDirection the panel is arriving and clamps at
                // restPosition; once reversed it leaves until it passes the screen edge, and done
                // then stops all painting, keys and updates. Horizontal slides leave inputBlocked
                // untouched.
                if (this.lastDirection == -2) {
                    if (this.direction == this.lastDirection) {
                        if (this.posX < this.restPosition) {
                            this.posX = this.restPosition;
                            this.direction = 0;
                        }
                    } else if (this.posX > GameCanvas.screenWidth) {
                        this.posX = GameCanvas.screenWidth;
                        this.done = true;
                        GameCanvas.gameState = this.exitState;
                    }
                } else if (this.direction == this.lastDirection) {
                    if (this.posX > this.restPosition) {
                        this.posX = this.restPosition;
                        this.direction = 0;
                    }
                } else if (this.posX < -GameCanvas.screenWidth) {
                    this.posX = -GameCanvas.screenWidth;
                    this.done = true;
                    GameCanvas.gameState = this.exitState;
                }
                break;

            case -1:
            case 1:
                // Vertical moves clamp at homePosition on arrival and end margin (20) pixels past
                // the top or bottom edge; both outcomes clear inputBlocked and dismissed.
                this.posY += this.velocityY;
                this.velocityY += this.accelY;

                if (this.lastDirection == -1) {
                    if (this.direction == this.lastDirection) {
                        if (this.posY < this.homePosition) {
                            this.posY = this.homePosition;
                            this.direction = 0;
                            GameCanvas.inputBlocked = false;
                            this.dismissed = false;
                        }
                    } else if (this.posY > GameCanvas.screenHeight + this.margin) {
                        this.posY = GameCanvas.screenHeight + this.margin;
                        this.done = true;
                        GameCanvas.gameState = this.exitState;
                        GameCanvas.inputBlocked = false;
                        this.dismissed = false;
                    }
                } else if (this.direction == this.lastDirection) {
                    if (this.posY > this.homePosition) {
                        this.posY = this.homePosition;
                        this.direction = 0;
                        GameCanvas.inputBlocked = false;
                        this.dismissed = false;
                    }
                } else if (this.posY < -this.margin) {
                    this.posY = -this.margin;
                    this.done = true;
                    GameCanvas.gameState = this.exitState;
                    GameCanvas.inputBlocked = false;
                    this.dismissed = false;
                }
                break;

            case 0:
                this.ticks++;

                // With no text there is nothing to scroll, so the panel becomes closable at once.
                if (this.lines == null) {
                    this.dismissed = true;
                    return;
                }

                if (active == this) {
                    this.textOffset -= 2;

                    // Scrolling runs until the offset passes lineSpan. Text shorter than two lines
                    // then holds there, each tick undoing the 2-pixel step; longer text is clamped
                    // at minus its full height, so three lines stop at -3 * lineHeight. Reaching
                    // either end makes the panel closable only when mode equals modeTrigger.
                    if (-this.textOffset > lineSpan) {
                        if (this.lines.length * lineHeight < lineSpan) {
                            if (this.mode == modeTrigger) {
                                this.dismissed = true;
                            }

                            this.textOffset += 2;
                        } else if (-this.textOffset > this.lines.length * lineHeight) {
                            this.textOffset = -this.lines.length * lineHeight;

                            if (this.mode == modeTrigger) {
                                this.dismissed = true;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Makes this panel the one whose text scrolls in update, replacing any earlier one.
     */
    public final void activate() {
        if (SlidePanel.licenseStampA != SplashCanvas.checkValues[18]) {
            return;
        }

        active = this;
    }
}
