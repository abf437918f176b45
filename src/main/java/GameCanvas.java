/*
 * Runs the frame loop and the state it shares: it turns key events into per-frame bitmasks, owns
 * the current screen, and draws black grid transitions between screens. Each requestFrame first
 * applies any pending screen change, then paints; paint snapshots input, lets the current screen
 * update and render, then overlays the transition. switchScreen only queues a change and, when a
 * screen is showing, starts a covering transition; the new screen is built once that transition
 * ends. Screens read the static sizes, input queries and enable flags directly.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameScreen2 {
   public static Layer primaryLayer;
   public static Layer secondaryLayer;
   /**
    * Live bitmask of keys down, set and cleared as key events arrive.
    */
   private static int currentKeys;
   /**
    * Presses gathered since the last frame; snapshotInput moves them into pressedKeys and clears
    * them.
    */
   private static int pendingPressed;
   private static int pendingReleased;
   /**
    * Per-frame copies read by isKeyHeld and isKeyPressed, so a screen sees the same input for a
    * whole update.
    */
   private static int heldKeys;
   private static int pressedKeys;
   private static GameScreen2 currentScreen;
   private static boolean screenChangePending;
   private static int nextScreenId;
   public static Graphics graphics;
   public static boolean inputEnabled;
   public static boolean updateEnabled;
   public static boolean renderEnabled;
   public static boolean transitioning;
   public static int transitionType;
   public static int transitionStep;
   public static String loadingMessage;
   public static int frameCount;
   public static boolean paused;
   public static int offsetX;
   public static int offsetY;
   public static int screenWidth;
   public static int screenHeight;
   public static int halfWidth;
   public static int halfHeight;
   /**
    * Top-left corner of the game area on screen; screens place their drawing from these.
    */
   public static int viewX;
   public static int viewY;
   public static int gameWidth;
   public static int gameHeight;

   /**
    * The game area is capped at 176 by 208 and centred: on a 240-wide screen gameWidth is 176 and
    * offsetX is (240 - 176) >> 1 = 32, since subtraction binds tighter than the shift; on a
    * narrower screen the area takes the full width and the offset is 0.
    */
   public final void sizeChanged(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      halfWidth = screenWidth >> 1;
      halfHeight = screenHeight >> 1;
      gameWidth = screenWidth >= 176 ? 176 : screenWidth;
      gameHeight = screenHeight >= 208 ? 208 : screenHeight;
      offsetX = screenWidth >= gameWidth ? screenWidth - gameWidth >> 1 : screenWidth - gameWidth;
      offsetY = screenHeight >= gameHeight ? screenHeight - gameHeight >> 1 : screenHeight - gameHeight;
      viewX = offsetX;
      viewY = offsetY;
   }

   public GameCanvas() {
      this.setFullScreenMode(true);
      System.gc();
      // No screen exists yet, so no transition starts; the splash screen is built on the first
      // requestFrame.
      switchScreen(1);
   }

   // Maps a device key code to its input bit flag.
   private static final int keyToFlag(int keyCode) {
      // Negative and positive forms of a code share a flag, and each numeric key gets its own low
      // bit; unmapped codes give 0, which leaves the masks unchanged.
      switch(keyCode) {
      case -22:
      case 22:
         return 131072;
      case -21:
      case 21:
         return 65536;
      case -20:
      case 20:
         return 262144;
      case -10:
         return 524288;
      case -6:
      case 6:
         return 8192;
      case -5:
      case 5:
         return 32768;
      case -2:
      case 2:
         return 16384;
      case -1:
      case 1:
         return 4096;
      case KEY_POUND:
         return 1024;
      case KEY_STAR:
         return 2048;
      case KEY_NUM0:
         return 1;
      case KEY_NUM1:
         return 2;
      case KEY_NUM2:
         return 4;
      case KEY_NUM3:
         return 8;
      case KEY_NUM4:
         return 16;
      case KEY_NUM5:
         return 32;
      case KEY_NUM6:
         return 64;
      case KEY_NUM7:
         return 128;
      case KEY_NUM8:
         return 256;
      case KEY_NUM9:
         return 512;
      default:
         return 0;
      }
   }

   public final void keyPressed(int keyCode) {
      // While input is disabled, any key event wipes all key state instead of being recorded.
      if (!inputEnabled) {
         resetInput();
      } else {
         int keyFlag = keyToFlag(keyCode);
         pendingPressed |= keyFlag;
         currentKeys |= keyFlag;
      }
   }

   public final void keyReleased(int keyCode) {
      if (!inputEnabled) {
         resetInput();
      } else {
         int keyFlag = keyToFlag(keyCode);
         pendingReleased |= keyFlag;
         // Only the held state drops; a press already in pendingPressed still counts on the next
         // frame.
         currentKeys &= ~keyFlag;
      }
   }

   private static final void resetInput() {
      currentKeys = 0;
      pendingPressed = 0;
      pendingReleased = 0;
      pressedKeys = 0;
      heldKeys = 0;
   }

   private static final void snapshotInput() {
      // A key pressed and released between two frames is seen as pressed for one frame but never
      // as held.
      pressedKeys = pendingPressed;
      heldKeys = currentKeys;
      pendingPressed = 0;
      pendingReleased = 0;
   }

   public static final boolean isKeyPressed(int keyFlag) {
      // True if any bit of the mask is set, so a combined mask matches any of its keys and -1
      // matches every mapped key.
      return (pressedKeys & keyFlag) != 0;
   }

   public static final boolean isKeyHeld(int keyFlag) {
      return (heldKeys & keyFlag) != 0;
   }

   private static final void applyScreenChange() {
      // The change waits while any transition runs, so a covering transition started by
      // switchScreen completes before the old screen is dropped.
      if (screenChangePending && !transitioning) {
         inputEnabled = false;
         resetInput();
         screenChangePending = false;
         // The old screen is released and a collection requested before the new one is built, so
         // both are not referenced at once.
         currentScreen = null;
         System.gc();
         // Type 1 becomes 5, 7 or 9, an opening transition that leaves the enable flags to the new
         // screen's constructor.
         beginTransition(1);
         switch(nextScreenId) {
         case 1:
            currentScreen = new SplashScreen();
            break;
         case 2:
            currentScreen = new MainMenu();
            break;
         case 3:
            currentScreen = new HelpScreen();
            break;
         case 5:
            currentScreen = new CreditsScreen();
            break;
         case 7:
            currentScreen = new ResultScreen();
            break;
         case 8:
            currentScreen = new OptionsMenu();
            break;
         case 9:
            currentScreen = new StatsScreen();
            break;
         case 10:
            currentScreen = new MenuScreen();
            break;
         case 128:
            currentScreen = new GameScreen();
            break;
         // An unknown id leaves no screen, and paint then draws nothing.
         default:
            currentScreen = null;
         }

         System.gc();

         try {
            Thread.sleep(1L);
         } catch (Exception ignored) {
         }

      }
   }

   public static final void switchScreen(int screenId) {
      inputEnabled = false;
      resetInput();
      screenChangePending = true;
      nextScreenId = screenId;
      if (currentScreen != null) {
         // Type 2 becomes 4, which turns off input, update and render, freezing the old screen
         // while the grid covers it.
         beginLoading(2, "读取数据中!请稍候...");
      }

   }

   public static final void switchScreenWithMessage(int screenId, String message) {
      inputEnabled = false;
      resetInput();
      screenChangePending = true;
      nextScreenId = screenId;
      if (currentScreen != null) {
         beginLoading(2, message);
      }

   }

   // Odd transition types open the grid away from the screen, even types cover it.
   private static final void beginTransition(int transitionTypeId) {
      transitioning = true;
      transitionType = transitionTypeId;
      transitionStep = 0;
      loadingMessage = null;
      if (transitionType == 2) {
         transitionType = 4;
      } else if (transitionType <= 2) {
         // Addition binds before the shift, so this adds (r + 2) << 1 for r in 0..2, i.e. 4, 6 or
         // 8: type 1 yields 5, 7 or 9 and type 0 yields 4, 6 or 8.
         transitionType += Math.abs((new Random()).nextInt()) % 3 + 2 << 1;
      }

      if (transitionType == 3) {
         transitionStep = 1;
      } else if (transitionType == 4 || transitionType == 6 || transitionType == 8 || transitionType == 10) {
         inputEnabled = false;
         updateEnabled = false;
         renderEnabled = false;
      }

   }

   private static final void beginLoading(int transitionTypeId, String message) {
      beginTransition(transitionTypeId);
      loadingMessage = message;
   }

   public final void update() {
   }

   public final void render(Graphics graphics) {
   }

   public final void paint(Graphics g) {
      try {
         graphics = g;
         // Input is captured before update reads it, and the transition is drawn after render so
         // it sits on top.
         if (currentScreen != null) {
            if (inputEnabled) {
               snapshotInput();
            } else {
               resetInput();
            }

            if (updateEnabled) {
               currentScreen.update();
            }

            if (renderEnabled) {
               currentScreen.render(g);
            }

            ++frameCount;
            if (transitioning) {
               boolean waitingForInput = false;
               resetClip();
               graphics.setColor(0);
               int gridY;
               int gridX;
               switch(transitionType) {
               case 1:
               case 3:
               case 5:
               case 7:
               case 9:
                  for(gridY = screenHeight / 16; gridY >= 0; --gridY) {
                     for(gridX = screenWidth / 16; gridX >= 0; --gridX) {
                        // Each 16-pixel cell gets a black square inset by the step on every side,
                        // shrinking 2 pixels per frame; the loops run down to 0 inclusive so
                        // partial edge cells are covered too.
                        graphics.fillRect(gridX * 16 + transitionStep, gridY * 16 + transitionStep, 16 - (transitionStep << 1), 16 - (transitionStep << 1));
                     }
                  }

                  // At step 8 the squares are 0 wide, so the opening ends and input returns.
                  if (transitionStep << 1 >= 16) {
                     transitioning = false;
                     inputEnabled = true;
                  }
                  break;
               case 2:
               case 4:
               case 6:
               case 8:
               case 10:
                  for(gridY = screenHeight / 16; gridY >= 0; --gridY) {
                     for(gridX = screenWidth / 16; gridX >= 0; --gridX) {
                        // Squares grow from each cell's centre by 2 pixels per frame; at step 9
                        // they are 18 wide and overlap, covering the screen.
                        graphics.fillRect(gridX * 16 + 8 - transitionStep, gridY * 16 + 8 - transitionStep, transitionStep << 1, transitionStep << 1);
                     }
                  }

                  // Update and render stay off until something enables them again, as the
                  // CreditsScreen and ResultScreen constructors do.
                  if (transitionStep << 1 > 16) {
                     waitingForInput = true;
                     transitioning = false;
                     inputEnabled = true;
                  }
               }

               // The message appears only on the final, fully black frame of a covering transition
               // started through beginLoading.
               if (waitingForInput && loadingMessage != null) {
                  Painter.drawText(graphics, loadingMessage, screenWidth - Painter.textWidth(loadingMessage) >> 1, screenHeight - Painter.lineHeight >> 1, 0xFFFFFF, 0, Graphics.TOP);
               }

               ++transitionStep;
            }
         }
      } catch (RuntimeException caught) {
         // A failing screen loses that frame, but painting goes on.
         caught.printStackTrace();
      }

   }

   public final void pointerPressed(int x, int y) {
   }

   public final void pointerReleased(int x, int y) {
   }

   public final void pointerDragged(int x, int y) {
   }

   public final void requestFrame() {
      // Applying the change before repaint lets a newly built screen be drawn in the same frame;
      // serviceRepaints waits until paint has finished.
      applyScreenChange();
      this.repaint();
      this.serviceRepaints();
   }

   private static void resetClip() {
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   public static final void fillScreen(int color) {
      // Resetting the clip first makes the fill cover the whole screen, whatever clip earlier
      // drawing left.
      resetClip();
      graphics.setColor(color);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   public final void hideNotify() {
      // Each layer that exists is paused here; showNotify resumes them.
      paused = true;
      if (primaryLayer != null) {
         primaryLayer.pause();
      }

      if (secondaryLayer != null) {
         secondaryLayer.pause();
      }

   }

   public final void showNotify() {
      if (primaryLayer != null) {
         primaryLayer.resume();
      }

      if (secondaryLayer != null) {
         secondaryLayer.resume();
      }

   }

   static {
      currentKeys = pendingPressed = pendingReleased = heldKeys = pressedKeys = 0;
      currentScreen = null;
      screenChangePending = false;
      nextScreenId = 0;
      graphics = null;
      inputEnabled = true;
      updateEnabled = true;
      renderEnabled = true;
      transitioning = false;
      transitionType = transitionStep = 0;
      loadingMessage = null;
      frameCount = 0;
      paused = false;
   }
}
