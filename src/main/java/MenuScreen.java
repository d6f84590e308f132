/*
 * Runs the in-game menus: a tab view with player info, equipment and bag, and accepted quests,
 * plus the NPC menu and the shop, forge, depot, NPC quest list and quest detail pages that the NPC
 * menu opens. render is called each frame. It first applies any finished action, then draws the
 * page picked by mode and the popup picked by subState, and those methods also read the keys
 * through host. Items live in four BatchGrid instances, and the cursor is the triple gridIndex,
 * subIndex and cursor. An item action builds up in actionState over several popups (choose action,
 * pick slot or count, confirm), and applyAction then changes grids, gold and quest item counts.
 * loadImages must run before render draws anything, and load must read what save writes, in the
 * same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

	/**
	 * Quest data loaded from /res/script.qsc in the constructor. Lookups go through static
	 * QuestScript methods, while this instance handles claiming, submitting, abandoning, reset and
	 * load.
	 */
	public QuestScript script;

	private GameImage tabOn;

	private GameImage tabOff;

	private GameImage infoBack;

	private GameImage infoLevel;

	private GameImage infoFace;

	private GameImage infoBackBar;

	private GameImage infoCloud;

	private GameImage lifeBar;

	private GameImage wordStatement;

	private GameImage wordExperience;

	/**
	 * Digit images 0 to 9 for the six attribute values on the info tab.
	 */
	public GameImage propertyNums[];

	/**
	 * Digit images 0 to 9 for the player level on the info tab.
	 */
	public GameImage levelNums[];

	private GameImage equipBack;

	private GameImage questBack;

	private GameImage npcMenuBack;

	private GameImage smithingBack;

	public GameImage translucentBack;

	public GameImage backCorner;

	public GameImage background;

	private GameImage back;

	private GameImage rect;

	private GameImage scrollBar;

	private GameImage scrollBall;

	public GameImage stateIcon;

	private GameImage moneyIcon;

	public GameImage yesNoBack;

	private GameImage menuBack;

	private GameImage countBack;

	public GameImage countArrow;

	public GameImage selectIcon;

	private GameImage wordState;

	private GameImage wordBag;

	private GameImage wordQuest;

	private GameImage wordForge;

	private GameImage wordShop;

	private GameImage wordDepot;

	private GameImage wordTrade;

	private GameImage wordRepairAll;

	private GameImage wordDepotAdd;

	private GameImage wordSave;

	public GameImage wordYes;

	public GameImage wordNo;

	/**
	 * Thirteen popup labels indexed by action id. wordMenus[n] labels the entry that starts
	 * applyAction case n.
	 */
	private GameImage wordMenus[];

	private GameImage wordStarKey;

	private GameImage wordPoundKey;

	/**
	 * Eleven images: digits 0 to 9, plus index 10, which is drawn between a used count and a
	 * capacity.
	 */
	public GameImage moneyDigits[];

	/**
	 * Digit images for the number shown in the count picker.
	 */
	private GameImage yDigits[];

	/**
	 * Player figure drawn in the equipment panel. loadImages sets it up with playerSheet and
	 * action 43.
	 */
	private SpritePlayer dialogView;

	// Offsets of the equipment slots inside the equipment panel
	private static final short equipSlotOffsets[][] = {
			{
				99, 53
			}, {
				138, 33
			}, {
				138, 56
			}, {
				99, 13
			}, {
				10, 13
			}, {
				10, 52
			}, {
				138, 10
			}
	};

	// actionState entries that have to be filled before an action is applied
	private static final byte requiredSlots[][] = {
			{
				0
			}, {
				0, 1
			}, {
				0, 2
			}, {
				0, 3, 2
			}, {
				0, 3, 2
			}, {
				0
			}, {
				0, 2
			}, {
				0, 1
			}, {
				0, 2
			}, {
				0, 1, 3
			}, {
				0
			}, {
				0
			},
			{
				0
			}, {
				0, 2
			}, {
				0, 2
			}, {
				0, 2
			}
	};

	/**
	 * Owning screen, used for key reads and input resets. host.host supplies the shared digit
	 * images, the text list and its scroll, and the last key mask.
	 */
	private GameScreen host;

	public BatchGrid bagGrid;

	public BatchGrid equipGrid;

	public BatchGrid smithGrid;

	public BatchGrid depotGrid;

	/**
	 * Indexed by gridIndex and by the first entry of every neighbour array: 0 bag, 1 equipment, 2
	 * shop stock, 3 depot.
	 */
	private BatchGrid grids[];

	/**
	 * currentGrid, currentSlots and selectedItem are recomputed from gridIndex, subIndex and
	 * cursor at each render, after applyAction, and every page and popup method reads them in that
	 * frame.
	 */
	public BatchGrid currentGrid;

	public Batch currentSlots;

	/**
	 * Item under the cursor, or null for an empty slot. The popups and applyAction act on it.
	 */
	public Skill selectedItem;

	/**
	 * Screen position of the grid cursor. The page methods set it, and the item and quick-key
	 * popups are placed next to it.
	 */
	private int slotX;

	private int slotY;

	/**
	 * Question text for renderConfirm, set through showConfirm.
	 */
	private String prompt;

	private String dialogText;

	/**
	 * Wrapped description lines for the item info popup, built when setSubMode opens subState 4.
	 */
	private String itemInfoLines[];

	/**
	 * Wrapped text of the quest detail page (mode 6) or abandon page (mode 7), built by enterMode.
	 */
	private String questDetailLines[];

	/**
	 * Pending action. [0] is the action id, [1] a target (equipment batch, quick-key slot, or for
	 * a move 0 to stack and 1 to swap), [2] the confirm answer and [3] a count. -1 marks an unset
	 * entry, and requiredSlots lists the entries each id needs before applyAction runs it.
	 */
	private short actionState[] = {
			-1, -1, -1, -1
	};

	/**
	 * Source batch and slot of a move (action 9). They are stored when the move is chosen and read
	 * when OK is pressed on the target slot.
	 */
	private Batch pendingSlots;

	private short pendingIndex;

	/**
	 * Repair-all price, summed when the NPC option is picked and charged by action 13, so the
	 * price shown in the confirm is the one paid.
	 */
	private int totalCost;

	/**
	 * Frames the message popup has been open.
	 */
	private short tickCounter;

	public byte pressCounters[] = {
			0, 0
	};

	/**
	 * Row and column of cursor in currentSlots. The page methods recompute them before handleInput
	 * reads them.
	 */
	private short selRow;

	private byte selCol;

	/**
	 * gridIndex picks the grid in grids, subIndex the batch in that grid and cursor the slot in
	 * that batch.
	 */
	private byte gridIndex;

	public byte subIndex;

	public short cursor;

	/**
	 * Row in the item popup, an index into currentGrid.positions.
	 */
	private byte actionCursor;

	/**
	 * Selected tab on the tab view: 0 info, 1 bag, 2 quests.
	 */
	private byte menuCursor;

	/**
	 * Weapon slot 0, 1 or 2 in the equipment slot picker.
	 */
	private byte slotCursor;

	/**
	 * 1 selects the left confirm option and 0 the right one. It goes back to 0 each time the popup
	 * opens or closes.
	 */
	private byte confirmCursor;

	/**
	 * Count picker value, kept between 1 and maxCount and set back to 1 after each use.
	 */
	private int countValue;

	/**
	 * 0 or 1. The quick-key picker writes it to actionState[1] for action 7.
	 */
	private byte quickKeyCursor;

	/**
	 * Row in the NPC menu, an index into talkTarget.flags.
	 */
	private byte npcMenuCursor;

	/**
	 * Position in the NPC quest list (QuestScript list 0), used by modes 3 and 6.
	 */
	private byte selTask;

	/**
	 * Position in the accepted quest list (list 1), used by the quest tab, mode 7 and action 14.
	 */
	private byte taskIndex;

	/**
	 * Upper bound of the count picker, capped at 99 by showMaxCount.
	 */
	private int maxCount;

	/**
	 * On the tab view, true once OK has moved input from the tab bar into the bag or quest tab.
	 */
	private boolean inDetail;

	/**
	 * Set when the menu should close. enterMode clears it, and the methods here never read it.
	 */
	public boolean exitRequested;

	/**
	 * First visible row of the quest tab list or of the NPC quest list.
	 */
	private int scrollOffset;

	/**
	 * Page drawn by render. subState picks the popup drawn over it, with 0 for none.
	 */
	private byte mode;

	private byte subState;

	public MenuScreen(GameScreen gamescreen) {
		script = null;
		tabOn = null;
		tabOff = null;
		infoBack = null;
		infoLevel = null;
		infoFace = null;
		infoBackBar = null;
		infoCloud = null;
		lifeBar = null;
		wordStatement = null;
		wordExperience = null;
		propertyNums = null;
		levelNums = null;
		equipBack = null;
		questBack = null;
		npcMenuBack = null;
		smithingBack = null;
		translucentBack = null;
		backCorner = null;
		background = null;
		back = null;
		rect = null;
		scrollBar = null;
		scrollBall = null;
		stateIcon = null;
		moneyIcon = null;
		yesNoBack = null;
		menuBack = null;
		countBack = null;
		countArrow = null;
		selectIcon = null;
		wordState = null;
		wordBag = null;
		wordQuest = null;
		wordForge = null;
		wordShop = null;
		wordDepot = null;
		wordTrade = null;
		wordRepairAll = null;
		wordDepotAdd = null;
		wordSave = null;
		wordYes = null;
		wordNo = null;
		wordMenus = null;
		wordStarKey = null;
		wordPoundKey = null;
		moneyDigits = null;
		yDigits = null;
		dialogView = null;
		host = null;
		bagGrid = null;
		equipGrid = null;
		smithGrid = null;
		depotGrid = null;
		grids = null;
		currentGrid = null;
		currentSlots = null;
		selectedItem = null;
		slotX = 0;
		slotY = 0;
		prompt = null;
		dialogText = null;
		itemInfoLines = null;
		questDetailLines = null;
		actionState = (new short[] {
				-1, -1, -1, -1
		});
		pendingSlots = null;
		pendingIndex = 0;
		totalCost = 0;
		tickCounter = 0;
		pressCounters = (new byte[] {
				0, 0
		});
		selRow = 0;
		selCol = 0;
		gridIndex = 0;
		subIndex = 0;
		cursor = 0;
		actionCursor = 0;
		menuCursor = 0;
		slotCursor = 0;
		confirmCursor = 0;
		countValue = 1;
		quickKeyCursor = 0;
		npcMenuCursor = 0;
		selTask = 0;
		taskIndex = 0;
		maxCount = 0;
		inDetail = false;
		exitRequested = false;
		scrollOffset = 0;
		mode = 0;
		subState = 0;
		// The quest script is created once, with the menu.
		script = new QuestScript(
				"/res/script.qsc", 1, 156);
		host = gamescreen;
		// The bag, shop stock and depot are used here through batches[0]. The equipment grid has
		// seven batches, one for each row of equipSlotOffsets.
		bagGrid = new BatchGrid(1);
		bagGrid.setLimits(3, 6);
		equipGrid = new BatchGrid(7);
		equipGrid.setLimits(1, 1);
		smithGrid = new BatchGrid(1);
		smithGrid.setLimits(3, 6);
		depotGrid = new BatchGrid(1);
		depotGrid.setLimits(3, 6);
		grids = new BatchGrid[4];
		grids[0] = bagGrid;
		grids[1] = equipGrid;
		grids[2] = smithGrid;
		grids[3] = depotGrid;
		// Links the equipment slots to each other. The array holds the grid and batch to jump to.
		// The second argument picks which edge it is used for: handleInput reads neighbours[0] to [3]
		// for up, down, left and right. Grid 0 is the bag, so {0, 0} leads back to the bag.
		equipGrid.batches[4].setNeighbour(
				(new int[] {
						1, 5
				}), 1);
		equipGrid.batches[4].setNeighbour(
				(new int[] {
						1, 3
				}), 3);
		equipGrid.batches[3].setNeighbour(
				(new int[] {
						1, 4
				}), 2);
		equipGrid.batches[3].setNeighbour(
				(new int[] {
						1, 0
				}), 1);
		equipGrid.batches[3].setNeighbour(
				(new int[] {
						1, 6
				}), 3);
		equipGrid.batches[6].setNeighbour(
				(new int[] {
						1, 3
				}), 2);
		equipGrid.batches[6].setNeighbour(
				(new int[] {
						1, 1
				}), 1);
		equipGrid.batches[1].setNeighbour(
				(new int[] {
						1, 6
				}), 0);
		equipGrid.batches[1].setNeighbour(
				(new int[] {
						1, 2
				}), 1);
		equipGrid.batches[1].setNeighbour(
				(new int[] {
						1, 0
				}), 2);
		equipGrid.batches[5].setNeighbour(
				(new int[] {
						1, 4
				}), 0);
		equipGrid.batches[5].setNeighbour(
				(new int[] {
						1, 0
				}), 3);
		equipGrid.batches[5].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
		equipGrid.batches[0].setNeighbour(
				(new int[] {
						1, 5
				}), 2);
		equipGrid.batches[0].setNeighbour(
				(new int[] {
						1, 2
				}), 3);
		equipGrid.batches[0].setNeighbour(
				(new int[] {
						1, 3
				}), 0);
		equipGrid.batches[0].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
		equipGrid.batches[2].setNeighbour(
				(new int[] {
						1, 1
				}), 0);
		equipGrid.batches[2].setNeighbour(
				(new int[] {
						1, 0
				}), 2);
		equipGrid.batches[2].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
		// Down from the shop stock or from the depot leads to the bag.
		smithGrid.batches[0].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
		depotGrid.batches[0].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
		// These positions arrays list the action ids that the item popup offers for the grid.
		// Equipment offers 10 (unequip into bag) and 5 (info), shop stock offers 3 (buy) and 5,
		// and depot offers 12 (take into bag), 5 and 9 (move). renderItemActions rebuilds the
		// bag's list each time it runs.
		equipGrid.positions = (new byte[] {
				10, 5
		});
		smithGrid.positions = (new byte[] {
				3, 5
		});
		depotGrid.positions = (new byte[] {
				12, 5, 9
		});
	}

	/**
	 * newGame, load and action 15 all resize the depot here. Batch 0's down edge is set back to
	 * the bag after every resize.
	 */
	private void resizeDepot(int capacity, int index) {
		depotGrid.resizeBatch(capacity, index);
		depotGrid.batches[0].setNeighbour(
				(new int[] {
						0, 0
				}), 1);
	}

	/**
	 * Switches to page newMode and clears navigation: cursors, press counters, any pending action,
	 * scroll positions and the exit flag. It then points the bag's up edge at the grid that this
	 * page shows above the bag, and for modes 6 and 7 builds the detail text.
	 */
	public final void enterMode(int newMode) {
		host.resetInput();
		inDetail = false;
		exitRequested = false;
		subState = 0;
		subIndex = 0;
		gridIndex = 0;
		cursor = 0;
		menuCursor = 0;
		npcMenuCursor = 0;
		tickCounter = 0;
		for (int j = 0; j < pressCounters.length; j++) {
			pressCounters[j] = 0;
		}

		for (int k = 0; k < actionState.length; k++) {
			actionState[k] = -1;
		}

		// Navigation resets index 0, the confirm popup resets 1 and the message popup resets 2.
		// All three start at 0 on a new page.
		GameEngine.scrollPositions[0] = 0;
		GameEngine.scrollPositions[1] = 0;
		GameEngine.scrollPositions[2] = 0;
		scrollOffset = 0;
		// Scroll of the text list drawn by host.host.drawTextList, used by the detail pages and
		// the item info popup.
		host.host.scrollOffset = 0;
		mode = (byte) newMode;
		switch (newMode) {
			// Mode 0 is the tab view. Modes 1 to 4 are shop, forge, quest list and depot. Mode 5
			// is the NPC menu, and modes 6 and 7 are quest detail pages.
			case 0:
				// In the tab view, up from the bag leads to equipment batch 4.
				taskIndex = 0;
				bagGrid.batches[0].setNeighbour(
						(new int[] {
								1, 4
						}), 0);
				break;

			case 1:
				// Shop: up from the bag reaches the shop stock, grid 2.
				bagGrid.batches[0].setNeighbour(
						(new int[] {
								2, 0
						}), 0);
				break;

			case 2:
				// Forge: setSlot ignores a -1 target, so the cursor stays in the bag.
				bagGrid.batches[0].setNeighbour(
						(new int[] {
								-1, -1
						}), 0);
				break;

			case 3:
				selTask = 0;
				break;

			case 4:
				// Depot: up from the bag reaches the depot, grid 3.
				bagGrid.batches[0].setNeighbour(
						(new int[] {
								3, 0
						}), 0);
				break;

			case 6:
				// Builds the detail of the NPC-list quest at selTask: title, description, target
				// lines and then reward lines, each ending with a newline.
				String text = (new StringBuffer()).append("").append(
						"Nhi\u1EC7m v\u1EE5:").append(
						QuestScript.getTitle(selTask, 0, 0)).append("\n")
						.toString();
				text = (new StringBuffer()).append(text).append("Nhi\u1EC7m v\u1EE5 M\u00F4 t\u1EA3: ")
						.toString();
				text = (new StringBuffer()).append(text).append(
						QuestScript.getDescription(selTask, 0)).append("\n")
						.toString();
				String lines[];
				if ((lines = QuestScript.getTargets(selTask, 0)) != null) {
					text = (new StringBuffer()).append(text).append("Nhi\u1EC7m v\u1EE5 m\u1EE5c ti\u00EAu: ")
							.toString();
					for (int j = 0; j < lines.length; j++) {
						text = (new StringBuffer()).append(text).append(lines[j])
								.append("\n").toString();
					}

					// A targets array that is present but empty falls back to the name of the
					// quest's npcIds[1].
					if (lines.length == 0) {
						text = (new StringBuffer())
								.append(text)
								.append("V\u00E0")
								.append(
										GameEngine
												.getDisplayName(QuestScript.quests[QuestScript
														.findQuestIndex(
																selTask, 0)].npcIds[1]))
								.append("\u0110\u1ED1i tho\u1EA1i ").toString();
					}
				}
				if ((lines = QuestScript.getRewards(selTask, 0)) != null) {
					text = (new StringBuffer()).append(text).append("Ph\u1EA7n th\u01B0\u1EDFng: ")
							.toString();
					for (int j = 0; j < lines.length; j++) {
						System.out.println(lines[j]);
						// A reward line equal to "nullx1" is left out. A fixed line takes its
						// place only while quests[9].stage is 3.
						if (lines[j].equals("nullx1")) {
							if (QuestScript.quests[9].stage == 3) {
								text = (new StringBuffer()).append(text).append(
										"Streamer thanh ki\u1EBFm x1 ")
										.toString();
							}
							continue;
						}
						text = (new StringBuffer()).append(text).append(lines[j])
								.append("\n").toString();
					}

					// An empty reward array adds one fixed word after the heading.
					if (lines.length == 0) {
						text = (new StringBuffer()).append(text).append("Kh\u00F4ng ")
								.toString();
					}
				}
				// Wrapped to 156 pixels of smallFont for drawTextList on the detail page.
				questDetailLines = GameEngine.wrapText(text,
						156, GameCanvas.smallFont, true);
				break;

			case 7:
				// The same layout for taskIndex in the accepted list, read as list 1 and without
				// the special reward line.
				String detail = (new StringBuffer()).append("").append(
						"Nhi\u1EC7m v\u1EE5:").append(
						QuestScript.getTitle(taskIndex, 1, 0)).append("\n")
						.toString();
				detail = (new StringBuffer()).append(detail).append("Nhi\u1EC7m v\u1EE5 M\u00F4 t\u1EA3: ")
						.toString();
				detail = (new StringBuffer()).append(detail).append(
						QuestScript.getDescription(taskIndex, 1)).append("\n")
						.toString();
				String detailLines[];
				if ((detailLines = QuestScript.getTargets(taskIndex, 1)) != null) {
					detail = (new StringBuffer()).append(detail).append(
							"Nhi\u1EC7m v\u1EE5 m\u1EE5c ti\u00EAu: ").toString();
					for (int j = 0; j < detailLines.length; j++) {
						detail = (new StringBuffer()).append(detail).append(detailLines[j])
								.append("\n").toString();
					}

					if (detailLines.length == 0) {
						detail = (new StringBuffer())
								.append(detail)
								.append("V\u00E0")
								.append(
										GameEngine
												.getDisplayName(QuestScript.quests[QuestScript
														.findQuestIndex(
																taskIndex, 1)].npcIds[1]))
								.append("\u0110\u1ED1i tho\u1EA1i ").toString();
					}
				}
				if ((detailLines = QuestScript.getRewards(taskIndex, 1)) != null) {
					detail = (new StringBuffer()).append(detail).append(
							"Ph\u1EA7n th\u01B0\u1EDFng: ").toString();
					for (int j = 0; j < detailLines.length; j++) {
						detail = (new StringBuffer()).append(detail).append(detailLines[j])
								.append("\n").toString();
					}

					if (detailLines.length == 0) {
						detail = (new StringBuffer()).append(detail).append(
								"Kh\u00F4ng ").toString();
					}
				}
				questDetailLines = GameEngine.wrapText(detail,
						156, GameCanvas.smallFont, true);
				break;

			case 5:
			default:
				break;
		}
		return;
	}

	/**
	 * Opens popup newSubState and resets that popup's own cursor or scroll. host.resetInput is
	 * called on every popup change.
	 */
	private void setSubMode(int newSubState) {
		subState = (byte) newSubState;
		host.resetInput();
		switch (newSubState) {
			default:
				break;

			case 1:
				actionCursor = 0;
				break;

			case 4:
				// The info text is the base description, a newline and the label, wrapped to 146
				// pixels.
				itemInfoLines = GameEngine.wrapText(
						(new StringBuffer()).append(selectedItem.baseDescription).append("\n")
								.append(selectedItem.label).toString(),
						146, GameCanvas.smallFont, true);
				break;

			case 2:
				slotCursor = 0;
				break;

			case 3:
				confirmCursor = 0;
				GameEngine.scrollPositions[1] = 0;
				break;

			case 5:
				GameEngine.scrollPositions[2] = 0;
				break;
		}
		return;
	}

	/**
	 * Called every frame. Keys are read inside the page and popup methods, so drawing and input
	 * handling happen in one pass.
	 */
	public final void render(Graphics g) {
		// Runs first so that a finished action changes the grids before currentSlots and
		// selectedItem are read for this frame.
		applyAction();
		currentGrid = grids[gridIndex];
		currentSlots = currentGrid.batches[subIndex];
		if (cursor > currentSlots.capacity) {
			cursor = 0;
		}
		selectedItem = currentSlots.slots[cursor];
		// Every page except the NPC menu and the NPC quest list gets a backing of translucent
		// tiles, three columns by five rows, spaced 65 and 50 pixels apart. Those two pages draw
		// npcMenuBack instead.
		if (mode != 5 && mode != 3) {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 3; j++) {
					translucentBack.draw(g, 22 + j * 65, 60 + i * 50, 20);
				}

			}

			backCorner.draw(g, 9, 49, 20);
			backCorner.drawRegion(g, 200, 49, 0, 0, 30, 25, 2);
		}
		switch (mode) {
			case 0:
				renderTabs(g);
				break;

			case 1:
				renderShopPage(g);
				break;

			case 2:
				renderForgePage(g);
				break;

			case 3:
				renderTaskList(g);
				break;

			case 4:
				renderDepotPage(g);
				break;

			case 5:
				renderNpcMenu(g);
				break;

			case 6:
				renderTaskDetail(g);
				break;

			case 7:
				renderQuestAbandon(g);
				break;
		}
		// Popups are drawn after the page, so they sit on top. handleInput and several page
		// handlers return early while subState is not 0.
		switch (subState) {
			default:
				break;

			case 1:
				renderItemActions(g);
				break;

			case 2:
				renderSlotSelect(g);
				break;

			case 3:
				renderConfirm(g);
				break;
			case 4:
				renderItemInfo(g);
				break;
			case 5:
				renderDialogMessage(g);
				break;

			case 6:
				renderCountSelect(g);
				break;
			case 7:
				renderShortcutMenu(g);
				break;
		}
		return;
	}

	/**
	 * Draws the three tab headers with the selected one highlighted. While inDetail is false it
	 * reads the tab bar keys, and it draws the chosen tab's content last.
	 */
	private void renderTabs(Graphics g) {
		background.draw(g, 35, 60, 20);
		int tabX[] = {
				31, 90, 149
		};
		for (int i = 0; i < tabX.length; i++) {
			if (menuCursor == i) {
				tabOn.draw(g, tabX[i], 58, 20);
			} else {
				tabOff.draw(g, tabX[i], 58, 20);
			}
		}

		wordState.draw(g, tabX[0] + 30, 54, 17);
		wordBag.draw(g, tabX[1] + 30, 55, 17);
		wordQuest.draw(g, tabX[2] + 30, 56, 17);
		if (!inDetail) {
			if (host.consumeAnyClear(GameCanvas.okKeys)) {
				host.resetInput();
				// Only the bag tab, and the quest tab when at least one quest is accepted, can be
				// entered. The info tab has no cursor.
				if (menuCursor == 1) {
					inDetail = true;
					GameEngine.scrollPositions[0] = 0;
				} else if (menuCursor == 2 && QuestScript.countQuests(1) != 0) {
					inDetail = true;
					GameEngine.scrollPositions[0] = 0;
				}
			} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
				exitRequested = true;
			} else if (host.consumeAnyClear(GameCanvas.leftKeys)) {
				// Left and right wrap: left from 0 goes to 2, and right from 2 goes to 0.
				if (--menuCursor < 0) {
					menuCursor = 2;
				}
			} else if (host.consumeAnyClear(GameCanvas.rightKeys)) {
				if (++menuCursor > 2) {
					menuCursor = 0;
				}
			}
		}
		switch (menuCursor) {
			default:
				break;

			case 0:
				renderInfoTab(g);
				break;

			case 1:
				renderBagTab(g);
				break;

			case 2:
				renderQuestTab(g);
				break;
		}
		return;
	}

	/**
	 * Info tab: portrait, HP and experience bars with value and maximum, six attributes and the
	 * level.
	 */
	private void renderInfoTab(Graphics g) {
		infoBackBar.draw(g, 37, 93, 20);
		infoCloud.draw(g, 45, 115, 20);
		infoFace.draw(g, 94, 76, 20);
		infoLevel.draw(g, 59, 89, 20);
		wordStatement.draw(g, 48, 164, 20);
		wordExperience.draw(g, 47, 181, 20);
		lifeBar.draw(g, 88, 172, 20);
		lifeBar.draw(g, 88, 172 + 15, 20);
		// Bar width is 105 pixels times the value over its maximum. For example, hp 50 of 200
		// gives 26. maxHp and GameStats.expToNextLevel must be nonzero.
		int hpWidth = 105 * GameEngine.player.hp / GameEngine.player.maxHp;
		g.setColor(9244169);
		g.fillRect(88 + 3, 172 + 3, hpWidth, 1);
		g.setColor(16646400);
		g.fillRect(88 + 3, 172 + 4, hpWidth, 3);
		// The experience bar works the same way. For example, exp 300 of 1000 gives 105 * 300 /
		// 1000 = 31 pixels.
		int expWidth = 105 * GameStats.exp / GameStats.expToNextLevel;
		g.setColor(9139208);
		g.fillRect(88 + 3, 172 + 18, expWidth, 1);
		g.setColor(16305929);
		g.fillRect(88 + 3, 172 + 19, expWidth, 3);
		GameEngine.drawNumber(
				g, host.host.plainDigits,
				GameEngine.player.hp, 88 + 3 + 48, 172 + 2, false);
		GameEngine.drawNumber(
				g, host.host.plainDigits,
				GameEngine.player.maxHp, 88 + 3 + 56, 172 + 2, true);
		// Index 10 of plainDigits is drawn between the value and its maximum.
		host.host.plainDigits[10].draw(g, 88 + 3 + 52, 172
				+ 5, 3);
		GameEngine.drawNumber(
				g, host.host.plainDigits,
				GameStats.exp, 88 + 3 + 48, 172 + 17, false);
		GameEngine.drawNumber(
				g, host.host.plainDigits,
				GameStats.expToNextLevel, 88 + 3 + 56, 172 + 17, true);
		host.host.plainDigits[10].draw(g, 88 + 3 + 52, 172
				+ 20, 3);
		infoBack.draw(g, 40, 199, 20);
		// The attributes are drawn in two columns of three, 18 pixels apart.
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.attack, 120, 203, false);
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.dexterity, 120, 221, false);
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.vitality, 120, 239, false);
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.intellect, 194, 203, false);
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.frameCounter, 194, 221, false);
		GameEngine.drawNumber(
				g, propertyNums, GameEngine.player.speedX, 194, 239, false);
		GameEngine.drawNumber(
				g, levelNums, GameStats.playerLevel, 67, 131, true);
	}

	/**
	 * Bag tab: equipment panel with the player figure and the seven equipment slots, the bag grid,
	 * gold and the bag fill count. The cursor and grid input only run once inDetail is set.
	 */
	private void renderBagTab(Graphics g) {
		equipBack.draw(g, 40, 79, 20);
		// The figure's position is the screen point 90,118 plus the camera, converted to fixed
		// point, before drawParts draws it.
		dialogView.posX = GameEngine.toFixed(90 + GameEngine.cameraX);
		dialogView.posY = GameEngine.toFixed(118 + GameEngine.cameraY);
		dialogView.drawParts(g, 90, 118, 99, 0);
		for (int i = 0; i < equipGrid.getBatchCount(); i++) {
			// Each equipment batch is placed at the panel origin 40,79 plus its row of
			// equipSlotOffsets before it is drawn.
			equipGrid.batches[i].setPosition(40 + equipSlotOffsets[i][0], 79 + equipSlotOffsets[i][1]);
			equipGrid.batches[i].draw(
					g, null,
					host.host.plainDigits);
		}

		renderItemSlot(g, 32, 162, bagGrid.batches[0]);
		moneyIcon.draw(g, 51, 145, 20);
		GameEngine.drawNumber(
				g, moneyDigits, GameStats.gold, 71, 150, true);
		// Icon action 136 is drawn beside the bag fill count.
		GameEngine.iconSprite.selectAction(136);
		GameEngine.iconSprite.draw(g, 141, 162 + 1);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].usedSlots, 167, 150, false);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].capacity, 177, 150, true);
		moneyDigits[10].draw(g, 167 + 5, 145 + 5, 17);
		stateIcon.draw(g, 43, 235, 20);
		if (inDetail) {
			if (selectedItem != null) {
				int color = 0xffffff;
				if (selectedItem.stats != null) {
					// Items with stats take their name colour from colorPalette at stats.variant.
					// Other items are shown in white.
					color = GameEngine.colorPalette[selectedItem.stats.variant];
				}
				GameEngine.drawCenteredText(
						g, selectedItem.description, 31 + 16, 224 + 15, 146, 0,
						GameCanvas.smallFont, color);
			}
			// For example, with 6 columns, cursor 14 gives row 2 and column 2, so slotX = originX
			// + 40 and slotY = originY + (2 - scrollOffset) * 20.
			selRow = (short) (cursor / currentSlots.columns);
			selCol = (byte) (cursor % currentSlots.columns);
			slotX = currentSlots.originX + selCol * 20;
			slotY = currentSlots.originY
					+ (selRow - currentSlots.scrollOffset) * 20;
			// If the cursor row falls outside the three visible rows, the cursor goes back to slot
			// 0 and scrolling is reset.
			if (selRow - currentSlots.scrollOffset < 0
					|| selRow - currentSlots.scrollOffset > 2) {
				cursor = 0;
				currentSlots.scrollOffset = 0;
				selRow = (short) (cursor / currentSlots.columns);
				selCol = (byte) (cursor % currentSlots.columns);
				slotX = currentSlots.originX + selCol * 22;
				slotY = currentSlots.originY + (selRow - currentSlots.scrollOffset) * 22;
			}
			renderCursor(g, slotX, slotY, 0);
			handleInput();
		}
		return;
	}

	/**
	 * Quest tab: up to six accepted quests starting at scrollOffset, 25 pixels apart, with a
	 * status word for status 1 or -1.
	 */
	private void renderQuestTab(Graphics g) {
		g.setColor(0xffffff);
		if (QuestScript.countQuests(1) == 0) {
			g.drawString("Kh\u00F4ng c\u00F3 nhi\u1EC7m v\u1EE5", 120, 160, 17);
		} else {
			int rowCount;
			if ((rowCount = QuestScript.countQuests(1) - scrollOffset) > 6) {
				rowCount = 6;
			}
			for (int i = 0; i < rowCount; i++) {
				int y = 100 + i * 25 - 10;
				questBack.draw(g, 120, 100 + i * 25, 3);
				if (i == taskIndex - scrollOffset && inDetail) {
				}
				// The clip keeps a long title inside 88 pixels, and the full 240 by 320 clip is
				// restored afterwards.
				g.setClip(64 + 12, y, 88, GameCanvas.smallFont.getHeight());
				g.drawString(
						QuestScript.getTitle(i + scrollOffset, 1, 0), 64 + 12,
						y, 20);
				GameImage.setClip(g, 0, 0, 240, 320);
				if (QuestScript.getStatus(i + scrollOffset, 1) == 1) {
					g.drawString("Ho\u00E0n th\u00E0nh", 170, y, 20);
				} else if (QuestScript.getStatus(i + scrollOffset, 1) == -1) {
					g.drawString("Kh\u00F4ng", 170, y, 20);
				}
			}

		}
		if (inDetail) {
			renderCursor(g, 60, 100 + (taskIndex - scrollOffset) * 25, 0);
			if (subState != 0) {
				return;
			}
			// The list scrolls when the cursor reaches row 0 with quests above it, or row 5 with
			// quests below it. For example, with 10 quests and scrollOffset 0, moving down from
			// taskIndex 4 to 5 makes scrollOffset 1, so the cursor is drawn on row 4.
			if (host.consumeAnyClear(GameCanvas.upKeys)) {
				pressCounters[0] = 0;
				if (taskIndex > 0) {
					GameEngine.scrollPositions[0] = 0;
					taskIndex--;
					if (taskIndex - scrollOffset == 0 && taskIndex > 0) {
						scrollOffset--;
					}
				}
			} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
				pressCounters[0] = 0;
				if (taskIndex < QuestScript.countQuests(1) - 1) {
					GameEngine.scrollPositions[0] = 0;
					taskIndex++;
					if (taskIndex - scrollOffset == 5
							&& taskIndex < QuestScript.countQuests(1) - 1) {
						scrollOffset++;
					}
				}
			} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
				pressCounters[0] = 0;
				// OK opens the abandon page for taskIndex.
				enterMode(7);
			} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
				// Back leaves the quest list and resets its position and scroll.
				inDetail = false;
				taskIndex = 0;
				pressCounters[0] = 0;
				scrollOffset = 0;
				GameEngine.scrollPositions[0] = 0;
			}
		}
	}

	/**
	 * Depot page: depot grid on top, bag below, gold, bag and depot fill counts and the selected
	 * item's name. Unlike the bag tab, the cursor is active at once.
	 */
	private void renderDepotPage(Graphics g) {
		background.draw(g, 35, 60, 20);
		renderItemSlot(g, 32, 78, depotGrid.batches[0]);
		renderItemSlot(g, 32, 167, bagGrid.batches[0]);
		moneyIcon.draw(g, 31 + 14, 145 + 5, 20);
		GameEngine.drawNumber(
				g, moneyDigits, GameStats.gold, 65, 155, true);
		// bagItem is drawn as an icon beside the bag count.
		GameEngine.drawSlotItem(
				g, 140, 158, bagGrid.batches[0].bagItem, 1,
				host.host.plainDigits);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].usedSlots, 167, 154, false);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].capacity, 177, 154, true);
		moneyDigits[10].draw(g, 167 + 5, 154, 17);
		GameEngine.drawNumber(
				g, moneyDigits, depotGrid.batches[0].usedSlots, 167, 66, false);
		GameEngine.drawNumber(
				g, moneyDigits, depotGrid.batches[0].capacity, 177, 66, true);
		moneyDigits[10].draw(g, 167 + 5, 66, 17);
		stateIcon.draw(g, 43, 238, 20);
		if (selectedItem != null) {
			int color = 0xffffff;
			if (selectedItem.stats != null) {
				color = GameEngine.colorPalette[selectedItem.stats.variant];
			}
			GameEngine.drawCenteredText(
					g, selectedItem.description, 47, 234, 146, 0,
					GameCanvas.smallFont, color);
		}
		selRow = (short) (cursor / currentSlots.columns);
		selCol = (byte) (cursor % currentSlots.columns);
		slotX = currentSlots.originX + selCol * 20;
		slotY = currentSlots.originY + (selRow - currentSlots.scrollOffset)
				* 20;
		renderCursor(g, slotX, slotY, 0);
		tabOn.draw(g, 31, 58, 20);
		wordDepot.draw(g, 31 + 30, 58, 17);
		handleInput();
	}

	/**
	 * Shop page: the depot layout, with the shop stock from smithGrid on top and no depot count.
	 */
	private void renderShopPage(Graphics g) {
		background.draw(g, 35, 60, 20);
		renderItemSlot(g, 32, 78, smithGrid.batches[0]);
		renderItemSlot(g, 32, 167, bagGrid.batches[0]);
		moneyIcon.draw(g, 31 + 14, 145 + 5, 20);
		GameEngine.drawNumber(
				g, moneyDigits, GameStats.gold, 65, 155, true);
		GameEngine.drawSlotItem(
				g, 140, 158, bagGrid.batches[0].bagItem, 1,
				host.host.plainDigits);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].usedSlots, 167, 154, false);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].capacity, 177, 154, true);
		moneyDigits[10].draw(g, 167 + 5, 154, 17);
		stateIcon.draw(g, 43, 238, 20);
		if (selectedItem != null) {
			int color = 0xffffff;
			if (selectedItem.stats != null) {
				color = GameEngine.colorPalette[selectedItem.stats.variant];
			}
			GameEngine.drawCenteredText(
					g, selectedItem.description, 47, 234, 146, 0,
					GameCanvas.smallFont, color);
		}
		selRow = (short) (cursor / currentSlots.columns);
		selCol = (byte) (cursor % currentSlots.columns);
		slotX = currentSlots.originX + selCol * 20;
		slotY = currentSlots.originY + (selRow - currentSlots.scrollOffset)
				* 20;
		renderCursor(g, slotX, slotY, 0);
		tabOn.draw(g, 31, 58, 20);
		wordShop.draw(g, 31 + 30, 58, 17);
		handleInput();
	}

	/**
	 * Forge page: only the bag grid, with the forge box above it.
	 */
	private void renderForgePage(Graphics g) {
		background.draw(g, 35, 60, 20);
		smithingBack.draw(g, 96, 89, 20);
		// While an upgrade (2) or repair (8) waits for its confirm, the item under the cursor is
		// shown in the forge box with its count.
		if (actionState[0] == 2 || actionState[0] == 8) {
			GameEngine.drawSlotItem(
					g, 118, 110, selectedItem, currentSlots.counts[cursor],
					host.host.plainDigits);
		}
		renderItemSlot(g, 32, 167, bagGrid.batches[0]);
		moneyIcon.draw(g, 31 + 14, 145 + 5, 20);
		GameEngine.drawNumber(
				g, moneyDigits, GameStats.gold, 65, 155, true);
		GameEngine.drawSlotItem(
				g, 140, 158, bagGrid.batches[0].bagItem, 1,
				host.host.plainDigits);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].usedSlots, 167, 154, false);
		GameEngine.drawNumber(
				g, moneyDigits, bagGrid.batches[0].capacity, 177, 154, true);
		moneyDigits[10].draw(g, 167 + 5, 154, 17);
		stateIcon.draw(g, 43, 238, 20);
		if (selectedItem != null) {
			int color = 0xffffff;
			if (selectedItem.stats != null) {
				color = GameEngine.colorPalette[selectedItem.stats.variant];
			}
			GameEngine.drawCenteredText(
					g, selectedItem.description, 31 + 16, 219 + 15, 146, 0,
					GameCanvas.smallFont, color);
		}
		selRow = (short) (cursor / currentSlots.columns);
		selCol = (byte) (cursor % currentSlots.columns);
		slotX = currentSlots.originX + selCol * 20;
		slotY = currentSlots.originY + (selRow - currentSlots.scrollOffset)
				* 20;
		renderCursor(g, slotX, slotY, 0);
		tabOn.draw(g, 31, 58, 20);
		wordForge.draw(g, 31 + 30, 58, 17);
		handleInput();
	}

	/**
	 * NPC quest list (list 0): up to five titles starting at scrollOffset, 20 pixels apart, with
	 * an arrow at selTask. Its input is read every frame.
	 */
	private void renderTaskList(Graphics g) {
		npcMenuBack.draw(g, 120, 160, 3);
		int rowCount;
		if ((rowCount = QuestScript.countQuests(0) - scrollOffset) > 5) {
			rowCount = 5;
		}
		for (int j = 0; j < rowCount; j++) {
			int y = 120 + j * 20 - 10;

			// Quests at stage 3 are drawn green when getStatus is 1 and red otherwise. All other
			// quests are drawn in white.
			if (QuestScript.quests[QuestScript.findQuestIndex(j
					+ scrollOffset, 0)].stage == 3) {
				if (QuestScript.getStatus(j + scrollOffset, 0) == 1) {
					g.setColor(0xff00);
				} else {
					g.setColor(0xff0000);
				}
			} else {
				g.setColor(0xffffff);
			}
			g.setClip(73, y, 100, GameCanvas.smallFont.getHeight());
			g.drawString(
					QuestScript.getTitle(j + scrollOffset, 0, 0), 66 + 17, y,
					20);
			GameImage.setClip(g, 0, 0, 240, 320);
		}

		// The arrow moves one pixel right every four frames: (frameTicks >> 2) % 2 alternates
		// between 0 and 1.
		int nudge = (GameEngine.frameTicks >> 2) % 2;
		countArrow.drawRegion(
				g, 65 + nudge, 120 + (selTask - scrollOffset) * 20 - 6, 0, 0,
				countArrow.width, countArrow.height, 5);
		if (host.consumeAnyClear(GameCanvas.okKeys)) {
			pressCounters[0] = 0;
			// OK opens detail mode 6 for selTask.
			enterMode(6);
		} else if (host.consumeAnyClear(GameCanvas.upKeys)) {
			pressCounters[0] = 0;
			if (selTask > 0) {
				GameEngine.scrollPositions[0] = 0;
				selTask--;
				// The list scrolls up when the arrow reaches the top row with quests above it, and
				// down when it reaches row 4 with quests below it.
				if (selTask - scrollOffset == 0 && selTask > 0) {
					scrollOffset--;
				}
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			pressCounters[0] = 0;
			if (selTask < QuestScript.countQuests(0) - 1) {
				GameEngine.scrollPositions[0] = 0;
				selTask++;
				if (selTask - scrollOffset == 4
						&& selTask < QuestScript.countQuests(0) - 1) {
					scrollOffset++;
				}
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			pressCounters[0] = 0;
			exitRequested = true;
			selTask = 0;
			scrollOffset = 0;
			GameEngine.scrollPositions[0] = 0;
		}
	}

	/**
	 * Detail page of the NPC quest at selTask. The left label and its colour show what OK will do:
	 * claim when the quest is accepted and its status is 1, accept when isReady holds, and
	 * otherwise the label is red and OK does nothing.
	 */
	private void renderTaskDetail(Graphics g) {
		background.draw(g, 35, 60, 20);
		g.setColor(0xffffff);
		if (QuestScript.isAccepted(selTask)) {
			if (QuestScript.getStatus(selTask, 0) == 1) {
				g.drawString("Ho\u00E0n th\u00E0nh", 49 - 7, 259, 36);
			} else {
				g.setColor(0xff0000);
				g.drawString("Ho\u00E0n th\u00E0nh", 49 - 7, 259, 36);
			}
		} else if (QuestScript.isReady(selTask)) {
			g.drawString("Nh\u00E2\u0323n", 48 - 6, 259, 36);
		} else {
			g.setColor(0xff0000);
			g.drawString("Nh\u00E2\u0323n", 48 - 6, 259, 36);
		}
		g.setColor(0xffffff);
		g.drawString("Quay tr\u1EDF l\u1EA1i", 198, 259 + 3, 40);
		host.host.drawTextList(
				g, questDetailLines, 35 + 7, 68, 151 + 13, 0);
		if (host.consumeAnyClear(GameCanvas.okKeys)) {
			if (QuestScript.isAccepted(selTask)) {
				if (QuestScript.getStatus(selTask, 0) == 1) {
					// The reward is only claimed when the bag can take every item from type 8
					// steps. Otherwise a message opens and the quest stays unclaimed.
					if (checkQuestItems(selTask)) {
						short dialogId;
						// A reward dialog id other than -1 is queued through dialogName as
						// "dialog" plus the id, with isDialogPending raised. It is read before the
						// claim, which takes the quest off this NPC's list.
						if ((dialogId = QuestScript.quests[QuestScript.findQuestIndex(
								selTask, 0)].dialogIds[1]) != -1) {
							GameEngine.isDialogPending = true;
							GameEngine.dialogName = (new StringBuffer()).append("dialog").append(dialogId).toString();
						}
						script.claimReward(selTask);
						exitRequested = true;
					} else {
						showDialog("Ba l\u00F4 thi\u1EBFu c\u1EE7a kh\u00F4ng gian");
					}
				}
			} else if (QuestScript.isReady(selTask)) {
				// submitQuest runs before the dialogIds[0] entry is read.
				script.submitQuest(selTask);
				short dialogId;
				if ((dialogId = QuestScript.quests[QuestScript.findQuestIndex(
						selTask, 0)].dialogIds[0]) != -1) {
					GameEngine.isDialogPending = true;
					GameEngine.dialogName = (new StringBuffer()).append("dialog").append(dialogId).toString();
				}
				exitRequested = true;
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			// Back returns to the NPC quest list.
			enterMode(3);
		}
	}

	/**
	 * Collects the item ids of type 8 steps, each repeated params[1] times, and asks the bag
	 * whether it can take all of them. For example, a step with params {175, 3} adds 175 three
	 * times. A quest without such steps returns true.
	 */
	private boolean checkQuestItems(byte task) {
		int questIndex = QuestScript.findQuestIndex(task, 0);
		int buffer[] = new int[100];
		int count = 0;
		boolean hasRoom = true;
		for (int i = 0; i < QuestScript.quests[questIndex].steps.length; i++) {
			if (QuestScript.quests[questIndex].steps[i].type == 8) {
				for (int j = 0; j < QuestScript.quests[questIndex].steps[i].params[1]; j++) {
					buffer[count] = QuestScript.quests[questIndex].steps[i].params[0];
					count++;
				}

			}
		}

		int itemIds[] = new int[count];
		for (int k = 0; k < itemIds.length; k++) {
			itemIds[k] = buffer[k];
		}

		if (count > 0 && !bagGrid.canAllocate(itemIds)) {
			hasRoom = false;
		}
		return hasRoom;
	}

	/**
	 * Abandon page for the accepted quest at taskIndex, showing the text built by enterMode(7).
	 */
	private void renderQuestAbandon(Graphics g) {
		background.draw(g, 35, 60, 20);
		g.setColor(0xffffff);
		g.drawString("T\u1EEB b\u1ECF", 49 - 7, 259 + 3, 36);
		g.drawString("Quay tr\u1EDF l\u1EA1i", 198, 259 + 3, 40);
		host.host.drawTextList(
				g, questDetailLines, 35 + 7, 68, 151 + 13, 0);
		if (subState != 0) {
			return;
		}
		if (host.consumeAnyClear(GameCanvas.okKeys)) {
			showConfirm("Th\u1EF1c s\u1EF1 t\u1EEB b\u1ECF nhi\u1EC7m v\u1EE5?");
			// Action 14 needs entries 0 and 2, so it fires after the confirm answer. applyAction
			// abandons the quest only for the left option.
			actionState[0] = 14;
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			// Back returns to the tab view with the quest tab already entered.
			enterMode(0);
			inDetail = true;
			menuCursor = 2;
		}
	}

	/**
	 * NPC menu: one row per entry of talkTarget.flags, 25 pixels apart. Each flag value picks both
	 * the row's label and what OK does.
	 */
	private void renderNpcMenu(Graphics g) {
		GameImage label = null;
		npcMenuBack.draw(g, 120, 160, 3);
		for (int i = 0; i < GameEngine.talkTarget.flags.length; i++) {
			switch (GameEngine.talkTarget.flags[i]) {
				case 0:
					label = wordTrade;
					break;

				case 1:
					label = wordQuest;
					break;

				case 2:
					label = wordShop;
					break;

				case 3:
					label = wordForge;
					break;

				case 4:
					label = wordRepairAll;
					break;

				case 5:
					label = wordDepot;
					break;

				case 6:
					label = wordDepotAdd;
					break;

				case 7:
					label = wordSave;
					break;
			}
			label.draw(g, 120, 120 + i * 25, 3);
		}

		renderCursor(g, 67 + 9 + 12, 120 + npcMenuCursor * 25, 0);
		if (subState != 0) {
			return;
		}
		if (host.consumeAnyClear(GameCanvas.upKeys)) {
			pressCounters[0] = 0;
			if (--npcMenuCursor < 0) {
				npcMenuCursor = (byte) (GameEngine.talkTarget.flags.length - 1);
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			pressCounters[0] = 0;
			if (++npcMenuCursor > GameEngine.talkTarget.flags.length - 1) {
				npcMenuCursor = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			pressCounters[0] = 0;
			switch (GameEngine.talkTarget.flags[npcMenuCursor]) {
				case 0:
					// Talk: the menu closes and a dialog named after pickedSprite is queued.
					exitRequested = true;
					GameEngine.isDialogPending = true;
					GameEngine.dialogName = (new StringBuffer()).append(GameEngine.talkTarget.pickedSprite).append("").toString();
					break;

				case 1:
					enterMode(3);
					break;

				case 2:
					enterMode(1);
					break;

				case 3:
					enterMode(2);
					break;

				case 4:
					// Repair all: sums the repair cost of every kind 0 item in the bag and
					// equipment batches whose cost is positive.
					totalCost = 0;
					for (int i = 0; i < bagGrid.batches.length; i++) {
						if (bagGrid.batches[i] != null) {
							for (int j = 0; j < bagGrid.batches[i].slots.length; j++) {
								int cost;
								if (bagGrid.batches[i].slots[j] != null && bagGrid.batches[i].slots[j].kind == 0
										&& (cost = bagGrid.batches[i].getRepairCost(j)) > 0) {
									totalCost += cost;
								}
							}
						}
					}

					for (int j = 0; j < equipGrid.batches.length; j++) {
						if (equipGrid.batches[j] != null) {
							for (int k = 0; k < equipGrid.batches[j].slots.length; k++) {
								int cost;
								if (equipGrid.batches[j].slots[k] != null && equipGrid.batches[j].slots[k].kind == 0
										&& (cost = equipGrid.batches[j].getRepairCost(k)) > 0) {
									totalCost += cost;
								}
							}
						}
					}

					if (totalCost == 0) {
						showDialog("Kh\u00F4ng c\u00F3 v\u0169 kh\u00ED m\u1EB7c");
					} else if (totalCost > GameStats.gold) {
						showDialog((new StringBuffer()).append("B\u1EA1n c\u00F3 \u0111\u1EE7 ti\u1EC1n, b\u1EA1n c\u1EA7n ph\u1EA3i").append(totalCost).append("V\u00E0ng").toString());
					} else {
						showConfirm((new StringBuffer()).append("C\u1EA7n").append(totalCost).append("V\u00E0ng").toString());
					}
					// Set after the popup opens. Only the confirm path can complete action 13,
					// because closing a message popup clears actionState.
					actionState[0] = 13;
					break;

				case 5:
					enterMode(4);
					break;

				case 6:
					// depotUpgrades indexes the next row of depotUpgradeCosts. Column 0 of the row
					// is the slots added and column 1 the price.
					if (GameEngine.depotUpgrades < GameEngine.depotUpgradeCosts.length) {
						if (GameStats.gold >= GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][1]) {
							actionState[0] = 15;
							showConfirm((new StringBuffer()).append("Kh\u1EA3 n\u0103ng t\u0103ng").append(GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][0]).append("Grid, c\u1EA7n").append(GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][1]).append("V\u00E0ng").toString());
						} else {
							showDialog((new StringBuffer()).append("Kh\u1EA3 n\u0103ng t\u0103ng").append(GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][0]).append("Grid, c\u1EA7n").append(GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][1]).append("Kim, b\u1EA1n c\u00F3 \u0111\u1EE7 ti\u1EC1n!").toString());
						}
					} else {
						showDialog("M\u1EDF r\u1ED9ng s\u1ED1 l\u01B0\u1EE3ng \u0111\u1EA7y \u0111\u1EE7");
					}
					break;

				case 7:
					// Saves at once and reports it. No action is queued.
					GameCanvas.saveGame();
					showDialog("\u0110\u00E3 \u0111\u01B0\u1EE3c l\u01B0u");
					break;
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			exitRequested = true;
			npcMenuCursor = 0;
			pressCounters[0] = 0;
		}
	}

	/**
	 * Draws a grid frame at x,y with a scroll bar on its left. It then places the batch's cells 44
	 * pixels right and 16 down from x,y and draws them with the rect cell image.
	 */
	private void renderItemSlot(Graphics g, int x, int y, Batch batch) {
		back.draw(g, x + 25, y, 20);
		int barX = x + 12;
		int barY = y + 2;
		scrollBar.draw(g, barX, barY, 20);
		// The ball moves from barY - 2 to barY + 55 as the batch scrolls.
		int ballY = computeScrollBallY(barY - 2, barY + 55, batch);
		scrollBall.draw(g, barX - 4, ballY, 20);
		batch.setPosition(x + 44, y + 16);
		batch.draw(g, rect, host.host.plainDigits);
	}

	/**
	 * pressCounters[counter] picks the 24-pixel row of the cursor image and climbs to 3, then holds.
	 * Resetting it to 0 replays the animation. Index 0 is the grid cursor and 1 is the popup
	 * cursor.
	 */
	public final void renderCursor(Graphics g, int x, int y, int counter) {
		selectIcon.drawRegion(
				g, x - 12, y - 12, 0, pressCounters[counter] * 24, 24, 24, 0);
		if (pressCounters[counter] < 3) {
			pressCounters[counter]++;
		}
		// During a move, the source slot keeps a marker from row 72 of the cursor image, which is
		// only drawn while its row is one of the three visible rows. For example, pendingIndex 8
		// with 6 columns sits in column 2, row 1.
		if (actionState[0] == 9) {
			int pendingX = pendingSlots.originX + pendingIndex % pendingSlots.columns * 22;
			int pendingRow = pendingIndex / pendingSlots.columns
					- pendingSlots.scrollOffset;
			int pendingY = pendingSlots.originY + pendingRow * 22;
			if (pendingRow >= 0 && pendingRow < 3) {
				selectIcon.drawRegion(
						g, pendingX - 12, pendingY - 12, 0, 72, 24, 24, 0);
			}
		}
	}

	/**
	 * Item popup next to the cursor. For the bag, the offered action ids are chosen every frame
	 * from mode and item kind, while other grids keep the lists set in the constructor. Each id is
	 * both a wordMenus label and an applyAction case.
	 */
	private void renderItemActions(Graphics g) {
		if (currentGrid == bagGrid) {
			switch (mode) {
				case 0:
					// Tab view: kinds below 5 offer equip (1). Kinds 5 and 6 offer useSlot (0),
					// plus quick key (7) when the item is active. Kind 7 offers quick key. Every
					// list ends with info (5), move (9) and discard (6).
					if (selectedItem.kind < 5) {
						currentGrid.positions = (new byte[] {
								1, 5, 9, 6
						});
					} else if (selectedItem.kind < 8) {
						if (selectedItem.kind == 7) {
							currentGrid.positions = (new byte[] {
									7, 5, 9, 6
							});
						} else if (selectedItem.active) {
							currentGrid.positions = (new byte[] {
									0, 7, 5, 9, 6
							});
						} else {
							currentGrid.positions = (new byte[] {
									0, 5, 9, 6
							});
						}
					} else {
						currentGrid.positions = (new byte[] {
								5, 9, 6
						});
					}
					break;

				case 1:
					// Shop: items with flag set also offer sell (4).
					if (selectedItem.flag) {
						bagGrid.positions = (new byte[] {
								4, 5, 9, 6
						});
					} else {
						bagGrid.positions = (new byte[] {
								5, 9, 6
						});
					}
					break;

				case 2:
					// Forge: kind 0 items offer upgrade (2) and repair (8).
					if (selectedItem.kind == 0) {
						currentGrid.positions = (new byte[] {
								2, 8, 5, 9, 6
						});
					} else {
						currentGrid.positions = (new byte[] {
								5, 9, 6
						});
					}
					break;

				case 4:
					// Depot: bag items offer store into depot (11).
					bagGrid.positions = (new byte[] {
							11, 5, 9, 6
					});
					break;
			}
		}
		int x = slotX - 3;
		int y = slotY - 3;
		// Keeps the popup on the 240 by 320 screen: x is capped at 240 - 44 = 196 and y at 320 -
		// 95 = 225.
		if (x + 44 > 240) {
			x = 196;
		}
		if (y + 95 > 320) {
			y = 225;
		}
		menuBack.draw(g, x, y - 4, 20);
		for (int k = 0; k < currentGrid.positions.length; k++) {
			wordMenus[currentGrid.positions[k]].draw(
					g, x + 22, y + 14 + k * 16, 3);
		}

		countArrow.drawRegion(
				g, x - 7, y + 7 + actionCursor * 16, 0, 0, 15, 15, 5);
		if (host.consumeAnyClear(GameCanvas.upKeys)) {
			if (--actionCursor < 0) {
				actionCursor = (byte) (currentGrid.positions.length - 1);
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			if (++actionCursor > currentGrid.positions.length - 1) {
				actionCursor = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			// The chosen id starts the action. Each case opens the next popup the action needs, or
			// returns to subState 0 when nothing more is needed, and applyAction runs it at the
			// next render once isActionReady holds.
			actionState[0] = currentGrid.positions[actionCursor];
			switch (actionState[0]) {
				case 0:
					// useSlot needs only entry 0, so it runs at the next render.
					setSubMode(0);
					break;

				case 1:
					// Kind 0 needs a choice of equipment slot. Other kinds go straight to slot
					// kind + 2, and stats.requiredLevel is the level required.
					if (selectedItem.kind == 0) {
						if (GameStats.playerLevel >= selectedItem.stats.requiredLevel) {
							setSubMode(2);
						} else {
							showDialog((new StringBuffer()).append("C\u1EA7n").append(selectedItem.stats.requiredLevel).append("L\u1EDBp c\u00F3 th\u1EC3 \u0111\u01B0\u1EE3c trang b\u1ECB").toString());
						}
					} else {
						// For example, an item of kind 2 goes straight to equipment batch 4.
						actionState[1] = (short) (selectedItem.kind + 2);
						setSubMode(0);
					}
					break;

				case 2:
					// Count of item type 175 in the bag. upgradeTable[n][1] is compared with it,
					// and action 2 consumes that many.
					int scrolls = bagGrid.countItems(175);
					// An item with upgradeLevel 5 or more is never upgraded. upgradeTable therefore
					// needs rows 0 to 4, holding price, scroll count, break chance and fail
					// chance.
					if (selectedItem.stats.upgradeLevel >= 5) {
						showDialog("\u0110\u00e3 \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p t\u1ed1i \u0111a gi\u1ea3 m\u1ea1o");
					} else if (GameStats.gold < GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][0]) {
						showDialog((new StringBuffer()).append("B\u1ea1n c\u00f3 \u0111\u1ee7 ti\u1ec1n, b\u1ea1n c\u1ea7n ph\u1ea3i").append(GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][0]).append("V\u00e0ng").toString());
					} else if (scrolls < GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][1]) {
						showDialog((new StringBuffer()).append("Ma thu\u1eadt spar \u0111\u1ee7,").append(GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][1]).append("A").append("Ma thu\u1eadt spar").toString());
					} else {
						showConfirm((new StringBuffer()).append("C\u1ea7n").append(GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][0]).append("V\u00e0ng,").append(GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][1]).append("A").append("Ma thu\u1eadt spar").toString());
					}
					break;

				case 3:
					int k;
					// The most the player can buy is gold divided by price, capped by the stock
					// count. For example, gold 250, price 60 and stock 10 give 4, so the count
					// picker offers 1 to 4.
					if ((k = GameStats.gold / selectedItem.amount) > currentSlots.counts[cursor]) {
						k = currentSlots.counts[cursor];
					}
					if (k > 0) {
						if (k == 1) {
							actionState[3] = 1;
							showConfirm((new StringBuffer()).append("C\u1ea7n").append(actionState[3] * selectedItem.amount).append("V\u00e0ng").toString());
						} else {
							showMaxCount(k);
						}
					} else {
						showDialog("\u0110\u1ee7 ti\u1ec1n");
					}
					break;

				case 4:
					if (currentSlots.counts[cursor] == 1) {
						actionState[3] = 1;
						// A unit sells for a tenth of its price, rounded down. For example, amount
						// 45 sells for 4.
						showConfirm((new StringBuffer()).append("Gi\u00E1 b\u00E1n").append(actionState[3] * selectedItem.amount / 10).append("V\u00E0ng").toString());
					} else {
						showMaxCount(currentSlots.counts[cursor]);
					}
					break;

				case 5:
					setSubMode(4);
					break;

				case 6:
					// Only items with enabled set can be discarded.
					if (selectedItem.enabled) {
						showConfirm((new StringBuffer()).append("Th\u1EF1c s\u1EF1 lo\u1EA1i b\u1ECF").append(selectedItem.bonusText).append("N\u00F3?").toString());
					} else {
						showDialog("C\u00E1c m\u1EB7t h\u00E0ng kh\u00F4ng c\u00F3 th\u1EC3 \u0111\u01B0\u1EE3c lo\u1EA1i b\u1ECF");
					}
					break;

				case 7:
					setSubMode(7);
					break;

				case 8:
					if ((k = currentSlots.getRepairCost(cursor)) == 0) {
						showDialog("V\u0169 kh\u00ED kh\u00F4ng m\u1EB7c");
					} else if (k > GameStats.gold) {
						showDialog((new StringBuffer()).append("B\u1EA1n c\u00F3 \u0111\u1EE7 ti\u1EC1n, b\u1EA1n c\u1EA7n ph\u1EA3i").append(k).append("V\u00E0ng").toString());
					} else {
						showConfirm((new StringBuffer()).append("C\u1EA7n").append(k).append("V\u00E0ng").toString());
					}
					break;

				case 9:
					// Move: the source is stored and the popup closes. The next OK on a slot goes
					// to tryCompleteMove.
					pendingSlots = currentSlots;
					pendingIndex = cursor;
					setSubMode(0);
					break;

				case 10:
					// Unequip, store and take need only entry 0, so they run at the next render.
					setSubMode(0);
					break;

				case 11:
					setSubMode(0);
					break;

				case 12:
					setSubMode(0);
					break;
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			setSubMode(0);
		}
	}

	/**
	 * Picks weapon slot 0, 1 or 2 for equipping and moves by the panel layout: slot 0 is on the
	 * left, and slot 1 sits above slot 2 on the right.
	 */
	private void renderSlotSelect(Graphics g) {
		renderCursor(g, 41 + equipSlotOffsets[slotCursor][0], 79 + equipSlotOffsets[slotCursor][1], 1);
		if (host.consumeAnyClear(GameCanvas.upKeys)) {
			if (slotCursor == 0 || slotCursor == 2) {
				slotCursor = 1;
				pressCounters[1] = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			if (slotCursor == 1) {
				slotCursor = 2;
				pressCounters[1] = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.leftKeys)) {
			if (slotCursor != 0) {
				slotCursor = 0;
				pressCounters[1] = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.rightKeys)) {
			if (slotCursor == 0) {
				slotCursor = 2;
				pressCounters[1] = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			// The slot becomes the equipment batch index for action 1, which is then complete.
			actionState[1] = slotCursor;
			slotCursor = 0;
			setSubMode(0);
			pressCounters[1] = 0;
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			slotCursor = 0;
			// Back returns to the item popup. actionState[0] stays 1 with no target, so nothing
			// fires.
			setSubMode(1);
			pressCounters[1] = 0;
		}
	}

	/**
	 * Yes/no popup for prompt. Its answer completes any action that needs entry 2.
	 */
	private void renderConfirm(Graphics g) {
		yesNoBack.draw(g, 120, 160, 3);
		GameEngine.drawCenteredText(
				g, prompt, 70, 143, 100, 1, GameCanvas.smallFont, 0xffffff);
		int cursorX;
		if (confirmCursor == 0) {
			cursorX = 83 + 75;
		} else {
			cursorX = 83;
		}
		wordYes.draw(g, 83, 170, 3);
		wordNo.draw(g, 83 + 75, 170, 3);
		renderCursor(g, cursorX, 170, 1);
		if (host.consumeAnyClear(GameCanvas.leftKeys)) {
			confirmCursor = 1;
			pressCounters[1] = 0;
		} else if (host.consumeAnyClear(GameCanvas.rightKeys)) {
			confirmCursor = 0;
			pressCounters[1] = 0;
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			// confirmCursor 1 is the left option (wordYes, at x 83) and 0 is the right one. Actions
			// only take effect when actionState[2] is 1, so the right option lets the action
			// lapse.
			actionState[2] = confirmCursor;
			confirmCursor = 0;
			pressCounters[1] = 0;
			GameEngine.scrollPositions[1] = 0;
			setSubMode(0);
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			// Back drops the action entirely instead of recording a no.
			confirmCursor = 0;
			setSubMode(0);
			clearActions();
			pressCounters[1] = 0;
			GameEngine.scrollPositions[1] = 0;
		}
	}
	/**
	 * Info popup: name, the required level when the item has stats, and for kind 0 a weapon
	 * preview with three skill rows. Then come the price and the wrapped description.
	 */
	private void renderItemInfo(Graphics g) {
		int y = 60;
		background.draw(g, 35, 60, 20);
		g.setColor(0);
		y += 10;
		g.drawString((new StringBuffer()).append(selectedItem.bonusText).append(":").toString(), 45, 70, 20);
		if (selectedItem.stats != null) {
			y += 20;
			g.drawString((new StringBuffer()).append("Y\u00EAu c\u1EA7u c\u1EA5p:").append(selectedItem.stats.requiredLevel).toString(), 45, 90, 20);
		}
		y += 20;
		if (selectedItem.kind == 0) {
			GameEngine.weaponSprite.setActionIndex(selectedItem.stats.kind);
			GameEngine.weaponSprite.setFrameIndex(8);
			GameEngine.weaponSprite.setTransform((byte) 0);
			GameEngine.weaponSprite.draw(g, 135, y - 30);
			// A value of -3 in bonusType, rangeType or flag means no skill. Otherwise the skill
			// name is drawn, with an icon whose action comes from speed, hitRate or accuracy.
			if (selectedItem.stats.bonusType != -3) {
				g.drawString((new StringBuffer()).append("Ho\u1EA1t \u0111\u1ED9ng k\u1EF9 n\u0103ng:").append(GameEngine.getSkillName(selectedItem.stats.bonusType)).toString(), 45, y, 20);
				GameEngine.iconSprite.selectAction(selectedItem.stats.speed);
				GameEngine.iconSprite.draw(g, 45 + 150, y + 18);
			} else {
				g.drawString("Ho\u1EA1t \u0111\u1ED9ng k\u1EF9 n\u0103ng:", 45, y, 20);
				g.drawString("Kh\u00F4ng", 45 + 70, y, 20);
			}
			y += 20;
			if (selectedItem.stats.rangeType != -3) {
				g.drawString((new StringBuffer()).append("Ni\u1EBFt B\u00E0n:").append(GameEngine.getSkillName(selectedItem.stats.rangeType)).toString(), 45, y, 20);
				GameEngine.iconSprite.selectAction(selectedItem.stats.hitRate);
				GameEngine.iconSprite.draw(g, 45 + 150, y + 18);
			} else {
				g.drawString("Ni\u1EBFt B\u00E0n:", 45, y, 20);
				g.drawString("Kh\u00F4ng", 45 + 70, y, 20);
			}
			y += 20;
			if (selectedItem.stats.flag != -3) {
				g.drawString((new StringBuffer()).append("Th\u1EE5 \u0111\u1ED9ng k\u1EF9 n\u0103ng:").append(GameEngine.getSkillName(selectedItem.stats.flag)).toString(), 45, y, 20);
				GameEngine.iconSprite.selectAction(selectedItem.stats.accuracy);
				GameEngine.iconSprite.draw(g, 45 + 150, y + 18);
			} else {
				g.drawString("Th\u1EE5 \u0111\u1ED9ng k\u1EF9 n\u0103ng:", 45, y, 20);
				g.drawString("Kh\u00F4ng", 45 + 70, y, 20);
			}
			y += 20;
		}
		g.drawString((new StringBuffer()).append("Mua gi\u00E1:").append(selectedItem.amount).append("\u00A0V\u00E0ng").toString(), 45, y, 20);
		y += 20;
		// The description gets the height left between y and 260.
		host.host.drawTextList(g, itemInfoLines, 45 + 5, y, 260 - y, 0);
		if (host.consumeAnyClear(GameCanvas.backKeys)) {
			// Frees the frame that setKind loaded for the preview.
			if (selectedItem.stats != null) {
				GameEngine.weaponSprite.data.releaseFrame(selectedItem.stats.kind);
			}
			host.host.scrollOffset = 0;
			setSubMode(0);
		}
	}

	private void renderDialogMessage(Graphics g) {
		yesNoBack.draw(g, 120, 160, 3);
		GameEngine.drawCenteredText(
				g, dialogText, 70, 143, 100, 2, GameCanvas.smallFont, 0xffffff);
		// closes after a short delay once a key is pressed
		if (++tickCounter > 7 && host.host.lastKeyMask != 0) {
			GameEngine.scrollPositions[2] = 0;
			setSubMode(0);
			tickCounter = 0;
			// Closing a message drops any pending action, so an action that ended in a message
			// never fires.
			clearActions();
		}
	}

	/**
	 * Count picker: arrows above and below the number move with bob, which runs 0, 1, 2, 3, 2, 1,
	 * 0 over seven frames because values above 3 are folded back as 6 - bob.
	 */
	private void renderCountSelect(Graphics g) {
		int x = currentSlots.originX + 90;
		int y = currentSlots.originY + 30;
		int bob;
		if ((bob = GameEngine.frameTicks % 7) > 3) {
			bob = 6 - bob;
		}
		countBack.draw(g, x, y, 3);
		countArrow.draw(g, x - 8, y - 25 - bob, 20);
		countArrow.drawRegion(g, x - 8, y - 14 + 25 + bob, 0, 0, 15, 15, 3);
		GameEngine.drawNumber(g, yDigits, countValue, x + 13, y - 8, false);
		if (host.consumeAnyClear(GameCanvas.downKeys)) {
			// Both directions wrap: down from 1 goes to maxCount, and up from maxCount goes to 1.
			if (--countValue < 1) {
				countValue = maxCount;
			}
		} else if (host.consumeAnyClear(GameCanvas.upKeys)) {
			if (++countValue > maxCount) {
				countValue = 1;
			}
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			actionState[3] = (short) countValue;
			countValue = 1;
			// Sell and buy go on to a confirm showing the total. For example, selling 5 at amount
			// 30 shows 15. Other actions, such as a move, only needed the count and fire at the
			// next render.
			if (actionState[0] == 4) {
				showConfirm((new StringBuffer()).append("Gi\u00E1 b\u00E1n").append(actionState[3] * selectedItem.amount / 10).append("V\u00E0ng").toString());
			} else if (actionState[0] == 3) {
				showConfirm((new StringBuffer()).append("Y\u00EAu c\u1EA7u t\u1ED5ng c\u1ED9ng").append(actionState[3] * selectedItem.amount).append("V\u00E0ng").toString());
			} else {
				setSubMode(0);
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			countValue = 1;
			setSubMode(0);
			// Back drops the pending action.
			clearActions();
		}
	}

	/**
	 * Quick-key picker with two entries, 20 pixels apart, placed like the item popup. The chosen
	 * index becomes actionState[1] for action 7.
	 */
	private void renderShortcutMenu(Graphics g) {
		int x = slotX - 3;
		int y = slotY - 3;
		if (x + 44 > 240) {
			x = 196;
		}
		if (y + 95 > 320) {
			y = 225;
		}
		menuBack.draw(g, x, y - 4, 20);
		wordStarKey.draw(g, x + 22, y + 14, 3);
		wordPoundKey.draw(g, x + 22, y + 14 + 20, 3);
		countArrow.drawRegion(g, x - 7, y + 7 + quickKeyCursor * 20, 0, 0, 15, 15, 5);
		if (host.consumeAnyClear(GameCanvas.upKeys)) {
			if (--quickKeyCursor < 0) {
				quickKeyCursor = 1;
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			if (++quickKeyCursor > 1) {
				quickKeyCursor = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.okKeys)) {
			setSubMode(0);
			actionState[1] = quickKeyCursor;
			quickKeyCursor = 0;
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			setSubMode(0);
			quickKeyCursor = 0;
			clearActions();
		}
	}

	/**
	 * Handles OK on the target slot of a pending move and returns true when a move was pending. If
	 * the target holds the same type, [1] = 0 stacks as many as fit. If it holds another type, [1]
	 * = 1 swaps. If it is empty, [1] = 0 moves a count that the player may need to pick.
	 */
	private boolean tryCompleteMove() {
		if (actionState[0] == 9) {
			if (selectedItem != null) {
				if (selectedItem.typeId == pendingSlots.slots[pendingIndex].typeId) {
					// The room left is selectedItem.level minus the count already in the slot,
					// capped at the source count. For example, level 99, a target holding 90 and a
					// source of 20 move 9.
					actionState[3] = (short) (selectedItem.level - currentSlots.counts[cursor]);
					if (pendingSlots.counts[pendingIndex] <= actionState[3]) {
						actionState[3] = pendingSlots.counts[pendingIndex];
					}
					actionState[1] = 0;
				} else {
					actionState[1] = 1;
					actionState[3] = 0;
				}
			} else {
				// A single item moves at once. A larger stack opens the count picker, which fills
				// [3].
				if (pendingSlots.counts[pendingIndex] == 1) {
					actionState[3] = 1;
				} else {
					showMaxCount(pendingSlots.counts[pendingIndex]);
				}
				actionState[1] = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Grid navigation plus OK and back for the page grids. It does nothing while a popup is open.
	 */
	private void handleInput() {
		if (subState != 0) {
			return;
		}
		if (host.consumeAnyClear(GameCanvas.okKeys)) {
			// During a move, OK picks the target instead of opening the item popup.
			if (tryCompleteMove()) {
				return;
			}
			if (selectedItem != null) {
				setSubMode(1);
			}
		} else if (host.consumeAnyClear(GameCanvas.backKeys)) {
			// Back cancels a pending move. Otherwise it leaves the grid and closes the menu,
			// unless this is the tab view, where it only returns to the tab bar.
			if (actionState[0] == 9) {
				clearActions();
			} else {
				if (mode != 0) {
					exitRequested = true;
				}
				inDetail = false;
				gridIndex = 0;
				subIndex = 0;
				cursor = 0;
				pressCounters[0] = 0;
				GameEngine.scrollPositions[0] = 0;
				currentSlots.scrollOffset = 0;
			}
		} else if (host.consumeAnyClear(GameCanvas.upKeys)) {
			pressCounters[0] = 0;
			GameEngine.scrollPositions[0] = 0;
			// Leaving the top row follows the batch's up neighbour. Arrows 1 to 3 are down, left
			// and right.
			if (selRow <= 0) {
				setSlot(currentSlots.neighbours[0]);
				return;
			}
			// selRow still holds the old row here. The view scrolls up when that row was the top
			// visible row and the batch was scrolled.
			cursor -= currentSlots.columns;
			if (selRow - currentSlots.scrollOffset == 0
					&& currentSlots.scrollOffset > 0) {
				currentSlots.scrollOffset--;
			}
		} else if (host.consumeAnyClear(GameCanvas.downKeys)) {
			pressCounters[0] = 0;
			GameEngine.scrollPositions[0] = 0;
			if (selRow >= currentSlots.rows - 1) {
				setSlot(currentSlots.neighbours[1]);
				return;
			}
			cursor += currentSlots.columns;
			// A partial last row can put the cursor past the end, so it is clamped. For example,
			// capacity 20 with 6 columns: cursor 15 becomes 21 and is clamped to 19.
			if (cursor > currentSlots.capacity - 1) {
				cursor = (short) (currentSlots.capacity - 1);
			}
			// The view scrolls down when the old row was the last visible row and scrollMax has
			// not been reached.
			if (selRow - currentSlots.scrollOffset == currentGrid.visibleRows - 1
					&& currentSlots.scrollOffset < currentSlots.scrollMax) {
				currentSlots.scrollOffset++;
			}
		} else if (host.consumeAnyClear(GameCanvas.leftKeys)) {
			pressCounters[0] = 0;
			GameEngine.scrollPositions[0] = 0;
			if (selCol > 0) {
				cursor--;
				return;
			}
			setSlot(currentSlots.neighbours[2]);
		} else if (host.consumeAnyClear(GameCanvas.rightKeys)) {
			pressCounters[0] = 0;
			GameEngine.scrollPositions[0] = 0;
			// The last row may hold fewer columns (lastRowColumns), so its right edge comes
			// sooner.
			byte rowColumns = selRow == currentSlots.rows - 1 ? currentSlots.lastRowColumns : currentSlots.columns;
			if (selCol < rowColumns - 1) {
				cursor++;
			} else {
				setSlot(currentSlots.neighbours[3]);
			}
		}
	}

	/**
	 * Runs at the start of every render. A multi-step action builds up over several frames: the
	 * popup, then the target or count, then the confirm. It fires on the first frame all its
	 * required entries are set. Every path that gets past isActionReady ends in clearActions, so an
	 * action never fires twice.
	 */
	private void applyAction() {
		if (!isActionReady(actionState[0])) {
			return;
		}
		switch (actionState[0]) {
			case 0:
				// useSlot acts on the item under the cursor.
				currentSlots.useSlot(cursor);
				break;

			case 1:
				// The level check is repeated here because items other than kind 0 skip it in
				// renderItemActions.
				if (GameStats.playerLevel >= selectedItem.stats.requiredLevel) {
					// The item under the cursor trades places with slot 0 of the chosen equipment
					// batch, so the old equipment goes into the cursor's slot.
					swapSlots(
							currentSlots, cursor,
							equipGrid.batches[actionState[1]], 0);
					// Stats are recomputed, and the weapon wheel shows the kind of the item in
					// equipment slot 0, or action 5 when that slot is empty.
					GameStats.computeStats(GameEngine.player);
					if (GameEngine.gameUi.getItem(0) != null) {
						GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
						GameEngine.weaponWheel.frameIndex = 3;
					} else {
						GameEngine.weaponWheel.selectAction(5);
						GameEngine.weaponWheel.frameIndex = 3;
					}
					GameStats.commitItemState(selectedItem);
				} else {
					showDialog((new StringBuffer()).append("C\u1EA7n").append(selectedItem.stats.requiredLevel).append("L\u1EDBp c\u00F3 th\u1EC3 \u0111\u01B0\u1EE3c trang b\u1ECB").toString());
				}
				break;

			case 2:
				if (actionState[2] == 1) {
					// Gold and the type 175 items are spent before the roll, whatever its result.
					// With a row whose columns 2 and 3 are 10 and 30, rolls 0 to 9 break the item,
					// 10 to 39 fail and 40 to 99 upgrade it.
					GameStats.gold -= GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][0];
					currentGrid.consumeItems(175, GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][1]);
					GameEngine.gameUi.script.addCount(175, -GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][1], false);
					int roll;
					// the roll decides between breaking the item, failing and succeeding
					if ((roll = GameEngine.randomRange(0, 99)) < GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][2]) {
						short typeId = selectedItem.typeId;
						currentSlots.clearSlot(cursor);
						GameEngine.gameUi.script.addCount(typeId, -1, false);
						showDialog("H\u01B0 h\u1ecfng h\u00e0ng ho\u00e1");
					} else if (roll < GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][2] + GameEngine.upgradeTable[selectedItem.stats.upgradeLevel][3]) {
						showDialog("Gi\u1EA3 m\u1EA1o th\u1EA5t b\u1EA1i");
					} else {
						GameEngine.upgradeWeapon(selectedItem);
						showDialog("Gi\u1EA3 m\u1EA1o th\u00E0nh c\u00F4ng");
					}
					// The result is saved at once.
					GameCanvas.saveGame();
				}
				break;

			case 3:
				if (actionState[2] == 1) {
					// Buying needs a free bag slot, or enough room left in existing stacks of that
					// type for the whole count.
					if (bagGrid.hasFreeSlot() || bagGrid.countRemaining(selectedItem.typeId) >= actionState[3]) {
						bagGrid.addCopies(selectedItem, actionState[3]);
						short typeId = selectedItem.typeId;
						smithGrid.batches[0].reduceCount(cursor, actionState[3]);
						// The charge is count times price. For example, 4 at 60 costs 240.
						GameStats.gold -= actionState[3] * selectedItem.amount;
						GameEngine.gameUi.script.addCount(typeId, actionState[3], false);
					} else {
						showDialog("Ba l\u00F4 c\u1ED9t thi\u1EBFu h\u1EE5t");
					}
				}
				break;

			case 4:
				if (actionState[2] == 1) {
					short typeId = selectedItem.typeId;
					currentSlots.reduceCount(cursor, actionState[3]);
					// For example, 3 items at amount 45 bring 135 / 10 = 13 gold.
					GameStats.gold += actionState[3] * selectedItem.amount / 10;
					GameEngine.gameUi.script.addCount(typeId, -actionState[3], false);
				}
				break;

			case 6:
				if (actionState[2] == 1) {
					currentSlots.clearSlot(cursor);
				}
				break;

			case 7:
				// Binds the item's type and extraAttribute to quick-key slot actionState[1].
				GameEngine.setQuickItem(
						selectedItem.typeId, selectedItem.extraAttribute,
						actionState[1]);
				break;

			case 8:
				if (actionState[2] == 1) {
					// Repair charges an eighth of the missing value and then restores durability to
					// maxDurability. For example, maxDurability 200 and durability 120 costs 10.
					GameStats.gold -= (selectedItem.stats.maxDurability - selectedItem.stats.durability) >> 3;
					selectedItem.stats.durability = selectedItem.stats.maxDurability;
				}
				break;

			case 9:
				// Stack mode adds [3] copies to the target and takes them from the source. Swap
				// mode exchanges the two slots whole.
				if (actionState[1] == 0) {
					currentSlots.stackSlot(
							cursor, pendingSlots.slots[pendingIndex],
							actionState[3]);
					pendingSlots.reduceCount(pendingIndex, actionState[3]);
				} else {
					swapSlots(
							currentSlots, cursor, pendingSlots,
							pendingIndex);
				}
				break;

			case 10:
				// Unequip only clears the equipment slot if the bag accepted the item, then
				// refreshes stats and the weapon wheel as equipping does.
				if (bagGrid.addItem(selectedItem)) {
					currentSlots.clearSlot(cursor);
					GameStats.computeStats(GameEngine.player);
					if (GameEngine.gameUi.getItem(0) != null) {
						GameEngine.weaponWheel.selectAction(GameEngine.gameUi.getItem(0).stats.kind);
						GameEngine.weaponWheel.frameIndex = 3;
					} else {
						GameEngine.weaponWheel.selectAction(5);
						GameEngine.weaponWheel.frameIndex = 3;
					}
				} else {
					showDialog("Ba l\u00F4 c\u1ED9t thi\u1EBFu h\u1EE5t");
				}
				break;

			case 11:
				int added;
				// addCopies returns how many copies went in, and only that many leave the bag. For
				// example, storing a stack of 10 when the depot takes 6 leaves 4 in the bag.
				if ((added = depotGrid.addCopies(
						selectedItem, currentSlots.counts[cursor])) > 0) {
					short typeId = selectedItem.typeId;
					currentSlots.reduceCount(cursor, added);
					GameEngine.gameUi.script.addCount(typeId, -added, false);
				} else {
					showDialog("Kho thanh ch\u00FAt \u00EDt h\u01A1n");
				}
				break;

			case 12:
				// Taking works the other way: copies go from the depot into the bag, and the quest
				// item counts rise by the number added.
				if ((added = bagGrid.addCopies(
						selectedItem, currentSlots.counts[cursor])) > 0) {
					short typeId = selectedItem.typeId;
					currentSlots.reduceCount(cursor, added);
					GameEngine.gameUi.script.addCount(typeId, added, false);
				} else {
					showDialog("Ba l\u00F4 c\u1ED9t thi\u1EBFu h\u1EE5t");
				}
				break;

			case 13:
				if (actionState[2] == 1) {
					// Charges the total shown in the confirm, then restores every kind 0 item in
					// the bag and equipment to maxDurability.
					GameStats.gold -= totalCost;
					for (int i = 0; i < bagGrid.batches.length; i++) {
						if (bagGrid.batches[i] != null) {
							for (int j = 0; j < bagGrid.batches[i].slots.length; j++) {
								if (bagGrid.batches[i].slots[j] != null && bagGrid.batches[i].slots[j].kind == 0) {
									bagGrid.batches[i].slots[j].stats.durability = 
											bagGrid.batches[i].slots[j].stats.maxDurability;
								}
							}
						}
					}

					for (int j = 0; j < equipGrid.batches.length; j++) {
						if (equipGrid.batches[j] != null) {
							for (int k = 0; k < equipGrid.batches[j].slots.length; k++) {
								if (equipGrid.batches[j].slots[k] != null && equipGrid.batches[j].slots[k].kind == 0) {
									equipGrid.batches[j].slots[k].stats.durability = 
											equipGrid.batches[j].slots[k].stats.maxDurability;
								}
							}
						}
					}

					showDialog("S\u1EEDa ch\u1EEFa ho\u00E0n th\u00E0nh");
				}
				break;

			case 14:
				if (actionState[2] == 1) {
					// After abandoning, the quest tab is shown entered again. taskIndex is pulled
					// back inside the shorter list: if the last of 4 quests, index 3, was
					// abandoned, it becomes 2.
					script.abandonQuest(taskIndex);
					enterMode(0);
					inDetail = true;
					menuCursor = 2;
					if (taskIndex >= QuestScript.countQuests(1)) {
						if (QuestScript.countQuests(1) != 0) {
							taskIndex = (byte) (QuestScript.countQuests(1) - 1);
						} else {
							// With no quests left, enterMode runs again so the quest tab is shown
							// without being entered.
							enterMode(0);
							menuCursor = 2;
						}
					}
				}
				break;

			case 15:
				if (actionState[2] == 1) {
					GameStats.gold -= GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][1];
					// Each expansion adds depotUpgradeCosts[n][0] slots for depotUpgradeCosts[n][1] gold.
					// depotUpgrades counts the expansions done and is saved. Once it reaches
					// depotUpgradeCosts.length, no more are offered.
					int newCapacity = GameEngine.gameUi.depotGrid.batches[0].capacity + GameEngine.depotUpgradeCosts[GameEngine.depotUpgrades][0];
					GameEngine.gameUi.resizeDepot(newCapacity, 0);
					GameEngine.depotUpgrades++;
					showDialog("M\u1EDF r\u1ED9ng c\u1EE7a th\u00E0nh c\u00F4ng");
					GameCanvas.saveGame();
				}
				break;
		}
		clearActions();
	}

	/**
	 * An action is ready once every entry that requiredSlots lists for it is set. For example, buy
	 * (3) needs entries 0, 3 and 2: the id, the count and the confirm answer.
	 */
	private boolean isActionReady(short action) {
		if (action == -1) {
			return false;
		}
		for (int i = 0; i < requiredSlots[action].length; i++) {
			if (actionState[requiredSlots[action][i]] == -1) {
				return false;
			}
		}
		return true;
	}

	private void clearActions() {
		for (int i = 0; i < actionState.length; i++) {
			actionState[i] = -1;
		}
	}

	/**
	 * Maps the batch's scroll offset linearly between top and bottom. For example, top 78, bottom
	 * 135, offset 2 and maximum 4 give 57 * 2 / 4 + 78 = 106. The maximum is read from the batch
	 * under the cursor, and an unscrollable batch returns top.
	 */
	private int computeScrollBallY(int top, int bottom, Batch batch) {
		short maxScroll;
		if ((maxScroll = grids[gridIndex].batches[subIndex].scrollMax) == 0) {
			return top;
		}
		return (bottom - top) * batch.scrollOffset / maxScroll + top;
	}

	/**
	 * Jumps to the target grid and batch at slot 0. A -1 target is ignored, and during a move only
	 * jumps within the same grid are taken. The scroll reset applies to the batch being left.
	 */
	private void setSlot(byte target[]) {
		if (target[0] != -1 && (actionState[0] != 9 || actionState[0] == 9 && gridIndex == target[0])) {
			gridIndex = target[0];
			subIndex = target[1];
			cursor = 0;
			pressCounters[0] = 0;
			currentSlots.scrollOffset = 0;
		}
	}
	
	/**
	 * Item in slot 0 of equipment batch i, or null when that slot is empty.
	 */
	public final Skill getItem(int i) {
		return equipGrid.batches[i].slots[0];
	}

	/**
	 * Exchanges the items in two equipment slots.
	 */
	public final void moveSlot(int i, int j) {
		swapSlots(equipGrid.batches[i], 0, equipGrid.batches[j], 0);
	}

	/**
	 * Exchanges two slots along with their counts and keeps usedSlots right on both batches. k is
	 * the change in occupancy: if only the first slot is filled, k is 1, so first.usedSlots drops
	 * by 1 and second.usedSlots rises by 1. Two filled or two empty slots give 0.
	 */
	public static void swapSlots(Batch first, int i, Batch second, int j) {
		int k = (first.slots[i] == null ? 0 : 1) - (second.slots[j] == null ? 0 : 1);
		Skill tempSlot = first.slots[i];
		short tempCount = first.counts[i];
		first.slots[i] = second.slots[j];
		first.counts[i] = second.counts[j];
		first.usedSlots -= k;
		second.slots[j] = tempSlot;
		second.counts[j] = tempCount;
		second.usedSlots += k;
	}

	private void showConfirm(String text) {
		prompt = text;
		setSubMode(3);
	}

	public final void showDialog(String text) {
		dialogText = text;
		setSubMode(5);
	}

	/**
	 * Opens the count picker from 1 up to max, capped at 99.
	 */
	private void showMaxCount(int max) {
		maxCount = max;
		if (maxCount > 99) {
			maxCount = 99;
		}
		setSubMode(6);
	}

	/**
	 * Loads every image the menus draw, building numbered names for the digit and label sets. It
	 * must run before render, and it sets up the player figure.
	 */
	public final void loadImages() {
		tabOn = GameEngine.loadSprite("pbaglabel0.png");
		tabOff = GameEngine.loadSprite("pbaglabel1.png");
		infoBack = GameEngine.loadSprite("pinfoback.png");
		infoFace = GameEngine.loadSprite("pinfoface.png");
		infoLevel = GameEngine.loadSprite("pinfolv.png");
		infoBackBar = GameEngine.loadSprite("pinfobackbar.png");
		infoCloud = GameEngine.loadSprite("pinfocloud.png");
		lifeBar = GameEngine.loadSprite("pinfolifebar.png");
		wordStatement = GameEngine.loadSprite("pinfowordshengming.png");
		wordExperience = GameEngine.loadSprite("pinfowordjingyan.png");
		propertyNums = new GameImage[10];
		for (int i = 0; i < propertyNums.length; i++) {
			propertyNums[i] = GameEngine.loadSprite(
					(new StringBuffer()).append("pinfonumproperty").append(i)
							.append(".png").toString()
			);
		}

		levelNums = new GameImage[10];
		for (int i = 0; i < levelNums.length; i++) {
			levelNums[i] = GameEngine.loadSprite(
					(new StringBuffer()).append("pinfonumlv").append(i)
							.append(".png").toString()
			);
		}

		equipBack = GameEngine.loadSprite("pequipback.png");
		questBack = GameEngine.loadSprite("pquestback.png");
		npcMenuBack = GameEngine.loadSprite("pnpcmenuback.png");
		smithingBack = GameEngine.loadSprite("psmithingback.png");
		backCorner = GameEngine.loadSprite("pbackcorner.png");
		translucentBack = GameEngine.loadSprite("ptranslucentback.png");
		background = GameEngine.loadSprite("pbackground.png");
		back = GameEngine.loadSprite("pback.png");
		rect = GameEngine.loadSprite("prect.png");
		scrollBar = GameEngine.loadSprite("prollbar.png");
		scrollBall = GameEngine.loadSprite("prollball.png");
		stateIcon = GameEngine.loadSprite("pstate.png");
		moneyIcon = GameEngine.loadSprite("pmoney.png");
		yesNoBack = GameEngine.loadSprite("pyesnoback.png");
		menuBack = GameEngine.loadSprite("pmenuback.png");
		countBack = GameEngine.loadSprite("pcountback.png");
		countArrow = GameEngine.loadSprite("pcountarrow.png");
		selectIcon = GameEngine.loadSprite("pselect.png");
		wordState = GameEngine.loadSprite("pwordzhuangtai.png");
		wordBag = GameEngine.loadSprite("pwordbeibao.png");
		wordQuest = GameEngine.loadSprite("pwordrenwu.png");
		wordForge = GameEngine.loadSprite("pwordduanzao.png");
		wordShop = GameEngine.loadSprite("pwordshangdian.png");
		wordDepot = GameEngine.loadSprite("pwordcangku.png");
		wordTrade = GameEngine.loadSprite("pwordjiaotan.png");
		wordRepairAll = GameEngine.loadSprite("pwordquanbuxiuli.png");
		wordDepotAdd = GameEngine.loadSprite("pworddepotadd.png");
		wordSave = GameEngine.loadSprite("pwordsave.png");
		wordYes = GameEngine.loadSprite("pwordshi.png");
		wordNo = GameEngine.loadSprite("pwordfou.png");
		wordMenus = new GameImage[13];
		for (int i = 0; i < wordMenus.length; i++) {
			wordMenus[i] = GameEngine.loadSprite(
					(new StringBuffer()).append("pwordmenu").append(i)
							.append(".png").toString()
			);
		}

		wordStarKey = GameEngine.loadSprite("pwordxingjian.png");
		wordPoundKey = GameEngine.loadSprite("pwordjingjian.png");
		moneyDigits = new GameImage[11];
		for (int i = 0; i < moneyDigits.length; i++) {
			moneyDigits[i] = GameEngine.loadSprite(
					(new StringBuffer()).append("pnummoney").append(i)
							.append(".png").toString()
			);
		}

		yDigits = new GameImage[10];
		for (int i = 0; i < yDigits.length; i++) {
			yDigits[i] = GameEngine.loadSprite(
					(new StringBuffer()).append("pnumy").append(i).append(".png")
							.toString()
			);
		}

		dialogView = new SpritePlayer();
		dialogView.setData(GameEngine.playerSheet);
		dialogView.selectAction(43);
	}

	/**
	 * Drops all image references. render needs loadImages again before it can draw.
	 */
	public final void releaseImages() {
		tabOn = null;
		tabOff = null;
		infoBack = null;
		infoFace = null;
		infoLevel = null;
		infoBackBar = null;
		infoCloud = null;
		lifeBar = null;
		wordStatement = null;
		wordExperience = null;
		propertyNums = null;
		levelNums = null;
		equipBack = null;
		questBack = null;
		npcMenuBack = null;
		smithingBack = null;
		backCorner = null;
		translucentBack = null;
		background = null;
		back = null;
		rect = null;
		scrollBar = null;
		scrollBall = null;
		stateIcon = null;
		moneyIcon = null;
		yesNoBack = null;
		menuBack = null;
		countBack = null;
		countArrow = null;
		selectIcon = null;
		wordState = null;
		wordBag = null;
		wordQuest = null;
		wordForge = null;
		wordShop = null;
		wordDepot = null;
		wordTrade = null;
		wordRepairAll = null;
		wordDepotAdd = null;
		wordSave = null;
		wordYes = null;
		wordNo = null;
		wordMenus = null;
		wordStarKey = null;
		wordPoundKey = null;
		moneyDigits = null;
		yDigits = null;
		dialogView = null;
	}

	/**
	 * Sets up a new game: resets the bag, seven one-slot equipment batches and a 10-slot depot,
	 * fills the equipment and the bag with starter items, sets level requirements and burn values,
	 * and resets the quest script.
	 */
	public final void newGame() {
		// placeItem is called with a new Skill before clearAll, the same way load passes the saved
		// bag type to placeItem.
		bagGrid.placeItem(new Skill(177), 0);
		bagGrid.clearAll();
		for (int i = 0; i < equipGrid.getBatchCount(); i++) {
			equipGrid.resizeBatch(1, i);
		}
		equipGrid.clearAll();
		depotGrid.clearAll();
		resizeDepot(10, 0);
		equipGrid.batches[0].insertItem(new Skill(112));
        equipGrid.batches[1].insertItem(new Skill(101));
        equipGrid.batches[2].insertItem(new Skill(114));
        equipGrid.batches[3].insertItem(new Skill(130));
        equipGrid.batches[4].insertItem(new Skill(115));
        equipGrid.batches[5].insertItem(new Skill(145));
        equipGrid.batches[6].insertItem(new Skill(219));
        
		bagGrid.addItem(new Skill(196));
		bagGrid.addItem(new Skill(193));
		bagGrid.addItem(new Skill(192));
		// Equipment slots 0 to 5 require level 1, and slots 0 to 2 get burn 7.
		getItem(0).stats.requiredLevel = 1;
		getItem(1).stats.requiredLevel = 1;
		getItem(2).stats.requiredLevel = 1;
		getItem(0).stats.burn = 7;
		getItem(1).stats.burn = 7;
		getItem(2).stats.burn = 7;
		getItem(3).stats.requiredLevel = 1;
		getItem(4).stats.requiredLevel = 1;
		getItem(5).stats.requiredLevel = 1;
		script.reset();
	}

	/**
	 * Reads, in the order save writes them: the bag item type, the bag batch, the seven equipment
	 * batches, the depot capacity and batch, the depot upgrade count and the quest data.
	 */
	public final void load(DataInputStream stream) throws Exception {
		short bagTypeId = stream.readShort();
		bagGrid.placeItem(new Skill(bagTypeId), 0);
		bagGrid.clearAll();
		bagGrid.batches[0].load(stream);
		for (int i = 0; i < equipGrid.getBatchCount(); i++) {
			equipGrid.resizeBatch(1, i);
		}
		equipGrid.clearAll();
		for (int j = 0; j < equipGrid.getBatchCount(); j++) {
			equipGrid.batches[j].load(stream);
		}
		resizeDepot(stream.readShort(), 0);
		depotGrid.batches[0].load(stream);
		// depotUpgrades is restored so the NPC menu offers the next expansion row.
		GameEngine.depotUpgrades = stream.readByte();
		script.load(stream);
	}

	/**
	 * Writes the bag item type, the bag, each equipment batch, the depot capacity and contents,
	 * the expansion count and the quest data. load must read these in the same order.
	 */
	public final void save(DataOutputStream stream) throws Exception {
		stream.writeShort(bagGrid.batches[0].bagItem.typeId);
		bagGrid.batches[0].save(stream);
		for (int i = 0; i < equipGrid.getBatchCount(); i++) {
			equipGrid.batches[i].save(stream);
		}
		stream.writeShort(depotGrid.batches[0].capacity);
		depotGrid.batches[0].save(stream);
		stream.writeByte(GameEngine.depotUpgrades);
		QuestScript.save(stream);
	}

}
