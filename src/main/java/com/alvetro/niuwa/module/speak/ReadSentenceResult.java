/*
 * Holds a read_sentence scoring result and turns it into a readable report. The constructor sets
 * the category, and toString picks a layout by the inherited language field, delegating the
 * sentence details to ResultFormatUtil.
 */
package com.alvetro.niuwa.module.speak;

import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.util.ResultFormatUtil;

public class ReadSentenceResult extends Result {
    public ReadSentenceResult() {
        this.category = "read_sentence";
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Only the "cn" layout shows reading time and uses the Chinese detail formatter; any other
        // language value, null included, takes the English branch.
        if ("cn".equals(language)) {
            sb.append("[总体结果]\n")
                    .append("评测内容：" + content + "\n")
                    .append("朗读时长：" + time_len + "\n")
                    .append("总分：" + total_score + "\n\n")
                    .append("[朗读详情]")
                    .append(ResultFormatUtil.formatDetails_CN(sentences));
        } else {
            // A rejected reading adds a warning line and except_info ahead of the normal report.
            if (is_rejected) {
                sb.append("检测到乱读，")
                        .append("except_info:" + except_info + "\n\n");
            }
            sb.append("[总体结果]\n")
                    .append("评测内容：" + content + "\n")
                    .append("总分：" + total_score + "\n\n")
                    .append("[朗读详情]")
                    .append(ResultFormatUtil.formatDetails_EN(sentences));
        }
        return sb.toString();
    }
}
