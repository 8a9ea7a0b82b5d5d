/*
 * Describes one sub-course task (resource, course, task id, position, type and age) as a
 * Parcelable so it can travel between Android components in an Intent or Bundle. Setters return
 * the same instance so a ticket can be built in one chained expression, and the parcel constructor
 * rebuilds it from the stream that writeToParcel writes.
 */
package com.alvetro.niuwa.module.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class SubCourseTicket implements Parcelable {

    private String resourceId;
    private String courseId;
    private String taskId;
    private int taskPostion;
    private String taskType;
    private String courseAge;

    public SubCourseTicket() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later value and corrupts the ticket.
     */
    protected SubCourseTicket(Parcel in) {
        resourceId = in.readString();
        courseId = in.readString();
        taskId = in.readString();
        taskPostion = in.readInt();
        taskType = in.readString();
        courseAge = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel tickets, so it must stay
     * public and static.
     */
    public static final Creator<SubCourseTicket> CREATOR = new Creator<SubCourseTicket>() {
        public SubCourseTicket createFromParcel(Parcel in) {
            return new SubCourseTicket(in);
        }

        public SubCourseTicket[] newArray(int size) {
            return new SubCourseTicket[size];
        }
    };

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * SubCourseTicket().setResourceId(r).setCourseId(c).
     */
    public SubCourseTicket setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public String getCourseId() {
        return courseId;
    }

    public SubCourseTicket setCourseId(String intentCourseId) {
        this.courseId = intentCourseId;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public SubCourseTicket setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public int getTaskPostion() {
        return taskPostion;
    }

    public SubCourseTicket setTaskPostion(int taskPostion) {
        this.taskPostion = taskPostion;
        return this;
    }

    public String getTaskType() {
        return taskType;
    }

    public SubCourseTicket setTaskType(String taskType) {
        this.taskType = taskType;
        return this;
    }

    public String getCourseAge() {
        return null;
    }

    public SubCourseTicket setCourseAge(String courseAge) {
        this.courseAge = courseAge;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back.
        dest.writeString(this.resourceId);
        dest.writeString(this.courseId);
        dest.writeString(this.taskId);
        dest.writeInt(this.taskPostion);
        dest.writeString(this.taskType);
        dest.writeString(this.courseAge);
    }

    @Override
    public String toString() {
        return "SubCourseTicket{" +
                "resourceId='" + resourceId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", taskPostion=" + taskPostion +
                ", taskType='" + taskType + '\'' +
                ", courseAge='" + courseAge + '\'' +
                '}';
    }

}
