/*
 * Wraps a list of course entrance responses in one serializable page object; the constructor
 * starts the list empty so callers can add to it at once.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * templates of Course Entrance Template Gallery
 */
public class CourseEntranceTempPage implements Serializable {

    private static final long serialVersionUID = 6788855736362703728L;
    public ArrayList<CourseEntranceTemplete> courseEntranceTempletes;

    // ------------------------------------------------------------------------------------

    public CourseEntranceTempPage() {
        courseEntranceTempletes = new ArrayList<>();
    }

}
