/*
 * Progress record keyed by lid, bid and subtaskid, with a detail list that starts empty rather
 * than null.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressTemplete implements Serializable {

    private static final long serialVersionUID = 1834182240397010906L;

    public String lid;
    public String bid;
    public String subtaskid;
    public List<DetailBeanTemplete> detail = new ArrayList<>();
}
