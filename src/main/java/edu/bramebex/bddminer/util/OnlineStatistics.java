/*
 * Keeps the running count, min, max, mean and spread of a stream of numbers without storing them,
 * using Welford's update. update folds in each value, the getters read the current state, and
 * reset zeroes everything.
 */
package edu.bramebex.bddminer.util;

public class OnlineStatistics {

    private double mean;
    private double variance;
    private double count;
    private double min;
    private double max;

    public OnlineStatistics() {
        init();
    }

    private void init() {
        variance = 0;
        mean = 0;
        max = 0;
        min = 0;
        count = 0;
    }

    public void update(double num) {
        count++;

        //first iteration case
        if (count <= 1) {
            max = num;
            min = num;
            mean = num;
            return;
        }

        // other iterations
        min = Math.min(min, num);
        max = Math.max(max, num);

        // The mean moves by the deviation over the new count, and variance accumulates the
        // undivided sum of squared deviations. After 2, adding 4 gives mean 3 and a sum of
        // (4-2)*(4-3) = 2.
        final double newmean = mean + (num - mean) / count;
        final double newvariance = variance + (num - mean) * (num - newmean);

        mean = newmean;
        variance = newvariance;
    }

    /**
     * @return the sample standard deviation of the data
     */
    public double stddev() {
        if (count <= 1)
            return 0;
        // The stored sum is divided by count - 1 for the sample variance, so the example above
        // gives sqrt(2) ≈ 1.41.
        return Math.sqrt(variance / (count - 1));
    }

    public double mean() {
        return mean;
    }

    public double count() {
        return count;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public void reset() {
        init();
    }

    @Override
    public String toString() {
        return "OnlineStatistics{" +
                "mean=" + mean +
                ", stddev=" + stddev() +
                ", count=" + count +
                ", min=" + min +
                ", max=" + max +
                '}';
    }

}
