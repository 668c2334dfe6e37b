// Stand-in for MPAndroidChart's ChartData: the data sets of one kind (bars or lines) of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();

    @SafeVarargs
    public ChartData(T... dataSets) { if (dataSets != null) mDataSets.addAll(Arrays.asList(dataSets)); }

    public void addDataSet(T set) { if (set != null) mDataSets.add(set); }
    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }
}
