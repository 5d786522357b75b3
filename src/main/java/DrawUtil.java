/*
 * Static drawing helpers over MIDP Graphics: shadowed and outlined strings, right-aligned numbers
 * from a digit-strip image or as text, character-level line wrapping, transformed region blits,
 * and a PNG loader that frames resource bytes with fixed arrays before decoding. Methods change
 * the Graphics colour, clip or font without restoring them, so callers must set their own state
 * afterwards.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {
   /**
    * Four backing copies are drawn one pixel up and up-left in topColor, then right-down and right
    * in bottomColor. The main text is drawn last so it stays on top.
    */
   public static void drawShadowText(Graphics g, String s, int x, int y, int topColor, int bottomColor, int textColor) {
        g.setColor(topColor);

        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(bottomColor);

        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.setColor(textColor);

        g.drawString(s, x, y, 0);
    }

   public static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.setColor(textColor);
        g.drawString(s, x, y, 0);
    }

   //读取png图片
    public static Image loadPng(String resName) {
        // The name is resolved through String's class, so a name starting with '/' is looked up
        // from the classpath root.
        InputStream in = "".getClass().getResourceAsStream(resName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();


        DataInputStream dis = new DataInputStream(in);
        byte[] pngData = null;
       // Image.createImage receives this prefix, then every resource byte, then the suffix, so the
       // resource must hold exactly the bytes that belong between them.
       byte[] PNG_HEADER = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
      
        byte[] PNG_END = new byte[]{73, 69, 78, 68, -82, 66, 96, -126};
        try {
           // Copies the stream to its end, however many bytes each read returns.
           byte[] chunkData = new byte[1024];
            out.write(PNG_HEADER);
            int count;
            while ((count = dis.read(chunkData, 0, chunkData.length)) != -1) {
               out.write(chunkData, 0, count);
            }
            dis.close();
            out.write(PNG_END);
           pngData = out.toByteArray();
        } catch (Exception ignored) {
        }
       return Image.createImage(pngData, 0, pngData.length);
    }

   /**
    * Assumes a strip image with glyph d at d*digitWidth. Each digit gets a one-cell clip, and the
    * strip is shifted so only that glyph shows; units sit at x and higher digits step left.
    * Example, size 0 (7 by 10), value 47: clip x..x+7 with the strip at x-49 shows 7, then clip
    * x-7..x with the strip at x-(4+1)*7 puts glyph 4 at x-7.
    */
   public static void drawImageDigits(Graphics g, int x, int y, int value, int size, Image source) {
      int digitWidth = 0;
      int digitHeight = 0;
      switch(size) {
      case 0:
       digitWidth = 7;
       digitHeight = 10;
       break;
   case 1:
          digitWidth = 11;
          digitHeight = 16;
          break;
      case 2:
       digitWidth = 10;
       digitHeight = 16;
       break;
      case 3:
       digitWidth = 21;
       digitHeight = 24;
      }

      // Only 0 to 9999 are drawn; 10000 and up draw nothing, and an unknown size gives a 0 by 0
      // clip. The clip is left on the last cell drawn.
      if(value < 10) {
         g.setClip(x, y, digitWidth, digitHeight);
         g.drawImage(source, x - value * digitWidth, y, 0);
      } else if(value >= 10 && value < 100) {
         g.setClip(x, y, digitWidth, digitHeight);
         g.drawImage(source, x - value % 10 * digitWidth, y, 0);
         g.setClip(x - digitWidth, y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 10 + 1) * digitWidth, y, 0);
         } else if(value >= 100 && value < 1000) {
         g.setClip(x, y, digitWidth, digitHeight);
         g.drawImage(source, x - value % 10 * digitWidth, y, 0);
         g.setClip(x - digitWidth, y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 10 % 10 + 1) * digitWidth, y, 0);
         g.setClip(x - (digitWidth << 1), y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 100 + 2) * digitWidth, y, 0);
         } else if(value >= 1000 && value < 10000) {
         g.setClip(x, y, digitWidth, digitHeight);
         g.drawImage(source, x - value % 10 * digitWidth, y, 0);
         g.setClip(x - digitWidth, y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 10 % 10 + 1) * digitWidth, y, 0);
         g.setClip(x - (digitWidth << 1), y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 100 % 10 + 2) * digitWidth, y, 0);
         g.setClip(x - digitWidth * 3, y, digitWidth, digitHeight);
         g.drawImage(source, x - (value / 1000 + 3) * digitWidth, y, 0);
          }

   }

   /**
    * Uses the same right-aligned layout with 15 by 15 cells, drawing each digit as text in the
    * monospace medium font. For example, 305 puts 5 at x, 0 at x-15 and 3 at x-30, and the method
    * ends on the small plain system font.
    */
   public static void drawNumber(Graphics g, int x, int y, int color, int value) {
     g.setFont(Font.getFont(32, 0, 0));
     g.setColor(color);
      if(value < 10) {
         g.setClip(x, y, 15, 15);
         g.drawString(Integer.toString(value), x, y, 0);
      } else if(value >= 10 && value < 100) {
         g.setClip(x, y, 15, 15);
         g.drawString(Integer.toString(value % 10), x, y, 0);
         g.setClip(x - 15, y, 15, 15);
         g.drawString(Integer.toString(value / 10), x - 15, y, 0);
         } else if(value >= 100 && value < 1000) {
         g.setClip(x, y, 15, 15);
         g.drawString(Integer.toString(value % 10), x, y, 0);
         g.setClip(x - 15, y, 15, 15);
         g.drawString(Integer.toString(value / 10 % 10), x - 15, y, 0);
         g.setClip(x - 30, y, 15, 15);
         g.drawString(Integer.toString(value / 100), x - 30, y, 0);
         } else if(value >= 1000 && value < 10000) {
         g.setClip(x, y, 15, 15);
         g.drawString(Integer.toString(value % 10), x, y, 0);
         g.setClip(x - 15, y, 15, 15);
         g.drawString(Integer.toString(value / 10 % 10), x - 15, y, 0);
         g.setClip(x - 30, y, 15, 15);
         g.drawString(Integer.toString(value / 100 % 10), x - 30, y, 0);
         g.setClip(x - 45, y, 15, 15);
         g.drawString(Integer.toString(value / 1000), x - 45, y, 0);
          }
      g.setFont(Font.getFont(0, 0, 8));
      }

   /**
    * Breaks between characters, summing GameCanvas.bigFont widths; the character that brings the
    * sum to maxWidth starts the next line. Example, 10-pixel characters, maxWidth 30, 'abcdefg':
    * breaks at indices 2, 4 and 6 give 'ab', 'cd' and 'ef', then the last index adds 'g'. Empty
    * text yields an empty array.
    */
   public static String[] wrapText(String text, int maxWidth) {
     Vector lines = new Vector();
      int startIdx = 0;
      int currentWidth = 0;
      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         currentWidth += GameCanvas.bigFont.charWidth(ch);
         if(currentWidth >= maxWidth) {
            lines.addElement(text.substring(startIdx, i));
            currentWidth = GameCanvas.bigFont.charWidth(ch);
            startIdx = i;
         }
         if(i >= text.length() - 1) {
            lines.addElement(text.substring(startIdx, i + 1));
         }
      }
      String[] result = new String[lines.size()];
      for (int i = 0; i < lines.size(); i++) {
         result[i] = (String) lines.elementAt(i);
      }
      return result;
   }

   /**
    * Forwards with source origin 0,0 and drawClip false, so it draws the top-left srcW by srcH of
    * img and leaves the clip alone.
    */
   public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int transform) {
      drawClippedRegion(g, img, 0, 0, srcW, srcH, dstX, dstY, transform, false);
   }
   
   /**
    * Blits with drawRegion at anchor 0 (top-left), optionally narrowing the clip to the
    * destination footprint first.
    */
   public static void drawClippedRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int transform, boolean drawClip) {
      // Regions that run past the image's right or bottom edge are skipped, because drawRegion
      // would throw on them.
      if (img == null || srcX + srcW > img.getWidth() || srcY + srcH > img.getHeight()) {
          return;
      }

      if (drawClip) {
          // Transforms below TRANS_MIRROR_ROT270 (NONE, MIRROR_ROT180, MIRROR, ROT180) keep the
          // orientation; the others turn by 90 or 270 degrees, so the footprint's width and height
          // swap.
          if (transform < Sprite.TRANS_MIRROR_ROT270) {
              g.setClip(dstX, dstY, srcW, srcH);
              g.clipRect(dstX, dstY, srcW, srcH);
          } else {
              g.setClip(dstX, dstY, srcH, srcW);
              g.clipRect(dstX, dstY, srcH, srcW);
          }
      }

      g.drawRegion(img, srcX, srcY, srcW, srcH, transform, dstX, dstY, 0);
  }
}
