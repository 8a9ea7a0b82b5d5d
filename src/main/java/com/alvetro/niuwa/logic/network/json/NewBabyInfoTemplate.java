/*
 * Groups two baby-info request bodies. PatchBabyInfoTemplate carries an _id for an existing
 * record, and PutBabyInfoTemplate has the same fields without it.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class NewBabyInfoTemplate implements Serializable {

    public static class PatchBabyInfoTemplate implements Serializable {
        public String nick;
        public String gender;
        public long bd;
        public String _id;
        public String ava;

        /**
         * The parameter order is _id, nick, bd, ava, gender, which differs from the field order.
         * Several arguments are Strings, so a swapped order compiles without error.
         */
        public PatchBabyInfoTemplate(String _id, String nick, long bd, String ava, String gender) {
            this.nick = nick;
            this.bd = bd;
            this._id = _id;
            this.ava = ava;
            this.gender = gender;
        }
    }

    public static class PutBabyInfoTemplate implements Serializable {
        public String nick;
        public String gender;
        public long bd;
        public String ava;

        public PutBabyInfoTemplate(String nick, long bd, String ava, String gender) {
            this.nick = nick;
            this.bd = bd;
            this.ava = ava;
            this.gender = gender;
        }
    }
}
