/*
 * Holds one item's combat numbers and moves them to and from a save stream. The constructor keeps
 * the item id and lets GameStats.initEquipment fill the rest, and readFrom then overwrites the
 * saved fields. id, category and variant are never written, so after a load they come only from
 * initEquipment. readFrom and writeTo must list the fields in the same order and with the same
 * types, or every later field is read from the wrong bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

//戰鬥屬性類
public final class CombatStats{
	public short id;
	public byte category;
	public byte variant;
	public byte kind;

	public int power;
	public int requiredLevel;
	public int magic;//魔攻
	public int durability;
	public int resistance;//魔抗

	//生命值/精神力上限
	public int maxHp;
	public int maxMp;

	public int regen;
	public int attackMin;

	//暴擊率、閃避率
	public int crit;
	public int dodge;

	//招架
	public int block;

	public int maxDurability;
	public int attackMax;

	//Weapon attack, defense
	public int attack;
	public int defense;

	public byte rangeType;

	public int[] rangeBounds;

	//中毒、燃燒、減速
	public int poison;
	public int burn;
	public int slow;

	//附加特性
	public String extraAttribute;
	//Number of times the weapon has been upgraded (the +N)
	public int upgradeLevel;

	//物理穿透
	public int armorPierce;

	public byte bonusType;
	public int[] bonusRange;

	public int speed;

	public int bonusValue;
	public int lifesteal;

	public int accuracy;
	public int hitRate;
	public int evade;
	public byte flag;

	//反擊、擊退、暈眩
	public int hitStun;
	public int knockback;
	public int launchPower;

	//沉默
	public int silence;

	public CombatStats(short itemId){
		// extraAttribute starts as an empty string before initEquipment runs; writeUTF in writeTo
		// needs it non-null.
		this.extraAttribute = "";
		id=itemId;
		GameStats.initEquipment(this);
	}

	//讀取狀態
	public final void readFrom(DataInputStream dis)throws Exception{
		this.kind = dis.readByte();
		this.durability = dis.readInt();
		this.maxDurability = dis.readInt();
		this.requiredLevel = dis.readInt();
		this.extraAttribute = dis.readUTF();
		this.bonusType = dis.readByte();
		this.bonusValue = dis.readInt();
		// A bonusType of -3 means no range pair follows; any other value reads two ints, and
		// writeTo then needs bonusRange to hold two entries.
		if(this.bonusType != -3){
			this.bonusRange = new int[2];
			this.bonusRange[0] = dis.readInt();
			this.bonusRange[1] = dis.readInt();
		}
		this.speed = dis.readInt();
		this.rangeType = dis.readByte();
		this.hitRate = dis.readInt();
		this.evade = dis.readInt();
		// rangeType uses the same -3 rule for the rangeBounds pair, but that pair comes after
		// hitRate and evade, not right after the type byte.
		if(this.rangeType != -3){
			this.rangeBounds = new int[2];
			this.rangeBounds[0] = dis.readInt();
			this.rangeBounds[1] = dis.readInt();
		}
		this.accuracy = dis.readInt();
		this.flag = dis.readByte();
		this.maxHp = dis.readInt();
		this.maxMp = dis.readInt();
		this.power = dis.readInt();
		this.magic = dis.readInt();
		this.resistance = dis.readInt();
		this.crit = dis.readInt();
		this.dodge = dis.readInt();
		this.block = dis.readInt();
		this.attackMin = dis.readInt();
		this.attackMax = dis.readInt();
		this.attack = dis.readInt();
		this.defense = dis.readInt();
		this.regen = dis.readInt();
		this.upgradeLevel = dis.readInt();
		this.lifesteal = dis.readInt();
		this.armorPierce = dis.readInt();
		this.hitStun = dis.readInt();
		this.knockback = dis.readInt();
		this.launchPower = dis.readInt();
		this.silence = dis.readInt();
		this.slow = dis.readInt();
		this.poison = dis.readInt();
		this.burn = dis.readInt();
	}

	//保存狀態
	public final void writeTo(DataOutputStream dos)throws Exception{
		// The layout is four bytes (kind, bonusType, rangeType, flag), 31 ints, and extraAttribute
		// as UTF (a 2-byte length plus the text), plus 8 more bytes for each range pair present.
		// With both types -3 and an empty extraAttribute that is 4+124+2 = 130 bytes; with both
		// pairs present it is 146.
		dos.writeByte(this.kind);
		dos.writeInt(this.durability);
		dos.writeInt(this.maxDurability);
		dos.writeInt(this.requiredLevel);
		dos.writeUTF(this.extraAttribute);
		dos.writeByte(this.bonusType);
		dos.writeInt(this.bonusValue);
		if(this.bonusType != -3){
			dos.writeInt(this.bonusRange[0]);
			dos.writeInt(this.bonusRange[1]);
		}
		dos.writeInt(this.speed);
		dos.writeByte(this.rangeType);
		dos.writeInt(this.hitRate);
		dos.writeInt(this.evade);
		if(this.rangeType != -3){
			dos.writeInt(this.rangeBounds[0]);
			dos.writeInt(this.rangeBounds[1]);
		}
		dos.writeInt(this.accuracy);
		dos.writeByte(this.flag);
		dos.writeInt(this.maxHp);
		dos.writeInt(this.maxMp);
		dos.writeInt(this.power);
		dos.writeInt(this.magic);
		dos.writeInt(this.resistance);
		dos.writeInt(this.crit);
		dos.writeInt(this.dodge);
		dos.writeInt(this.block);
		dos.writeInt(this.attackMin);
		dos.writeInt(this.attackMax);
		dos.writeInt(this.attack);
		dos.writeInt(this.defense);
		dos.writeInt(this.regen);
		dos.writeInt(this.upgradeLevel);
		dos.writeInt(this.lifesteal);
		dos.writeInt(this.armorPierce);
		dos.writeInt(this.hitStun);
		dos.writeInt(this.knockback);
		dos.writeInt(this.launchPower);
		dos.writeInt(this.silence);
		dos.writeInt(this.slow);
		dos.writeInt(this.poison);
		dos.writeInt(this.burn);
	}

}
