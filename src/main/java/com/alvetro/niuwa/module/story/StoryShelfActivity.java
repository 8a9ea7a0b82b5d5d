/*
 * Builds the shelf page on a shared base-page layout with a title and a back button, adds a single
 * ShelfFragment to its container and logs a shelf view. The fragment does the loading and opening
 * of books; this activity only hosts it and closes on back.
 */
package com.alvetro.niuwa.module.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.fragments.ShelfFragment;

/**
 * The picture-book shelf: a title bar over the ShelfFragment grid, from which a book opens in
 * StoryActivity.
 */
public class StoryShelfActivity extends BaseActivity implements View.OnClickListener {

    public static void launchStoryShelf(Context context) {
        context.startActivity(new Intent(context, StoryShelfActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_page);
        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.story_shelf_title);
        findViewById(R.id.back_icon).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After a rotation or a process restore, the fragment manager already holds the
        // ShelfFragment under its tag. Adding it again would stack a second grid over the first.
        if (fm.findFragmentByTag(ShelfFragment.FRAGMENT_TAG) == null) {
            fm.beginTransaction()
                    .add(R.id.container, new ShelfFragment(), ShelfFragment.FRAGMENT_TAG)
                    .commit();
        }
        // This runs on every onCreate, recreations included, so a rotation logs another shelf
        // view.
        Analytics.INSTANCE.trackViewedBookshelf(null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_icon) {
            // Only the back icon is registered with this listener, so other views never reach
            // finish.
            finish();
        }
    }
}
