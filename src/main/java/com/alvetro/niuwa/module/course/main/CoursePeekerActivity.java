/*
 * Opens a single course's task group by hosting UnitFragment inside the main screen's layout on a
 * white background. It builds a minimal unit carrying only the course id from the intent, with
 * relay set, and passes it as the "UNIT_OBJ" argument. The fragment is added to root_container on
 * the back stack unless one with the same tag already exists, in which case it is shown instead.
 * Back clears MainActivity's sub-course-visible flag and closes the activity.
 */
package com.alvetro.niuwa.module.course.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;

public class CoursePeekerActivity extends BaseActivity{

    private static final String TAG = CoursePeekerActivity.class.getSimpleName();

    // 进入小课的位置索引，0：开课卡，1 .....n
    public static final String KEY_SUBCOURSE_INDEX = "KEY_SUBCOURSE_INDEX";
    public static final String KEY_COURSE_ID = "KEY_COURSE_ID";
    private ProgressDialogFragment dialogFragment;
    private UnitFragment mUnitFragment;
    private String courseid; // 当前课程task 的打开的课程
    private int index; // 当前课程task 所在的位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // 直接使用主页的
            View root = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
            root.setBackgroundColor(Color.parseColor("#ffffff"));
            setContentView(root);
            courseid = getIntent().getStringExtra(KEY_COURSE_ID);
            // 拿到进入是哪个小课程的索引
            index = getIntent().getIntExtra(KEY_SUBCOURSE_INDEX, 0);
            // Only relay and the current course id are filled in; UnitFragment receives no other
            // unit data from here.
            BabyIntiationTemplete.Units unit = new BabyIntiationTemplete.Units();
            unit.relay = true;
            unit.curcourse = new BabyIntiationTemplete.Curcourse();
            unit.curcourse._id = courseid;
            if(null != unit){
                Bundle args = new Bundle();
                args.putSerializable("UNIT_OBJ", unit);
                // 打开该类课程的 课程任务组
                mUnitFragment = (UnitFragment) getSupportFragmentManager().findFragmentByTag(UnitFragment.FRAGMENT_TAG);
                if (mUnitFragment == null) {
                    mUnitFragment = (UnitFragment) UnitFragment.instantiate(this, UnitFragment.class.getCanonicalName(), args);
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
                        R.anim.right_slide_in, R.anim.right_slide_out);
                if (!mUnitFragment.isAdded()) {
                    ft.add(R.id.root_container, mUnitFragment, UnitFragment.FRAGMENT_TAG);
                    ft.addToBackStack(UnitFragment.FRAGMENT_TAG);
                }else{
                    ft.show(mUnitFragment);
                }
                // Allows the commit even after state has been saved, at the cost of this
                // transaction possibly being lost on restore.
                ft.commitAllowingStateLoss();
            }
        } else {
            finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // The static flag is cleared before finishing so the main screen sees the sub-course as
        // closed.
        MainActivity.S_IS_SUB_COURSE_VISIBLE = false;
        finish();
    }
}
