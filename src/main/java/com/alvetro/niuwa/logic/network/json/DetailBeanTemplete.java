/*
 * Holds a serializable section result with its id, a url, and two integer scores, score and
 * realscore.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * Details Templates
 */
public class DetailBeanTemplete implements Serializable {

    private static final long serialVersionUID = -2391790538905916856L;
    public String sectionid;
    public String url;
    public int score;
    public int realscore;
}
