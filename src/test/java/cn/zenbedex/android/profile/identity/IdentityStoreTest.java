package cn.zenbedex.android.profile.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.zenbedex.android.core.storage.PreferenceUtil;
import cn.zenbedex.android.profile.config.Constants;
import cn.zenbedex.android.profile.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File idFile = new File(app.getFilesDir(), Constants.ID_FILE_NAME);

    /** Waits for the store thread to leave the id in the preferences and the file. */
    private void awaitStored(String id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (IdentityStore.encrypt(1, id).equals(PreferenceUtil.get(app, Constants.ID_PREF_KEY, ""))
                    && IdentityStore.encrypt(2, id).equals(FileUtil.read(idFile))) return;
            Thread.sleep(50);
        }
        throw new AssertionError("id not stored");
    }

    @Test
    public void newIdOnFirstRunThenTheSameIdFromBothStores() throws Exception {
        String id = IdentityStore.identify(app);
        assertEquals(32, id.length());
        assertEquals(6, IdentityStore.getFlags()); // both stores were empty
        awaitStored(id);

        assertEquals(id, IdentityStore.identify(app));
        assertEquals(0, IdentityStore.getFlags());
        assertEquals(id + "#" + id, IdentityStore.getCombined());
    }

    @Test
    public void storesThatDisagreeGiveTheFirstRankedIdAndSetFlags() throws Exception {
        IdentityStore.storeValue(app, IdentityStore.encrypt(1, "aaaa"));
        IdentityStore.writeFile(app, IdentityStore.encrypt(2, "bbbb"));
        assertEquals("aaaa", IdentityStore.identify(app));
        assertEquals(0x400, IdentityStore.getFlags()); // the file held another id
        assertEquals("aaaa#bbbb", IdentityStore.getCombined());
        awaitStored("aaaa");

        IdentityStore.writeFile(app, "not a cipher text");
        assertEquals("aaaa", IdentityStore.identify(app));
        assertEquals(16 << 2, IdentityStore.getFlags()); // the file could not be read
    }
}
