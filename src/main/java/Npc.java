/*
 * Holds one character's stats, position and sprite state. The four-argument constructor sets
 * health, reach, speed and damage from type and level, then loads the "/npc<type>.s" sheet. draw
 * paints a shadow ellipse and builds the sprite from rectangles in that sheet, mirrored when
 * flipped, then plays a three-step effect in state 4 or 5. handleTarget walks toward the hero's
 * screen position and switches to state 2 on contact, and moveToward steps diagonally toward a
 * point.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc {
	public int npcType;
	public byte range;
	public int state;
	public int speed;
	public int damage;
	public int maxHealth;
	public int health;
	public boolean active;
	public int tick;
	public int counter;
	public int posX;
	public int posY;
	public int phase;
	public int pauseTimer;
	private int srcW;
	private int srcH;
	public int offsetX;
	private int offsetY;
	private int frameIndex;
	private int srcX;
	private int srcY;
	public int hitStreak;
	/**
	 * Filled from NpcData.forType for this NPC's type in the four-argument constructor.
	 */
	public int[] hurtBoxFrames;
	public int[] phaseFrames;
	public boolean flipped;
	private int hitOffsetX;
	public int hitOffsetY;
	private int hitWidth;
	public boolean skipDraw;
	private int stepSize;
	public Random random;
	public boolean attackable;
	Animation sheet;
	int[][] sprite;
	public FrameInfo[] frameInfos;
	private int[][] frameRects;
	public int animIndex;
	public boolean animating;
	private int fxX;
	private int fxY;
	public int defense;

	/**
	 * Leaves speed, damage, sheet, hurtBoxFrames and random unset and health at 0. The empty
	 * sprite makes draw paint only the shadow, because the part loop never reads the sheet.
	 */
	public Npc() {
		this.range = 80;
		this.state = 1;
		this.maxHealth = 100;
		this.health = 0;
		this.active = false;
		this.tick = 0;
		this.counter = 0;
		this.posX = 150;
		this.posY = 180;
		this.phase = 0;
		this.pauseTimer = 0;
		this.hitStreak = 0;
		this.phaseFrames = new int[] {};
		this.sprite = new int[][] {};
		this.hitOffsetX = -15;
		this.hitOffsetY = -5;
		this.hitWidth = 30;
		this.skipDraw = false;
		this.stepSize = 1;
		this.attackable = false;
		this.frameInfos = new FrameInfo[0];
		this.animIndex = 0;
		this.animating = false;
		this.fxX = 0;
		this.fxY = 0;
		this.defense = 100;
	}

	public Npc(int x, int y, int type, int level) {
		this.range = 80;
		this.state = 1;
		this.maxHealth = 100;
		this.health = 0;
		this.active = false;
		this.tick = 0;
		this.counter = 0;
		this.posX = 150;
		this.posY = 180;
		this.phase = 0;
		this.pauseTimer = 0;
		this.hitStreak = 0;
		this.phaseFrames = new int[] {};
		this.sprite = new int[][] {};
		this.hitOffsetX = -15;
		this.hitOffsetY = -5;
		this.hitWidth = 30;
		this.skipDraw = false;
		this.stepSize = 1;
		this.attackable = false;
		this.frameInfos = new FrameInfo[0];
		this.animIndex = 0;
		this.animating = false;
		this.fxX = 0;
		this.fxY = 0;
		this.defense = 100;
		this.pauseTimer = 0;
		switch(type) {
		case 1:
			this.maxHealth = 120;
			this.health = this.maxHealth;
			this.range = 80;
			// Speed and damage grow with level. For example, type 1 at level 3 gives speed 3 and
			// damage 7, and type 4 at level 2 gives speed 4 and damage 14.
			this.speed = level - 1 + 1;
			this.damage = (level << 1) + 1;
			break;
		case 2:
			this.maxHealth = 150;
			this.health = this.maxHealth;
			this.range = 60;
			this.speed = level - 1 + 2;
			this.damage = (level << 1) + 4;
			break;
		case 3:
			this.maxHealth = 150;
			this.health = this.maxHealth;
			this.range = 60;
			this.speed = level - 1 + 2;
			this.damage = (level << 1) + 1;
			break;
		case 4:
			this.maxHealth = 300;
			this.health = this.maxHealth;
			this.range = 80;
			this.speed = level - 1 + 3;
			this.damage = level * 3 + 8;
			break;
		case 5:
			this.maxHealth = 400;
			this.health = this.maxHealth;
			this.range = 80;
			this.speed = level - 1 + 4;
			this.damage = level * 6 + 15;
			break;
		case 6:
			this.maxHealth = 800;
			this.health = this.maxHealth;
			this.range = 32;
			this.speed = level - 1 + 8;
			this.damage = level * 10 + 20;
			break;
		case 7:
			this.maxHealth = 600;
			this.health = this.maxHealth;
			this.range = 80;
			this.speed = level - 1 + 4;
			this.damage = (level << 1) + 30;
		// Types 8, 9 and 10 and any unlisted type keep the defaults set above: maxHealth 100,
		// health 0, and speed and damage 0.
		case 8:
		case 9:
		case 10:
		default:
			break;
		// Type 11 has 20 health and speed and damage of 0, so it never moves or hurts.
		case 11:
			this.maxHealth = 20;
			this.health = this.maxHealth;
			this.range = 32;
			this.speed = 0;
			this.damage = 0;
			this.attackable = false;
		}

		this.npcType = type;
		this.posX = x;
		this.posY = y;
		// The sheet file is picked by type; for example, type 3 loads "/npc3.s".
		this.sheet = new Animation(3, "/npc" + type + ".s");
		this.frameInfos = this.sheet.frameInfos;
		this.hurtBoxFrames = NpcData.forType(this.npcType);
		this.random = new Random();
	}

	public final void draw(Graphics graphics, Image image, Image effectImage) {
		if(!this.skipDraw) {
			graphics.setColor(5723991);
			// The clip is limited to the 30 by 10 box under the feet, so only the ellipse is
			// painted there.
			graphics.setClip(this.posX + this.hitOffsetX, this.posY + this.hitOffsetY, this.hitWidth, 10);
			graphics.fillArc(this.posX + this.hitOffsetX, this.posY + this.hitOffsetY, this.hitWidth, 10, 0, 360);

			// Each part of sprite is {rect index, dx, dy, unused}. The rect index selects a
			// rectangle in the sheet's partRects.
			for(int part = 0; part < this.sprite.length; ++part) {
				this.frameIndex = this.sprite[part][0];
				this.frameRects = this.sheet.partRects;
				if(!this.flipped) {
					this.offsetX = this.sprite[part][1];
				} else {
					// Mirroring the offset and subtracting the part width keeps the part on the
					// other side of the position. For example, dx 4 with width 10 becomes -14.
					this.offsetX = -this.sprite[part][1] - this.frameRects[this.frameIndex][2];
				}

				this.offsetY = this.sprite[part][2];
				this.srcX = this.frameRects[this.frameIndex][0];
				this.srcY = this.frameRects[this.frameIndex][1];
				this.srcW = this.frameRects[this.frameIndex][2];
				this.srcH = this.frameRects[this.frameIndex][3];
				if(!this.flipped) {
					DrawUtil.drawClippedRegion(graphics, image, this.srcX, this.srcY, this.srcW, this.srcH, this.posX + this.offsetX, this.posY + this.offsetY, 0, true);
				} else {
					DrawUtil.drawClippedRegion(graphics, image, this.srcX, this.srcY, this.srcW, this.srcH, this.posX + this.offsetX, this.posY + this.offsetY, 2, true);
				}
			}

			// The effect anchor is only recomputed at step 0, so the effect stays put for all
			// three steps. Lower health raises it less: health 120 gives posY - 30 + 15, which is
			// posY - 15.
			if(this.animIndex == 0) {
				if(this.flipped) {
					this.fxX = this.posX + 12;
					this.fxY = this.posY - (this.health >> 2) + 15;
				} else {
					this.fxX = this.posX - 12;
					this.fxY = this.posY - (this.health >> 2) + 15;
				}
			}

			// Each draw call in state 4 or 5 advances the effect one step, and once the index
			// passes 2 it resets and animation stops. Step 1 draws the image 9 pixels above its
			// clip and step 2 draws it 29 pixels left, so each step shows a different region of
			// effectImage through a larger clip.
			if(this.state == 4 || this.state == 5) {
				if(this.animIndex > 2) {
					this.animIndex = 0;
					this.animating = false;
				}

				if(this.animating) {
					switch(this.animIndex) {
					case 0:
						graphics.setClip(this.fxX, this.fxY, 15, 9);
						graphics.drawImage(effectImage, this.fxX, this.fxY, 0);
						break;
					case 1:
						graphics.setClip(this.fxX - 5, this.fxY - 3, 29, 20);
						graphics.drawImage(effectImage, this.fxX - 5, this.fxY - 3 - 9, 0);
						break;
					case 2:
						graphics.setClip(this.fxX - 10, this.fxY - 5, 37, 27);
						graphics.drawImage(effectImage, this.fxX - 10 - 29, this.fxY - 5, 0);
						break;
					default:
						break;
					}
					++this.animIndex;
				}
			}
		}

		// skipDraw lasts a single draw call unless the NPC is in state 6, where it stays set.
		if(this.state != 6) {
			this.skipDraw = false;
		}

	}

	public final void handleTarget(Hero hero) {
		// Compares two 40 by 20 boxes that end at the NPC's and the hero's positions.
		if(GameCanvas.rectsOverlap(this.posX - 20, this.posY - 20, 40, 20, Hero.screenX - 15, Hero.screenY - 20, 40, 20)) {
			// The state != 2 test keeps contact from restarting state 2 and resetting hero.frame
			// on every call.
			if((hero.state == 2 || hero.state == 1 || hero.state == 13) && this.state != 2) {
				this.state = 2;
				hero.frame = 0;
				return;
			}
		} else {
			if(this.posX < Hero.screenX) {
				this.posX += this.speed;
			}

			if(this.posX > Hero.screenX) {
				this.posX -= this.speed;
			}

			// When posY equals screenY, this step adds speed and the next one takes it back off,
			// so a positive speed gives no net vertical move. Equal x gives no horizontal move.
			if(this.posY <= Hero.screenY) {
				this.posY += this.speed;
			}

			if(this.posY > Hero.screenY) {
				this.posY -= this.speed;
				return;
			}
		}

	}

	/**
	 * The four tests run in turn on the already-updated position, so an overshoot can trigger a
	 * second branch. For example, at speed 4 with posX 19 and targetX 20 and posY at or below
	 * targetY, branch one moves posX to 23 and branch three moves it back to 19. When posX equals
	 * targetX, nothing moves.
	 */
	public final void moveToward(int targetX, int targetY) {
		if(this.posX < targetX && this.posY >= targetY) {
			this.posX += this.speed;
			this.posY += this.speed;
		}

		if(this.posX < targetX && this.posY < targetY) {
			this.posX += this.speed;
			this.posY -= this.speed;
		}

		if(this.posX > targetX && this.posY >= targetY) {
			this.posX -= this.speed;
			this.posY += this.speed;
		}

		if(this.posX > targetX && this.posY < targetY) {
			this.posX -= this.speed;
			this.posY -= this.speed;
		}

	}
}
