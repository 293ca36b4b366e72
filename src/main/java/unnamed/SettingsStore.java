/*
 * Persists the application's settings and two string lists as byte blobs in record stores, each
 * blob addressed by a byte id that a static table maps to a store name. read, write and remove
 * resolve the id to a RecordHandler through getHandler, returning null or false when the id is
 * unmapped or the handler fails to open. On read, the handler may first pull data in from a legacy
 * record store. loadSettings and saveSettings turn the public static fields and several other
 * classes' state into one record (id 3), and saveLists/loadLists do the same for the name and
 * value lists (id 5). The load methods must read fields in exactly the order the save methods
 * write them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
   /**
    * When false, read skips the legacy import even if the handler asks for one.
    */
   public static boolean importLegacy = true;
   public static long savedTime = 0L;
   public static boolean[] options = new boolean[]{true, true, true, false, false, false};
   public static short itemLimit = 30;
   public static Vector pageEntries = new Vector(8);
   public static Vector storedNames = new Vector(10);
   public static Vector storedValues = new Vector(10);
   public static Vector menuItems = new Vector(6);
   /**
    * Maps a boxed byte id to its record store name; an id not listed here has no handler, so read
    * returns null and write and remove return false.
    */
   private static final Hashtable storeNames = new Hashtable();

   static {
      storeNames.put(new Byte((byte) 0), "coreA");
      storeNames.put(new Byte((byte) 3), "coreA");
      storeNames.put(new Byte((byte) 5), "coreA");
      storeNames.put(new Byte((byte) 9), "coreA");
      storeNames.put(new Byte((byte) 20), "coreA");
   }

   /**
    * Returns the handler's bytes for the id, or null when the id has no handler; release asks the
    * handler to let go of its resources after the read.
    */
   public static byte[] read(byte id, boolean release) {
      RecordHandler handler;
      if ((handler = getHandler(id)) == null) {
         return null;
      }
      // Moves data from the old record store into the handler when it asks for it
      importBlock: {
         if (handler.needsImport(id)) {
            if (importLegacy) {
               String name = StoreIO.legacyNames[id];
               RecordStore store = null;
               byte[] data;
               try {
                  data = StoreIO.readFirstRecord(store = StoreIO.openStore(name, false));
               } catch (Exception e) {
                  StoreIO.closeStore(store);
                  break importBlock;
               } catch (Throwable e) {
                  StoreIO.closeStore(store);
                  throw e;
               }
               if (data != null) {
                  // The legacy store is deleted only when the copy was stored and flushed; if
                  // either step fails it is just closed, so its data survives for a later attempt.
                  if (handler.put(id, data) && handler.flush()) {
                     StoreIO.removeStore(store);
                  } else {
                     StoreIO.closeStore(store);
                  }
               } else {
                  StoreIO.closeStore(store);
               }
            }
         }
      }
      byte[] data = handler.get(id);
      if (release) {
         handler.release();
      }
      return data;
   }

   public static byte[] read(byte id) {
      return read(id, false);
   }

   public static boolean write(byte id, byte[] data) {
      RecordHandler handler;
      if ((handler = getHandler(id)) == null) {
         return false;
      }
      boolean written;
      // flush runs only if put succeeded, and the result is true only when both succeed.
      if (written = handler.put(id, data)) {
         written &= handler.flush();
      }
      return written;
   }

   /**
    * Synchronized so concurrent callers open handlers one at a time; a failure to open is
    * swallowed and reported as null.
    */
   public static synchronized RecordHandler getHandler(byte id) {
      RecordHandler handler = null;
      String name;
      if ((name = getStoreName(id)) != null) {
         try {
            handler = RecordHandler.open(name);
         } catch (Exception e) {
         }
      }
      return handler;
   }

   public static String getStoreName(byte id) {
      return (String) storeNames.get(new Byte(id));
   }

   public static boolean remove(byte id, boolean release) {
      RecordHandler handler;
      if ((handler = getHandler(id)) == null) {
         return false;
      }
      // The non-short-circuit & makes flush run even when remove reports failure.
      boolean removed = handler.remove(id) & handler.flush();
      if (release) {
         handler.release();
      }
      return removed;
   }

   public static boolean remove(byte id) {
      return remove(id, false);
   }

   /**
    * Any exception stops loading, but fields already assigned keep their new values while the rest
    * keep their old ones.
    */
   public static final void loadSettings() {
      AppState state = AppState.getInstance();
      ByteArrayInputStream input = null;
      DataInputStream dataInput = null;
      try {
         byte[] data;
         if ((data = read((byte) 3, false)) != null) {
            input = new ByteArrayInputStream(data);
            (dataInput = new DataInputStream(input)).readByte();
            dataInput.readInt();
            savedTime = dataInput.readLong();
            StoreIO.syncInterval = dataInput.readLong();
            dataInput.readLong();
            Config.rootPath = dataInput.readUTF();
            Prefs.browsePath = dataInput.readUTF();
            byte flagCount = dataInput.readByte();
            for (int index = 0; index < flagCount; index++) {
               // saveSettings writes options.length as the count, so each saved flag lands at the
               // same index.
               options[index] = dataInput.readBoolean();
            }
            // Out-of-range limits fall back to 30: a stored 1000 becomes 30, while 45 is kept.
            itemLimit = (itemLimit = dataInput.readShort()) >= 30 && itemLimit <= 999 ? itemLimit : (short) 30;
            pageEntries.removeAllElements();
            byte entryCount = dataInput.readByte();
            for (int index = 0; index < entryCount; index++) {
               PageEntry entry;
               (entry = new PageEntry()).type = dataInput.readByte();
               entry.title = dataInput.readUTF();
               entry.address = dataInput.readUTF();
               pageEntries.addElement(entry);
            }
            menuItems.removeAllElements();
            byte itemCount = dataInput.readByte();
            for (int index = 0; index < itemCount; index++) {
               menuItems.addElement(dataInput.readUTF());
            }
            StreamUtil.readBlock(dataInput, 0, 1);
            state.urlSource.read(dataInput);
            Session.serverAddress = dataInput.readUTF();
            AppState.savedText = dataInput.readUTF();
            AppState.savedFlag = dataInput.readBoolean();
            dataInput.readShort();
            Session.lastUpdate = dataInput.readLong();
            StreamUtil.readBlock(dataInput, 2, 3);
            Prefs.savePath = dataInput.readUTF();
            Session.readState(dataInput);
            StreamUtil.readBlock(dataInput, 4, 4);
            state.urlSource.readExtra(dataInput);
            int blobLength;
            // A length of zero or less means saveSettings wrote no blob bytes, so nothing follows.
            if ((blobLength = dataInput.readInt()) > 0) {
               byte[] blob = new byte[blobLength];
               dataInput.read(blob);
               Blob.setData(blob);
            }
            state.getProfile().mode = dataInput.readByte();
            state.getProfile().login = dataInput.readUTF();
            // The three longs are passed in the order saveSettings writes stats[0], stats[1] and
            // stats[2].
            Session.setStats(dataInput.readLong(), dataInput.readLong(), dataInput.readLong());
            Session.displayName = dataInput.readUTF();
            Session.stats[5] = dataInput.readLong();
            Session.pendingCount = dataInput.readInt();
            Session.totalCount = dataInput.readInt();
         }
      } catch (Exception e) {
         return;
      } finally {
         Closer.close(dataInput);
         Closer.close(input);
      }
   }

   /**
    * Builds the whole record in memory and stores it under id 3 in one write; any exception drops
    * the save silently.
    */
   public static final void saveSettings() {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      DataOutputStream dataOutput = new DataOutputStream(output);
      AppState state = AppState.getInstance();
      try {
         dataOutput.writeByte(1);
         dataOutput.writeInt(0);
         dataOutput.writeLong(savedTime);
         dataOutput.writeLong(StoreIO.syncInterval);
         dataOutput.writeLong(0L);
         dataOutput.writeUTF(Config.rootPath);
         dataOutput.writeUTF(Prefs.browsePath);
         dataOutput.writeByte(options.length);
         for (int index = 0; index < options.length; index++) {
            dataOutput.writeBoolean(options[index]);
         }
         dataOutput.writeShort(itemLimit);
         int size;
         int count = size = pageEntries.size();
         // Free space in the settings store decides how many page entries fit.
         int available = getHandler((byte) 3).getAvailableSize();
         // With little storage left only the newest five entries are kept
         if (count >= 5 && 131072 > available) {
            count = 5;
         }
         dataOutput.writeByte(count);
         for (int index = size - count; index < size; index++) {
            PageEntry entry = (PageEntry) pageEntries.elementAt(index);
            dataOutput.writeByte(entry.type);
            dataOutput.writeUTF(entry.title);
            dataOutput.writeUTF(entry.address);
         }
         dataOutput.writeByte(menuItems.size());
         for (int index = 0; index < menuItems.size(); index++) {
            dataOutput.writeUTF((String) menuItems.elementAt(index));
         }
         StreamUtil.writeBlock(dataOutput, 0, 1);
         state.urlSource.write(dataOutput);
         dataOutput.writeUTF(Session.serverAddress);
         dataOutput.writeUTF(AppState.savedText);
         dataOutput.writeBoolean(AppState.savedFlag);
         dataOutput.writeShort(0);
         dataOutput.writeLong(Session.lastUpdate);
         StreamUtil.writeBlock(dataOutput, 2, 3);
         dataOutput.writeUTF(Prefs.savePath);
         Session.writeState(dataOutput);
         StreamUtil.writeBlock(dataOutput, 4, 4);
         state.urlSource.writeExtra(dataOutput);
         byte[] blob;
         // A null blob is saved as length zero with no bytes, which loadSettings reads back as "no
         // blob".
         int blobLength = (blob = Blob.getData()) == null ? 0 : blob.length;
         dataOutput.writeInt(blobLength);
         if (blobLength > 0) {
            dataOutput.write(blob);
         }
         dataOutput.writeByte(state.getProfile().mode);
         dataOutput.writeUTF(StringCodec.encode(state.getProfile().login));
         dataOutput.writeLong(Session.stats[0]);
         dataOutput.writeLong(Session.stats[1]);
         dataOutput.writeLong(Session.stats[2]);
         dataOutput.writeUTF(StringCodec.encode(Session.displayName));
         dataOutput.writeLong(Session.stats[5]);
         dataOutput.writeInt(Session.pendingCount);
         dataOutput.writeInt(Session.totalCount);
         write((byte) 3, output.toByteArray());
      } catch (Exception e) {
         return;
      } finally {
         Closer.close(dataOutput);
         Closer.close(output);
      }
   }

   /**
    * Writes each list as a count byte followed by its strings, names before values, under id 5.
    */
   public static final void saveLists() {
      ByteArrayOutputStream output = null;
      DataOutputStream dataOutput = null;
      try {
         output = new ByteArrayOutputStream();
         dataOutput = new DataOutputStream(output);
         int nameCount = storedNames.size();
         dataOutput.writeByte(nameCount);
         for (int index = 0; index < nameCount; index++) {
            dataOutput.writeUTF((String) storedNames.elementAt(index));
         }
         int valueCount = storedValues.size();
         dataOutput.writeByte(valueCount);
         for (int index = 0; index < valueCount; index++) {
            dataOutput.writeUTF((String) storedValues.elementAt(index));
         }
         write((byte) 5, output.toByteArray());
      } catch (Exception e) {
         return;
      } finally {
         Closer.close(dataOutput);
         Closer.close(output);
      }
   }

   public static final void loadLists() {
      ByteArrayInputStream input = null;
      DataInputStream dataInput = null;
      try {
         byte[] data;
         // release is true here, so the handler for id 5 lets go of its resources after the read.
         if ((data = read((byte) 5, true)) != null) {
            input = new ByteArrayInputStream(data);
            dataInput = new DataInputStream(input);
            storedNames.removeAllElements();
            byte nameCount = dataInput.readByte();
            for (int index = 0; index < nameCount; index++) {
               storedNames.addElement(dataInput.readUTF());
            }
            byte valueCount = dataInput.readByte();
            storedValues.removeAllElements();
            for (int index = 0; index < valueCount; index++) {
               storedValues.addElement(dataInput.readUTF());
            }
         }
      } catch (Exception e) {
         return;
      } finally {
         Closer.close(dataInput);
         Closer.close(input);
      }
   }

   public static Menu createMenu() {
      Menu menu = new Menu(Strings.get(88));
      for (int index = 0; index < menuItems.size(); index++) {
         String item;
         // Labels longer than 100 characters are cut to their first 100 before being added to the
         // menu.
         if ((item = (String) menuItems.elementAt(index)).length() > 100) {
            item = item.substring(0, 100);
         }
         menu.append(item, null);
      }
      return menu;
   }

   /**
    * Empties the menu items and stored values and shrinks their capacity; storedNames and
    * pageEntries are left as they are.
    */
   public static final void clearCaches() {
      menuItems.removeAllElements();
      menuItems.trimToSize();
      storedValues.removeAllElements();
      storedValues.trimToSize();
   }

   /**
    * Restores the defaults that the field initializers set, plus related state in other classes;
    * nothing is written to storage here.
    */
   public static void reset() {
      AppState.getInstance().getProfile().login = null;
      AppState.getInstance().getProfile().mode = 0;
      Session.reset(false);
      savedTime = 0L;
      // 86400000 ms is 24 hours.
      StoreIO.syncInterval = 86400000L;
      Config.rootPath = "/";
      Prefs.browsePath = "/";
      pageEntries.removeAllElements();
      menuItems.removeAllElements();
      storedNames.removeAllElements();
      storedValues.removeAllElements();
      // A fresh array is assigned instead of overwriting the old one in place.
      options = new boolean[]{true, true, true, false, false, false};
      itemLimit = 30;
      Prefs.savePath = "/";
   }
}
