/*
 * Walks the report with a pull parser in a single pass, filling a Result from start tags only. One
 * total_score lookup per tag decides both whether the tag becomes the Result and what score a
 * sentence gets. toInt and toFloat turn absent or malformed numbers into 0, so only a parse
 * failure or a missing scored element gives null.
 */
package com.alvetro.niuwa.module.speak.util;

import android.text.TextUtils;
import android.util.Xml;

import com.alvetro.niuwa.module.speak.model.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads an XML evaluation report into a Result. The first element that carries a total_score is
 * the whole reading; each sentence element below it adds one Result.Sentence. Element and
 * attribute names follow the Result fields, with "lan" for the language.
 */
public class XmlResultParser {

    /**
     * Returns null when the text is empty, is not XML or holds no scored element.
     */
    public Result parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        Result result = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Read for every start tag, because it is both the test for the first scored
                    // element and the score of a sentence.
                    String score = parser.getAttributeValue(null, "total_score");
                    // Only the first element with a total_score becomes the Result, and its tag
                    // name is stored as category. A sentence tag that carries a score before any
                    // Result exists becomes the Result itself.
                    if (result == null && score != null) {
                        result = new Result();
                        result.category = parser.getName();
                        result.language = parser.getAttributeValue(null, "lan");
                        result.content = parser.getAttributeValue(null, "content");
                        result.time_len = toInt(parser.getAttributeValue(null, "time_len"));
                        result.total_score = toFloat(score);
                        result.is_rejected = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                        result.except_info = parser.getAttributeValue(null, "except_info");
                    } else if (result != null && "sentence".equals(parser.getName())) {
                        Result.Sentence sentence = new Result.Sentence();
                        sentence.content = parser.getAttributeValue(null, "content");
                        sentence.time_len = toInt(parser.getAttributeValue(null, "time_len"));
                        sentence.total_score = toFloat(score);
                        result.sentences.add(sentence);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Null, empty or non-integer text gives 0; for example "12.5" fails parseInt and returns 0.
     */
    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null, empty or unparsable text gives 0.
     */
    private static float toFloat(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0f : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
