/*
 * Abstract screen that runs a multi-message SMS purchase flow and a loading screen, selected by
 * phase. startSend picks the number and text, saves the current phase in host.stateCode and sets
 * phase -3. render then calls drawScreen every frame, which both draws and reads keys for stage 0
 * (offer), 3 (sending), 1 (partial) and 2 (result). Starting a send launches a worker thread whose
 * run calls sendSms and sets done and success, which stage 3 polls. enterState sets phase -2 for
 * drawLoading, whose worker calls the subclass's loadData.
 */
import bridge.Connector;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public abstract class SmsSendScreen implements Runnable {

    /**
     * Canvas whose key masks, stateCode, weaponSlot, message list and sprites this screen reads
     * and writes.
     */
    public GameCanvas host = null;
    /**
     * Runs this object's run on a separate thread; the phase -2 branch sets it back to null when
     * loading ends.
     */
    public Thread worker = null;
    /**
     * Destination for sendSms; startSend replaces it with phoneNumbers[index] when useList is set.
     */
    public static String phoneNumber = null;
    public static String messagePrefix = null;
    /**
     * Set by startSend and read by the worker in run.
     */
    public static String currentMessage = null;
    public static String statusText = null;
    public static String[] phoneNumbers = null;
    public static String[] messages = null;
    public static boolean useList = false;
    public static boolean feeIncluded = false;
    /**
     * Sub-step of the send flow: 0 offer, 1 partial success, 2 final result, 3 waiting for the
     * worker.
     */
    public byte stage = 0;
    /**
     * done and success are written by the worker thread and polled by drawScreen in stage 3.
     */
    public boolean done = false;
    public boolean success = false;
    /**
     * -3 selects the send flow, -2 the loading screen, and any other value the subclass's
     * drawContent.
     */
    public byte phase;

    public SmsSendScreen(GameCanvas host) {
        this.host = host;
    }

    // Phase -3 sends the SMS in the background, phase -2 loads the next screen's data.
    public void run() {
        switch (phase) {
            case -3:
                done = false;
                success = sendSms(currentMessage);
                // done is raised only after sendSms returns, so stage 3 never reads success before
                // the result is in.
                done = true;
                break;
            case -2:
                // The frame delay drops to 10 while loading and returns to 50 afterwards.
                host.frameDelay = 10;
                loadData(host.stateCode);
                // loadProgress 100 lets drawLoading raise tipIndex by 5 per frame up to 100. The
                // wait loop polls every 10 ms until the bar is full, which takes 20 frames from 0.
                GameEngine.loadProgress = 100;
                synchronized (this) {
                    try {
                        while (GameEngine.tipIndex < 100) {
                            wait(10L);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                host.frameDelay = 50;
                worker = null;
                // tipTimer 2 tells drawLoading to show the prompt and accept okKeys.
                GameEngine.tipTimer = 2;
                return;
            default:
                break;
        }
    }

    public abstract void drawContent(Graphics gr);

    public abstract void step();

    public abstract void handleKey(byte state);

    public abstract void finish(byte state);

    public abstract void loadData(byte stateCode);

    /**
     * Sets phase -2 and zeroes tipTimer, loadProgress and tipIndex, so the next drawLoading starts
     * at case 0 with an empty bar. stateCode is kept in host for loadData and finish.
     */
    public final void enterState(byte stateCode) {
        phase = -2;
        GameEngine.tipTimer = 0;
        host.stateCode = stateCode;
        GameEngine.loadProgress = 0;
        GameEngine.tipIndex = 0;
        phase = -2;
    }

    public void dispatchEvent(byte first, byte second) {
        host.setScreen(this, first, second);
    }

    public final void render(Graphics gr) {
        switch (phase) {
            case -3:
                drawScreen(gr);
                break;
            case -2:
                drawLoading(gr);
                break;
            default:
                drawContent(gr);
                break;
        }
    }

    public final void drawScreen(Graphics gr) {
        gr.setColor(0);
        gr.fillRect(0, 0, 240, 320);
        gr.setColor(16777215);

        // Top of the message list: four text rows plus 20 px above the bottom edge. For example,
        // fontHeight 16 gives 320 - 72 - 20 = 228.
        int listY = 320 - (GameCanvas.fontHeight + 2) * 4 - 20;

        switch (stage) {
            case 0: {
                // After at least one send, it shows the count sent and the count still needed
                // (speedTable minus buyData); otherwise it shows the total, speedTable3 times
                // speedTable.
                if (GameCanvas.buyData[host.weaponSlot] > 0) {
                    gr.drawString("Đã được gửi thành công" + GameCanvas.buyData[host.weaponSlot] + "SMS", 120, 320 - (GameCanvas.fontHeight + 2) * 4, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Cần gửi" + (GameCanvas.speedTable[host.weaponSlot] - GameCanvas.buyData[host.weaponSlot]) + "SMS", 120, 320 - (GameCanvas.fontHeight + 2) * 3, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString(GameCanvas.speedTable3[host.weaponSlot] + "/ (Không bao gồm chi phí thông tin liên lạc)", 120, 320 - (GameCanvas.fontHeight + 2) * 2, Graphics.TOP | Graphics.HCENTER);
                } else if (feeIncluded) {
                    gr.drawString("Chỉ cần các chi phí thông tin" + GameCanvas.speedTable3[host.weaponSlot] * GameCanvas.speedTable[host.weaponSlot] + "Nhân dân tệ", 120, 320 - (GameCanvas.fontHeight + 2) * 4, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Được gửi" + GameCanvas.speedTable[host.weaponSlot] + "SMS", 120, 320 - (GameCanvas.fontHeight + 2) * 3, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString(GameCanvas.speedTable3[host.weaponSlot] + "/ (Không bao gồm chi phí thông tin liên lạc)", 120, 320 - (GameCanvas.fontHeight + 2) * 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                    gr.drawString("Chỉ cần các chi phí thông tin" + GameCanvas.speedTable3[host.weaponSlot] * GameCanvas.speedTable[host.weaponSlot] + "Nhân dân tệ", 120, 320 - (GameCanvas.fontHeight + 2) * 4, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Được gửi" + GameCanvas.speedTable[host.weaponSlot] + "SMS", 120, 320 - (GameCanvas.fontHeight + 2) * 3, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString(GameCanvas.speedTable3[host.weaponSlot] + "/ (Không bao gồm chi phí thông tin liên lạc)", 120, 320 - (GameCanvas.fontHeight + 2) * 2, Graphics.TOP | Graphics.HCENTER);
                }
                if (GameCanvas.musicOn) {
                    gr.drawString(statusText, 120, 320 - (GameCanvas.fontHeight + 2) * 2, Graphics.TOP | Graphics.HCENTER);
                }
                host.drawScrollList(gr, host.messages, 10, listY, GameCanvas.fontHeight);
                GameImage.setClip(gr, 0, 0, 240, 320);
                // The left label and key 17 take effect only once the list is scrolled to its end.
                if (GameCanvas.scrollAtEnd) {
                    gr.drawString("Gửi", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
                }
                gr.drawString("Bi\u0323 hu\u0309y bo\u0309", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
                // consumeEventClear drops all other pending presses, so at most one key is acted
                // on per frame.
                if (consumeEventClear((byte) 17)) {
                    if (!GameCanvas.scrollAtEnd) {
                        return;
                    }
                    // Stage 3 and the cleared done flag are set before the worker starts, so the
                    // waiting frame cannot see a stale result.
                    stage = 3;
                    resetInput();
                    done = false;
                    success = false;
                    worker = new Thread(this);
                    worker.start();
                } else if (consumeEventClear((byte) 18)) {
                    resetInput();
                    done = true;
                    success = false;
                    onResult(host.stateCode, host.weaponSlot, false);
                }
                return;
            }
            case 1: {
                gr.drawString("Gửi thành công", 120, 50, Graphics.TOP | Graphics.HCENTER);
                gr.drawString("Tiếp tục gửi", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
                // Key 17 returns to stage 0 to send the next message.
                if (consumeEventClear((byte) 17)) {
                    stage = 0;
                    resetInput();
                }
                return;
            }
            case 2: {
                // On success, key 18 reports true. On failure, key 17 retries from stage 0 and key
                // 18 reports false.
                if (success) {
                    gr.drawString("Gửi thành công", 120, 50, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Dữ liệu đã được ghi nhận", 120, 70, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Tự lưu tiến bộ trò chơi", 120, 90, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Tiếp tục", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
                    if (consumeEventClear((byte) 18)) {
                        resetInput();
                        onResult(host.stateCode, host.weaponSlot, true);
                    }
                } else {
                    gr.drawString("Không gửi", 120, 50, Graphics.TOP | Graphics.HCENTER);
                    gr.drawString("Gửi lại", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
                    gr.drawString("Bi\u0323 hu\u0309y bo\u0309", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
                    if (consumeEventClear((byte) 17)) {
                        resetInput();
                        stage = 0;
                    } else if (consumeEventClear((byte) 18)) {
                        resetInput();
                        onResult(host.stateCode, host.weaponSlot, false);
                    }
                }
                return;
            }
            case 3: {
                gr.drawString("Gửi ...", 120, 50, Graphics.TOP | Graphics.HCENTER);
                // On success, buyData rises by one. Below speedTable, the flow goes to stage 1 for
                // another message; otherwise it goes to stage 2. For example, with speedTable 3
                // and buyData 2, the count becomes 3 and stage 2 follows. Slots 1 and 3 then reset
                // their count to 0, while slots 0 and 2 keep theirs for the speedTable2 limit
                // check.
                if (done) {
                    if (success) {
                        GameCanvas.buyData[host.weaponSlot]++;
                        if (GameCanvas.buyData[host.weaponSlot] < GameCanvas.speedTable[host.weaponSlot]) {
                            stage = 1;
                        } else {
                            success = true;
                            stage = 2;
                            if (host.weaponSlot == 1 || host.weaponSlot == 3) {
                                GameCanvas.buyData[host.weaponSlot] = 0;
                            }
                        }
                        GameCanvas.saveBuyData();
                    } else {
                        stage = 2;
                        success = false;
                    }
                }
                // Key masks are cleared on every waiting frame, so presses made during a send are
                // discarded.
                resetInput();
                return;
            }
        }
    }

    /**
     * Called with the phase saved by startSend, the slot and whether the purchase completed; this
     * version does nothing.
     */
    public void onResult(byte stateCode, byte slot, boolean sent) {
    }

    /**
     * tipTimer 0 runs once: it loads four sprites, starts the worker, then falls through to draw.
     * 1 draws progress, and 2 (set by the worker) also blinks the prompt until an okKeys press frees
     * the sprites and finishes.
     */
    public final void drawLoading(Graphics gr) {
        switch (GameEngine.tipTimer) {
            case 0: {
                // A pendingParam of -2 skips passing the key to the previous screen.
                if (host.pendingParam != -2 && host.previousScreen != null) {
                    host.previousScreen.handleKey(host.pendingParam);
                }
                host.numberSprites = new GameImage[4];
                for (int i = 0; i < host.numberSprites.length; i++) {
                    host.numberSprites[i] = GameEngine.loadSprite("loading" + i + ".png");
                }
                worker = new Thread(this);
                worker.start();
                GameEngine.tipTimer = 1;
                // falls through to draw the first loading frame
            }
            case 1:
            case 2: {
                host.paintOverlay(gr);
                gr.setColor(16777215);
                host.drawScrollList(gr, host.menuItems, 20, 320, 18);
                // Cycles 0 to 6 dots, adding one every 4 ticks of frameTicks.
                int loadingAnim = (GameEngine.frameTicks / 4) % 7;
                host.numberSprites[2].draw(gr, 160, 285, Graphics.TOP | Graphics.LEFT);
                for (int i = 0; i < loadingAnim; i++) {
                    host.numberSprites[3].draw(gr, 160 + 48 + i * 5, 295, Graphics.TOP | Graphics.LEFT);
                }
                GameEngine.tipIndex += 5;
                if (GameEngine.tipIndex > GameEngine.loadProgress) {
                    GameEngine.tipIndex = GameEngine.loadProgress;
                }
                // tipIndex runs 0 to 100 and maps onto a 227 px bar; for example, 50 gives 113 px.
                int barWidth = GameEngine.tipIndex * 227 / 100;
                host.numberSprites[0].draw(gr, 0, 270, Graphics.TOP | Graphics.LEFT);
                // The clip limits the fill sprite to barWidth; the next setClip restores the full
                // screen.
                gr.setClip(6, 271, barWidth, 6);
                host.numberSprites[1].draw(gr, 6, 271, Graphics.TOP | Graphics.LEFT);
                gr.setClip(0, 0, 240, 320);
                if (GameEngine.tipTimer == 2) {
                    // Blinks the prompt: drawn while bit 1 of frameTicks is 0, so two ticks on
                    // and two off.
                    if (((GameEngine.frameTicks >> 1) % 2) == 0) {
                        GameEngine.drawOutlinedText(gr, GameEngine.getString(10), 120, 319, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 16711680);
                    }
                    if (consumeAnyClear(GameCanvas.okKeys)) {
                        // Sprites are released before finish so the loading images are not kept.
                        host.numberSprites = null;
                        finish(host.stateCode);
                    }
                }
                break;
            }
        }
    }

    /**
     * A press in lastKeyMask counts once and its bit is cleared. A bit in keyMask is reported but
     * left set, so it keeps matching every frame. Either way the key is recorded in lastTarget.
     */
    public final boolean consumeEvent(byte key) {
        if ((((host.lastKeyMask) >>> (key)) & 1) == 1) {
            host.lastKeyMask &= ~(1 << key);
            GameEngine.scriptRunner.lastTarget = key;
            return true;
        }
        if ((((host.keyMask) >>> (key)) & 1) == 1) {
            GameEngine.scriptRunner.lastTarget = key;
            return true;
        }
        return false;
    }

    /**
     * Only lastKeyMask is checked, and a hit wipes the whole mask, dropping any other pending
     * presses.
     */
    public final boolean consumeEventClear(byte key) {
        if ((((host.lastKeyMask) >>> (key)) & 1) == 1) {
            host.lastKeyMask &= ~(1 << key);
            host.lastKeyMask = 0x0;
            GameEngine.scriptRunner.lastTarget = key;
            return true;
        }
        return false;
    }

    /**
     * Keys are tried in array order, checking lastKeyMask before keyMask; the first match wins.
     */
    public final boolean consumeAnyEvent(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            if ((((host.lastKeyMask) >>> (key[i])) & 1) == 1) {
                host.lastKeyMask &= ~(1 << key[i]);
                GameEngine.scriptRunner.lastTarget = key[i];
                return true;
            }
            if ((((host.keyMask) >>> (key[i])) & 1) == 1) {
                GameEngine.scriptRunner.lastTarget = key[i];
                return true;
            }
        }
        return false;
    }

    public final boolean consumeAnyClear(byte[] key) {
        // No pending presses means no match, without scanning the array; an empty array also
        // returns false.
        if (host.lastKeyMask == 0x0) {
            return false;
        }
        for (int i = 0; i < key.length; i++) {
            if ((((host.lastKeyMask) >>> (key[i])) & 1) == 1) {
                host.lastKeyMask &= ~(1 << key[i]);
                host.lastKeyMask = 0x0;
                GameEngine.scriptRunner.lastTarget = key[i];
                return true;
            }
        }
        return false;
    }

    public final void resetInput() {
        host.lastKeyMask = 0;
        host.keyMask = 0;
    }

    /**
     * Opens an SMS connection to phoneNumber, builds a text message with content and sends it. It
     * returns false on IOException or SecurityException, when no connection was opened, or when
     * close fails.
     */
    public static boolean sendSms(String content) {
        boolean sent = true;
        MessageConnection smsconn = null;
        try {
            String destination = "sms://" + phoneNumber;
            System.out.println(destination);
            System.out.println(content);
            smsconn = (MessageConnection) Connector.open(destination);
            TextMessage sms = null;
            sms = (TextMessage) smsconn.newMessage("text");
            sms.setAddress(destination);
            sms.setPayloadText(content);
            smsconn.send(sms);
        } catch (IOException e) {
            sent = false;
        } catch (SecurityException e) {
            sent = false;
        }
        // Close runs after the try block whether or not the send succeeded; a null connection
        // means opening failed.
        if (smsconn != null) {
            try {
                smsconn.close();
            } catch (Exception e) {
                System.out.println("smsconn.close() error!!!");
                sent = false;
            }
        } else {
            sent = false;
        }
        return sent;
    }

    /**
     * Prepares a send for slot index. It refuses, returning false, when slot 0 or 2 has reached
     * speedTable2. Otherwise the text is the stored message when feeIncluded is set, or prefix,
     * saveCode and " 0" plus index + 1; for example, index 1 gives " 02". It wraps
     * shopNames[index] to 180 px for the list and switches to phase -3, stage 0.
     */
    public final boolean startSend(byte index, String saveCode) {
        if ((index == 0 || index == 2) && GameCanvas.buyData[index] >= GameCanvas.speedTable2[index]) {
            return false;
        }
        if (useList) {
            phoneNumber = phoneNumbers[index];
        }
        if (feeIncluded) {
            currentMessage = messages[index];
        } else {
            currentMessage = messagePrefix + saveCode + " 0" + (index + 1) + " Z600";
        }
        host.scrollOffset = 0;
        host.messages = GameEngine.wrapText(
                host.shopNames[index],
                180,
                host.font,
                true
        );
        // The phase before the send is saved here, so onResult later receives it as stateCode.
        host.stateCode = phase;
        phase = -3;
        stage = 0;
        host.weaponSlot = index;
        return true;
    }

    /**
     * Same limit test as startSend, for callers that only need to ask.
     */
    public final boolean isLimitReached(byte index) {
        return (index == 0 || index == 2) && GameCanvas.buyData[index] >= GameCanvas.speedTable2[index];
    }

}
