/**
 * Holds the player's shared progress values and builds item, equipment and character data from
 * fixed tables keyed by id. initItem fills a Skill from its typeId, creates a CombatStats for
 * gear, and then writes display text from that object's values. initEquipment fills a CombatStats:
 * it rolls base values, adds one tier bonus from one of the four roll methods, and then applies
 * the slot bonuses from setSlotBonuses. computeStats sums the stats of items in GameEngine.gameUi
 * with the static base values, then applies active effects and a weapon bonus to a Character.
 * initCharacter sets fixed stats per character type; for growing types it scales them with
 * applyGrowth before copying maxHp into hp. All state here is static, so every caller shares it.
 */
public final class GameStats {
	/**
	 * Starting gold balance of 3000. It is public and static, so every part of the program reads
	 * and changes this one value.
	 */
	public static int gold = 3000;
	public static int exp = 0;

	/**
	 * Experience threshold, which starts at 100, next to exp, which starts at 0. computeStats
	 * reads neither of them; the only level value it takes is playerLevel.
	 */
	public static int expToNextLevel = 100;

	// Các hằng chỉ số gốc
	public static int playerLevel = 1;
	/**
	 * These four values are the equipment-free starting points that computeStats adds item totals
	 * to: baseStrength for strength, baseVitality for vitality, baseAgility for agility and baseLuck
	 * for luck. Changing one shifts every derived stat built on it; baseStrength 39 alone gives
	 * attack 39 * 13 / 10 = 50.
	 */
	public static int baseStrength = 39;
	public static int baseVitality = 15;
	public static int baseAgility = 9;
	/**
	 * baseLuck is the only base value that computeStats reads twice. It enters once through luck,
	 * which also feeds critChance, accuracy (luck << 1) and evasion (luck >> 1), and once directly
	 * in score. With no gear, luck 6 adds 12 to accuracy and 3 to evasion.
	 */
	public static int baseLuck = 6;

	/**
	 * 223 flags. Java zero-fills boolean arrays, so every flag starts false. Valid indexes run
	 * from 0 to 222; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean[] unlockedFlags = new boolean[223];

	/**
	 * Thiết lập đầy đủ dữ liệu gốc cho 1 item/skill.
	 */
	public static void initItem(Skill skill) {
		// Sets the Skill's fixed fields from a table keyed by typeId. Gear ids (100–159 and
		// 205–219) create a CombatStats for the same id and leave description to the category code
		// below. Other ids write description and idCount directly, and some also set active or
		// enabled. An id with no case falls to default, but the description code after this switch
		// still runs on it.
		switch (skill.typeId) {
		// kind groups item types inside initItem: 0 for ids 100–114, 2 for 115–129, 1 for 130–144,
		// 3 for 145–159 and 4 for 205–219. The other items use 5, 6, 8 or 9. It is a separate
		// field from the kind that initEquipment writes on the CombatStats, which uses other
		// numbers for the same id.
		case 100: // 1
			skill.kind = 0;
			// flag decides the text built at the end of the method: true prefixes only the name,
			// while false also adds a colon and a not-for-sale tag. Every gear id sets it to true.
			skill.flag = true;
			skill.level = 1;
			// extraAttribute is usually typeId minus 100, so 100 gives 0 and 104 gives 4. Some ids
			// break that: 112 sets 13, 177 sets 136 and 221 sets 89. Code must therefore read this
			// value rather than derive it from typeId.
			skill.extraAttribute = 0;
			skill.amount = 6000;
			// A new CombatStats is built on every call and replaces any earlier one, so an item's
			// previous rolls are lost if initItem runs on it again. The category switch below
			// reads attack, defense, magic and other values from this object, so they must already
			// be filled for this id when the description is built.
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Huangdi hàng ngàn người khai thác vùng biển Nam Trung Hoa, cực quang ngưng tụ của ma thuật, vô hình, cũng ảo cũng là thật. Theo truyền thuyết, chẳng hạn như neon đổ mờ tuyệt đẹp.";
			break;
		case 101: // 2
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 1;
			skill.amount = 8000;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Ma quỷ-Chi thanh kiếm, máu của hàng ngàn loài thú Phạt tiền Xiong không thể so sánh.";
			break;
		case 102: // 3
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 2;
			skill.amount = 900;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Excalibur Huangdi Suozhu các, tập trung tinh thần lửa. Được sử dụng để đóng dấu Suzaku viêm đỏ.";
			break;
		case 103: // 4
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 3;
			skill.amount = 1500;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Excalibur Huangdi Suozhu các, tập trung tinh thần đất. Sau khi sử dụng con dấu hoàng thổ lân.";
			break;
		case 104: // 5
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 4;
			skill.amount = 1600;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Các Excalibur Huangdi Suozhu, nhiều ngon ngọt. Sau khi được sử dụng để đóng dấu các sông Hắc Long Giang bazan.";
			break;
		case 106: // 6
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 6;
			skill.amount = 2000;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Huangdi Suozhu thanh kiếm, thu thập tinh thần của âm tinh khiết. Với mất tích.";
			break;
		case 108: // 7
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 8;
			skill.amount = 3100;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Các Excalibur Huangdi Suozhu, tập trung tinh thần gỗ. Sau khi sử dụng con dấu dâu gỗ Dragon.";
			break;
		case 109: // 8
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 9;
			skill.amount = 3200;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Các Excalibur Huangdi Suozhu, poly Thần của Yang tinh khiết. Với mất tích.";
			break;
		case 111: // 9
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 11;
			skill.amount = 3600;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Suozhu Huangdi thanh kiếm, thu thập tinh thần vàng. Được sử dụng để đóng dấu những con hổ bạch kim.";
			break;
		case 112: // 10
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 13;
			skill.amount = 10000;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Để Darksteel tinh chế từ thanh kiếm. Được chuyển đổi thành một vũ khí ma thuật.";
			break;
		case 113: // 11
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 13;
			skill.amount = 100;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Để Darksteel tinh chế từ thanh kiếm. Mặc dù nó là một kho tàng khó tin, nhưng họ là những vũ khí của võ thuật người đi cần thiết.";
			break;
		case 114: // 12
			skill.kind = 0;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 14;
			skill.amount = 5200;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Fusion của hai xuất hiện của các lực lượng của âm và dương, và vũ khí phép thuật đúc, theo truyền thuyết là mất tích sau khi Côn Lôn một xung truyền lại kho tàng trường học thị trấn.";
			break;
		case 115: // 13
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 15;
			skill.amount = 80;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Tốt vân sam vải màu xanh lá cây là trang phục phổ biến nhất của dân.";
			break;
		case 116: // 14
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 16;
			skill.amount = 320;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hãy giáp của Teng da rắn như áo giáp cơ bản của một thợ săn, độ dẻo dai là tuyệt vời, nhưng hạn chế quốc phòng.";
			break;
		case 118: // 15
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 18;
			skill.amount = 1200;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Gia đình của vàng cổ xưa, được thực hiện bởi quần áo lông thú màu trắng ra mắt hổ, hung bạo như Bạch Hổ Reiki.";
			break;
		case 119: // 16
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 19;
			skill.amount = 1280;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Ancient hồ cá, quần áo được thực hiện bởi sức mạnh của những con quái vật thiêng liêng bazan như nước và hình dáng mềm mại và xoa dịu các cuộc tấn công, nhưng có thể bởi lực lượng của Blackwater.";
			break;
		case 121: // 17
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 21;
			skill.amount = 1600;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Trên và gia đình cổ xưa, bởi tiết lộ quy mô Dragon tự thực hiện quần áo, có hình dạng của ánh sáng và nhanh nhẹn, và rất khó phòng thủ.";
			break;
		case 123: // 18
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 23;
			skill.amount = 2480;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Gia đình lửa cổ xưa, và quần áo làm bằng lông Suzaku tiết lộ, với ngọn lửa đốt cháy giống như hình dạng, và nhiệt độ nóng.";
			break;
		case 124: // 19
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 24;
			skill.amount = 2560;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Quần áo cổ xưa Tự do cho thấy Kirin quy mô, với đất phía sau phòng thủ vững chắc.";
			break;
		case 126: // 20
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 26;
			skill.amount = 2880;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Âm và dương, hai lần xuất hiện này là cơ bản của các tầng trời và trái đất, các dụng cụ sử dụng phải được thực hiện bởi bản chất của nó, tinh thần Kamijina.";
			break;
		case 128: // 21
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 28;
			skill.amount = 4160;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Huangdi trong khai thác mỏ Xuanyuan Đài Loan của tất cả các nhóm dân tộc thiểu số trong tài liệu có ngày vào kho tàng, chế biến tạo ra các baojia ma thuật, cơ thể của Regulus bộ này đã trở thành đua xe thế giới để tìm ra kho báu.";
			break;
		case 129: // 22
			skill.kind = 2;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 29;
			skill.amount = 4160;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Bắt đầu hỗn loạn, được thành lập Tianyuan. Tianyuan là tất cả mọi thứ để phát triển đề cập đến tinh thần, đoàn kết thế giới trong các ray đầu tiên của sức sống hỗn loạn. Các Tianyuan Armageddon, tập hợp các thiết bị, không phải con người, nhưng sẽ tìm kiếm cho một chiếc nhẫn đẹp. Lấy có thể để đạt được quyền lực.";
			break;
		case 130: // 23
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 30;
			skill.amount = 20;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Cái mũ vải màu xanh lá cây tốt, là trang phục phổ biến nhất của dân thường.";
			break;
		case 131: // 24
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 31;
			skill.amount = 80;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hãy thực hiện bởi Teng cái mũ da rắn như áo giáp cơ bản của một thợ săn, độ dẻo dai là phòng thủ tuyệt vời nhưng bị hạn chế.";
			break;
		case 133: // 25
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 33;
			skill.amount = 300;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Vàng gia đình cổ xưa, được thực hiện bởi các tiết lộ con hổ trắng lông mũ, bạo lực như Bạch Hổ Reiki.";
			break;
		case 134: // 26
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 34;
			skill.amount = 320;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hồ cá cổ đại, được thực hiện bởi sức mạnh của cái mũ thiêng liêng bazan con thú như nước và hình dáng mềm mại và xoa dịu các cuộc tấn công, nhưng có thể bởi lực lượng của Blackwater.";
			break;
		case 136: // 27
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 36;
			skill.amount = 400;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Trên và gia đình cổ xưa, bởi quy mô Rồng tiết lộ được làm bằng các vật đội đầu, có hình dạng của ánh sáng và nhanh nhẹn, và rất khó phòng thủ.";
			break;
		case 138: // 28
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 38;
			skill.amount = 620;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Gia đình lửa cổ đại, được thực hiện bởi lông Suzaku tiết lộ, cái mũ, với ngọn lửa đốt cháy giống như hình dạng, cũng như nhiệt độ nóng.";
			break;
		case 139: // 29
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 39;
			skill.amount = 640;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Cổ Tự, quy mô được thực hiện bằng cách tiết lộ lân cái mũ, đất phía sau phòng thủ vững chắc.";
			break;
		case 141: // 30
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 41;
			skill.amount = 720;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Âm và dương, hai lần xuất hiện này là cơ bản của các tầng trời và trái đất, các dụng cụ sử dụng phải được thực hiện bởi bản chất của nó, tinh thần Kamijina.";
			break;
		case 143: // 31
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 43;
			skill.amount = 1040;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Huangdi trong khai thác mỏ Xuanyuan Đài Loan của tất cả các nhóm dân tộc thiểu số trong tài liệu có ngày vào kho tàng, chế biến tạo ra các baojia ma thuật, cơ thể của Regulus bộ này đã trở thành đua xe thế giới để tìm ra kho báu.";
			break;
		case 144: // 32
			skill.kind = 1;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 44;
			skill.amount = 1040;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Bắt đầu hỗn loạn, được thành lập Tianyuan. Tianyuan là tất cả mọi thứ để phát triển đề cập đến tinh thần, đoàn kết thế giới trong các ray đầu tiên của sức sống hỗn loạn. Các Tianyuan Armageddon, tập hợp các thiết bị, không phải con người, nhưng sẽ tìm kiếm cho một chiếc nhẫn đẹp. Lấy có thể để đạt được quyền lực.";
			break;
		case 145: // 33
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 45;
			skill.amount = 30;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Khởi động màu xanh lá cây vải tốt, là trang phục phổ biến nhất của dân thường.";
			break;
		case 146: // 34
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 46;
			skill.amount = 120;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hãy Teng khởi động da rắn của cơ sở, như áo giáp thợ săn, độ dẻo dai là phòng thủ tuyệt vời nhưng bị hạn chế.";
			break;
		case 148: // 35
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 48;
			skill.amount = 450;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Vàng cổ xưa gia đình, thông qua tiết lộ con hổ trắng lông khởi động, như hung bạo như Bạch Hổ Reiki.";
			break;
		case 149: // 36
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 49;
			skill.amount = 480;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hồ cá cổ đại, được thực hiện bởi sức mạnh của các con thú thiêng liêng khởi động bazan như nước và hình dáng mềm mại và xoa dịu các cuộc tấn công, nhưng có thể bởi lực lượng của Blackwater.";
			break;
		case 151: // 37
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 51;
			skill.amount = 600;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Trên và gia đình cổ xưa, bởi tiết lộ quy mô Dragon tự thực hiện khởi động, có hình dạng của ánh sáng và nhanh nhẹn, và rất khó phòng thủ.";
			break;
		case 153: // 38
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 53;
			skill.amount = 930;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Lửa cổ xưa của gia đình, được thực hiện bởi lông Suzaku tiết lộ, khởi động với ngọn lửa đốt cháy giống như hình dạng, cũng như nhiệt độ nóng.";
			break;
		case 154: // 39
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 54;
			skill.amount = 960;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Cổ Tự khởi động thực hiện bởi các tiết lộ Kirin quy mô, đất phía sau phòng thủ vững chắc.";
			break;
		case 156: // 40
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 56;
			skill.amount = 1080;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Âm và dương, hai lần xuất hiện này là cơ bản của các tầng trời và trái đất, các dụng cụ sử dụng phải được thực hiện bởi bản chất của nó, tinh thần Kamijina.";
			break;
		case 158: // 41
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 58;
			skill.amount = 1560;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Huangdi trong khai thác mỏ Xuanyuan Đài Loan của tất cả các nhóm dân tộc thiểu số trong tài liệu có ngày vào kho tàng, chế biến tạo ra các baojia ma thuật, cơ thể của Regulus bộ này đã trở thành đua xe thế giới để tìm ra kho báu.";
			break;
		case 159: // 42
			skill.kind = 3;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 59;
			skill.amount = 1560;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Bắt đầu hỗn loạn, được thành lập Tianyuan. Tianyuan là tất cả mọi thứ để phát triển đề cập đến tinh thần, đoàn kết thế giới trong các ray đầu tiên của sức sống hỗn loạn. Các Tianyuan Armageddon, tập hợp các thiết bị, không phải con người, nhưng sẽ tìm kiếm cho một chiếc nhẫn đẹp. Lấy có thể để đạt được quyền lực.";
			break;
		case 160: // 43
			// Consumables get no CombatStats. Their description is written here and survives the
			// category switch, because ids 160–204 and 220–221 fall in categories 4, 5, 6 and 8,
			// which have no case there. idCount holds the same number that the text states, 1000
			// for this id.
			skill.kind = 5;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 60;
			skill.amount = 500;
			// This text is final apart from the name prefix added at the end, because category 4
			// is not rebuilt.
			skill.description = "Khôi phục lại cuộc sống 1000";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0Việc điều trị Trumpet đại lý.";
			skill.idCount = 1000;
			break;
		case 162: // 44
			skill.kind = 5;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 62;
			skill.amount = 1000;
			skill.description = "Khôi phục lại cuộc sống 2000";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0Đại lý lớn điều trị.";
			skill.idCount = 2000;
			break;
		case 163: // 45
			skill.kind = 5;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 63;
			skill.amount = 120;
			skill.description = "Thu hồi 250 vũ khí bền";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0Đại lý sửa chữa Trumpet.";
			skill.idCount = 250;
			break;
		case 165: // 46
			skill.kind = 5;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 65;
			skill.amount = 220;
			skill.description = "Khôi phục 450 điểm của độ bền vũ khí";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0Đại lý sửa chữa lớn.";
			skill.idCount = 450;
			break;
		case 169: // 47
			skill.kind = 8;
			// flag false, so this item's description gets the not-for-sale tag at the end of the
			// method.
			skill.flag = false;
			skill.level = 20;
			skill.extraAttribute = 69;
			skill.amount = 1000;
			skill.description = "Hình sau cái chết của sự sống lại.";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0The Legend của ảo giác nước mắt Phật.";
			skill.idCount = 0;
			break;
		case 170: // 48
			skill.kind = 8;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 70;
			skill.amount = 50;
			skill.description = "Được sử dụng để mở rương vàng.";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Chìa khoá vàng.";
			skill.idCount = 0;
			break;
		case 171: // 49
			skill.kind = 8;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 71;
			skill.amount = 10;
			skill.description = "Được sử dụng để mở một ngực đồng.";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Phím đồng sáng bóng.";
			skill.idCount = 0;
			break;
		case 173: // 50
			skill.kind = 6;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 73;
			skill.amount = 10000;
			skill.description = "Có thể mở tất cả các ngực, và sử dụng không giới hạn";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Phím nhấp nháy.";
			skill.idCount = 0;
			break;
		case 174: // 51
			skill.kind = 6;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 74;
			skill.amount = 1;
			skill.description = "Ngay lập tức trở lại làng";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Kho báu!";
			skill.idCount = 0;
			break;
		case 175: // 52
			skill.kind = 8;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 75;
			skill.amount = 800;
			skill.description = "Đạo cụ tăng cường ở mức độ thấp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 176: // 53
			skill.kind = 9;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 76;
			skill.amount = 40;
			skill.description = "Việc sử dụng chỉ được sử dụng để kiếm tiền";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 177: // 54
			skill.kind = 6;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 136;
			skill.amount = 10000;
			skill.description = "Lưới điện công suất 54";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Người nghèo thường lấy túi.";
			skill.idCount = 54;
			// Only ids 177, 184, 185 and 186 set active to false; every other case leaves active
			// as the Skill already had it.
			skill.active = false;
			break;
		case 181: // 55
			skill.kind = 9;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 81;
			skill.amount = 80;
			skill.description = "Thần đồng có thể được nhiều hơn một điểm bán hàng";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 182: // 56
			skill.kind = 9;
			skill.flag = true;
			skill.level = 20;
			skill.extraAttribute = 82;
			skill.amount = 125;
			skill.description = "Bộ sưu tập thêm để kiếm tiền mà còn";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 184: // 57
			skill.kind = 5;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 85;
			skill.amount = 1;
			skill.description = "Chỉ có thể là chìa khóa chính để mở";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Sự kỳ diệu hộp điện thoại di động. Lost kho báu là chỉ có 30% ...";
			skill.idCount = 0;
			skill.active = false;
			break;
		case 185: // 58
			skill.kind = 5;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 85;
			skill.amount = 1;
			skill.description = "Chỉ có thể là chiếc chìa khóa vàng để mở";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Thêu hoa văn vàng của hộp màu vàng. Lost kho báu là chỉ có 20% ...";
			skill.idCount = 0;
			skill.active = false;
			break;
		case 186: // 59
			skill.kind = 5;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 86;
			skill.amount = 1;
			skill.description = "Chỉ có đồng chìa khóa để mở";
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Điều gì đã làm hộp đồng thêu. Lost kho báu là chỉ có 10% ...";
			skill.idCount = 0;
			skill.active = false;
			break;
		case 187: // 60
			skill.kind = 9;
			skill.flag = false;
			skill.level = 10;
			skill.extraAttribute = 87;
			skill.amount = 1500;
			skill.description = "Tăng cường đạo cụ nâng cao";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 188: // 61
			skill.kind = 9;
			skill.flag = false;
			skill.level = 5;
			skill.extraAttribute = 88;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 189: // 62
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 89;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 190: // 63
			skill.kind = 9;
			skill.flag = false;
			skill.level = 50;
			skill.extraAttribute = 90;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 191: // 64
			skill.kind = 9;
			skill.flag = false;
			skill.level = 10;
			skill.extraAttribute = 91;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 192: // 65
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 92;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 193: // 66
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 93;
			skill.amount = 1500;
			skill.description = "Vật liệu tổng hợp";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 194: // 67
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 94;
			skill.amount = 1500;
			skill.description = "Composite Chất liệu nâng cao";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 195: // 68
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 95;
			skill.amount = 1500;
			skill.description = "Composite Chất liệu nâng cao";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 196: // 69
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 96;
			skill.amount = 1500;
			skill.description = "Lớp đầu Sword hào quang astrotech đã bị phá hủy sau khi các mảnh vỡ, mặc dù đã bị phá hủy không thể được sử dụng, nhưng miễn là có đủ vật liệu, giả mạo, nó có thể được phục hồi. Nhiệm vụ quan trọng của đạo cụ, không thể được loại bỏ.";
			skill.label = "";
			skill.idCount = 0;
			// Only ids 196 and 197 set enabled to false; every other case leaves enabled
			// untouched.
			skill.enabled = false;
			break;
		case 197: // 70
			skill.kind = 9;
			skill.flag = false;
			skill.level = 1;
			skill.extraAttribute = 97;
			skill.amount = 1500;
			skill.description = "Những mảnh vỡ của streamer thanh kiếm cổ xưa, mặc dù bị phá hủy không thể được sử dụng, nhưng sức mạnh tinh thần của nó vẫn còn mạnh mẽ, phù hợp với phương pháp bí mật cổ xưa tan chảy lại, nó có thể được sửa chữa.";
			skill.label = "";
			skill.idCount = 0;
			skill.enabled = false;
			break;
		case 205: // 71
			// Accessory ids 205–219 build a CombatStats like the gear above and fall in category
			// 7, so their text shows that object's magic value under the Luck label.
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 105;
			skill.amount = 76;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Hạt Dinghai, kho tàng từ thế hệ này sang thế hệ khác bởi biển Bắc Aquarium, Đây là một ưu tiên tạo ra tôn sùng, có thể kiểm soát thế giới nhiều nước, vật liệu quý hiếm.";
			break;
		case 207: // 72
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 107;
			skill.amount = 285;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0On và gia đình cổ xưa để có những ngành bị hỏng của gỗ xây dựng của các kết nối của trời và đất, của một sự kết hợp của một viên ngọc tinh thần mạnh mẽ gỗ.";
			break;
		case 208: // 73
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 108;
			skill.amount = 304;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Sau khi bắn thần lớn của Mỹ xuống Vua Wu, loại bỏ các giả kim vàng đen bên trong việc cung cấp các hạt cháy. Sau đó, kho tàng này lây lan gia tộc lửa, đã trở thành một kho tàng gia đình của thị trấn.";
			break;
		case 210: // 74
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 110;
			skill.amount = 380;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Đã cho ra đời Trung Quốc đất Houtu vòng Shen mộc mạc, và các vật liệu mạnh mẽ nhất trong Reiki, được cạnh tranh như là một đất thế giới.";
			break;
		case 212: // 75
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 112;
			skill.amount = 589;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Một trong các vị thần cổ đại ở trong ba trần tinh thần, những thiên đường tâm linh, quyền lực sao được mô phỏng trên các tầng trời và các ngôi sao chạy hệ thống, họ thu thập được có thể vay.";
			break;
		case 213: // 76
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 113;
			skill.amount = 608;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Một trong các vị thần cổ đại ở trong ba trần tinh thần, những thiên đường tâm linh, quyền lực sao được mô phỏng trên các tầng trời và các ngôi sao chạy hệ thống, họ thu thập được có thể vay.";
			break;
		case 215: // 77
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 115;
			skill.amount = 684;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Một trong các vị thần cổ đại ở trong ba trần tinh thần, những thiên đường tâm linh, quyền lực sao được mô phỏng trên các tầng trời và các ngôi sao chạy hệ thống, họ thu thập được có thể vay.";
			break;
		case 217: // 78
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 117;
			skill.amount = 988;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Jiuwei Hu gia đình của tinh chỉnh các nghệ thuật bí truyền, thu thập hàng ngàn linh hồn quỷ nhiệt hạch tốt sau khi tinh chỉnh các công cụ được sử dụng, linh hoạt.";
			break;
		case 218: // 79
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 118;
			skill.amount = 988;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Được sử dụng tạo tác Nvwaniangniang có thể được đảo ngược thủy triều, để đảo ngược thế giới, vô song của Thiên Chúa.";
			break;
		case 219: // 80
			skill.kind = 4;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 119;
			skill.amount = 19;
			skill.stats = new CombatStats(skill.typeId);
			skill.label = "Mô tả: \u00a0\u00a0\u00a0\u00a0Golden gia đình kho báu, sự kết hợp của sức mạnh tinh thần của Thiên Chúa bằng đá kim loại tinh khiết giả mạo ma thuật hàng đầu cấp vật liệu thô.";
			break;
		case 220: // 81
			// Ids 220 and 221 fall in category 8, which has no case below, so this description
			// stays as written here.
			skill.kind = 9;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 96;
			skill.amount = 10;
			skill.description = "Chỉ cần một mảnh giấy trên bằng văn bản một cách mơ hồ: Tôi hoàn toàn hiểu cảm giác của bạn tại thời điểm này, muốn 30 Mania là phần thưởng bạn với những thứ ở lại làm kỷ niệm.";
			skill.label = "";
			skill.idCount = 0;
			break;
		case 221: // 82
			skill.kind = 9;
			skill.flag = true;
			skill.level = 1;
			skill.extraAttribute = 89;
			skill.amount = 8888;
			skill.description = "Phải thừa nhận rằng bạn là quá bò B! Ngay cả Xia và Shang đánh bại, cho câu chuyện sau đây tôi đã mất bạn chóng mặt và thiết bị của bạn vay (tất nhiên tôi sẽ không trả tiền cho bạn.) Điều này sẽ cung cấp cho bạn vẫn là kỷ niệm, đây là một biểu tượng của sức mạnh bạn không thể mất, nhưng nếu số tiền dành để bán cũng là một lựa chọn tốt.";
			skill.label = "";
			skill.idCount = 0;
			break;
		// An unlisted typeId changes nothing in this switch. The code below then reuses whatever
		// stats and description the Skill already held.
		default:
			break;

		}

		// Tính mô tả chỉ số theo nhóm vật phẩm (mỗi nhóm 15 mã)
		int category = (skill.typeId - 100) / 15;
		// Splits ids into blocks of 15 starting at 100: 100–114 give 0, 115–129 give 1, 130–144
		// give 2, 145–159 give 3 and 205–219 give 7. For example, (130 - 100) / 15 = 2. Only these
		// five categories rebuild description from stats; categories 4, 5, 6 and 8 keep the text
		// set above.
		switch (category) {
		// Weapons show the rolled attack, maxDurability and the text of the rolled extra bonus.
		// Every weapon case in initEquipment sets that text through one roll method.
		case 0:
			// The last value appended is stats.extraAttribute, the bonus string written by a roll
			// method. It is not the int skill.extraAttribute set in the table above.
			skill.description = (new StringBuffer("Tấn công+")).append(skill.stats.attack)
					.append("Và bền vững:").append(skill.stats.maxDurability).append(", Crit+").append(skill.stats.crit)
					.append(", Tấn công khó khăn thẳng+").append(skill.stats.hitStun)
					.append(", Các cuộc tấn công đẩy lùi+").append(skill.stats.knockback)
					.append(", Kẻ tấn công nổi+").append(skill.stats.launchPower).append(", Thuộc tính bổ sung:")
					.append(skill.stats.extraAttribute).toString();
			break;

		case 1:
			// Body armour text shows defense and regen, then silence, slow and poison, which are
			// the three values computeStats copies into maxY, range and energy. Id 115 with a
			// defense roll of 40 shows 40, 300, 1, 1 and 3 in that order.
			skill.description = (new StringBuffer("Quốc phòng+")).append(skill.stats.defense).append("Của cuộc sống+")
					.append(skill.stats.regen).append("Và cứng thẳng kháng+").append(skill.stats.silence)
					.append("Để đẩy lùi kháng+").append(skill.stats.slow).append(", Kháng để nổi+")
					.append(skill.stats.poison).toString();
			break;

		case 2:
			// Helmet text shows defense and dodge. computeStats adds dodge to accuracy, so helmet
			// 130 adds 160 accuracy.
			skill.description = (new StringBuffer("Quốc phòng+")).append(skill.stats.defense)
					.append(", Lượt truy cập+").append(skill.stats.dodge).toString();
			break;

		case 3:
			// The speed shown for boots is resistance shifted right by 7, that is, divided by 128
			// and rounded down: a resistance of 640 would show 5. block, shown under the Dodge
			// label, feeds evasion in computeStats.
			skill.description = (new StringBuffer("Quốc phòng+")).append(skill.stats.defense).append(", Dodge+")
					.append(skill.stats.block).append(", Tốc độ+").append(skill.stats.resistance >> 7).toString();
			break;

		case 7:
			// Accessories show magic under the Luck label because computeStats adds magic to luck.
			// Id 205 rolls a magic value between 14 and 15.
			skill.description = (new StringBuffer("Luck+")).append(skill.stats.magic).toString();
			break;
		}

		// Ghép tên vật phẩm vào đầu mô tả
		skill.bonusText = (new StringBuffer()).append(GameEngine.getDisplayName(skill.typeId)).append("  ").toString();
		// baseDescription keeps the stat text without the name prefix. Taking this copy after the
		// next step would capture the prefixed text instead.
		skill.baseDescription = skill.description;
		// Both branches start with bonusText, which is the display name plus two spaces. A false
		// flag also inserts a colon and the bracketed tag saying the item cannot be sold, so the
		// final text reads name, colon, tag, stats.
		if (skill.flag) {
			skill.description = (new StringBuffer()).append(skill.bonusText).append(skill.description).toString();
		} else {
			skill.description = (new StringBuffer()).append(skill.bonusText).append(":")
					.append("[Mục này không thể được bán]").append(skill.description).toString();
		}
	}

	/**
	 * Khởi tạo chỉ số trang bị / đạo cụ mặc định.
	 */
	public static void initEquipment(CombatStats stats) {
		// Mặc định: không có hiệu ứng phụ
		stats.bonusType = -3;
		stats.rangeType = -3;
		stats.flag = -3;

		// Fills the stat block for one id. Weapons 100–114 roll attack between attackMin and
		// attackMax and apply one bonus tier. Body armour 115–129, helmets 130–144 and boots
		// 145–159 roll only defense, and accessories 205–219 roll only magic. An id with no case
		// keeps its old values apart from the three -3 defaults above and the durability copy at
		// the end.
		switch (stats.id) {
		case 100: // 1
			// Every case gives kind and category the same value. This is not the initItem kind: id
			// 115 sets 0 here, while initItem gives the Skill kind 2.
			stats.kind = 0;
			stats.category = 0;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 126;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			// Every weapon sets lifesteal to 12 and armorPierce to 4 or 5. Every non-weapon case
			// sets both to zero, along with hitStun, knockback and launchPower.
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 33;
			stats.knockback = 13;
			// hitStun, knockback and launchPower are weapon values that the category-0 description
			// lists. computeStats does not add any of them to the character.
			stats.launchPower = 48;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			// attackMin and attackMax serve here as the low and high bounds passed to randomRange for
			// attack, 887 to 1200 for this id. Armour and accessory cases zero them.
			stats.attackMin = 887;
			stats.attackMax = 1200;
			// attack is rolled once here, between the two bounds. computeStats adds it only when
			// this weapon is in slot 0; in any other slot only the weapon's summed fields count.
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 637;
			// The roll methods add with +=, so every base value, maxDurability included, must be
			// assigned before this call. Assigning maxDurability after it would wipe a +372
			// durability roll. variant 3 records that the top table was used.
			rollTopBonus(stats);
			stats.variant = 3;
			// bonusType 28 and rangeType 35 select rows in setSlotBonuses. The first gives
			// bonusValue 100, bonusRange {0, 75} and speed 129; the second gives evade 200,
			// rangeBounds {0, 75} and hitRate 122.
			stats.bonusType = 28;
			stats.rangeType = 35;
			// flag -5 gives accuracy 128 in setSlotBonuses. When this weapon is in slot 0,
			// computeStats also adds 10% to attack and rebuilds speedX.
			stats.flag = -5;
			break;

		case 101: // 2
			stats.kind = 1;
			stats.category = 1;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 152;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 39;
			stats.knockback = 15;
			stats.launchPower = 49;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 1277;
			stats.attackMax = 1728;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 771;
			rollTopBonus(stats);
			stats.variant = 3;
			// bonusType 41 gives bonusValue 50, bonusRange {0, 0} and speed 135. rangeType 38
			// gives evade 100, rangeBounds {0, 75} and hitRate 127.
			stats.bonusType = 41;
			stats.rangeType = 38;
			// flag -7 makes setSlotBonuses set accuracy to 1. It does not earn the slot-0 attack
			// bonus, which computeStats gives only to flag -5.
			stats.flag = -7;
			break;

		case 102: // 3
			stats.kind = 2;
			stats.category = 2;
			stats.requiredLevel = 6;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 48;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 5;
			stats.hitStun = 9;
			stats.knockback = 7;
			stats.launchPower = 33;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 125;
			stats.attackMax = 178;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 246;

			// roll is declared in this case. A switch block is a single scope, so the later cases
			// reuse roll through plain assignment; moving this declaration out of the block before
			// them would leave those cases with no variable.
			int roll = GameEngine.randomRange(0, 999);
			// Thresholds on the requested 0–999 roll are 0–2 top, 3–17 high, 18–79 mid and 80–999
			// low, i.e. 3, 15, 62 and 920 values. variant is set to 3, 2, 1 or 0 to match the tier
			// applied.
			if (roll < 3) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 18) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 80) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 27 gives speed 123, bonusValue 50 and bonusRange {0, 0}. rangeType and
			// flag stay -3, so this weapon gets no rangeBounds and no accuracy value.
			stats.bonusType = 27;
			break;

		case 103: // 4
			stats.kind = 3;
			stats.category = 3;
			stats.requiredLevel = 13;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 53;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 5;
			stats.hitStun = 12;
			stats.knockback = 7;
			stats.launchPower = 34;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 172;
			stats.attackMax = 233;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 270;

			// Ids 103 and 113 use the same four thresholds as 102: rolls 0–2 take the top table,
			// 3–17 high, 18–79 mid and 80 and above low.
			roll = GameEngine.randomRange(0, 999);
			if (roll < 3) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 18) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 80) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 33 gives speed 133 with bonusValue 50.
			stats.bonusType = 33;
			break;

		case 104: // 5
			stats.kind = 4;
			stats.category = 4;
			stats.requiredLevel = 17;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 59;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 5;
			stats.hitStun = 15;
			stats.knockback = 8;
			stats.launchPower = 36;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 206;
			stats.attackMax = 279;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 297;

			roll = GameEngine.randomRange(0, 999);
			// Ids 104, 106 and 108 shift the odds toward the mid tier: rolls 0–14 take top, 15–76
			// high, 77–996 mid, and only 997 and above low.
			if (roll < 15) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 77) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			stats.bonusType = 28;
			break;

		case 106: // 6
			stats.kind = 6;
			stats.category = 6;
			stats.requiredLevel = 21;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 71;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 18;
			stats.knockback = 10;
			stats.launchPower = 40;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 297;
			stats.attackMax = 402;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 360;

			roll = GameEngine.randomRange(0, 999);
			if (roll < 15) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 77) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 10 gives speed 131, the only row this code reaches only through id 106.
			stats.bonusType = 10;
			break;

		case 108: // 7
			stats.kind = 8;
			stats.category = 8;
			stats.requiredLevel = 27;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 86;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 24;
			stats.knockback = 10;
			stats.launchPower = 42;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 428;
			stats.attackMax = 579;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 435;

			roll = GameEngine.randomRange(0, 999);
			if (roll < 15) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 77) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 39 gives speed 130.
			stats.bonusType = 39;
			break;

		case 109: // 8
			stats.kind = 9;
			stats.category = 9;
			stats.requiredLevel = 32;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 94;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 27;
			stats.knockback = 11;
			stats.launchPower = 44;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 513;
			stats.attackMax = 694;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 479;

			roll = GameEngine.randomRange(0, 999);
			// Ids 109, 111 and 112 favour the high tier: rolls 0–61 take top, 62–981 high, 982–996
			// mid, and 997 and above low.
			if (roll < 62) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 982) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			stats.bonusType = 26;
			break;

		case 111: // 9
			stats.kind = 11;
			stats.category = 11;
			stats.requiredLevel = 36;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 114;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 30;
			stats.knockback = 13;
			stats.launchPower = 47;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 739;
			stats.attackMax = 1000;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 579;

			roll = GameEngine.randomRange(0, 999);
			if (roll < 62) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 982) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 34 is the only row whose bonusRange starts with equal bounds, {120, 120}.
			// commitItemState therefore has nothing to change for it.
			stats.bonusType = 34;
			break;

		case 112: // 10
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 126;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 33;
			stats.knockback = 13;
			stats.launchPower = 48;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 887;
			stats.attackMax = 1200;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 637;

			roll = GameEngine.randomRange(0, 999);
			if (roll < 62) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 982) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 997) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			stats.bonusType = 26;
			// Id 112 also takes rangeType 38: evade 100, rangeBounds {0, 75} and hitRate 127. Its
			// flag stays -3, so no accuracy value is set.
			stats.rangeType = 38;
			break;

		case 113: // 11
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 44;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 5;
			stats.hitStun = 6;
			stats.knockback = 7;
			stats.launchPower = 32;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 100;
			stats.attackMax = 138;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 223;

			roll = GameEngine.randomRange(0, 999);
			if (roll < 3) {
				rollTopBonus(stats);
				stats.variant = 3;
			} else if (roll < 18) {
				rollHighBonus(stats);
				stats.variant = 2;
			} else if (roll < 80) {
				rollMidBonus(stats);
				stats.variant = 1;
			} else {
				rollLowBonus(stats);
				stats.variant = 0;
			}
			// bonusType 40 gives bonusValue 100, bonusRange {0, 75} and speed 126, the same
			// bonusValue and range as type 28.
			stats.bonusType = 40;
			break;

		case 114: // 12
			stats.kind = 14;
			stats.category = 14;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 138;
			stats.dodge = 0;
			stats.block = 0;
			stats.defense = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 12;
			stats.armorPierce = 4;
			stats.hitStun = 36;
			stats.knockback = 13;
			stats.launchPower = 49;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 1064;
			stats.attackMax = 1440;
			stats.attack = GameEngine.randomRange(stats.attackMin, stats.attackMax);
			stats.maxDurability = 701;
			// Ids 100, 101 and 114 skip the tier roll and always take the top table.
			rollTopBonus(stats);
			stats.variant = 3;
			stats.bonusType = 42;
			// rangeType 29 gives the narrowest rangeBounds, {0, 10}, with evade 200 and hitRate
			// 124.
			stats.rangeType = 29;
			// flag -4 gives accuracy 94 in setSlotBonuses. Unlike -5, it earns no extra attack in
			// computeStats.
			stats.flag = -4;
			break;

		// Body armour: the random defense is the value the category-1 description shows first,
		// regen is fixed, and silence, slow and poison are small fixed values. No bonus is rolled
		// and type is fixed per item, so this method leaves extraAttribute as it was.
		case 115: // 13
			stats.kind = 0;
			stats.category = 0;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			// computeStats adds regen to maxHp. With this armour and no other gear, maxHp is 15 *
			// 19 + 300 = 585.
			stats.regen = 300;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			// computeStats sums silence, slow and poison straight into maxY, range and energy.
			// This armour alone gives 1, 1 and 3.
			stats.silence = 1;
			stats.slow = 1;
			stats.poison = 3;
			stats.attackMin = 0;
			stats.attackMax = 0;
			// defense joins the sum that computeStats adds to frameCounter, one to one. A roll of
			// 40 gives frameCounter 2 + 40 = 42 with no other gear.
			stats.defense = GameEngine.randomRange(38, 42);
			// maxDurability 0 means durability is also 0 after the copy at the end of the method.
			stats.maxDurability = 0;
			// With no roll, variant comes from the table and rises with the id: 0 for 115–118, 1
			// for 119–123, 2 for 124–128 and 3 for 129. Helmets and boots follow the same pattern.
			stats.variant = 0;
			break;

		case 116: // 14
			stats.kind = 1;
			stats.category = 1;
			stats.requiredLevel = 4;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 330;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 1;
			stats.slow = 1;
			stats.poison = 4;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(45, 51);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 118: // 15
			stats.kind = 3;
			stats.category = 3;
			stats.requiredLevel = 15;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 399;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 1;
			stats.slow = 1;
			stats.poison = 4;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(65, 73);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 119: // 16
			stats.kind = 4;
			stats.category = 4;
			stats.requiredLevel = 16;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 439;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 2;
			stats.slow = 3;
			stats.poison = 5;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(78, 88);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 121: // 17
			stats.kind = 6;
			stats.category = 6;
			stats.requiredLevel = 20;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 531;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 2;
			stats.slow = 3;
			stats.poison = 7;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(112, 127);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 123: // 18
			stats.kind = 8;
			stats.category = 8;
			stats.requiredLevel = 31;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 643;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 2;
			stats.slow = 3;
			stats.poison = 7;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(162, 182);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 124: // 19
			stats.kind = 9;
			stats.category = 9;
			stats.requiredLevel = 32;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 707;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 3;
			stats.slow = 5;
			stats.poison = 8;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(194, 219);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 126: // 20
			stats.kind = 11;
			stats.category = 11;
			stats.requiredLevel = 36;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 856;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 3;
			stats.slow = 5;
			stats.poison = 10;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(279, 315);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 128: // 21
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 52;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 1036;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 3;
			stats.slow = 5;
			stats.poison = 10;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(402, 454);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 129: // 22
			stats.kind = 14;
			stats.category = 14;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 1139;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 4;
			stats.slow = 7;
			stats.poison = 11;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(483, 544);
			stats.maxDurability = 0;
			stats.variant = 3;
			break;

		// Helmets: fixed dodge plus random defense, with no roll and a fixed type.
		case 130: // 23
			stats.kind = 0;
			stats.category = 0;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			// dodge goes into accuracy one to one. This helmet alone gives 563 + 160 = 723
			// accuracy.
			stats.dodge = 160;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			// Helmet defense joins the same frameCounter sum as body armour defense.
			stats.defense = GameEngine.randomRange(17, 19);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 131: // 24
			stats.kind = 1;
			stats.category = 1;
			stats.requiredLevel = 4;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 179;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(20, 23);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 133: // 25
			stats.kind = 3;
			stats.category = 3;
			stats.requiredLevel = 15;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 225;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(29, 33);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 134: // 26
			stats.kind = 4;
			stats.category = 4;
			stats.requiredLevel = 16;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 252;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(35, 40);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 136: // 27
			stats.kind = 6;
			stats.category = 6;
			stats.requiredLevel = 20;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 316;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(51, 57);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 138: // 28
			stats.kind = 8;
			stats.category = 8;
			stats.requiredLevel = 31;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 396;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(73, 82);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 139: // 29
			stats.kind = 9;
			stats.category = 9;
			stats.requiredLevel = 32;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 444;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(87, 98);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 141: // 30
			stats.kind = 11;
			stats.category = 11;
			stats.requiredLevel = 36;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 557;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(126, 142);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 143: // 31
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 52;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 698;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(181, 204);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 144: // 32
			stats.kind = 14;
			stats.category = 14;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 782;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(217, 245);
			stats.maxDurability = 0;
			stats.variant = 3;
			break;

		// Boots: resistance comes from GameEngine.toFixed and is the value the category-3
		// description shifts right by 7. block is fixed and defense is random.
		case 145: // 33
			stats.kind = 0;
			stats.category = 0;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			// computeStats adds resistance to speedX. The argument to GameEngine.toFixed is 4 for
			// ids 145–148, 5 for 149–153, 6 for 154–158 and 7 for 159.
			stats.resistance = GameEngine.toFixed(4);
			stats.crit = 0;
			stats.dodge = 0;
			// block goes into evasion one to one. These boots alone give 37 + 100 = 137.
			stats.block = 100;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(15, 17);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 146: // 34
			stats.kind = 1;
			stats.category = 1;
			stats.requiredLevel = 4;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(4);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 110;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(18, 20);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 148: // 35
			stats.kind = 3;
			stats.category = 3;
			stats.requiredLevel = 15;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(4);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 133;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(26, 29);
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 149: // 36
			stats.kind = 4;
			stats.category = 4;
			stats.requiredLevel = 16;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(5);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 146;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(31, 35);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 151: // 37
			stats.kind = 6;
			stats.category = 6;
			stats.requiredLevel = 20;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(5);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 177;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(45, 51);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 153: // 38
			stats.kind = 8;
			stats.category = 8;
			stats.requiredLevel = 31;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(5);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 214;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(65, 73);
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 154: // 39
			stats.kind = 9;
			stats.category = 9;
			stats.requiredLevel = 32;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(6);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 236;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(78, 88);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 156: // 40
			stats.kind = 11;
			stats.category = 11;
			stats.requiredLevel = 36;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(6);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 285;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(112, 126);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 158: // 41
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 52;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(6);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 345;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(161, 181);
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 159: // 42
			stats.kind = 14;
			stats.category = 14;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = 0;
			stats.resistance = GameEngine.toFixed(7);
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 380;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = GameEngine.randomRange(193, 218);
			stats.maxDurability = 0;
			stats.variant = 3;
			break;

		case 205: // 71
			stats.kind = 1;
			stats.category = 1;
			stats.requiredLevel = 4;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			// magic adds to luck, which computeStats uses in critChance, accuracy (doubled),
			// evasion (halved) and score. A roll of 15 makes luck 21: critChance +15, accuracy
			// +30, and evasion 10 instead of 3.
			stats.magic = GameEngine.randomRange(14, 15);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 207: // 72
			stats.kind = 3;
			stats.category = 3;
			stats.requiredLevel = 15;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(19, 22);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 0;
			break;

		case 208: // 73
			stats.kind = 4;
			stats.category = 4;
			stats.requiredLevel = 16;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(23, 26);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 210: // 74
			stats.kind = 6;
			stats.category = 6;
			stats.requiredLevel = 20;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(34, 38);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 212: // 75
			stats.kind = 8;
			stats.category = 8;
			stats.requiredLevel = 31;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(49, 55);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 1;
			break;

		case 213: // 76
			stats.kind = 9;
			stats.category = 9;
			stats.requiredLevel = 32;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(58, 66);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 215: // 77
			stats.kind = 11;
			stats.category = 11;
			stats.requiredLevel = 36;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(84, 95);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 217: // 78
			stats.kind = 13;
			stats.category = 13;
			stats.requiredLevel = 52;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(121, 136);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 2;
			break;

		case 218: // 79
			stats.kind = 14;
			stats.category = 14;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			stats.magic = GameEngine.randomRange(145, 163);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 3;
			break;

		case 219: // 80
			stats.kind = 0;
			stats.category = 0;
			stats.requiredLevel = 1;
			stats.maxHp = 0;
			stats.maxMp = 0;
			stats.power = 0;
			// Id 219 has the smallest magic range of the accessories, 11 to 13, and sets kind,
			// category and variant to 0.
			stats.magic = GameEngine.randomRange(11, 13);
			stats.resistance = 0;
			stats.crit = 0;
			stats.dodge = 0;
			stats.block = 0;
			stats.regen = 0;
			stats.upgradeLevel = 0;
			stats.lifesteal = 0;
			stats.armorPierce = 0;
			stats.hitStun = 0;
			stats.knockback = 0;
			stats.launchPower = 0;
			stats.silence = 0;
			stats.slow = 0;
			stats.poison = 0;
			stats.attackMin = 0;
			stats.attackMax = 0;
			stats.defense = 0;
			stats.maxDurability = 0;
			stats.variant = 0;
			break;
		}

		// setSlotBonuses reads bonusType, rangeType and flag, so it must run after the switch has
		// set them. An id that left all three at -3 gets no bonus arrays.
		setSlotBonuses(stats);

		// Copied last so durability includes any durability a roll added. For id 100 with a
		// durability roll it is 637 + 372 = 1009.
		stats.durability = stats.maxDurability;
	}

	/**
	 * Turns the three codes chosen in initEquipment into concrete values through three independent
	 * lookups. A code with no case, including the -3 default, leaves its fields as they were.
	 * bonusRange and rangeBounds are therefore created only for listed codes, and each call builds
	 * new arrays.
	 */
	private static void setSlotBonuses(CombatStats stats) {
		// Each listed bonusType sets bonusValue (50, or 100 for types 28 and 40), a new
		// two-element bonusRange, and speed. Several ids can share a row: 109 and 112 both use 26.
		switch (stats.bonusType) {
		case 10:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 131;
			break;
		case 26:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 134;
			break;
		case 27:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 123;
			break;
		case 28:
			stats.bonusValue = 100;
			// {0, 75} becomes {75, 75} once commitItemState copies the second value into the
			// first.
			stats.bonusRange = new int[] { 0, 75 };
			stats.speed = 129;
			break;
		case 33:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 133;
			break;
		case 34:
			stats.bonusValue = 50;
			// Both bounds are already 120, so commitItemState leaves this array unchanged.
			stats.bonusRange = new int[] { 120, 120 };
			stats.speed = 132;
			break;
		case 39:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 130;
			break;
		case 40:
			stats.bonusValue = 100;
			stats.bonusRange = new int[] { 0, 75 };
			stats.speed = 126;
			break;
		case 41:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 135;
			break;
		case 42:
			stats.bonusValue = 50;
			stats.bonusRange = new int[] { 0, 0 };
			stats.speed = 125;
			break;
		default:
			break;
		}

		// rangeType sets evade, a new rangeBounds and hitRate. Row 38 is the only one with evade
		// 100 rather than 200.
		switch (stats.rangeType) {
		case 29:
			stats.evade = 200;
			stats.rangeBounds = new int[] { 0, 10 };
			stats.hitRate = 124;
			break;
		case 35:
			stats.evade = 200;
			stats.rangeBounds = new int[] { 0, 75 };
			stats.hitRate = 122;
			break;
		case 36:
			stats.evade = 200;
			stats.rangeBounds = new int[] { 0, 75 };
			stats.hitRate = 121;
			break;
		case 37:
			stats.evade = 200;
			stats.rangeBounds = new int[] { 0, 108 };
			stats.hitRate = 123;
			break;
		case 38:
			stats.evade = 100;
			stats.rangeBounds = new int[] { 0, 75 };
			stats.hitRate = 127;
			break;
		default:
			break;
		}

		// flag maps to accuracy: -7 gives 1, -5 gives 128 and -4 gives 94, while -3 leaves
		// accuracy unchanged.
		switch (stats.flag) {
		case -7:
			stats.accuracy = 1;
			break;
		case -5:
			stats.accuracy = 128;
			// Nothing follows this switch, so these return statements end the method exactly as
			// break would.
			return;
		case -4:
			stats.accuracy = 94;
			return;
		default:
			break;
		}
	}

	/**
	 * Thêm ngẫu nhiên một chỉ số phụ (bậc thấp nhất) vào trang bị.
	 */
	private static void rollLowBonus(CombatStats stats) {
		// Adds one fixed amount to one of nine stats and overwrites extraAttribute with its text,
		// so each item shows only the one roll it got. A value outside 1–9 changes nothing.
		// Through computeStats, maxHp feeds strength, so +32 here raises attack by about 41
		// and critChance by about 10.
		int attr = GameEngine.randomRange(1, 9);
		switch (attr) {
		case 1:
			// computeStats adds maxHp on gear to strength, not to the character's maxHp, which
			// matches the Force label.
			stats.maxHp += 32;
			stats.extraAttribute = "Force +32";
			break;
		case 2:
			// maxMp adds to vitality. +21 moves vitality from 15 to 36, which raises maxHp by 21 *
			// 19 = 399 and frameCounter from 2 to 5.
			stats.maxMp += 21;
			stats.extraAttribute = "Vật lý +21";
			break;
		case 3:
			// power adds to agility. +10 makes agility 19, so accuracy grows by 19000 / 176 - 9000
			// / 176 = 107 - 51 = 56.
			stats.power += 10;
			stats.extraAttribute = "Nhanh nhe\u0323n +10";
			break;
		case 4:
			// magic adds to luck, so this small value still raises critChance, accuracy and
			// evasion.
			stats.magic += 3;
			stats.extraAttribute = "Lucky +3";
			break;
		case 5:
			stats.crit += 31;
			stats.extraAttribute = "Crit +31";
			break;
		case 6:
			// regen adds straight to maxHp. +132 raises maxHp from 285 to 417 with no other gear.
			stats.regen += 132;
			stats.extraAttribute = "Cuộc sống +132";
			break;
		case 7:
			// dodge adds to accuracy one to one.
			stats.dodge += 125;
			stats.extraAttribute = "Lượt +125";
			break;
		case 8:
			// block adds to evasion one to one, so the bonus shown as Dodge changes evasion.
			stats.block += 115;
			stats.extraAttribute = "Dodge +115";
			break;
		case 9:
			// initEquipment copies maxDurability into durability at its end, so this +130 also
			// raises the starting durability.
			stats.maxDurability += 130;
			stats.extraAttribute = "Durable +130";
			break;
		}
	}

	/**
	 * Covers the same nine stats as rollLowBonus with larger amounts; regen grows most, from 132
	 * to 899. Whichever roll method runs last on an item decides its extraAttribute text.
	 */
	private static void rollMidBonus(CombatStats stats) {
		int attr = GameEngine.randomRange(1, 9);
		switch (attr) {
		case 1:
			stats.maxHp += 43;
			stats.extraAttribute = "Force +43";
			break;
		case 2:
			stats.maxMp += 26;
			stats.extraAttribute = "Vật lý +26";
			break;
		case 3:
			stats.power += 19;
			stats.extraAttribute = "Nhanh nhẹn +19";
			break;
		case 4:
			stats.magic += 7;
			stats.extraAttribute = "Lucky +7";
			break;
		case 5:
			stats.crit += 48;
			stats.extraAttribute = "Crit +48";
			break;
		case 6:
			stats.regen += 899;
			stats.extraAttribute = "Cuộc sống +899";
			break;
		case 7:
			stats.dodge += 231;
			stats.extraAttribute = "Lượt +231";
			break;
		case 8:
			stats.block += 172;
			stats.extraAttribute = "Dodge +172";
			break;
		case 9:
			stats.maxDurability += 216;
			stats.extraAttribute = "Durable +216";
			break;
		}
	}

	/**
	 * Third tier of the same nine stats. Ids 109, 111 and 112 reach it on rolls 62–981.
	 */
	private static void rollHighBonus(CombatStats stats) {
		int attr = GameEngine.randomRange(1, 9);
		switch (attr) {
		case 1:
			stats.maxHp += 57;
			stats.extraAttribute = "Force +57";
			break;
		case 2:
			stats.maxMp += 41;
			stats.extraAttribute = "Vật lý +41";
			break;
		case 3:
			stats.power += 23;
			stats.extraAttribute = "Nhanh nhẹn +23";
			break;
		case 4:
			stats.magic += 11;
			stats.extraAttribute = "Lucky +11";
			break;
		case 5:
			stats.crit += 81;
			stats.extraAttribute = "Crit +81";
			break;
		case 6:
			stats.regen += 1540;
			stats.extraAttribute = "Cuộc sống +1540";
			break;
		case 7:
			stats.dodge += 415;
			stats.extraAttribute = "Lượt +415";
			break;
		case 8:
			stats.block += 232;
			stats.extraAttribute = "Dodge +232";
			break;
		case 9:
			stats.maxDurability += 346;
			stats.extraAttribute = "Durable +346";
			break;
		}
	}

	/**
	 * The largest amounts of the four tables. Ids 100, 101 and 114 always use it. With no other
	 * gear, its +58 vitality raises maxHp from 15 * 19 = 285 to 73 * 19 = 1387.
	 */
	private static void rollTopBonus(CombatStats stats) {
		int attr = GameEngine.randomRange(1, 9);
		switch (attr) {
		case 1:
			stats.maxHp += 71;
			stats.extraAttribute = "Buộc +71";
			break;
		case 2:
			stats.maxMp += 58;
			stats.extraAttribute = "Vật lý +58";
			break;
		case 3:
			stats.power += 36;
			stats.extraAttribute = "Nhanh nhẹn +36";
			break;
		case 4:
			stats.magic += 22;
			stats.extraAttribute = "Lucky +22";
			break;
		case 5:
			stats.crit += 98;
			stats.extraAttribute = "Crit +98";
			break;
		case 6:
			stats.regen += 1623;
			stats.extraAttribute = "Cuộc sống +1623";
			break;
		case 7:
			stats.dodge += 527;
			stats.extraAttribute = "Lượt +527";
			break;
		case 8:
			stats.block += 342;
			stats.extraAttribute = "Dodge +342";
			break;
		case 9:
			stats.maxDurability += 372;
			stats.extraAttribute = "Durable +372";
			break;
		}
	}

	/**
	 * Chép giá trị thứ hai của bonusRange/rangeBounds vào ô đầu khi trang bị có
	 * hiệu ứng tương ứng.
	 */
	public static void commitItemState(Skill skill) {
		// Commits each bonus array by copying index 1 into index 0, so bonusType 28's {0, 75}
		// becomes {75, 75}. The -3 checks skip items that have no bonus, since setSlotBonuses
		// never created arrays for them. setSlotBonuses builds new arrays on every call, so
		// running initEquipment again undoes this copy.
		if (skill.stats.bonusType != -3) {
			skill.stats.bonusRange[0] = skill.stats.bonusRange[1];
		}
		if (skill.stats.rangeType != -3) {
			skill.stats.rangeBounds[0] = skill.stats.rangeBounds[1];
		}
	}

	// ── Đồng bộ chỉ số Character chính với equipment/effect ────────────────────

	/**
	 * Tính lại chỉ số nhân vật chính từ trang bị đang mặc và các hiệu ứng.
	 */
	public static void computeStats(Character character) {
		// slot is reset to playerLevel, the player's level, on every recompute. applyGrowth runs
		// slot - 1 growth steps, so a value of 1 means none.
		character.slot = playerLevel;

		// ─── Bước 1: Cộng dồn tất cả trang bị (slot 1, 2 bỏ qua) ───
		int totalHealth = 0;
		// Every sum starts at 0, so with all slots empty the final stats come from the base values
		// and the effects alone.
		int totalMaxMp = 0;
		int totalPower = 0;
		int weaponAttack = 0;
		int totalCrit = 0;
		int totalMoveSpeed = 0;
		int totalDodge = 0;
		int totalBlock = 0;
		int totalSilence = 0;
		int totalSlow = 0;
		int totalPoison = 0;
		int totalMagic = 0;
		int totalResistance = 0;
		int totalRegen = 0;

		// Slot 0 counts here and again in step 2, so a weapon's stats join the sums and its
		// attack adds to attack. An empty (null) slot adds nothing.
		for (int slot = 0; slot < 7; slot++) {
			// Slots 0 and 3 to 6 are summed; 1 and 2 are skipped. getItem is called once per
			// field, so it must return the same item for the whole body, and every non-null item
			// must carry non-null stats.
			if (slot != 1 && slot != 2 && GameEngine.gameUi.getItem(slot) != null) {
				totalHealth += GameEngine.gameUi.getItem(slot).stats.maxHp;
				totalMaxMp += GameEngine.gameUi.getItem(slot).stats.maxMp;
				totalPower += GameEngine.gameUi.getItem(slot).stats.power;
				totalCrit += GameEngine.gameUi.getItem(slot).stats.crit;
				// defense is summed under the name totalMoveSpeed and ends up in frameCounter.
				totalMoveSpeed += GameEngine.gameUi.getItem(slot).stats.defense;
				totalDodge += GameEngine.gameUi.getItem(slot).stats.dodge;
				totalBlock += GameEngine.gameUi.getItem(slot).stats.block;
				totalSilence += GameEngine.gameUi.getItem(slot).stats.silence;
				totalSlow += GameEngine.gameUi.getItem(slot).stats.slow;
				totalPoison += GameEngine.gameUi.getItem(slot).stats.poison;
				totalMagic += GameEngine.gameUi.getItem(slot).stats.magic;
				// Only boots set resistance in initEquipment, and the sum is added to speedX.
				totalResistance += GameEngine.gameUi.getItem(slot).stats.resistance;
				// regen sums into maxHp; body armour and rolled life bonuses both land here.
				totalRegen += GameEngine.gameUi.getItem(slot).stats.regen;
			}
		}

		// ─── Bước 2: Bonus tấn công từ vũ khí chính (slot 0) ───
		if (GameEngine.gameUi.getItem(0) != null) {
			// Only the slot-0 attack enters. With no item in slot 0, weaponAttack stays 0.
			weaponAttack = GameEngine.gameUi.getItem(0).stats.attack;
		}

		// ─── Bước 3: Cộng chỉ số gốc ───
		int strength = baseStrength + totalHealth;
		// maxMp totals feed vitality, power totals feed agility, and magic totals feed luck.
		int vitality = baseVitality + totalMaxMp;
		int agility = baseAgility + totalPower;
		int luck = baseLuck + totalMagic;

		// ─── Bước 4: Tính chỉ số cuối ───
		character.attack = strength * 13 / 10 + weaponAttack;
		// With no gear, attack above is 39 * 13 / 10 = 50; multiplying first keeps the 0.3
		// part that integer division would lose. critChance is 6 + 39 / 3 = 19, and frameCounter
		// below is 15 / 7 = 2.
		character.critChance = luck + strength / 3 + totalCrit;
		// frameCounter is vitality / 7 plus the summed defense. With no gear that is 15 / 7 = 2,
		// or 2 + 40 with a 40-defense armour.
		character.frameCounter = vitality / 7 + totalMoveSpeed;
		// With no gear, accuracy = 12 + 9000 / 176 + 500 = 12 + 51 + 500 = 563. Multiplying agility by
		// 1000 before dividing lets small agility values still count.
		character.accuracy = (luck << 1) + agility * 1000 / 176 + totalDodge + 500;
		// With no gear, evasion = 3 + 9000 / 260 = 3 + 34 = 37.
		character.evasion = (luck >> 1) + agility * 1000 / 260 + totalBlock;
		// score equals luck, worked out again from baseLuck and totalMagic.
		character.score = baseLuck + totalMagic;
		// The silence, slow and poison sums are copied straight into maxY, range and energy.
		// Effect types 2, 4 and 5 later set maxY to 127 instead.
		character.maxY = totalSilence;
		character.range = totalSlow;
		character.energy = totalPoison;
		// speedX starts from GameEngine.toFixed(8) plus summed resistance. Effect type 3 and step
		// 6 both change it later.
		character.speedX = GameEngine.toFixed(8) + totalResistance;
		// With no gear, maxHp = 15 * 19 = 285. Step 7 clamps hp to this value.
		character.maxHp = vitality * 19 + totalRegen;
		// The status panel shows these base values with the gear totals added.
		character.dexterity = agility;
		character.vitality = vitality;
		character.intellect = luck;

		// ─── Bước 5: Hiệu ứng trạng thái còn hoạt động ───
		for (int index = 0; index < GameEngine.effects.length; index++) {
			// Effects apply in array order, and each entry applies again, so two type-1 effects
			// double attack twice. Order changes results: frameCounter 2 with type 1 then
			// type 3 gives 0 + 100 = 100, but type 3 then type 1 gives 102 >> 2 = 25.
			if (GameEngine.effects[index] != null) {
				// Effect types other than 1 to 5 change nothing.
				switch (GameEngine.effects[index].type) {
				case 1:
					// Doubles attack, quarters frameCounter and halves evasion, all by shifts
					// that round down.
					character.attack <<= 1;
					character.frameCounter >>= 2;
					character.evasion >>= 1;
					break;

				case 2:
				case 4:
				case 5:
					// This sets maxY rather than adding to it, so several such effects still give
					// 127, and a type-3 effect does not touch maxY.
					character.maxY = 127;
					break;

				case 3:
					// Each type-3 effect subtracts GameEngine.toFixed(5) from speedX, but step 6
					// overwrites speedX when a flag -5 weapon is in slot 0.
					character.speedX -= GameEngine.toFixed(5);
					character.frameCounter += 100;
					// Raises maxHp by half and hp by the same amount: 285 becomes 427 and
					// hp gains 142. Step 7 then clamps hp to the new maxHp.
					int hpIncrease = character.maxHp >> 1;
					character.maxHp += hpIncrease;
					character.hp += hpIncrease;
					break;
				}
			}
		}

		// ─── Bước 6: Vũ khí chính có flag -5 được thưởng thêm ───
		if (GameEngine.gameUi.getItem(0) != null && GameEngine.gameUi.getItem(0).stats.flag == -5) {
			// 10% more attack, rounded down: 50 becomes 55. speedX is rebuilt from the
			// totals, so any reduction from effect type 3 is replaced by this value.
			character.attack = character.attack * 11 / 10;
			// Adds GameEngine.toFixed(2) on top of the value set in step 4.
			character.speedX = GameEngine.toFixed(8) + totalResistance + GameEngine.toFixed(2);
		}

		// ─── Bước 7: Giới hạn giá trị hiện tại không vượt quá lớn nhất ───
		if (character.hp > character.maxHp) {
			// Only lowers hp; an hp below maxHp is kept.
			character.hp = character.maxHp;
		}
	}

	/**
	 * Nâng chỉ số theo cấp (slot) cho một số typeId; tính trên thang <<7 rồi
	 * chuyển về lại.
	 */
	private static void applyGrowth(Character character) {
		// Example: maxHp 400 becomes 51200, one step gives 51200 * 104 / 100 = 53248, and
		// shifting back gives 416. The scaling lets small values grow: maxY 1 becomes 128 and then
		// 134 after one step, where unscaled 1 * 105 / 100 stays 1. accuracy and lives are shifted
		// both ways without being multiplied, so they come back unchanged. The scaled value times
		// its factor must fit in an int; attack overflows once its unscaled value passes
		// about 16,100.
		character.maxHp <<= 7;
		character.attack <<= 7;
		character.critChance <<= 7;
		character.frameCounter <<= 7;
		character.accuracy <<= 7;
		character.evasion <<= 7;
		character.maxY <<= 7;
		character.range <<= 7;
		character.energy <<= 7;
		character.hitStun <<= 7;
		character.pushPower <<= 7;
		character.launchPower <<= 7;
		character.randomOffset <<= 7;
		character.lives <<= 7;

		// Only these typeIds grow; every other type gets the round trip with no change. speedX is
		// not shifted but is still multiplied, so it is rounded at its own scale.
		switch (character.typeId) {
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 28:
		case 30:
		case 31:
		case 32:
		case 97:
			// slot - 1 steps run, so slot 20 gives 19. slot must stay at most 127, because step is
			// a byte and wraps from 127 to -128.
			for (byte step = 1; step < character.slot; step++) {
				// Each step multiplies and rounds down at the ×128 scale. For type 97 at slot 20,
				// maxHp 2000 grows by 1.04 nineteen times to roughly 4210, attack 50 to about 109
				// and critChance 10 to about 17.
				character.maxHp = character.maxHp * 104 / 100;
				character.attack = character.attack * 1042 / 1000;
				character.critChance = character.critChance * 103 / 100;
				character.frameCounter = character.frameCounter * 1057 / 1000;
				character.evasion = character.evasion * 1069 / 1000;
				character.maxY = character.maxY * 105 / 100;
				character.range = character.range * 1035 / 1000;
				character.energy = character.energy * 1033 / 1000;
				character.speedX = character.speedX * 101 / 100;
				character.hitStun = character.hitStun * 102 / 100;
				character.pushPower = character.pushPower * 102 / 100;
				character.launchPower = character.launchPower * 1015 / 1000;
				// randomOffset is the only value that shrinks on each step: 15 becomes about 11
				// after 19 steps.
				character.randomOffset = character.randomOffset * 985 / 1000;
			}
			break;
		}

		// Shifting back rounds down, so a grown value keeps only its whole part. 53248 >> 7 is
		// exactly 416, while 13985 >> 7 drops the remainder and gives 109.
		character.maxHp >>= 7;
		character.attack >>= 7;
		character.critChance >>= 7;
		character.frameCounter >>= 7;
		character.accuracy >>= 7;
		character.evasion >>= 7;
		character.maxY >>= 7;
		character.range >>= 7;
		character.energy >>= 7;
		character.hitStun >>= 7;
		character.pushPower >>= 7;
		character.launchPower >>= 7;
		character.randomOffset >>= 7;
		character.lives >>= 7;
	}

	/**
	 * Khởi tạo toàn bộ field của một Character theo `typeId` của nó.
	 */
	public static void initCharacter(Character character) {
		// Per-typeId setup. For the growing types, the base stats are set first, applyGrowth
		// scales them, and only then is hp set to maxHp, so hp starts at the grown
		// maximum. Unlisted typeIds are left untouched.
		switch (character.typeId) {
		// The growing cases share one shape: speed and jump values, base stats, growth, then hp,
		// gravity and speedY, one-element hit and primaryData arrays, pathGrid, sheet data from
		// GameEngine.enemySheets, size values, and blastIndex 4.
		case 20: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 45;
			character.maxHp = 400;
			// The stage-1 override comes before applyGrowth, so the 5000 is grown before it is
			// copied into hp.
			if (GameEngine.stage == 1)
				character.maxHp = 5000;
			character.attack = 100;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 6;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.blastIndex = 0;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			// pathGrid holds two one-element rows built with GameEngine.toFixed; the values differ
			// per type and are 30 and 17 here.
			character.pathGrid = (new int[][] { { GameEngine.toFixed(30) }, { GameEngine.toFixed(17) } });
			// Sheet indexes do not follow typeId order: type 20 uses 0, 21 uses 10, 30 uses 1 and
			// 32 uses 12.
			character.setData(GameEngine.enemySheets[0]);
			character.offsetX = 10;
			character.halfWidth = 21;
			character.blastIndex = 4;
			break;
		}

		case 21: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 45;
			// Type 21 starts with higher attack, critChance, accuracy, evasion and hitStun than
			// type 20, and pushPower 15 instead of 1.
			character.maxHp = 500;
			character.attack = 115;
			character.critChance = 71;
			character.frameCounter = 50;
			character.accuracy = 1500;
			character.evasion = 20;
			character.lives = 8;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 10;
			character.pushPower = 15;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(42) }, { GameEngine.toFixed(15) } });
			character.setData(GameEngine.enemySheets[10]);
			character.offsetX = 10;
			character.halfWidth = 23;
			character.blastIndex = 4;
			break;
		}

		case 22: {
			character.speedX = GameEngine.toFixed(5);
			// Type 22 also gets a two-element statValues. Types 90, 91 and 92 set it too, but the
			// other growing types never assign it here.
			character.statValues = (new int[] { GameEngine.toFixed(5), GameEngine.toFixed(5) });
			character.jumpDelay = 35;
			// maxHp 1 becomes 128 at the scaled size and only reaches 2 after about 18 growth
			// steps, so with a small slot this type keeps 1 hp.
			character.maxHp = 1;
			character.attack = 400;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 4;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 5;
			applyGrowth(character);
			// Type 22 is the only growing type here that starts with isAttacking true.
			character.isAttacking = true;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedX = GameEngine.toFixed(5);
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(50) }, { GameEngine.toFixed(50) } });
			character.setData(GameEngine.enemySheets[2]);
			character.offsetX = 15;
			character.halfWidth = 15;
			character.blastIndex = 4;
			break;
		}

		case 23: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 35;
			character.maxHp = 1100;
			character.attack = 110;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 5;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 25;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			// Type 23 is the only type here whose primaryData starts at 10 rather than 0.
			character.primaryData = new byte[] { 10 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(50) }, { GameEngine.toFixed(50) } });
			character.setData(GameEngine.enemySheets[3]);
			character.offsetX = 10;
			character.halfWidth = 17;
			character.blastIndex = 4;
			character.isAttacking = false;
			break;
		}

		case 24: {
			character.speedX = GameEngine.toFixed(3);
			character.jumpDelay = 35;
			character.maxHp = 700;
			character.attack = 100;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 6;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(150) }, { GameEngine.toFixed(100) } });
			character.setData(GameEngine.enemySheets[4]);
			character.offsetX = 10;
			character.halfWidth = 22;
			character.blastIndex = 4;
			break;
		}

		case 25: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 35;
			character.maxHp = 1200;
			character.attack = 120;
			character.critChance = 71;
			character.frameCounter = 50;
			character.accuracy = 1500;
			character.evasion = 20;
			character.lives = 8;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			// This override comes after applyGrowth, so on stage 5 lives is 0 however many growth
			// steps ran.
			if (GameEngine.stage == 5)
				character.lives = 0;
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(70) }, { GameEngine.toFixed(30) } });
			character.setData(GameEngine.enemySheets[7]);
			character.offsetX = 15;
			character.halfWidth = 36;
			character.blastIndex = 4;
			break;
		}

		case 28: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 45;
			character.maxHp = 420;
			character.attack = 180;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 8;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(25) }, { GameEngine.toFixed(30) } });
			character.setData(GameEngine.enemySheets[8]);
			character.offsetX = 10;
			character.halfWidth = 22;
			character.blastIndex = 4;
			break;
		}

		case 30: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 45;
			character.maxHp = 750;
			character.attack = 121;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 5;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(30) }, { GameEngine.toFixed(20) } });
			character.setData(GameEngine.enemySheets[1]);
			character.offsetX = 10;
			character.halfWidth = 23;
			character.blastIndex = 4;
			break;
		}

		case 31: {
			character.speedX = GameEngine.toFixed(7);
			character.jumpDelay = 35;
			character.maxHp = 1100;
			character.attack = 100;
			character.critChance = 0;
			character.frameCounter = 50;
			character.accuracy = 1000;
			character.evasion = 0;
			character.lives = 3;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 10;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(100) }, { GameEngine.toFixed(100) } });
			character.setData(GameEngine.enemySheets[11]);
			character.offsetX = 10;
			character.halfWidth = 19;
			character.blastIndex = 4;
			break;
		}

		case 32: {
			character.speedX = GameEngine.toFixed(5);
			character.jumpDelay = 45;
			character.maxHp = 2000;
			character.attack = 300;
			character.critChance = 71;
			character.frameCounter = 50;
			character.accuracy = 1500;
			character.evasion = 20;
			// Type 32 has the most lives of the growing types, 12, and the largest base maxHp,
			// 2000, tied with type 97.
			character.lives = 12;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 25;
			applyGrowth(character);
			character.isAttacking = false;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.direction = 15;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(90) }, { GameEngine.toFixed(50) } });
			character.setData(GameEngine.enemySheets[12]);
			character.offsetX = 18;
			character.halfWidth = 34;
			character.blastIndex = 4;
			break;
		}

		// Types 90 to 93 skip applyGrowth and set fixed values, with maxY, range and energy all at
		// 127. Each type also resets its own Animator field (stepA to stepD) to 0.
		case 90:
			character.attack = 311;
			character.critChance = 220;
			character.frameCounter = 100;
			character.accuracy = 2000;
			character.evasion = 54;
			character.lives = 25;
			character.hitStun = 3;
			character.pushPower = 4;
			character.launchPower = 15;
			character.blastIndex = 0;
			Animator.stepA = 0;
			character.isAttacking = true;
			character.setData(GameEngine.enemySheets[15]);
			character.maxHp = 6008;
			character.hp = character.maxHp;
			character.offsetX = 3;
			character.halfWidth = 2;
			character.maxY = 127;
			character.range = 127;
			character.energy = 127;
			character.statValues = (new int[] { GameEngine.toFixed(5), GameEngine.toFixed(5) });
			// Every stepTable row holds four shorts. The row count differs per type: 11 here, then
			// 6, 5 and 4 for types 91, 92 and 93.
			character.stepTable = (new short[][] { { 0, 0, 50, 50 }, { 216, 230, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 20, 20 },
					{ 0, 0, 0, 3 }, { 0, 0, 20, 20 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 430, 0, 0 },
					{ 0, 0, 100, 100 }, { 0, 230, 0, 0 } });
			character.hit = new boolean[] { false };

			character.blastIndex = 4;
			break;

		case 91:
			character.attack = 500;
			character.critChance = 356;
			character.frameCounter = 256;
			character.accuracy = 2000;
			character.evasion = 158;
			character.lives = 30;
			character.hitStun = 2;
			character.pushPower = 11;
			character.launchPower = 3;
			Animator.stepB = 0;
			character.isAttacking = true;
			character.setData(GameEngine.enemySheets[14]);
			character.maxHp = 11252;
			// The overrides come before hp is copied, so hp starts at 99999 as well.
			if (GameEngine.stage == 2) {
				character.maxHp = 99999;
				character.frameCounter = 9999;
			}
			character.hp = character.maxHp;
			character.speedX = GameEngine.toFixed(7);
			character.speedY = GameEngine.toFixed(7);
			character.offsetX = 2;
			character.halfWidth = 2;
			character.maxY = 127;
			character.range = 127;
			character.energy = 127;
			character.statValues = (new int[] { GameEngine.toFixed(9), GameEngine.toFixed(9) });
			character.stepTable = (new short[][] { { 0, 0, 30, 30 }, { 416, 310, 0, 0 }, { 0, 0, 200, 200 },
					{ 216, 380, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 60, 60 } });
			character.hit = new boolean[] { false };

			character.blastIndex = 4;
			break;

		case 92:
			character.attack = 800;
			character.critChance = 356;
			character.frameCounter = 279;
			character.accuracy = 2000;
			character.evasion = 158;
			character.lives = 25;
			character.hitStun = 2;
			character.pushPower = 11;
			character.launchPower = 3;
			Animator.stepC = 0;
			character.isAttacking = true;
			character.setData(GameEngine.enemySheets[16]);
			character.maxHp = 11252;
			if (GameEngine.stage == 2) {
				character.maxHp = 99999;
				character.frameCounter = 9999;
			}
			character.hp = character.maxHp;
			character.speedX = GameEngine.toFixed(7);
			character.speedY = GameEngine.toFixed(7);
			character.offsetX = 2;
			character.halfWidth = 2;
			character.maxY = 127;
			character.range = 127;
			character.energy = 127;
			character.statValues = (new int[] { GameEngine.toFixed(10), GameEngine.toFixed(10) });
			character.stepTable = (new short[][] { { 0, 0, 30, 30 }, { 60, 310, 0, 0 }, { 0, 0, 200, 200 }, { 0, 0, 100, 100 },
					{ 0, 0, 60, 60 } });
			character.hit = new boolean[] { false };

			character.blastIndex = 4;
			break;

		case 93:
			character.attack = 1400;
			character.critChance = 660;
			character.frameCounter = 893;
			character.accuracy = 2000;
			character.evasion = 642;
			character.lives = 27;
			character.hitStun = 20;
			character.pushPower = 30;
			character.launchPower = 20;
			Animator.stepD = 0;
			character.isAttacking = true;
			character.setData(GameEngine.enemySheets[17]);
			character.maxHp = 11252;
			character.hp = character.maxHp;
			character.speedX = GameEngine.toFixed(7);
			character.speedY = GameEngine.toFixed(7);
			character.offsetX = 2;
			character.halfWidth = 2;
			character.maxY = 127;
			character.range = 127;
			character.energy = 127;
			character.stepTable = (new short[][] { { 0, 0, 50, 50 }, { 0, 0, 50, 50 }, { 0, 0, 80, 80 },
					{ 0, 0, 200, 200 } });
			character.hit = new boolean[] { false };

			character.blastIndex = 4;
			break;

		case 97: {
			// slot 20 makes applyGrowth run 19 steps for this type. The other growing types use
			// whatever slot value they already hold.
			character.slot = 20;
			character.facingDir = 0;
			character.isAttacking = false;
			character.setState((byte) 1);
			character.speedX = GameEngine.toFixed(8);
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.jumpDelay = 35;
			character.maxHp = 2000;
			character.attack = 50;
			character.critChance = 10;
			character.frameCounter = 30;
			character.accuracy = 650;
			character.evasion = 20;
			character.lives = 60;
			character.maxY = 1;
			character.range = 1;
			character.energy = 3;
			character.hitStun = 2;
			character.pushPower = 1;
			character.launchPower = 3;
			character.randomOffset = 15;
			applyGrowth(character);
			character.isAttacking = false;
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.hit = new boolean[] { false };
			character.primaryData = new byte[] { 0 };

			character.pathGrid = (new int[][] { { GameEngine.toFixed(40) }, { GameEngine.toFixed(17) } });
			character.blastIndex = 4;
			// hp is copied after applyGrowth, so it starts at the grown maxHp of roughly 4210.
			character.hp = character.maxHp;
			character.offsetX = 9;
			character.halfWidth = 17;
			character.direction = 10;
			break;
		}

		// Type 98 uses the player sheet with fixed large stats and no growth. It also gets a
		// three-element secondaryData and a four-element primaryData.
		case 98: {
			character.attack = 1115;
			character.critChance = 554;
			character.frameCounter = 200;
			character.accuracy = 2000;
			character.evasion = 431;
			character.lives = 40;
			character.hitStun = 20;
			character.pushPower = 13;
			character.launchPower = 42;
			character.isAttacking = false;
			character.setData(GameEngine.playerSheet);
			character.maxHp = 20264;
			character.hp = character.maxHp;
			character.gravity = GameEngine.baseSpeed;
			character.speedX = GameEngine.toFixed(12);
			character.speedY = 0;
			character.jumpDelay = 40;
			character.offsetX = 10;
			character.halfWidth = 20;
			character.maxY = 38;
			character.range = 2;
			character.energy = 20;
			character.direction = 15;
			character.randomOffset = 0;
			character.pathGrid = (new int[][] { { GameEngine.toFixed(70) }, { GameEngine.toFixed(60) } });
			character.hit = new boolean[] { false };
			character.secondaryData = new byte[] { 4, 4, 4 };
			character.primaryData = new byte[] { 15, 15, 0, 0 };

			character.blastIndex = 4;
			break;
		}

		// The player type sets facing, state, speed, gravity and jump fields first. computeStats
		// then derives the combat stats from equipped items, effects and the static base values.
		case 99:
			character.facingDir = 0;
			character.isAttacking = false;
			character.setData(GameEngine.playerSheet);
			character.setState((byte) 1);
			character.speedX = GameEngine.toFixed(8);
			character.gravity = GameEngine.baseSpeed;
			character.speedY = 0;
			character.jumpDelay = 35;
			// This type's stats come from equipment and effects instead of a table. hp is then
			// set to the full maxHp, replacing what computeStats left in it.
			computeStats(character);
			character.hp = character.maxHp;

			character.offsetX = 10;
			character.halfWidth = 20;
			character.direction = 15;
			break;
		}
	}
}
