package cn.zenbedex.android.collect;

import java.util.ArrayList;
import java.util.List;

/** The records of one collection, in the order they came. */
public class CollectState {
    private final List<CollectRecord> records = new ArrayList<>();

    void add(CollectRecord record) {
        records.add(record);
    }

    public List<CollectRecord> getRecords() {
        return records;
    }
}
