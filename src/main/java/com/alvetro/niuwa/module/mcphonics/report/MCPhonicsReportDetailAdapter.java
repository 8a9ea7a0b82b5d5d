/*
 * Feeds a RecyclerView with lesson report rows, one per DataBean, using a single row layout chosen
 * once in the constructor from the course type and level. update copies the list and refreshes;
 * onCreateViewHolder inflates the layout for that fixed view type; onBindViewHolder fills the
 * shared header and then the type-specific sections through showTextList and setDrableLeft. A tap
 * on a completed row logs an analytics event and opens the lesson report in InternalWebActivity.
 * Holders get their views through ButterKnife bindings, whose fields the bind code writes to.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCPhonicsReportDetailAdapter extends RecyclerView.Adapter<MCPhonicsReportDetailAdapter.ReportViewHolder> {
    private Context mContext;
    /**
     * Adapter-owned copy of the rows; update replaces its contents rather than the reference, so
     * it is never null.
     */
    private List<LessonReportDetailTemplate.DataBean> mListData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mType;
    /**
     * Fixed view type for every row: 0 plain MC, 1 PH, 2 B1 MC, 3 B2 MC; it stays -1 when the type
     * is neither "MC" nor "PH".
     */
    private int viewType = -1;

    public MCPhonicsReportDetailAdapter(Context context, String type, String lv) {
        mContext = context;
        mType = type;
        mInflater = LayoutInflater.from(context);
        // Type and level are read only here, so a different level needs a new adapter. Example:
        // type "MC" with a level for which LvTypeUtil.isB1MC returns true gives 2; the B1 check
        // runs before the B2 check, so a level matching both still ends as 2.
        if ("MC".equals(mType)) {
            if (LvTypeUtil.isB1MC(lv)) {
                viewType = 2;
            } else if (LvTypeUtil.isB2MC(lv)) {
                viewType = 3;
            } else {
                viewType = 0;
            }
        } else if ("PH".equals(mType)) {
            viewType = 1;
        }
    }

    public void update(List<LessonReportDetailTemplate.DataBean> templateList) {
        // Clearing first makes a null list leave the adapter empty; because the rows are copied,
        // adding to or removing from the caller's list later has no effect until the next update.
        mListData.clear();
        if (templateList != null) {
            mListData.addAll(templateList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: all rows share the type chosen in the constructor, so the RecyclerView
        // only ever creates one kind of holder.
        return viewType;
    }

    @Override
    public MCPhonicsReportDetailAdapter.ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MCPhonicsReportDetailAdapter.ReportViewHolder holder = null;
        if (viewType == 0) {
            View convertView = View.inflate(mContext, R.layout.item_report_detail_mc, null);
            holder = new MCReportViewHolder(convertView);
        } else if (viewType == 1) {
            View convertView = View.inflate(mContext, R.layout.item_report_detail_phonics, null);
            holder = new PhReportViewHolder(convertView);
        } else if (viewType == 2) {//b1流程的mc统一在这里
            View convertView = View.inflate(mContext, R.layout.item_report_detail_mc_b1, null);
            holder = new McB1ReportViewHolder(convertView);
        } else if (viewType == 3) {
            View convertView = View.inflate(mContext, R.layout.item_report_detail_mc_b2, null);
            holder = new McB2ReportViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        final LessonReportDetailTemplate.DataBean dataBean = mListData.get(position);
        // The thumbnail loads asynchronously through the shared ImageLoader with the app's display
        // options.
        ImageLoader.getInstance().displayImage(dataBean.thmb, holder.lessonIcon, ImageOptionsProvider.getInstance().getDisplayOptions());
        holder.lessonTitle.setText(dataBean.ttl);
        // Completed rows show the status image and the right arrow; types 2 and 3 always get the
        // done image, the other types the score image from getScoreImageRes. Incomplete rows hide
        // the arrow and show the current marker only when isCurrent is true, otherwise they hide
        // the status image.
        if (dataBean.isCompleted()) {
            holder.lessonReportImg.setVisibility(View.VISIBLE);
            //b1 的MC需要且都显示 “done”
            if (holder.getItemViewType() != 2 && holder.getItemViewType() != 3) {
                holder.lessonReportImg.setImageResource(dataBean.getScoreImageRes());
            } else {
                holder.lessonReportImg.setImageResource(R.drawable.report_done);
            }
            holder.iconRight.setVisibility(View.VISIBLE);
        } else {
            if (dataBean.isCurrent()) {
                holder.lessonReportImg.setVisibility(View.VISIBLE);
                holder.lessonReportImg.setImageResource(R.drawable.report_current);
            } else {
                holder.lessonReportImg.setVisibility(View.GONE);
            }
            holder.iconRight.setVisibility(View.GONE);
        }
        // The type-specific section is picked by holder class, which always matches the fixed view
        // type used in onCreateViewHolder.
        if (holder instanceof MCReportViewHolder) {
            MCReportViewHolder mcHolder = (MCReportViewHolder) holder;
            // Phrases take precedence over words: when both are present only phrases are listed
            // and the title switches to its phrase variant; a null ext hides both containers
            // through showTextList.
            showTextList(dataBean.ext == null ? null : (dataBean.ext.phrase != null ? dataBean.ext.phrase : dataBean.ext.word), mcHolder.wordContainer);
            showTextList(dataBean.ext != null ? dataBean.ext.sentence : null, mcHolder.sentenceContainer);
            mcHolder.wordsTitle.setText(dataBean.ext != null && dataBean.ext.phrase != null ? "单词／短句" : "单词");
            // Each branch sets a click listener that captures this row's bean, so a reused holder
            // gets its listener replaced on every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(dataBean);
                }
            });
        } else if (holder instanceof PhReportViewHolder) {
            PhReportViewHolder phHolder = (PhReportViewHolder) holder;
            if (dataBean.ext != null) {
                // A non-null shortvowel list fills the alphabet line from getShortvowelStr;
                // otherwise the title depends on whether ext.typ is "L2PH", and the text comes
                // from getAlphabetStr.
                if (dataBean.ext.shortvowel != null) {
                    phHolder.alphabetTitle.setText("短元音");
                    phHolder.alphabet.setText(dataBean.ext.getShortvowelStr());
                } else {
                    if ("L2PH".equals(dataBean.ext.typ)) {
                        phHolder.alphabetTitle.setText("辅音组合");
                        setDrableLeft(phHolder.alphabetTitle, R.drawable.sicon_status_letter);
                    } else {
                        phHolder.alphabetTitle.setText("字母");
                        setDrableLeft(phHolder.alphabetTitle, R.drawable.sicon_status_letter);
                    }
                    phHolder.alphabet.setText(dataBean.ext.getAlphabetStr());
                }
                // These pairs each choose their source by a null check: alphabetfamily over the
                // pronunciation string, rhymeword over the extended words.
                if (dataBean.ext.alphabetfamily != null) {
                    phHolder.pronunciationTitle.setText("同韵字母家族");
                    phHolder.pronunciation.setText(dataBean.ext.getAlphabetFamilyStr());
                } else {
                    phHolder.pronunciationTitle.setText("读音");
                    phHolder.pronunciation.setText(dataBean.ext.getPronounceStr());
                }
                if (dataBean.ext.rhymeword != null) {
                    phHolder.expandWordTitle.setText("同韵词");
                    phHolder.expandWord.setText(dataBean.ext.getRhymewordStr());
                } else {
                    phHolder.expandWordTitle.setText("拓展单词");
                    phHolder.expandWord.setText(dataBean.ext.getExtendWordStr());
                }
                // The extra rhyme block appears only when extrarhymeword is non-null and is hidden
                // otherwise, so a reused holder does not keep a previous row's block.
                if (dataBean.ext.extrarhymeword != null) {
                    phHolder.moreExpandWordContainer.setVisibility(View.VISIBLE);
                    phHolder.moreExpandWordTitle.setText("扩展同韵词");
                    phHolder.moreExpandWord.setText(dataBean.ext.getExtraRhymewordStr());
                } else {
                    phHolder.moreExpandWordContainer.setVisibility(View.GONE);
                }

                phHolder.commonWord.setText(dataBean.ext.getSightStr());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(dataBean);
                }
            });
        } else if (holder instanceof McB1ReportViewHolder) {//B1统一
            McB1ReportViewHolder mcHolder = (McB1ReportViewHolder) holder;
            // B1 rows list songs and touch items; each container hides itself when its list, or
            // ext, is null.
            showTextList(dataBean.ext != null ? dataBean.ext.song : null, mcHolder.songsContainer);
            showTextList(dataBean.ext != null ? dataBean.ext.touch : null, mcHolder.touchContainer);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(dataBean);
                }
            });
        } else if (holder instanceof McB2ReportViewHolder) {
            McB2ReportViewHolder mcHolder = (McB2ReportViewHolder) holder;
            // B2 rows list words and short phrases; the third section shows songs when ext.song is
            // non-null and the interaction list otherwise, with its title text and left icon
            // switched to match.
            showTextList(dataBean.ext != null ? dataBean.ext.word : null, mcHolder.wordsContainer);
            showTextList(dataBean.ext != null ? dataBean.ext.shortphrase : null, mcHolder.sentenceContainer);
            if (dataBean.ext != null && dataBean.ext.song != null) {
                mcHolder.songTitle.setText("儿歌");
                setDrableLeft(mcHolder.songTitle, R.drawable.sicon_status_song);
                showTextList(dataBean.ext.song, mcHolder.songContainer);
            } else {
                mcHolder.songTitle.setText("亲子互动");
                setDrableLeft(mcHolder.songTitle, R.drawable.sicon_status_qinzi);
                showTextList(dataBean.ext != null ? dataBean.ext.interaction : null, mcHolder.songContainer);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(dataBean);
                }
            });
        }
    }

    private void onItemClick(LessonReportDetailTemplate.DataBean dataBean) {
        // Rows that are not completed ignore taps, with no analytics event and no navigation; for
        // completed rows the event is tracked before the activity starts.
        if (dataBean.isCompleted()) {
            reportLessonReportView(dataBean._id);
            goReport(dataBean);
        }
    }

    /**
     * 部分初始化即可，后增的默认inflate，删除的visibility设置为gone
     */
    private void showTextList(List<String> data, ViewGroup container) {
        // Reuses the existing TextView children instead of rebuilding the container, so every
        // child has to be a TextView. Example: 3 children and 5 strings update the 3 and inflate 2
        // more; 5 children and 2 strings update 2 and hide the other 3, which a later, longer list
        // shows again in the first loop. A non-null empty list keeps the container visible with
        // all children hidden; a null list hides the container.
        if (data != null) {
            container.setVisibility(View.VISIBLE);
            int childCount = container.getChildCount();
            int dataSize = data.size();
            int minSize = Math.min(childCount, dataSize);
            int MaxSize = Math.max(childCount, dataSize);
            int i = 0;
            for (i = 0; i < minSize; i++) {
                TextView textView = (TextView) container.getChildAt(i);
                textView.setVisibility(View.VISIBLE);
                textView.setText(data.get(i));
            }
            for (i = minSize; i < MaxSize; i++) {
                // This comparison is the same on every pass, so the range is either entirely
                // surplus children to hide or entirely new strings to add.
                if (childCount > dataSize) {
                    TextView textView = (TextView) container.getChildAt(i);
                    textView.setVisibility(View.GONE);
                } else {
                    // Inflated without a parent, so the wrap-content layout params and the 5dp top
                    // margin are set in code before the view is added.
                    TextView tv = (TextView) mInflater.inflate(R.layout.view_list_textview, null);
                    tv.setText(data.get(i));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, DensityUtil.dp2px(5.0F), 0, 0);
                    container.addView(tv, params);
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void setDrableLeft(TextView textView, int id) {
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to its minimum size first; the other three sides are cleared.
        Drawable left = mContext.getResources().getDrawable(id);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        textView.setCompoundDrawables(left, null, null, null);
    }

    private void goReport(LessonReportDetailTemplate.DataBean dataBean) {
        // The report URL combines the lesson id with the currently chosen baby id; the extras pass
        // the thumbnail, title, an empty description and the id to InternalWebActivity under these
        // keys.
        String curBabyId = UserInfoManager.getInstance().getChosenBabyId();
        Intent intent = new Intent(mContext, InternalWebActivity.class);
        intent.putExtra("key_url", ShareUrls.buildLessonReportUrl(dataBean._id, curBabyId));
        intent.putExtra("SHARE_THUMB", dataBean.thmb);
        intent.putExtra("SHARE_TTL", dataBean.ttl);
        intent.putExtra("SHARE_DESC", "");
        intent.putExtra("SHARE_RID", dataBean._id);
        mContext.startActivity(intent);
    }

    private void reportLessonReportView(String id) {
        // The event carries the lesson id and the fixed source value "outline".
        Map<String, Object> map = new HashMap<>();
        map.put("ID", id);
        map.put("Source", "outline");
        AnalyticsTracker.getInstance().trackEvent("Lesson Report View", map);
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows a row's place in the list, not its lesson.
        return position;
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Header views shared by every row layout. ButterKnife.bind looks up the binding for the
     * holder's runtime class, so subclass constructors only call super and still get their own
     * fields filled.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lesson_icon)
        ImageView lessonIcon;
        @BindView(R.id.lesson_title)
        TextView lessonTitle;
        @BindView(R.id.lesson_report_img)
        ImageView lessonReportImg;
        @BindView(R.id.report_detail_head)
        RelativeLayout reportDetailHead;
        @BindView(R.id.icon_right)
        ImageView iconRight;

        public ReportViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class McB1ReportViewHolder extends ReportViewHolder {
        @BindView(R.id.songs_container)
        LinearLayout songsContainer;
        @BindView(R.id.touch_container)
        LinearLayout touchContainer;


        public McB1ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * B2 MC row: word and short phrase lists plus one section that shows either songs or
     * interaction items under a switchable title.
     */
    class McB2ReportViewHolder extends ReportViewHolder {
        @BindView(R.id.words_container)
        LinearLayout wordsContainer;
        @BindView(R.id.sentence_container)
        LinearLayout sentenceContainer;
        @BindView(R.id.song_title)
        TextView songTitle;
        @BindView(R.id.song_container)
        LinearLayout songContainer;

        public McB2ReportViewHolder(View itemView) {
            super(itemView);
        }
    }


    //    mc
    class MCReportViewHolder extends ReportViewHolder {
        /**
         * wordContainer holds phrases or words and sentenceContainer the sentences; wordsTitle
         * names whichever word list is shown.
         */
        @BindView(R.id.words_container)
        LinearLayout wordContainer;
        @BindView(R.id.sentence_container)
        LinearLayout sentenceContainer;
        @BindView(R.id.words_title)
        TextView wordsTitle;

        MCReportViewHolder(View view) {
            super(view);
        }
    }

    //    ph
    class PhReportViewHolder extends ReportViewHolder {
        @BindView(R.id.alphabet_title)
        TextView alphabetTitle;
        @BindView(R.id.alphabet)
        TextView alphabet;
        @BindView(R.id.pronunciation_title)
        TextView pronunciationTitle;
        @BindView(R.id.pronunciation)
        TextView pronunciation;
        @BindView(R.id.alphabet_pron_container)
        LinearLayout alphabetPronContainer;
        @BindView(R.id.expand_word_title)
        TextView expandWordTitle;
        @BindView(R.id.expand_word)
        TextView expandWord;
        @BindView(R.id.common_word_title)
        TextView commonWordTitle;
        @BindView(R.id.common_word)
        TextView commonWord;
        @BindView(R.id.more_expand_word_container)
        RelativeLayout moreExpandWordContainer;
        @BindView(R.id.more_expand_word_title)
        TextView moreExpandWordTitle;
        @BindView(R.id.more_expand_word)
        TextView moreExpandWord;

        PhReportViewHolder(View view) {
            super(view);
        }
    }
}
