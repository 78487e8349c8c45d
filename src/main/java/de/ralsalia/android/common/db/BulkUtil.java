package de.ralsalia.android.common.db;

/**
 * Helper functions for operations in bulk mode, i.e. while looping you can execute an operation on a subinterval
 * instead of a single one, e.g. a single index rebuild instead of a rebuild after an insert.
 *
 */
public abstract class BulkUtil {

    /**
     * Executes an operation on an interval split into subintervals of at most the maximum bulk size.
     * The implemented {@link BulkProcessor#process(int, int)} is called until the end is reached.
     * Using <code>start=0, end=10, maxBulkSize=3</code> will result in the calls <code>(0, 3), (3, 6), (6, 9), (9, 10)</code>
     *
     * @param start           The start of the operation, inclusive.
     * @param end             The end of the operation, exclusive.
     * @param maximumBulkSize The maximum size of the invocation
     * @param processor       Executed on each subinterval.
     */
    public static void bulk(int start, int end, int maximumBulkSize, BulkProcessor processor) {
        try {
            // maximumBulkSize must be positive. When start >= end there are no calls. E.g.
            // start=0, end=10, size 4 gives (0,4), (4,8), (8,10).
            for (int i = start; i < end; i += maximumBulkSize) {
                processor.process(i, Math.min(end, i + maximumBulkSize));
            }
        } catch (Throwable e) {
            // Any failure is wrapped, including runtime ones, so callers get a RuntimeException
            // with the original as cause. Later subintervals are skipped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Processor that is called on each subinterval.
     */
    public interface BulkProcessor {

        /**
         * Processes the operation on a given subinterval.
         *
         * @param start The start of the operation, inclusive.
         * @param end   The end of the operation, exclusive.
         */
        void process(int start, int end);

    }
}
