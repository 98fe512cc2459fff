/*
 * Saves and restores game progress in MIDP record stores. Each of three slots, picked by the slot
 * field, has a data store holding one record built by writing world state, hero stats, item and
 * skill counters and the inventory into one DataOutputStream in that order; loadAll reads them
 * back in the same order, so each writer and its reader must change together. A separate timestamp
 * store per slot holds a saved flag and a "date/time+place" summary mirrored into static
 * GameMidlet fields, and the shared "thsOne" store holds global flags that loadGlobal restores.
 * Callers set slot before calling saveAll, loadAll or loadSlotSummary.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveManager
{
	private GameScreen game;			// 主游戏类引用

	/**
	 * Indexed by slot, so index 0 pairs with timeNames[0], and so on.
	 */
	private String[] saveNames;				// RMS存档记录名称数组（如 Ths001、Ths002 等）
	private String[] timeNames;				// 时间戳记录名称数组

	/**
	 * Entry count read by the most recent readInventory; it bounds that method's read loop.
	 */
	private int inventoryCount;
	
	/**
	 * Selects the save slot, 0 to 2, for every store access; any other value makes the name-array
	 * lookups throw, and the surrounding catch blocks only print the exception.
	 */
	int slot;
	
	/**
	 * 构造函数
	 * @param screen 游戏主类引用
	 */
	public SaveManager(GameScreen screen)
	{
		// Adding a slot means extending both arrays and every slot-numbered branch below.
		this.saveNames = new String[]{"Ths001", "Ths002", "Ths003"};
		this.timeNames = new String[]{"Time001", "Time002", "Time003"};
		this.inventoryCount = 0;

		this.game = screen;
	}
	
	/**
	 * 加载游戏全局状态数据。
	 */
	public final void loadGlobal()
	{
		RecordStore store = null;
		
		try
		{
			// Opening with create set to true means a first run gets an empty store, and the read
			// below is skipped.
			store = RecordStore.openRecordStore("thsOne", true);
			
			if (store.getNumRecords() != 0)
			// 从RMS中读取记录并反序列化为基本类型的多个变量
			{
				// The store holds at most one record, so the first ID from the enumeration is that
				// record.
				RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(enumeration.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);

				// The record is 12 bytes: five booleans, one 4-byte int, then three booleans, in
				// exactly the order saveAll writes them to "thsOne".
				this.game.ready = dis.readBoolean();
				this.game.paused = dis.readBoolean();
				this.game.loaded = dis.readBoolean();
				this.game.busy = dis.readBoolean();
				this.game.dirty = dis.readBoolean();
				this.game.frame = dis.readInt();
				this.game.exiting = dis.readBoolean();
				this.game.finished = dis.readBoolean();
				this.game.visible = dis.readBoolean();
				
				bais.close();
				dis.close();
			}
			
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 写入游戏世界主状态至DataOutputStream
	 * @param dos 输出流
	 */
	private void writeWorldState(DataOutputStream dos) 
	{
		try 
		{
			// Layout: five ints (20 bytes), one boolean per container, one boolean, four ints (16
			// bytes), one byte and three ints (12 bytes), so 49 bytes plus the container count.
			dos.writeInt(this.game.stage);
			dos.writeInt(this.game.soul);
			dos.writeInt(this.game.pendingCode);
			dos.writeInt(GameScreen.counter);
			dos.writeInt(this.game.volume);

			// The number of booleans follows the array length at save time, and the reader uses
			// the current length, so a changed length shifts every later field.
			for (int idx = 0; idx < this.game.containerOpened.length; idx++) 
			{
				dos.writeBoolean(this.game.containerOpened[idx]);
			}

			dos.writeBoolean(this.game.level.secondRoom);
			
			dos.writeInt(this.game.level.mapId);
			dos.writeInt(this.game.level.mapState);
			
			dos.writeInt(this.game.level.offsetX);
			dos.writeInt(this.game.level.offsetY);
			
			// writeByte keeps only the low 8 bits of moveDir.
			dos.writeByte(this.game.level.moveDir);

			dos.writeInt(this.game.player.avatar.getPosX());
			dos.writeInt(this.game.player.avatar.getPosY());
			dos.writeInt(this.game.player.avatar.getFrameIndex());
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	// 从 DataInputStream 读取游戏状态并恢复到对应字段。
    // 读取顺序必须与 writeStats 一致
	private void readWorldState(DataInputStream dis) 
	{
	    try {
	        // Field order mirrors writeWorldState; the map and player values are stored into
	        // GameScreen fields here, not onto the level or player objects.
	        this.game.stage        = dis.readInt();
	        this.game.soul        = dis.readInt();
	        this.game.pendingCode  = dis.readInt();
	        GameScreen.counter     = dis.readInt();
	        this.game.volume       = dis.readInt();

	        // 读取各处箱子是否已打开
	        for (int i = 0; i < this.game.containerOpened.length; i++) {
	            this.game.containerOpened[i] = dis.readBoolean();
	        }

	        this.game.secondRoom = dis.readBoolean();
	        this.game.stageId    = dis.readInt();
	        this.game.stageSub   = dis.readInt();
	        this.game.levelX     = dis.readInt();
	        this.game.levelY     = dis.readInt();
	        // readByte sign-extends, so a direction written as 200 comes back as -56.
	        this.game.levelDir   = dis.readByte();

	        this.game.playerX    = dis.readInt();
	        this.game.playerY    = dis.readInt();
	        this.game.playerFrame = dis.readInt();
	    } catch (IOException ioe) {
	        // 读取失败：仅打印异常
	        ioe.printStackTrace();
	    }
	}
	
	// 将玩家基础属性按固定顺序写入到 DataOutputStream	
	private void writeHeroStats(DataOutputStream dos) 
	{
		try 
		{	// 连续写入若干基础属性
			// Twenty-five ints, 100 bytes; loadAll reads them back inline in this order, with
			// levelA last even though levelB is second.
			dos.writeInt(this.game.menuScreen.statusPanel.money);
			dos.writeInt(this.game.menuScreen.statusPanel.levelB);
			
			dos.writeInt(this.game.menuScreen.statusPanel.expA);
			dos.writeInt(this.game.menuScreen.statusPanel.expB);
			dos.writeInt(this.game.menuScreen.statusPanel.nextExpA);
			dos.writeInt(this.game.menuScreen.statusPanel.nextExpB);
			dos.writeInt(this.game.menuScreen.statusPanel.hp1);
			dos.writeInt(this.game.menuScreen.statusPanel.hp2);
			dos.writeInt(this.game.menuScreen.statusPanel.maxHp1);
			dos.writeInt(this.game.menuScreen.statusPanel.maxHp2);
			dos.writeInt(this.game.menuScreen.statusPanel.mp1);
			dos.writeInt(this.game.menuScreen.statusPanel.mp2);
			dos.writeInt(this.game.menuScreen.statusPanel.maxMp1);
			dos.writeInt(this.game.menuScreen.statusPanel.maxMp2);
			dos.writeInt(this.game.menuScreen.statusPanel.attack1);
			dos.writeInt(this.game.menuScreen.statusPanel.attack2);
			dos.writeInt(this.game.menuScreen.statusPanel.defense1);
			dos.writeInt(this.game.menuScreen.statusPanel.defense2);
			dos.writeInt(this.game.menuScreen.statusPanel.mpGrowth1);
			dos.writeInt(this.game.menuScreen.statusPanel.mpGrowth2);
			dos.writeInt(this.game.menuScreen.statusPanel.bodyGrowth1);
			dos.writeInt(this.game.menuScreen.statusPanel.bodyGrowth2);
			dos.writeInt(this.game.menuScreen.statusPanel.speed1);
			dos.writeInt(this.game.menuScreen.statusPanel.speed2);
			
			dos.writeInt(this.game.menuScreen.statusPanel.levelA);
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * 将4个slot的id/count、skillCountA/skillCountB和当前关卡号写入DOS
	 * @param dos DataOutputStream
	 */
	private void writeCounters(DataOutputStream dos) 
	{
		try 
		{
			// Slots are interleaved as first[0], second[0], first[1] and so on: eight ints, then
			// three more, 44 bytes in all.
			for (int idx = 0; idx < 4; idx++) 
			{
				dos.writeInt(this.game.menuScreen.itemPanel.firstHeroSlots[idx]);
				dos.writeInt(this.game.menuScreen.itemPanel.secondHeroSlots[idx]);
			}

			dos.writeInt(this.game.menuScreen.skillPanel.skillCountA);
			dos.writeInt(this.game.menuScreen.skillPanel.skillCountB);
			// stage was already written by writeWorldState; on load readCounters runs later, so
			// this copy is the value stage finally holds.
			dos.writeInt(this.game.stage);
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * 从DIS读取slots counters
	 * @param dis
	 */
	private void readCounters(DataInputStream dis) 
	{
		try 
		{
			for (int idx = 0; idx < 4; idx++) 
			{
				this.game.menuScreen.itemPanel.firstHeroSlots[idx] = dis.readInt();
				this.game.menuScreen.itemPanel.secondHeroSlots[idx] = dis.readInt();
			}

			this.game.menuScreen.skillPanel.skillCountA = dis.readInt();
			this.game.menuScreen.skillPanel.skillCountB = dis.readInt();
			this.game.stage = dis.readInt();
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	/**
	 * 将当前条目（entries）通过 DataOutputStream 序列化并写入流中
	 * 结构： int entriesCount -> (String name -> int value) * count
	 * @param dos
	 */
	private void writeInventory(DataOutputStream dos) 
	{
		try 
		{
			int entriesCount = 0;
			
			// Counts the non-null names among the first 36 cells.
			for (int i = 0; i < 36; i++) 
			{
				if (this.game.menuScreen.alchemyPanel.inventory.cellNames[i] != null) 
				{
					entriesCount++;
				}
			}

			dos.writeInt(entriesCount);
			// Writes cells 0 to entriesCount-1 by index: with names in cells 0, 1 and 2 it writes
			// 3, then three name/count pairs. writeUTF puts a 2-byte length before the modified
			// UTF-8 bytes.
			for (int i = 0; i < entriesCount; i++) 
			{
				dos.writeUTF(this.game.menuScreen.alchemyPanel.inventory.cellNames[i]);
				dos.writeInt(this.game.menuScreen.alchemyPanel.inventory.counts[i]);
			}
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	// 读取条目数量，再按数量读取各条目的名称与数值
	private void readInventory(DataInputStream dis) 
	{
		try 
		{
			// If this read fails, the count from the previous load stays and the loop below still
			// runs with it.
			this.inventoryCount = dis.readInt();
		}
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
		
		try 
		{
			// Only indices below the count are overwritten; cells at or above it keep the values
			// they held before loading.
			for (int idx = 0; idx < this.inventoryCount; idx++) 
			{
				this.game.menuScreen.alchemyPanel.inventory.cellNames[idx] = dis.readUTF();
				this.game.menuScreen.alchemyPanel.inventory.counts[idx] = dis.readInt();
			}
		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
	}
	
	// 根据当前关卡编号返回地点名称字符串。
	// 使用 level.mapId 指示当前位置，方法内部对特殊地点做分支处理。
	private String getLocationName() 
	{
		String place = null;
		
		// Unlisted map IDs, such as 2 or 33, fall to default and leave place null.
		switch(this.game.level.mapId)
		{
		case 1:
			place = "<天清观>";
			break;
		case 3:
			place = "<山 路>";
			break;
		case 5:
		case 7:
			place = "<桑野村>";
			break;
		case 9:
			place = "<野 外>";
			break;
		case 13:
			place = "<山 洞>";
			break;
		case 15:
		case 17:
			place = "<秘道1层>";
			break;
		case 19:
			place = "<青阳石室>";
			break;
		case 20:
		case 22:
		case 24:
			place = "<秘道2层>";
			break;
		case 25:
			place = "<秘道宝库>";
			break;
		case 26:
			place = "<天清观炼丹房>";
			break;
		case 27:
		case 28:
			place = "<天清观厢房>";
			break;
		case 29:
			// Map 29 covers two interiors; secondRoom picks which name is shown.
			if ( this.game.level.secondRoom )
			{
				place = "<桑野村郎中居>";
			}
			else
			{
				place = "<桑野村民居>";
			}
			break;
			
		case 30:
			place = "<桑野村道具店>";
			break;
		case 31:
			place = "<桑野村村长居>";
			break;
		case 32:
			place = "<桑野村铁匠铺>";
			break;
		default:
		}
		return place;
	}
	
	private void saveSlotSummary()
	{
		String place = null;
		// MONTH is zero-based, hence the +1 below.
		Calendar date = Calendar.getInstance();
		int nowY = date.get(Calendar.YEAR);
		int nowM = date.get(Calendar.MONTH) + 1;
		int nowD = date.get(Calendar.DAY_OF_MONTH);
		int nowH = date.get(Calendar.HOUR_OF_DAY);
		int nowMin = date.get(Calendar.MINUTE);
		
		place = getLocationName();
		
		switch(this.slot)
		{
		case 0:
			GameMidlet.slot1Saved = true;
			GameMidlet.slot1Summary = null;
			// Numbers are not zero-padded: 9:05 at map 30 ends in "/9:5+<桑野村道具店>", and a null
			// place appends the text "null".
			GameMidlet.slot1Summary = new StringBuffer().append(nowY).append("-").append(nowM).append("-").append(nowD).append("/").append(nowH).append(":").append(nowMin).append("+").append( place ).toString();
			break;
		case 1:
			GameMidlet.slot2Saved = true;
			GameMidlet.slot2Summary = null;
			GameMidlet.slot2Summary = new StringBuffer().append(nowY).append("-").append(nowM).append("-").append(nowD).append("/").append(nowH).append(":").append(nowMin).append("+").append( place ).toString();
			break;
		case 2:
			GameMidlet.slot3Saved = true;
			GameMidlet.slot3Summary = null;
			GameMidlet.slot3Summary = new StringBuffer().append(nowY).append("-").append(nowM).append("-").append(nowD).append("/").append(nowH).append(":").append(nowMin).append("+").append( place ).toString();
			break;
		default:
		}

		RecordStore timeStore = null;		// RecordStore
		
		try
		{										// timeStore 为 TimeXXX 记录
			// Create is true, so a missing timestamp store is made on the first save.
			timeStore = RecordStore.openRecordStore( this.timeNames[ this.slot ], true );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );
			
			// This leading true is the saved flag that loadSlotSummary reads back.
			dos.writeBoolean( true );
			
			if ( this.slot == 0)
			{
				dos.writeUTF( GameMidlet.slot1Summary );
			}
			else if ( this.slot == 1)
			{
				dos.writeUTF( GameMidlet.slot2Summary );
			}
			else if ( this.slot == 2)
			{
				dos.writeUTF( GameMidlet.slot3Summary );
			}
			
			byte[] newRecord = baos.toByteArray();
			
			// An empty store gets its first record; otherwise record ID 1, the ID RMS gives the
			// first record added to a new store, is overwritten, so the store keeps a single
			// record.
			if ( timeStore.getNumRecords() == 0)
			{
				timeStore.addRecord( newRecord, 0, newRecord.length );
			}
			else
			{
				timeStore.setRecord( 1, newRecord, 0, newRecord.length );
			}
			
			baos.close();
			dos.close();
			timeStore.closeRecordStore();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public final void loadSlotSummary()
	{
		RecordStore timeStore =null;
		
		try
		{
			// Opening with create set to true makes a store that has never been saved come back
			// empty instead of throwing.
			timeStore = RecordStore.openRecordStore(this.timeNames[this.slot], true);
			
			// An empty store marks the slot as unsaved and sets the placeholder text in place of a
			// summary.
			if (timeStore.getNumRecords() == 0) 
			{
				if (this.slot == 0)
				{
					GameMidlet.slot1Saved = false;
					GameMidlet.slot1Summary = "没有记录";
				}
				else if (this.slot == 1)
				{
					GameMidlet.slot2Saved = false;
					GameMidlet.slot2Summary = "没有记录";
				}
				else if (this.slot == 2)
				{
					GameMidlet.slot3Saved = false;
					GameMidlet.slot3Summary = "没有记录";
				}
			} 
			else 
			{
				// Reads the flag and summary in the order saveSlotSummary wrote them.
				RecordEnumeration enumeration = timeStore.enumerateRecords(null, null, false);
				ByteArrayInputStream bais = new ByteArrayInputStream(timeStore.getRecord(enumeration.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);

				if (this.slot == 0)
				{
					GameMidlet.slot1Saved = dis.readBoolean();
					GameMidlet.slot1Summary = dis.readUTF();
				}
				else if (this.slot == 1)
				{
					GameMidlet.slot2Saved = dis.readBoolean();
					GameMidlet.slot2Summary = dis.readUTF();
				}
				else if (this.slot == 2)
				{
					GameMidlet.slot3Saved = dis.readBoolean();
					GameMidlet.slot3Summary = dis.readUTF();
				}

				bais.close();
				dis.close();
			}

			timeStore.closeRecordStore();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// 将当前游戏的可持久化数据（entries、stage、counters、slots等）序列化并写入Rms
	public final void saveAll() 
	{
		
		
		RecordStore store = null;
		try
		{
			// The four writers share one stream, so the record is their concatenation, with no
			// length markers between sections.
			store = RecordStore.openRecordStore(this.saveNames[this.slot], true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			this.writeWorldState(dos);
			this.writeHeroStats(dos);
			this.writeCounters(dos);
			this.writeInventory(dos);
			
			byte[] newRecord = baos.toByteArray();

			// Same add-or-overwrite rule as the timestamp store: record ID 1 is replaced on later
			// saves.
			if (store.getNumRecords() == 0) 
			{
				store.addRecord(newRecord, 0, newRecord.length);
			} 
			else 
			{
				store.setRecord(1, newRecord, 0, newRecord.length);
			}

			baos.close();
			dos.close();
			store.closeRecordStore();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Runs even when the data save above failed, because that catch block falls through.
		this.saveSlotSummary();
		
		RecordStore globalStore = null;

		try
		{
			globalStore = RecordStore.openRecordStore("thsOne", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			// The 12-byte layout that loadGlobal reads; these fields are shared by all slots, not
			// stored per slot.
			dos.writeBoolean(this.game.ready);
			dos.writeBoolean(this.game.paused);
			dos.writeBoolean(this.game.loaded);
			dos.writeBoolean(this.game.busy);
			dos.writeBoolean(this.game.dirty);
			dos.writeInt(this.game.frame);
			dos.writeBoolean(this.game.exiting);
			dos.writeBoolean(this.game.finished);
			dos.writeBoolean(this.game.visible);
			
			byte[] newRecord = baos.toByteArray();
			
			if( globalStore.getNumRecords() == 0 )
			{
				globalStore.addRecord(newRecord, 0, newRecord.length);
			}
			else
			{
				globalStore.setRecord(1, newRecord, 0, newRecord.length);
			}
			
			baos.close();
			dos.close();
			globalStore.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		this.saveSlotSummary();
	}

	// 从 RMS 中加载存档记录并恢复游戏状态
	// (RecordStore read/rehydrate)
	public final void loadAll()
	{
		try
		{
			// If the slot store is empty, nextRecordId throws, the catch below prints it, and
			// loadGlobal still runs.
			RecordStore store = RecordStore.openRecordStore(this.saveNames[this.slot], true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(enumeration.nextRecordId()));
			DataInputStream dis = new DataInputStream(bais);

			// Read order must match the write order in saveAll: world state, hero stats, counters,
			// inventory.
			this.readWorldState(dis);
			try
			{
				// Inline mirror of writeHeroStats; a field added there must be added here at the
				// same position.
				this.game.menuScreen.statusPanel.money = dis.readInt();
				this.game.menuScreen.statusPanel.levelB = dis.readInt();
				this.game.menuScreen.statusPanel.expA = dis.readInt();
				this.game.menuScreen.statusPanel.expB = dis.readInt();
				this.game.menuScreen.statusPanel.nextExpA = dis.readInt();
				this.game.menuScreen.statusPanel.nextExpB = dis.readInt();
				this.game.menuScreen.statusPanel.hp1 = dis.readInt();
				this.game.menuScreen.statusPanel.hp2 = dis.readInt();
				this.game.menuScreen.statusPanel.maxHp1 = dis.readInt();
				this.game.menuScreen.statusPanel.maxHp2 = dis.readInt();
				this.game.menuScreen.statusPanel.mp1 = dis.readInt();
				this.game.menuScreen.statusPanel.mp2 = dis.readInt();
				this.game.menuScreen.statusPanel.maxMp1 = dis.readInt();
				this.game.menuScreen.statusPanel.maxMp2 = dis.readInt();
				this.game.menuScreen.statusPanel.attack1 = dis.readInt();
				this.game.menuScreen.statusPanel.attack2 = dis.readInt();
				this.game.menuScreen.statusPanel.defense1 = dis.readInt();
				this.game.menuScreen.statusPanel.defense2 = dis.readInt();
				this.game.menuScreen.statusPanel.mpGrowth1 = dis.readInt();
				this.game.menuScreen.statusPanel.mpGrowth2 = dis.readInt();
				this.game.menuScreen.statusPanel.bodyGrowth1 = dis.readInt();
				this.game.menuScreen.statusPanel.bodyGrowth2 = dis.readInt();
				this.game.menuScreen.statusPanel.speed1 = dis.readInt();
				this.game.menuScreen.statusPanel.speed2 = dis.readInt();
				this.game.menuScreen.statusPanel.levelA = dis.readInt();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			// Assigns stage again, overriding the value readWorldState set.
			this.readCounters(dis);
			this.readInventory(dis);

			bais.close();
			dis.close();
			store.closeRecordStore();
		}
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Global flags always come from "thsOne", so loading any slot sets them to the values of
		// the most recent save.
		this.loadGlobal();
	}

	public final void saveClearRecord()
	{
		RecordStore store = null;

		
		try
		{
			// AUTHMODE_ANY with writable true lets other MIDlet suites write this store. Its
			// record starts at the hero stats with no world state, so it must be read from that
			// section onward, not through loadAll's order.
			store = RecordStore.openRecordStore("ths1", true, RecordStore.AUTHMODE_ANY, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			this.writeHeroStats(dos);
			this.writeCounters(dos);
			this.writeInventory(dos);
			
			byte[] newRecord = baos.toByteArray();

			// Same add-or-overwrite rule as saveAll, keeping a single record.
			if (store.getNumRecords() == 0) 
			{
				store.addRecord(newRecord, 0, newRecord.length);
			} 
			else 
			{
				store.setRecord(1, newRecord, 0, newRecord.length);
			}

			baos.close();
			dos.close();
			store.closeRecordStore();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
