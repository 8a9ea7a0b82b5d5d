/*
 * Serializable model of a reply with a code and a Data object holding header and footer text,
 * lessons and units. Lesson offers status checks that compare the status string, ignoring case,
 * against fixed words, and each returns false for a null or empty status. Lesson also has checks
 * for a non-empty icon and titles. Units nests a Curcourse and a list of Courses, and Courses
 * declares no fields.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyIntiationTemplete implements Serializable {

  private static final long serialVersionUID = 4852183517730827606L;

  public int code;

  public Data data;

  public static class Data implements Serializable {

    private static final long serialVersionUID = 7335835443067945705L;
    public String _id;
    public String header;
    public String footer;

    public ArrayList<Lesson> lessons;

    public ArrayList<Units> units;

    public boolean hasLesson() {
      return !CollectionUtils.isEmpty(lessons);
    }
  }

  public static class Lesson implements Serializable {

    private static final long serialVersionUID = 2755147040813553878L;
    public String _id;
    public String pic;
    public String cttl;
    public String ttl;
    public String status;
    public String tgt;
    public String surl;
    public String burl;
    public String index;

    public boolean hasIcon() {
      return !TextUtils.isEmpty(pic);
    }

    /**
     * At most one of isUnPay, isLocked and isDone can be true for a lesson, because each compares
     * the same status string with a different word. Any other status makes all three false.
     */
    public boolean isUnPay() {
      if (!TextUtils.isEmpty(status)) {
        return status.equalsIgnoreCase("rmb");
      }
      return false;
    }

    public boolean isLocked() {
      if (!TextUtils.isEmpty(status)) {
        return status.equalsIgnoreCase("lock");
      }
      return false;
    }

    public boolean isDone() {
      if (!TextUtils.isEmpty(status)) {
        return status.equalsIgnoreCase("done");
      }
      return false;
    }

    public boolean hasTtl() {
      return !TextUtils.isEmpty(ttl);
    }

    public boolean hasCTtl() {
      return !TextUtils.isEmpty(cttl);
    }
  }

  public static class Units implements Serializable {

    private static final long serialVersionUID = -7655771928919973178L;
    //group 主键
    public String _id;

    public int unit;
    public String title;
    public String ctitle;
    public String icon;
    public String intro;
    public String status;
    public String typ;
    public String discuss;

    /**
     * Because it is transient, Java serialization skips it and it reads back as false. Gson also
     * skips transient fields by default.
     */
    public transient boolean relay;

    public int coursecount;

    public Curcourse curcourse;

    public ArrayList<Courses> courses;
  }

  public static class Courses implements Serializable {

    private static final long serialVersionUID = 542882690910722517L;

  }

  public static class Curcourse implements Serializable {

    private static final long serialVersionUID = 9169043915890517586L;
    public int index;
    public String _id;
    public String status;
  }

}
