/*
 * Holds one purchasable item as strings for price, quantity, title, description and thumbnail, and
 * is serializable so it can be stored or passed whole.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class Item implements Serializable {
    private static final long serialVersionUID = 957777289913581266L;
    /**
     * price : 129
     * quantity : 1
     * ttl : Tree House学习卡 - at setting 3
     * desc : 在Caterpillar课程开课前，我们邀请了各组3-4岁英文口语能力不等的孩子参与体验课。这次的体验课选用了简单的小故事绘本作为课程内容，通过与绘本相关的旋律及
     */

    public String price;
    public String quantity;
    public String ttl;
    public String desc;
    public String thmb;
}
