import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   private volatile Thread gameThread;
   public GameMIDlet midlet = null;
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final byte fontHeight;
   public static boolean musicOn;
   public int frameDelay = 50;
   public long frameTime;
   public int keyMask = 0;
   public int lastKeyMask = 0;
   public static byte[] okKeys;
   public static byte[] backKeys;
   public static byte[] upKeys;
   public static byte[] leftKeys;
   public static byte[] rightKeys;
   public static byte[] downKeys;
   public static byte[] fireKeys;
   public static final byte[][] keyTable;
   public byte stateCode = 0;
   public byte pendingParam = 0;
   public GameMenuScreen menuScreen = null;
   public GameScreen keyState = null;
   public PlayScreen playScreen = null;
   public SmsSendScreen currentScreen = null;
   public SmsSendScreen previousScreen = null;
   public Font font = null;
   public boolean assetsLoaded = false;
   public Dialog dialog = null;
   public String[] messages = null;
   public String[] helpPageLines = null;
   public String[] aboutPageLines = null;
   public GameImage[] numberSprites = null;
   public GameImage townHouse = null;
   public GameImage townWell = null;
   public GameImage townFlag = null;
   public GameImage townBamboo = null;
   public GameImage townFence0 = null;
   public GameImage townFence1 = null;
   public GameImage[] digitSprites = null;
   public GameImage menuWordImage = null;
   public GameImage cachedImage = null;
   public GameImage blackFade = null;
   public GameImage blackFade2 = null;
   public GameImage levelUpSprite = null;
   public GameImage comboSprite = null;
   public GameImage comboSprite2 = null;
   public GameImage[] timeDigits = null;
   public GameImage overlaySprite = null;
   public GameImage missSprite = null;
   public GameImage invincibleSprite = null;
   public GameImage[] normalDigits = new GameImage[12];
   public GameImage[] plainDigits = new GameImage[11];
   public GameImage[] greenDigits = new GameImage[11];
   public GameImage[] bigDigits = new GameImage[10];
   public GameImage[] comboDigits = new GameImage[10];
   public GameImage doorSprite = null;
   public GameImage uiFrame1 = null;
   public GameImage uiFrame2 = null;
   public GameImage[] buttonSprites = new GameImage[3];
   public GameImage[] buttonSprites2 = new GameImage[3];
   public GameImage[] okCancelSprites = new GameImage[2];
   public GameImage[] stageNameImages = null;
   public GameImage[] stageImages = new GameImage[8];
   public GameImage menuWordSprite = null;
   public String[] menuItems = null;
   public String[] tipTexts = {"M\u1ed9t s\u1ed1 c\u00e1c m\u1eb7t h\u00e0ng trong c\u00e1c c\u1eeda h\u00e0ng ch\u1ec9 m\u1ed9t l\u1ea7n b\u00e1n, tr\u1edf l\u1ea1i th\u00e0nh ph\u1ed1 ch\u00ednh, c\u00e1c c\u1eeda h\u00e0ng s\u1ebd \u0111\u01b0\u1ee3c l\u00e0m m\u1edbi.",
         "Gi\u1ea3 m\u1ea1o c\u00f3 th\u1ec3 gi\u00fap c\u1ea3i thi\u1ec7n s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng c\u1ee7a v\u0169 kh\u00ed, nh\u01b0ng \u0111\u1ec3 t\u0103ng c\u01b0\u1eddng cao h\u01a1n d\u1ec5 b\u1ecb th\u1ea5t b\u1ea1i v\u00e0 thi\u1ec7t h\u1ea1i.",
         "mobilegames.example",
         "M\u1ed7i v\u0169 kh\u00ed s\u1ebd \u0111\u01b0\u1ee3c theo ch\u1ea5t l\u01b0\u1ee3ng c\u1ee7a c\u00e1c k\u1ef9 n\u0103ng kh\u00e1c nhau \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn ng\u1eabu nhi\u00ean.",
         "Thi\u1ebft b\u1ecb \u0111\u01b0\u1ee3c chia th\u00e0nh b\u1ed1n ph\u1ea9m ch\u1ea5t c\u1ee7a m\u00e0u da cam tr\u1eafng, xanh, t\u00edm,.",
         "H\u00e3y nh\u1edb kh\u00f4ng qu\u00ean l\u00e0m nhi\u1ec7m v\u1ee5, v\u00e0 c\u00e1c thi\u1ebft b\u1ecb cao c\u1ea5p hi\u1ebfm ch\u1ec9 th\u00f4ng qua nhi\u1ec7m v\u1ee5.",
         "H\u00e3y th\u1eed v\u1edbi cu\u1ed9c t\u1ea5n c\u00f4ng k\u1ef9 n\u0103ng kh\u00e1c nhau, \u0111\u1ec3 tr\u1ea3i nghi\u1ec7m nh\u1eefng ni\u1ec1m vui \u00fd ngh\u0129a ch\u1ed1ng.",
         "C\u00e1ch t\u1ed1t nh\u1ea5t \u0111\u1ec3 \u0111\u00e1nh b\u1ea1i c\u00e1c k\u1ebb th\u00f9 \u0111\u1ec3 thay th\u1ebf c\u00e1c lo\u1ea1i v\u0169 kh\u00ed ti\u00ean ti\u1ebfn h\u01a1n.",
         "Gi\u00e1 tr\u1ecb may m\u1eafn s\u1ebd \u1ea3nh h\u01b0\u1edfng \u0111\u1ebfn crit, hit, n\u00e9 tr\u00e1nh, gi\u1ea3m t\u1ef7 l\u1ec7 l\u00e0 m\u1ed9t thu\u1ed9c t\u00ednh r\u1ea5t quan tr\u1ecdng.",
         "Kh\u00f4ng \u0111\u1ea7u BOSS, b\u1ea1n s\u1ebd b\u1ecb \u1ea3nh h\u01b0\u1edfng.",
         "T\u1eeb c\u00e1c kho b\u00e1u \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c m\u1ed9t b\u1ed9 \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a c\u00e1c thi\u1ebft b\u1ecb t\u1ed1t nh\u1ea5t, may m\u1eafn l\u00e0 t\u1ea5t c\u1ea3 m\u1ecdi th\u1ee9.",
         "Ch\u1ec9 khi c\u00e1c r\u00e0o c\u1ea3n trong con qu\u00e1i v\u1eadt \u0111\u00e3 \u0111\u01b0\u1ee3c lo\u1ea1i b\u1ecf t\u1ea5t c\u1ea3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c di chuy\u1ec3n v\u1ec1 ph\u00eda tr\u01b0\u1edbc.",
         "C\u00e0ng nhi\u1ec1u \u0111\u1ec3 thu th\u1eadp c\u00e1c thi\u1ebft b\u1ecb v\u00e0 v\u1eadt li\u1ec7u, b\u1edfi v\u00ec r\u1ea5t nhi\u1ec1u nhi\u1ec7m v\u1ee5 v\u1eadt ch\u1ea5t c\u1ea7n nhi\u1ec1u h\u01a1n m\u1ed9t."};
   public final byte[] slotIds;
   public boolean hasShadows = false;
   public boolean running = false;
   public int scrollOffset = 0;
   public int scrollMax = 0;
   public static boolean scrollAtEnd;
   private byte lineHeight = fontHeight;
   public byte weaponSlot = 0;
   public String playerName = null;
   public byte difficulty = 2;
   public boolean hasBonus = false;
   public static byte[] speedTable;
   public static byte[] speedTable2;
   public static byte[] speedTable3;
   public static byte[] buyData;
   public String[] shopNames;
   public static long[] timestamps = new long[1];

   public static byte[] buildKeyTable() {
      byte[] keys = createKeyTable();
      setKeyCode(KEY_NUM0, (byte)0, keys);
      setKeyCode(KEY_NUM1, (byte)1, keys);
      setKeyCode(KEY_NUM2, (byte)2, keys);
      setKeyCode(KEY_NUM3, (byte)3, keys);
      setKeyCode(KEY_NUM4, (byte)4, keys);
      setKeyCode(KEY_NUM5, (byte)5, keys);
      setKeyCode(KEY_NUM6, (byte)6, keys);
      setKeyCode(KEY_NUM7, (byte)7, keys);
      setKeyCode(KEY_NUM8, (byte)8, keys);
      setKeyCode(KEY_NUM9, (byte)9, keys);
      setKeyCode(KEY_STAR, (byte)15, keys);
      setKeyCode(KEY_POUND, (byte)16, keys);
      setKeyCode(-6, (byte)17, keys);
      setKeyCode(-7, (byte)18, keys);
      setKeyCode(-5, (byte)14, keys);
      setKeyCode(-1, (byte)11, keys);
      setKeyCode(-2, (byte)13, keys);
      setKeyCode(-3, (byte)10, keys);
      setKeyCode(-4, (byte)12, keys);
      return keys;
   }

   public static byte[] createKeyTable() {
      byte[] keys = new byte[127];
      for(byte index = 0; index < keys.length; ++index) {
         keys[index] = -1;
      }
      return keys;
   }

   public static void setKeyCode(int keyCode, byte action, byte[] keys) {
      keys[Math.abs(keyCode)] = action;
   }

   public GameCanvas(GameMIDlet midlet) {
      this.setFullScreenMode(true);
      QQSMS sms = new QQSMS(midlet);
      this.readConfig();
      String[] smsInfo = sms.requestSMS(2);
      SmsSendScreen.messagePrefix = "1 141 004 Z600 " + sms.getChannelFirst() + " " + sms.getChannelSecond() + " " + sms.getInterChannel() + " " + sms.getTerm() + " " + sms.getQQ() + " ";
      int feeMode = sms.getFeeMode();
      String[][] feeCodes = new String[4][2];
      if (feeMode == 0) {
         SmsSendScreen.useList = false;
         SmsSendScreen.feeIncluded = false;
      } else if (feeMode == 1) {
         SmsSendScreen.phoneNumber = smsInfo[1];
         speedTable2 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
         SmsSendScreen.useList = true;
         SmsSendScreen.feeIncluded = true;

         for(int index = 0; index < 4; ++index) {
            feeCodes[index] = sms.getDoFeeCode(index + 1, 141);
         }

         speedTable = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
         speedTable2 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
         speedTable3 = new byte[]{4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
      }

      if (SmsSendScreen.useList) {
         SmsSendScreen.phoneNumbers = new String[11];
         SmsSendScreen.phoneNumbers[0] = feeCodes[0][1];
         SmsSendScreen.phoneNumbers[1] = feeCodes[1][1];
         SmsSendScreen.phoneNumbers[2] = feeCodes[2][1];
         SmsSendScreen.phoneNumbers[3] = feeCodes[3][1];
      }

      if (SmsSendScreen.feeIncluded) {
         SmsSendScreen.messages = new String[11];
         SmsSendScreen.messages[0] = feeCodes[0][0];
         SmsSendScreen.messages[1] = feeCodes[1][0];
         SmsSendScreen.messages[2] = feeCodes[2][0];
         SmsSendScreen.messages[3] = feeCodes[3][0];
      }
      this.midlet = midlet;
      this.menuScreen = new GameMenuScreen(this);
      this.keyState = new GameScreen(this);
      this.playScreen = new PlayScreen(this);
      this.currentScreen = this.playScreen;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      if (this.hasShadows) {
         byte[][] shadowLayers = new byte[][]{{0, 1, 5, 3, 4, 6, 7}, {1, 2, 3, 7}};
      }

      GameEngine.musicPlayer = new MidiPlayer("/res/backmenu.mid");
      this.slotIds = new byte[]{0, 18, 3, 5};
      GameEngine.scriptRunner = new ScriptRunner(this);
   }

   public final void loadAssets() {
      this.menuScreen.saveData = GameEngine.accessRecord(true, null, "save");

      for(int index = 0; index < GameStats.unlockedFlags.length; ++index) {
         GameStats.unlockedFlags[index] = true;
      }

      GameEngine.clearSlots();
      this.assetsLoaded = true;
      GameEngine.shadowSheet = new SpriteSheet("shadow");
      GameEngine.itemIconSheet = new SpriteSheet("itemicon");
      GameEngine.menuPanel = new SpriteSheet("th");
      GameEngine.staminaBar = new SpritePlayer();
      GameEngine.staminaBar.setData(GameEngine.menuPanel);
      GameEngine.gameUi = new MenuScreen(this.keyState);
      GameEngine.playerSheet = new SpriteSheet("player");
      GameEngine.weaponSheet = new SpriteSheet("weapon", false);
      GameEngine.weaponSprite = new SpritePlayer();
      GameEngine.weaponSprite.setData(GameEngine.weaponSheet);
      GameEngine.weaponWheelSheet = new SpriteSheet("wc");
      GameEngine.questIconSheet = new SpriteSheet("questicon");
      GameEngine.doorSheet = new SpriteSheet("door");
      GameEngine.questIconSprite = new SpritePlayer();
      GameEngine.questIconSprite.setData(GameEngine.questIconSheet);
      GameEngine.weaponWheel = new SpritePlayer();
      GameEngine.weaponWheel.setData(GameEngine.weaponWheelSheet);
      GameEngine.iconSprite = new SpritePlayer();
      GameEngine.iconSprite.setData(GameEngine.itemIconSheet);
      GameEngine.shadowSprite = new SpritePlayer();
      GameEngine.shadowSprite.setData(GameEngine.shadowSheet);
      GameEngine.bulletSheets[6] = new SpriteSheet("bullet6");
      GameEngine.bulletSheets[0] = new SpriteSheet("bullet0");
      GameEngine.bulletSheets[1] = new SpriteSheet("bullet1");
      GameEngine.bulletSheets[10] = new SpriteSheet("bullet10");
      GameEngine.bulletSheets[13] = new SpriteSheet("bullet13");
      GameEngine.bulletSheets[15] = new SpriteSheet("bullet15");
      GameEngine.bulletSheets[16] = new SpriteSheet("bullet16");
      GameEngine.bulletSheets[12] = new SpriteSheet("bullet12");
      GameEngine.bulletSheets[2] = new SpriteSheet("bullet2");
      GameEngine.bulletSheets[3] = new SpriteSheet("bullet3");
      GameEngine.blastSheets[0] = new SpriteSheet("blast0");
      GameEngine.blastSheets[4] = new SpriteSheet("blast4");
      GameEngine.echoSprite = new SpritePlayer();
      GameEngine.echoSprite.setData(GameEngine.playerSheet);

      int index;
      for(index = 0; index < GameEngine.afterimageParts.length; ++index) {
         GameEngine.afterimageParts[index] = new SpritePlayer();
         GameEngine.afterimageParts[index].setData(GameEngine.playerSheet);
      }

      GameEngine.portrait = new SpritePlayer();
      GameEngine.portrait.setData(GameEngine.blastSheets[0]);
      GameEngine.effectSheets[0] = new SpriteSheet("hurteff");
      GameEngine.effectSprites[0] = new SpritePlayer();
      GameEngine.effectSprites[0].setData(GameEngine.effectSheets[0]);
      GameEngine.effectSheets[1] = new SpriteSheet("eff");
      GameEngine.effectSprites[1] = new SpritePlayer();
      GameEngine.effectSprites[1].setData(GameEngine.effectSheets[1]);
      GameEngine.effectSprites[2] = new SpritePlayer();
      GameEngine.effectSprites[2].setData(GameEngine.bulletSheets[6]);
      GameEngine.effectSprites[2].selectAction(1);
      this.blackFade = GameEngine.loadSprite("black.png");
      this.blackFade2 = GameEngine.loadSprite("black2.png");
      this.levelUpSprite = GameEngine.loadSprite("levelup.png");
      this.comboSprite = GameEngine.loadSprite("combo.png");
      this.comboSprite2 = GameEngine.loadSprite("combo2.png");
      this.uiFrame1 = GameEngine.loadSprite("ui1.png");
      this.uiFrame2 = GameEngine.loadSprite("ui2.png");
      this.digitSprites = new GameImage[10];

      for(index = 0; index < this.digitSprites.length; ++index) {
         this.digitSprites[index] = GameEngine.loadSprite("numsdlv" + index + ".png");
      }

      this.buttonSprites[0] = GameEngine.loadSprite("botton0.png");
      this.buttonSprites[2] = GameEngine.loadSprite("botton2.png");
      this.okCancelSprites[0] = GameEngine.loadSprite("ok.png");
      this.okCancelSprites[1] = GameEngine.loadSprite("cancel.png");

      for(index = 0; index < this.normalDigits.length; ++index) {
         this.normalDigits[index] = GameEngine.loadSprite("numnormal" + index + "" + ".png");
      }

      for(index = 0; index < this.plainDigits.length; ++index) {
         this.plainDigits[index] = GameEngine.loadSprite("num" + index + "" + ".png");
      }

      for(index = 0; index < this.greenDigits.length; ++index) {
         this.greenDigits[index] = GameEngine.loadSprite("numgreen" + index + "" + ".png");
      }

      for(index = 0; index < this.bigDigits.length; ++index) {
         this.bigDigits[index] = GameEngine.loadSprite("numbig" + index + "" + ".png");
      }

      for(index = 0; index < this.comboDigits.length; ++index) {
         this.comboDigits[index] = GameEngine.loadSprite("numcombo" + index + "" + ".png");
      }

      this.missSprite = GameEngine.loadSprite("miss.png");
      this.invincibleSprite = GameEngine.loadSprite("invincibility.png");
   }

   public final void paint(Graphics g) {
      try {
         g.setFont(this.font);
         this.currentScreen.render(g);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         this.lastKeyMask = 0;
      }

   }

   private synchronized void startThread() {
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   public final synchronized void stopThread() {
      this.gameThread = null;
   }

   public final void run() {
      Thread current = Thread.currentThread();

      while(true) {
         while(current == this.gameThread) {
            try {
               ++GameEngine.frameTicks;
               if (GameEngine.frameTicks < 0) {
                  GameEngine.frameTicks = 0;
               }

               this.frameTime = System.currentTimeMillis();
               if (this.isShown()) {
                  this.repaint();
                  this.serviceRepaints();
               }

               this.frameTime = System.currentTimeMillis() - this.frameTime;
               if (this.frameTime < this.frameDelay) {
                  synchronized(this) {
                     this.wait(this.frameDelay - this.frameTime);
                  }
               } else {
                  Thread.yield();
               }
            } catch (Exception ignored) {
               ;
            }
         }

         return;
      }
   }

   public final void setScreen(SmsSendScreen screen, byte state, byte param) {
      this.menuItems = GameEngine.wrapText("M\u1eb9o:  \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0mobilegames.example" + this.tipTexts[GameEngine.randomRange(0, this.tipTexts.length - 1)], 180, this.font, true);
      this.previousScreen = this.currentScreen;
      this.currentScreen = screen;
      this.currentScreen.enterState(state);
      this.pendingParam = param;
   }

   public final void keyPressed(int keyCode) {
      this.pressKey(keyCode, 0);
   }

   public final void keyReleased(int keyCode) {
      this.releaseKey(keyCode, 0);
   }

   public final void pressKey(int keyCode, int table) {
      if (keyCode < 0) {
         keyCode = -keyCode;
      }

      if (keyCode >= keyTable[table].length) {
         return;
      }

      this.keyMask |= 1 << keyTable[table][keyCode];
      this.lastKeyMask = this.keyMask;
   }

   private void releaseKey(int keyCode, int table) {
      if (keyCode < 0) {
         keyCode = -keyCode;
      }

      if (keyCode >= keyTable[table].length) {
         return;
      }

      this.keyMask &= ~(1 << keyTable[table][keyCode]);
   }

   public final void hideNotify() {
      if (this.currentScreen != null) {
         this.currentScreen.resetInput();
      }

      if (this.running) {
         this.running = false;
         this.currentScreen.step();
         this.stopThread();
      }
   }

   public final void showNotify() {
      if (!this.running) {
         this.running = true;
         this.startThread();
      }
   }

   public static void fillArea(Graphics g, int color, int[] rect) {
      if (rect == null) {
         g.setColor(color);
         g.fillRect(0, 0, 240, 320);
      } else {
         g.setColor(color);
         g.fillRect(rect[0], rect[1], rect[2], rect[3]);
      }
   }

   public final void resetGame() {
      for(int index = 0; index < GameStats.unlockedFlags.length; ++index) {
         GameStats.unlockedFlags[index] = true;
      }

      GameEngine.sideStep = 0;
      GameStats.gold = 0;
      if (this.keyState.isLimitReached((byte)5)) {
         GameEngine.mode = 4;
      } else if (this.keyState.isLimitReached((byte)2)) {
         GameEngine.mode = 2;
      } else {
         GameEngine.mode = 1;
      }

      GameStats.baseLuck = 6;
      GameStats.exp = 0;
      GameStats.expToNextLevel = 100;
      GameStats.playerLevel = 1;
      GameStats.baseStrength = 39;
      GameStats.baseVitality = 15;
      GameStats.baseAgility = 9;
      GameEngine.doorInfo = new byte[]{0, 0};
      GameEngine.depotUpgrades = 0;
      GameEngine.gameUi.newGame();
      GameEngine.scriptRunner.reset();
      GameEngine.isShopOpen = false;
      GameEngine.echoRunning = false;
      GameEngine.echoVisible = false;
      GameEngine.weaponTrailOn = false;
      GameEngine.afterimageOn = false;
      GameEngine.isLevelComplete = false;
      GameEngine.quickItemA = -1;
      GameEngine.quickItemB = -1;
      GameEngine.messages = null;
      GameEngine.messages = new BattleEffect[100];
      GameEngine.dialogName = "";
      GameEngine.isPaused = false;
      GameEngine.isMuted = false;
      GameEngine.subMode = 0;
      GameEngine.isDialogPending = false;
      GameEngine.canTalk = false;
      GameEngine.playerStep = 0;
      GameEngine.playerShots = 0;
      GameEngine.idleTicks = 0;
      GameEngine.enemyShots = 0;
      GameEngine.bossTicks = 0;
      GameEngine.shakeOffset = 0;
      GameEngine.screenOffsetY = 0;
      GameEngine.shakeTimer = 0;
      GameEngine.isShakeLocked = false;
      GameEngine.stage = 53;
      GameEngine.entryPoint = 2;
      GameEngine.spawnPhase = 1;
      GameEngine.bulletCursor = 0;
      GameEngine.clearSlots();
      GameEngine.props = null;
      GameEngine.props = new int[30][];
      GameEngine.propCount = 0;
      GameEngine.enemyCounters = null;
      GameEngine.enemyCounters = new int[30][];
      GameEngine.enemyCounterCount = 0;
      GameEngine.visibleEnemyCount = 0;

      for(byte index = 0; index < GameEngine.enemyIndexes.length; ++index) {
         GameEngine.enemyIndexes[index] = -1;
      }

      GameEngine.enemies = null;
      GameEngine.enemies = new Character[50];
      GameEngine.bullets = null;
      GameEngine.bullets = new Projectile[50];
      GameEngine.items = null;
      GameEngine.items = new MessageBox[50];
      GameEngine.shooterCount = 0;
      GameEngine.pendingCount = 0;
      GameEngine.isWaitingInput = false;
      GameEngine.bulletCount = 0;
      GameEngine.activeEnemies = 0;
      GameEngine.shooterCount = 0;
      GameEngine.pendingCount = 0;
      GameEngine.visibleEnemyCount = 0;
      GameEngine.itemCount = 0;
      GameEngine.messageCount = 0;
      GameEngine.hintId = 0;
      GameEngine.isHintShown = false;
      GameEngine.hintTicks = 0;
      GameEngine.expReward = 0;
      GameEngine.isStageChangePending = false;
      GameEngine.player = new Character(60, 450);
   }

   public final void drawScrollList(Graphics g, String[] lines, int top, int height, int rowHeight) {
      int maxOffset;
      if ((maxOffset = lines.length * (rowHeight + 2) - height) < 0) {
         maxOffset = 0;
      }

      if (this.currentScreen.consumeAnyEvent(downKeys)) {
         this.scrollOffset += 5;
         if (this.scrollOffset >= maxOffset) {
            this.scrollOffset = maxOffset;
         }
      } else if (this.currentScreen.consumeAnyEvent(upKeys)) {
         this.scrollOffset -= 5;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      g.setClip(0, top, 240, height);
      int lastLine;
      if ((lastLine = height / rowHeight + 1 + this.scrollOffset / rowHeight) >= lines.length) {
         lastLine = lines.length - 1;
      }

      g.setColor(16777215);

      for(int line = this.scrollOffset / (rowHeight + 2); line <= lastLine; ++line) {
         g.drawString(lines[line], 30, top + line * (rowHeight + 2) - this.scrollOffset, 20);
      }

      if (maxOffset < 0) {
         scrollAtEnd = true;
      } else if (this.scrollOffset >= maxOffset) {
         scrollAtEnd = true;
      } else {
         scrollAtEnd = false;
      }

   }

   public final void drawTextList(Graphics g, String[] lines, int x, int top, int height, int color) {
      this.scrollMax = lines.length * this.lineHeight - height;
      if (this.scrollMax < 0) {
         this.scrollMax = 0;
      }

      if (this.keyState.consumeAnyEvent(downKeys)) {
         this.scrollOffset += 5;
         if (this.scrollOffset > this.scrollMax) {
            this.scrollOffset = this.scrollMax;
         }
      } else if (this.keyState.consumeAnyEvent(upKeys)) {
         this.scrollOffset -= 5;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      g.setClip(0, top, 240, height);
      int lastLine;
      if ((lastLine = height / this.lineHeight + 1 + this.scrollOffset / this.lineHeight) >= lines.length) {
         lastLine = lines.length - 1;
      }

      g.setColor(color);

      for(int line = this.scrollOffset / this.lineHeight; line <= lastLine; ++line) {
         g.drawString(lines[line], x, top + line * this.lineHeight - this.scrollOffset, 20);
      }

      g.setClip(0, 0, 240, 320);
   }

   public final void paintOverlay(Graphics g) {
      if (this.overlaySprite != null) {
         this.overlaySprite.draw(g, 0, 0, 20);
      } else {
         fillArea(g, 0, null);
      }

   }

   // Digit images 0-9 are indexed by character value, index 10 holds the minus sign.
   public static int drawNumber(Graphics g, GameImage[] digits, int value, int x, int y, boolean leftAligned) {
      int digitWidth = digits[0].width;
      char[] chars = String.valueOf(value).toCharArray();
      int index = 0;
      if (leftAligned) {
         if (chars[0] == '-') {
            digits[10].draw(g, x, y, 20);
            x += digitWidth;
            index = 1;
         }

         while(index < chars.length) {
            digits[chars[index] - 48].draw(g, x, y, 20);
            x += digitWidth;
            ++index;
         }
      } else {
         index = chars.length - 1;
         if (chars[0] == '-') {
            while(index > 0) {
               x -= digitWidth;
               digits[chars[index] - 48].draw(g, x, y, 20);
               --index;
            }

            digits[10].draw(g, x - digitWidth, y, 20);
         } else {
            while(index >= 0) {
               x -= digitWidth;
               digits[chars[index] - 48].draw(g, x, y, 20);
               --index;
            }
         }
      }

      return digitWidth * chars.length;
   }

   public static void saveGame() {
      try {
         ByteArrayOutputStream buffer;
         DataOutputStream out;
         (out = new DataOutputStream(buffer = new ByteArrayOutputStream())).writeByte(GameEngine.sideStep);
         out.writeByte(GameEngine.mode);
         out.writeInt(GameEngine.player.hp);
         out.writeInt(GameStats.gold);
         out.writeInt(GameStats.exp);
         out.writeInt(GameStats.expToNextLevel);
         out.writeInt(GameStats.playerLevel);
         out.writeInt(GameStats.baseStrength);
         out.writeInt(GameStats.baseVitality);
         out.writeInt(GameStats.baseAgility);
         out.writeInt(GameStats.baseLuck);

         for(int index = 0; index < GameStats.unlockedFlags.length; ++index) {
            out.writeBoolean(GameStats.unlockedFlags[index]);
         }

         out.writeShort(GameEngine.quickItemB);
         out.writeShort(GameEngine.quickIconB);
         out.writeShort(GameEngine.quickItemA);
         out.writeShort(GameEngine.quickIconA);
         GameEngine.gameUi.save(out);
         ScriptRunner.save(out);
         GameEngine.accessRecord(false, buffer.toByteArray(), "save");
         out.close();
         buffer.close();
      } catch (Exception e) {
         GameEngine.log("save data error");
      }

   }

   public static boolean loadGame() {
      byte[] data;
      if ((data = GameEngine.accessRecord(true, null, "save")) != null) {
         try {
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in;
            GameEngine.sideStep = (in = new DataInputStream(buffer)).readByte();
            GameEngine.mode = in.readByte();
            GameEngine.player.hp = in.readInt();
            GameStats.gold = in.readInt();
            GameStats.exp = in.readInt();
            GameStats.expToNextLevel = in.readInt();
            GameStats.playerLevel = in.readInt();
            GameStats.baseStrength = in.readInt();
            GameStats.baseVitality = in.readInt();
            GameStats.baseAgility = in.readInt();
            GameStats.baseLuck = in.readInt();
            GameStats.computeStats(GameEngine.player);

            for(int index = 0; index < GameStats.unlockedFlags.length; ++index) {
               GameStats.unlockedFlags[index] = in.readBoolean();
            }

            GameEngine.quickItemB = in.readShort();
            GameEngine.quickIconB = in.readShort();
            GameEngine.quickItemA = in.readShort();
            GameEngine.quickIconA = in.readShort();
            GameEngine.gameUi.load(in);
            ScriptRunner.load(in);
            buffer.close();
            in.close();
         } catch (Exception e) {
            GameEngine.log("load data error");
         }

         return true;
      } else {
         return false;
      }
   }

   // The configuration block is packed into the /res/mc.png resource.
   private void readConfig() {
      InputStream resource = GameCanvas.class.getResourceAsStream("/res/mc.png");
      DataInputStream in = new DataInputStream(resource);

      try {
         in.readInt();
         in.readInt();
         in.readInt();
         in.readInt();
         in.readByte();
         this.difficulty = in.readByte();
         byte multiplier = in.readByte();
         musicOn = in.readBoolean();
         int index = 0;

         while(true) {
            if (index >= speedTable2.length) {
               SmsSendScreen.statusText = in.readUTF();
               SmsSendScreen.messagePrefix = in.readUTF();
               SmsSendScreen.phoneNumber = in.readUTF();
               this.playerName = in.readUTF();
               in.readUTF();
               in.readUTF();
               in.readUTF();
               SmsSendScreen.useList = in.readBoolean();
               SmsSendScreen.feeIncluded = in.readBoolean();
               this.hasShadows = in.readBoolean();
               in.readBoolean();
               this.hasBonus = in.readBoolean();
               in.readByte();
               this.shopNames = new String['\u000b'];

               for(index = 0; index < this.shopNames.length; ++index) {
                  this.shopNames[index] = in.readUTF();
               }

               if (SmsSendScreen.useList) {
                  SmsSendScreen.phoneNumbers = new String['\u000b'];

                  for(index = 0; index < SmsSendScreen.phoneNumbers.length; ++index) {
                     SmsSendScreen.phoneNumbers[index] = in.readUTF();
                  }
               }

               if (SmsSendScreen.feeIncluded) {
                  SmsSendScreen.messages = new String['\u000b'];

                  for(index = 0; index < SmsSendScreen.messages.length; ++index) {
                     SmsSendScreen.messages[index] = in.readUTF();
                  }
               }
               break;
            }

            speedTable2[index] *= multiplier;
            ++index;
         }
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("error");
      }

      loadBuyData();
   }

   public static long now() {
      return System.currentTimeMillis();
   }

   public static void saveBuyData() {
      GameEngine.accessRecord(false, buyData, "buydata");
   }

   private static void loadBuyData() {
      byte[] data;
      if ((data = GameEngine.accessRecord(true, (byte[])null, "buydata")) != null) {
         buyData = data;
      }

   }

   static {
      smallFont.stringWidth("Qu\u1ed1c gia");
      fontHeight = (byte)smallFont.getHeight();
      musicOn = false;
      okKeys = new byte[]{5, 17, 14};
      backKeys = new byte[]{18};
      byte[] unusedKeys = new byte[]{18};
      unusedKeys = new byte[]{17};
      upKeys = new byte[]{11, 2};
      leftKeys = new byte[]{10, 4};
      rightKeys = new byte[]{12, 6};
      downKeys = new byte[]{13, 8};
      fireKeys = new byte[]{14, 5};
      keyTable = new byte[][]{buildKeyTable(), buildKeyTable()};
      scrollAtEnd = true;
      speedTable = new byte[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
      speedTable2 = new byte[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1};
      speedTable3 = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
      buyData = new byte[speedTable2.length];
   }
}
