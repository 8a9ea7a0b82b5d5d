/*
 * Writes lyric files into a temporary folder, feeds their paths to
 * DefaultLrcParser.getInstance().getLrcRows, and checks the rows' order, start times and
 * durations, plus the null result for input too short or missing.
 */
package com.alvetro.niuwa.module.audio;

import com.alvetro.niuwa.common.widget.lyric.LrcRow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DefaultLrcParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 to a new file in the rule's folder, which JUnit deletes after each
     * test, and returns the file's absolute path.
     */
    private String write(String text) throws Exception {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void readsTimedLinesInOrderWithEachLineLastingUntilTheNext() throws Exception {
        List<LrcRow> rows = DefaultLrcParser.getInstance().getLrcRows(write(
                "[ti:Twinkle]\n[00:10.00][00:40.50]Twinkle twinkle\n[00:04.50]How I wonder\n"));

        // The untimed tag line gives no row, and the line with two time tags gives two rows, so
        // there are 3. The rows are sorted by start time: 4500, 10000, 40500. Each duration is the
        // gap to the next start (10000 − 4500 = 5500, 40500 − 10000 = 30500), and the last row,
        // which has no successor, gets 5000.
        assertEquals(3, rows.size());
        assertEquals(4500, rows.get(0).getStartTime());
        assertEquals("How I wonder", rows.get(0).getContent());
        assertEquals(5500, rows.get(0).getDuration());
        assertEquals(10000, rows.get(1).getStartTime());
        assertEquals(30500, rows.get(1).getDuration());
        assertEquals(40500, rows.get(2).getStartTime());
        assertEquals(5000, rows.get(2).getDuration());
    }

    @Test
    public void givesNoRowsForASingleLineOrAMissingFile() throws Exception {
        // A file with a single timed line gives null rather than an empty list, and so does a path
        // with no file behind it.
        assertNull(DefaultLrcParser.getInstance().getLrcRows(write("[00:01.00]Only one\n")));
        assertNull(DefaultLrcParser.getInstance().getLrcRows(new File(folder.getRoot(), "none.lrc").getPath()));
    }
}
