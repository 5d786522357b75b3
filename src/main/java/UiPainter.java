/*
 * Paints framed panels: a background tiled from one image with alternating transforms, a layered
 * border with corner icons, and wrapped, centred text. setupImages must run first, because both
 * tiling methods call tile.getWidth() directly and drawFrame needs cornerIcon. The two images are
 * static and shared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiPainter {
   private static Image cornerIcon;
   private static Image tile;

   /**
    * Always returns true; a null icon or a failed tile load only prints a message.
    */
   public static boolean setupImages(String tileName, Image icon) {
      cornerIcon = icon;
      if(cornerIcon == null) {
         System.out.println("\u5bfc\u5165\u56fe\u7247\u65f6\uff1a\u9519\u8bef");
      }
      try {
         tile = DrawUtil.loadPng(tileName);
      } catch (Exception ignored) {
      }
      if(tile == null) {
         System.out.println("图片导入时为空的>>>>>>>>>>>>>>>!!!!" );
      }
      return true;
   }

   /**
    * Later rectangles overwrite earlier ones: the loop paints insets 0 to 3, then insets 1 and 3
    * are repainted, leaving 0xf5c400, 0x684a01, 0xb4c9 and 0x582818 from the outside in. Unless
    * flipH is true, cornerIcon is drawn at the top-left and right-aligned to x + w + 1, each
    * through a 28 by 23 clip.
    */
   public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean flipH) {
      g.setClip(x, y, w + 3, h + 3);
      for (int depth = 0; depth < 2; ++depth) {
         g.setColor(0xf5c400);
         g.drawRect(x + depth, y + depth, w - 1 - (depth << 1), h - 1 - (depth << 1));
         g.setColor(0xb4c9);

         g.drawRect(x + depth + 2, y + depth + 2, w - 1 - (depth << 1) - 4, h - 1 - (depth << 1) - 4);
      }
      g.setColor(0x684a01);
      g.drawRect(x + 1, y + 1, w - 1 - 2, h - 1 - 2);
      g.setColor(0x582818);

      g.drawRect(x + 3, y + 3, w - 1 - 6, h - 1 - 6);
      if(!flipH) {
         g.setClip(x, y, 28, 23);
         if(cornerIcon == null) {
            System.out.println("图片为空");
            return;
         }
         g.drawImage(cornerIcon, x, y, 0);
         g.setClip(x + w + 1 - cornerIcon.getWidth() / 2, y, 28, 23);
         g.drawImage(cornerIcon, x + w + 1 - cornerIcon.getWidth(), y, 0);
      }
   }
   public static void drawTiledBackground(Graphics g, int clipX, int clipY, int width, int height) {
      int remainingWidth = width;
      int remainingHeight = height;

      g.setClip(0, clipY, width, height);
      int ty = 0;
      // Tiling stops once the rows and columns cover height and width; for example, width 100 with
      // 32-pixel tiles needs four columns. Width must be positive, since remainingHeight changes
      // only inside the column loop. Even rows alternate NONE and MIRROR, and odd rows are all
      // ROT180.
      while (remainingHeight > 0) {
         int tx = 0;
         while (remainingWidth > 0) {
            // neighbouring tiles are mirrored or rotated so the pattern joins seamlessly
            if (ty % 2 == 0 && tx % 2 == 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_NONE);
            } else if (ty % 2 != 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_ROT180);
            } else if (tx % 2 != 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_MIRROR);
            }
            remainingWidth = width - tile.getWidth() * (tx + 1);
            remainingHeight = height - tile.getHeight() * (ty + 1);
            tx++;
         }
         remainingWidth = width;
         ty++;
      }
      drawFrame(g, 0, clipY, width, height, false);
   }

   public static void drawTextPanel(Graphics g, String text, int clipX, int clipY, int clipW, int clipH, int textColor) {
      clipW += 36;
      if(cornerIcon == null) {
         System.out.println("渲染时图片是错误的");
      }
      // A clipW of 0 or less becomes screenWidth minus three glyph widths, e.g. 240 - 3*12 = 204;
      // any other width grows by 36.
      if(clipW <= 36) {
         clipW = MainCanvas.screenWidth - MainCanvas.glyphWidth * 3;
      }

      String[] lines = DrawUtil.wrapText(text, clipW);
      // A zero height is sized from the line count; for example, three lines at lineHeight 20 give
      // 70.
      if(clipH == 0) {
         clipH = lines.length * MainCanvas.lineHeight + 10;
      }
      // Passing -1 for both coordinates centres the panel.
      if(clipX == -1 && clipY == -1) {
         clipX = MainCanvas.screenWidth - clipW >> 1;
         clipY = MainCanvas.screenHeight - clipH >> 1;
      }
      int remainingWidth = clipW;
      int remainingHeight = clipH;

      g.setClip(clipX, clipY, clipW, clipH);
      int ty = 0;
      while (remainingHeight > 0) {
         int tx = 0;
         while (remainingWidth > 0) {
            if (ty % 2 == 0 && tx % 2 == 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), clipX + tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_NONE);
            } else if (ty % 2 != 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), clipX + tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_ROT180);
            } else if (tx % 2 != 0) {
               DrawUtil.drawImageRegion(g, tile, 0, 0, tile.getWidth(), tile.getHeight(), clipX + tile.getWidth() * tx, clipY + tile.getHeight() * ty, Sprite.TRANS_MIRROR);
            }
            remainingWidth = clipW - tile.getWidth() * (tx + 1);
            remainingHeight = clipH - tile.getHeight() * (ty + 1);
            tx++;
         }
         remainingWidth = clipW;
         ty++;
      }
      drawFrame(g, clipX, clipY, clipW, clipH, false);

      // The clip is reset because drawFrame leaves it on a 28 by 23 corner area.
      g.setClip(clipX, clipY, clipW, clipH);
      g.setColor(textColor);

      for (int li = 0; li < lines.length; ++li) {
         // Each line is centred by its character count times GameCanvas.charWidthAvg, starting 5
         // pixels below the top, with lines fontHeight + 2 apart.
         DrawUtil.drawOutlinedText(g, lines[li], clipX + (clipW - lines[li].length() * GameCanvas.charWidthAvg) / 2, clipY + 5 + li * (MainCanvas.fontHeight + 2), -1, 0);
      }
   }
}
