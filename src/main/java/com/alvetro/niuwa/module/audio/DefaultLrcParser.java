/*
 * Eagerly created singleton that turns a lyric file into an ordered list of LrcRow entries.
 * getLrcRows reads the whole file into one string, then parseLrc splits it line by line, lets
 * LrcRow.parseRows extract rows, sorts them and fills in each row's duration. A missing file, a
 * read error, empty input, fewer than two rows and any parse exception all end in null.
 */
package com.alvetro.niuwa.module.audio;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.widget.lyric.LrcRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 默认歌词解析器;
 *
 */
public class DefaultLrcParser {

    private static final String TAG = DefaultLrcParser.class.getSimpleName();

    private static final DefaultLrcParser instance = new DefaultLrcParser();

    private DefaultLrcParser() {
    }

    public static final DefaultLrcParser getInstance() {
        return instance;
    }

    /**
     * 从某个文件中读取歌词行的解析;
     *
     * @param full_path 该文件需要是自定义歌词格式;
     * @return 返回该歌词列表或者为空;
     */
    public List<LrcRow> getLrcRows(String full_path) {
        FileInputStream is = null;
        List<LrcRow> lrcRows = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(new File(full_path));
            // No charset is given, so bytes are decoded with the platform default.
            br = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                // Each line is re-terminated with a newline so parseLrc can split the text again.
                sb.append(line + "\n");
            }

            // An empty file skips parsing and the method returns null.
            if (!TextUtils.isEmpty(sb.toString())) {
                lrcRows = parseLrc(sb.toString());
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it is printed here
            // and null is returned.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(is);
        }
        return lrcRows;
    }

    /**
     * 进行歌词解析;
     *
     * @param str 歌词全文
     * @return 歌词列表; 少于两行或解析出错时为空
     */
    private List<LrcRow> parseLrc(String str) {
        BufferedReader reader = new BufferedReader(new StringReader(str));
        List<LrcRow> lrcRows = new ArrayList<LrcRow>();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // 一个歌词文件存在一句话 多个时间点的情况;
                List<LrcRow> rows = LrcRow.parseRows(line);
                if (rows != null && rows.size() > 0) {
                    lrcRows.addAll(rows);
                }
            }

            // Sorting uses LrcRow's natural order and has to happen before durations are taken
            // from neighbouring rows.
            Collections.sort(lrcRows);

            // Zero or one row returns null, since a duration needs a following row to measure
            // against.
            if(lrcRows.size() == 0 || lrcRows.size() <=1){
                return null;
            }

            for (int i = 0; i < lrcRows.size() - 1; i++) {
                // Each duration is the next start minus this start; e.g. starts 0, 3000, 7500 give
                // 3000, 4500, and then 5000 for the last row.
                lrcRows.get(i).setDuration(lrcRows.get(i + 1).getStartTime() - lrcRows.get(i).getStartTime());
            }

            //最后一行的歌词持续时间定为5秒;
            lrcRows.get(lrcRows.size() - 1).setDuration(5000);

        } catch (Exception e) {
            // Any exception from LrcRow or the arithmetic discards every row collected so far.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return lrcRows;
    }
}
