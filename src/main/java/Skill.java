/*
 * An item record whose numbers live in stats; typeIds 184, 185 and 186 also carry a list of rolled
 * reward ids. readFrom and writeTo handle the CombatStats data first and then the reward list for
 * those three types, so reader and writer must agree on typeId.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 技能/物品類
 */
public final class Skill{
	public short typeId;//類別類型
	public int amount;//數量
	public int[] ids;
	public boolean enabled=true;
	public boolean active=true;
	public byte kind;

	public CombatStats stats=null;
	public String baseDescription;
	public String description;
	public String bonusText;
	public byte level;//等級
	public String label;
	public int idCount=0;//條目計數
	public short extraAttribute;
	public boolean flag;

	public Skill(int id){
		typeId=(short)id;
		GameStats.initItem(this);

		// Each reward type uses its own table: 184 uses waveTables[3], 185 waveTables[2] and 186
		// waveTables[0].
		int rewardTier=0;
		switch(typeId){
		case 184:
			rewardTier=3;
			break;
		case 185:
			rewardTier=2;
			break;
		case 186:
			rewardTier=0;
			break;
		}

		switch(typeId){
		case 184:
		case 185:
		case 186:
			// Each table row is {id, chance}, and a row is kept when randomRange(0,9999) falls
			// below its chance. tempIds holds 100 entries, so the table must have at most 100
			// rows; ids is then trimmed to idCount.
			int[] tempIds=new int[100];
			for(int i=0;i<GameEngine.waveTables[rewardTier].length;i++){
				if(GameEngine.randomRange(0,9999)<GameEngine.waveTables[rewardTier][i][1]){
					tempIds[idCount]=GameEngine.waveTables[rewardTier][i][0];
					idCount++;
				}
			}
			ids=new int[idCount];
			for(int i=0;i<ids.length;i++){
				ids[i]=tempIds[i];
			}
			break;
		}
	}

	//常規讀檔
	public final void readFrom(DataInputStream dis)throws Exception{
		if(stats != null){
			stats.readFrom(dis);
		}

		switch(typeId){
		case 184:
		case 185:
		case 186:
			// The count is one signed byte, so a list must stay within 127 ids to read back as it
			// was written.
			byte count=dis.readByte();
			idCount=count;
			ids=new int[count];
			for(int i=0;i<ids.length;i++){
				ids[i]=dis.readInt();
			}
			break;
		}

		// Only kind 0 rebuilds the text. If upgradeLevel is 0, bonusText keeps its earlier value.
		if(kind==0){
			// kind 0 needs stats to be non-null. With upgradeLevel 3 the prefix is "+3 " followed
			// by the display name; baseDescription keeps the text without it.
			if(stats.upgradeLevel!=0){
				bonusText="+"+stats.upgradeLevel+" "+GameEngine.getDisplayName(typeId);
			}
			description=
				"Tấn công+"+stats.attack+"Và bền vững:"+stats.maxDurability+
				", Crit+"+stats.crit+
				", Tấn công khó khăn thẳng+"+stats.hitStun+", "+
				"Các cuộc tấn công đẩy lùi+"+stats.knockback+", "+
				"Kẻ tấn công nổi+"+stats.launchPower+", "+
				"Thuộc tính bổ sung:"+stats.extraAttribute;
			baseDescription=description;
			description=(bonusText==null?"":bonusText)+description;
		}
	}

	//常規寫檔
	public final void writeTo(DataOutputStream dos)throws Exception{
		if(stats != null) stats.writeTo(dos);

		switch(typeId){
		case 184:
		case 185:
		case 186:
			dos.writeByte(ids.length);
			for(int i=0;i<ids.length;i++){
				dos.writeInt(ids[i]);
			}
			break;
		}
	}
}
