/*
 * Builds the request body for a new forum post or a reply: each factory fills a res part with the
 * content and a meta part with the board or parent id and the tags. The content is a list of
 * section parts in a fixed order: text first, then an image if one was given, then audio if one
 * was given. Each section constructor rewrites its url by type, so the sections have to be built
 * through those constructors.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ForumCreatorTemplate implements Serializable {
    public ForumResPart res;
    public ForumMetaPart meta;

    /**
     * Passes null as the quote id, and the eight-argument res constructor ignores it, so a new
     * post never gets a ref. The board id goes into meta.boid, and the tag list is stored as
     * passed, which may be null.
     */
    public static ForumCreatorTemplate generatePost(String title, String text, String img, String audio, int bordId, int width, int height, int audioLen, ArrayList<TagPart> arrayList) {
        ForumCreatorTemplate creatorTemplate = new ForumCreatorTemplate();
        creatorTemplate.res = new ForumResPart(null, title, text, img, audio, width, height, audioLen);
        creatorTemplate.meta = new ForumMetaPart(bordId);
        // Replaces the default empty tag list with the caller's list reference.
        creatorTemplate.meta.setTag(arrayList);
        return creatorTemplate;
    }

    /**
     * The meta is keyed by the parent post id, with boid left at 0. A ref is added only when
     * quoteId is non-empty.
     */
    public static ForumCreatorTemplate generateReply(String parentPostId, String quoteId, String text, String img, String audio, int width, int height, int audioLen) {
        ForumCreatorTemplate creatorTemplate = new ForumCreatorTemplate();
        creatorTemplate.res = new ForumResPart(quoteId, text, img, audio, width, height, audioLen);
        creatorTemplate.meta = new ForumMetaPart(parentPostId);
        // Sets tags to null in place of the empty list that the field starts with.
        creatorTemplate.meta.setTag(null);
        return creatorTemplate;
    }

    public static class ForumSctPart implements Serializable {
        private static final String URL_PRE = "JLImage://";
        public static final String TYPE_IMG = "img-over";
        public static final String TYPE_AUDIO = "audio-content";
        public static final String TYPE_TEXT = "text-content";
        public String typ;
        public String data;
        public String url;

        public int w;
        public int h;

        public ForumSctPart(String typ, String data, String url, int w, int h) {
            this.typ = typ;
            this.data = data;
            this.w = w;
            this.h = h;
            // only image urls without the http:// prefix are turned into an image link
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                String s = "http://" + url;
                this.url = URL_PRE + s;
            } else {
                this.url = "";
            }
        }

        public ForumSctPart(String typ, String data, String url) {
            this.typ = typ;
            this.data = data;
            // Same url rule as the constructor above, but w and h stay at 0.
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                String s = "http://" + url;
                this.url = URL_PRE + s;
            } else {
                this.url = "";
            }
        }

        public ForumSctPart(String typ, String data, String url, int w, int h, int audioLen) {
            this.typ = typ;
            this.data = data;
            this.w = w;
            this.h = h;
            if (this.typ.equals(TYPE_IMG) && !url.startsWith("http://")) {
                String s = "http://" + url;
                this.url = URL_PRE + s;
            } else if (typ.equals(TYPE_AUDIO)) {
                this.url = url;
                this.data = audioLen+"";
            } else {
                this.url = "";
            }
        }
    }

    public static class ForumContentPart implements Serializable {
        public ArrayList<ForumSctPart> sct = new ArrayList<>();
        /**
         * Always set to 0 by both constructors.
         */
        public int typ;

        public ForumContentPart(String text, String img, int w, int h) {
            typ = 0;
            // The text section is always added, even when text is empty or null, and it carries
            // the image size too.
            sct.add(new ForumSctPart(ForumSctPart.TYPE_TEXT, text, "", w, h));
            if (!TextUtils.isEmpty(img)) {
                sct.add(new ForumSctPart(ForumSctPart.TYPE_IMG, img, img, w, h));
            }
        }

        public ForumContentPart(String text, String img, String audio, int w, int h, int audioLen) {
            typ = 0;
            // The text section uses the three-argument constructor, so its w and h stay at 0 here.
            sct.add(new ForumSctPart(ForumSctPart.TYPE_TEXT, text, ""));
            if (!TextUtils.isEmpty(img)) {
                // TextUtils.isEmpty treats null and "" alike, so an image section is added only
                // when there is a real path.
                sct.add(new ForumSctPart(ForumSctPart.TYPE_IMG, img, img, w , h, audioLen));
            }
            if (!TextUtils.isEmpty(audio)) {
                // The audio section's data is the length as a string, for example "12", and its
                // url is the audio path, unchanged.
                sct.add(new ForumSctPart(ForumSctPart.TYPE_AUDIO, audioLen+"", audio, w , h, audioLen));
            }
        }
    }

    public static class ForumMetaPart implements Serializable {
        public int boid;
        public String rid;
        public ArrayList<TagPart> tags = new ArrayList<>();

        /**
         * Used for posts: only the board id is set, and rid stays null.
         */
        public ForumMetaPart(int id) {
            boid = id;
        }

        /**
         * Used for replies: rid holds the parent id, and boid is 0.
         */
        public ForumMetaPart(String id) {
            boid = 0;
            rid = id;
        }

        public void setTag(ArrayList<TagPart> list) {
            tags = list;
        }
    }

    public static class ForumRefPart implements Serializable {
        public String _id;

        public ForumRefPart(String id) {
            _id = id;
        }
    }

    public static class ForumResPart implements Serializable {
        public String ttl;
        public String thmb;
        public ForumContentPart content;
        public ForumRefPart ref;

        /**
         * Used for posts: the thumbnail is the raw image path, not the rewritten url, and ref
         * stays null.
         */
        public ForumResPart(String quoteId, String title, String text, String img, String audio, int w, int h, int audioLen) {
            ttl = title;
            thmb = img;
            content = new ForumContentPart(text, img, audio, w, h, audioLen);
        }

        /**
         * Used for replies: ttl and thmb stay null, and ref is built only for a non-empty quote
         * id.
         */
        public ForumResPart(String quoteId, String text, String img, String audio, int w, int h, int audioLen) {
            content = new ForumContentPart(text, img, audio, w, h, audioLen);
            if (!TextUtils.isEmpty(quoteId))
                ref = new ForumRefPart(quoteId);
        }
    }

    /**
     * One tag entry in a post's meta, identified by tagid only.
     */
    public static class TagPart implements Serializable {
        public int tagid;

    }


}
