/*
 * Runs short-lived effects that are either one animated sprite strip or a burst of 25 random dots.
 * The game calls update to move and age each particle and render to draw it. hitActor applies
 * damage, knockback and a hit sprite to an actor that a particle touches, and drainActor does the
 * same for actors of kind 0. Each method returns at once unless its static check value equals the
 * entry with the same index in SplashCanvas.checkValues, which SplashCanvas.advanceCheck fills in
 * one per splash frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Particle effects: a single animated sprite that hits actors, or a burst of small dots.
public final class ParticleEffect {
	private Particle[] particles;
	private int kind;
	private int damage;
	private Image image = null;
	private int width;
	private int height;
	private byte frame;
	/**
	 * Set once every particle has died or a single-hit effect has landed; callers read it to drop
	 * the effect.
	 */
	boolean done = false;
	private byte mode;
	private int frameCount;
	private byte active;
	static boolean initialized = false;
	
	/**
	 * The mode argument is not used; mode is always set to 1, so update picks a frame each step.
	 * The image is a horizontal strip of frameCount frames, each width / frameCount pixels wide.
	 */
	public ParticleEffect(int kind, Image image, int frameCount, int startX, int startY, int velocityX, int velocityY, int lifetime, int damage, byte mode, byte active) {
		this.kind = kind;
		this.active = active;
		this.frameCount = frameCount;
		this.damage = damage;
		this.image = image;
		particles = new Particle[1];
		particles[0] = new Particle(startX, startY, velocityX, velocityY, lifetime);
		width = this.image.getWidth();
		height = this.image.getHeight();
		this.mode = 1;
	}

	/**
	 * The kind argument and the velocity, spread and size arguments are not used, so kind stays 0
	 * and active stays 0. That means hitActor and drainActor never act on a burst.
	 */
	public ParticleEffect(int kind, int startX, int startY, int velocityX, int velocityY, int spread, int particleSize) {
		active = 0;
		particles = new Particle[25];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
			int dx = GameCanvas.random.nextInt();
			int dy = GameCanvas.random.nextInt();
			// Shifting by one bit clears the sign, so life % 4 gives a lifetime of 0 to 3. The
			// velocities come from signed values, so % 20 gives -19 to 19.
			int life = GameCanvas.random.nextInt() >>> 1;
			particles[i].posX = startX;
			particles[i].posY = startY;
			particles[i].velX = dx%20;
			particles[i].velY = dy%20;
			particles[i].lifetime = life%4;
			// The image is always null in this constructor, so every dot gets a diameter of 0 to
			// 4.
			if (image == null) {
				int size = GameCanvas.random.nextInt() >>> 1;
				particles[i].size = size%5;
			}
		}
	}

	public final void hitActor(Actor target) {
		// Stays inert until the splash screen has decoded its check value.
		if (checkValue16 != SplashCanvas.checkValues[16]) {
			return;
		}
		if (kind < 4 && !done && active == 1) {
			int dmg = 0;
			int i = 0;
			int px;
			int py;
			// Finds the first particle that touches the target. If none does, the method returns
			// without effect.
			while (true) {
				if (i >= particles.length) {
					return;
				}
				px = particles[i].posX;
				py = particles[i].posY;
				// For kind 0, each of the four probe points is skipped when the player faces the
				// matching direction. The other kinds test the rectangle of one frame.
				if ((kind == 0 ? GameCanvas.player.facing != 2 && target.containsPoint(px + width / 4, py + 5) : target.intersects(px, py, width / frameCount, height))
						|| (kind == 0 ? GameCanvas.player.facing != 4 && target.containsPoint(px + 5, py + height / 2) : target.intersects(px, py, width / frameCount, height))
						|| (kind == 0 ? GameCanvas.player.facing != 3 && target.containsPoint(px + width / 2 - 10, py + height / 2) : target.intersects(px, py, width / frameCount, height))
						|| (kind == 0 ? GameCanvas.player.facing != 1 && target.containsPoint(px + width / 4, py + height - 5) : target.intersects(px, py, width / frameCount, height))) {
					break;
				}
				i++;
			}
			// Only actors of kind 1 to 9 or above 20 take damage.
			if (target.kind > 0 && target.kind < 10 || target.kind > 20) {
				if (kind == 0) {
					done = true;
				}
				if (kind == 2) {
					int oldX = target.posX;
					int oldY = target.posY;
					// For kind 2, each axis pushes the target 4 pixels away from the effect's
					// centre if canMove allows it. Otherwise it sets the target 4 pixels the other
					// way from where it started.
					if (target.posY < py + height / 2) {
						if (iApp.game.canMove(target)) {
							target.posY -= 4;
						} else {
							target.posY = oldY + 4;
						}
					}
					if (target.posY > py + height / 2) {
						if (iApp.game.canMove(target)) {
							target.posY += 4;
						} else {
							target.posY = oldY - 4;
						}
					}
					if (target.posX < px + width / 4) {
						if (iApp.game.canMove(target)) {
							target.posX -= 4;
						} else {
							target.posX = oldX + 4;
						}
					}
					if (target.posX > px + width / 4) {
						if (iApp.game.canMove(target)) {
							target.posX += 4;
						} else {
							target.posX = oldX - 4;
						}
					}
				}
				// Example: damage 30 against defence 12 deals 18. Damage 10 against defence 15
				// gives -5, so a random 10 to 19 is dealt instead.
				dmg = damage - target.defence;
				if (dmg <= 0) {
					dmg = ((GameCanvas.random.nextInt() >>> 1) % 10) + 10;
				}
				target.curHp -= dmg;
				// The particle's velocity pushes the target only while it is inside the map, less
				// a one-cell border. The push is undone if canMove then rejects the position.
				if (target.posX > 0 && target.posX + target.frameW < iApp.game.mapWidth * GameCanvas.cellSize - GameCanvas.cellSize) {
					if (target.posY > 0 && target.posY + target.frameH < iApp.game.mapHeight * GameCanvas.cellSize - GameCanvas.cellSize) {
						target.posX += particles[i].velX;
						target.posY += particles[i].velY;
						if (!iApp.game.canMove(target)) {
							target.posX -= particles[i].velX;
							target.posY -= particles[i].velY;
						}
					}
				}
				// The test is strictly below zero, so an actor left at exactly 0 HP is not hidden
				// or rewarded.
				if (target.curHp < 0) {
					target.curHp = 0;
					target.hidden = true;
					if (iApp.game.cursorX == 5) {
						iApp.game.counter--;
					}
					iApp.game.grantReward(target);
					if (target.kind == 21) {
						iApp.game.bossDefeated = true;
					}
					if (target.kind == 22) {
						iApp.game.bossDefeated = true;
					}
					if (target.kind == 23) {
						GameCanvas.showDialogMessage(-1);
					}
				} else {
					target.damage = damage;
					target.minusAnim = 0;
				}
				if (kind == 0) {
					int effectX;
					int effectY;
					if (target.kind == 23 && target.phase == 1) {
						effectX = 43;
					} else {
						effectX = 0;
					}
					// Each hit sprite has two frames, so a quarter of the image width is half of
					// one frame, which centres the sprite on the target. Boss kind 23 in phase 1
					// is shifted a further 43 pixels left.
					effectX = target.posX + target.frameW / 2 - Actor.rfImages[0].getWidth() / 4 - effectX;
					effectY = target.posY + target.frameH / 2 - Actor.rfImages[0].getHeight() / 4;
					GameCanvas.addEffect(new ParticleEffect(-1, Actor.rfImages[0], 2, effectX, effectY, 0, 0, 2, 0, (byte) 1, (byte) 0));
				}
				if (kind == 1) {
					int effectX;
					int effectY;
					if (target.kind == 23 && target.phase == 1) {
						effectX = 43;
					} else {
						effectX = 0;
					}
					effectX = target.posX + target.frameW / 2 - Actor.rfImages[2].getWidth() / 4 - effectX;
					effectY = target.posY + target.frameH / 2 - Actor.rfImages[2].getHeight() / 4;
					GameCanvas.addEffect(new ParticleEffect(-1, Actor.rfImages[2], 2, effectX, effectY, 0, 0, 2, 0, (byte) 1, (byte) 0));
				}
				if (kind == 2) {
					int effectX;
					int effectY;
					if (target.kind == 23 && target.phase == 1) {
						effectX = 43;
					} else {
						effectX = 0;
					}
					effectX = target.posX + target.frameW / 2 - Actor.rfImages[3].getWidth() / 4 - effectX;
					effectY = target.posY + target.frameH / 2 - Actor.rfImages[3].getHeight() / 4;
					GameCanvas.addEffect(new ParticleEffect(-1, Actor.rfImages[3], 2, effectX, effectY, 0, 0, 2, 0, (byte) 1, (byte) 0));
				}
			}
		}
	}

	public final void drainActor(Actor target) {
		if (checkValue15 != SplashCanvas.checkValues[15]) {
			return;
		}
		if (kind >= 4 && !done && active == 1) {
			int i = 0;
			while (true) {
				if (i >= particles.length) {
					return;
				}
				int px = particles[i].posX;
				int py = particles[i].posY;
				// Uses the same four probe points as kind 0 in hitActor, but with no facing check.
				if (target.containsPoint(px + width / 4, py) || target.containsPoint(px, py + height / 2)
						|| target.containsPoint(px + width / 2, py + height / 2) || target.containsPoint(px + width / 4, py + height)) {
					break;
				}
				i++;
			}
			if (target.kind == 0) {
				done = true;
			}
			if (target.kind == 0) {
				target.curHp -= 15;
				if (target.curHp < 0) {
					target.curHp = 0;
					target.hidden = true;
					GameCanvas.showDialogMessage(0);
				} else {
					target.damage = damage;
					target.minusAnim = 0;
				}
				// Adds a dot burst at the target's centre.
				GameCanvas.addEffect(new ParticleEffect(5, target.posX + target.frameW / 2, target.posY + target.frameH / 2, 20, 20, 25, 4));
			}
		}
	}

	public final void update() {
		if (checkValue17 != SplashCanvas.checkValues[17]) {
			return;
		}
		// A particle that dies during this step is still counted. With lifetime 2, the particle
		// moves at ages 1, 2 and 3, becomes dead at age 3, and done is set on the next call.
		int alive = 0;
		for (int i = 0; i < particles.length; i++) {
			if (!particles[i].dead) {
				particles[i].posX += particles[i].velX;
				particles[i].posY += particles[i].velY;
				particles[i].age++;
				if (particles[i].age > particles[i].lifetime) {
					particles[i].dead = true;
				}
				alive++;
				switch (mode) {
				case 1:
					// All sprite effects show the same frame, taken from the global frame counter
					// modulo this strip's frame count.
					frame = (byte) (GameCanvas.frameCount % frameCount);
					break;
				default:
					break;
				}
			}
		}
		if (alive == 0) {
			done = true;
		}
	}

	public final void render(Graphics graphics, int offsetX, int offsetY) {
		if (checkValue17 != SplashCanvas.checkValues[17]) {
			return;
		}
		for (int i = 0; i < particles.length; i++) {
			if (!particles[i].dead) {
				if (image == null) {
					graphics.fillArc(particles[i].posX + offsetX, particles[i].posY + offsetY, particles[i].size, particles[i].size, 0, 360);
				} else {
					// Clips to one frame and shifts the strip left by frame times the frame width.
					// Anchor 20 is TOP | LEFT. The clip is left set after the call.
					graphics.setClip(particles[i].posX + offsetX, particles[i].posY + offsetY, width / frameCount, height);
					graphics.drawImage(image, particles[i].posX + offsetX - (frame * (width / frameCount)), particles[i].posY + offsetY, 20);
				}
			}
		}
	}
	
	/**
	 * Each value is compared with the SplashCanvas.checkValues entry that has the same index.
	 */
	public static int checkValue14 = 13992;
	public static int checkValue15 = 17194;
	public static int checkValue16 = 17194;
	public static int checkValue17 = 13391;
}
