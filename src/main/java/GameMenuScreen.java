import javax.microedition.lcdui.Graphics;

/**
 * Menu screen with several phases. Phase 1 is the main menu, 3 is sound, 4 and 5 are text lists, 6
 * is the exit or game-center prompt, 7 is a press-OK prompt and 8 is the links screen.
 */
public final class GameMenuScreen extends SmsSendScreen {

    // ===== Cursor/navigation state =====
    public byte selectedIndex = 0;   // menu index: 0..6
    /* Sub-state of the menu:
     *  0: main menu
     *  1: confirmation prompt shown when New game is selected
     *  2: "no save" info
     */
    public byte subState = 0;
    public byte choice = 0;     // 0=Cancel, 1=Confirm
    public byte frame = 0;      // animation frame (0..3)

    // ===== Settings/data =====
    public byte[] saveData = null; // non-null if a save record exists

    // ===== Misc =====
    public int showGameCenter = 0;
    /**
     * Field initializers run after super(host) returns, so host.midlet is read only after the
     * superclass constructor has finished.
     */
    public String gameCenterUrl =
        host.midlet.getAppProperty("GameCenterUrl");
    /**
     * Both entries hold the same property value. Index 0 is opened from drawExitPrompt and index 1
     * from drawLinksScreen.
     */
    public final String[] urls = {
        gameCenterUrl, // game center
        gameCenterUrl  // more games
    };
    

    public GameMenuScreen(GameCanvas host) {
        super(host);
    }

    public final void finish(byte next) {
		// Returning to phase 1 resumes the menu music only when GameEngine.soundOn is
		// set; drawSoundMenu toggles that flag. Every other phase stops the music.
		switch (next) {
		case 1:
			if (GameEngine.soundOn)
				GameEngine.musicPlayer.play(true);
			break;
		default:
			GameEngine.musicPlayer.stop();
		}
		super.phase = next;
		// Pending key events are cleared so the key that caused the switch is not handled again by
		// the new phase.
		resetInput();

    switch (next) {
        // Phases 4 and 5 share host.scrollOffset, so each list opens at offset 0.
        case 4:
        case 5:
            host.scrollOffset = 0;
            break;
    }
}

    public final void drawContent(Graphics g) {
        // While isInterrupted is set, this overlay replaces every phase. step() sets it, and any held
        // key clears it and restarts the music if it is enabled.
        if (GameEngine.isInterrupted) {
            GameCanvas.fillArea(g, 0x6C2D03, null);
            g.setColor(0xFFFFFF);
            GameEngine.drawOutlinedText(g, "Nhấn phím bất kỳ để tiếp tục", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
            if (host.keyMask != 0) {
                GameEngine.isInterrupted = false;
                if (GameEngine.soundOn)
                    GameEngine.musicPlayer.play(true);
            }
        } else {
            // Phase 2 and unknown phases draw nothing.
            switch (super.phase) {
                case 1:
                    drawMainMenu(g);
                    break;
                case 3:
                    drawSoundMenu(g);
                    break;
                case 4:
                case 5:
                    drawTextPage(g);
                    break;
                case 6:
                    drawExitPrompt(g);
                    break;
                case 7:
                    drawConfirmPrompt(g);
                    break;
                case 8:
                    drawLinksScreen(g);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawConfirmPrompt(Graphics g) {
        GameCanvas.fillArea(g, 0x000000, null);
        GameEngine.drawOutlinedText(g, "Click vào OK để tiếp tục", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
        // Phase 7 waits for the okKeys key and then returns to the main menu.
        if (consumeAnyClear(GameCanvas.okKeys))
            finish((byte) 1);
    }

    // ===== Main menu asset loading =====
    public final void loadData(byte stage) {
        switch (stage) {
            case 1:

                // Shared assets are loaded only on the first visit.
                if (!host.assetsLoaded) host.loadAssets();

                // A new player is created each time stage 1 loads. finish() and
                // activateSelection() stop it when leaving the menu.
                GameEngine.musicPlayer = new MidiPlayer("/res/backmenu.mid");

                GameEngine.loadSprite("last.png");

                host.overlaySprite = GameEngine.loadSpriteScaled("menu.png", 30);
                host.menuWordSprite   = GameEngine.loadSprite("menuword.png");
                host.doorSprite    = GameEngine.loadSprite("door.png");
                GameEngine.gameUi.yesNoBack = GameEngine.loadSprite("pyesnoback.png");
                GameEngine.gameUi.wordYes = GameEngine.loadSprite("pwordshi.png");
                GameEngine.gameUi.wordNo = GameEngine.loadSprite("pwordfou.png");
                GameEngine.gameUi.selectIcon = GameEngine.loadSprite("pselect.png");
                GameEngine.gameUi.background = GameEngine.loadSprite("pbackground.png");

                // The cursor starts on index 1 when a save record exists, otherwise on index 0.
                saveData = GameEngine.accessRecord(true, null, "save");
                if (saveData == null) selectedIndex = 0;
                else selectedIndex = 1;
                subState = 0;
                choice = 0;

                // Wrapped text is cached on host at width 131, so it is built only once and reused
                // by phases 4 and 5.
                if (host.helpPageLines == null) {
                    host.helpPageLines = GameEngine.wrapText(GameEngine.getString(17), 131, host.font, true);
                }
                    

                if (host.aboutPageLines == null) {
                    host.aboutPageLines = GameEngine.wrapText(host.playerName, 131, host.font, true);
                }
                    

                break;
            default:
                break;
        }
    }

    public final void handleKey(byte event) {
        switch (event) {
            // Event -1 drops the menu sprite references. System.gc() below runs for every event.
            case -1:
                host.overlaySprite = null;
                host.menuWordSprite = null;
                host.doorSprite = null;
                GameEngine.gameUi.yesNoBack = null;
                GameEngine.gameUi.wordYes = null;
                GameEngine.gameUi.wordNo = null;
                GameEngine.gameUi.selectIcon = null;
                GameEngine.gameUi.background = null;
                break;
            default:
                break;
        }
        System.gc();
    }

    public final void step() {
        if (host.currentScreen == host.menuScreen) {
            GameEngine.isInterrupted = true;
            GameEngine.musicPlayer.stop();
        }
    }

    // ====== DRAW: main menu panel ======
    private void drawMenuPanel(Graphics g) {
        // title
        host.overlaySprite.draw(g, 120, 0, Graphics.HCENTER | Graphics.TOP);
        // Each menu entry is a 72x20 row of menuword.png, taken from y = selectedIndex * 20. Index
        // 6 reads y 120..139, so the image must be at least 140 px tall.
        host.menuWordSprite.drawRegion(g, 88, 253, 0, selectedIndex * 20, 72, 20, 0);

        // This reads GameEngine.frameTicks, not this screen's field. Folding mod 7 gives
        // 0,1,2,3,2,1,0, so the two door sprites sway by up to 3 px. Example: 5 % 7 = 5, then 6 -
        // 5 = 1.
        int sway = GameEngine.frameTicks % 7;
        if (sway > 3) sway = 6 - sway;

        // The left door is drawn with transform 2 and the right one without, and they move in
        // opposite directions.
        host.doorSprite.drawRegion(g, 10 - sway, 255, 0, 0, 29, 19, 2);
        host.doorSprite.draw(g, 200 + sway, 255, Graphics.LEFT | Graphics.TOP);

        if (subState == 1) {
            GameEngine.gameUi.yesNoBack.draw(g, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xFFFFFF);

            g.drawString("Có sản phẩm nào các kho lưu trữ", 120, 134, Graphics.HCENTER | Graphics.TOP);

            int cursorX;
            // Choice 0 places the cursor over the right word (x 158) and choice 1 over the left
            // word (x 83). This matches handleMenuInput, where leftKeys sets 1 and rightKeys sets 0.
            if (choice == 0) {
                cursorX = 158;
            } else {
                cursorX = 83;
            }

            GameEngine.gameUi.wordYes.draw(g,  83, 170, Graphics.HCENTER | Graphics.VCENTER);
            GameEngine.gameUi.wordNo.draw(g, 158, 170, Graphics.HCENTER | Graphics.VCENTER);
            // Minus 12 centres the 24 px cursor on cursorX. The frame advances to 3 and then holds
            // until a key resets it to 0.
            GameEngine.gameUi.selectIcon.drawRegion(g, cursorX - 12, 160, 0, frame * 24, 24, 24, 0);

            if (frame < 3) frame++;

        } else if (subState == 2) {
            GameEngine.gameUi.yesNoBack.draw(g, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xFFFFFF);
            g.drawString("Không có lưu trữ", 120, 145, Graphics.HCENTER | Graphics.TOP);

            
        }
    }
    


    // ====== PHASE: text list pages (phases 4 and 5) ======
    private void drawTextPage(Graphics g) {
        host.paintOverlay(g);
        GameEngine.gameUi.background.draw(g, 35, 60, 20);
        String[] list = null;

        // Phase 5 shows aboutPageLines and phase 4 shows helpPageLines.
        if (super.phase == 5) {
            list = host.aboutPageLines;
        } else {
            list = host.helpPageLines;
        }
        
        host.drawTextList(g, list, 55, 70, 181, 0xFFFFFF);
        
        // The full 240x320 clip is restored before the soft-key sprite is drawn.
        GameImage.setClip(g, 0, 0, 240, 320);

        host.okCancelSprites[1].draw(g, 234, 318, Graphics.BOTTOM | Graphics.RIGHT);
        
        if (consumeAnyEvent(GameCanvas.backKeys))
            finish((byte) 1);
    }

    // ====== PHASE: Sound menu ======
    private void drawSoundMenu(Graphics g) {
        host.paintOverlay(g);
        GameEngine.gameUi.background.draw(g, 35, 60, 20);

        GameEngine.drawOutlinedText(g, "Âm thanh", 120, 125, Graphics.HCENTER | Graphics.TOP, 0x00FFFF, 0x0000FF);
        // The highlighted colour follows GameEngine.soundOn: the left option when it is
        // true, the right one when false.
        int onColor = GameEngine.soundOn? 0x00FFFF : 0xFFFFFF, offColor = GameEngine.soundOn? 0xFFFFFF : 0x00FFFF;
        
        GameEngine.drawOutlinedText(g, "M\u01a1\u0309", 95, 190, Graphics.HCENTER | Graphics.TOP, onColor, 0xFF);
        GameEngine.drawOutlinedText(g, "Đóng", 145, 190, Graphics.HCENTER | Graphics.TOP, offColor, 0xFF);

        host.okCancelSprites[1].draw(g, 234, 318, Graphics.BOTTOM | Graphics.RIGHT);

        if (consumeAnyEvent(GameCanvas.backKeys)) {
            // This returns before resetInput because finish() already clears input.
            finish((byte) 1); return;
        } else {
            if (consumeAnyEvent(GameCanvas.leftKeys)) {
                GameEngine.soundOn = true;
                
            } else if (consumeAnyEvent(GameCanvas.rightKeys)) {
                GameEngine.soundOn = false;
            }
            
        }

        // Unused keys are dropped each frame so they do not queue up.
        resetInput();
    }

 


    // ====== ACTION: activate selection ======
    private void activateSelection() {
        switch (selectedIndex) {
            case 0: // NEW GAME
                host.resetGame();
                host.scrollOffset = 0;
                // Stage 1 starts a new game. Continue below uses stage 53 after loading the save.
                GameEngine.stage = 1; // begin new game
                GameEngine.musicPlayer.stop();
                host.setScreen(host.keyState, (byte) 1, (byte) -1);
                return;
            case 1: // CONTINUE (if save exists)
                // With no save record, index 1 does nothing here. handleMenuInput shows the
                // no-save notice instead.
                if (saveData != null) {
                    host.resetGame();
                    GameCanvas.loadGame();
                    GameStats.computeStats(GameEngine.player);
                    GameEngine.stage = 53;
                    resetInput();
                    GameEngine.musicPlayer.stop();
                    host.setScreen(host.keyState, (byte) 1, (byte) -1);
                    return;
                }
                break;
            case 2: // SOUND
                finish((byte) 3);
                return;
            case 3:
                finish((byte) 4);
                return;
            case 4:
                finish((byte) 5);
                return;
            case 5: // GAME CENTER
                // This must be set before phase 6 is entered, because drawExitPrompt picks its text
                // and its backKeys action from it.
                showGameCenter = 1;
                finish((byte) 6);
                return;
            case 6:
                host.stopThread();
                host.midlet.quit();
                return;
            default:
                break;
        }
    }

    private void drawExitPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (showGameCenter == 0) {
            GameEngine.drawOutlinedText(g, "Thừa nhận rằng rút", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
        } else {
            g.setColor(0xFF0000);
            GameEngine.drawOutlinedText(g, "Để lại các trò chơi.", 120, 150, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
            GameEngine.drawOutlinedText(g, "Trung tâm game QQ", 120, 170, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
            GameEngine.drawOutlinedText(g, "Bạn có muốn vào không?", 120, 190, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
            
        }
        GameEngine.drawOutlinedText(g, GameEngine.getString(13), 2, 315, Graphics.LEFT | Graphics.BOTTOM, 0xFFFFFF, 0x0C9923);
        GameEngine.drawOutlinedText(g, GameEngine.getString(12), 238, 315, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 0xFF0000);
        
        // okKeys always returns to the menu. backKeys goes to phase 8 when showGameCenter is 0,
        // otherwise it opens urls[0] and quits.
        if (consumeAnyClear(GameCanvas.okKeys)) {
            finish((byte) 1);
            return;
        }
        if (consumeAnyClear(GameCanvas.backKeys)) {
            
            if (showGameCenter == 0) {
                finish((byte) 8);
            } else {
                openUrl(urls[0]); // game center
                host.midlet.quit();
            }
            return;
        }
        
    }

    // ====== PHASE 8: links screen ======
    private void drawLinksScreen(Graphics g) {
        // Input is handled before drawing, so a frame that quits draws nothing.
        if (consumeAnyClear(GameCanvas.okKeys)) {
            openUrl(urls[1]); // more games
            host.midlet.quit();
            return;
        }
        if (consumeAnyClear(GameCanvas.backKeys)) {
            host.stopThread();
            host.midlet.quit();
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        GameEngine.drawOutlinedText(g, "Các trò chơi thú vị hơn", 120, 140, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
        GameEngine.drawOutlinedText(g, "Tốt nhất trong các kênh trò chơi", 120, 160, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
        GameEngine.drawOutlinedText(g, "wap.gamechannel.example", 120, 180, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x0235E8);
            
        GameEngine.drawOutlinedText(g, "Xác nhận", 2,      315, Graphics.LEFT  | Graphics.BOTTOM, 0xFFFFFF, 0xFF0000);
        GameEngine.drawOutlinedText(g, "Thoa\u0301t", 238, 315, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFFFF, 0x0C9923);
    }

    /**
     * Returns true only when platformRequest does, which MIDP uses to say the MIDlet must exit
     * first. Any exception yields false. Callers quit either way.
     */
    private boolean openUrl(String url) {
        try {
            System.out.println(url);
            if (host.midlet.platformRequest(url)) {
                return true;
            }
        } catch (Exception ignore) {}
        return false;
    }

    private boolean handleMenuInput() {
        // With no key down the method returns before resetInput.
        if (host.lastKeyMask == 0) return false;

        switch (subState) {
            case 0: { // MAIN MENU
                if (consumeAnyEvent(GameCanvas.okKeys)) {

                    // New game goes through the confirmation prompt (subState 1). Continue without
                    // a save shows subState 2.
                    if (selectedIndex == 0) {
                        subState = 1;
                    } else if (selectedIndex == 1) {
                        if (saveData == null) {
                            // show "no save" message
                            subState = 2;
                        } else {
                            activateSelection(); // continue game
                        }
                    } else {
                        // Switching to other menus
                        activateSelection();
                    }
                        

                } else if (consumeAnyEvent(GameCanvas.leftKeys)) { // LEFT
                        // Left and right wrap the cursor within 0..6.
                        selectedIndex--;
                    if (selectedIndex < 0)
                        selectedIndex = 6;


                } else if (consumeAnyEvent(GameCanvas.rightKeys)) { // RIGHT
                    selectedIndex++;
                    if (selectedIndex > 6)
                        selectedIndex = 0;
                }
            } break;

            case 1: { // CONFIRMATION (OK/CANCEL)
                // Left selects choice 1 and right selects choice 0. Every key here resets frame so
                // the cursor animation replays.
                if (consumeAnyClear(GameCanvas.leftKeys)) { // LEFT
                    frame = 0;
                    choice = 1;

                } else if (consumeAnyClear(GameCanvas.rightKeys)) { // RIGHT
                    frame = 0;
                    choice = 0;

                }  else if (consumeAnyClear(GameCanvas.okKeys)) { // SELECT
                    frame = 0;
                    if (choice == 0) {
                        subState = 0; // cancel -> back to main
                    } else {
                        activateSelection();
                    }

                } else if (consumeAnyClear(GameCanvas.backKeys)) {
                    // backKeys cancels, like choosing 0.
                    choice = frame = 0;
                    subState = 0;
                }
            } break;

            case 2: { // NO SAVE INFO — any key returns
                if (host.lastKeyMask != 0)
                    subState = 0;
            } break;

            default:
                break;
        }

        // Input is cleared once per handled frame so a single press acts once.
        resetInput();
        // Always false, so drawMainMenu always draws the panel after handling input.
        return false;
    }

    // ====== DRAW (menu) ======
    private void drawMainMenu(Graphics g) {
       
        if (!handleMenuInput()) {
            drawMenuPanel(g);
        }
    }
   
}
