package com.alvetro.niuwa.logic.html;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.RecyclingImageView;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.image.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HtmlViewBuilder {
	/**
	 * Capacity handed to the view cache; how entries are dropped past this size is up to
	 * MemoryCache.
	 */
	private static final int CACHE_SIZE = 20;

	/**
	 * Class names that createTextView maps to fixed font dimensions; any other class uses the
	 * normal content size.
	 */
	private static final String CLASS_TEXT_CONTENT = "text-content";
	private static final String CLASS_TEXT_QUOTE_NAME = "text-quote-name";
	private static final String CLASS_TEXT_QUOTE_CONTENT = "text-quote-content";
	private static final String CLASS_TEACHER_INFO = "teacher-info";
	
    private static final String TAG = HtmlViewBuilder.class.getSimpleName();
	private static HtmlViewBuilder INSTANCE = new HtmlViewBuilder();
	/**
	 * Holds whole built view trees, keyed by the hash string from toKey, so repeated getView calls
	 * for the same position and HTML reuse one View instance.
	 */
	MemoryCache<String, View> viewCache = new MemoryCache<String, View>(CACHE_SIZE);

	private HtmlViewBuilder() {
	}

	/**
	 * Hands out the shared builder; the class lock makes the lazy creation and the read happen as
	 * one step, so threads see a single instance and one shared cache.
	 */
	public static HtmlViewBuilder getInstance() {
		synchronized (HtmlViewBuilder.class) {
			if (INSTANCE == null) {
				INSTANCE = new HtmlViewBuilder();
			}
			return INSTANCE;
		}
	}
	/**
	 * TYPE_PX is the only unit scaleDimension handles; any other type value yields -1.
	 */
	private interface LayoutUnit {
		int TYPE_PX = 4097;
	}

	/**
	 * Reads a CSS-style box shorthand and returns screen-scaled pixels in Android's {left, top,
	 * right, bottom} order, ready for setPadding or setMargins.
	 */
	private static int[] parseBoxValues(String value) {
		// Every single whitespace character is a separator, so two spaces in a row leave an empty
		// part, and an empty part parses as 0.
		String[] parts = value.split("\\s");

		String bottomSpaceString = "";
		String topSpaceString = "";
		String leftSpaceString = "";
		String rightSpaceString = "";
		// CSS shorthand rules: one value sets all sides; two set vertical then horizontal; three
		// set top, horizontal, bottom; four go clockwise from top. Example "10px 20px" gives top
		// and bottom 10, left and right 20 before scaling. More than four parts leave every side
		// at "" and so at 0.
		if (parts.length == 1) {
			bottomSpaceString = parts[0];
			topSpaceString = parts[0];
			leftSpaceString = parts[0];
			rightSpaceString = parts[0];
		} else if (parts.length == 2) {
			topSpaceString = parts[0];
			bottomSpaceString = parts[0];
			leftSpaceString = parts[1];
			rightSpaceString = parts[1];
		} else if (parts.length == 3) {
			topSpaceString = parts[0];
			leftSpaceString = parts[1];
			rightSpaceString = parts[1];
			bottomSpaceString = parts[2];
		} else if (parts.length == 4) {
			topSpaceString = parts[0];
			rightSpaceString = parts[1];
			bottomSpaceString = parts[2];
			leftSpaceString = parts[3];
		}
		// Each side is parsed to a raw px number, then scaled to the current screen width.
		int left = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(leftSpaceString));
		int right = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(rightSpaceString));
		int top = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(topSpaceString));
		int bottom = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(bottomSpaceString));
		int space[] = { left, top, right, bottom };
		return space;
	}

	/**
	 * 伸缩定义Value
	 * 
	 * @param type
	 *            度量单位
	 * @param original_value
	 *            屏幕上的值，单位px
	 * @return 返回度量单位的值
	 */
	private static int scaleDimension(int type, int original_value) {
		// -1 is returned for any unit other than TYPE_PX.
		int result = -1;
		int screen_width;
		float scale_factor;
		float dispose_value;
		switch (type) {

		case LayoutUnit.TYPE_PX:

			screen_width = SystemUtils.getScreenWidth();

			// Example: on a 1080-pixel-wide screen the factor is 1.5, so 10 becomes 15; on 480 it
			// is about 0.667, so 10 becomes 6 after the int cast truncates.
			scale_factor = screen_width / 720f;
			dispose_value = original_value * scale_factor;
			result = (int) dispose_value;
			break;

		}
		return result;
	}

	/**
	 * 计算Value值(支持纯数字和px)
	 * 
	 * @return 转换为px单位的值
	 */
	private static int parseDimensionValue(String value) {
		// Accepts a bare digit string or a number with a px suffix; any other form (empty, "em",
		// "1.5px", "px") gives 0.
		int result = 0;
		if (value.equals("0"))
			return result;
		if (value.matches("\\d+")) { // 判断传过来的字符串是否是数字类型
			// A digit string beyond int range throws NumberFormatException here, which this method
			// does not catch.
			result = Integer.valueOf(value);
		} else {

			String s = value.toLowerCase();

			if (s.endsWith("px")) {
				// indexOf finds the first "px"; with the endsWith check above, "12px" gives index
				// 2 and parses "12". "px" alone has index 0 and stays 0.
				int index = s.indexOf("px");
				if (index != -1 && index != 0 && index < s.length() - 1) {
					try {
						// parseInt accepts a sign, so "-5px" yields -5 even though the bare-digit
						// branch would reject "-5".
						result = Integer.parseInt(s.substring(0, index));
					} catch (NumberFormatException e) {

					}
				}

			}

		}
		return result;
	}

	private static int parseFontSizeValue(String value) {
		return parsePxValue(value);
	}
	
	/**
	 * Only an exact lowercase "px" or uppercase "PX" suffix is read, so "12Px" and plain "12" both
	 * give 0; a non-numeric prefix such as "a px" also falls back to 0.
	 */
	public static int parsePxValue(String value) {
		int result = 0;
		if (value.equals("0"))
			return result;
		if (value.endsWith("px")||value.endsWith("PX")) { 
			try {
				result = Integer.parseInt(value.substring(0,value.length() - 2));
			} catch (NumberFormatException e) {
				result = 0;
			}
		}
		
		return result;
	}

	/**
	 * 计算16进制颜色值，支持#rgb、#rrggbb以及Color支持的颜色名称
	 * 
	 * @throws IllegalArgumentException
	 *             无法解析颜色值时
	 */
	public static Integer parseHexColor(final String colorString) {

		String s = colorString;
		// Example: "#abc" is doubled into "#aabbcc" before Color.parseColor sees it; other lengths
		// and named colors pass through unchanged.
		if (colorString.length() == 4 && colorString.startsWith("#")) { // 应对4位的颜色值，需要转换成对应的6位
			StringBuilder builder = new StringBuilder("#");
			for (int i = 1; i < colorString.length(); i++) {
				builder.append(colorString.charAt(i)).append(colorString.charAt(i));
			}
			s = builder.toString();
		}

		return Color.parseColor(s);
	}

	public void clearCache() {
		viewCache.clear();
	}
	
	/**
	 * A cache hit returns the stored view as it is, still wired to the listeners given when it was
	 * first built. A null context skips building, so null is returned and nothing is cached.
	 */
	public View getView(int position, String html, Context context, OnClickListener listerner,
            OnLongClickListener longListener) {
		// The key is only the hashCode of position plus "$" plus html, so two different inputs
		// with equal hash codes share one cached view.
		String key = toKey(position + "$" + html);
		View view = viewCache.get(key);
		if (view == null) {
			if (context != null) {
				view = buildHtmlView(html, context, listerner,longListener);
			}
			if (view != null) {
				viewCache.put(key, view);
			}
		}
		return view;
	}
	
	/**
	 * Recursively walks the tree and asks ImageLoader to show each ImageView's stored URL.
	 * buildImageView already requested the image once, so this is for reloading cached trees.
	 */
	public void loadImages(View view) {
		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child instanceof ImageView) {
					String url = String.valueOf(child.getTag(R.id.image_view_src_url));
					if (url != null && url.startsWith("http://")) {
						ImageLoader.getInstance().displayImage(url, (ImageView) child,ImageOptionsProvider.getInstance().getDisplayOptions());
					}
				}
				if (child instanceof ViewGroup) {
				    loadImages(child);
				}
			}
		}
	}

	private String toKey(String str) {
		return String.valueOf(str.hashCode());
	}

	private View buildHtmlView(String html, Context context, OnClickListener listerner,
            OnLongClickListener longListener) {
		// normalise makes sure html, head and body exist, so content given without a body tag
		// still ends up under body.
		Document doc = Jsoup.parse(html);
		doc.normalise();
		
		Elements body = doc.getElementsByTag("body");

		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);

		Iterator<Element> it = body.iterator();
		while (it.hasNext()) {
			Element e = it.next();
			
			// Only the body's direct children are handed to parseChildren; bare text directly in
			// body is not turned into a view.
			parseChildren(e, rootView, context, listerner,longListener);
		}

		return rootView;
	}

	private void parseChildren(Node e, ViewGroup parentView, Context context, OnClickListener listerner,
            OnLongClickListener longListener) {
		// Handles one level only: elements other than img, p, a, object and jlgl are skipped
		// together with everything inside them.
		Iterator<Node> it = e.childNodes().iterator();

		Node n;
		while (it.hasNext()) {
			n = it.next();
			if (n instanceof Element) {

				String nodeName = n.nodeName();
				if (nodeName.equalsIgnoreCase("img")) {
					buildImageView(context, n, listerner, parentView);
				} else if (nodeName.equalsIgnoreCase("p")) {
					LinearLayout parentContainer = buildBlockContainer(context, n, parentView);
					buildTextBlock(context, parentContainer, n, listerner,longListener);
				} else if (nodeName.equalsIgnoreCase("a")) {
					// For a link, only img children directly under it are built; link text is
					// dropped. buildImageView reads the href from this parent.
					Iterator<Node> childIt = n.childNodes().iterator();
					while (childIt.hasNext()) {
						Node child = childIt.next();
						if (child.nodeName().equalsIgnoreCase("img")) {
							buildImageView(context, child, listerner, parentView);
						}
					}
				} else if (nodeName.equalsIgnoreCase("object")) {
					buildAudioView(context, parentView, n, listerner);
				} else if (nodeName.equalsIgnoreCase("jlgl")) {
					buildShareView(context, parentView, n, listerner);
				}
			}
		}
	}

	/**
	 * Builds a share button only when targetType is "share-content"; other jlgl elements add
	 * nothing.
	 */
	private void buildShareView(Context context, ViewGroup parentView, Node n,
			OnClickListener listerner) {
		int width = 0;
		int height = 0;
		String style = n.attr("style");

		String target = n.attr("targetType");
		String desc = n.attr("desc");

		int padding[] = new int[4];
		int margin[] = new int[4];
		if ("share-content".equalsIgnoreCase(target)) {
			try {
				width = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(n.attr("width")));
				height = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(n.attr("height")));

				if (!TextUtils.isEmpty(style)) {
					String[] styles = style.split(";");
					for (String string : styles) {

						if (!TextUtils.isEmpty(string.trim())) {
							// A declaration whose value itself contains ":" splits into more than
							// two parts and is skipped.
							String[] pairs = string.split(":");
							if (pairs.length == 2) {
								String key = pairs[0].toLowerCase().trim();
								String value = pairs[1].toLowerCase().trim();
								if (key.equalsIgnoreCase("padding")) {
									padding = parseBoxValues(value);
									int pading_begin = scaleDimension(LayoutUnit.TYPE_PX,
											parseDimensionValue("10px"));
									// Adds a further screen-scaled 10px to every side of the
									// parsed padding.
									padding[0] += pading_begin;
									padding[1] += pading_begin;
									padding[2] += pading_begin;
									padding[3] += pading_begin;
								} else if (key.equalsIgnoreCase("margin")) {
									margin = parseBoxValues(value);
									int margin_begin = scaleDimension(LayoutUnit.TYPE_PX,
											parseDimensionValue("10px"));
									// Only left and right margins get the extra scaled 10px; top
									// and bottom are handled at setMargins below.
									margin[0] += margin_begin;
									margin[2] += margin_begin;
								}

							}
						}
					}
					
				}
				// The layout's root must be a TextView for this cast; the view gets no parent
				// here, and the layout params below are set when it is added.
				TextView tv = (TextView) View.inflate(context,
						R.layout.textview_forum_share, null);

				tv.setText(desc);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				// A top or bottom margin of 0, whether absent or parsed as 0, falls back to 10dp.
				// Example on a 720-wide screen with "margin:20px": left 30, top 20, right 30,
				// bottom 20.
				lp.setMargins(margin[0], margin[1] == 0 ? DensityUtil.dpToPx(10)
						: margin[1], margin[2], margin[3] == 0 ? DensityUtil
						.dpToPx(10) : margin[3]);

				parentView.addView(tv, lp);

				tv.setOnClickListener(listerner);

			} catch (Exception ex) {
				 // Any exception from parsing or inflating is logged and the element is skipped;
				 // nothing is added if it happens before addView.
				 CrashReporter.logException(ex);
			}
		}
	}

	/**
	 * Builds an audio row only when targetType is "audio-content": a left icon, the duration text
	 * and a play-status icon in a RelativeLayout.
	 */
	private void buildAudioView(Context context, ViewGroup parentView, Node n,
			OnClickListener listerner) {
		int width = 0;
		int height = 0;
		String style = n.attr("style");

		String target = n.attr("targetType");
		String seconds = n.attr("duration");
		String src = n.attr("src");

		int padding[] = new int[4];
		int margin[] = new int[4];
		if ("audio-content".equalsIgnoreCase(target)) {
			try {
				// A missing or unparsable width attribute gives 0 here, which becomes the width of
				// the duration text below.
				width = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(n.attr("width")));
				height = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue(n.attr("height")));

				if (!TextUtils.isEmpty(style)) {
					String[] styles = style.split(";");
					for (String string : styles) {

						if (!TextUtils.isEmpty(string.trim())) {
							String[] pairs = string.split(":");
							if (pairs.length == 2) {
								String key = pairs[0].toLowerCase().trim();
								String value = pairs[1].toLowerCase().trim();
								if (key.equalsIgnoreCase("padding")) {
									padding = parseBoxValues(value);
									int pading_begin = scaleDimension(LayoutUnit.TYPE_PX,
											parseDimensionValue("10px"));
									padding[0] += pading_begin;
									padding[1] += pading_begin;
									padding[2] += pading_begin;
									padding[3] += pading_begin;
								} else if (key.equalsIgnoreCase("margin")) {
									// Unlike the share button, audio margins get no 10dp default
									// for top and bottom; only left and right get the extra scaled
									// 10px.
									margin = parseBoxValues(value);
									int margin_begin = scaleDimension(LayoutUnit.TYPE_PX,
											parseDimensionValue("10px"));
									margin[0] += margin_begin;
									margin[2] += margin_begin;

								}

							}
						}
					}
				}

				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
				
				//To draw inner parts
				RelativeLayout lRelativeLayout_audio_container = new RelativeLayout(context);
				lRelativeLayout_audio_container.setBackgroundResource(R.drawable.record_button_bg);
				lRelativeLayout_audio_container.setLayoutParams(lp);
                //Src button
				ImageView imageView = new ImageView(context);
				// These paddings are raw pixels, not scaled with the screen like the other sizes.
				imageView.setPadding(5, 0,0, 0);
				imageView.setId(R.id.audio_src_id);
				imageView.setClickable(false);
				imageView
						.setImageResource(R.drawable.record_playing_3);
				// Both icons are square with this side, 40 design pixels scaled to the screen
				// width.
				int src_bt_lenth = scaleDimension(LayoutUnit.TYPE_PX, parseDimensionValue("40px"));
				RelativeLayout.LayoutParams iv_param = new RelativeLayout.LayoutParams(
						src_bt_lenth, src_bt_lenth);
				iv_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				iv_param.addRule(RelativeLayout.CENTER_VERTICAL);
				lRelativeLayout_audio_container.addView(imageView, iv_param);
				//tv: second of audio content
				RelativeLayout.LayoutParams tv_param = new RelativeLayout.LayoutParams(
						width, LayoutParams.WRAP_CONTENT);
				// RIGHT_OF needs the icon's id set above; the play-status icon later anchors on
				// this text's id the same way.
				tv_param.addRule(RelativeLayout.RIGHT_OF,
						R.id.audio_src_id);
				tv_param.addRule(RelativeLayout.CENTER_VERTICAL);
				TextView tv = new TextView(context);
				tv.setId(R.id.audio_tv_id);
				tv.setGravity(Gravity.LEFT);
				tv.setWidth(width);
				tv.setClickable(false);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.content_small_size));
			
				// Example: duration "12" displays as two spaces followed by 12".
				tv.setText("  "+seconds + "\"");
				tv.setTextColor(context.getResources().getColor(R.color.color_dark_green));

				lRelativeLayout_audio_container.addView(tv, tv_param);
				//Play-status iv
				ImageView iv_play_Status = new ImageView(context);
				iv_play_Status.setPadding(0,0,5,0);
				iv_play_Status.setId(R.id.audio_play_src_id);
				iv_play_Status.setClickable(false);
				iv_play_Status
				        .setImageResource(R.drawable.recording_play);
				RelativeLayout.LayoutParams iv_param_play_status = new RelativeLayout.LayoutParams(
						src_bt_lenth, src_bt_lenth);
				iv_param_play_status.addRule(RelativeLayout.RIGHT_OF,
						R.id.audio_tv_id);
				iv_param_play_status.addRule(RelativeLayout.CENTER_VERTICAL);
				lRelativeLayout_audio_container.addView(iv_play_Status, iv_param_play_status);

				// The click listener gets only the container, so the audio URL and both icon views
				// are stored as tags on it for playback and state changes.
				lRelativeLayout_audio_container.setTag(R.id.audio_src_url, src);
				lRelativeLayout_audio_container.setTag(R.id.audio_src_iv_obj, imageView);
				lRelativeLayout_audio_container.setTag(R.id.audio_play_src_iv_obj, iv_play_Status);
				lRelativeLayout_audio_container.setOnClickListener(listerner);
				lRelativeLayout_audio_container.setPadding(padding[0], padding[1], padding[2], padding[3]);
				parentView.addView(lRelativeLayout_audio_container, lp);
			} catch (Exception ex) {
				 CrashReporter.logException(ex);
			}
		}
	}

	/**
	 * Flattens a paragraph's direct children into one string: whitespace-only text nodes and br
	 * each become a newline, and other child elements are dropped with their text. Example
	 * "a<br>b" gives "a\nb".
	 */
	private void buildTextBlock(Context context, ViewGroup parentContainer, Node n,
			OnClickListener listerner, OnLongClickListener longListener) {
		StringBuilder sBuilder = new StringBuilder();
		String style = n.attr("style");
		String className = n.attr("class");
		Iterator<Node> it = n.childNodes().iterator();
		Node nChild;
		while (it.hasNext()) {
			nChild = it.next();
			if (nChild instanceof TextNode) {
				if(((TextNode) nChild).isBlank()){
				  sBuilder.append("\n");
				}else{
				sBuilder.append(((TextNode) nChild).text());
				}
			} else if (nChild instanceof Element) {
				String nodeName = nChild.nodeName();
				if (nodeName != null && nodeName.trim().equalsIgnoreCase("br")) {
					sBuilder.append("\n");
				}
			}
		}
		// The paragraph's style goes to both the container and the text view, so padding and
		// margin from it are applied at both levels.
		createTextView(context, sBuilder.toString(), style, className,
				listerner,longListener, parentContainer);
	}

	private LinearLayout buildBlockContainer(Context context, Node n,
			ViewGroup parentContainer) {
		Element e = (Element) n;
		int bg_color = Color.TRANSPARENT;
		String style = e.attr("style");
		String value;
		String key;

		// margin ,padding
		int padding[] = new int[4];
		int margin[] = new int[4];
		if (!TextUtils.isEmpty(style)) {
			// Parsing stops at the first segment that is not exactly one key:value pair, so
			// declarations after an empty or malformed segment are ignored.
			String[] styles = style.split(";");
			for (String string : styles) {
				String[] pairs = string.split(":");
				if (pairs.length != 2) {
					break;
				} else {
					key = pairs[0].toLowerCase().trim();
					value = pairs[1].toLowerCase().trim();
					if (key.equalsIgnoreCase("padding")) {
						padding = parseBoxValues(value);
					} else if (key.equalsIgnoreCase("margin")) {
						margin = parseBoxValues(value);
					} else if (key.equalsIgnoreCase("background")) {
						// parseHexColor expands "#rgb". An unparseable value throws
						// IllegalArgumentException up through getView.
						bg_color = parseHexColor(value);
					}

				}
			}
		}

		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setBackgroundColor(bg_color);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin[0], margin[1], margin[2], margin[3]);

		lineLayout.setLayoutParams(lp);
		lineLayout.setPadding(padding[0], padding[1], padding[2], padding[3]);
		lineLayout.setOrientation(LinearLayout.VERTICAL);
		// The same LayoutParams object is set on the view and passed to addView; the paragraph's
		// text view is added into this container afterwards.
		parentContainer.addView(lineLayout, lp);
		return lineLayout;
	}

	/**
	 * Adds the image to the parent and returns it; src and the href of a wrapping link are kept as
	 * tags for the click listener and loadImages.
	 */
	private ImageView buildImageView(Context context, Node n, OnClickListener listener, ViewGroup parentView) {

		Element e = (Element) n;
		String align = e.attr("align");
		// MATCH_PARENT and WRAP_CONTENT are used when the attributes are absent or cannot be read
		// as a plain or px number.
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;

		if (e.hasAttr("width")) {
			// Width and height are raw attribute numbers here, not screen-scaled; only their ratio
			// is used once both are positive.
			width = parseImageSize(e.attr("width"), width);
		}
		if (e.hasAttr("height")) {
			height = parseImageSize(e.attr("height"), height);
		}
		String src = e.attr("src");
		String href = "";
		if (n.parentNode().nodeName().equalsIgnoreCase("a"))
			href = n.parentNode().attr("href");

		String style = e.attr("style");
		String value;
		String key;

		// margin ,padding
		int padding[] = new int[4];
		int margin[] = new int[4];
		if (!TextUtils.isEmpty(style)) {
			String[] styles = style.split(";");
			for (String string : styles) {

				if (!TextUtils.isEmpty(string.trim())) {
					String[] pairs = string.split(":");
					if (pairs.length == 2) {
						key = pairs[0].toLowerCase().trim();
						value = pairs[1].toLowerCase().trim();
						if (key.equalsIgnoreCase("padding")) {
							padding = parseBoxValues(value);
						} else if (key.equalsIgnoreCase("margin")) {
							margin = parseBoxValues(value);
							// A margin declaration adds a further screen-scaled 20px to the left
							// and right margins.
							int pading_begin = scaleDimension(LayoutUnit.TYPE_PX,
									parseDimensionValue("20px"));
							margin[0] += pading_begin;
							margin[2] += pading_begin;
						}
					}
				}
			}
		}

		// 按屏幕宽度等比缩放图片
		if (width > 0 && height > 0) {
			// Example: width 300, height 200 gives ratio 1.5; on a 1080-wide screen with no
			// margins the image becomes 1080 by 720. If either size is missing, MATCH_PARENT or
			// WRAP_CONTENT stays as set.
			float ratio = (float) width / height;
			width = SystemUtils.getScreenWidth() - margin[0] - margin[2];
			height = (int) Math.ceil(width / ratio);
		}
		if (!TextUtils.isEmpty(src)) {
			// The thumbnail query is appended as is, after any query string the URL already has.
			src = src + "?imageMogr2/thumbnail/600x";
		}

		RecyclingImageView iv = new RecyclingImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setTag(R.id.image_view_href, href);
		iv.setTag(R.id.image_view_src_url, src);
		iv.setOnClickListener(listener);
		iv.setPadding(padding[0], padding[1], padding[2], padding[3]);
		// Loading starts right away; the URL with the appended query is also kept in the tag that
		// loadImages reads.
		ImageLoader.getInstance().displayImage(src, iv, ImageOptionsProvider.getInstance().getDisplayOptions());

		LayoutParams lp = new LayoutParams(width, height);
		lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
		iv.setLayoutParams(lp);
		iv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		// Any align value other than left or right, including none, centers the image.
		if (align.equalsIgnoreCase("center")) {
			lp.gravity = Gravity.CENTER;
		} else if (align.equalsIgnoreCase("left")) {
			lp.gravity = Gravity.LEFT;
		} else if (align.equalsIgnoreCase("right")) {
			lp.gravity = Gravity.RIGHT;
		} else {
			lp.gravity = Gravity.CENTER;
		}
		parentView.addView(iv, lp);
		return iv;
	}

	/**
	 * Keeps any positive value, and "0" as written; negatives and unreadable values use the
	 * fallback. Example: "-5px" parses to -5, is not all digits, so the fallback wins.
	 */
	private static int parseImageSize(String value, int fallback) {
		int v = parseDimensionValue(value);
		return (v > 0 || value.matches("\\d+")) ? v : fallback;
	}

	private TextView createTextView(Context context, String pText, String style, String className,
			OnClickListener listener, OnLongClickListener longListener, ViewGroup parentView) {
		int font_size = 0;
		// Default text color is black with its alpha byte at 0x80, about half opacity.
		int font_color = Color.parseColor("#80000000");
		String href = "";
		String value;
		String key;

		// margin ,padding
		int padding[] = new int[4];
		int margin[] = new int[4];
		if (!TextUtils.isEmpty(style)) {
			String[] styles = style.split(";");
			for (String string : styles) {
				// As in buildBlockContainer, the first segment that is not one key:value pair ends
				// parsing.
				String[] pairs = string.split(":");
				if (pairs.length != 2) {
					break;
				}
				key = pairs[0].toLowerCase().trim();
				value = pairs[1].toLowerCase().trim();
				if (key.equalsIgnoreCase("padding")) {
					padding = parseBoxValues(value);
				} else if (key.equalsIgnoreCase("margin")) {
					margin = parseBoxValues(value);
					// Left and right margins get an extra screen-scaled 10px whenever a margin
					// declaration is present.
					int margin_begin = scaleDimension(LayoutUnit.TYPE_PX,
							parseDimensionValue("10px"));
					margin[0] += margin_begin;
					margin[2] += margin_begin;
				}
				if (!key.equalsIgnoreCase("font-weight") && !key.equalsIgnoreCase("font-family")) {
					if (key.equalsIgnoreCase("font-size")) {
						// 字号按class取固定尺寸，不使用样式中的值
						if (className.equals(CLASS_TEXT_CONTENT)) {
							// The font-size value itself is ignored; its presence alone selects
							// the dimension, and without a font-size declaration the TextView
							// default is kept.
							font_size = AppContext.getContext().getResources()
									.getDimensionPixelSize(R.dimen.content_normal_size);
						} else if (className.contentEquals(CLASS_TEXT_QUOTE_NAME)) {
							font_size = AppContext.getContext().getResources()
									.getDimensionPixelSize(R.dimen.content_small_size);
						} else if (className.contentEquals(CLASS_TEXT_QUOTE_CONTENT)) {
							font_size = AppContext.getContext().getResources()
									.getDimensionPixelSize(R.dimen.content_small_size);
						} else if (className.contentEquals(CLASS_TEACHER_INFO)) {
							font_size = AppContext.getContext().getResources()
									.getDimensionPixelSize(R.dimen.content_small_size);
						} else {
							font_size = AppContext.getContext().getResources()
									.getDimensionPixelSize(R.dimen.content_normal_size);
						}
						// The pixel dimension is turned back into sp, because setTextSize without
						// a unit argument reads sp.
						font_size = DensityUtil.pxToSp(font_size);
					} else if (key.equalsIgnoreCase("color")) {
						// An unparseable color throws IllegalArgumentException, which is not
						// caught on the way to getView.
						font_color = parseHexColor(value);
					}
				}
			}
		}

		TextView tv = new TextView(context);
		tv.setOnClickListener(listener);
		tv.setOnLongClickListener(longListener);
		// href is always empty here, so text views carry an empty tag.
		tv.setTag(href);
		tv.setText(pText);
		if (font_size > 0) {
			tv.setTextSize(font_size);
		}
		tv.setTextColor(font_color);
		// Adds 3 pixels of extra space per line, leaving the spacing multiplier at 1.
		tv.setLineSpacing(3.0f, 1.0f);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
		tv.setLayoutParams(lp);
		if (context != null) {
			tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		tv.setPadding(padding[0], padding[1], padding[2], padding[3]);
		parentView.addView(tv, lp);
		return tv;
	}
}
