/*
 * Public fields with no logic. The fixed serialVersionUID keeps serialized copies readable as long
 * as the field names and types stay the same.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * One age band of a course category: its title, the channel that lists its courses and whether
 * it is the selected band.
 */
public class Age implements Serializable {

    private static final long serialVersionUID = 4629381806117284523L;
    public int minage;
    public int maxage;
    public String ttl;
    public String thmb;
    public String channel;
    public boolean sel;
}
