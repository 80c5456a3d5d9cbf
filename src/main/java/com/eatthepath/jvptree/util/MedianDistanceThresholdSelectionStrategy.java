package com.eatthepath.jvptree.util;

import com.eatthepath.jvptree.DistanceFunction;
import com.eatthepath.jvptree.ThresholdSelectionStrategy;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * A threshold selection strategy that uses a randomized Quick Select to find the median distance of the points from
 * the center.
 * </p>
 * <p>
 * This threshold selection strategy <em>modifies the input list of points</em> in order to partition them around
 * the median value; a {@link java.util.RandomAccess RandomAccess} list of points such as <tt>ArrayList</tt> is
 * suggested.
 * </p>
 */
public class MedianDistanceThresholdSelectionStrategy<P, E extends P> implements ThresholdSelectionStrategy<P, E> {

    @Override
    public double selectThreshold(final List<E> points, final P centerPoint, final DistanceFunction<P> distanceFunction) {
        // An empty list has no median, so it is rejected before any index is computed.
        if (points.isEmpty()) {
            throw new IllegalArgumentException("Point list must not be empty.");
        }

        int left = 0;
        int right = points.size() - 1;

        // The upper median: for 4 points this is index 2, for 5 points also index 2.
        final int medianPivot = points.size() / 2;
        final Random random = new Random();

        while (left != right) {
            final int range = right - left;
            // nextInt(range) yields left to right - 1, so the last slot is never chosen as pivot.
            final int pivotIndex = left + (range == 0 ? 0 : random.nextInt(range));

            final double pivotDistance = distanceFunction.getDistance(centerPoint, points.get(pivotIndex));

            // The pivot is parked at the end so the partition loop never compares it with itself.
            Collections.swap(points, pivotIndex, right);

            int swapIndex = left;

            for (int i = left; i < right; i++) {
                if (distanceFunction.getDistance(centerPoint, points.get(i)) < pivotDistance) {
                    Collections.swap(points, swapIndex, i);
                    swapIndex++;
                }
            }

            // After this swap every point before swapIndex is strictly closer than the pivot, so
            // the pivot sits at its sorted position.
            Collections.swap(points, right, swapIndex);

            if (swapIndex == medianPivot) {
                break;
            } else if (swapIndex < medianPivot) {
                left = swapIndex + 1;
            } else {
                right = swapIndex - 1;
            }
        }

        // The point at medianPivot now matches its place in a fully sorted order.
        return distanceFunction.getDistance(centerPoint, points.get(medianPivot));
    }
}
