/*
 * Turns HTML into native views through the HtmlViewBuilder singleton and checks the tree it
 * returns. A paragraph becomes a LinearLayout block holding a TextView. An img becomes an
 * ImageView that carries its link and source URL as view tags. A second call with the same
 * position and HTML returns the same root. Each test sets AppContext and initialises the global
 * ImageLoader first.
 */
package com.alvetro.niuwa.logic.html;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewBuilderTest {

    @Test
    public void aPostBecomesATextBlockAndALinkedImage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        String html = "<p>Hello<br>world</p><a href=\"jlgl://story?rid=1\"><img src=\"file:///sdcard/a.png\"></a>";

        // Position 3 is part of what identifies the built view; the last two arguments are passed
        // as null here.
        LinearLayout root = (LinearLayout) HtmlViewBuilder.getInstance().getView(3, html, app, null, null);

        LinearLayout block = (LinearLayout) root.getChildAt(0);
        // The br inside the paragraph becomes a newline in the block's text.
        assertEquals("Hello\nworld", ((TextView) block.getChildAt(0)).getText().toString());
        ImageView image = (ImageView) root.getChildAt(1);
        assertEquals("jlgl://story?rid=1", image.getTag(R.id.image_view_href));
        // The builder adds a thumbnail suffix to the source, so the tag holds the src followed by
        // "?imageMogr2/thumbnail/600x" rather than the raw URL.
        assertEquals("file:///sdcard/a.png?imageMogr2/thumbnail/600x", image.getTag(R.id.image_view_src_url));
        // The same post at the same position is built once.
        View again = HtmlViewBuilder.getInstance().getView(3, html, app, null, null);
        // Same position and same HTML: the earlier root object itself is returned, not a rebuilt
        // one.
        assertSame(root, again);
    }

    @Test
    public void aParagraphOnAShortHexBackgroundAndAPercentWideImageAreShown() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        String html = "<p style=\"background:#fff\">Hello</p><img src=\"file:///sdcard/a.png\" width=\"100%\" height=\"300\">";

        // A different position, 4, so this post is built fresh and not taken from the first test's
        // view.
        LinearLayout root = (LinearLayout) HtmlViewBuilder.getInstance().getView(4, html, app, null, null);

        LinearLayout block = (LinearLayout) root.getChildAt(0);
        // The three-digit "#fff" is read as full white.
        assertEquals(Color.WHITE, ((ColorDrawable) block.getBackground()).getColor());
        assertTrue(((TextView) block.getChildAt(0)).getTextSize() > 0);
        // width="100%" becomes MATCH_PARENT; the pixel height is not checked here.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getChildAt(1).getLayoutParams().width);
    }
}
