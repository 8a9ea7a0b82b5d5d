/*
 * Binds check-in records into a grid of day cells and shows a gift popup when a gift icon is
 * tapped. convert styles each cell by record state (done, unavailable, undone) and shows either
 * the day number or a gift icon. The tapped record is stored in the icon's tag, and onClick reads
 * it back. getDialog lazily builds one shared popup and restyles it for each record. The popup's
 * button callback, onBtnClick, dismisses that same popup.
 */
package com.alvetro.niuwa.module.registercard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.RegisterStandPopup;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;

import java.util.List;

public class RegisterAdapter extends BaseQuickAdapter<MultipleItem<ClockingRecordTemplete.Record>,BaseViewHolder>
        implements View.OnClickListener,RegisterStandPopup.ButtonClickListener{
    /**
     * Used to resolve colours, drawables and strings, and to construct the popup.
     */
    public Context mContext;
    /**
     * Null until the first gift tap, then reused for every later tap, so its content is
     * overwritten each time.
     */
    public RegisterStandPopup mStandPopDialog;

    public RegisterAdapter(List<MultipleItem<ClockingRecordTemplete.Record>> data, Context context) {
        // Every item inflates item_register; only the view type decides whether convert styles it.
        super(R.layout.item_register,data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem<ClockingRecordTemplete.Record> item) {
        // Only type 0 gets bound; an item of any other type keeps its inflated defaults.
        switch (helper.getItemViewType()){
            case 0:

                ClockingRecordTemplete.Record record = item.getContent();

                RelativeLayout bg = helper.getView(R.id.bg);
                TextView day = helper.getView(R.id.day);
                ImageView doneStar = helper.getView(R.id.star_done);
                // States are tested in the order done, unavailable, undone; if a record matches
                // none, a recycled cell keeps the colours and star visibility from its previous
                // binding.
                if(record.isDone()){
                    day.setTextColor(mContext.getResources().getColor(R.color.white));
                    bg.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_done));
                    doneStar.setVisibility(View.VISIBLE);
                }else if(record.isUnAvailable()){
                    day.setTextColor(mContext.getResources().getColor(R.color.color_disable_gray));
                    bg.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_unavailable));
                    doneStar.setVisibility(View.GONE);

                }else if(record.isUnDone()){
                    day.setTextColor(mContext.getResources().getColor(R.color.color_default_dark_gray));
                    bg.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_undone));
                    doneStar.setVisibility(View.GONE);
                }

                ImageView gitIcon = helper.getView(R.id.gift_icon);
                // The record is stored on the icon so the single shared click listener can tell
                // which record was tapped.
                gitIcon.setTag(R.id.record,record);
                if(record.hasGift()){
                    day.setVisibility(View.GONE);
                    gitIcon.setVisibility(View.VISIBLE);
                    if(record.isUnAvailable()){
                        gitIcon.setImageResource(R.drawable.icon_gift_disable);

                    }else {
                        gitIcon.setImageResource(R.drawable.icon_gift);

                    }
                }else{
                    day.setVisibility(View.VISIBLE);
                    gitIcon.setVisibility(View.GONE);
                    // The label comes from the adapter position, not from the record; with the
                    // header the fragment adds at position 0, the first record is at position 1
                    // and reads "1天".
                    day.setText(helper.getLayoutPosition()+"天");
                }
                // The adapter itself handles the click; a hidden (GONE) icon gets no clicks, so
                // only gift records reach onClick.
                gitIcon.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof check skips views with no tag or a tag of another type.
        Object obj =  v.getTag(R.id.record);
        if(obj instanceof ClockingRecordTemplete.Record){
            ClockingRecordTemplete.Record record = (ClockingRecordTemplete.Record) obj;
            getDialog(record).show();
        }
    }
    /**
     * Builds the popup on first use, then restyles it: done or undone records get the gift image
     * and a pink bottom, and unavailable records get the empty-gift image and a grey bottom. Title
     * and content come from record.gift, which is reached only through visible gift icons.
     */
    public RegisterStandPopup getDialog(ClockingRecordTemplete.Record record){

        if(mStandPopDialog == null){
            mStandPopDialog = new RegisterStandPopup(mContext);
            // Touching outside the popup cancels it, so onBtnClick is not the only way it closes.
            mStandPopDialog.setCancelableOutside(true);
            mStandPopDialog.setClickListener(this);
        }

        if(record.isUnDone() || record.isDone()){
            mStandPopDialog.setShareImageResource(R.drawable.img_pop_gift);
            mStandPopDialog.setBottomBackground(R.drawable.round_corner_drak_pink_bg);

        }else if(record.isUnAvailable()){
            mStandPopDialog.setShareImageResource(R.drawable.img_pop_giftnull);
            mStandPopDialog.setBottomBackground(R.drawable.round_corner_bdb3b6_bg);

        }
        // The button style and text are applied on every call, whatever the record's state.
        mStandPopDialog.setShareButtonStyle(R.color.color_green,R.drawable.btn_round_white_25);
        mStandPopDialog.setTitle(record.gift.desc);
        mStandPopDialog.setContent(record.gift.ttl);
        mStandPopDialog.setShareButtonText(mContext.getString(R.string.i_know));
        return mStandPopDialog;
    }

    @Override
    public void onBtnClick() {
        // The null check covers a button callback arriving before any popup has been created.
        if(mStandPopDialog != null){
            mStandPopDialog.dismiss();
        }
    }
}
