/*
 * Describes one monitoring event: four int header values (type, subType, module, reason) plus five
 * sparse maps of typed parameters keyed by int ids. The track method submits it. Because the
 * constructor is private, instances come only from the nested Builder. Callers set the header with
 * setPrimary or setPrimaryWithReason, add parameters with the put methods, then call build and
 * track. The event keeps the Builder's own map objects rather than copies.
 */
package com.belrozo.videobox.monitor;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

import com.belrozo.videobox.ptapp.MonitorLogService;

public class MonitorEvent
{
    private final int type;
    private final int subType;
    private final int module;
    private final int reason;
    private final SparseBooleanArray booleanParams;
    private final SparseIntArray intParams;
    private final SparseArrayCompat<Long> longParams;
    private final SparseArray<String> stringParams;
    private final SparseArray<Double> doubleParams;

    /**
     * Private, so Builder.build is the only place events are created; each map argument is stored
     * by reference.
     */
    private MonitorEvent(int type,
                         int subType,
                         int module,
                         int reason,
                         SparseBooleanArray booleanParams,
                         SparseIntArray intParams,
                         SparseArrayCompat<Long> longParams,
                         SparseArray<String> stringParams,
                         SparseArray<Double> doubleParams)
    {
        this.type = type;
        this.subType = subType;
        this.module = module;
        this.reason = reason;
        this.booleanParams = booleanParams;
        this.intParams = intParams;
        this.longParams = longParams;
        this.stringParams = stringParams;
        this.doubleParams = doubleParams;
    }

    /**
     * Passes this event to MonitorLogService.eventTrack and returns that boolean unchanged.
     * Calling it again passes the same event again.
     */
    public boolean track()
    {
        return MonitorLogService.eventTrack(this);
    }

    public int getType()
    {
        return type;
    }

    public int getSubType()
    {
        return subType;
    }

    public int getModule()
    {
        return module;
    }

    public int getReason()
    {
        return reason;
    }

    /**
     * This and the other map getters return the stored map itself, not a copy, so changes made
     * through them alter the event and any other event built from the same Builder.
     */
    public SparseBooleanArray getBooleanParams()
    {
        return booleanParams;
    }

    public SparseIntArray getIntParams()
    {
        return intParams;
    }

    public SparseArrayCompat<Long> getLongParams()
    {
        return longParams;
    }

    public SparseArray<String> getStringParams()
    {
        return stringParams;
    }

    public SparseArray<Double> getDoubleParams()
    {
        return doubleParams;
    }

    /**
     * Accumulates header values and typed parameters. All five maps start empty and non-null, so
     * build yields an event with non-null maps even when nothing was put.
     */
    public static class Builder
    {
        private int type;
        private int subType;
        private int module;
        @NonNull
        private SparseBooleanArray booleanParams = new SparseBooleanArray();
        @NonNull
        private SparseIntArray intParams = new SparseIntArray();
        @NonNull
        private SparseArrayCompat<Long> longParams = new SparseArrayCompat<>();
        @NonNull
        private SparseArray<String> stringParams = new SparseArray<>();
        @NonNull
        private SparseArray<Double> doubleParams = new SparseArray<>();
        /**
         * Stays 0 unless setPrimary or setPrimaryWithReason runs before build.
         */
        private int reason;

        @NonNull
        public Builder putIntParam(int paramId, int value)
        {
            // Putting the same paramId again overwrites the earlier value, since SparseIntArray
            // keeps one value per key.
            intParams.put(paramId, value);
            return this;
        }

        @NonNull
        public MonitorEvent build()
        {
            // Hands over the live maps, so a second build, or puts made after build, share and
            // change the same maps across events.
            return new MonitorEvent(type, subType, module, reason, booleanParams, intParams, longParams, stringParams, doubleParams);
        }

        @NonNull
        public Builder setPrimary(int type,
                                  int subType,
                                  int module)
        {
            this.type = type;
            this.subType = subType;
            this.module = module;
            // setPrimary always resets reason to -1, so whichever setter runs last decides it. For
            // example, setPrimaryWithReason(0, 1, 9, 17) followed by setPrimary(0, 0, 2) leaves
            // the reason at -1.
            this.reason = -1;

            return this;
        }

        @NonNull
        public Builder setPrimaryWithReason(int type,
                                            int subType,
                                            int module,
                                            int reason)
        {
            this.type = type;
            this.subType = subType;
            this.module = module;
            this.reason = reason;

            return this;
        }

        @NonNull
        public Builder putLongParam(int paramId, long value)
        {
            // The value is boxed into a Long; a repeated paramId replaces the previous entry.
            longParams.put(paramId, value);
            return this;
        }

        @NonNull
        public Builder putStringParam(int paramId, String value)
        {
            // A null value is stored as an entry; SparseArray accepts null values.
            stringParams.put(paramId, value);
            return this;
        }

        @NonNull
        public Builder putBooleanParam(int paramId, boolean value)
        {
            booleanParams.put(paramId, value);
            return this;
        }
    }
}
