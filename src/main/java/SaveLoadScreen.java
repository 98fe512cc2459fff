/*
 * Draws the menu's system page. It shows a six-row main list with a cursor, or, while active is
 * set, one of four pages picked by screenMode: three save slots with a save/load dialog and an
 * activation offer, a music volume line, help topics with scrolling help text, or the box from
 * MainCanvas.drawAboutBox. render both reads and changes the state flags, so each call advances
 * the save and load messages by one frame through messageTimer. Saving hands the slot to a new
 * SaveManager, while loading only sets restore fields on menu.game. Slot text is drawn twice,
 * first in a dark color one pixel down and right and then in white, which gives it a shadow.
 */
import javax.microedition.lcdui.Graphics;

/**
 * screenMode has two roles. While active is false it is the highlighted main-menu row, with the
 * cursor at 100 + 22 * screenMode. While active is true, only the values 1 to 4 draw a page, and
 * any other value draws nothing.
 */
public final class SaveLoadScreen {

    /** Owning MenuScreen */
    MenuScreen menu;

    /** Selected main-menu entry; while active it picks the sub-screen drawn (1=save slots, 2=music, 3=help, 4=about) */
    int screenMode;

    /** Currently selected save slot */
    int slotIndex;

    /** Whether a sub-screen is open */
    boolean active;

    /** Whether the save/load dialog is open */
    boolean saveDialogOpen;

    /** Whether the second option (loading) is chosen in the save/load dialog */
    boolean loadChosen;

    /** Whether the slot activation offer is shown */
    boolean tutorialMode;

    /** Whether the chosen save or load is being carried out */
    boolean confirmed;

    /** Whether the out-of-saves notice is shown instead of the extra-slots offer */
    boolean overflowWarning;

    /** Whether the activation screen itself is shown */
    boolean inSubMenu;

    /** Activation screen, created on first use */
    SmsDialog helper;

    /** Y position for auto-scrolling credits text */
    int scrollY = 188;

    /** Internal timer for message display */
    private int messageTimer;

    public SaveLoadScreen(MenuScreen menu) {
        this.menu = menu;
    }

    // -----------------------------------------------------------------
    // Static helpers
    // -----------------------------------------------------------------

    /**
     * Draws a horizontal divider stripe.
     *
     * @param g     graphics context
     * @param x     left edge X
     * @param y     top edge Y
     */
    private static void drawDivider(Graphics g, int x, int y) {
        // At y 51 the x argument is ignored and the four rows are drawn at fixed spans that widen
        // from 162 to 170 pixels (x 39 down to 35), giving a tapered edge. Any other y draws four
        // 170-pixel rows starting at x.
        if (y != 51) {
            g.setColor(928341);
            g.fillRect(x, y, 170, 1);
            g.setColor(12242410);
            g.fillRect(x, y + 1, 170, 1);
            g.setColor(4678542);
            g.fillRect(x, y + 2, 170, 1);
            g.setColor(0);
            g.fillRect(x, y + 3, 170, 1);
        } else {
            g.setColor(928341);
            g.fillRect(39, y, 162, 1);
            g.setColor(12242410);
            g.fillRect(38, y + 1, 164, 1);
            g.setColor(4678542);
            g.fillRect(37, y + 2, 166, 1);
            g.setColor(0);
            g.fillRect(35, y + 3, 170, 1);
        }
    }

    /**
     * Draws a multi-line text string, with '+' as line break.
     *
     * @param g   graphics context
     * @param s   text string (use '+' as newline marker)
     * @param x   left X coordinate
     * @param y   top Y coordinate
     */
    private static void drawText(Graphics g, String s, int x, int y) {
        StringBuffer b = new StringBuffer(s);
        int dx = 0;
        for (int i = 0; i < b.length(); ++i) {
            if (b.charAt(i) == '+') {
                dx = 0;
                y += 20;
                ++i;
            }
            g.drawChar(b.charAt(i), dx + x, y, Graphics.TOP | Graphics.LEFT);
            dx += GameMidlet.font.charWidth(b.charAt(i));
        }
    }

    // -----------------------------------------------------------------
    // Main paint
    // -----------------------------------------------------------------

    /**
     * Main paint dispatch based on screen mode and state.
     *
     * @param g graphics context
     */
    public final void render(Graphics g) {
        // When inactive, no page is drawn and the method goes on to the main list at the end.
        if (this.active) {
            switch (this.screenMode) {
                case 1:
                    // The slot page uses dividers 54 pixels apart to frame three rows, one for
                    // each save slot.
                    g.drawImage(this.menu.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                    this.menu.drawWordLabel(g, 77, 55, 15);
                    drawDivider(g, 35, 69);
                    drawDivider(g, 35, 123);
                    drawDivider(g, 35, 177);
                    drawDivider(g, 35, 231);
                    this.menu.drawIcon(g, 59, 54, 14);
                    this.menu.drawSoftKey(g, 171, 244, 0);
                    this.menu.drawSoftKey(g, 40, 244, 3);

                    // Slot 1
                    if (GameMidlet.slot1Saved) {
                        // A saved slot draws its summary, which may be split into lines by '+'. An
                        // unsaved slot 1 draws a label line with the summary on one line beneath
                        // it.
                        g.setColor(928341);
                        drawText(g, GameMidlet.slot1Summary, 61, 76);
                        g.setColor(16777215);
                        drawText(g, GameMidlet.slot1Summary, 60, 75);
                    } else {
                        g.setColor(928341);
                        g.drawString("<\u5b58\u68631>", 121, 76, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot1Summary, 121, 96, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString("<\u5b58\u68631>", 120, 75, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot1Summary, 120, 95, Graphics.TOP | Graphics.HCENTER);
                    }

                    // Slot 2
                    if (GameMidlet.slot2Saved) {
                        // Unlike slot 1, an unsaved slot 2 or 3 shows its summary only while
                        // menu.game.dirty is true; otherwise its second line is a fixed string.
                        g.setColor(928341);
                        drawText(g, GameMidlet.slot2Summary, 61, 130);
                        g.setColor(16777215);
                        drawText(g, GameMidlet.slot2Summary, 60, 129);
                    } else if (this.menu.game.dirty) {
                        g.setColor(928341);
                        g.drawString("<\u5b58\u68632>", 121, 130, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot2Summary, 121, 150, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString("<\u5b58\u68632>", 120, 129, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot2Summary, 120, 149, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(928341);
                        g.drawString("<\u5b58\u68632>", 121, 130, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("\u5c1a\u672a\u6fc0\u6d3b", 121, 150, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString("<\u5b58\u68632>", 120, 129, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("\u5c1a\u672a\u6fc0\u6d3b", 120, 149, Graphics.TOP | Graphics.HCENTER);
                    }

                    // Slot 3
                    if (GameMidlet.slot3Saved) {
                        g.setColor(928341);
                        drawText(g, GameMidlet.slot3Summary, 61, 184);
                        g.setColor(16777215);
                        drawText(g, GameMidlet.slot3Summary, 60, 183);
                    } else if (this.menu.game.dirty) {
                        g.setColor(928341);
                        g.drawString("<\u5b58\u68633>", 121, 184, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot3Summary, 121, 204, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString("<\u5b58\u68633>", 120, 183, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(GameMidlet.slot3Summary, 120, 203, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(928341);
                        g.drawString("<\u5b58\u68633>", 121, 184, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("\u5c1a\u672a\u6fc0\u6d3b", 121, 204, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(16777215);
                        g.drawString("<\u5b58\u68633>", 120, 183, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("\u5c1a\u672a\u6fc0\u6d3b", 120, 203, Graphics.TOP | Graphics.HCENTER);
                    }

                    // While the dialog is open, the method returns before the slot cursor and the
                    // activation offer are drawn. Otherwise the slot cursor sits at y 94 + 54 *
                    // slotIndex, which is 94, 148 or 202 for slots 0 to 2, one divider step apart.
                    if (this.saveDialogOpen) {
                        if (this.confirmed) {
                            // Loading a filled slot only sets resetRequested, restoreOnExit and
                            // restoreSlot on menu.game and then returns. confirmed is not cleared
                            // on this path, so the same fields are set again on each later call.
                            if (this.loadChosen) {
                                boolean noData = false;
                                if (this.slotIndex == 0) {
                                    if (GameMidlet.slot1Saved) {
                                        this.menu.game.resetRequested = true;
                                        this.menu.game.restoreOnExit = true;
                                        this.menu.game.restoreSlot = 0;
                                    } else {
                                        noData = true;
                                    }
                                } else if (this.slotIndex == 1) {
                                    if (GameMidlet.slot2Saved) {
                                        this.menu.game.resetRequested = true;
                                        this.menu.game.restoreOnExit = true;
                                        this.menu.game.restoreSlot = 1;
                                    } else {
                                        noData = true;
                                    }
                                } else if (this.slotIndex == 2) {
                                    if (GameMidlet.slot3Saved) {
                                        this.menu.game.resetRequested = true;
                                        this.menu.game.restoreOnExit = true;
                                        this.menu.game.restoreSlot = 2;
                                    } else {
                                        noData = true;
                                    }
                                }
                                // An empty slot shows a notice over a black band at y 152 for 16
                                // calls. The call that pushes messageTimer to 16 clears confirmed
                                // and loadChosen, which returns the dialog to its prompt with the
                                // first option marked.
                                if (noData) {
                                    g.setColor(0);
                                    g.fillRect(32, 152, 240, GameMidlet.font.getHeight() + 4);
                                    g.setColor(16777215);
                                    g.drawString("\u6ca1\u6709\u5b58\u6863\uff0c\u4e0d\u53ef\u8bfb\u53d6\uff01", 120, 154, Graphics.TOP | Graphics.HCENTER);
                                    if (++this.messageTimer > 15) {
                                        this.confirmed = false;
                                        this.loadChosen = false;
                                        this.messageTimer = 0;
                                    }
                                }
                                return;
                            }
                            // Saving in progress
                            g.setColor(0);
                            // The text is chosen before the save runs, so the call with
                            // messageTimer 0 draws the first string and every later call draws the
                            // second.
                            g.fillRect(32, 152, 176, GameMidlet.font.getHeight() + 4);
                            g.setColor(16777215);
                            if (this.messageTimer == 0) {
                                g.drawString("\u5b58\u6863\u4e2d\uff0c\u8bf7\u7a0d\u7b49...", 120, 154, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                g.drawString("\u5b58\u6863\u6210\u529f\uff01", 120, 154, Graphics.TOP | Graphics.HCENTER);
                            }
                            // saveAll runs once per confirmation, because messageTimer becomes 1
                            // right after it and later calls take the counting branch. Each save
                            // also lowers menu.game.volume by one, but never below 0.
                            if (this.messageTimer == 0) {
                                SaveManager sv = new SaveManager(this.menu.game);
                                sv.slot = this.slotIndex;
                                sv.saveAll();
                                this.messageTimer = 1;
                                this.menu.game.volume--;
                                if (this.menu.game.volume <= 0) {
                                    this.menu.game.volume = 0;
                                    return;
                                }
                            } else if (++this.messageTimer > 10) {
                                this.messageTimer = 0;
                                this.confirmed = false;
                                this.saveDialogOpen = false;
                                return;
                            }
                        } else {
                            // Confirmation prompt
                            g.drawImage(this.menu.images[5], 86, 127, Graphics.TOP | Graphics.LEFT);
                            // The prompt shows two option words, with the cursor at y 137 for
                            // saving or at y 158 for loading, following loadChosen.
                            this.menu.drawWordLabel(g, 117, 134, 25);
                            this.menu.drawWordLabel(g, 117, 155, 26);
                            if (this.loadChosen) {
                                this.menu.drawCursor(g, 91, 158);
                            } else {
                                this.menu.drawCursor(g, 91, 137);
                            }
                        }
                        return;
                    }

                    // Cursor on the selected save slot
                    this.menu.drawCursor(g, 37, 94 + this.slotIndex * 54);

                    // The activation offer and the activation screen are painted after the slot
                    // page, so they cover it.
                    if (this.tutorialMode) {
                        if (this.inSubMenu) {
                            // helper is created lazily: the call that creates it draws nothing for
                            // the activation screen, and drawing starts on the next call.
                            if (this.helper == null) {
                                this.helper = new SmsDialog();
                            } else {
                                g.drawImage(this.menu.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                                this.helper.drawStatus(g);
                                this.menu.drawSoftKey(g, 171, 244, 0);
                            }
                        } else {
                            // Slot activation offer
                            g.setColor(4403);
                            // Fills the whole 240 by 320 screen and draws three nested one-pixel
                            // borders, hiding the slot page behind the offer.
                            g.fillRect(0, 0, 240, 320);
                            g.setColor(7902915);
                            g.drawRect(0, 0, 239, 319);
                            g.setColor(402002);
                            g.drawRect(1, 1, 237, 317);
                            g.setColor(0);
                            g.drawRect(2, 2, 235, 315);
                            this.menu.drawSoftKey(g, 203, 294, 0);
                            this.menu.drawSoftKey(g, 8, 294, 3);
                            // overflowWarning chooses which of the two notice texts is passed to
                            // AlchemyCanvas.drawNotice.
                            if (this.overflowWarning) {
                                AlchemyCanvas.drawNotice(g, "\u60a8\u7684\u5b58\u6863\u6b21\u6570\u5df2\u7ecf\u7528\u5b8c\uff0c\u7acb\u523b\u6fc0\u6d3b\u65e0\u9650\u5b58\u6863\uff0c\u5373\u53ef\u65e0\u9650\u6b21\u6570\u4fdd\u5b58\u60a8\u7684\u6e38\u620f\u8bb0\u5f55\uff01\u5e76\u8d60\u9001\u94f6\u4e24500\u3002\u6c38\u4e45\u6709\u6548\u3002");
                            } else {
                                AlchemyCanvas.drawNotice(g, "\u5b58\u6863\u4f4d\u7f6e\u4e0d\u591f\u7528\uff1f\u60f3\u8981\u66f4\u591a\u7684\u5b58\u6863\u4f4d\u7f6e\uff1f\u6fc0\u6d3b\u53e6\u59162\u4e2a\u5b58\u6863\u4f4d\u7f6e\u5427\uff01\u5e76\u8d60\u9001\u94f6\u4e24500\u3002\u6c38\u4e45\u6709\u6548\u3002");
                            }
                        }
                    }
                    break;

                case 2:
                    // Builds a single centered line from MainCanvas.volumeLabels[musicVolume], so
                    // musicVolume must stay within the bounds of that array.
                    MainCanvas.drawCenteredText(g, new StringBuffer("\u97f3\u4e50:< ").append(MainCanvas.volumeLabels[MainCanvas.musicVolume]).append(" >").toString(), 150);
                    this.menu.drawSoftKey(g, 171, 244, 0);
                    break;

                case 3:
                    g.drawImage(this.menu.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                    this.menu.drawWordLabel(g, 77, 55, 17);
                    drawDivider(g, 35, 69);
                    this.menu.drawIcon(g, 59, 54, 16);
                    this.menu.drawSoftKey(g, 171, 244, 0);
                    // With helpOpen set, the scrolling text replaces the topic list; otherwise
                    // four topic rows sit between dividers placed 34 pixels apart.
                    if (MainCanvas.helpOpen) {
                        this.drawHelpText(g);
                    } else {
                        drawDivider(g, 35, 103);
                        drawDivider(g, 35, 137);
                        drawDivider(g, 35, 171);
                        drawDivider(g, 35, 205);
                        // Each title is centered on its row at 38 + 34k + 50 minus half the font
                        // height. With a 16-pixel font, the first title lands at y 80 and the
                        // fourth at y 182.
                        MainCanvas.drawCenteredText(g, "[\u64cd\u4f5c\u8bf4\u660e]", 38 - GameMidlet.font.getHeight() / 2 + 50);
                        MainCanvas.drawCenteredText(g, "[\u70bc\u5236\u8bf4\u660e]", 72 - GameMidlet.font.getHeight() / 2 + 50);
                        MainCanvas.drawCenteredText(g, "[\u6218\u6597\u8bf4\u660e]", 106 - GameMidlet.font.getHeight() / 2 + 50);
                        MainCanvas.drawCenteredText(g, "[\u9b42\u517d\u8bf4\u660e]", 140 - GameMidlet.font.getHeight() / 2 + 50);
                        // The highlight image moves 34 pixels per helpTopic, from y 84 for topic 0
                        // to y 186 for topic 3.
                        g.drawImage(this.menu.images[3], 53, 84 + MainCanvas.helpTopic * 34, Graphics.TOP | Graphics.LEFT);
                    }
                    break;

                case 4:
                    g.drawImage(this.menu.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                    this.menu.drawWordLabel(g, 77, 55, 18);
                    drawDivider(g, 35, 69);
                    this.menu.drawIcon(g, 59, 54, 17);
                    this.menu.drawSoftKey(g, 171, 244, 0);
                    MainCanvas.drawAboutBox(g);
                    break;
            }
            return;
        }

        // Main menu list
        this.menu.drawSoftKey(g, 171, 244, 0);
        this.menu.drawSoftKey(g, 40, 244, 3);

        // Each row's label art is cut from images[10] by clipping to a 130 by 19 window and
        // offsetting the image. The x offsets 55, -75 and -205 select columns 0, 130 and 260, and
        // rows 4-6 draw the image 19 pixels higher to select its second band.
        g.setClip(55, 95, 130, 19);
        g.drawImage(this.menu.images[10], 55, 95, Graphics.TOP | Graphics.LEFT);

        g.setClip(55, 117, 130, 19);
        g.drawImage(this.menu.images[10], -75, 117, Graphics.TOP | Graphics.LEFT);

        g.setClip(55, 139, 130, 19);
        g.drawImage(this.menu.images[10], -205, 139, Graphics.TOP | Graphics.LEFT);

        // A 27-pixel patch at x 158 covers the right end of row 3 with the image area that starts
        // at column 230, row 20.
        g.setClip(158, 139, 27, 19);
        g.drawImage(this.menu.images[10], -72, 119, Graphics.TOP | Graphics.LEFT);

        g.setClip(55, 161, 130, 19);
        g.drawImage(this.menu.images[10], 55, 142, Graphics.TOP | Graphics.LEFT);

        g.setClip(55, 183, 130, 19);
        g.drawImage(this.menu.images[10], -75, 164, Graphics.TOP | Graphics.LEFT);

        g.setClip(55, 205, 130, 19);
        g.drawImage(this.menu.images[10], -205, 186, Graphics.TOP | Graphics.LEFT);

        // The second patch covers the right end of row 6 with the image area that starts at column
        // 257, row 158.
        g.setClip(158, 205, 27, 19);
        g.drawImage(this.menu.images[10], -99, 47, Graphics.TOP | Graphics.LEFT);

        // Restores the full-screen clip; without it, the icons, labels and cursor below would be
        // cut to the last patch.
        g.setClip(0, 0, 240, 320);

        this.menu.drawIcon(g, 87, 97, 13);
        this.menu.drawIcon(g, 87, 119, 14);
        this.menu.drawIcon(g, 87, 141, 15);
        this.menu.drawIcon(g, 87, 163, 16);
        this.menu.drawIcon(g, 87, 185, 17);
        this.menu.drawIcon(g, 87, 207, 18);

        this.menu.drawWordLabel(g, 104, 98, 14);
        this.menu.drawWordLabel(g, 104, 120, 15);
        this.menu.drawWordLabel(g, 104, 142, 16);
        this.menu.drawWordLabel(g, 104, 164, 17);
        this.menu.drawWordLabel(g, 104, 186, 18);
        this.menu.drawWordLabel(g, 104, 208, 19);
        // Cursor positions are 22 pixels apart starting at y 100, matching the row spacing above.
        this.menu.drawCursor(g, 65, 100 + this.screenMode * 22);
    }

    /**
     * Draws the help text with auto-scroll, ending in the credits lines.
     *
     * @param g graphics context
     */
    private void drawHelpText(Graphics g) {
        g.setColor(14544639);
        int dx = 0;
        int dy = 0;

        // scrollY falls by MainCanvas.scrollSpeed on each call, moving the text up. It starts at
        // 188, so the first line begins at y 238, near the bottom of the clip window that spans y
        // 76 to 241.
        this.scrollY -= MainCanvas.scrollSpeed;
        g.drawImage(MainCanvas.hintImage, 58, 244, Graphics.TOP | Graphics.LEFT);
        g.setClip(37, 76, 168, 165);

        // Characters from textStart up to textEnd are drawn one by one, wrapping once a line
        // reaches 150 pixels, with lines spaced the font height plus 2 apart.
        for (int i = MainCanvas.textStart; i < MainCanvas.textEnd; ++i) {
            // '*' marks the end of the text. When scrollY + dy has fallen to -35 or less, scrollY
            // resets to 188 and the scroll restarts. The two credit lines are then drawn 30 and 50
            // pixels below the marker's line, and the method returns.
            if (GameMidlet.helpText.charAt(i) == '*') {
                if (this.scrollY + dy <= -35) {
                    this.scrollY = 188;
                }
                g.drawString("<\u661f\u6cb3\u5de5\u4f5c\u5ba4>", 120, 50 + this.scrollY + dy + 30, Graphics.TOP | Graphics.HCENTER);
                g.drawString("<2008\u7248\u6743\u6240\u6709>", 120, 50 + this.scrollY + dy + 50, Graphics.TOP | Graphics.HCENTER);
                return;
            }

            g.drawChar(GameMidlet.helpText.charAt(i), dx + 37, 50 + this.scrollY + dy, Graphics.TOP | Graphics.LEFT);
            dx += GameMidlet.font.charWidth(GameMidlet.helpText.charAt(i));
            if (dx >= 150) {
                dx = 0;
                dy += GameMidlet.font.getHeight() + 2;
            }
        }
        // Reached only when no '*' lies in the range; it restores the full-screen clip.
        g.setClip(0, 0, 240, 320);
    }
}
