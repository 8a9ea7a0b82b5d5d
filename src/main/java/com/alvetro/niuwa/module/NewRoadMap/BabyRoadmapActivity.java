/*
 * Adapts the shared roadmap screen to the baby course line: it reshapes the fetched template,
 * plugs in a baby-specific list adapter, and routes taps on roadmap units. converData rewrites the
 * template's roadmap list, which initAdapter and doOnItemClick then read through mcTemplete. Both
 * purchase paths go through BuyUtil with the parenting purchase page template.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;

import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.adapter.BabyRoadmapItemAdapter;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.List;

public class BabyRoadmapActivity extends NewRoadMapActivity {
    /**
     * Copies each UnitRoadMap entry into a new list typed as the base RoadmapBean and assigns it
     * to data.roadmap, so code reading the generic roadmap sees the unit entries; the for-each
     * throws if getUnitRoadMap returns null.
     */
    @Override
    protected void converData(McTemplete newTemplete) {
        List<McTemplete.DataBean.UnitRoadMap> roadmapList = newTemplete.getUnitRoadMap();
        List<McTemplete.RoadmapBean> bodyList = new ArrayList<>();
        for (McTemplete.DataBean.UnitRoadMap roadmap : roadmapList) {
            bodyList.add(roadmap);
        }
        newTemplete.data.roadmap = bodyList;
    }

    @Override
    protected void initAdapter() {
        // The adapter is created and wired to callbacks and the RecyclerView only on the first
        // call; later calls keep the same adapter and push it the new data and template instead.
        if (mRoadMapAdapter == null) {
            mRoadMapAdapter = new BabyRoadmapItemAdapter(this, mData, mcTemplete);
                mRoadMapAdapter.setCallBack(this);
                mRoadMapAdapter.setOnItemChildClickListener(this);
                mRecyclerVeiw.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.updateData(mData, mcTemplete);
            mRoadMapAdapter.setNewData(mData);
        }
    }

    @Override
    protected void buyAllCourse() {
        // Passes no unit id, so this opens the purchase page for the whole roadmap, unlike the
        // per-unit purchase in doOnItemClick.
        BuyUtil.goPurchaseRoadMap(this, "", mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
    }

    @Override
    public void doOnItemClick(int position) {
        // position indexes getRoadMapData() directly, so it must lie within that list's bounds.
        if (mcTemplete != null && mcTemplete.data != null && mcTemplete.hasRoadMapData()) {
            McTemplete.RoadmapBean unitRoadMap = mcTemplete.getRoadMapData().get(position);

            // The checks run in order (locked, stopped, payable), so a unit that is both locked
            // and payable shows only the locked message; only a unit matching none of them opens
            // the course detail screen with its id.
            if (unitRoadMap.isLocked()) {
                SystemMsgService.show("学完前面的课程才可以学习哦～");
            } else if (unitRoadMap.isStop()) {
                SystemMsgService.show("课程将在2.14前上线，陪您和宝贝过好年!");
            } else if (unitRoadMap.enablePay()) {
                //未开课 跳转到落地页
                BuyUtil.goPurchaseRoadMap(this, unitRoadMap._id, mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s");
            } else {
                Intent intent = new Intent(this, ParentCourseDetailActivity.class);
                intent.putExtra("id", unitRoadMap._id);
                startActivity(intent);
            }
        }
    }
}
