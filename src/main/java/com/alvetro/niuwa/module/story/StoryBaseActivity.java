/*
 * Story screens share three things here: a paused flag kept by the lifecycle, getters that pull
 * course fields out of the launching intent's ticket, and the StoryOpener callback that fragments
 * use to start another reader. The getters read the intent again on every call and cache nothing.
 * openStory writes the same two extras a course launch writes, so the new reader answers its
 * getters in the same way.
 */
package com.alvetro.niuwa.module.story;

import android.content.Intent;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.fragments.ReadBaseFragment;

/**
 * Base of the story reader screens. It reads the course ticket and the from-course flag that
 * every caller puts in the intent, and opens further stories in a new reader.
 */
public abstract class StoryBaseActivity extends BaseActivity implements ReadBaseFragment.StoryOpener {

    public static final String PARAM_COURSE_TICKET = "PARAM_COURSE_TICKET";
    public static final String PARAM_STORY_FROM_COURSE = "PARAM_STORY_FROM_COURSE";

    /**
     * False until the first onResume, then it follows the lifecycle. Subclasses and fragments can
     * ask isPaused before starting work that needs a visible screen.
     */
    private boolean mPaused;

    public MyApplication getMyApplication() {
        // The cast holds only while MyApplication is the application class this app runs with.
        return (MyApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        mPaused = true;
        super.onPause();
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * True when a course task opened the story; finishing it then reports the task's progress.
     */
    public boolean isFromPractice() {
        return getIntent().getBooleanExtra(PARAM_STORY_FROM_COURSE, false);
    }

    private SubCourseTicket getTicket() {
        SubCourseTicket ticket = getIntent().getParcelableExtra(PARAM_COURSE_TICKET);
        // A missing ticket becomes an empty SubCourseTicket, so the id getters below never throw
        // on an intent without one. They return whatever an empty ticket holds.
        return ticket == null ? new SubCourseTicket() : ticket;
    }

    /**
     * The story id.
     */
    public String getResourceId() {
        return getTicket().getResourceId();
    }

    public String getCourseid() {
        return getTicket().getCourseId();
    }

    public String getSubtaskid() {
        return getTicket().getTaskId();
    }

    @Override
    public void openStory(StoryInfo storyInfo, Analytics.StorySelectLocation location, String region) {
        Analytics.INSTANCE.trackStorySelected(storyInfo.get_id(), storyInfo.getTitle(), location, region);
        Intent intent = new Intent(this, StoryActivity.class);
        // The new reader's ticket carries only the story id, with no course or task id.
        intent.putExtra(PARAM_COURSE_TICKET, new SubCourseTicket().setResourceId(storyInfo.get_id()));
        // With the flag false, isFromPractice in the new reader is false, so finishing that story
        // reports no course progress.
        intent.putExtra(PARAM_STORY_FROM_COURSE, false);
        startActivity(intent);
        // The reader slides up from the bottom while this screen stays still underneath.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
    }
}
