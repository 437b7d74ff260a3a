package cn.zenbedex.android.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> names(List<CollectRecord> records) {
        List<String> names = new ArrayList<>();
        for (CollectRecord record : records) names.add(record.name);
        return names;
    }

    @Test
    public void startRecordsOneEntryPerCollector() {
        DataCollector collector = DataCollector.getInstance();
        collector.start(app);
        collector.finishCollect();

        List<CollectRecord> records = collector.getState().getRecords();
        List<String> names = names(records);
        Collections.sort(names);
        assertEquals(Arrays.asList("app", "device", "identity", "locale", "network", "screen", "sensors", "storage"),
                names); // no battery broadcast on this host: the battery collector gives no data, so no record
        for (CollectRecord record : records) assertNull(record.error);
    }

    @Test
    public void aCollectorThatThrowsLeavesAnErrorRecord() {
        Context noNetwork = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                if (Context.CONNECTIVITY_SERVICE.equals(name)) throw new IllegalStateException("no network service");
                return super.getSystemService(name);
            }
        };
        DataCollector collector = DataCollector.getInstance();
        collector.start(noNetwork);
        collector.finishCollect();

        List<CollectRecord> records = collector.getState().getRecords();
        assertEquals(8, records.size());
        assertTrue(names(records).contains(null));
        assertFalse(names(records).contains("network"));
        for (CollectRecord record : records) {
            if (record.name == null) assertTrue(record.error.contains("no network service"));
        }
    }
}
