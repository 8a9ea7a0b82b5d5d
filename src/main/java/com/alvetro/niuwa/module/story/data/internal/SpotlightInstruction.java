/*
 * Parses one duration:offset:span timing step and places it on a running timeline by chaining it
 * from the previous step.
 */
package com.alvetro.niuwa.module.story.data.internal;

import com.alvetro.niuwa.common.util.StringUtils;

import org.jetbrains.annotations.Nullable;

public class SpotlightInstruction {
    public long duration;
    public int offset;
    public int span;

    // derived from the previous instruction
    public long start;
    public long end;

    // instruction format: "duration:offset:span"
    public SpotlightInstruction(String instruction, @Nullable SpotlightInstruction prev) {
        String[] elements = instruction.split(":");

        // Input without exactly three colon-separated parts leaves duration, offset and span at 0,
        // and a part with no extractable number also gives 0.
        if (elements.length == 3) {
            duration = !StringUtils.extractFirstNumber(elements[0]).equals("") ? Long.parseLong(StringUtils.extractFirstNumber(elements[0])) : 0;
            offset = StringUtils.extractFirstNumber(elements[1]).equals("") ? 0 : Integer.parseInt(StringUtils.extractFirstNumber(elements[1]));
            span = !StringUtils.extractFirstNumber(elements[2]).equals("") ? Integer.parseInt(StringUtils.extractFirstNumber(elements[2])) : 0;
        }

        // Worked chain: 1500:3:4 then 2000:5:2 gives the first step start 0, end 1500 and offset
        // 3, and the second start 1500, end 3500 and offset 8, because offset accumulates.
        if (prev != null) {
            start = prev.end;
            end = prev.end + duration;
            offset += prev.offset;
        } else {
            end = duration;
        }
    }
}
