/*
 * Keeps aggregates in a fixed circular array with a leading position and a first-following
 * position, and hands out ordered lists of aggregates without errors. The rotate methods move
 * those positions forward, skipping aggregates flagged with errors. The update methods change
 * hours or error flags by aggregate index. The query methods walk the ring from one of the
 * positions to build demanded lists or a priority table. Most walks and all mutations lock one
 * static mutex.
 */
package com.branonor.basic.functions.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class RingBuffer {

    private static final String FEATURE = "oasBasicFunctions";

    protected static final Logger moduleLogger = Logger.getLogger(FEATURE + ".RingBuffer");

    /**
     * Static, so every RingBuffer instance synchronizes on this same lock.
     */
    private static final Object MUTEX = new Object();

    private int capacity = 0;
    private Aggregate[] aggregates;
    /**
     * Both positions are array slots, not Aggregate indexes, and every walk reduces them modulo
     * capacity.
     */
    private int leadingIndex = 0;
    private int firstFollowingIndex = 1;

    /**
     * Capacity is fixed here from the array length, and the array is kept as given.
     */
    public RingBuffer(Aggregate[] aggregates) {
        this.aggregates = aggregates;
        this.capacity = aggregates.length;
    }

    private Aggregate getLeading() {
        Aggregate returnAgg;
        synchronized (MUTEX) {
            returnAgg = aggregates[leadingIndex];
        }
        return returnAgg;
    }

    /**
     * Scans without the lock and returns false for an unknown index.
     */
    public boolean getAggErrorStatus(int aggIndex) {
        for (int i = 0; i < aggregates.length; i++) {
            Aggregate agg = aggregates[i];
            if (agg.getIndex() == aggIndex && agg.getErrorStatus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * At i = 0 the candidate is the current leader, which is skipped, so the search tries the
     * other positions in ring order. The first one without an error becomes the leader. Example:
     * with capacity 4, leading 2, position 3 in error and position 0 healthy, leading becomes 0
     * and first following becomes 1. If all other positions are in error, nothing changes.
     */
    public void rotateLeading(List<Integer> activeAggregates) {
        synchronized (MUTEX) {
            for (int i = 0; i < aggregates.length; i++) {
                int probableNextLeadingIndex = (i + leadingIndex) % capacity;
                if (probableNextLeadingIndex != leadingIndex) {
                    Aggregate selected = aggregates[probableNextLeadingIndex];
                    moduleLogger.finest(() -> MessageFormat.format("Current {0} index in buffer {1} leadingIndex {2}",
                            selected, probableNextLeadingIndex, leadingIndex));
                    if (!selected.getErrorStatus()) {
                        leadingIndex = probableNextLeadingIndex;
                        firstFollowingIndex = calcFirstFollowingOfLeading(leadingIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Skips the leader and the current first following. The next healthy position becomes first
     * following, otherwise it stays. Example: with capacity 4, leading 0, following 1 and position
     * 2 in error, the following position becomes 3.
     */
    public void rotateFollowing(List<Integer> activeAggregates) {
        synchronized (MUTEX) {
            for (int i = 0; i < aggregates.length; i++) {
                int probableNextFollowingIndex = (i + firstFollowingIndex) % capacity;
                if ((probableNextFollowingIndex != leadingIndex) && (probableNextFollowingIndex != firstFollowingIndex)) {
                    Aggregate selected = aggregates[probableNextFollowingIndex];
                    moduleLogger.finest(
                            () -> MessageFormat.format("Current {0} index in buffer {1} first following {2}",
                                    selected, probableNextFollowingIndex, leadingIndex));
                    if (!selected.getErrorStatus()) {
                        firstFollowingIndex = probableNextFollowingIndex;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Wraps the last slot to 0, e.g. capacity 4 and leading 3 give 0.
     */
    private int calcFirstFollowingOfLeading(int leading) {
        return (leading + 1) % capacity;
    }

    /**
     * Only the first aggregate with a matching index is changed, and an unknown index is silently
     * ignored.
     */
    public void updateOperatingHours(int index, long operatingHours) {
        synchronized (MUTEX) {
            Arrays.stream(aggregates).filter(a -> a.getIndex() == index).findFirst()
                    .ifPresent(a -> a.setOperatingHours(operatingHours));
        }
    }

    public void updateStatusErrorFor(int index, boolean errorStatus) {
        moduleLogger.finest(
                () -> MessageFormat.format("updateStatusErrorFor for {0} error {1} ", index, errorStatus));
        synchronized (MUTEX) {
            Arrays.stream(aggregates).filter(a -> a.getIndex() == index).findFirst()
                    .ifPresent(a -> a.setErrorStatus(errorStatus));
        }
    }

    public List<Aggregate> getDemandedAggregates(int aggDemanded) {
        // Passing -1 as except excludes only an aggregate whose index is -1.
        return getDemandedAggregatesFrom(aggDemanded, -1, leadingIndex);
    }

    public List<Aggregate> getDemandedAggregatesExcept(int aggDemanded, int except) {
        return getDemandedAggregatesFrom(aggDemanded, except, firstFollowingIndex);
    }

    /**
     * Collects, in ring order from baseIndex, up to aggDemanded aggregates that have no error and
     * whose index differs from except. It returns fewer if the ring runs out. A demand of zero
     * returns an empty list, and a negative demand stops after the first slot.
     */
    private List<Aggregate> getDemandedAggregatesFrom(int aggDemanded, int except, int baseIndex) {
        List<Aggregate> demandedAggregates = new ArrayList<>();
        synchronized (MUTEX) {
            for (int i = 0; i < aggregates.length && aggDemanded != 0; i++) {
                int index = (i + baseIndex) % capacity;
                Aggregate selected = aggregates[index];
                moduleLogger.finest(() -> MessageFormat.format("Aggregate in {0} index in buffer {1} leadingIndex {2}",
                        selected, index, leadingIndex));
                if (!selected.getErrorStatus() && selected.index != except) {
                    demandedAggregates.add(selected);
                }
                if (demandedAggregates.size() >= aggDemanded) {
                    break;
                }
            }
            return demandedAggregates;
        }
    }

    /**
     * The result is indexed by aggregate index, so indexes must lie in 1..length, and slot 0 holds
     * -1. The leader gets 1, and the rest get 2, 3, and so on in ring order from first following,
     * ignoring error flags. Example: indexes 1, 2, 3 in slots 0, 1, 2, with leading 1 and
     * following 2, give [-1, 3, 1, 2].
     */
    public int[] getCurrentPrioritiesOfAggregates() {
        int[] priorities = new int[aggregates.length+1];
        priorities[0] = -1;
        int priority = 2;
        Aggregate selected;
        synchronized (MUTEX) {
            Aggregate leadingSelected = aggregates[leadingIndex];
            int leadingAggIndex = leadingSelected.getIndex();
            priorities[leadingAggIndex] = 1;
            for (int i = 0; i < aggregates.length; i++) {
                int index = (i + firstFollowingIndex) % capacity;
                selected = aggregates[index];
                int aggIndex = selected.getIndex(); 
                if (aggIndex != leadingAggIndex) {
                    priorities[aggIndex] = priority++;
                }
            }
        }
        return priorities; 
    }

    /**
     * The suppliers run only if FINEST is enabled, and apart from getLeading they read the fields
     * without the lock.
     */
    public void printDebug() {
        moduleLogger.finest(() -> MessageFormat.format(
                "RingBuffer.printDebug(): current leading index {0}, current leader {1}", leadingIndex, getLeading()));
        for (int i = 0; i < aggregates.length; i++) {
            final int printIndex = i;
            moduleLogger.finest(
                    () -> MessageFormat.format("RingBuffer.printDebug(): index {0}, aggregate {1}", printIndex, aggregates[printIndex]));
        }

    }
}
