/*
 * Keeps the game's saved data in a MIDP record store of three records: record 1 holds the
 * generalData bytes, record 2 the score ints followed by all names joined into one UTF string, and
 * record 3 StageSelectScreen.animTime as two bytes, low byte first. loadStore opens the store and
 * reads these into the caller's arrays, or writes them as the first three records when the store
 * is empty. saveStore sorts scores together with their names and overwrites records 1 to 3.
 * writeStore needs the store already opened by one of these two, which close it again after a
 * successful run. On an exception, GameScreen.gameState is set to 8.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	/**
	 * Opened by loadStore and saveStore before writeStore uses it.
	 */
	private RecordStore recordStore;

	private String recordStoreName;

	public RecordStorage(final String recordStoreName) {
		this.recordStoreName = recordStoreName;
	}

	

	/**
	 * Sorts scores high to low by swapping any later, larger entry forward, moving names in step
	 * so each name stays with its score. For example, {5, 9} with {"AAA", "BBB"} becomes {9, 5}
	 * with {"BBB", "AAA"}. names must be at least as long as records.
	 */
	public static void sortRecords(int[] records, String[] names) {
		GameScreen.lastAction = "Storage.recordOrder";
		int temp1;
		String temp2;
		for (byte i = 0; i < records.length; i++) {
			for (int j = (i + 1); j < records.length; j++) {
				if (records[i] < records[j]) {
					temp1 = records[i];
					records[i] = records[j];
					records[j] = temp1;
					
					temp2 = names[i];
					names[i] = names[j];
					names[j] = temp2;
				}
					
			}
		}
	}

	
	private void writeStore(boolean first, final byte[] generalData, final String[] names, final int[] records) {
		GameScreen.lastAction = "Storage.initStore";
		try {
			
			DataOutputStream dos = null;
			ByteArrayOutputStream baos = null;
			byte[] data;
			StringBuffer buffer = new StringBuffer();
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// Scores go first as ints; the names follow, concatenated with no lengths or
			// separators, so reading them back relies on known name lengths.
			for (int i = 0; i < records.length; i++)	{
				dos.writeInt(records[i]);
				buffer.append(names[i]);
			}
			
			dos.writeUTF(buffer.toString());
			data = baos.toByteArray();
			
			
			// A new store hands out record IDs from 1, so the three adds create records 1, 2 and 3
			// in this order, which is what lets the update branch use setRecord with those IDs.
			if (first) {
				recordStore.addRecord(generalData, 0, generalData.length);
				recordStore.addRecord(data, 0, data.length);
				byte[] test = new byte[2];
				// Only the low 16 bits are kept; for example, animTime 300 is stored as the bytes
				// 44 and 1.
				test[0] = (byte)StageSelectScreen.animTime;
				test[1] = (byte)(StageSelectScreen.animTime >> 8);
				recordStore.addRecord(test, 0, test.length);
			} else {
				recordStore.setRecord(1, generalData, 0, generalData.length);
				recordStore.setRecord(2, data, 0, data.length);
				byte[] test = new byte[2];
				test[0] = (byte)StageSelectScreen.animTime;
				test[1] = (byte)(StageSelectScreen.animTime >> 8);
				recordStore.setRecord(3, test, 0, test.length);
			}
			
		} catch (Exception ex) {
			
			GameScreen.gameState = 8;
			
			
			
		}
		
	}
	
	public final void loadStore(byte[] generalData, String[] names, int[] records) {
		GameScreen.lastAction = "Storage.readStore";
		try {
			
			DataInputStream dis = null;
			ByteArrayInputStream bais = null;
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			
			
			if (recordStore.getNumRecords() != 0) {
			
				byte[] data;
				int index = 1;
				data = recordStore.getRecord(index);
				System.arraycopy(data, 0, generalData, 0 , generalData.length);
				data = recordStore.getRecord(++index);
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				
				for (int i = 0; i < records.length; i++)
					records[i] = dis.readInt();
				String str = dis.readUTF();
				// Each name is cut from the joined string using the length of the name currently
				// in that slot. Every slot must therefore be prefilled with a name of the stored
				// length; with length 3, slot 1 takes characters 3 to 5.
				for (byte i = 0; i < names.length; i++) {
					int len = names[i].length(); 
					names[i] = str.substring(
							i * len, i * len + len);
				}
				data = recordStore.getRecord(++index);
				System.out.println("data[0] =" + (byte)data[0]);
				System.out.println("data[1] =" + (byte)data[1]);
				// Masking undoes the sign extension of each byte, so 44 and 1 give 44 | 256 = 300.
				StageSelectScreen.animTime = (((((int)data[0] & 0xFF)) | ((((int)data[1]) << 8) &  0xFF00)));
				
				
				System.out.println("read!!!" + StageSelectScreen.animTime);
				dis.close();
				bais.close();
			} else {
				writeStore(true, generalData, names, records);
			}
			recordStore.closeRecordStore();
				
			
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception closeException) {
			}
			GameScreen.gameState = 8;
		}
	}


	
	public final void saveStore(byte[] generalData, String[] names,
			int[] records) {
		
		GameScreen.lastAction = "Storage.saveStore";
			try {
				
				recordStore = RecordStore.openRecordStore(recordStoreName,
						true);
				sortRecords(records, names);
				
				writeStore(false, generalData, names, records);
				recordStore.closeRecordStore();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				GameScreen.gameState = 8;
			}
	}

	
	public final void deleteStore() {
		
		try {
			// Opening with create set makes sure the store exists, and it must be closed before
			// deleteRecordStore can remove it.
			RecordStore store = RecordStore.openRecordStore(recordStoreName, true);

			store.closeRecordStore();
			RecordStore.deleteRecordStore(recordStoreName);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
