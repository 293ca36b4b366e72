/*
 * Checks that SettingsStore writes settings and lists to the emulated record store and reads them
 * back, and that reset restores known defaults. Every test first starts the emulator and resets
 * the store, because the values under test are static fields spread over many classes and would
 * otherwise carry over between tests. The round-trip test sets each field, saves, clears or
 * overwrites the fields, loads, and compares. Further tests cover copying in an old standalone
 * store, clamping an out-of-range item limit, ids that have no handler, and the defaults that
 * reset restores.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SettingsStoreTest {
    /**
     * Runs before each test; reset comes after start so each test begins from the defaults listed
     * in resetPutsTheDefaultsBack.
     */
    @Before
    public void start() throws Exception {
        Emulator.start();
        SettingsStore.reset();
    }

    /**
     * Type, title and address all derive from n, so n = 6 gives type 6, "t6" and "a6", which is
     * what the checks on element 6 expect.
     */
    private static PageEntry entry(int n) {
        PageEntry entry = new PageEntry();
        entry.type = (byte) n;
        entry.title = "t" + n;
        entry.address = "a" + n;
        return entry;
    }

    @Test
    public void savedSettingsAndListsComeBackFromTheRecordStore() throws Exception {
        AppState app = AppState.getInstance();
        Config.rootPath = "/r/";
        Prefs.browsePath = "/b/";
        Prefs.savePath = "/s/";
        SettingsStore.options[4] = true;
        // 120 survives the round trip, while 1000 loads as 30 in anItemLimitOutOfRangeLoadsAs30,
        // so 120 lies inside the accepted range.
        SettingsStore.itemLimit = 120;
        // 3600000 ms is one hour, which differs from the reset default of 86400000 ms (one day),
        // so the check can only pass if the value was loaded.
        StoreIO.syncInterval = 3600000L;
        for (int i = 0; i < 7; i++)
            SettingsStore.pageEntries.addElement(entry(i));
        SettingsStore.menuItems.addElement("menu");
        // "long " has 5 characters, so the loop stops after 24 appends at exactly 120, longer than
        // the 100 characters that createMenu keeps.
        StringBuffer longItem = new StringBuffer();
        while (longItem.length() < 120)
            longItem.append("long ");
        SettingsStore.menuItems.addElement(longItem.toString());
        // Only slot 2 gets data, so the later null check on slot 0 shows that empty slots load
        // back empty.
        StreamUtil.blocks[2] = new byte[] { 1, 2, 3 };
        app.urlSource.addresses.addElement("http://x/");
        app.urlSource.last = "http://y/";
        Session.serverAddress = "server";
        AppState.savedText = "text";
        AppState.savedFlag = true;
        Session.lastUpdate = 5L;
        Session.stats = new long[] { 1, 2, 3, 4, 5, 6 };
        Session.displayName = "name";
        Session.pendingCount = 7;
        Session.totalCount = 8;
        Blob.setData(new byte[] { 9, 10 });
        app.getProfile().mode = 2;
        app.getProfile().login = "me";
        SettingsStore.storedNames.addElement("key");
        SettingsStore.storedValues.addElement("value");
        // Both save calls are needed, since loadSettings and loadLists below restore the two
        // halves separately.
        SettingsStore.saveSettings();
        SettingsStore.saveLists();

        // A new handler reads the record store anew; every value is changed before the load.
        RecordHandler.open("coreA").release();
        // reset alone does not clear blocks, the url source, stats, counts, saved text or the
        // blob, so they are cleared by hand. Every check below can then pass only through the
        // load.
        SettingsStore.reset();
        StreamUtil.blocks = new byte[5][];
        app.urlSource.addresses.removeAllElements();
        app.urlSource.last = "";
        Session.stats = new long[6];
        Session.pendingCount = Session.totalCount = 0;
        AppState.savedText = "";
        AppState.savedFlag = false;
        Blob.setData(null);
        SettingsStore.loadSettings();
        SettingsStore.loadLists();

        assertEquals("/r/", Config.rootPath);
        assertEquals("/b/", Prefs.browsePath);
        assertEquals("/s/", Prefs.savePath);
        assertTrue(SettingsStore.options[4]);
        assertEquals(120, SettingsStore.itemLimit);
        assertEquals(3600000L, StoreIO.syncInterval);
        assertEquals(7, SettingsStore.pageEntries.size());
        PageEntry last = (PageEntry) SettingsStore.pageEntries.elementAt(6);
        assertEquals(6, last.type);
        assertEquals("t6", last.title);
        assertEquals("a6", last.address);
        assertArrayEquals(new byte[] { 1, 2, 3 }, StreamUtil.blocks[2]);
        assertNull(StreamUtil.blocks[0]);
        assertEquals("http://x/", app.urlSource.addresses.elementAt(0));
        assertEquals("http://y/", app.urlSource.last);
        assertEquals("server", Session.serverAddress);
        assertEquals("text", AppState.savedText);
        assertTrue(AppState.savedFlag);
        assertEquals(5L, Session.lastUpdate);
        assertArrayEquals(new long[] { 1, 2, 3, 4, 5, 6 }, Session.stats);
        assertEquals("name", Session.displayName);
        assertEquals(7, Session.pendingCount);
        assertEquals(8, Session.totalCount);
        assertArrayEquals(new byte[] { 9, 10 }, Blob.getData());
        assertEquals(2, app.getProfile().mode);
        assertEquals("me", app.getProfile().login);
        assertEquals("key", SettingsStore.storedNames.elementAt(0));
        assertEquals("value", SettingsStore.storedValues.elementAt(0));

        // The menu is built from the loaded menuItems; the 120-character item comes back cut to
        // its first 100 characters.
        Menu menu = SettingsStore.createMenu();
        assertEquals("88", menu.title);
        assertEquals("menu", menu.items.elementAt(0));
        assertEquals(longItem.toString().substring(0, 100), menu.items.elementAt(1));
    }

    @Test
    public void anOldStoreIsCopiedInThenRemoved() throws Exception {
        String name = StoreIO.legacyNames[9];
        // Removing id 9 with the flag set first empties any copy in the shared store, so the read
        // below starts from nothing.
        assertTrue(SettingsStore.remove((byte) 9, true));
        assertNull(SettingsStore.read((byte) 9));
        // An old store is a standalone record store under the legacy name, holding the data as its
        // first record.
        RecordStore old = RecordStore.openRecordStore(name, true);
        old.addRecord(new byte[] { 7, 8 }, 0, 2);
        old.closeRecordStore();

        // The first read with the flag finds the old store, returns its bytes, and deletes it;
        // listRecordStores then shows no store of that name.
        assertArrayEquals(new byte[] { 7, 8 }, SettingsStore.read((byte) 9, true));
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores can return null when no stores exist, so the loop guards against it.
        for (int i = 0; stores != null && i < stores.length; i++)
            assertFalse(name.equals(stores[i]));
        // The copy now lives in the shared store.
        assertArrayEquals(new byte[] { 7, 8 }, SettingsStore.read((byte) 9, true));
    }

    @Test
    public void anItemLimitOutOfRangeLoadsAs30() {
        // 1000 is saved, then 50 is set so that the result 30 shows that loading replaces the
        // field rather than keeping it.
        SettingsStore.itemLimit = 1000;
        SettingsStore.saveSettings();
        SettingsStore.itemLimit = 50;
        SettingsStore.loadSettings();
        assertEquals(30, SettingsStore.itemLimit);
    }

    @Test
    public void anIdWithoutHandlerReadsNullAndWritesNothing() {
        // Id 1 has no handler, so every operation on it fails quietly: reads give null and writes
        // and removes give false.
        assertNull(SettingsStore.getHandler((byte) 1));
        assertNull(SettingsStore.read((byte) 1));
        assertFalse(SettingsStore.write((byte) 1, new byte[] { 1 }));
        assertFalse(SettingsStore.remove((byte) 1));
    }

    @Test
    public void resetPutsTheDefaultsBack() {
        Config.rootPath = Prefs.browsePath = Prefs.savePath = "/x/";
        SettingsStore.options[0] = false;
        SettingsStore.itemLimit = 99;
        SettingsStore.pageEntries.addElement(entry(1));
        SettingsStore.storedNames.addElement("key");
        StoreIO.syncInterval = 1L;
        Session.serverAddress = "server";
        AppState.getInstance().getProfile().login = "me";
        AppState.getInstance().getProfile().mode = 3;
        // The expected defaults are "/" paths, option 0 on, a limit of 30, one day in ms, an empty
        // server address, a null login and mode 0.
        SettingsStore.reset();
        assertEquals("/", Config.rootPath);
        assertEquals("/", Prefs.browsePath);
        assertEquals("/", Prefs.savePath);
        assertTrue(SettingsStore.options[0]);
        assertEquals(30, SettingsStore.itemLimit);
        assertEquals(0, SettingsStore.pageEntries.size());
        assertEquals(0, SettingsStore.storedNames.size());
        assertEquals(86400000L, StoreIO.syncInterval);
        assertEquals("", Session.serverAddress);
        assertNull(AppState.getInstance().getProfile().login);
        assertEquals(0, AppState.getInstance().getProfile().mode);
    }
}
