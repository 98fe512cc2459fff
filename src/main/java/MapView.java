/*
 * Runs the map layer of the game screen. enterMap loads one map for an id and an entry state: it
 * places the player, sets the scroll offsets, and builds the NPCs, dialog panel, container and
 * images, with game.stage choosing variants and overlays. update applies one scroll step for
 * moveDir, checks the exit zones (which call unload and then enterMap for the next map), and draws
 * the base image. paint draws the props, flames, depth-sorted sprites, clipped foreground slices,
 * name strip, warning and hint box, and onKey routes keys to the hint box, the dialog or the talk
 * triggers. offsetX and offsetY are shared by all of these and shift images, NPCs and trigger
 * areas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    /**
     * Horizontal scroll in pixels, added to the x of the layers, NPCs, flames and slices. update
     * moves it in steps of 3 and stops only on exactly -2 or -113. So every spawn value must lie a
     * multiple of 3 from both limits: -59 is 57 (19 steps) from -2 and 54 (18 steps) from -113.
     */
    int offsetX;
    /**
     * Vertical scroll in pixels, between 0 and -120 on vertically scrolling maps. update steps it
     * by 3 and stops on exact equality, so spawn values stay on that grid: -111 is 3 steps from
     * -120 and 37 steps from 0.
     */
    int offsetY;
    /**
     * Owning screen, which supplies the player, the stage counter, overlays, music and shared
     * images; many branches here read game.stage.
     */
    GameScreen game;
    /**
     * Id of the loaded map; enterMap, update, paint and onKey all branch on it.
     */
    public int mapId;
    /**
     * Entry point into the current map, passed by the exit the player used. enterMap turns it into
     * a spawn position and offsets, and some stages override it. The value -99 makes setSpawn
     * leave the player and the offsets unchanged.
     */
    public int mapState;
    /**
     * Layers of the current map: slot 0 is the base drawn by update, slot 1 the foreground drawn
     * in clipped slices by paint, and slots 2 and 3 per-map props. enterMap sizes the array from 1
     * to 4 depending on the map and the stage.
     */
    Image[] mapImages;
    /**
     * Extra image whose role depends on the map: the flame strip on flame maps, or a single prop
     * drawn by paint on maps 1, 9, 26, 29 and 31.
     */
    private Image overlayImage;
    /**
     * Chooses between two variants of maps 27 and 29. update sets it just before entering them;
     * enterMap and unload never change it, so it also decides which entry state is used on the way
     * out.
     */
    boolean secondRoom;
    /**
     * Loaded from the mapb path on scrolling maps or from the mapa path on maps 19, 24 and 25;
     * unload releases it.
     */
    Image collisionImage;
    Image secondCollisionImage;
    /**
     * Container created by enterMap on some maps; onKey calls search on it on every select press,
     * and paint draws it on a subset of those maps.
     */
    Container container;
    /**
     * Dialog built with the map id as its type. onKey starts talks on it and sets dialogOpen,
     * after which paint and onKey forward to it. Only maps whose case creates it have talk
     * triggers that use it.
     */
    DialogPanel dialogPanel;
    /**
     * NPC sprites and movers for maps 1, 5 and 7, and for map 9 from stage 15. It is null
     * elsewhere after unload, and paint uses that null to choose between the depth-sorted and the
     * plain drawing path.
     */
    StageNpcs npcs;
    /**
     * Layout object created on maps 26 to 32; this class only creates and releases it.
     */
    SpriteLayout walls;
    /**
     * Set by enterMap: 1 for horizontally scrolling maps, 2 for vertically scrolling ones, 3 for
     * fixed interior maps.
     */
    public int zoneType = 0;
    /**
     * Scroll request read by update: 1 adds 3 to offsetX, 2 subtracts 3, 4 adds 3 to offsetY, 5
     * subtracts 3, and 3 or any other value does nothing.
     */
    public byte moveDir;
    /**
     * enterMap resets these four flags by zone type. update sets rightBlocked when moveDir 1 finds
     * offsetX at -2, leftBlocked at -113 for moveDir 2, downBlocked at offsetY 0 for moveDir 4,
     * and upBlocked at -120 for moveDir 5.
     */
    public boolean rightBlocked;
    public boolean leftBlocked;
    public boolean downBlocked;
    public boolean upBlocked;
    /**
     * Set by onKey on map 25 at stage 21 once game.exiting is true; update then shows overlay 20 a
     * single time and clears it.
     */
    private boolean questAdvance;
    /**
     * True once the blocked-exit warning has finished typing. paint then walks the player back out
     * of the exit zone and clears it, and while it is set update does not block the player again.
     */
    private boolean warningShown;
    /**
     * Animation counters shared by every drawFlame call, so all flames advance one strip. With two
     * flames per paint, a full cycle of four frames takes four paints.
     */
    private int frameTick = 0;
    private int frameIndex = 0;
    /**
     * Blink counter for maps 19 and 26. paint increments it, draws the blinking image while it is
     * 1 or 2 and resets it at 5, so the image shows on 2 of every 5 paints.
     */
    private int animCount;
    /**
     * Set by the talk triggers in onKey. While it is true, paint draws dialogPanel and onKey sends
     * every key there instead of to the triggers.
     */
    boolean dialogOpen;
    /**
     * Hint box for map 25. paint creates it once menuRequested is set, and onKey drops it on key
     * -7.
     */
    SmsDialog hintBox;
    /**
     * False while the hint box shows its notice page; key -6 sets it, and paint then shows the
     * box's status view instead.
     */
    private boolean fadeDone;
    /**
     * Set by the map 25 trigger in onKey to open the hint box; onKey clears it when the box
     * closes.
     */
    boolean menuRequested;
    /**
     * Typewriter state for drawDialog: textPos counts the characters shown and textTimer counts
     * the calls for which the full text has been held.
     */
    private int textPos = 0;
    private int textTimer = 0;

    /**
     * Stores the ids only; nothing is loaded or placed until enterMap runs.
     */
    public MapView(int mapId, int mapState, GameScreen game) {
        this.game = game;
        this.mapId = mapId;
        this.mapState = mapState;
    }

    /**
     * Callers pass the map id as the panel type.
     */
    private void createDialogPanel(int type) {
        dialogPanel = new DialogPanel(type, this);
    }

    /**
     * Loads map mapId at entry point mapState in three steps. The first switch builds per-map
     * helpers, sizes mapImages and places the player through setSpawn, often choosing by
     * game.stage. The image block then fills mapImages and overlayImage from resource paths, and
     * the last steps set zoneType and the blocked flags. Call unload first, because each case
     * overwrites only the fields it touches; fields such as npcs or container would otherwise
     * survive from the previous map.
     */
    final void enterMap(int mapId, int mapState) {
        // hit makes the first update after entering skip its scroll step, since update scrolls
        // only while hit is false. State 0 matches no case in checkNpcCollision.
        game.player.hit = true;
        game.player.state = 0;
        this.mapId = mapId;
        this.mapState = mapState;
        // Map ids with a case here are 1, 3, 5, 7, 9, 13, 15, 17, 19, 20, 22 and 24 to 32.
        switch (mapId) {
            case 1:
                createDialogPanel(1);
                mapImages = new Image[2];
                // On map 1 these stages fix the spawn and show a stage overlay whatever mapState
                // is; stage 31 spawns higher up, with offsetY -21.
                if (game.stage == 16) {
                    setSpawn(97, 272, 6, 0, -120);
                    game.showOverlay(15);
                    // This break skips the NPC setup below. So in stages 16, 18, 29 and 31 map 1
                    // has no NPCs (npcs is null after unload), and paint takes its path for maps
                    // without NPCs.
                    break;
                } else if (game.stage == 18) {
                    setSpawn(97, 272, 6, 0, -120);
                    break;
                } else if (game.stage == 29) {
                    game.showOverlay(25);
                    setSpawn(97, 272, 6, 0, -120);
                    break;
                } else if (game.stage == 31) {
                    game.showOverlay(26);
                    setSpawn(65, 172, 6, 0, -21);
                    break;
                } else if (mapState == 1) {
                    setSpawn(111, 271, 6, 0, -120);
                } else if (mapState == 2) {
                    setSpawn(153, 100, 11, 0, -96);
                } else if (mapState == 3) {
                    setSpawn(57, 100, 16, 0, -93);
                } else if (mapState == 4) {
                    setSpawn(153, 181, 11, 0, -120);
                } else if (mapState == 5) {
                    setSpawn(57, 184, 16, 0, -120);
                } else if (mapState == 6) {
                    setSpawn(105, 122, 6, 0, 0);
                }

                // NPCs are placed after setSpawn so their y includes the new offsetY: mapState 1
                // gives offsetY -120, which puts sprite 0 at 208 - 120 = 88.
                npcs = new StageNpcs(this.game, 1);
                npcs.sprites[0].setPosition(97, 208 + offsetY);
                npcs.sprites[1].setPosition(102, 252 + offsetY);
                break;
            case 3:
                mapImages = new Image[2];
                // At stage 1, map 3 is entered at a fixed spot with overlay 2, whatever mapState
                // is. Map 3 gets no dialog panel.
                if (game.stage == 1) {
                    setSpawn(74, 99, 6, 0, -111);
                    game.showOverlay(2);
                } else if (mapState == 1) {
                    setSpawn(83, 9, 1, 0, 0);
                } else if (mapState == 2) {
                    setSpawn(189, 267, 11, 0, -120);
                } else if (mapState == 3) {
                    setSpawn(141, 159, 1, 0, -120);
                }
                break;
            case 5:
                createDialogPanel(5);
                mapImages = new Image[2];
                if (mapState == 1) {
                    setSpawn(65, 6, 1, 0, 0);
                } else if (mapState == 2) {
                    setSpawn(211, 271, 11, 0, -120);
                } else if (mapState == 3) {
                    setSpawn(149, 48, 1, 0, 0);
                } else if (mapState == 4) {
                    setSpawn(47, 102, 1, 0, -90);
                } else if (mapState == 5) {
                    setSpawn(134, 232, 1, 0, -120);
                }
                npcs = new StageNpcs(this.game, 5);
                // NPC x adds offsetX plus a 32-pixel margin, the same +32 used for map 5's
                // foreground slices in paint.
                npcs.sprites[0].setPosition(100 + offsetX + 32, 148 + offsetY);
                npcs.sprites[1].setPosition(65 + offsetX + 32, 85 + offsetY);
                npcs.sprites[2].setPosition(25 + offsetX + 32, 247 + offsetY);
                break;
            case 7:
                createDialogPanel(7);
                mapImages = new Image[2];
                if (mapState == 1) {
                    setSpawn(12, 215, 16, -2, 0);
                } else if (mapState == 2) {
                    setSpawn(207, 221, 11, -113, 0);
                } else if (mapState == 3) {
                    setSpawn(51, 161, 1, -2, 0);
                } else if (mapState == 4) {
                    setSpawn(102, 119, 1, -113, 0);
                }
                // Map 7 uses NPC set 9, which paint moves as five sprites. The extra 50 in y
                // matches the margin that map 7's slices use.
                npcs = new StageNpcs(this.game, 9);
                npcs.sprites[0].setPosition(140 + offsetX - 30, 142 + offsetY + 50);
                npcs.sprites[1].setPosition(35 + offsetX, 150 + offsetY + 50);
                npcs.sprites[2].setPosition(35 + offsetX, 110 + offsetY + 50);
                npcs.sprites[3].setPosition(147 + offsetX, 70 + offsetY + 50);
                npcs.sprites[4].setPosition(240 + offsetX, 95 + offsetY + 50);
                break;
            case 9:
                container = new Container(this, mapId);
                createDialogPanel(9);
                // From stage 15, map 9 has one NPC; at exactly stage 15 the NPC exists but is
                // hidden.
                if (game.stage >= 15) {
                    npcs = new StageNpcs(this.game, 7);
                    npcs.sprites[0].setPosition(419 + offsetX, 37 + offsetY + 50);
                    if(game.stage == 15){
                        npcs.sprites[0].setVisible(false);
                    }
                }

                mapImages = new Image[2];
                // At stage 6, map 9 is always entered at its right end (state 2) with overlay 8,
                // whichever exit led here.
                if (game.stage == 6) {
                    mapState = 2;
                }

                if (mapState == 1) {
                    setSpawn(12, 206, 16, -2, 0);
                    if(game.stage == 15){
                        game.showOverlay(14);
                    }
                } else if (mapState == 2) {
                    setSpawn(159, 143, 16, -113, 0);
                    game.showOverlay(8);
                }
                // The yz image has its own try, so a failure here only prints the trace and the
                // shared loading block below still runs.
                try {
                    overlayImage = Image.createImage("/npc/yz.png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 13:
                container = new Container(this, mapId);
                // Stage 28 forces entry state 3 and stage 13 forces state 2; the two overrides
                // never apply together.
                if (game.stage == 28) {
                    mapState = 3;
                }

                // The array size follows the props loaded later. Stages 11 and 12 need slots 2 and
                // 3, stages 13 to 20 only slot 2, and stage 21 on slots 2 and 3 again; earlier
                // stages hold only the base and the foreground.
                if ( game.stage == 11 || game.stage == 12 ) {
                    mapImages = new Image[4];
                } else if (game.stage >= 13) {
                    if (game.stage >= 21) {
                        mapImages = new Image[4];
                    } else {
                        mapImages = new Image[3];
                    }
                } else {
                    mapImages = new Image[2];
                }
                if (game.stage == 13) {
                    mapState = 2;
                }
                if (mapState == 1) {
                    setSpawn(6, 74, 16, -2, 0);
                } else if (mapState == 2) {
                    setSpawn(110, 167, 6, -113, 0);
                    game.showOverlay(13);
                } else if (mapState == 3) {
                    setSpawn(36, 176, 6, -2, 0);
                    if (game.stage == 28) {
                        game.showOverlay(24);
                    }
                }
                break;
            case 15:
                container = new Container(this, 15);
                createDialogPanel(15);
                mapImages = new Image[2];
                if (mapState == 1) {
                    setSpawn(69, 113, 16, -2, 0);
                } else if (mapState == 2) {
                    setSpawn(197, 107, 11, -113, 0);
                } else if (mapState == 3) {
                    setSpawn(83, 272, 6, -80, 0);
                }
                break;
            case 17:
                container = new Container(this, 17);
                mapImages = new Image[2];
                // These are separate ifs rather than else-if, but since mapState holds one value
                // at most one of them runs.
                if (mapState == 1) {
                    setSpawn(81, 59, 1, -59, 0);
                }

                if (mapState == 2) {
                    setSpawn(9, 200, 16, -2, 0);
                }

                if (mapState == 3) {
                    setSpawn(195, 80, 11, -113, 0);
                }

                if (mapState == 4) {
                    setSpawn(51, 65, 1, -2, 0);
                }
                break;
            case 19:
                createDialogPanel(19);
                mapImages = new Image[4];
                // Map 19 has a single spawn point, used for every entry state.
                this.setSpawn(41, 212, 16, 0, 0);
                if (game.stage == 20) {
                    game.showOverlay(19);
                } else if (game.stage == 26) {
                    game.showOverlay(22);
                }
                break;
            case 20:
                container = new Container(this, 20);
                mapImages = new Image[2];
                if (mapState == 1) {
                    setSpawn(206, 137, 11, -113, 0);
                } else if (mapState == 2) {
                    setSpawn(81, 72, 1, -89, 0);
                }
                break;
            case 22:
                container = new Container(this, 22);
                mapImages = new Image[2];
                if (mapState == 1) {
                    setSpawn(6, 48, 16, 0, 0);
                } else if (mapState == 2) {
                    setSpawn(200, 54, 11, 0, 0);
                } else if (mapState == 3) {
                    setSpawn(207, 198, 11, 0, -120);
                }
                break;
            case 24:
                mapImages = new Image[3];
                if (mapState == 1) {
                    this.setSpawn(38, 212, 16, 0, 0);
                } else if (mapState == 2) {
                    this.setSpawn(107, 81, 1, 0, 0);
                }


                if (game.stage == 27) {
                    game.showOverlay(23);
                }

                break;
            case 25:
                container = new Container(this, 25);
                mapImages = new Image[3];

                // At stage 24, map 25 is entered at an inner spot with overlay 21; otherwise the
                // player enters on the left.
                if (game.stage == 24) {
                    this.setSpawn(101, 128, 1, 0, 0);
                    game.showOverlay(21);
                } else {
                    this.setSpawn(38, 212, 16, 0, 0);
                }

                break;
            case 26:
                container = new Container(this, mapId);
                createDialogPanel(26);
                // Maps 26 to 32 get a wall layout. Maps 27 to 32 have one-slot arrays, so only
                // their base image is loaded.
                walls = new SpriteLayout(this);
                mapImages = new Image[3];
                setSpawn(54, 144, 16, 0, 0);
                break;
            case 27:
                container = new Container(this, mapId);
                walls = new SpriteLayout(this);
                mapImages = new Image[1];
                setSpawn(173, 140, 11, 0, 0);
                break;
            case 28:
                container = new Container(this, mapId);
                walls = new SpriteLayout(this);
                mapImages = new Image[1];
                setSpawn(54, 144, 16, 0, 0);
                break;
            case 29:
                container = new Container(this, mapId);
                walls = new SpriteLayout(this);
                mapImages = new Image[1];
                setSpawn(110, 224, 6, 0, 0);
                // Map 29 serves two rooms, and only the room with secondRoom set gets a dialog
                // panel, the ys prop and the stage 9 overlay. For this reason onKey checks
                // secondRoom before using dialogPanel there.
                if (secondRoom) {
                    createDialogPanel(29);
                }

                if (game.stage == 9 && secondRoom) {
                    game.showOverlay(10);
                }

                break;
            case 30:
                container = new Container(this, mapId);
                walls = new SpriteLayout(this);
                createDialogPanel(30);
                mapImages = new Image[1];
                setSpawn(110, 224, 6, 0, 0);
                if (game.stage == 10) {
                    game.showOverlay(11);
                }
                break;
            case 31:
                container = new Container(this, mapId);
                createDialogPanel(31);
                walls = new SpriteLayout(this);
                mapImages = new Image[1];
                setSpawn(110, 224, 6, 0, 0);
                if (game.stage == 2) {
                    game.showOverlay(5);
                } else if (game.stage == 8) {
                    game.showOverlay(9);
                }
                break;
            case 32:
                container = new Container(this, mapId);
                walls = new SpriteLayout(this);
                createDialogPanel(32);
                mapImages = new Image[1];
                setSpawn(62, 227, 6, 0, 0);
                if (game.stage == 3) {
                    game.showOverlay(6);
                }
                break;
        }
        try {
            // The base path is built from the id, so map 5 loads /map/map5.png. Non-interior maps
            // take their foreground from the next id, so map 5 also loads /map/map6.png.
            mapImages[0] =
                    Image.createImage(new StringBuffer("/map/map").append(mapId).append(".png").toString());
            // Interior maps skip the id+1 foreground: maps 27 to 32 have one-slot arrays, and maps
            // 19, 24, 25 and 26 load a named foreground further down.
            if (mapId != 19 && mapId != 24 && mapId != 25 && mapId != 26 && mapId != 27 && mapId != 28 && mapId != 29 && mapId != 30 && mapId != 31 && mapId != 32) {
                mapImages[1] = Image.createImage(new StringBuffer("/map/map").append(mapId + 1).append(".png").toString());
            }

            // Flame strip for the maps whose paint branch calls drawFlame. Other ifs give maps 31,
            // 29 (second room only), 26 and 1 their own prop image.
            if (mapId == 13 || mapId == 15 || mapId == 17 || mapId == 19 || mapId == 20 || mapId == 22 || mapId ==
                    25) {
                overlayImage = Image.createImage("/map/flame.png");
            }
            if (mapId == 31) {
                overlayImage = Image.createImage("/npc/cz.png");
            }
            if (mapId == 29 && secondRoom) {
                overlayImage = Image.createImage("/npc/ys.png");
            }
            // Map 26 fills all three slots: slot 1 is the foreground that paint draws whole, and
            // slot 2 is the prop that paint clips to 35 by 33.
            if (mapId == 26) {
                overlayImage = Image.createImage("/map/dfhy.png");
                mapImages[2] = Image.createImage("/npc/tt.png");
                mapImages[1] = Image.createImage("/map/map266.png");
            }
            if (mapId == 19) {
                mapImages[1] = Image.createImage("/map/map199.png");
                mapImages[2] = Image.createImage("/map/sl.png");
                mapImages[3] = Image.createImage("/npc/qy.png");
            }
            if (mapId == 25) {
                mapImages[1] = Image.createImage("/map/map199.png");
                mapImages[2] = Image.createImage("/map/xzk.png");
            }

            if (mapId == 24) {
                mapImages[1] = Image.createImage("/map/map199.png");
                mapImages[2] = Image.createImage("/map/dk.png");
            }

            if (mapId == 1) {
                overlayImage = Image.createImage("/npc/tx.png");
            }

            // Map 13's stage props match the array sizes chosen earlier. Stages 11 and 12 fill
            // slots 2 and 3, and later stages fill slot 2, plus slot 3 from stage 21. Before stage
            // 11 nothing is added.
            if (mapId == 13) {
                if (game.stage == 11 || game.stage == 12) {
                    mapImages[2] = Image.createImage("/npc/xs1.png");
                    mapImages[3] = Image.createImage("/npc/xz.png");
                } else if (game.stage > 11) {
                    mapImages[2] = Image.createImage("/npc/xs2.png");

                    if (game.stage >= 21) {
                        mapImages[3] = Image.createImage("/map/sdk.png");
                    }
                }
            }

            // Scrolling maps load one image each from the mapb and mapa paths, maps 24, 19 and 25
            // load only the mapa one, and maps 26 to 32 load neither.
            if (mapId == 5 || mapId == 3 || mapId == 1 || mapId == 7 || mapId == 9 || mapId == 13 || mapId ==
                    15 || mapId == 17 || mapId == 20 || mapId == 22) {
                collisionImage =
                        Image.createImage(new StringBuffer("/map/mapb").append(mapId).append(".png").toString());
                secondCollisionImage =
                        Image.createImage(new StringBuffer("/map/mapa").append(mapId).append(".png").toString());
            }

            if (mapId == 24 || mapId == 19 || mapId == 25) {
                collisionImage =
                        Image.createImage(new StringBuffer("/map/mapa").append(mapId).append(".png").toString());
            }
        } catch (IOException ex) {
            // An IOException ends the whole block, so images after the failing one stay null; the
            // zone setup below still runs.
            ex.printStackTrace();
        }

        // Vertical maps block left and right and leave up and down open; horizontal maps do the
        // opposite.
        switch (mapId) {
            case 1:
            case 3:
            case 5:
            case 22:
                zoneType = 2;
                rightBlocked = true;
                leftBlocked = true;
                downBlocked = false;
                upBlocked = false;
                break;
            case 7:
            case 9:
            case 13:
            case 15:
            case 17:
            case 20:
                zoneType = 1;
                downBlocked = true;
                upBlocked = true;
                rightBlocked = false;
                leftBlocked = false;
                break;
        }


        // Interior maps block all four directions; update also has no scroll case for any of them.
        if ((mapId == 19) || (mapId == 24) || (mapId == 25) || (mapId == 26) || (mapId == 27) ||
                (mapId == 28) || (mapId == 29) || (mapId == 30) || (mapId == 31) || (mapId == 32)) {
            zoneType = 3;

            rightBlocked = true;
            leftBlocked = true;
            downBlocked = true;
            upBlocked = true;
        }

        game.player.stopRequested = true;
    }


    /**
     * Places the player at (x, y) with the given frame and sets both scroll offsets. When mapState
     * is -99, the player and the offsets keep their current values.
     */
    private void setSpawn(int x, int y, int frame, int offsetX, int offsetY) {
        if (mapState == -99) {
            return;
        }

        game.player.moveAvatar(x, y, frame);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    /**
     * Drops every per-map resource so the next enterMap starts from nulls. It loops over
     * mapImages, so enterMap must have run at least once. Offsets, mapId, mapState, secondRoom and
     * the blocked flags are left for enterMap to overwrite.
     */
    public final void unload() {
        for (int i = 0; i < mapImages.length; i++) {
            mapImages[i] = null;
        }

        if (collisionImage != null) {
            collisionImage = null;
        }


        if (secondCollisionImage != null) {
            secondCollisionImage = null;
        }

        overlayImage = null;

        if (walls != null) {
            walls = null;
        }

        if (npcs != null) {
            npcs = null;
        }


        // The panel is asked to release its images before its reference is dropped.
        if (dialogPanel != null) {
            dialogPanel.releaseImages();
            dialogPanel = null;
        }


        if (container != null) {
            container = null;
        }

        if (walls != null) {
            walls = null;
        }



        collisionImage = null;
        secondCollisionImage = null;
        // Asks the VM to collect the dropped images before enterMap loads the next set.
        System.gc();
    }


    /**
     * Draws one frame from a strip of 16-pixel frames laid side by side. The clip shows a 16 by 19
     * window at (x, y), and the strip is drawn shifted left by frameIndex * 16, so frame 2 shows
     * strip columns 32 to 47. The counters advance on every call, not once per paint.
     */
    private void drawFlame(Image image, int x, int y, int width, int height, Graphics g,
                           int speed) {
        g.setClip(x, y, 16, 19);
        g.drawImage(image, x - frameIndex * 16, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        // frameIndex advances on every second call and wraps once it reaches 4, so each frame is
        // drawn for two calls and a cycle lasts 8 calls.
        frameTick++;
        if (frameTick % 2 == 0) {
            frameIndex++;

        }
        if (frameIndex == 4) {
            frameIndex = 0;
            frameTick = 0;
        }
    }


    /**
     * Draws everything above the base map, in order: NPC collision test, per-map props and flames,
     * containers, NPC movement and the depth-sorted sprites, foreground slices, the dialog, the
     * map-name strip, the blocked-exit warning and the hint box. Each later layer covers the
     * earlier ones.
     */
    public final void paint(Graphics g) {
        // The NPC collision test runs before player.update further down, so a hit flag set here
        // already applies to this paint's update. Map 1 stops testing from stage 17.
        if (mapId == 5 || mapId == 7 || mapId == 1) {
            if (npcs != null && ((mapId != 1) || (game.stage < 17))) {
                checkNpcCollision();
            }

        }

        // Flames on map 13 follow offsetX only; their y ignores offsetY.
        if (mapId == 13) {
            drawFlame(overlayImage, 275 + offsetX, 49, 16, 19, g, 4);
            drawFlame(overlayImage, 108 + offsetX, 65, 16, 19, g, 4);
            if((game.stage == 12) || (game.stage == 11)){
                g.drawImage(mapImages[2], 214 + offsetX, 58 + offsetY + 50, Graphics.TOP | Graphics.LEFT);
                // Only a 24 by 17 window of the xz image is shown, at a spot that moves with
                // offsetX.
                g.setClip(228 + offsetX, 174, 24, 17);
                g.drawImage(mapImages[3], -32 + offsetX, 124 + offsetY + 50, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
            } else if(game.stage >= 14){
                g.drawImage(mapImages[2], 221 + offsetX, 81 + offsetY + 50, Graphics.TOP | Graphics.LEFT);
                if(game.stage >= 21){
                    g.drawImage(mapImages[3], 29 + offsetX, 172 + offsetY + 50, Graphics.TOP | Graphics.LEFT);
                }
            }

        } else if(mapId == 15) {
            drawFlame(overlayImage, 57 + offsetX, 52, 16, 19, g, 4);
            drawFlame(overlayImage, 300 + offsetX, 71, 16, 19, g, 4);
            drawFlame(overlayImage, 184 + offsetX, 164, 16, 19, g, 4);
        } else if(mapId == 17){
            drawFlame(overlayImage, 58 + offsetX, 171, 16, 19, g, 4);
            drawFlame(overlayImage, 235 + offsetX, 165, 16, 19, g, 4);
        } else if(mapId == 19){

            // Map 19 has no NPCs, so this branch draws the player itself; whether the qy prop
            // covers the player depends on the player's y.
            drawFlame(overlayImage, 26 + offsetX + 32, 60, 16, 19, g, 4);
            drawFlame(overlayImage, 126 + offsetX + 32, 52, 16, 19, g, 4);

            animCount++;

            if (animCount >= 1 && animCount <= 2) {
                g.drawImage(mapImages[2], 102, 67, Graphics.TOP | Graphics.LEFT);

            }

            if (animCount == 5) {
                animCount = 0;
            }

            // At stage 27 the qy prop is not drawn. The obstacle checks in update and the talk
            // trigger in onKey are off at that stage too.
            if (game.stage == 27) {
                game.player.draw(g);
            } else {
                // At y 102 or more the player is drawn after the prop and stands in front of it;
                // above that, the prop is drawn over the player.
                if (game.player.avatar.getPosY() >= 102) {
                    g.drawImage(mapImages[3], 124, 119, Graphics.TOP | Graphics.LEFT);
                    game.player.draw(g);
                } else {
                    game.player.draw(g);
                     g.drawImage(mapImages[3], 124, 119, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else if(mapId == 20){
            drawFlame(overlayImage, 103 + offsetX, 48, 16, 19, g, 4);
            drawFlame(overlayImage, 253 + offsetX, 48, 16, 19, g, 4);
            drawFlame(overlayImage, 163 + offsetX, 154, 16, 19, g, 4);
        } else if(mapId == 22){
            drawFlame(overlayImage, 68 + offsetX + 32, 18 + offsetY, 16, 19, g, 4);
            drawFlame(overlayImage, 58 + offsetX + 32, 310 + offsetY, 16, 19, g, 4);
        } else if(mapId == 25){
            drawFlame(overlayImage, 77 + offsetX + 32, -6 + offsetY + 50, 16, 19, g, 4);
            drawFlame(overlayImage, 33 + offsetX + 32, 138 + offsetY + 50, 16, 19, g, 4);

            if(game.stage > 21){
                g.drawImage(mapImages[2], 109, 83, Graphics.TOP | Graphics.LEFT);
            }

        } else if(mapId == 29){
            // The second room of map 29 orders its ys prop the same way, dividing at y 120; the
            // first room has no prop.
            if (secondRoom) {
                if (game.player.avatar.getPosY() >= 120) {
                    g.drawImage(overlayImage, 112, 132, Graphics.TOP | Graphics.LEFT);
                    game.player.draw(g);
                } else {
                    game.player.draw(g);
                    g.drawImage(overlayImage, 112, 132, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                game.player.draw(g);
            }
        } else if(mapId == 31){
            // Here the test runs the other way: at y 122 or less the player is drawn first and the
            // cz prop covers it.
            if (game.player.avatar.getPosY() <= 122){
                game.player.draw(g);
                g.drawImage(overlayImage, 80, 125, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(overlayImage, 80, 125, Graphics.TOP | Graphics.LEFT);
                game.player.draw(g);
            }
        } else if(mapId == 26){
            // Map 26 blinks its overlay with the shared animCount and shows a 35 by 33 part of the
            // tt image at a fixed spot.
            animCount++;

            if (animCount >= 1 && animCount <= 2) {
                g.drawImage(overlayImage, 100, 174, Graphics.TOP | Graphics.LEFT);
            }

            if (animCount == 5) {
                animCount = 0;
            }

            g.setClip(153, 146, 35, 33);
            g.drawImage(mapImages[2], 153, 146, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        } else if((mapId == 1)){
            // The tx prop stays on map 1 until stage 29, except at stage 19.
            if((game.stage < 29) && (game.stage != 19)){
                g.drawImage(overlayImage, 75 + offsetX + 32, 87 + offsetY, Graphics.TOP | Graphics.LEFT);
            }

            // Before stage 16, two copies of the first 19 by 30 frame of the NPC image are drawn.
            // npcs is non-null here because enterMap skips NPC setup on map 1 only at stages 16,
            // 18, 29 and 31.
            if(game.stage < 16){
                g.setClip(65, 108 + offsetY, 19, 30);
                g.drawImage(npcs.images[0], 65, 108 + offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(153, 108 + offsetY, 19, 30);
                g.drawImage(npcs.images[0], 153, 108 + offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
            }
        } else if(mapId == 9){
            g.drawImage(overlayImage, 304 + offsetX, 79 + offsetY + 50, Graphics.TOP | Graphics.LEFT);
        } else if((mapId == 24) && (game.stage > 27)){
            g.drawImage(mapImages[2], 37 + offsetX + 32, offsetY + 50, Graphics.TOP | Graphics.LEFT);
        }

        // Containers are drawn only on these maps; maps 26 to 32 create a container but do not
        // draw it here.
        if ((mapId == 9) || (mapId == 15) || (mapId == 17) || (mapId == 20) || (mapId == 22) || (mapId == 25) ||
                mapId == 13) {
            if (container != null) {
                container.drawContainer(g);
            }
        }

        // Steps each NPC mover once per paint: set 1 moves two NPCs, set 5 three, set 7 one and
        // set 9 five, while sets 2, 3, 4, 6 and 8 stand still.
        if (npcs != null) {
            switch (npcs.npcSet) {
                case 1:
                    npcs.movers[0].move(npcs.sprites[0]);
                    npcs.movers[1].move(npcs.sprites[1]);
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                    break;
                case 5:
                    npcs.movers[0].move(npcs.sprites[0]);
                    npcs.movers[1].move(npcs.sprites[1]);
                    npcs.movers[2].move(npcs.sprites[2]);
                    break;
                case 7:
                    npcs.movers[0].move(npcs.sprites[0]);
                    break;
                case 9:
                    npcs.movers[0].move(npcs.sprites[0]);
                    npcs.movers[1].move(npcs.sprites[1]);
                    npcs.movers[2].move(npcs.sprites[2]);
                    npcs.movers[3].move(npcs.sprites[3]);
                    npcs.movers[4].move(npcs.sprites[4]);
                    break;

            }
            // The player is updated before the bottom edges are read, so sorting uses this frame's
            // position.
            game.player.update();
            // bottom edges of the player and all NPCs, sorted to draw them back to front
            int[] bottomY = new int[npcs.sprites.length + 1];
            // Slot 0 holds the player's bottom edge, and slots 1 onward hold the NPCs' bottom
            // edges in sprite order.
            bottomY[0] = game.player.avatar.getPosY() + game.player.avatar.getFrameHeight();

            for (int i = 1; i <= npcs.sprites.length; i++) {
                bottomY[i] = npcs.sprites[i - 1].getPosY() +
                        npcs.sprites[i - 1].getFrameHeight();
            }


            // Each outer pass first brings the smallest remaining value into slot i, then draws
            // every sprite whose bottom edge equals it. Sprites are thus drawn from the top of the
            // screen down, and lower ones cover higher ones. Example: a player bottom of 150 with
            // NPC bottoms 200 and 120 sorts to 120, 150, 200, so the order is second NPC, player,
            // first NPC.
            for (int i = 0; i < bottomY.length; i++) {

                // Any smaller later value is swapped into slot i, so after this loop slot i holds
                // the minimum of slots i onward.
                for (int j = i + 1; j < bottomY.length; j++) {
                    if (bottomY[j] < bottomY[i]) {
                        int temp = bottomY[j];
                        bottomY[j] = bottomY[i];
                        bottomY[i] = temp;
                    }
                }

                // Every NPC with this bottom edge is painted in this pass; null sprite slots are
                // skipped.
                for (int k = 0; k < npcs.sprites.length; k++) {
                    if (npcs.sprites[k] != null) {
                        if (bottomY[i] ==
                                npcs.sprites[k].getPosY() + npcs.sprites[k].getFrameHeight()) {
                            npcs.sprites[k].paint(g);
                        }
                    }
                }

                // The player is drawn after any NPC with the same bottom edge, so on a tie the
                // player stands in front.
                if (bottomY[i] ==
                        game.player.avatar.getPosY() + game.player.avatar.getFrameHeight()) {
                    game.player.draw(g);
                }
            }
        } else {
            // Without NPCs the player is drawn here, except on maps 19, 29 and 31, whose branches
            // above already drew it next to their props.
            game.player.update();
            if ((mapId != 31) && (mapId != 29) && (mapId != 19)) {
                game.player.draw(g);
            }
        }


        // Redraws parts of the foreground layer over the sprites, so those parts cover whatever
        // was drawn earlier. Each setClip picks a screen rectangle, and the drawImage after it
        // shifts the layer so the wanted part lands inside. On map 20 the first clip starts at
        // offsetX + 94 while the image starts at offsetX - 83, so layer columns 177 and 178
        // appear.
        if (mapImages.length > 1) {

            switch (mapId) {
                case 19:
                case 24:
                case 25:
                    // Maps 19, 24 and 25 share one foreground image and one set of slices, placed
                    // with the same 32 and 50 margins as their base in update; map 25 adds one
                    // more slice.
                    g.setClip(offsetX + 32 + 32, offsetY + 121 + 50, 48, 23);
                    g.drawImage(mapImages[1], offsetX + 32 + 32, offsetY + 120 + 50, Graphics.TOP | Graphics.LEFT);
                    g.setClip(offsetX + 32 + 32, offsetY + 201 + 50, 82, 7);
                    g.drawImage(mapImages[1], offsetX + 32, offsetY + 177 + 50, Graphics.TOP | Graphics.LEFT);
                    g.setClip(offsetX + 82 + 32, offsetY + 189 + 50, 30, 19);
                    g.drawImage(mapImages[1], offsetX + 34 + 32, offsetY + 184 + 50, Graphics.TOP | Graphics.LEFT);
                    g.setClip(offsetX + 112 + 32, offsetY + 176 + 50, 32, 16);
                    g.drawImage(mapImages[1], offsetX + 29 + 32, offsetY + 161 + 50, Graphics.TOP | Graphics.LEFT);
                    g.setClip(offsetX + 144 + 32, offsetY + 145 + 50, 16, 31);
                    g.drawImage(mapImages[1], offsetX + 27 + 32, offsetY + 145 + 50, Graphics.TOP | Graphics.LEFT);
                    if (mapId == 25) {
                        g.setClip(offsetX + 32 + 32, offsetY + 135 + 50, 23, 9);
                        g.drawImage(mapImages[1], offsetX - 53 + 32, offsetY + 132 + 50, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 26:
                    // Map 26 draws its foreground whole, without a clip.
                    g.drawImage(mapImages[1], offsetX + 54 + 32, offsetY + 90 + 50, Graphics.TOP | Graphics.LEFT);
                    break;


                case 20:
                    g.setClip(offsetX + 94, offsetY + 80 + 50, 2, 16);
                    g.drawImage(mapImages[1], offsetX - 83, offsetY + 80 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 94, offsetY + 64 + 50, 169, 16);
                    g.drawImage(mapImages[1], offsetX + 94, offsetY + 64 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 94 + 162, offsetY + 80 + 50, 10, 16);
                    g.drawImage(mapImages[1], offsetX + 56, offsetY + 80 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 48, offsetY + 143 + 50, 16, 17);
                    g.drawImage(mapImages[1], offsetX - 211, offsetY + 119 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 64, offsetY + 160 + 50, 16, 16);
                    g.drawImage(mapImages[1], offsetX - 117, offsetY + 160 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 80, offsetY + 171 + 50, 16, 21);
                    g.drawImage(mapImages[1], offsetX - 179, offsetY + 168 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 96, offsetY + 172 + 50, 22, 36);
                    g.drawImage(mapImages[1], offsetX - 118, offsetY + 167 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 118, offsetY + 183 + 50, 163, 25);
                    g.drawImage(mapImages[1], offsetX + 118, offsetY + 167 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 118 + 163, offsetY + 192 + 50, 3, 16);
                    g.drawImage(mapImages[1], offsetX + 109, offsetY + 192 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 118 + 163, offsetY + 160 + 50, 23, 32);
                    g.drawImage(mapImages[1], offsetX + 45, offsetY + 151 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 118 + 183, offsetY + 135 + 50, 51, 25);
                    g.drawImage(mapImages[1], offsetX + 138, offsetY + 119 + 50, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    // Map 1's slices use offsetY with no 50-pixel margin, matching its base layer,
                    // which update draws at the raw offsets.
                    g.setClip(offsetX + 32, offsetY + 128, 27, 67);
                    g.drawImage(mapImages[1], offsetX - 108 + 32, offsetY + 128, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 14 + 32, offsetY + 218, 35, 18);
                    g.drawImage(mapImages[1], offsetX - 54 + 32, offsetY + 212, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 64 + 32, offsetY + 251, 3, 25);
                    g.drawImage(mapImages[1], offsetX - 40 + 32, offsetY + 246, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 8 + 32, offsetY + 287, 19, 20);
                    g.drawImage(mapImages[1], offsetX - 40 + 32, offsetY + 287, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 32, offsetY + 335, 48, 14);
                    g.drawImage(mapImages[1], offsetX + 32, offsetY + 335, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 47 + 32, offsetY + 322, 81, 26);
                    g.drawImage(mapImages[1], offsetX + 47 + 32, offsetY + 281, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 64 + 32, offsetY + 348, 48, 14);
                    g.drawImage(mapImages[1], offsetX + 64 + 32, offsetY + 334, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 128 + 32, offsetY + 335, 48, 13);
                    g.drawImage(mapImages[1], offsetX + 128 + 32, offsetY + 307, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 149 + 32, offsetY + 287, 19, 20);
                    g.drawImage(mapImages[1], offsetX + 101 + 32, offsetY + 266, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 149 + 32, offsetY + 128, 27, 33);
                    g.drawImage(mapImages[1], offsetX + 68 + 32, offsetY + 94, Graphics.TOP | Graphics.LEFT);

                    break;
                case 3:
                    g.setClip(offsetX + 32, offsetY + 21, 24, 22);
                    g.drawImage(mapImages[1], offsetX - 26 + 32, offsetY - 98, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 30 + 32, offsetY + 22, 20, 33);
                    g.drawImage(mapImages[1], offsetX - 66 + 32, offsetY - 47, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 24 + 32, offsetY + 69, 31, 70);
                    g.drawImage(mapImages[1], offsetX + 24 + 32, offsetY + 69, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 7 + 32, offsetY + 168, 20, 40);
                    g.drawImage(mapImages[1], offsetX - 104 + 32, offsetY + 167, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 6 + 32, offsetY + 208, 18, 50);
                    g.drawImage(mapImages[1], offsetX - 86 + 32, offsetY + 208, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 6 + 32, offsetY + 258, 30, 61);
                    g.drawImage(mapImages[1], offsetX - 25 + 32, offsetY + 258, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 4 + 32, offsetY + 319, 21, 54);
                    g.drawImage(mapImages[1], offsetX + 4 + 32, offsetY + 249, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 4 + 32, offsetY + 373, 46, 15);
                    g.drawImage(mapImages[1], offsetX - 43 + 32, offsetY + 291, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 31 + 32, offsetY + 388, 29, 18);
                    g.drawImage(mapImages[1], offsetX - 77 + 32, offsetY + 388, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 50 + 32, offsetY + 400, 23, 18);
                    g.drawImage(mapImages[1], offsetX - 22 + 32, offsetY + 300, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 71 + 32, offsetY + 403, 14, 22);
                    g.drawImage(mapImages[1], offsetX - 44 + 32, offsetY + 327, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 87 + 32, offsetY + 409, 21, 22);
                    g.drawImage(mapImages[1], offsetX - 22 + 32, offsetY + 306, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 121 + 32, offsetY + 421, 48, 16);
                    g.drawImage(mapImages[1], offsetX + 75 + 32, offsetY + 356, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 79 + 32, offsetY + 48, 31, 63);
                    g.drawImage(mapImages[1], offsetX + 18 + 32, offsetY + 48, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 64 + 32, offsetY + 193, 25, 47);
                    g.drawImage(mapImages[1], offsetX + 43 + 32, offsetY + 123, Graphics.TOP | Graphics.LEFT);
                    break;
                case 5:
                    g.setClip(offsetX + 24 + 32, offsetY + 104, 32, 21);
                    g.drawImage(mapImages[1], offsetX + 23 + 32, offsetY + 85, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16 + 32, offsetY + 237, 15, 52);
                    g.drawImage(mapImages[1], offsetX - 46 + 32, offsetY + 223, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16 + 32, offsetY + 384, 13, 35);
                    g.drawImage(mapImages[1], offsetX - 30 + 32, offsetY + 353, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 52 + 32, offsetY + 418, 49, 15);
                    g.drawImage(mapImages[1], offsetX + 44 + 32, offsetY + 416, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 139 + 32, offsetY + 132, 9, 86);
                    g.drawImage(mapImages[1], offsetX + 60 + 32, offsetY + 132, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 69 + 32, offsetY + 264, 79, 19);
                    g.drawImage(mapImages[1], offsetX + 69 + 32, offsetY + 197, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 69 + 32, offsetY + 264, 79, 19);
                    g.drawImage(mapImages[1], offsetX + 69 + 32, offsetY + 197, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 133 + 32, offsetY + 243, 15, 21);
                    g.drawImage(mapImages[1], offsetX + 110 + 32, offsetY + 199, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 50 + 32, offsetY + 287, 20, 19);
                    g.drawImage(mapImages[1], offsetX + 49 + 32, offsetY + 240, Graphics.TOP | Graphics.LEFT);
                    break;
                case 7:
                    g.setClip(offsetX + 42, offsetY + 191 + 50, 49, 18);
                    g.drawImage(mapImages[1], offsetX + 42, offsetY + 155 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 314, offsetY + 126 + 50, 24, 47);
                    g.drawImage(mapImages[1], offsetX + 263, offsetY + 126 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 220, offsetY + 136 + 50, 30, 20);
                    g.drawImage(mapImages[1], offsetX + 169, offsetY + 86 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 315, offsetY + 173 + 50, 12, 47);
                    g.drawImage(mapImages[1], offsetX + 240, offsetY + 173 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 164, offsetY + 220, 37, 36);
                    g.drawImage(mapImages[1], offsetX + 164, offsetY + 220, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 186, offsetY + 206, 34, 14);
                    g.drawImage(mapImages[1], offsetX + 183, offsetY + 150, Graphics.TOP | Graphics.LEFT);
                    break;
                case 22:
                    g.setClip(offsetX + 32, offsetY + 96, 43, 16);
                    g.drawImage(mapImages[1], offsetX + 32, offsetY + 46, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 92 + 32, offsetY + 98, 32, 14);
                    g.drawImage(mapImages[1], offsetX + 92 + 32, offsetY + 74, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 89 + 32, offsetY + 112, 7, 16);
                    g.drawImage(mapImages[1], offsetX + 8 + 32, offsetY + 69, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 126 + 32, offsetY + 96, 50, 16);
                    g.drawImage(mapImages[1], offsetX + 92 + 32, offsetY + 74, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 39 + 32, offsetY + 266, 57, 22);
                    g.drawImage(mapImages[1], offsetX + 39 + 32, offsetY + 266, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16 + 32, offsetY + 368, 16, 32);
                    g.drawImage(mapImages[1], offsetX - 73 + 32, offsetY + 345, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 32 + 32, offsetY + 394, 48, 22);
                    g.drawImage(mapImages[1], offsetX - 25 + 32, offsetY + 394, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 80 + 32, offsetY + 384, 16, 16);
                    g.drawImage(mapImages[1], offsetX + 34 + 32, offsetY + 334, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 97 + 32, offsetY + 363, 15, 21);
                    g.drawImage(mapImages[1], offsetX + 32 + 32, offsetY + 322, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 112 + 32, offsetY + 356, 64, 12);
                    g.drawImage(mapImages[1], offsetX + 112 + 32, offsetY + 318, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX, offsetY + 96, 32, 16);
                    g.drawImage(mapImages[1], offsetX - 105, offsetY + 88, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 208, offsetY + 95, 32, 17);
                    g.drawImage(mapImages[1], offsetX + 103, offsetY + 54, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 208, offsetY + 354, 32, 14);
                    g.drawImage(mapImages[1], offsetX + 103, offsetY + 329, Graphics.TOP | Graphics.LEFT);
                    break;
                case 17:
                    g.setClip(offsetX, offsetY + 186 + 50, 237, 22);
                    g.drawImage(mapImages[1], offsetX, offsetY + 170 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 237, offsetY + 176 + 50, 51, 32);
                    g.drawImage(mapImages[1], offsetX, offsetY + 170 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 237 + 51, offsetY + 164 + 50, 16, 28);
                    g.drawImage(mapImages[1], offsetX - 39, offsetY + 154 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 237 + 74, offsetY + 71 + 50, 41, 9);
                    g.drawImage(mapImages[1], offsetX + 133, offsetY + 67 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 32, offsetY + 76 + 50, 16, 36);
                    g.drawImage(mapImages[1], offsetX - 279, offsetY + 74 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 48, offsetY + 112 + 50, 176, 16);
                    g.drawImage(mapImages[1], offsetX + 48, offsetY + 112 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 208, offsetY + 96 + 50, 16, 16);
                    g.drawImage(mapImages[1], offsetX - 13, offsetY + 96 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 208 + 9, offsetY + 64 + 50, 23, 32);
                    g.drawImage(mapImages[1], offsetX - 71, offsetY + 58 + 50, Graphics.TOP | Graphics.LEFT);
                    break;
                case 15:
                    g.setClip(offsetX + 40, offsetY + 96 + 50, 60, 16);
                    g.drawImage(mapImages[1], offsetX - 34, offsetY + 71 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 80, offsetY + 112 + 50, 20, 16);
                    g.drawImage(mapImages[1], offsetX - 3, offsetY + 107 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 96, offsetY + 128 + 50, 12, 16);
                    g.drawImage(mapImages[1], offsetX - 12, offsetY + 123 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 96 + 43, offsetY + 68 + 50, 108, 28);
                    g.drawImage(mapImages[1], offsetX + 139, offsetY + 22 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 116, offsetY + 160 + 50, 30, 16);
                    g.drawImage(mapImages[1], offsetX + 66, offsetY + 155 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 208, offsetY + 171 + 50, 48, 21);
                    g.drawImage(mapImages[1], offsetX + 208, offsetY + 168 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 256, offsetY + 144 + 50, 16, 32);
                    g.drawImage(mapImages[1], offsetX + 148, offsetY + 102 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 256 + 22, offsetY + 106 + 50, 74, 22);
                    g.drawImage(mapImages[1], offsetX + 278, offsetY + 82 + 50, Graphics.TOP | Graphics.LEFT);
                    break;
                case 13:
                    g.setClip(offsetX + 0, offsetY + 66 + 50, 51, 14);
                    g.drawImage(mapImages[1], offsetX - 130, offsetY + 26 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 81, offsetY + 87 + 50, 45, 25);
                    g.drawImage(mapImages[1], offsetX - 1, offsetY + 55 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16, offsetY + 182 + 50, 80, 26);
                    g.drawImage(mapImages[1], offsetX + 16, offsetY + 151 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16 + 112, offsetY + 124 + 50, 14, 36);
                    g.drawImage(mapImages[1], offsetX - 32, offsetY + 124 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 16 + 128, offsetY + 161 + 50, 160, 31);
                    g.drawImage(mapImages[1], offsetX + 144, offsetY + 161 + 50, Graphics.TOP | Graphics.LEFT);

                    break;
                case 9:
                    g.setClip(offsetX + 156, offsetY + 21 + 50, 74, 44);
                    g.drawImage(mapImages[1], offsetX + 156, offsetY - 54 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 156 + 29, offsetY + 65 + 50, 13, 11);
                    g.drawImage(mapImages[1], offsetX + (156 - 96), offsetY + 37 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX, offsetY + 7 + 50, 31, 23);
                    g.drawImage(mapImages[1], offsetX - 79, offsetY + 5 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 18, offsetY + 194 + 50, 24, 10);
                    g.drawImage(mapImages[1], offsetX - 78, offsetY + 164 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 18 + 67, offsetY + 194 + 50, 14, 9);
                    g.drawImage(mapImages[1], offsetX + 8, offsetY + 166 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 18 + 106, offsetY + 194 + 50, 47, 13);
                    g.drawImage(mapImages[1], offsetX + (57 - 18), offsetY + 151 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 18 + 133, offsetY + 207 + 50, 21, 8);
                    g.drawImage(mapImages[1], offsetX + (51 - 18), offsetY + 189 + 50, Graphics.TOP | Graphics.LEFT);


                    g.setClip(offsetX + 195, offsetY + 117 + 50, 74, 75);
                    g.drawImage(mapImages[1], offsetX + 195, offsetY + 117 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 195 + 30, offsetY + 192 + 50, 13, 11);
                    g.drawImage(mapImages[1], offsetX + (108), offsetY + (190) + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 164, offsetY + 141 + 50, 21, 19);
                    g.drawImage(mapImages[1], offsetX + (211 - 166), offsetY + (141 - 57) + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 195 + 75, offsetY + 132 + 50, 30, 41);
                    g.drawImage(mapImages[1], offsetX + 157, offsetY + 54 + 50, Graphics.TOP | Graphics.LEFT);

                    g.setClip(offsetX + 195 + 105, offsetY + 137 + 50, 39, 53);
                    g.drawImage(mapImages[1], offsetX + (521 - 19 - 276), offsetY + 71 + 50, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    if (mapImages[1] != null) {
                        g.drawImage(mapImages[1], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
            // Restores the full-screen clip so later drawing is not cut to the last slice.
            g.setClip(0, 0, 240, 320);
        }

        // The dialog covers the map and the sprites, but not the name strip, warning or hint box
        // drawn after it.
        if (dialogOpen) {
            dialogPanel.paint(g);
        }

        // Map names come from one tall strip of 13-pixel rows. The 49 by 13 clip at the top right
        // shows one row, and drawMapName shifts the strip up to select it. Some maps share a row:
        // 5 and 7 use row 2, and 20, 22 and 24 use row 10.
        g.setClip(191, 0, 49, 13);
        switch (mapId) {
            case 1:
                drawMapName(g, 0);
                break;
            case 3:
                drawMapName(g, 1);
                break;
            case 5:
                drawMapName(g, 2);
                break;
            case 7:
                drawMapName(g, 2);
                break;
            case 9:
                drawMapName(g, 8);
                break;
            case 13:
                drawMapName(g, 13);
                break;
            case 15:
                drawMapName(g, 9);
                break;
            case 17:
                drawMapName(g, 9);
                break;
            case 19:
                drawMapName(g, 11);
                break;
            case 20:
            case 22:
            case 24:
                drawMapName(g, 10);
                break;
            case 25:
                drawMapName(g, 12);
                break;
            case 26:
                drawMapName(g, 15);
                break;
            case 27:
            case 28:
                drawMapName(g, 14);
                break;
            case 29:
                if (secondRoom) {
                    drawMapName(g, 3);
                } else {
                    drawMapName(g, 4);
                }
                break;
            case 30:
                drawMapName(g, 5);
                break;
            case 31:
                drawMapName(g, 6);
                break;
            case 32:
                drawMapName(g, 7);
                break;
        }
        g.setClip(0, 0, 240, 320);

        // update sets game.blocked when the player reaches an exit the current stage does not
        // allow. drawDialog first types out the warning. Once it completes, warningShown is set
        // and each later paint walks the player 3 pixels back until it leaves the zone, then
        // clears the block.
        if (game.blocked) {
            if (warningShown) {
                // From stage 8 the only blocked exit is the top of map 5, so the player walks down
                // until y reaches 12; starting from y -3 that takes 5 paints.
                if (game.stage >= 8) {
                    if (game.player.avatar.getPosY() < 12) {
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(0, 3);
                    } else {
                        warningShown = false;
                        game.blocked = false;
                        game.player.hit = false;
                        game.player.avatar.setFrame(1);
                    }
                } else if (game.player.avatar.getPosX() > 181) {
                    // Below stage 8 the only blocked exit is the right edge of map 7. From x 214
                    // the player walks left 3 pixels per paint, reaches 181 after 11 paints and is
                    // released on the next one.
                    game.player.avatar.nextFrame();
                    game.player.avatar.move(-3, 0);
                } else {
                    warningShown = false;
                    game.blocked = false;
                    game.player.hit = false;
                    game.player.avatar.setFrame(11);
                }
            } else if ((game.stage == 2) || (game.stage == 3)) {
                // Both branches type the same warning and differ only in the walking sequence set
                // when it finishes: left frames at stages 2 and 3, down frames otherwise.
                if (drawDialog(g, "\u63d0\u793a\uff1a\u4efb\u52a1\u672a\u5b8c\u6210\uff0c\u4e0d\u53ef\u79bb\u5f00\u3002")) { //提示：任务未完成，不可离开。

                    warningShown = true;
                    game.player.avatar.setSequence(game.player.leftFrames);
                }
            } else {
                if (drawDialog(g, "\u63d0\u793a\uff1a\u4efb\u52a1\u672a\u5b8c\u6210\uff0c\u4e0d\u53ef\u79bb\u5f00\u3002")) { //提示：任务未完成，不可离开。

                    warningShown = true;
                    game.player.avatar.setSequence(game.player.downFrames);
                }
            }
        }

        if (menuRequested) {
            if (hintBox != null) {
                g.drawImage(game.menuScreen.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);

                // Until key -6 sets fadeDone, a framed notice page with two soft keys fills the
                // screen. After that the box draws its own status, with a soft key unless its
                // state is -9.
                if (!fadeDone) {
                    g.setColor(0x1133);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0x7896C3);
                    g.drawRect(0, 0, 239, 319);
                    g.setColor(0x62252);
                    g.drawRect(1, 1, 237, 317);
                    g.setColor(0);
                    g.drawRect(2, 2, 235, 315);
                    game.menuScreen.drawSoftKey(g, 203, 294, 0);
                    AlchemyCanvas.drawNotice(g,
                            "\u5b9d\u7bb1\u65e5\u4e45\u751f\u9508\u88ab\u7262\u7262\u9501\u6b7b\uff0c\u600e\u80fd\u8ba9\u795e\u79d8\u5b9d\u7269\u5931\u4e4b\u4ea4\u81c2\uff1f\u5b66\u4e60\u5f00\u9501\u6280\u5de7\uff0c\u5f00\u542f\u5168\u90e8\u5b9d\u7bb1\u5427\uff01");

                    game.menuScreen.drawSoftKey(g, 8, 294, 3);
                } else {
                    hintBox.drawStatus(g);

                    if (hintBox.state != -9) {
                        game.menuScreen.drawSoftKey(g, 171, 244, 0);
                    }
                }
            } else {
                // Creating the box uses one paint; it is drawn from the next paint on while
                // menuRequested stays set.
                hintBox = new SmsDialog();
            }
        }
    }


    /**
     * Drawing the strip row * 13 pixels higher brings that row into the clip; row 2, for example,
     * is drawn at y -26.
     */
    private void drawMapName(Graphics g, int row) {
        g.drawImage(game.mapNameImage, 191, row * -13, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * True when the player is within 15 pixels of the NPC on either side horizontally and 0 to 15
     * pixels below it, bounds included. With the NPC at (100, 50), a player at (110, 60) matches
     * and one at (110, 49) does not.
     */
    public static boolean isNearFront(SpriteAnimator player, SpriteAnimator npc) {
        boolean result = false;

        if ((player.getPosX() >= npc.getPosX() - 15) &&
                (player.getPosX() <= npc.getPosX() + 15) &&
                (player.getPosY() >= npc.getPosY()) &&
                (player.getPosY() <= npc.getPosY() + 15)) {
            result = true;
        }

        return result;
    }


    /**
     * Same horizontal band as isNearFront, but the player must be 0 to 15 pixels above the NPC.
     */
    public static boolean isNearBack(SpriteAnimator player, SpriteAnimator npc) {
        boolean result = false;

        if ((player.getPosX() >= npc.getPosX() - 15) &&
                (player.getPosX() <= npc.getPosX() + 15) &&
                (player.getPosY() <= npc.getPosY()) &&
                (player.getPosY() >= npc.getPosY() - 15)) {
            result = true;
        }

        return result;
    }


    /**
     * True when the player is 0 to 17 pixels right of the NPC and vertically between 7 above and 3
     * below it.
     */
    public static boolean isOnRight(SpriteAnimator player, SpriteAnimator npc) {
        boolean result = false;

        if ((player.getPosX() >= npc.getPosX()) &&
                (player.getPosX() <= npc.getPosX() + 17) &&
                (player.getPosY() >= npc.getPosY() - 7) &&
                (player.getPosY() <= npc.getPosY() + 3)) {
            result = true;
        }

        return result;
    }


    /**
     * Same vertical band as isOnRight, with the player 0 to 16 pixels to the left.
     */
    public static boolean isOnLeft(SpriteAnimator player, SpriteAnimator npc) {
        boolean result = false;

        if ((player.getPosX() >= npc.getPosX() - 16) &&
                (player.getPosX() <= npc.getPosX()) &&
                (player.getPosY() >= npc.getPosY() - 7) &&
                (player.getPosY() <= npc.getPosY() + 3)) {
            result = true;
        }

        return result;
    }


    /**
     * Sets player.hit when the player walks into an NPC, and update does not scroll while hit is
     * set. player.state picks the test: 2 uses the above band, 1 the below band, 3 the right band
     * and 4 the left band; other states test nothing. A hit also sets a fixed avatar frame.
     */
    private void checkNpcCollision() {
        boolean collision = false;

        switch (game.player.state) {
            case 2:
                if (isNearBack(game.player.avatar, npcs.sprites[0])) {
                    collision = true;
                }

                // Maps 7 and 1 also test the second NPC; on map 5 only sprite 0 blocks.
                if ((mapId == 7) || (mapId == 1)) {
                    if (isNearBack(game.player.avatar, npcs.sprites[1])) {
                        collision = true;
                    }

                }

                if (collision) {
                    game.player.avatar.setFrame(1);
                    game.player.hit = true;
                }
                break;
            case 1:
                if (isNearFront(game.player.avatar, npcs.sprites[0])) {
                    collision = true;
                }

                if ((mapId == 7) || (mapId == 1)) {
                    if (isNearFront(game.player.avatar, npcs.sprites[1])) {
                        collision = true;
                    }

                }

                if (collision) {
                    game.player.avatar.setFrame(6);
                    game.player.hit = true;
                }
                break;
            case 3:
                if (isOnRight(game.player.avatar, npcs.sprites[0])) {
                    collision = true;
                }

                if ((mapId == 7) || (mapId == 1)) {
                    if (isOnRight(game.player.avatar, npcs.sprites[1])) {
                        collision = true;
                    }

                }

                if (collision) {
                    game.player.avatar.setFrame(12);
                    game.player.hit = true;
                }
                break;
            case 4:
                if (isOnLeft(game.player.avatar, npcs.sprites[0])) {
                    collision = true;
                }

                if ((mapId == 7) || (mapId == 1)) {
                    if (isOnLeft(game.player.avatar, npcs.sprites[1])) {
                        collision = true;
                    }

                }

                if (collision) {
                    game.player.avatar.setFrame(17);
                    game.player.hit = true;
                }
                break;
        }
    }


    /**
     * Handles keys in priority order. Nothing happens while the game's menu screen is open;
     * otherwise the hint box comes first, then an open dialog, then the select keys for search and
     * talk triggers. Most triggers need the player inside a small rectangle and avatar frame 6,
     * and a match starts a talk and sets dialogOpen and game.menuLock.
     */
    public final void onKey(int keyCode) {
        if (game.menuScreenOpen) {
            return;
        }
        if (hintBox != null) {
            // Key -6 switches the hint box from its notice page to its status view.
            if (keyCode == -6) {
                fadeDone = true;
            } else if (keyCode == -7) {
                // Closing the box while it is in state 0 sets game.exiting, which the map 25
                // trigger reads to advance the stage.
                if (hintBox.state == 0) {
                    game.exiting = true;
                }

                // The box stays open only when it already shows its status and its state is -9; on
                // the notice page, key -7 always closes it.
                if ((!fadeDone) || (hintBox.state != -9)) {
                    menuRequested = false;
                    fadeDone = false;
                    hintBox = null;
                }
            }
        } else if (dialogOpen) {
            // While a dialog is open, every key goes to it, so no trigger can start another talk.
            dialogPanel.onKey(keyCode);
        } else if (((keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) &&
                (!game.loadingScreen) && (!game.loadingScreen)) {
            // Search runs on every select press on a map with a container, before and
            // independently of the talk triggers.
            if (container != null) {
                container.search();
            }

            if (mapId == 30) {
                if ((game.player.avatar.getPosX() >= 100) &&
                        (game.player.avatar.getPosX() <= 121) &&
                        (game.player.avatar.getPosY() <= 146)) {
                    if ((!game.menuScreenOpen) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        game.player.avatar.setFrame(6);
                        dialogPanel.startTalk(1);
                        dialogOpen = true;
                        game.menuLock = true;
                    }
                }
            } else if (mapId == 15) {
                // Map 15's talk spot counts only when the map is scrolled fully, with offsetX
                // exactly -113.
                if ((offsetX == -113) &&
                        (game.player.avatar.getPosY() <= 73)) {
                    if ((game.player.avatar.getPosX() >= 80) &&
                            (game.player.avatar.getPosX() <= 90)) {
                        if (game.player.avatar.getFrameIndex() == 6) {
                            game.player.avatar.setFrame(6);
                            dialogPanel.startTalk(-1);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }
            } else if (mapId == 32) {
                if ((game.player.avatar.getPosX() >= 89) &&
                        (game.player.avatar.getPosX() <= 107) &&
                        (game.player.avatar.getPosY() <= 117)) {
                    if ((!game.menuScreenOpen) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        dialogPanel.startTalk(3);
                        dialogOpen = true;
                        game.menuLock = true;
                    }
                }
            } else if (mapId == 25) {
                // Only at stage 21. The first press sets menuRequested to open the hint box. Once
                // the box has been closed in state 0, game.exiting is set, and the next press adds
                // 1 to the stage and marks questAdvance for update.
                if (game.stage == 21) {
                    if ((game.player.avatar.getPosX() >= 101) &&
                            (game.player.avatar.getPosX() <= 119) &&
                            (game.player.avatar.getPosY() <= 106)) {
                        if (game.player.avatar.getFrameIndex() == 6) {
                            if (!game.menuScreenOpen) {
                                if (game.exiting) {
                                    questAdvance = true;
                                    game.stage += 1;
                                } else {
                                    menuRequested = true;
                                }
                            }
                        }
                    }
                }
            } else if (mapId == 5) {
                // Map 5 scrolls only vertically and every entry sets offsetX to 0, so this spot is
                // always live; the next spot needs offsetY -120.
                if (offsetX == 0) {


                    if ((game.player.avatar.getPosX() <= 116) &&
                            (game.player.avatar.getPosX() >= 107)) {
                        if ((game.player.avatar.getPosY() <= 76) &&
                                (game.player.avatar.getPosY() >= 70)) {
                            if (game.player.avatar.getFrameIndex() == 6) {
                                dialogPanel.startTalk(4);
                                dialogOpen = true;
                                game.menuLock = true;
                            }
                        }
                    }
                }

                if (offsetY == -120) {
                    if ((game.player.avatar.getPosX() <= 164) &&
                            (game.player.avatar.getPosX() >= 152)) {
                        if ((game.player.avatar.getPosY() <= 241) &&
                                (game.player.avatar.getPosY() >= 235)) {
                            if (game.player.avatar.getFrameIndex() == 6) {
                                dialogPanel.startTalk(5);

                                dialogOpen = true;
                                game.menuLock = true;
                            }
                        }
                    }
                }

                // Talking to the map 5 NPC needs no facing check: any of the four proximity tests
                // on sprite 0 starts the talk and sets mirrorMode on its mover.
                if ((isNearFront(game.player.avatar, npcs.sprites[0])) ||
                        (isNearBack(game.player.avatar, npcs.sprites[0])) ||
                        (isOnRight(game.player.avatar, npcs.sprites[0])) ||
                        (isOnLeft(game.player.avatar, npcs.sprites[0]))) {
                    dialogPanel.startTalk(6);
                    dialogOpen = true;
                    game.menuLock = true;
                    npcs.movers[0].mirrorMode = true;
                }
            } else if (mapId == 29) {
                if ((game.player.avatar.getPosX() >= 101) &&
                        (game.player.avatar.getPosX() <= 116) &&
                        (game.player.avatar.getPosY() <= 149) &&
                        (game.player.avatar.getPosY() >= 145)) {
                    if (game.player.avatar.getFrameIndex() == 6) {
                        if (secondRoom) {
                            dialogPanel.startTalk(7);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }
            } else if (mapId == 7) {
                // The first map 7 spot accepts five reachable offsets: -74, -71, -68, -65 and -62.
                if ((offsetX >= -74) && (offsetX <= -62)) {
                    if ((game.player.avatar.getPosY() <= 98) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        dialogPanel.startTalk(8);
                        dialogOpen = true;
                        game.menuLock = true;
                    }
                }

                if (offsetX == -113) {
                    if ((game.player.avatar.getPosY() <= 134) &&
                            (game.player.avatar.getPosY() >= 129)) {
                        if ((game.player.avatar.getPosX() >= 126) &&
                                (game.player.avatar.getPosX() <= 141)) {
                            if (game.player.avatar.getFrameIndex() == 6) {
                                dialogPanel.startTalk(9);
                                dialogOpen = true;
                                game.menuLock = true;
                            }
                        }
                    }
                }

                // The triggers are not exclusive: when several match, each calls startTalk in turn
                // with its own id.
                if ((isNearFront(game.player.avatar, npcs.sprites[0])) ||
                        (isNearBack(game.player.avatar, npcs.sprites[0])) ||
                        (isOnRight(game.player.avatar, npcs.sprites[0])) ||
                        (isOnLeft(game.player.avatar, npcs.sprites[0]))) {
                    dialogPanel.startTalk(10);
                    dialogOpen = true;
                    game.menuLock = true;
                    npcs.movers[0].mirrorMode = true;
                }

                if ((isNearFront(game.player.avatar, npcs.sprites[1])) ||
                        (isNearBack(game.player.avatar, npcs.sprites[1])) ||
                        (isOnRight(game.player.avatar, npcs.sprites[1])) ||
                        (isOnLeft(game.player.avatar, npcs.sprites[1]))) {
                    dialogPanel.startTalk(11);
                    dialogOpen = true;
                    game.menuLock = true;
                    npcs.movers[1].mirrorMode = true;
                }
            } else if (mapId == 31) {
                if ((game.player.avatar.getPosX() <= 119) &&
                        (game.player.avatar.getPosX() >= 104)) {
                    if ((game.player.avatar.getPosY() <= 142) &&
                            (game.player.avatar.getPosY() >= 135)) {
                        if (game.player.avatar.getFrameIndex() == 6) {
                            dialogPanel.startTalk(12);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }

                if ((game.player.avatar.getPosX() <= 92) &&
                        (game.player.avatar.getPosX() >= 77)) {
                    if ((game.player.avatar.getPosY() <= 142) &&
                            (game.player.avatar.getPosY() >= 135)) {
                        if (game.player.avatar.getFrameIndex() == 6) {
                            dialogPanel.startTalk(13);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }
            } else if (mapId == 9) {
                // Two spots on map 9 start the same talk 14; the first needs avatar frame 16
                // rather than 6.
                if ((offsetX == -113) &&
                        (game.player.avatar.getPosY() >= 140) &&
                        (game.player.avatar.getPosY() <= 149) &&
                        (game.player.avatar.getPosX() >= 167) &&
                        (game.player.avatar.getPosX() <= 176) &&
                        (game.player.avatar.getFrameIndex() == 16)) {
                    dialogPanel.startTalk(14);
                    dialogOpen = true;
                    game.menuLock = true;
                }

                if ((offsetX == -113) && (game.player.avatar.getPosX() >= 183) &&
                        (game.player.avatar.getPosX() <= 201) &&
                        (game.player.avatar.getPosY() <= 164) &&
                        (game.player.avatar.getPosY() >= 160) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    dialogPanel.startTalk(14);
                    dialogOpen = true;
                    game.menuLock = true;
                }
            } else if (mapId == 26) {
                if ((game.player.avatar.getPosX() >= 149) &&
                        (game.player.avatar.getPosX() <= 164)) {
                    if ((game.player.avatar.getPosY() <= 163) &&
                            (game.player.avatar.getPosY() >= 157)) {
                        if (game.player.avatar.getFrameIndex() == 6) {
                            dialogPanel.startTalk(15);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }
            } else if (mapId == 1) {
                // Near the top of map 1 (offsetY -18 or higher), two x ranges start talks 16 and
                // 17; talk 18 needs offsetY exactly 0.
                if (offsetY >= -18) {
                    if ((game.player.avatar.getPosX() >= 56) &&
                            (game.player.avatar.getPosX() <= 77) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        dialogPanel.startTalk(16);
                        dialogOpen = true;
                        game.menuLock = true;
                    }

                    if ((game.player.avatar.getPosX() >= 146) &&
                            (game.player.avatar.getPosX() <= 161) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        dialogPanel.startTalk(17);
                        dialogOpen = true;
                        game.menuLock = true;
                    }
                }

                if ((offsetY == 0) &&
                        (game.player.avatar.getPosX() >= 95) &&
                        (game.player.avatar.getPosX() <= 110) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    dialogPanel.startTalk(18);
                    dialogOpen = true;
                    game.menuLock = true;
                }

                // npcs can be null on map 1 in the stages where enterMap skipped NPC setup, which
                // is why map 1 checks for null here and maps 5 and 7 do not.
                if (npcs != null && ((isNearFront(game.player.avatar, npcs.sprites[0])) ||
                        (isNearBack(game.player.avatar, npcs.sprites[0])) ||
                        (isOnRight(game.player.avatar, npcs.sprites[0])) ||
                        (isOnLeft(game.player.avatar, npcs.sprites[0])))) {
                    dialogPanel.startTalk(19);
                    dialogOpen = true;
                    game.menuLock = true;
                    npcs.movers[0].mirrorMode = true;
                }

                if (npcs != null && ((isNearFront(game.player.avatar, npcs.sprites[1])) ||
                        (isNearBack(game.player.avatar, npcs.sprites[1])) ||
                        (isOnRight(game.player.avatar, npcs.sprites[1])) ||
                        (isOnLeft(game.player.avatar, npcs.sprites[1])))) {
                    dialogPanel.startTalk(20);
                    dialogOpen = true;
                    game.menuLock = true;
                    npcs.movers[1].mirrorMode = true;
                }
            } else {
                // Map 19's talk is off at stage 27, like its prop and its obstacle.
                if ((mapId == 19) &&
                        (game.player.avatar.getPosX() >= 113)
                        && (game.player.avatar.getPosX() <= 131)
                        && (game.player.avatar.getPosY() <= 131)
                        && (game.player.avatar.getPosY() >= 120)) {
                    if (game.player.avatar.getFrameIndex() == 6) {
                        if (game.stage != 27) {
                            dialogPanel.startTalk(21);
                            dialogOpen = true;
                            game.menuLock = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Types the message out one character per call on the talk panel and returns true once, after
     * the full text has been held for 31 more calls. For a 10-character message, calls 1 to 10
     * show 1 to 10 characters and calls 11 to 40 hold the full text. Call 41 resets textPos and
     * textTimer and returns true.
     */
    private boolean drawDialog(Graphics g, String message) {
        boolean completed = false;
        StringBuffer talkText = new StringBuffer(message);
        // textPos is incremented before the comparison, so on each hold call it passes the length
        // by one and is clamped back.
        if (textPos++ == talkText.length()) {
            textPos = talkText.length();
            textTimer++;
            if (textTimer > 30) {
                textTimer = 0;
                textPos = 0;
                completed = true;
            }
        }

        g.setColor(0xD2E8F8);
        int x = 5;
        int y = 4;

        g.drawImage(game.talkImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < textPos; i++) {
            // Text wraps once, to y 25, when the first line reaches x 220; there is no third line.
            if ((x >= 220) && (y == 4)) {
                y = 25;
                x = 5;
            }
            g.drawChar(talkText.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            // x advances by each glyph's width in GameMidlet.font, so the text is proportionally
            // spaced.
            x += GameMidlet.font.charWidth(talkText.charAt(i));
        }
        return completed;
    }

    /**
     * Per-frame map logic: one scroll step for moveDir, then the exit and event checks for the
     * current map, then the base layer at the current offsets. The exits run before drawing, so a
     * frame that changes map already draws the new map's base with its new offsets.
     */
    public final void update(Graphics g) {
        // Scrolling is skipped while player.hit is set, and NPC sprites move by the same 3 pixels
        // so they stay fixed on the map. Only maps 7, 9, 13, 15, 17 and 20 scroll horizontally,
        // and only 1, 3, 5 and 22 vertically.
        switch (moveDir) {
            case 3:
                break;

            case 1:
                switch (mapId) {

                    case 7:
                    case 9:
                    case 13:
                    case 15:
                    case 17:
                    case 20:
                        if (!game.player.hit) {
                            // offsetX rises from -113 towards -2 in steps of 3; the != test stops
                            // it only because the two limits are exactly 37 steps apart.
                            if (offsetX != -2) {
                                offsetX += 3;

                                if (npcs != null && npcs.sprites != null) {

                                    for (int j = 0; j < npcs.sprites.length; j++) {
                                        npcs.sprites[j].move(3, 0);
                                    }
                                }
                            } else {
                                rightBlocked = true;
                            }
                        }
                        break;
                    default:

                }
                break;

            case 2:
                switch (mapId) {

                    case 7:
                    case 9:
                    case 13:
                    case 15:
                    case 17:
                    case 20:
                        if (!game.player.hit) {
                            // Going the other way, the step stops on exactly -113, so offsetX must
                            // stay on the same 3-pixel grid.
                            if (offsetX != -113) {
                                offsetX -= 3;
                                if (npcs != null && npcs.sprites != null) {
                                    for (int j = 0; j < npcs.sprites.length; j++) {
                                        npcs.sprites[j].move(-3, 0);
                                    }
                                }
                            } else {
                                leftBlocked = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 4:


                switch (mapId) {

                    case 1:
                    case 3:
                    case 5:
                    case 22:
                        if (!game.player.hit) {
                            // offsetY runs between -120 and 0, which are exactly 40 steps of 3
                            // apart.
                            if (offsetY != 0) {
                                offsetY += 3;
                                if (npcs != null && npcs.sprites != null) {
                                    for (int j = 0; j < npcs.sprites.length; j++) {
                                        npcs.sprites[j].move(0, 3);
                                    }
                                }
                            } else {
                                downBlocked = true;
                            }
                        }

                        break;
                    default:
                        break;
                }
                break;

            case 5:


                switch (mapId) {
                    case 1:
                    case 3:
                    case 5:
                    case 22:
                        if (!game.player.hit) {
                            if (offsetY != -120) {
                                offsetY -= 3;
                                if (npcs != null && npcs.sprites != null) {
                                    for (int j = 0; j < npcs.sprites.length; j++) {
                                        npcs.sprites[j].move(0, -3);
                                    }
                                }
                            } else {
                                upBlocked = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }



        // Exit checks: each transition calls unload before enterMap and may then switch music. The
        // entry state passed picks the spawn in the target map, so exits come in pairs. Map 3's
        // top exit enters map 1 in state 1 at (111, 271), and map 1's bottom exit at y 282 enters
        // map 3 in state 1 at (83, 9).
        switch (mapId) {
            case 1:
                // All map 1 exits are closed from stage 16.
                if (game.stage < 16) {
                    if (game.player.avatar.getPosY() >= 282) {
                        unload();
                        enterMap(3, 1);
                        game.midlet.playMusic("sl", true);
                        GameMidlet.applyVolume();
                    } else if (game.player.avatar.getPosX() >= 171 &&
                            offsetY <= -81 && offsetY >= -105) {
                        // The side doors depend on scroll. At offsetY -81 to -105 they lead to map
                        // 26 on the right and map 27's first room on the left; at offsetY -120, to
                        // map 28 and map 27's second room.
                        unload();
                        enterMap(26, 1);
                    }  else if (game.player.avatar.getPosX() <= 44 &&
                            offsetY <= -81 && offsetY >= -105) {
                        // secondRoom is set before entering map 27 so that its exit later returns
                        // to map 1 in state 3 or 5 to match.
                        secondRoom = false;

                        unload();
                        enterMap(27, 1);
                    } else if (game.player.avatar.getPosX() >= 171 &&
                            offsetY == -120) {
                        unload();
                        enterMap(28, 1);
                    } else if (game.player.avatar.getPosX() <= 44 &&
                            offsetY == -120) {
                        secondRoom = true;

                        unload();
                        enterMap(27, 1);
                    }
                }


                break;
            case 3:
                // Map 3's exits are checked in order, and the first match wins: top edge to map 1,
                // right edge to map 5, and a door that is open only at offsetY -120 to map 13.
                if (game.player.avatar.getPosY() <= -3) {
                    unload();
                    enterMap(1, 1);

                    // Music for map 1 depends on the stage.
                    if (game.stage >= 16) {
                        game.midlet.playMusic("dg2", true);
                    } else {
                        game.midlet.playMusic("dg1", true);
                    }


                    GameMidlet.applyVolume();
                } else if (game.player.avatar.getPosX() > 203) {
                    unload();
                    enterMap(5, 1);
                    game.midlet.playMusic("cz", true);
                    GameMidlet.applyVolume();
                } else if (game.player.avatar.getPosX() >= 132 &&
                        game.player.avatar.getPosX() <= 157 &&
                        game.player.avatar.getPosY() <= 147 &&
                        offsetY == -120) {
                    unload();
                    enterMap(13, 1);
                    game.midlet.playMusic("sd", true);
                    GameMidlet.applyVolume();
                }


                break;
            case 5:
                if (game.player.avatar.getPosY() <= -3) {
                    // At stages 8 to 10, map 5's top exit is blocked instead. The player is
                    // stopped, and game.blocked makes paint show the warning. warningShown keeps
                    // this from firing again while paint walks the player back.
                    if ((game.stage == 8) || (game.stage == 9) ||
                            (game.stage == 10)) {
                        if (!warningShown) {
                            game.player.avatar.setFrame(6);
                            game.player.state = 0;
                            game.blocked = true;
                        }
                    } else {
                        unload();
                        enterMap(3, 2);
                        game.midlet.playMusic("sl", true);
                        GameMidlet.applyVolume();
                    }
                } else if ((game.player.avatar.getPosX() >= 214) &&
                        (game.player.avatar.getPosY() >= 250)) {
                    unload();
                    enterMap(7, 1);
                } else if ((game.player.avatar.getPosX() >= 146) &&
                        (game.player.avatar.getPosX() <= 164) &&
                        (game.player.avatar.getPosY() <= 86) &&
                        (offsetY == 0) &&
                        (game.player.avatar.getFrameIndex() == 6)) {

                    // secondRoom is set before enterMap because map 29's setup reads it for the
                    // dialog panel, prop and overlay. The door at the top leads to the second
                    // room, and the one at offsetY -28 to -84 leads to the first.
                    secondRoom = true;
                    unload();
                    enterMap(29, 1);
                } else if ((game.player.avatar.getPosX() >= 41) &&
                        (game.player.avatar.getPosX() <= 56) &&
                        (offsetY <= -28 && offsetY >= -84) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    secondRoom = false;

                    unload();
                    enterMap(29, 1);
                } else if ((game.player.avatar.getPosX() >= 122) &&
                        (game.player.avatar.getPosX() <= 143) &&
                        (offsetY == -120) &&
                        (game.player.avatar.getPosY() <= 222) &&
                        (game.player.avatar.getPosY() >= 216) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    unload();
                    enterMap(30, 1);
                }

                break;
            case 7:
                // Map 7's left edge returns to map 5 in state 2, at (211, 271), next to map 5's
                // exit at x 214.
                if (game.player.avatar.getPosX() <= 6) {
                    unload();
                    enterMap(5, 2);
                } else if ((offsetX == -113) &&
                        (game.player.avatar.getPosX() >= 214)) {
                    // Before stage 4, map 7's right exit is blocked through the same warning
                    // mechanism as map 5's top exit.
                    if (game.stage < 4) {
                        if (!warningShown) {
                            game.player.avatar.setFrame(16);
                            game.player.state = 0;
                            game.blocked = true;
                        }
                    } else {
                        unload();
                        enterMap(9, 1);

                        game.midlet.playMusic("sl", true);
                        GameMidlet.applyVolume();
                    }
                } else if ((offsetX == -2) &&
                        (game.player.avatar.getPosX() >= 42) &&
                        (game.player.avatar.getPosX() <= 63) &&
                        (game.player.avatar.getPosY() <= 160) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    unload();
                    enterMap(31, 1);
                } else if ((offsetX == -113) && (game.player.avatar.getPosY() <= 117) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    unload();
                    enterMap(32, 1);
                }

                break;
            case 9:
                // Stage 4 event on map 9: once offsetX is -64 or less, the player is stopped,
                // overlay 7 is shown and the stage is raised to 5, so the event fires only once.
                if ((offsetX <= -64) &&
                        (game.stage == 4)) {
                    game.player.hit = true;
                    game.player.state = 0;
                    game.player.avatar.setFrame(16);
                    game.showOverlay(7);
                    game.stage += 1;
                }


                if ((game.player.avatar.getPosX() <= 3) && (game.player.avatar.getPosY() >= 129)) {
                    unload();
                    enterMap(7, 2);
                    game.midlet.playMusic("cz", true);
                    GameMidlet.applyVolume();
                }
                break;
            case 13:
                // Stage 11 event on map 13 at x 75 or more; raising the stage to 12 makes it fire
                // only once.
                if ((game.player.avatar.getPosX() >= 75) && (game.stage == 11)) {
                    game.player.hit = true;
                    game.player.state = 0;
                    game.player.avatar.setFrame(16);
                    game.showOverlay(12);
                    game.stage += 1;
                }

                if ((game.player.avatar.getPosX() <= 5) && (offsetX == -2)) {
                    unload();
                    enterMap(3, 3);
                    game.midlet.playMusic("sl", true);
                    GameMidlet.applyVolume();
                }

                // From stage 29, an extra exit on map 13 leads to map 24.
                if (game.stage >= 29) {
                    if ((offsetX >= -20) && (game.player.avatar.getPosY() >= 179)) {
                        unload();
                        enterMap(24, 2);
                    }
                }

                break;
            case 15:
                // Map 15's right edge counts only when the map is fully scrolled; its bottom edge
                // at y 280 leads to map 17 in state 1.
                if ((game.player.avatar.getPosX() >= 210) && (offsetX == -113)) {
                    unload();
                    enterMap(17, 2);
                } else if (game.player.avatar.getPosY() >= 280) {
                    unload();
                    enterMap(17, 1);
                }

                break;
            case 17:
                // Map 17 checks four exits in order: left edge, top edge, right edge, and a door
                // that needs offsetX -2 and frame 6.
                if (game.player.avatar.getPosX() <= 3) {
                    unload();
                    enterMap(15, 2);
                } else if (game.player.avatar.getPosY() <= 34) {
                    unload();
                    enterMap(15, 3);
                } else if (game.player.avatar.getPosX() >= 210) {
                    unload();
                    enterMap(19, 3);
                } else if ((offsetX == -2) &&
                        (game.player.avatar.getPosX() >= 48) &&
                        (game.player.avatar.getPosX() <= 63) &&
                        (game.player.avatar.getPosY() <= 61) &&
                        (game.player.avatar.getFrameIndex() == 6)) {
                    unload();
                    enterMap(20, 2);
                }

                break;
            case 19:
                // Except at stage 27, each test sets player.hit when the player stands in the band
                // on one side of the obstacle while in the movement state for that side (1 to 4).
                // This is the same flag an NPC collision sets.
                if (game.stage != 27) {
                    // stop the player at the edges of the central obstacle
                    if ((game.player.avatar.getPosY() >= 122) &&
                            (game.player.avatar.getPosY() <= 129)
                            && game.player.state == 1 &&
                            game.player.avatar.getPosX() >= 110
                            && game.player.avatar.getPosX() <= 131) {

                        game.player.hit = true;
                    }

                    if ((game.player.avatar.getPosY() >= 97) &&
                            (game.player.avatar.getPosY() <= 104)
                            && game.player.state == 2 &&
                            game.player.avatar.getPosX() >= 110
                            && game.player.avatar.getPosX() <= 131) {

                        game.player.hit = true;
                    }




                    if ((game.player.avatar.getPosY() >= 102) &&
                            (game.player.avatar.getPosY() <= 121)
                            && game.player.state == 3 &&
                            game.player.avatar.getPosX() >= 136
                            && game.player.avatar.getPosX() <= 141) {

                        game.player.hit = true;
                    }


                    if ((game.player.avatar.getPosY() >= 102) &&
                            (game.player.avatar.getPosY() <= 121)
                            && game.player.state == 4 &&
                            game.player.avatar.getPosX() >= 104
                            && game.player.avatar.getPosX() <= 114) {

                        game.player.hit = true;
                    }

                }

                // Map 19's left edge returns to map 17 in state 3.
                if (game.player.avatar.getPosX() <= 35) {
                    unload();
                    enterMap(17, 3);
                }

                break;
            case 20:
                if (game.player.avatar.getPosX() >= 210) {
                    unload();
                    enterMap(22, 1);
                } else {
                    // The door back to map 17 needs offsetX between -101 and -86, which allows the
                    // reachable offsets -101, -98, -95, -92, -89 and -86; entry state 2 starts at
                    // -89, inside the window.
                    if (((offsetX <= -86) && (offsetX >= -101)) &&
                            (game.player.avatar.getPosY() <= 66) &&
                            (game.player.avatar.getFrameIndex() == 6)) {
                        unload();
                        enterMap(17, 4);
                    }
                }


                break;
            case 22:
                // Map 22's exits: the left edge leads back to map 20, and the right edge is split
                // by y into map 24 (upper) and map 25 (lower).
                if ((game.player.avatar.getPosX() <= 5) &&
                        (game.player.avatar.getPosY() <= 78)) {
                    unload();
                    enterMap(20, 1);
                } else if ((game.player.avatar.getPosX() >= 213) &&
                        (game.player.avatar.getPosY() <= 72)) {
                    unload();
                    enterMap(24, 1);
                } else if ((game.player.avatar.getPosX() >= 213) &&
                        (game.player.avatar.getPosY() >= 90)) {
                    unload();
                    enterMap(25, 1);
                }
                break;
            case 24:
                if ((game.player.avatar.getPosX() <= 37)) {
                    unload();
                    enterMap(22, 2);
                }

                if (game.stage >= 27) {
                    if ((game.player.avatar.getPosX() >= 103) &&
                            (game.player.avatar.getPosX() <= 117) &&
                            (game.player.avatar.getPosY() <= 80)
                            && game.player.avatar.getFrameIndex() == 6) {
                        unload();
                        enterMap(13, 3);
                    }
                }

                break;
            case 25:
                // Shows the overlay queued by the map 25 talk trigger a single time, then clears
                // the flag.
                if (questAdvance) {
                    game.showOverlay(20);
                    questAdvance = false;
                }

                if ((game.player.avatar.getPosX() <= 37)) {
                    unload();
                    enterMap(22, 3);
                }

                break;
            case 26:
                if ((game.player.avatar.getPosX() <= 50)) {
                    unload();
                    enterMap(1, 2);
                }
                break;
            case 27:
                // Leaving map 27 returns to the map 1 entry that matches the room: state 3 for the
                // first room, state 5 for the second.
                if (game.player.avatar.getPosX() >= 177) {
                    unload();
                    if (!secondRoom) {
                        enterMap(1, 3);
                    } else {
                        enterMap(1, 5);
                    }
                }
                break;
            case 28:
                if (game.player.avatar.getPosX() <= 50) {
                    unload();
                    enterMap(1, 4);
                }
                break;
            case 29:
                // The second room of map 29 blocks walking into its central prop the same way map
                // 19 does.
                if (secondRoom) {
                    if ((game.player.avatar.getPosY() >= 142) &&
                            (game.player.avatar.getPosY() <= 149) &&
                            (game.player.state == 1) &&
                            (game.player.avatar.getPosX() >= 98) &&
                            (game.player.avatar.getPosX() <= 119)) {
                        game.player.hit = true;
                    }

                    if ((game.player.avatar.getPosY() >= 117) &&
                            (game.player.avatar.getPosY() <= 124)
                            && game.player.state == 2 &&
                            game.player.avatar.getPosX() >= 98
                            && game.player.avatar.getPosX() <= 119) {

                        game.player.hit = true;
                    }


                    if ((game.player.avatar.getPosY() >= 122) &&
                            (game.player.avatar.getPosY() <= 141)
                            && game.player.state == 3 &&
                            game.player.avatar.getPosX() >= 124
                            && game.player.avatar.getPosX() <= 129) {

                        game.player.hit = true;
                    }


                    if ((game.player.avatar.getPosY() >= 122) &&
                            (game.player.avatar.getPosY() <= 141)
                            && game.player.state == 4 &&
                            game.player.avatar.getPosX() >= 92
                            && game.player.avatar.getPosX() <= 102) {

                        game.player.hit = true;
                    }
                }


                // Both rooms of map 29 exit at y 230 to map 5, in state 4 or 3 depending on the
                // room.
                if (game.player.avatar.getPosY() >= 230) {
                    unload();
                    if (!secondRoom) {
                        enterMap(5, 4);
                    } else {
                        enterMap(5, 3);
                    }
                }
                break;
            case 30:
                if (game.player.avatar.getPosY() >= 230) {
                    unload();
                    enterMap(5, 5);
                }
                break;
            case 31:
                if (game.player.avatar.getPosY() >= 230) {
                    unload();
                    enterMap(7, 3);
                }
                break;
            case 32:
                if (game.player.avatar.getPosY() >= 230) {
                    unload();
                    enterMap(7, 4);
                }
                break;
        }

        // Base layer. Interior and flame maps clear the screen to black and draw their image at
        // fixed margins: for maps 29 to 32 that is 17 + 32 in x and 17 + 50 in y. Maps 1, 3, 5, 7,
        // 9 and 22 fall to the default and draw at the raw offsets without clearing.
        switch (mapId) {
            case 13:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Map 13's base sits 38 pixels lower, on a black background.
                g.drawImage(mapImages[0], offsetX, offsetY + 38, Graphics.TOP | Graphics.LEFT);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX, offsetY + 34, Graphics.TOP | Graphics.LEFT);
                break;
            case 17:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                break;
            case 19:
            case 24:
            case 25:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 32, offsetY + 50, Graphics.TOP | Graphics.LEFT);
                break;
            case 20:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 16, offsetY + 38, Graphics.TOP | Graphics.LEFT);
                break;
            case 26:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 7 + 32, offsetY + 28 + 50, Graphics.TOP | Graphics.LEFT);
                break;
            case 27:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 16 + 32, offsetY + 12 + 50, Graphics.TOP | Graphics.LEFT);
                break;
            case 28:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 8 + 32, offsetY + 12 + 50, Graphics.TOP | Graphics.LEFT);
                break;
            case 29:
            case 30:
            case 31:
            case 32:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(mapImages[0], offsetX + 17 + 32, offsetY + 17 + 50, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.drawImage(mapImages[0], offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

}
