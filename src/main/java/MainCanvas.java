/*
 * Full-screen canvas whose constructor clamps the reported screen size to at most 240 by 320 and
 * snaps heights to a few known values. The resulting static size, font metrics and key flags are
 * read by ScrollingMap and UiPainter, and mapKeyCode folds raw key codes into a smaller set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {
   static boolean upHeld = false;
   static boolean downHeld = false;
   static boolean leftHeld = false;
   static boolean rightHeld = false;
   public static int scrollEdge = 50;
   static Font font = Font.getFont(0, 0, 8);
   static int glyphWidth;
   static int fontHeight;
   static int lineHeight;
   public static int gridSize;
   static int screenWidth;
   static int screenHeight;
  private static int layoutMode;
   private static int modeNorm;
   public MainCanvas() {
      setFullScreenMode(true);
      screenWidth = getWidth();
      screenHeight = getHeight();
      if(screenWidth > 240) {
         screenWidth = 240;
      }

      if(screenHeight > 320) {
         screenHeight = 320;
      }

      // These rules run in order, so a 176 by 179 display becomes 208 here and never reaches the
      // 179-to-205 rule.
      if(screenWidth == 176 && screenHeight < 200) {
         screenHeight = 208;
      }

      if(screenHeight == 144 && screenWidth == 128) {
         screenHeight = 160;
      }

      if(screenHeight == 179) {
         screenHeight = 205;
      } else if(screenHeight > 160 && screenHeight < 208) {
         screenHeight = 204;
      }

      if(screenHeight > 128 && screenHeight <= 150) {
         screenHeight = 149;
      }

      if(screenHeight == 127) {
         screenHeight = 128;
      }

      if(screenHeight < 127) {
         screenHeight = 116;
      }

      // Only these snapped heights switch layoutMode from 0 to modeNorm, which enables
      // mapKeyCode's extra remapping.
      if(screenHeight == 204 || screenHeight == 205 || screenHeight == 149 || screenHeight == 116) {
         layoutMode =modeNorm;
      }
   }

   /**
    * Uses the absolute code. Under modeNorm, 1, 2, 5 and 6 map to 1, 3, 4 and 2 (so -2 gives 3);
    * any other code then gets 10/22 to 6, 11/21 to 7 and 20 to 5, and everything else passes
    * through.
    */
   public static int mapKeyCode(int keyCode) {
     int simplifiedCode = Math.abs(keyCode);
      if(layoutMode == modeNorm) {
         switch(simplifiedCode){
         case 1:
            return 1;
         case 2:
            return 3;
         case 5:
            return 4;
         case 6:
            return 2;
         default:
            break;   
         }
      }

      switch(simplifiedCode) {
      case 10:
      case 22:
         return 6;
      case 11:
      case 21:
         return 7;
      case 20:
         return 5;
      default:
         return simplifiedCode;
      }
   }
   
   protected void paint(Graphics g) {
   }

   static {
      glyphWidth = font.stringWidth("\u5bbd");
      lineHeight = fontHeight = font.getHeight();
      // Adds a quarter of the font height, so a height of 16 gives 20.
      lineHeight += fontHeight / 4;
      gridSize = 32;
       modeNorm = 1;
   }
}
