/*
 * Outlines an interactive lesson detail response: code and data are private and this class offers
 * no getters, Data and Target declare no fields, and Dialog holds two strings named cn and en.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/*-
Desc: 互动课程
*/

public class InteractLessonDetailTemplete implements Serializable {

    private static final long serialVersionUID = -3122112604682566160L;

    /**
     * code : 0
     * data : {}
     */

    private int code;
    private Data data;


    public class Data implements Serializable {

        private static final long serialVersionUID = 536986777017826774L;
    }

    public class Target implements Serializable {
        private static final long serialVersionUID = 6229158670475459106L;
    }

    public class Dialog implements Serializable {
        public String cn;
        public String en;
    }
}
