/*
 * Runs the player character as a numbered state machine that turns key presses into moves,
 * animates and draws it from a part-based sprite sheet, and tests its attacks against one Npc per
 * call. onKeyPressed() and onKeyReleased() pick states and spend energy, update() runs the short
 * input windows and moves screenX and screenY for the current state, drawSprite() advances frame
 * and sends finished sequences back to idle, and checkAttackHit() compares the current sprite's
 * hit box with the target's hurt box and applies damage. Position, the hit counter and the
 * shockwave flag are static, so every instance shares them. loadSprites() must fill the sprite
 * tables, and reset(), startLevel() or setState() must set animation, before drawSprite() or
 * checkAttackHit() run, because animation starts out null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Hero {
   /**
    * Static, so every instance shares one position. update() clamps it to between 10 and
    * screenWidth - 10, and drawSprite(), drawSlash() and draw() all draw relative to this point.
    */
   public static int screenX = 50;
   /**
    * Smaller values are higher on screen. The initializer reads screenHeight when the class is
    * first initialized, and startLevel() later moves it to half the screen height plus 70.
    */
   public static int screenY = MainCanvas.screenHeight - 40;
   /**
    * Codes 1 to 22 select an animation in setState(). The starting value 2 is idle, but animation
    * stays null until the first setState() call.
    */
   public int state = 2;
   public int damage = 20;
   public int speed = 4;
   public int lives = 2;
   /**
    * Only a value of exactly 0 sends update() into state 15. The shown code never lowers it, and
    * only refills it to maxHealth.
    */
   public int health = 80;
   /**
    * Spent by the special moves in onKeyPressed() and onKeyReleased(). Each move checks its cost
    * first and is skipped when energy is short, sometimes raising showMessage.
    */
   public int energy = 80;
   public int maxHealth = 80;
   public int maxEnergy = 80;
   /**
    * Each landed hit on an npcType below 10 adds comboGain. Reaching 80 converts the combo into
    * one level, except that at level 5 the combo is held at 80 instead.
    */
   public int combo = 0;
   private int comboGain = 1;
   /**
    * Works as a stock of slams: key 49 spends one level to enter state 11, and combo refills it up
    * to 5.
    */
   public int level = 1;
   public int score = 0;
   public boolean recoiling = false;
   private int hitsThisFrame = 0;
   private int hitFrames = 0;
   /**
    * specialHeld is set by a special-key press in the movement states. While idle, update() counts
    * specialHeldTime and enters the charge state 9 once it passes 10, that is after 11 ticks of
    * holding.
    */
   private boolean specialHeld = false;
   /**
    * Double-tap flags. A press sets the flag, update() clears it after a few ticks, and a second
    * press while it is still set triggers the move. Down and up last 4 ticks and side lasts 9.
    */
   private boolean downTapped = false;
   private boolean upTapped = false;
   private boolean sideTapped = false;
   private int specialHeldTime = 0;
   private int downTapTime = 0;
   private int upTapTime = 0;
   private int sideTapTime = 0;
   /**
    * Set by any key release during state 13 and cleared by update() after 2 ticks. A down press
    * inside that window enters state 18.
    */
   public boolean attackBuffered = false;
   private int attackBufferTime = 0;
   /**
    * jumpArmed opens after the first jump press and doubleJumpArmed after the second. update()
    * clears both once jumpArmTime passes 5, so each follow-up press must come within 6 ticks.
    */
   private boolean jumpArmed = false;
   private boolean doubleJumpArmed = false;
   private int jumpArmTime = 0;
   /**
    * startLevel() replaces this array with startItemCounts itself, not a copy, so later writes
    * through itemCounts also change startItemCounts.
    */
   public int[] itemCounts = new int[]{3, 3, 1, 1, 1, 1, 1, 1, 1, 1};
   private int[] startItemCounts = new int[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
   /**
    * Scratch values for the part that drawSprite() is drawing at the moment; they are rewritten
    * for every part.
    */
   private int partWidth;
   private int partHeight;
   private int partX;
   private int partY;
   private int partIndex;
   private int srcX;
   private int srcY;
   public int frame = 0;
   /**
    * Entries are sprite indices into spriteParts and spriteInfo, one per frame. An entry of -1
    * draws nothing and skips the hit test for that frame.
    */
   public int[] animation;
   public boolean facingRight;
   /**
    * These shadow ellipse offsets are relative to the hero position. Jumps shift them against the
    * vertical motion so the shadow stays on the ground, and finished sequences put shadowY back to
    * -5.
    */
   private int shadowX = -15;
   public int shadowY = -5;
   private int shadowWidth = 30;
   public boolean paused = false;
   private int cooldown = 0;
   /**
    * True only while the current entry is -1; drawSprite() clears it again after drawing.
    */
   private boolean noFrame = false;
   private int blinkPhase = 0;
   /**
    * Key 51 sets it to gridSize. State 8 halves it each tick while rising and doubles it while
    * falling, and states 20 and 21 double it until it reaches gridSize.
    */
   private int jumpVelocity;
   /**
    * This is the Y where the last key-51 jump started. States 20 and 21 move the hero down to it
    * on their last frame if it is still above.
    */
   private int landingY = 0;
   /**
    * Counts ticks spent in state 9, capped at 30. onKeyReleased() turns it into the energy cost of
    * the dash.
    */
   private int chargeLevel = 0;
   /**
    * Shows promptMessages[18] above the hero for 11 drawSprite() calls.
    */
   private boolean showMessage = false;
   private int messageTime = 0;
   public int stance = 1;
   private Image numberImage = null;
   /**
    * Static count of consecutive landed hits, drawn as three digits while hitCountTicks is below
    * 80.
    */
   private static int hitCount = 0;
   private static int hitCountTicks = 0;
   /**
    * slashing starts the three-step slash effect and slashFrame steps through it. drawSlash()
    * advances and ends it, and state 15 restarts it on its frame 1.
    */
   public int slashFrame = 0;
   public boolean slashing = false;
   private int slashX = 0;
   private int slashY = 0;
   /**
    * Only the length of this table is used. Its 58 entries size spriteInfo and spriteParts, so
    * sprite indices 0 to 57 are valid.
    */
   private int[] frameTypes = new int[]{
      6, 6, 6, 6, 6, 6, 6, 6, 6, 5,
      6, 5, 8, 9, 7, 10, 8, 6, 10, 9,
      6, 6, 6, 7, 5, 6, 6, 6, 6, 6,
      6, 9, 6, 6, 7, 10, 11, 11, 11, 6,
      7, 7, 12, 12, 12, 12, 6, 10, 8, 7,
      7, 6, 6, 6, 6, 6, 7, 7
   };
   /**
    * The starting 95 fixes the row count of partRects. loadSprites() replaces the count with the
    * file's value, but the array keeps 95 rows, so a larger count throws inside the read loop.
    */
   private int partRectCount = 95;
   /**
    * The starting 57 is replaced by the count read in loadSprites().
    */
   private int spriteCount = this.frameTypes.length - 1;
   private int partFieldCount = 4;
   private int subPartCount = 0;
   private int spriteIndex = 0;
   /**
    * Columns are source x, source y, width and height of one rectangle on the sprite sheet.
    */
   private int[][] partRects = new int[this.partRectCount][4];
   /**
    * Columns are the sprite index, then x, y, width and height of the box that checkAttackHit()
    * uses as the hit box.
    */
   public int[][] spriteInfo = new int[this.frameTypes.length][5];
   /**
    * For each sprite, rows of part index, x offset and y offset relative to the hero position.
    */
   private int[][][] spriteParts = new int[this.frameTypes.length][][];
   private boolean hitThisFrame = false;
   /**
    * Static. It is set when the slam reaches its impact frame, and draw() clears it after five
    * rings.
    */
   private static boolean shockwaveActive = false;
   private int shockwaveTime = 0;
   /**
    * Set when idle turns into charging, so the same update() call zeroes chargeLevel and frame.
    * The dash clears it again on its frame 1.
    */
   private boolean resetPending = false;
   /**
    * Each entry shows one sprite for one frame, and repeats hold a pose. Here sprites 4 to 7 each
    * show for 3 frames, a 12-frame cycle that repeats because drawSprite() does not end state 1.
    */
   private int[] runSequence = new int[]{4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7};
   private int[] idleSequence = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3};
   private int[] jumpStartSequence = new int[]{12, 12, 13, 13, 14};
   private int[] jumpAirSequence = new int[]{14, 14, 15, 15, 15, 16};
   private int[] rollSequence = new int[]{17, 17, 17, 17, 17, 18, 18, 18, 18, 19, 19, 19};
   private int[] hurtSequence = new int[]{21, 21, 21, 21, 21, 21};
   private int[] guardSequence = new int[]{54, 54, 55, 55, 55, 55};
   private int[] chargeSequence = new int[]{25, 25, 25, 26, 26, 26, 27, 27, 27, 27, 27, 25, 25};
   private int[] releaseSequence = new int[]{35, 36, 36, 37, 37, 38};
   private int[] dashSequence = new int[]{39, 39, 42, 43, 43, 44, 44, 45, 39};
   private int[] slamSequence = new int[]{39, 39, 39, 39, 40, 40, 40, 41, 41};
   private int[] attackSequence = new int[]{23, 23, 23, 23, 23, 24, 24, 24, 24, 24, 23, 23, 24, 24, 23, 24, 24};
   private int[] comboSequence = new int[]{8, 8, 9, 9, 10, 10, 11, 11};
   private int[] finisherSequence = new int[]{17, 17, 18, 18, 19, 19};
   /**
    * Used by state 15, which update() enters when health reaches 0. The -1 entries draw nothing,
    * so the hero flickers, and the end of the sequence costs a life.
    */
   private int[] jumpAttackSequence = new int[]{
      23, 23, 23, 23, 23, 24, 24, 24, 24, 24,
      23, 23, 24, 24, 23, 23, 24, 24, -1, 24,
      -1, 24, 24, 24, -1, -1, -1, 24, 24, 24,
      -1, -1, 24, 24, -1, -1, 24, 24, -1, -1,
      24, 24
   };
   private int[] landSequence = new int[]{1, 2, 1, 2, 1, 2};
   private int[] knockbackSequence = new int[]{56, 50, 49, 50, 49, 50, 49, 50};
   private int[] fleeSequence = new int[]{54, 54, 55, 55, 55, 55, 55, 55};
   private int[] dodgeSequence = new int[]{17, 17, 17, 17, 17, 18, 18, 18, 19, 19, 19, 19};
   private int[] spinSequence = new int[]{34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34};
   private int[] uppercutSequence = new int[]{30, 30, 30, 30, 18, 18, 18, 31, 31, 31, 31};
   private int[] deathSequence = new int[]{51, 51, 51, 51, 52, 52, 52, 53, 53, 52, 52, 53, 53, 52, 53};

   /**
    * Returns to idle facing right and clears the special and double-tap inputs. Stats, position
    * and frame are left as they are.
    */
   public final void reset() {
      this.setState(2);
      this.specialHeld = false;
      this.downTapped = false;
      this.upTapped = false;
      this.sideTapped = false;
      this.specialHeldTime = 0;
      this.downTapTime = 0;
      this.upTapTime = 0;
      this.sideTapTime = 0;
      this.facingRight = true;
   }

   /**
    * Prepares a fresh run. Stats scale with difficulty, the tap inputs are cleared, health and
    * energy are filled, and the hero is placed at x 40.
    */
   public final void startLevel(int difficulty) {
      this.setState(2);
      this.speed = 4;
      // For example, difficulty 1 gives damage 14 and a maximum of 120 for both health and energy,
      // while difficulty 0 gives 2 and 100.
      this.damage = 2 + difficulty * 12;
      this.lives = 2;
      this.maxHealth = 100 + difficulty * 20;
      this.maxEnergy = 100 + difficulty * 20;
      this.combo = 0;
      this.comboGain = 4;
      // Starting at 5 gives five slams at once. combo cannot raise level above 5.
      this.level = 5;
      this.score = 0;
      this.recoiling = false;
      this.hitsThisFrame = 0;
      this.hitFrames = 0;
      this.specialHeld = false;
      this.downTapped = false;
      this.upTapped = false;
      this.sideTapped = false;
      this.specialHeldTime = 0;
      this.downTapTime = 0;
      this.upTapTime = 0;
      this.sideTapTime = 0;
      this.frame = 0;
      // This aliases rather than copies (see itemCounts).
      this.itemCounts = this.startItemCounts;
      this.health = this.maxHealth;
      this.energy = this.maxEnergy;
      this.facingRight = true;
      // 80 is the threshold drawSprite() uses to hide the hit counter, so the digits stay hidden
      // until the next landed hit sets this back to 0.
      hitCountTicks = 80;

      try {
         if (this.numberImage == null) {
            // Loaded only once. A failure is swallowed and leaves numberImage null for the digit
            // drawing in drawSprite().
            this.numberImage = DrawUtil.loadPng("/Attnumber");
         }
      } catch (Exception e) {
      }

      screenX = 40;
      screenY = (MainCanvas.screenHeight >> 1) + 70;
   }

   /**
    * Only switches the sequence; frame is kept, so callers that need a fresh start set frame to 0
    * themselves. A code outside 1 to 22 changes state but keeps the previous animation.
    */
   public final void setState(int state) {
      this.state = state;
      switch (this.state) {
         case 1:
            this.animation = this.runSequence;
            break;
         case 2:
            this.animation = this.idleSequence;
            break;
         case 3:
            this.animation = this.jumpStartSequence;
            break;
         case 4:
            this.animation = this.jumpAirSequence;
            break;
         case 5:
            this.animation = this.rollSequence;
            break;
         case 6:
            this.animation = this.hurtSequence;
            break;
         case 7:
            this.animation = this.guardSequence;
            break;
         case 8:
            this.animation = this.chargeSequence;
            break;
         case 9:
            this.animation = this.releaseSequence;
            break;
         case 10:
            this.animation = this.dashSequence;
            break;
         case 11:
            this.animation = this.slamSequence;
            break;
         case 12:
            this.animation = this.attackSequence;
            break;
         case 13:
            this.animation = this.comboSequence;
            break;
         case 14:
            this.animation = this.finisherSequence;
            break;
         case 15:
            this.animation = this.jumpAttackSequence;
            break;
         case 16:
            this.animation = this.landSequence;
            break;
         case 17:
            this.animation = this.knockbackSequence;
            break;
         case 18:
            this.animation = this.fleeSequence;
            break;
         case 19:
            this.animation = this.dodgeSequence;
            break;
         case 20:
            this.animation = this.spinSequence;
            break;
         case 21:
            this.animation = this.uppercutSequence;
            break;
         case 22:
            this.animation = this.deathSequence;
      }
   }

   /**
    * Reads the big-endian part and sprite tables from the resource into partRects, spriteInfo and
    * spriteParts. Any read failure is caught and printed, and tables not yet reached keep their
    * defaults.
    */
   public final void loadSprites() {
      try {
         InputStream resourceStream = this.getClass().getResourceAsStream("/p1.s");
         DataInputStream stream = new DataInputStream(resourceStream);

         // skip the unused header block
         int i;
         // Ten rows of twenty shorts, 400 bytes in all, are read and dropped.
         for (i = 0; i < 10; i++) {
            for (int j = 0; j < 20; j++) {
               stream.readShort();
            }
         }

         // The count must not exceed 95, the row count of partRects.
         this.partRectCount = stream.readShort();

         for (i = 0; i < this.partRectCount; i++) {
            for (int field = 0; field < this.partFieldCount; field++) {
               this.partRects[i][field] = stream.readShort();
            }
         }

         this.spriteCount = stream.readShort();
         this.spriteIndex = 0;

         for (i = 0; i < this.spriteCount; i++) {
            // Each sprite record has a part count, a four-short box, four more shorts that are
            // read and dropped, then four shorts per part.
            this.subPartCount = stream.readShort();
            short boxX = stream.readShort();
            short boxY = stream.readShort();
            short boxWidth = stream.readShort();
            short boxHeight = stream.readShort();
            // Column 0 holds the sprite's own index. Columns 1 to 4 hold the box that
            // checkAttackHit() uses as the hit rectangle.
            this.spriteInfo[this.spriteIndex][0] = i;
            this.spriteInfo[this.spriteIndex][1] = boxX;
            this.spriteInfo[this.spriteIndex][2] = boxY;
            this.spriteInfo[this.spriteIndex][3] = boxWidth;
            this.spriteInfo[this.spriteIndex][4] = boxHeight;
            this.spriteIndex++;
            stream.readShort();
            stream.readShort();
            stream.readShort();
            stream.readShort();
            int[][] parts = new int[this.subPartCount][3];

            // A part record is part index, x offset and y offset, plus one dropped short.
            for (int part = 0; part < this.subPartCount; part++) {
               parts[part][0] = stream.readShort();
               parts[part][1] = stream.readShort();
               parts[part][2] = stream.readShort();
               stream.readShort();
               this.spriteParts[i] = parts;
            }
         }

         stream.close();
      } catch (Exception e) {
         System.out.println("InitP1 Action Error!");
         e.printStackTrace();
      }
   }

   /**
    * Draws the ground shadow, the hit counter and the current sprite, and advances frame unless
    * frozen is true. It also ends finished sequences and runs the per-frame charge bookkeeping of
    * state 9.
    */
   public final void drawSprite(Graphics g, Image sheet, boolean frozen) {
      // The drop-in state 16 has no shadow while the hero falls from above the screen.
      if (this.state != 16) {
         g.setColor(5723991);
         // Each drawing step sets its own clip first, because the previous step's clip would
         // otherwise cut it off.
         g.setClip(screenX + this.shadowX, screenY + this.shadowY, this.shadowWidth, 10);
         g.fillArc(screenX + this.shadowX, screenY + this.shadowY, this.shadowWidth, 10, 0, 360);
      }

      // The hit counter is shown for 80 calls of checkAttackHit() after the last hit, because
      // checkAttackHit() increments hitCountTicks and resets it to 0 on each hit.
      if (hitCountTicks < 80) {
         DrawUtil.drawImageDigits(
            g, MainCanvas.screenWidth - 50, 50, hitCount, 3, this.numberImage
         );
      } else {
         // Once the counter has expired, the count starts over, so the next hit shows 1.
         hitCount = 0;
      }

      // When frozen is true the same frame is redrawn.
      if (!frozen) {
         this.frame++;
      }

      // At the end of a sequence, states 1, 9, 13 and 16 loop from frame 0, state 15 costs a life,
      // and every other state returns to idle.
      if (this.frame > this.animation.length - 1) {
         if (this.state == 15) {
            this.lives--;
            // With no lives left, the method returns before anything else is drawn.
            if (this.lives <= 0) {
               return;
            }

            // Respawns 20 px above the screen in the drop-in state with health, energy and combo
            // restored. update() then lowers the hero 8 px per tick.
            screenY = -20;
            this.setState(16);
            this.health = this.maxHealth;
            this.energy = this.maxEnergy;
            this.combo = 0;
         } else if (this.state != 1
            && this.state != 13
            && this.state != 16
            && this.state != 9) {
            this.setState(2);
         }

         this.frame = 0;
         if (this.shadowY != -5) {
            this.shadowY = -5;
         }
      }

      // State 9 re-applies its own sequence every frame while chargeLevel climbs by 1 per frame up
      // to 30. onKeyReleased() divides chargeLevel by 10 to pick the energy cost, so the cost rises
      // after 10 and 20 frames of holding.
      if (this.state == 9) {
         this.setState(9);
         this.chargeLevel++;
         if (this.chargeLevel >= 30) {
            this.chargeLevel = 30;
         }

         this.blinkPhase += 4;
         if (this.blinkPhase > 20) {
            this.blinkPhase = 0;
         }
      }

      // A -1 entry skips the whole sprite for this frame.
      if (this.animation[this.frame] == -1) {
         this.noFrame = true;
      } else {
         this.noFrame = false;
      }

      if (!this.noFrame) {
         int[][] parts = this.spriteParts[this.animation[this.frame]];

         for (int i = 0; i < parts.length; i++) {
            this.partIndex = parts[i][0];
            // Sprites are stored facing left. Facing right, a part at x offset 5 and width 12,
            // spanning 5 to 17, is placed at -17, spanning -17 to -5, so the figure mirrors around
            // the hero position.
            if (!this.facingRight) {
               this.partX = parts[i][1];
            } else {
               // mirror the part offset horizontally
               this.partX = -parts[i][1] - this.partRects[this.partIndex][2];
            }

            this.partY = parts[i][2];
            this.srcX = this.partRects[this.partIndex][0];
            this.srcY = this.partRects[this.partIndex][1];
            this.partWidth = this.partRects[this.partIndex][2];
            this.partHeight = this.partRects[this.partIndex][3];
            // The clip limits drawing to exactly this part's rectangle.
            g.setClip(screenX + this.partX, screenY + this.partY, this.partWidth, this.partHeight);
            if (!this.facingRight) {
               // Both branches draw the same source rectangle. Only the transform argument
               // differs, 0 when facing left and 2 when facing right.
               DrawUtil.drawClippedRegion(
                  g,
                  sheet,
                  this.srcX,
                  this.srcY,
                  this.partWidth,
                  this.partHeight,
                  screenX + this.partX,
                  screenY + this.partY,
                  0,
                  true
               );
            } else {
               DrawUtil.drawClippedRegion(
                  g,
                  sheet,
                  this.srcX,
                  this.srcY,
                  this.partWidth,
                  this.partHeight,
                  screenX + this.partX,
                  screenY + this.partY,
                  2,
                  true
               );
            }
         }
      }

      this.noFrame = false;
      // The message stays for messageTime 0 to 10, which is 11 calls, then hides itself.
      if (this.showMessage) {
         g.setClip(screenX - 25, screenY - 50, 100, 40);
         g.setColor(65280);
         g.drawString(GameStrings.promptMessages[18], screenX - 25, screenY - 50, 0);
         this.messageTime++;
         if (this.messageTime > 10) {
            this.messageTime = 0;
            this.showMessage = false;
         }
      }
   }

   /**
    * Call once per tick. It ages the input windows, switches to state 15 when health is 0, moves
    * the hero for the current state, and then clamps the position.
    */
   public final void update() {
      // Both branches age the same counter, so the window ends 6 ticks after jumpArmTime was last
      // zeroed, whichever flag is set.
      if (this.jumpArmed) {
         this.jumpArmTime++;
         if (this.jumpArmTime > 5) {
            this.jumpArmed = false;
            this.doubleJumpArmed = false;
         }
      } else if (this.doubleJumpArmed) {
         this.jumpArmTime++;
         if (this.jumpArmTime > 5) {
            this.jumpArmed = false;
            this.doubleJumpArmed = false;
         }
      }

      // A tap flag lives 4 ticks, because the time is checked after the increment and cleared when
      // it passes 3.
      if (this.downTapped) {
         this.downTapTime++;
         if (this.downTapTime > 3) {
            this.downTapTime = 0;
            this.downTapped = false;
         }
      }

      if (this.upTapped) {
         this.upTapTime++;
         if (this.upTapTime > 3) {
            this.upTapTime = 0;
            this.upTapped = false;
         }
      }

      // The side window is longer, 9 ticks, so a second left or right press can start the dash-run
      // state 13.
      if (this.sideTapped) {
         this.sideTapTime++;
         if (this.sideTapTime > 8) {
            this.sideTapTime = 0;
            this.sideTapped = false;
         }
      }

      if (this.attackBuffered) {
         this.attackBufferTime++;
      }

      // The buffer holds for exactly 2 ticks after the release that set it.
      if (this.attackBufferTime >= 2) {
         this.attackBuffered = false;
         this.attackBufferTime = 0;
      }

      // This runs every tick while health is 0 and keeps frame, so state 15 plays through and is
      // not restarted.
      if (this.health == 0) {
         this.setState(15);
      }

      switch (this.state) {
         case 1:
            // Vertical moves are free here and limited only by the clamp below. Inside the scroll
            // edges the hero moves sideways freely, and at an edge it moves only when
            // ScrollingMap.scrollState is at that side's limit, 0 on the left and minOffset on the
            // right.
            if (MainCanvas.upHeld) {
               screenY -= this.speed;
            }

            if (MainCanvas.downHeld) {
               screenY += this.speed;
            }

            if (MainCanvas.leftHeld && screenX > MainCanvas.scrollEdge) {
               screenX -= this.speed;
            } else if (MainCanvas.leftHeld
               && screenX <= MainCanvas.scrollEdge
               && ScrollingMap.scrollState == 0) {
               screenX -= this.speed;
            }

            if (MainCanvas.rightHeld && screenX < MainCanvas.screenWidth - MainCanvas.scrollEdge) {
               screenX += this.speed;
            } else if (MainCanvas.rightHeld
               && screenX >= MainCanvas.screenWidth - MainCanvas.scrollEdge
               && ScrollingMap.scrollState == ScrollingMap.minOffset) {
               screenX += this.speed;
            }
            break;
         // While the special key is held, idle becomes charging after 11 ticks. The reset block
         // right after zeroes chargeLevel and frame in the same call, before drawSprite() shows
         // the new sequence.
         case 2:
            if (this.specialHeld) {
               this.specialHeldTime++;
               if (this.specialHeldTime > 10) {
                  this.specialHeld = false;
                  this.resetPending = true;
                  this.setState(9);
               }
            }

            if (this.resetPending) {
               this.chargeLevel = 0;
               this.frame = 0;
               this.resetPending = false;
            }
         // Idle falls through to the shared break below.
         case 3:
         case 4:
         default:
            break;
         // Hop across the 12-frame sequence. Frames 0 to 3 rise 6 px each and frames 6 to 9 fall 6
         // px each, a net of 0, and frames 0 to 5 also move 6 px forward, with frames 0 to 3
         // adding 4 more. The map bounce flag is raised on frame 10.
         case 5:
            if (this.frame == this.animation.length - 2) {
               ScrollingMap.bounceRight = true;
               ScrollingMap.frameIndex = 0;
            }

            if (this.frame < 4) {
               if (this.facingRight) {
                  screenX += 4;
               } else {
                  screenX -= 4;
               }

               screenY -= 6;
               this.shadowY += 6;
            }

            if (this.frame > 5 && this.frame < 10) {
               screenY += 6;
               this.shadowY -= 6;
            }

            if (this.facingRight && this.frame < this.animation.length >> 1) {
               screenX += 6;
            }

            if (!this.facingRight && this.frame < this.animation.length >> 1) {
               screenX -= 6;
            }
            break;
         // Pushes the hero 3 px per tick, opposite to its facing.
         case 6:
            if (this.facingRight) {
               screenX -= 3;
            } else {
               screenX += 3;
            }
            break;
         case 7:
            if (this.facingRight) {
               screenX += 8;
            } else {
               screenX -= 8;
            }
            break;
         // Jump over the 13-frame sequence, split at frame (13 - 1) >> 1 = 6; the subtraction
         // binds before the shift. Starting from a jumpVelocity of 16, frames 0 to 5 rise 16, 8,
         // 4, 2, 1 and 0 px, frame 6 drops 1, and frames 7 to 11 drop 2, 4, 8, 16 and 32. The
         // shadow changes mirror the rise and fall and follow the same values.
         case 8:
            if (MainCanvas.rightHeld) {
               screenX += 4;
            }

            if (MainCanvas.leftHeld) {
               screenX -= 4;
            }

            // rise during the first half, fall during the second
            if (this.frame < this.animation.length - 1 >> 1) {
               screenY -= this.jumpVelocity;
               this.shadowX += 2;
               this.shadowY += this.jumpVelocity;
               this.shadowWidth -= 3;
               this.jumpVelocity >>= 1;
            } else if (this.frame == this.animation.length - 1 >> 1) {
               this.jumpVelocity = 1;
               this.shadowX -= 2;
               this.shadowWidth += 3;
               screenY += this.jumpVelocity;
            } else if (this.frame > this.animation.length - 1 >> 1 && this.frame < this.animation.length - 1) {
               this.jumpVelocity <<= 1;
               screenY += this.jumpVelocity;
               this.shadowY -= this.jumpVelocity;
               this.shadowX -= 2;
               this.shadowWidth += 3;
            }
            break;
         // The dash clears resetPending on frame 1 and nudges the hero 4 px forward on frame 2.
         case 10:
            if (this.frame == 1) {
               this.resetPending = false;
            }

            if (this.frame == 2) {
               if (this.facingRight) {
                  screenX += 4;
               } else {
                  screenX -= 4;
               }
            }
            break;
         // On frame length - 3, which is 6 for the slam, the map bounce flag and the shockwave
         // drawn by draw() start.
         case 11:
            if (this.frame == this.animation.length - 3) {
               ScrollingMap.bounceLeft = true;
               ScrollingMap.frameIndex = 0;
               shockwaveActive = true;
            }
            break;
         // Hop that rises 20 px over frames 0 to 4, falls 20 over frames 5 to 9, then rises 8 and
         // falls 8 over frames 10 to 13. Over those 14 frames it also moves 4 px per tick opposite
         // to its facing, 56 px in all.
         case 12:
            if (this.frame < 5) {
               screenY -= 4;
               this.shadowY += 4;
            }

            if (this.frame >= 5 && this.frame < 10) {
               screenY += 4;
               this.shadowY -= 4;
            }

            if (this.frame >= 10 && this.frame < 12) {
               screenY -= 4;
               this.shadowY += 4;
            }

            if (this.frame >= 12 && this.frame < 14) {
               screenY += 4;
               this.shadowY -= 4;
            }

            if (this.facingRight && this.frame < 14) {
               screenX -= 4;
            }

            if (!this.facingRight && this.frame < 14) {
               screenX += 4;
            }
            break;
         // Inside the scroll edges the hero runs at double speed, 8 px with speed 4, in its facing
         // direction without a held key. At an edge it needs the key and a map at its scroll
         // limit, as in state 1.
         case 13:
            if (!this.facingRight && screenX > MainCanvas.scrollEdge) {
               screenX -= this.speed << 1;
            } else if (MainCanvas.leftHeld
               && screenX <= MainCanvas.scrollEdge
               && ScrollingMap.scrollState == 0) {
               screenX -= this.speed << 1;
            }

            if (this.facingRight && screenX < MainCanvas.screenWidth - MainCanvas.scrollEdge) {
               screenX += this.speed << 1;
            } else if (MainCanvas.rightHeld
               && screenX >= MainCanvas.screenWidth - MainCanvas.scrollEdge
               && ScrollingMap.scrollState == ScrollingMap.minOffset) {
               screenX += this.speed << 1;
            }
            break;
         case 14:
            if (this.facingRight) {
               screenX += 8;
            } else {
               screenX -= 8;
            }
            break;
         // Same vertical and backward hop as state 12. Frame 1 also starts the slash effect.
         case 15:
            if (this.animation[this.frame] == -1) {
               this.noFrame = true;
            }

            if (this.frame == 1) {
               this.slashing = true;
               this.slashFrame = 0;
            }

            if (this.frame < 5) {
               screenY -= 4;
               this.shadowY += 4;
            }

            if (this.frame >= 5 && this.frame < 10) {
               screenY += 4;
               this.shadowY -= 4;
            }

            if (this.frame >= 10 && this.frame < 12) {
               screenY -= 4;
               this.shadowY += 4;
            }

            if (this.frame >= 12 && this.frame < 14) {
               screenY += 4;
               this.shadowY -= 4;
            }

            if (this.facingRight && this.frame < 14) {
               screenX -= 4;
            }

            if (!this.facingRight && this.frame < 14) {
               screenX += 4;
            }
            break;
         case 16:
            // Health and energy are held at their maximum during the drop-in. Falling stops 30 px
            // above heroMaxY, where checkAttackHit() returns the hero to idle.
            this.health = this.maxHealth;
            this.energy = this.maxEnergy;
            if (screenY < GameCanvas.heroMaxY - 30) {
               screenY += 8;
            }
            break;
         case 17:
            if (this.facingRight) {
               screenX += 8;
            } else {
               screenX -= 8;
            }
            break;
         case 18:
            if (this.facingRight) {
               screenX += 10;
            } else {
               screenX -= 10;
            }
            break;
         // Moves 3 px per tick, only from frame 8 on.
         case 19:
            if (this.facingRight) {
               if (this.frame >= 8) {
                  screenX += 3;
               }
            } else if (this.frame >= 8) {
               screenX -= 3;
            }
            break;
         // Falls with a velocity that doubles each tick, and 0 becomes 1, while moving 10 px
         // forward. It returns to idle as soon as the velocity reaches gridSize, and on the last
         // frame it moves down to landingY if still above it.
         case 20:
            if (this.facingRight) {
               screenX += 10;
            } else {
               screenX -= 10;
            }

            if (this.jumpVelocity >= MainCanvas.gridSize) {
               this.setState(2);
               return;
            }

            this.jumpVelocity <<= 1;
            if (this.jumpVelocity == 0) {
               this.jumpVelocity = 1;
            }

            screenY += this.jumpVelocity;
            this.shadowY -= this.jumpVelocity;
            this.shadowX -= 2;
            this.shadowWidth += 3;
            if (this.frame >= this.animation.length - 1 && screenY < this.landingY) {
               screenY = this.landingY;
            }
            break;
         // Same fall as state 20 but with a 5 px forward step.
         case 21:
            if (this.facingRight) {
               screenX += 5;
            } else {
               screenX -= 5;
            }

            if (this.jumpVelocity >= MainCanvas.gridSize) {
               this.setState(2);
               return;
            }

            this.jumpVelocity <<= 1;
            if (this.jumpVelocity == 0) {
               this.jumpVelocity = 1;
            }

            screenY += this.jumpVelocity;
            this.shadowY -= this.jumpVelocity;
            this.shadowX -= 2;
            this.shadowWidth += 3;
            if (this.frame >= this.animation.length - 1 && screenY < this.landingY) {
               screenY = this.landingY;
            }
            break;
         case 22:
      }

      // The horizontal clamp applies in every state.
      if (screenX <= 10) {
         screenX = 10;
      }

      if (screenX >= MainCanvas.screenWidth - 10) {
         screenX = MainCanvas.screenWidth - 10;
      }

      // The listed states are exempt from the vertical band, so the hops, jumps and drop-in can
      // move beyond heroMinY and heroMaxY.
      if (screenY <= GameCanvas.heroMinY
         && this.state != 5
         && this.state != 8
         && this.state != 2
         && this.state != 7
         && this.state != 20
         && this.state != 21
         && this.state != 19
         && this.state != 12
         && this.state != 13
         && this.state != 15
         && this.state != 16) {
         screenY = GameCanvas.heroMinY;
      }

      if (screenY >= GameCanvas.heroMaxY
         && this.state != 5
         && this.state != 8
         && this.state != 2
         && this.state != 7
         && this.state != 20
         && this.state != 21
         && this.state != 19
         && this.state != 12
         && this.state != 13
         && this.state != 15
         && this.state != 16) {
         screenY = GameCanvas.heroMaxY;
      }
   }

   /**
    * Handles one Npc per call. It ends the drop-in, ends finished sequences, tests the hit box of
    * the current sprite against the target's hurt box, applies damage and combo on a hit, draws
    * the slash, and advances the hit-counter timer. A null target returns at once without drawing.
    */
   public final void checkAttackHit(Graphics g, Npc target, boolean frozen, Image slashImage) {
      if (target == null) {
         return;
      }

      // Only with a target whose npcType is below 10 does the drop-in end, once the hero is within
      // 30 px of heroMaxY. The target is then put in state 5 with hitStreak 0.
      if (target.npcType < 10
         && this.state == 16
         && screenY >= GameCanvas.heroMaxY - 30) {
         this.setState(2);
         target.state = 5;
         target.hitStreak = 0;
      }

      // This duplicates drawSprite()'s end-of-sequence handling, except that state 15 is left
      // untouched here.
      if (this.frame >= this.animation.length - 1) {
         if (this.state != 15) {
            if (this.state != 1
               && this.state != 13
               && this.state != 16
               && this.state != 9) {
               this.setState(2);
            }

            this.frame = 0;
         }

         if (this.shadowY != -5) {
            this.shadowY = -5;
         }
      }

      this.hitThisFrame = false;
      // Either side showing -1 for this frame skips the test. The target's hurt box comes from the
      // frame at hurtBoxFrames[hitStreak].
      if (this.animation[this.frame] != -1 && target.hurtBoxFrames[target.hitStreak] != -1) {
         // The hit box from spriteInfo is moved to screen space by adding the hero position.
         int hitY = this.spriteInfo[this.animation[this.frame]][2] + screenY;
         int hitWidth = this.spriteInfo[this.animation[this.frame]][3];
         int hitHeight = this.spriteInfo[this.animation[this.frame]][4];
         int hitX;
         if (this.facingRight) {
            // Same mirroring as in drawSprite(): the box becomes -x - width relative to screenX.
            hitX = -this.spriteInfo[this.animation[this.frame]][1] - hitWidth + screenX;
         } else {
            hitX = this.spriteInfo[this.animation[this.frame]][1] + screenX;
         }

         // A box whose screen x or y is exactly 0 is treated as no box. The state list that
         // follows allows only the moving and attacking states to hit.
         if (hitX != 0 && hitY != 0) {
            // only attacking states can land a hit
            if (this.state == 7
               || this.state == 11
               || this.state == 20
               || this.state == 3
               || this.state == 4
               || this.state == 5
               || this.state == 17
               || this.state == 21
               || this.state == 18
               || this.state == 19
               || this.state == 14
               || this.state == 10) {
               int targetX = target.frameInfos[target.hurtBoxFrames[target.hitStreak]].offsetX + target.posX;
               int targetY = target.frameInfos[target.hurtBoxFrames[target.hitStreak]].offsetY + target.posY;
               short targetWidth = target.frameInfos[target.hurtBoxFrames[target.hitStreak]].width;
               short targetHeight = target.frameInfos[target.hurtBoxFrames[target.hitStreak]].height;
               // An inactive target is never hit. A hit marks it attackable and sets hitThisFrame
               // for the damage step below.
               if (target.active
                  && GameCanvas.rectsOverlap(hitX, hitY, hitWidth, hitHeight, targetX, targetY, targetWidth, targetHeight)) {
                  this.hitThisFrame = true;
                  target.attackable = true;
               }
            }
         }
      }

      // This ticks once per call, so drawSprite() hides the counter after 80 calls without a new
      // hit.
      hitCountTicks++;
      if (this.hitThisFrame) {
         this.hitThisFrame = false;
         // A target already in state 4, 5 or 6 takes no damage, so one move cannot hit again while
         // the target reacts.
         if (target.state != 4 && target.state != 5 && target.state != 6) {
            try {
               ((Player)null).start();
            } catch (Exception e) {
            }

            // Only targets below npcType 10 build combo and the hit counter. With comboGain 4,
            // twenty hits reach 80.
            if (target.npcType < 10) {
               this.combo += this.comboGain;
               if (this.combo >= 80) {
                  if (this.level >= 5) {
                     this.level = 5;
                     this.combo = 80;
                  } else {
                     this.combo = 0;
                     this.level++;
                  }
               }

               hitCount++;
               hitCountTicks = 0;
               // Damage is the base damage plus a per-state bonus, and each case also picks the
               // target's reaction, state 4 or 5. With damage 14, the slam in state 11 removes 114
               // health and the hop in state 5 removes 34.
               switch (this.state) {
                  case 3:
                     this.score++;
                     target.health -= this.damage;
                     target.state = 4;
                     break;
                  case 4:
                     this.score += 2;
                     target.health -= this.damage + 9;
                     target.state = 4;
                     break;
                  case 5:
                     this.score++;
                     target.health -= this.damage + 20;
                     target.state = 5;
                     break;
                  case 7:
                     this.score += 3;
                     target.health -= this.damage + 2;
                     target.state = 4;
                     break;
                  case 8:
                     this.score++;
                     target.health -= this.damage + 5;
                     target.state = 5;
                     break;
                  case 10:
                     this.score++;
                     target.health -= this.damage + 3;
                     target.state = 5;
                     break;
                  case 11:
                     this.score += 4;
                     target.health -= this.damage + 100;
                     target.state = 5;
                     break;
                  case 14:
                     this.score++;
                     target.health -= this.damage + 5;
                     target.state = 5;
                     break;
                  case 17:
                     this.score += 2;
                     target.health -= this.damage + 5;
                     target.state = 4;
                     break;
                  case 18:
                     this.score++;
                     target.health -= this.damage + 20;
                     target.state = 4;
                     break;
                  case 19:
                     this.score++;
                     target.health -= this.damage + 15;
                     target.state = 5;
                     break;
                  case 20:
                     this.score++;
                     target.health -= this.damage + 5;
                     target.state = 4;
                     break;
                  case 21:
                     this.score++;
                     target.health -= this.damage + 5;
                     if (target.flipped) {
                        target.posX -= 4;
                     } else {
                        target.posX += 4;
                     }

                     target.state = 4;
               }
            } else {
               // Targets of npcType 10 or more lose all their health in one hit, with no score or
               // combo.
               target.health -= target.health;
            }

            // Resets the target's hurt-box frame selection to its first entry.
            target.hitStreak = 0;
            this.hitsThisFrame++;
            if (this.hitsThisFrame == 1 && (this.state == 3 || this.state == 4)) {
               this.hitFrames = 0;
            }
         }
      }

      // The slash is drawn on every call, hit or not, so it plays in step with this method.
      this.drawSlash(g, slashImage);
      this.hitsThisFrame = 0;
      if (this.hitFrames > 2) {
         this.hitFrames = 0;
         this.recoiling = false;
      }
   }

   /**
    * Plays a three-step slash effect, one step per call, from a position fixed on the first step
    * so it stays put while the hero moves. Each step shows a different region of the image by
    * pairing a clip with an offset draw.
    */
   public final void drawSlash(Graphics g, Image image) {
      if (this.slashing) {
         if (this.slashFrame == 0) {
            if (this.facingRight) {
               this.slashX = screenX + 5;
               this.slashY = screenY - 45;
            } else {
               this.slashX = screenX - 5;
               this.slashY = screenY - 45;
            }
         }

         switch (this.slashFrame) {
            case 0:
               g.setClip(this.slashX, this.slashY, 15, 9);
               g.drawImage(image, this.slashX, this.slashY, 0);
               break;
            case 1:
               // The image is drawn 9 px above the clip, so this step shows image rows 9 to 28 and
               // columns 0 to 28.
               g.setClip(this.slashX - 5, this.slashY - 3, 29, 20);
               g.drawImage(
                  image, this.slashX - 5, this.slashY - 3 - 9, 0
               );
               break;
            case 2:
               // The image is drawn 29 px left of the clip, so this step shows image columns 29 to
               // 65 and rows 0 to 26.
               g.setClip(this.slashX - 10, this.slashY - 5, 37, 27);
               g.drawImage(
                  image, this.slashX - 10 - 29, this.slashY - 5, 0
               );
         }

         this.slashFrame++;
         if (this.slashFrame > 2) {
            this.slashFrame = 0;
            this.slashing = false;
         }
      }
   }

   /**
    * Draws the slam shockwave as three rings that widen by 10 px per call. shockwaveTime goes 0,
    * 10, 20, 30, 40, so five calls, before the effect turns itself off.
    */
   public final void draw(Graphics g) {
      if (shockwaveActive) {
         g.setClip(screenX - 100, screenY - 50, 200, 80);
         g.setColor(5081855);
         g.drawArc(
            screenX - 35 - (this.shockwaveTime >> 2),
            screenY - 5 - (this.shockwaveTime >> 4),
            50 + this.shockwaveTime,
            10 + (this.shockwaveTime >> 4),
            0,
            360
         );
         g.setColor(1139711);
         g.drawArc(
            screenX - 25 - (this.shockwaveTime >> 2),
            screenY - 5 - (this.shockwaveTime >> 4),
            30 + this.shockwaveTime,
            10 + (this.shockwaveTime >> 4),
            0,
            360
         );
         g.setColor(13097727);
         g.drawArc(
            screenX - 15 - (this.shockwaveTime >> 2),
            screenY - 5 - (this.shockwaveTime >> 4),
            10 + this.shockwaveTime,
            10 + (this.shockwaveTime >> 5),
            0,
            360
         );
         this.shockwaveTime += 10;
         if (this.shockwaveTime > 40) {
            this.shockwaveTime = 0;
            shockwaveActive = false;
         }
      }
   }

   /**
    * Clears the held-direction flags, turns running or dash-running back into idle on direction
    * release, and releases the charge into a dash.
    */
   public final void onKeyReleased(int keyCode) {
      int key = MainCanvas.mapKeyCode(keyCode);
      // Any release during dash-running opens the 2-tick window in which a down press enters state
      // 18.
      if (this.state == 13) {
         this.attackBuffered = true;
      }

      switch (key) {
         case 1:
         case 50:
            if (this.state == 1) {
               this.setState(2);
            }

            MainCanvas.upHeld = false;
            break;
         case 2:
         case 56:
            if (this.state == 1) {
               this.setState(2);
            }

            MainCanvas.downHeld = false;
            break;
         case 3:
         case 52:
            if (this.state == 1 || this.state == 13) {
               this.setState(2);
            }

            MainCanvas.leftHeld = false;
            break;
         case 4:
         case 54:
            if (this.state == 1 || this.state == 13) {
               this.setState(2);
            }

            MainCanvas.rightHeld = false;
            break;
         case 5:
         case 53:
            this.specialHeld = false;
            this.specialHeldTime = 0;
            // Cost is 10 energy for chargeLevel 0 to 9, 20 for 10 to 19 and 30 for 20 to 30. For
            // example, 15 ticks of charging with 25 energy pays 20, leaves 5 and starts the dash.
            // Short energy shows the message and returns to idle.
            if (this.state == 9) {
               // energy cost grows with how long the charge was held
               switch (this.chargeLevel / 10) {
                  case 0:
                     if (this.energy >= 10) {
                        this.energy -= 10;
                     } else {
                        this.showMessage = true;
                        this.messageTime = 0;
                        this.setState(2);
                     }
                     break;
                  case 1:
                     if (this.energy >= 20) {
                        this.energy -= 20;
                     } else {
                        this.showMessage = true;
                        this.messageTime = 0;
                        this.setState(2);
                     }
                     break;
                  case 2:
                  case 3:
                     if (this.energy >= 30) {
                        this.energy -= 30;
                     } else {
                        this.showMessage = true;
                        this.messageTime = 0;
                        this.setState(2);
                     }
               }

               // The dash only fires when energy was paid. A failed payment has already moved the
               // hero out of state 9.
               if (this.state == 9) {
                  this.setState(10);
                  this.frame = 0;
               }
            }
      }
   }

   /**
    * Maps the key and lets it start a move. Direction and special keys are read only in states 1,
    * 2, 5 and 13, while the special, 49 and 51 checks after them also run in other states. The
    * checks run in order, so one press can pass through more than one state change.
    */
   public final void onKeyPressed(int keyCode) {
      int key = MainCanvas.mapKeyCode(keyCode);
      if (this.state == 1 || this.state == 2 || this.state == 13 || this.state == 5) {
         switch (key) {
            case 1:
            case 50:
               MainCanvas.upHeld = true;
               // From dash-running, up costs 5 and enters state 19. A double tap of up then also
               // costs 15 and enters the hop state 5, even straight after state 19.
               if (this.state == 13 && this.energy >= 5) {
                  this.setState(19);
                  this.energy -= 5;
                  this.frame = 0;
               }

               if (this.upTapped
                  && this.state != 5
                  && this.energy >= 15) {
                  this.frame = 0;
                  this.energy -= 15;
                  this.setState(5);
               }

               if (this.state == 2) {
                  this.setState(1);
               }

               this.upTapped = true;
               break;
            case 2:
            case 56:
               MainCanvas.downHeld = true;
               if (this.state == 2) {
                  this.setState(1);
               }

               // A double tap of down while running costs 20 and enters state 7. Without the
               // energy, only the message is shown.
               if (this.downTapped
                  && this.state != 7
                  && this.state == 1) {
                  if (this.energy >= 20) {
                     this.energy -= 20;
                     this.frame = 0;
                     this.setState(7);
                  } else {
                     this.showMessage = true;
                  }
               }

               this.downTapped = true;
               // Down right after a release in dash-running, or while still in it, costs 5 and
               // enters state 18.
               if (this.attackBuffered || this.state == 13) {
                  if (this.energy >= 5) {
                     this.setState(18);
                     this.energy -= 5;
                     this.frame = 0;
                  }
               }
               break;
            case 3:
            case 52:
               this.facingRight = false;
               MainCanvas.leftHeld = true;
               if (this.state == 2 && !this.sideTapped) {
                  this.setState(1);
               }

               // A second press within the side window starts dash-running in the new direction,
               // and the first press starts running.
               if (this.sideTapped) {
                  this.frame = 0;
                  this.setState(13);
               }

               this.sideTapped = true;
               break;
            case 4:
            case 54:
               this.facingRight = true;
               MainCanvas.rightHeld = true;
               if (this.state == 2 && !this.sideTapped) {
                  this.setState(1);
               }

               if (this.sideTapped) {
                  this.frame = 0;
                  this.setState(13);
               }

               this.sideTapped = true;
               break;
            case 5:
            case 53:
               // update() measures how long this stays held.
               this.specialHeld = true;
               this.specialHeldTime = 0;
         }
      }

      if (key == 5 || key == 53) {
         // During the state 8 jump, the special key enters state 21 only while the sequence shows
         // sprite 26, frames 3 to 5, and only with more than 8 energy, spending 8.
         if (this.state == 8
            && this.chargeSequence[this.frame] == 26
            && this.frame >= 2
            && this.energy > 8) {
            this.frame = 0;
            this.setState(21);
            this.energy -= 8;
         }

         // From dash-running, the special key costs 8 and enters state 17. From running or idle it
         // starts state 3 and arms the follow-up press.
         if (this.state == 13 && this.energy >= 8) {
            this.setState(17);
            this.energy -= 8;
            this.frame = 0;
         } else if (this.state != 1 && this.state != 2) {
            // A second press within 6 ticks enters state 4 and jumps 20 px forward. A third press
            // within the new window costs 3, enters state 19 and jumps another 20 px.
            if (this.state == 3 && this.jumpArmed) {
               this.setState(4);
               this.frame = 0;
               this.jumpArmTime = 0;
               this.jumpArmed = false;
               this.doubleJumpArmed = true;
               if (this.facingRight) {
                  screenX += 20;
               } else {
                  screenX -= 20;
               }
            } else if (this.state == 4 && this.doubleJumpArmed && this.energy >= 3) {
               this.jumpArmed = false;
               this.doubleJumpArmed = false;
               this.setState(19);
               this.energy -= 3;
               this.frame = 0;
               if (this.facingRight) {
                  screenX += 20;
               } else {
                  screenX -= 20;
               }
            }
         } else {
            this.setState(3);
            this.frame = 0;
            this.jumpArmed = true;
            this.doubleJumpArmed = false;
            this.jumpArmTime = 0;
         }
      }

      // Key 49 spends one level on the slam from running, idle, dash-running, state 6 or state 12.
      // With no level left, it only keeps level at 0.
      if (key == 49) {
         if (this.level > 0) {
            if ((this.state == 1
                  || this.state == 2
                  || this.state == 13
                  || this.state == 6
                  || this.state == 12)
               && this.state != 11) {
               this.level--;
               this.frame = 0;
               this.setState(11);
            }
         } else {
            this.level = 0;
         }
      }

      // Key 51 starts the state 8 jump, resetting the shadow and saving landingY. Pressed again
      // after frame 2 with 8 energy, it costs 8 and switches to the falling state 20, which keeps
      // the current jumpVelocity.
      if (key == 51
         && (this.state == 1
            || this.state == 2
            || this.state == 13
            || this.state == 8)) {
         if (this.state != 8) {
            this.jumpVelocity = MainCanvas.gridSize;
            this.setState(8);
            this.frame = 0;
            this.shadowX = -15;
            this.shadowY = -5;
            this.shadowWidth = 30;
            this.landingY = screenY;
         } else if (this.state == 8 && this.frame >= 2 && this.energy >= 8) {
            this.frame = 0;
            this.setState(20);
            this.energy -= 8;
         }
      }
   }
}
