/*
 * Keeps a permutation of root indices so the rows of a DataSet can be read in sorted order without
 * moving the data. refList maps each sorted position to a root index, and size counts its live
 * entries. update and clear resync the mapping with the data set's size, while addRootInterval and
 * removeRootInterval shift it after rows are inserted or deleted. sort calls update, then lets the
 * current Sorter, chosen by value class or by Comparator, precompute per-row keys and reorder the
 * mapping with a stable merge sort; turnAround reverses the result.
 */
package torn.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

public class SortedDataMapper {

    /**
     * Marks entries dropped by removeRootInterval until the compaction pass squeezes them out.
     */
    private static final int NONE = -1;
    /**
     * Shared zero-length start array; the first update or clear grows it to the data set's size.
     */
    private static final int []empty = new int[0];

    public static interface DataSet {
        public abstract int size();
        public abstract Object get (int index);
    }

    private abstract static class IntComparator {
	public abstract int compare (int i1, int i2);
    }

    /**
     * Reorders the first count entries of mapping, which hold root indices, by the values the data
     * set has at those indices.
     */
    private abstract static class Sorter {
        public abstract void performSort (DataSet dataSet, int []mapping, int count);
    }

    private DataSet dataSet;
    /**
     * Entry i is the root index shown at sorted position i. Only the first size entries are live,
     * and entries past size hold their own position (value i at slot i), which update relies on
     * when rows are added.
     */
    private int []refList = null;
    private int size = 0;
    private boolean ascending = true;

    private static final Collator collator = Collator.getInstance();
    private static final CollationKey nullCollationKey;
    private static final Sorter
        stringCollationSorter, booleanSorter, dateSorter, numberSorter;

    static {
        // Secondary strength makes accents significant but ignores case differences between
        // strings.
        collator.setStrength (Collator.SECONDARY);
        // Null values compare as the empty string, so they sort before any non-empty text.
        nullCollationKey = collator.getCollationKey("");
        stringCollationSorter = new Sorter() {
            public void performSort (DataSet dataSet, int []mapping, int count) {
                final CollationKey []keyList = new CollationKey [count];

                for (int i=keyList.length-1; i>=0; --i) {
                    Object obj = dataSet.get(i);
                    keyList[i] =
                        (obj != null)? collator.getCollationKey(obj.toString()): nullCollationKey;
                }
                sort (mapping, 0, count,
                        new IntComparator() {
                            public int compare (int i1, int i2) {
                                return keyList[i1].compareTo (keyList[i2]);
                            }
                        });
            }
        };
        booleanSorter = new Sorter() {
            public void performSort (DataSet dataSet, int []mapping, int count) {
                final boolean []boolList = new boolean [count];

                for (int i=boolList.length-1; i>=0; --i) {
                    // Values must be Boolean or null, or the cast throws; null counts as false,
                    // and false sorts before true.
                    Boolean b = (Boolean) dataSet.get(i);
                    boolList[i] = (b != null)? b.booleanValue(): false;
                }
                SortedDataMapper.sort (mapping, 0, count,
                        new IntComparator() {
                            public int compare (int i1, int i2) {
                                boolean b1 = boolList[i1];
                                boolean b2 = boolList[i2];
                                return (b1 == b2)? 0: (!b1)? -1: 1;
                            }
                        });
            }
        };
        dateSorter = new Sorter() {
            public void performSort (DataSet dataSet, int []mapping, int count) {
                final long []dateList = new long [count];

                for (int i=dateList.length-1; i>=0; --i) {
                    Date d = (Date) dataSet.get (i);
                    // A null date becomes 0 milliseconds, so it sorts as the epoch.
                    dateList[i] = (d != null)? d.getTime(): 0;
                }
                sort (mapping, 0, count,
                        new IntComparator() {
                            public int compare (int i1, int i2) {
                                long n1 = dateList[i1];
                                long n2 = dateList[i2];
                                return (n1 > n2)? +1: (n1 == n2)? 0: -1;
                            }
                        });
            }
        };
        numberSorter = new Sorter() {
            public void performSort (DataSet dataSet, int []mapping, int count) {
                final double []numberList = new double [count];

                for (int i=numberList.length-1; i>=0; --i) {
                    Number num = (Number) dataSet.get(i);
                    // A null number becomes negative infinity, so it sorts before every real
                    // number.
                    numberList[i] = (num != null)? num.doubleValue(): Double.NEGATIVE_INFINITY;
                }
                SortedDataMapper.sort (mapping, 0, count,
                        new IntComparator() {
                            public int compare (int i1, int i2) {
                                double n1 = numberList[i1];
                                double n2 = numberList[i2];
                                return (n1 > n2)? +1: (n1 == n2)? 0: -1;
                            }
                        });
            }
        };
    }

    private Sorter sorter = stringCollationSorter;

    public SortedDataMapper (DataSet dataSet) {
	this.dataSet = dataSet;
	refList = empty;
    }

    /**
     * Row values are copied into an array indexed by root index before sorting; the comparator
     * receives them, nulls included, unchanged.
     */
    private Sorter createGenericSorter (final Comparator comparator) {
        return new Sorter() {
            public void performSort (DataSet dataSet, int []mapping, int count) {
                final Object []objectList = new Object [count];

                for (int i=objectList.length-1; i>=0; --i)
                    objectList[i] = dataSet.get (i);
                SortedDataMapper.sort (mapping, 0, count,
                        new IntComparator() {
                            public int compare (int i1, int i2) {
                                return comparator.compare (objectList[i1], objectList[i2]);
                            }
                        });
            }
        };
    }

    /**
     * Date is tested first, then Boolean, then Number; any other class, String included, falls
     * back to collation on toString.
     */
    private Sorter chooseSorterForClass (Class c) {
        if (Date.class.isAssignableFrom (c))
            return dateSorter;
        else if (Boolean.class.isAssignableFrom(c))
            return booleanSorter;
        else if (Number.class.isAssignableFrom(c))
            return numberSorter;
        else
            return stringCollationSorter;
    }

    /**
     * update runs first so the mapping covers exactly the current rows. Because the merge sort is
     * stable and starts from the existing mapping, rows with equal values keep their previous
     * relative order.
     */
    public void sort() {
	update();
	if (size > 1)
            sorter.performSort (dataSet, refList, size);
    }
    
    /**
     * Reverses the live part of the mapping in place; called after sort it gives descending order,
     * since every sorter sorts ascending.
     */
    public void turnAround() {
	for (int i=0, j=size-1; i < j; ++i, --j)
	    swap (refList, i, j);
    }
    
    public void setComparator (Comparator comparator) {
        sorter = createGenericSorter (comparator);
    }

    public void setSortRulesForClass (Class c) {
        sorter = chooseSorterForClass (c);
    }

    private void createRefList (int capacity) {
	refList = new int [capacity];
	for (int i=refList.length-1; i>=0; --i)
	    refList[i] = i;
    }
    
    /**
     * Grows by half plus one, or straight to minCapacity if that is larger; for example, length 10
     * with minCapacity 12 gives 16. Old entries are kept, and new slots get their own position as
     * value.
     */
    private void ensureCapacity (int minCapacity) {
	if (minCapacity <= refList.length)
	    return;
	int newCapacity = (refList.length * 3) / 2 + 1;
	if (newCapacity < minCapacity)
	    newCapacity = minCapacity;

	int []newList = new int [newCapacity];
	System.arraycopy (refList, 0, newList, 0, refList.length);
	for (int i=refList.length; i < newList.length; ++i)
	    newList[i] = i;
	refList = newList;
    }
    
    /**
     * Drops any sorting by resetting the whole array to identity, growing it first if the data set
     * now has more rows.
     */
    public void clear() {
	if (refList == null) {
	    size = dataSet.size();
	    createRefList (2 * size);
	} else {
	    int i, sz = dataSet.size();
	    if (sz > size) {
		size = sz;
		ensureCapacity (size);
	    }
	    for (i=refList.length-1; i>=0; --i)
		refList[i] = i;
	    size = sz;
	}
    }
    
    public int getMappedIndicesCount() {
	return size;
    }
    
    /**
     * Growth keeps the current order and exposes the identity tail, so new rows appear after the
     * sorted ones in root order. Shrinking resets to identity because the old mapping may refer to
     * rows that no longer exist.
     */
    public void update() {
	if (refList == null) {
	    size = dataSet.size();
	    createRefList (2 * size);
	} else {
	    int i;
	    int oldSize = size;
	    size = dataSet.size();
	    
	    if (size > refList.length)
		ensureCapacity (size);
	    else if (size < oldSize) {
		for (i=refList.length-1; i>=0; --i)
		    refList[i] = i;
	    }
	}
    }
    
    /**
     * Example: mapping [3,0,4,1,2] with rows 1..2 removed. Those become NONE, and 3 and 4 shift
     * down by 2, giving [1,0,2,NONE,NONE]. Compaction yields [1,0,2], and slots 3 and 4 are reset
     * to identity.
     */
    public void removeRootInterval (int fromIndex, int toIndex) {
	assert fromIndex >= 0 && toIndex >= fromIndex && toIndex < size;

	int sz = size, i;
	int rmCount = toIndex - fromIndex + 1;
	size -= rmCount;

	for (i=0; i < sz; ++i) {
	    int rootIndex = refList[i];
	    if (rootIndex >= fromIndex && rootIndex <= toIndex)
		refList[i] = NONE;
	    else if (rootIndex > toIndex)
		refList[i] -= rmCount;
	}
	int from = 0, to = 0;
	while (to < size) {
	    if (refList[from] == NONE)
		++from;
	    else
		refList[to++] = refList[from++];
	}
	for (i=size; i < sz; ++i)
	    refList[i] = i;
    }
    
    /**
     * Example: mapping [2,0,1] with rows 1..2 inserted. Root indices at or above 1 shift by 2,
     * giving [4,0,3], and then the new rows are appended in root order, giving [4,0,3,1,2].
     */
    public void addRootInterval (int fromIndex, int toIndex) {
	assert fromIndex >= 0 && toIndex >= fromIndex && fromIndex <= size;

	int sz = size, i;
	int addCount = toIndex - fromIndex + 1;
	size += addCount;
	ensureCapacity (size);

	for (i=0; i < sz; ++i) {
	    int rootIndex = refList[i];
	    if (rootIndex >= fromIndex)
		refList[i] += addCount;
	}
	for ( ; i < size; ++i)
	    refList[i] = fromIndex + (i-sz);
    }
    
    /**
     * Linear search over the whole array from the end; returns -1 when no entry holds rootIndex.
     */
    public int getSortedIndex (int rootIndex) {
	int i;
	for (i=refList.length-1; i>=0; --i) {
	    if (refList[i] == rootIndex)
		break;
	}
	return i;
    }
    
    public int getRootIndex (int sortedIndex) {
	return refList[sortedIndex];
    }

    private static void swap (int []a, int i, int j) {
	int tmp = a[i];
	a[i] = a[j];
	a[j] = tmp;
    }
    
    /**
     * a is cloned so both buffers start with identical contents, as mergeSort needs; the sorted
     * result ends up in a.
     */
    private static void sort (int []a, int fromIndex, int toIndex, IntComparator comparator) {
	assert fromIndex >= 0 && toIndex <= a.length && toIndex >= fromIndex;
	int[] b = a.clone();
	mergeSort (b, a, fromIndex, toIndex, comparator);
    }
    
    private static void mergeSort (int []src, int []dest, int low, int high, IntComparator cmp) {
	int length = high - low;
	
	// Insertion sort on smallest arrays
	if (length < 7) {
	    for (int i=low; i<high; ++i)
		for (int j=i; j>low && cmp.compare(dest[j-1], dest[j])>0; --j)
		    swap(dest, j, j-1);
	    return;
	}
	
	// Recursively sort halves of dest into src
	int mid = (low + high)/2;
	mergeSort(dest, src, low, mid, cmp);
	mergeSort(dest, src, mid, high, cmp);
	
	// If list is already sorted, just copy from src to dest.
	if (cmp.compare(src[mid-1], src[mid]) <= 0) {
	  System.arraycopy(src, low, dest, low, length);
	  return;
	}
	
	// Merge sorted halves (now in src) into dest
	for(int i = low, p = low, q = mid; i<high; i++) {
	   // Taking from the left half on ties (<= 0) keeps the sort stable.
	   if (q>=high || p<mid && cmp.compare(src[p], src[q])<=0)
	       dest[i] = src[p++];
	   else
	       dest[i] = src[q++];
	}
    }

}
