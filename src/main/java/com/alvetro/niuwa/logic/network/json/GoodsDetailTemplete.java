/*
 * Models a goods detail response: a code and data holding teacher, intro, head, target and assist
 * parts, plus an item id and the amount to pay. Target groups the optional learning sections
 * (alphabet, poster, dialog, song, sentence and words), and each section pairs a title with a list
 * of entries. Every type except Assist is a non-static inner class, so each instance needs an
 * enclosing GoodsDetailTemplete and keeps a reference to it, and that reference is serialized
 * along with it. Check for a section in two steps: the Target has* method for null, then the
 * section's own hasData for entries.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailTemplete implements Serializable {

    private static final long serialVersionUID = -244338766226884027L;
    public int code;
    public Data data;
    /**
     * Because Data is an inner class, code outside this file can only create it through an
     * existing GoodsDetailTemplete instance.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = 1979869938688961221L;
        public Teacher teacher;
        public Intro intro;
        public Head head;
        public Target target;
        public Assist assist;

        public String itemid;
        /**
         * Stored as a string, not a number.
         */
        public String shouldpay;
    }
    /**
     * The only nested type here that is static, and it has no serialVersionUID.
     */
    public static class  Assist implements Serializable {
        public String buybutton;
        public String assistbutton;

    }

    public class Head implements Serializable
    {
        private static final long serialVersionUID = -5660353085392534228L;

        public String oriprice;
        public String price;
        public String icon;
        public String ttl;
        public String cttl;
        public String desc;
        public String iconttl;
        public String doneusers;

    }

    public class Intro implements Serializable {

        private static final long serialVersionUID = 6493077146816919500L;

        public String video;
        public String image;
        /**
         * Has no initializer, so it is null when it is not set.
         */
        public ArrayList<String> pictures;

    }

    public class Teacher implements Serializable {

        private static final long serialVersionUID = 2635974439492885836L;

        public String nick;
        public String ava;
        public String desc;
        public String sub_head;

    }

    public class BaseBean implements Serializable {

        private static final long serialVersionUID = -2147707179288618375L;

        /**
         * cn : 我是女孩
         * en: I am a girl
         */

        public String cn;
        public String en;

    }

    public class DialogData implements Serializable {

        private static final long serialVersionUID = 6248893252171113042L;

        /**
         * askcn : 你准备好了吗？
         * asken : Are you ready？
         * anscn : 我准备好了
         * ansen : I am ready!
         */

        public String askcn;
        public String asken;
        public String anscn;
        public String ansen;

    }

    public class Dialog implements Serializable {

        private static final long serialVersionUID = -7911083419700067131L;

        public String ttl;

        /**
         * Each entry pairs a question and an answer, in Chinese and English.
         */
        public ArrayList<DialogData> data;

        public boolean hasData() {
            // Returns the negation of CollectionUtils.isEmpty(data), so it is true only when that
            // utility considers the list non-empty.
            return CollectionUtils.isEmpty(data) ? false : true;
        }
    }

    public class PosterData implements Serializable {

        private static final long serialVersionUID = -1157365081779446532L;

        public String url;
        /**
         * A float, unlike the other numeric values in this model, which are strings.
         */
        public float scale;


    }

    public class Poster implements Serializable {

        private static final long serialVersionUID = -1070075453585244392L;

        public String ttl;
        public ArrayList<PosterData> data;

        public boolean hasData() {
            // Same check as Dialog.hasData, applied to the poster list.
            return CollectionUtils.isEmpty(data) ? false : true;
        }
    }

    public class Alphabet implements Serializable {

        private static final long serialVersionUID = 4938843312867824382L;

        public String ttl;
        public ArrayList<String> data;

        public boolean hasData() {
            // Same check, applied to the list of strings.
            return CollectionUtils.isEmpty(data) ? false : true;
        }
    }

    public class Song implements Serializable {

        private static final long serialVersionUID = -984090679243244190L;

        /**
         * ttl : 歌曲
         * data : [{"cn":"大象","en":"Elephant"},{"cn":"小象","en":"Little Elephant"}]
         */

        public String ttl;
        /**
         * Entries are Chinese and English pairs of type BaseBean.
         */
        public ArrayList<BaseBean> data;

        public boolean hasData() {
            return CollectionUtils.isEmpty(data) ? false : true;
        }
    }


    public class Sentence implements Serializable
    {

        private static final long serialVersionUID = 2512040221448806665L;
        /**
         * ttl : 句子
         * data : [{"cn":"我是女孩","en":"I am a girl"},{"cn":"我是男孩","en":"I am a boy"}]
         */

        public String ttl;
        /**
         * Shares the BaseBean pair type with Song.
         */
        public ArrayList<BaseBean> data;

        public boolean hasData() {
            return CollectionUtils.isEmpty(data) ? false : true;
        }
    }


    public class Word implements Serializable {

        private static final long serialVersionUID = 7213020504003044363L;

        public String ttl;
        public ArrayList<WordData> data;

        public boolean hasData() {
            // Same emptiness check, applied to the word entries.
            return CollectionUtils.isEmpty(data) ? false : true;
        }


    }

    public class WordData implements Serializable {

        private static final long serialVersionUID = -9026543820412541858L;

        /**
         * cn : 我是女孩
         * en : I am a girl
         * url : 123
         */

        public String cn;
        public String en;
        /**
         * Unlike BaseBean, each word carries a url as well.
         */
        public String url;


    }

    public class Target implements Serializable {

        private static final long serialVersionUID = 3174182013463485009L;

        public Alphabet alphabet;
        public Poster poster;
        public Dialog dialog;
        public Song song;
        public Sentence sentence;
        /**
         * The field is named words, but its type is Word.
         */
        public Word words;


        /**
         * Checks only that the section exists; an empty list still returns true here, so use
         * Alphabet.hasData for content.
         */
        public boolean hasApphabet() {
            return (null != alphabet);
        }

        public boolean hasDialog() {
            // Checks only for null; see Dialog.hasData for entries.
            return (null != dialog);
        }

        public boolean hasSong() {
            // Checks only for null; see Song.hasData for entries.
            return (null != song);
        }

        public boolean hasWords() {
            // Reads the words field; entries are checked by Word.hasData.
            return (null != words);
        }

        public boolean hasPoster() {
            // Checks only for null; see Poster.hasData for entries.
            return (null != poster);
        }

        public boolean hasSentence() {
            // Checks only for null; see Sentence.hasData for entries.
            return (null !=sentence);
        }

    }
}
