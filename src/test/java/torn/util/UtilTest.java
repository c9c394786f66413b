/*
 * Checks torn.util helpers against small fixed inputs. It covers text splitting, joining,
 * replacing and shortening, the index mapping of SortedDataMapper as its data changes,
 * WeakCollection under garbage collection, and image and texture pools that load files from the
 * classpath.
 */
package torn.util;

import static org.junit.Assert.*;

import java.awt.TexturePaint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Test;

public class UtilTest {

    @Test
    public void textUtilsSplitJoinReplaceCountAndShorten() {
        // Split keeps the empty field between adjacent separators. Join writes null as nothing, so
        // {"a", "b", null} gives "a-b-".
        assertArrayEquals(new String[]{"a", "", "b"}, TextUtils.split("a,,b", ','));
        assertArrayEquals(new String[]{"a", "b", "c"}, TextUtils.split("a::b::c", "::"));
        assertEquals("a-b-", TextUtils.join(new Object[]{"a", "b", null}, '-'));
        assertEquals("1, 2", TextUtils.join(new Object[]{1, 2}, ", "));
        assertEquals("xbxb", TextUtils.replaceAll("abab", "a", "x"));
        assertEquals("xbab", TextUtils.replaceFirst("abab", "a", "x"));
        assertEquals("abxb", TextUtils.replaceLast("abab", "a", "x"));
        // Matches are counted without overlap, so "aaaa" holds "aa" twice, not three times.
        assertEquals(2, TextUtils.countStrings("aaaa", "aa"));
        assertEquals(3, TextUtils.countChars("banana", 'a'));
        // Shortening to 10 keeps 7 characters plus "..."; shortening "abcdefgh" to 5 gives its
        // first 5 characters with no dots.
        assertEquals("abcdefg...", TextUtils.shortenText("abcdefghijklmnopqrst", 10));
        assertEquals("abcde", TextUtils.shortenText("abcdefgh", 5));
    }

    @Test
    public void sortedDataMapperSortsTurnsAroundAndFollowsIntervals() {
        // Data {3, null, 1, 2}: the null at root 1 is expected first, then 1, 2 and 3 at roots 2,
        // 3 and 0. turnAround reverses this to 0, 3, 2, 1.
        final List data = new ArrayList(Arrays.asList(new Object[]{3, null, 1, 2}));
        SortedDataMapper m = new SortedDataMapper(new SortedDataMapper.DataSet() {
            public int size() {
                return data.size();
            }

            public Object get(int index) {
                return data.get(index);
            }
        });
        m.setSortRulesForClass(Integer.class);
        m.sort();
        assertEquals(Arrays.asList(1, 2, 3, 0), mapping(m));
        m.turnAround();
        assertEquals(Arrays.asList(0, 3, 2, 1), mapping(m));

        // After root 1 leaves the data, removeRootInterval(1, 1) drops it and shifts the higher
        // roots down, so 0, 3, 2, 1 becomes 0, 2, 1.
        data.remove(1);
        m.removeRootInterval(1, 1);
        assertEquals(Arrays.asList(0, 2, 1), mapping(m));
        // Inserting 9 at root 0 shifts the old roots up by one, giving 1, 3, 2. The new root is
        // expected at the end rather than sorted in, so getSortedIndex(0) is 3.
        data.add(0, 9);
        m.addRootInterval(0, 0);
        assertEquals(Arrays.asList(1, 3, 2, 0), mapping(m));
        assertEquals(3, m.getSortedIndex(0));

        data.clear();
        // "A", "b" and "c" sit at roots 1, 0 and 2.
        data.addAll(Arrays.asList(new Object[]{"b", "A", "c"}));
        m.clear();
        m.setSortRulesForClass(String.class);
        m.sort();
        assertEquals(Arrays.asList(1, 0, 2), mapping(m));

        // Dates 5 ms and 1 ms plus a null map to 2, 1, 0, with the null first as with Integers.
        data.set(0, new Date(5));
        data.set(1, new Date(1));
        data.set(2, null);
        m.setSortRulesForClass(Date.class);
        m.sort();
        assertEquals(Arrays.asList(2, 1, 0), mapping(m));
    }

    private static List mapping(SortedDataMapper m) {
        // Lists the root index at each sorted position, from first to last.
        List l = new ArrayList();
        for (int i = 0; i < m.getMappedIndicesCount(); i++)
            l.add(m.getRootIndex(i));
        return l;
    }

    @Test
    public void weakCollectionDropsUnreferencedElements() throws Exception {
        WeakCollection c = new WeakCollection(new ArrayList());
        // new String gives objects that are not shared string constants, so "lost" can become
        // unreachable while kept is still held.
        Object kept = new String("kept");
        c.add(kept);
        c.add(new String("lost"));
        // System.gc only requests a collection, so the loop retries up to 50 times, 20 ms apart,
        // until one element is left.
        for (int i = 0; i < 50 && c.toArray().length > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertArrayEquals(new Object[]{"kept"}, c.toArray());
        assertTrue(c.contains("kept"));
        assertTrue(c.remove("kept"));
        assertTrue(c.isEmpty());
    }

    @Test
    public void resourcePoolsLoadImages() {
        ImageIcon icon = (ImageIcon) new SimpleImageResourcePool("/torn/icons").getResource("Icon", "calculator.gif");
        assertEquals(16, icon.getIconWidth());
        // A missing file is expected to give null rather than throw.
        assertNull(new SimpleImageResourcePool("torn/icons").getResource("Icon", "none.gif"));
        TexturePaint t = (TexturePaint) new SimpleTextureResourcePool("torn/icons").getResource("Texture", "spinner/up.gif");
        assertEquals(16, t.getImage().getWidth());
        // A texture pool asked for the "Icon" type is expected to give null even for a file it can
        // load.
        assertNull(new SimpleTextureResourcePool("torn/icons").getResource("Icon", "spinner/up.gif"));
    }
}
