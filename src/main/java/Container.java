/*
 * Handles the searchable containers on a map: it decides whether the player is standing at one,
 * adds its items to the inventory once, and shows a typed-out message about what was found. search
 * calls checkSpot, which reads the avatar position, facing frame and map scroll offset and stores
 * the container index. search then uses the shared game.containerOpened flags to choose between
 * the discover and empty messages, and calls showMessage to start the message display.
 * drawContainer draws each box on maps that have one, closed or open by the same flags, and
 * drawMessage reveals message one character per call until its '*' terminator.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves one map; mapId, fixed at construction, selects the case used in search,
 * checkSpot and drawContainer.
 */
public final class Container {

   /**
    * Gives access to the scroll offsets (offsetX, offsetY), the secondRoom flag, menuRequested and
    * the shared game state.
    */
   MapView map;
   /**
    * Two-frame strip of box graphics, 14 pixels per frame; it is loaded only for maps that
    * drawContainer draws boxes on and stays null elsewhere or when loading fails.
    */
   Image boxImage;
   private int mapId; 
   /**
    * Text typed out by drawMessage; both builders end it with '*', which drawMessage needs to stop
    * and set finished.
    */
   StringBuffer message;
   /**
    * Container name, or container name plus item name; drawMessage draws any message character
    * that also occurs here in the highlight colour.
    */
   StringBuffer name;
   /**
    * Parallel to counts and indexed by the container index checkSpot stores, so itemLabels[i] is
    * the item placed in container i.
    */
   private String[] itemLabels = {"\u6b62\u8840\u8349","\u9732\u6c34","\u7b26\u7eb8","\u9053\u670d","\u706b\u7cbe\u9b44","\u6b62\u8840\u8349","\u571f\u7cbe\u9b44","\u6b62\u8840\u8349","\u6b62\u8840\u8349","\u571f\u7cbe\u9b44","\u6728\u7cbe\u9b44","\u6b62\u8840\u8349","\u9732\u6c34","\u7b26\u7eb8","\u6b62\u8840\u8349","\u7b26\u7eb8","\u5de8\u86c7\u80c6","\u5343\u5e74\u96ea\u83b2","\u9732\u6c34","\u6c34\u7cbe\u9b44","\u706b\u7cbe\u9b44","\u6b62\u8840\u8349","\u706b\u7cbe\u9b44","\u6b62\u8840\u8349","\u7b26\u7eb8","\u6728\u7cbe\u9b44","\u5de8\u86c7\u80c6","\u7b26\u7eb8","\u7b26\u7eb8","\u6b62\u8840\u8349","\u6728\u7cbe\u9b44","\u6b62\u8840\u8349","\u5343\u5e74\u96ea\u83b2","\u9732\u6c34","\u571f\u7cbe\u9b44"};
   /**
    * counts[i] is how many of itemLabels[i] container i gives; for example index 16 has 2, so
    * discoverItems calls addItem twice for it.
    */
   private int[] counts = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,1,2,1,1,1,1,1,1,1,1,2,1,1,2,1,1,1,2};
   /**
    * Container index set by checkSpot and read by search; it also indexes game.containerOpened, so
    * each container's opened state lives in the game, not in this object.
    */
   private int index;
 
   /**
    * Text cursor within the dialogue box, reset at the start of every drawMessage call.
    */
   private int textX;
   private int textY;

   /**
    * Number of message characters drawMessage reveals; showMessage resets it to 0 and each draw
    * call adds one.
    */
   private int charsShown;
   /**
    * Set by drawMessage once the '*' terminator is reached; showMessage clears it for each new
    * message.
    */
   boolean finished;

   /**
    * Stores the map and its id and loads the box strip for the maps that draw boxes.
    */
   public Container(MapView mapView, int mapId) {
      this.map = mapView;
      this.mapId = mapId;

      try {
         // These are the same seven maps drawContainer draws boxes on, so drawIcon only runs with
         // a loaded image.
         if (mapId == 9 || mapId == 15 || mapId == 17 || mapId == 20 || mapId == 22 || mapId == 25 || mapId == 13) {
            this.boxImage = Image.createImage("/map/box.png");
         }
         return;
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Adds count copies of the item to the alchemy inventory one addItem call at a time, then
    * builds the name used for highlighting and the discovery message with the count inserted as
    * decimal text.
    */
   private void discoverItems(String containerName, String itemName, int count) {
      for(int n = 0; n < count; ++n) {
         this.map.game.menuScreen.alchemyPanel.inventory.addItem(itemName);
      }

      this.message = null;
      this.name = null;
      // The name holds both the container and the item name, so characters from either are drawn
      // highlighted.
      this.name = new StringBuffer(containerName + itemName);
      // The trailing '*' is the terminator that drawMessage stops on.
      this.message = new StringBuffer("\u5728" + containerName + "\u4e2d\u53d1\u73b0\u4e86" + count + "\u4e2a" + itemName + "\u3002*");
   }

   /**
    * Builds the message for a container that has already been opened; only the container name is
    * highlighted and no items are added.
    */
   private void showEmpty(String containerName) {
      this.message = null;
      this.name = null;
      this.name = new StringBuffer(containerName);
      // This text also ends with '*' so drawMessage can finish.
      this.message = new StringBuffer(containerName + "\u91cc\u4ec0\u4e48\u4e5f\u6ca1\u6709\u4e86\u3002*");
   }

   /**
    * Starts a new message: typing begins again from nothing, finished is cleared and the game is
    * flagged to show the message.
    */
   private void showMessage() {
      this.charsShown = 0;
      this.finished = false;
      this.map.game.messageShowing = true;
   }

   /**
    * Handles one search action. Each map case runs checkSpot; on a miss it does nothing. On a hit
    * it either gives the items and marks the container opened, or shows the empty message if the
    * flag was already set, and then starts the message display in both cases.
    */
   public final void search() {
      // Each case lists the indexes checkSpot can store for that map and the container name string
      // to use for each.
      switch(this.mapId) {
      case 9:
         // checkSpot also sets this.index, so it must run before containerOpened is read.
         if (this.checkSpot()) {
            // containerOpened is shared through the game, so a container emptied once stays empty
            // whenever this map's container object is built again.
            if (!this.map.game.containerOpened[this.index]) {
               // Each index test picks the label and count for that spot; on a map with several
               // containers only the one whose index matches adds items.
               if (this.index == 0) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[0], this.counts[0]);
               }

               // Set after the items are added, so the next search at the same spot takes the
               // empty branch.
               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            // Runs after either branch, so the player always sees a message once checkSpot
            // succeeds.
            this.showMessage();
            return;
         }
         // checkSpot returned false: no message starts and the flags stay as they are.
         break;
      case 13:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 33) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[33], this.counts[33]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      case 15:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 23) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[23], this.counts[23]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      case 17:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               // Map 17 has two boxes; checkSpot stores 24 or 25 depending on which one the player
               // faces.
               if (this.index == 24) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[24], this.counts[24]);
               }

               if (this.index == 25) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[25], this.counts[25]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      case 20:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 26) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[26], this.counts[26]);
               }

               if (this.index == 27) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[27], this.counts[27]);
               }

               if (this.index == 28) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[28], this.counts[28]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      case 22:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 29) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[29], this.counts[29]);
               }

               if (this.index == 30) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[30], this.counts[30]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      case 25:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 31) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[31], this.counts[31]);
               }

               if (this.index == 32) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[32], this.counts[32]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               this.showEmpty("\u7bb1\u5b50");
            }

            this.showMessage();
            return;
         }
         break;
      // Maps 26 to 32 use containerOpened indexes 1 to 22, and checkSpot has no exiting gate for
      // them, so a match always leads to a message here.
      case 26:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 21) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[21], this.counts[21]);
               }

               if (this.index == 22) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[22], this.counts[22]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               // Both branches build the same empty message; the index tests only limit it to the
               // indexes this map can produce.
               if (this.index == 21) {
                  this.showEmpty("\u67dc\u5b50");
               }

               if (this.index == 22) {
                  this.showEmpty("\u67dc\u5b50");
               }
            }

            this.showMessage();
            return;
         }
         break;
      case 27:
         // Map 27 has two layouts chosen by secondRoom; checkSpot maps the same two spots to 19/20
         // in one and 17/18 in the other, so each layout keeps its own opened flags.
         if (!this.map.secondRoom) {
            if (this.checkSpot()) {
               if (!this.map.game.containerOpened[this.index]) {
                  if (this.index == 19) {
                     this.discoverItems("\u67dc\u5b50", this.itemLabels[19], this.counts[19]);
                  }

                  if (this.index == 20) {
                     this.discoverItems("\u67dc\u5b50", this.itemLabels[20], this.counts[20]);
                  }

                  this.map.game.containerOpened[this.index] = true;
               } else {
                  if (this.index == 19) {
                     this.showEmpty("\u67dc\u5b50");
                  }

                  if (this.index == 20) {
                     this.showEmpty("\u67dc\u5b50");
                  }
               }

               this.showMessage();
               return;
            }
         } else if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 17) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[17], this.counts[17]);
               }

               if (this.index == 18) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[18], this.counts[18]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               if (this.index == 17) {
                  this.showEmpty("\u67dc\u5b50");
               }

               if (this.index == 18) {
                  this.showEmpty("\u67dc\u5b50");
               }
            }

            this.showMessage();
            return;
         }
         break;
      case 28:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 15) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[15], this.counts[15]);
               }

               if (this.index == 16) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[16], this.counts[16]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               if (this.index == 15) {
                  this.showEmpty("\u67dc\u5b50");
               }

               if (this.index == 16) {
                  this.showEmpty("\u67dc\u5b50");
               }
            }

            this.showMessage();
            return;
         }
         break;
      case 29:
         // Map 29 also has two layouts: indexes 11 to 14 without secondRoom and 7 to 10 with it,
         // with a different container name for some spots.
         if (!this.map.secondRoom) {
            if (this.checkSpot()) {
               if (!this.map.game.containerOpened[this.index]) {
                  // Index 11 and its secondRoom counterpart 7 use a different container name from
                  // the others, and 12 and 8 use the box name.
                  if (this.index == 11) {
                     this.discoverItems("\u6876", this.itemLabels[11], this.counts[11]);
                  }

                  if (this.index == 12) {
                     this.discoverItems("\u7bb1\u5b50", this.itemLabels[12], this.counts[12]);
                  }

                  if (this.index == 13) {
                     this.discoverItems("\u67dc\u5b50", this.itemLabels[13], this.counts[13]);
                  }

                  if (this.index == 14) {
                     this.discoverItems("\u67dc\u5b50", this.itemLabels[14], this.counts[14]);
                  }

                  this.map.game.containerOpened[this.index] = true;
               } else {
                  if (this.index == 11) {
                     this.showEmpty("\u6876");
                  }

                  if (this.index == 12) {
                     this.showEmpty("\u7bb1\u5b50");
                  }

                  if (this.index == 13) {
                     this.showEmpty("\u67dc\u5b50");
                  }

                  if (this.index == 14) {
                     this.showEmpty("\u67dc\u5b50");
                  }
               }

               this.showMessage();
               return;
            }
         } else if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 7) {
                  this.discoverItems("\u6876", this.itemLabels[7], this.counts[7]);
               }

               if (this.index == 8) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[8], this.counts[8]);
               }

               if (this.index == 9) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[9], this.counts[9]);
               }

               if (this.index == 10) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[10], this.counts[10]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               if (this.index == 7) {
                  this.showEmpty("\u6876");
               }

               if (this.index == 8) {
                  this.showEmpty("\u7bb1\u5b50");
               }

               if (this.index == 9) {
                  this.showEmpty("\u67dc\u5b50");
               }

               if (this.index == 10) {
                  this.showEmpty("\u67dc\u5b50");
               }
            }

            this.showMessage();
            return;
         }
         break;
      case 30:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               if (this.index == 6) {
                  this.discoverItems("\u6876", this.itemLabels[6], this.counts[6]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else if (this.index == 6) {
               this.showEmpty("\u6876");
            }

            this.showMessage();
            return;
         }
         break;
      case 31:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               // Map 31 has three containers, each with its own name string: index 3, 4 and 5.
               if (this.index == 3) {
                  this.discoverItems("\u76d2\u5b50", this.itemLabels[3], this.counts[3]);
               }

               if (this.index == 4) {
                  this.discoverItems("\u7bb1\u5b50", this.itemLabels[4], this.counts[4]);
               }

               if (this.index == 5) {
                  this.discoverItems("\u67dc\u5b50", this.itemLabels[5], this.counts[5]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               if (this.index == 3) {
                  this.showEmpty("\u76d2\u5b50");
               }

               if (this.index == 4) {
                  this.showEmpty("\u7bb1\u5b50");
               }

               if (this.index == 5) {
                  this.showEmpty("\u67dc\u5b50");
               }
            }

            this.showMessage();
            return;
         }
         break;
      case 32:
         if (this.checkSpot()) {
            if (!this.map.game.containerOpened[this.index]) {
               // Both map 32 indexes use the same container name; checkSpot sets index 1 from
               // either of two spots and index 2 from a third.
               if (this.index == 1) {
                  this.discoverItems("\u6876", this.itemLabels[1], this.counts[1]);
               }

               if (this.index == 2) {
                  this.discoverItems("\u6876", this.itemLabels[2], this.counts[2]);
               }

               this.map.game.containerOpened[this.index] = true;
            } else {
               if (this.index == 1) {
                  this.showEmpty("\u6876");
               }

               if (this.index == 2) {
                  this.showEmpty("\u6876");
               }
            }

            this.showMessage();
            return;
         }
      }

   }

   // Checks whether the player stands at a container spot on the current map and stores which one in index.
   private boolean checkSpot() {
      // Stays false unless a spot's rectangle matches; when several match, the last matching test
      // decides this.index.
      boolean found = false;
      // Each case tests the avatar's x and y against a rectangle, the avatar frame (6 for most
      // spots) and sometimes the map scroll offset, so the player has to be at the spot, in that
      // frame, with the map scrolled to match.
      switch(this.mapId) {
      case 9:
         // For example, on map 9 a position of (65, 60) with offsetX -2 and frame 6 matches; the
         // same position with offsetX -3 does not.
         if (this.map.offsetX == -2 && this.map.game.player.avatar.getPosX() >= 60 && this.map.game.player.avatar.getPosX() <= 75 && this.map.game.player.avatar.getPosY() <= 65 && this.map.game.player.avatar.getPosY() >= 55 && this.map.game.player.avatar.getFrameIndex() == 6) {
            // On maps 9 through 25 a match counts only while game.exiting is set; otherwise
            // menuRequested is set and the method still returns false.
            if (this.map.game.exiting) {
               this.index = 0;
               found = true;
            } else {
               // Returning false here means search shows no message for this call.
               this.map.menuRequested = true;
            }
         }
         break;
      case 13:
         if (this.map.offsetX == -113 && this.map.game.player.avatar.getPosX() >= 153 && this.map.game.player.avatar.getPosX() <= 174 && this.map.game.player.avatar.getPosY() <= 163 && this.map.game.player.avatar.getPosY() >= 150 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 33;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 15:
         if (this.map.offsetX == -2 && this.map.game.player.avatar.getPosX() >= 19 && this.map.game.player.avatar.getPosX() <= 36 && this.map.game.player.avatar.getPosY() <= 81 && this.map.game.player.avatar.getPosY() >= 75 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 23;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 17:
         // On map 17 the first box needs offsetX between -14 and -2 and a narrow x range of 75 to
         // 79.
         if (this.map.offsetX <= -2 && this.map.offsetX >= -14 && this.map.game.player.avatar.getPosX() >= 75 && this.map.game.player.avatar.getPosX() <= 79 && this.map.game.player.avatar.getPosY() <= 67 && this.map.game.player.avatar.getPosY() >= 60 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 24;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }

         // This spot has no x test; the scroll offset range between -84 and -65 limits it
         // horizontally instead.
         if (this.map.offsetX <= -65 && this.map.offsetX >= -84 && this.map.game.player.avatar.getPosY() <= 199 && this.map.game.player.avatar.getPosY() >= 192 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 25;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 20:
         // The first and third spots on map 20 share the offsetX range -57 to -35 and differ only
         // in their y range (70..80 against 170..177).
         if (this.map.offsetX <= -35 && this.map.offsetX >= -57 && this.map.game.player.avatar.getPosY() <= 80 && this.map.game.player.avatar.getPosY() >= 70 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 26;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }

         // The middle box on map 20 needs the exact offset -113 as well as an x range.
         if (this.map.offsetX == -113 && this.map.game.player.avatar.getPosY() <= 77 && this.map.game.player.avatar.getPosY() >= 70 && this.map.game.player.avatar.getPosX() >= 92 && this.map.game.player.avatar.getPosX() <= 105 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 27;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }

         if (this.map.offsetX <= -35 && this.map.offsetX >= -57 && this.map.game.player.avatar.getPosY() <= 177 && this.map.game.player.avatar.getPosY() >= 170 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 28;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 22:
         // Map 22 uses the vertical scroll offset: 0 for the upper box and -120 for the lower one.
         if (this.map.offsetY == 0 && this.map.game.player.avatar.getPosX() >= 121 && this.map.game.player.avatar.getPosX() <= 141 && this.map.game.player.avatar.getPosY() <= 47 && this.map.game.player.avatar.getPosY() >= 40 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 29;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }

         // Lower box on map 22, tested with offsetY -120.
         if (this.map.offsetY == -120 && this.map.game.player.avatar.getPosX() >= 116 && this.map.game.player.avatar.getPosX() <= 132 && this.map.game.player.avatar.getPosY() <= 102 && this.map.game.player.avatar.getPosY() >= 98 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 30;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 25:
         // From map 25 on, no scroll offset is tested, so only the avatar's position and frame
         // count.
         if (this.map.game.player.avatar.getPosX() >= 64 && this.map.game.player.avatar.getPosX() <= 85 && this.map.game.player.avatar.getPosY() <= 106 && this.map.game.player.avatar.getPosY() >= 100 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 31;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }

         if (this.map.game.player.avatar.getPosX() >= 135 && this.map.game.player.avatar.getPosX() <= 154 && this.map.game.player.avatar.getPosY() <= 106 && this.map.game.player.avatar.getPosY() >= 100 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.game.exiting) {
               this.index = 32;
               found = true;
            } else {
               this.map.menuRequested = true;
            }
         }
         break;
      case 26:
         // From map 26 on, a match sets the index directly, with no exiting gate and no
         // menuRequested.
         if (this.map.game.player.avatar.getPosX() >= 55 && this.map.game.player.avatar.getPosX() <= 66 && this.map.game.player.avatar.getPosY() <= 108 && this.map.game.player.avatar.getPosY() >= 100 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 21;
            found = true;
         }

         // The two rectangles on map 26 do not overlap in x (55..66 and 71..95), so at most one of
         // them matches.
         if (this.map.game.player.avatar.getPosX() >= 71 && this.map.game.player.avatar.getPosX() <= 95 && this.map.game.player.avatar.getPosY() <= 108 && this.map.game.player.avatar.getPosY() >= 100 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 22;
            found = true;
         }
         break;
      case 27:
         // The index depends on secondRoom: the first spot gives 17 in the second layout and 19 in
         // the first.
         if (this.map.game.player.avatar.getPosX() >= 122 && this.map.game.player.avatar.getPosX() <= 134 && this.map.game.player.avatar.getPosY() <= 100 && this.map.game.player.avatar.getPosY() >= 83 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 17;
            } else {
               this.index = 19;
            }

            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 149 && this.map.game.player.avatar.getPosX() <= 164 && this.map.game.player.avatar.getPosY() <= 100 && this.map.game.player.avatar.getPosY() >= 83 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 18;
            } else {
               this.index = 20;
            }

            found = true;
         }
         break;
      case 28:
         if (this.map.game.player.avatar.getPosX() >= 55 && this.map.game.player.avatar.getPosX() <= 69 && this.map.game.player.avatar.getPosY() <= 96 && this.map.game.player.avatar.getPosY() >= 83 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 15;
            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 80 && this.map.game.player.avatar.getPosX() <= 101 && this.map.game.player.avatar.getPosY() <= 96 && this.map.game.player.avatar.getPosY() >= 83 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 16;
            found = true;
         }
         break;
      case 29:
         // Map 29's four spots each pick their index from secondRoom in the same way: 7..10 in the
         // second layout, 11..14 in the first.
         if (this.map.game.player.avatar.getPosX() >= 127 && this.map.game.player.avatar.getPosX() <= 134 && this.map.game.player.avatar.getPosY() <= 91 && this.map.game.player.avatar.getPosY() >= 85 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 7;
            } else {
               this.index = 11;
            }

            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 107 && this.map.game.player.avatar.getPosX() <= 118 && this.map.game.player.avatar.getPosY() <= 91 && this.map.game.player.avatar.getPosY() >= 85 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 8;
            } else {
               this.index = 12;
            }

            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 54 && this.map.game.player.avatar.getPosX() <= 63 && this.map.game.player.avatar.getPosY() <= 96 && this.map.game.player.avatar.getPosY() >= 90 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 9;
            } else {
               this.index = 13;
            }

            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 77 && this.map.game.player.avatar.getPosX() <= 100 && this.map.game.player.avatar.getPosY() <= 96 && this.map.game.player.avatar.getPosY() >= 90 && this.map.game.player.avatar.getFrameIndex() == 6) {
            if (this.map.secondRoom) {
               this.index = 10;
            } else {
               this.index = 14;
            }

            found = true;
         }
         break;
      case 30:
         // Two rectangles with different frames (6 and 11) both give index 6, so the one container
         // on map 30 can be reached from two places.
         if (this.map.game.player.avatar.getPosX() >= 68 && this.map.game.player.avatar.getPosX() <= 78 && this.map.game.player.avatar.getPosY() <= 188 && this.map.game.player.avatar.getPosY() >= 185 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 6;
            found = true;
         }

         // Overlaps the first rectangle at x 79 only in y 185..186, and needs frame 11 instead of
         // 6, so it can't match together with the first one.
         if (this.map.game.player.avatar.getPosX() >= 79 && this.map.game.player.avatar.getPosX() <= 88 && this.map.game.player.avatar.getPosY() <= 186 && this.map.game.player.avatar.getPosY() >= 176 && this.map.game.player.avatar.getFrameIndex() == 11) {
            this.index = 6;
            found = true;
         }
         break;
      case 31:
         if (this.map.game.player.avatar.getPosX() >= 155 && this.map.game.player.avatar.getPosX() <= 172 && this.map.game.player.avatar.getPosY() <= 201 && this.map.game.player.avatar.getPosY() >= 195 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 3;
            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 152 && this.map.game.player.avatar.getPosX() <= 168 && this.map.game.player.avatar.getPosY() <= 101 && this.map.game.player.avatar.getPosY() >= 96 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 4;
            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 52 && this.map.game.player.avatar.getPosX() <= 65 && this.map.game.player.avatar.getPosY() <= 102 && this.map.game.player.avatar.getPosY() >= 96 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 5;
            found = true;
         }
         break;
      case 32:
         // Index 1 on map 32 is reachable from two rectangles with frames 6 and 11; index 2 needs
         // frame 16.
         if (this.map.game.player.avatar.getPosX() >= 56 && this.map.game.player.avatar.getPosX() <= 62 && this.map.game.player.avatar.getPosY() <= 192 && this.map.game.player.avatar.getPosY() >= 189 && this.map.game.player.avatar.getFrameIndex() == 6) {
            this.index = 1;
            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 65 && this.map.game.player.avatar.getPosX() <= 71 && this.map.game.player.avatar.getPosY() <= 191 && this.map.game.player.avatar.getPosY() >= 182 && this.map.game.player.avatar.getFrameIndex() == 11) {
            this.index = 1;
            found = true;
         }

         if (this.map.game.player.avatar.getPosX() >= 149 && this.map.game.player.avatar.getPosX() <= 153 && this.map.game.player.avatar.getPosY() <= 162 && this.map.game.player.avatar.getPosY() >= 152 && this.map.game.player.avatar.getFrameIndex() == 16) {
            this.index = 2;
            found = true;
         }
      }

      // Only true when a rectangle matched and, where it applies, the exiting gate passed.
      return found;
   }

   /**
    * Draws the box for each container on the seven box maps: frame 1 while its containerOpened
    * flag is clear, frame 2 after it is set. The coordinates are map positions; drawIcon adds the
    * scroll offsets.
    */
   public final void drawContainer(Graphics graphics) {
      switch(this.mapId) {
      case 9:
         // These indexes match what checkSpot stores on the same map, so the picture changes as
         // soon as search sets the flag.
         if (!this.map.game.containerOpened[0]) {
            this.drawIcon(graphics, 1, 72, 65);
         } else {
            this.drawIcon(graphics, 2, 72, 65);
         }
         break;
      case 13:
         // For example, with offsetX -113 this box is drawn at screen x 280 - 113 = 167.
         if (!this.map.game.containerOpened[33]) {
            this.drawIcon(graphics, 1, 280, 152);
         } else {
            this.drawIcon(graphics, 2, 280, 152);
         }
      // Maps without boxes draw nothing; map 13 also ends here after drawing its box.
      case 14:
      case 16:
      case 18:
      case 19:
      case 21:
      case 23:
      case 24:
      default:
         break;
      case 15:
         if (!this.map.game.containerOpened[23]) {
            this.drawIcon(graphics, 1, 33, 85);
         } else {
            this.drawIcon(graphics, 2, 33, 85);
         }
         break;
      case 17:
         // Map 17 draws two boxes, using flags 24 and 25.
         if (!this.map.game.containerOpened[24]) {
            this.drawIcon(graphics, 1, 88, 70);
         } else {
            this.drawIcon(graphics, 2, 88, 70);
         }

         if (!this.map.game.containerOpened[25]) {
            this.drawIcon(graphics, 1, 158, 201);
         } else {
            this.drawIcon(graphics, 2, 158, 201);
         }
         break;
      case 20:
         // Map 20 draws three boxes, using flags 26, 27 and 28.
         if (!this.map.game.containerOpened[26]) {
            this.drawIcon(graphics, 1, 127, 78);
         } else {
            this.drawIcon(graphics, 2, 127, 78);
         }

         if (!this.map.game.containerOpened[27]) {
            this.drawIcon(graphics, 1, 217, 78);
         } else {
            this.drawIcon(graphics, 2, 217, 78);
         }

         if (!this.map.game.containerOpened[28]) {
            this.drawIcon(graphics, 1, 128, 180);
         } else {
            this.drawIcon(graphics, 2, 128, 180);
         }
         break;
      case 22:
         // Map 22 draws two boxes, using flags 29 and 30.
         if (!this.map.game.containerOpened[29]) {
            this.drawIcon(graphics, 1, 135, 49);
         } else {
            this.drawIcon(graphics, 2, 135, 49);
         }

         if (!this.map.game.containerOpened[30]) {
            this.drawIcon(graphics, 1, 128, 226);
         } else {
            this.drawIcon(graphics, 2, 128, 226);
         }
         break;
      case 25:
         // Map 25 draws two boxes, using flags 31 and 32.
         if (!this.map.game.containerOpened[31]) {
            this.drawIcon(graphics, 1, 79, 108);
         } else {
            this.drawIcon(graphics, 2, 79, 108);
         }

         if (!this.map.game.containerOpened[32]) {
            this.drawIcon(graphics, 1, 147, 108);
         } else {
            this.drawIcon(graphics, 2, 147, 108);
         }
      }

   }

   // Frame 1 is the left half of the box strip, any other frame the right half.
   private void drawIcon(Graphics graphics, int frame, int x, int y) {
      // Both branches clip a 14 by 15 window at the scrolled screen position; they differ only in
      // where the strip is placed under that window.
      if (frame == 1) {
         // Screen position is map position plus scroll offset; for example map 9's box at (72, 65)
         // with offsetX -2 lands at screen x 70.
         graphics.setClip(x + this.map.offsetX, y + this.map.offsetY, 14, 15);
         graphics.drawImage(this.boxImage, x + this.map.offsetX, y + this.map.offsetY, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setClip(x + this.map.offsetX, y + this.map.offsetY, 14, 15);
         // Shifting the strip 14 pixels left puts its second frame under the clip window.
         graphics.drawImage(this.boxImage, x + this.map.offsetX - 14, y + this.map.offsetY, Graphics.TOP | Graphics.LEFT);
      }

      // Restores a 240 by 320 clip so later drawing is not limited to the box window.
      graphics.setClip(0, 0, 240, 320);
   }

   // Types the message one more character per call; '*' marks its end.
   public final void drawMessage(Graphics graphics) {
      // Draws the dialogue background first, then redraws the whole revealed text on top of it on
      // every call.
      graphics.drawImage(this.map.game.talkImage, 0, 130, Graphics.TOP | Graphics.LEFT);
      graphics.setColor(0);
      // message must be non-null and contain '*', or charAt runs past the end once charsShown
      // exceeds its length.
      StringBuffer buffer = this.message;
      Font font = GameMidlet.font;
      // The cursor restarts at the first line each call, because every call redraws all revealed
      // characters.
      this.textX = 0;
      this.textY = 0;
      // For example, with message "AB*": call 1 draws A, call 2 draws A and B, and call 3 reaches
      // '*' and sets finished.
      ++this.charsShown;

      // Draws the first charsShown characters in order, moving right by each character's font
      // width.
      for(int i = 0; i < this.charsShown; ++i) {
         // Wraps after the cursor reaches 220 pixels, checked before drawing the next character.
         if (this.textX >= 220) {
            // Only two lines fit: when the second line is full the method returns, so characters
            // past it are not shown and finished is set only if '*' falls within these two lines.
            if (this.textY != 0) {
               return;
            }

            // The second line starts 20 pixels below the first.
            this.textY = 20;
            this.textX = 0;
         }

         // The terminator itself is not drawn; reaching it ends the message.
         if (buffer.charAt(i) == '*') {
            this.finished = true;
            return;
         }

         // Resets to the normal text colour for each character before the name test below.
         graphics.setColor(13822200);

         // A character that occurs anywhere in name takes the highlight colour, so the container
         // and item names stand out from the rest of the text.
         for(int j = 0; j < this.name.length(); ++j) {
            if (buffer.charAt(i) == this.name.charAt(j)) {
               graphics.setColor(6750207);
            }
         }

         // Text lines sit at y 136 and 156 (86 + 50, plus textY), inside the dialogue image drawn
         // at y 130.
         graphics.drawChar(buffer.charAt(i), 5 + this.textX, 86 + this.textY + 50, Graphics.TOP | Graphics.LEFT);
         // Using the font's width for each character keeps spacing right for characters of
         // different widths.
         this.textX += font.charWidth(buffer.charAt(i));
      }

   }
}
