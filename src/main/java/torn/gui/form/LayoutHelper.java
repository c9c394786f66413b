package torn.gui.form;

/**
 * Shares a length among rows that each have a minimum, preferred and maximum size. The size
 * arrays are buffers shared by all layouts, for use on the event dispatch thread.
 */
final class LayoutHelper {

    static int[] _minSizes = new int[0];
    static int[] _prefSizes = new int[0];
    static int[] _maxSizes = new int[0];

    /** Makes the buffers hold at least count sizes. */
    static void setCount(int count) {
        if (_minSizes.length < count) {
            _minSizes = new int[count];
            _prefSizes = new int[count];
            _maxSizes = new int[count];
        }
    }

    /**
     * The sizes of the first n rows within total. Rows start at their preferred sizes. Room to
     * spare goes to the rows that may grow, in equal parts up to their maximums; a shortfall is
     * taken from the rows in proportion to how far they can shrink, never below their minimums.
     */
    static int[] layoutSizes(int total, int n, int[] min, int[] pref, int[] max) {
        int[] sizes = new int[n];
        long sum = 0, shrinkable = 0;
        for (int i = 0; i < n; i++) {
            sizes[i] = pref[i];
            sum += pref[i];
            shrinkable += pref[i] - min[i];
        }
        if (sum < total) {
            long spare = total - sum;
            int growing;
            do {
                growing = 0;
                for (int i = 0; i < n; i++)
                    if (sizes[i] < max[i])
                        growing++;
                if (growing == 0)
                    break;
                long share = Math.max(1, spare / growing);
                for (int i = 0; i < n && spare > 0; i++) {
                    if (sizes[i] < max[i]) {
                        int add = (int) Math.min(share, Math.min(spare, (long) max[i] - sizes[i]));
                        sizes[i] += add;
                        spare -= add;
                    }
                }
            } while (spare > 0);
        } else if (sum > total && shrinkable > 0) {
            long shortfall = Math.min(sum - total, shrinkable);
            long left = shortfall;
            for (int i = 0; i < n; i++) {
                int cut = (int) (shortfall * (pref[i] - min[i]) / shrinkable);
                sizes[i] -= cut;
                left -= cut;
            }
            for (int i = 0; i < n && left > 0; i++) {
                if (sizes[i] > min[i]) {
                    sizes[i]--;
                    left--;
                }
            }
        }
        return sizes;
    }
}
