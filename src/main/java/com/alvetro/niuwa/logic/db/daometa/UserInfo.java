package com.alvetro.niuwa.logic.db.daometa;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * 存储用户表数据。
 *
 */
public class UserInfo {

    // 用户uid
    // 用户ID号
    private String uid;
    // 用户注册成功的昵称
    private String nick;
    private String accessToken;
    private String jToken;
    // 头像
    private String ava;
    // 用户类型(家长&老师)
    private String typ;
    // tts 开关
    private String tts;


    private String uValue;
    // 新手用户指引
    private Boolean isNew;
    // 用户段位
    private String segp;
    // 用户类型(普通&钻石用户)
    private String segType;
    // 所居城市
    private String city;
    // 用户描述
    private String desc;
    // 背景图片
    private String bg;
    // 选择兴趣标签
    private String tagStrs;
    /**
     * Boolean and Long fields hold null when never set; unboxing a getter result, for example in
     * if (getIsNew()), throws NullPointerException.
     */
    private Boolean keyGrpTask;
    // 绑定妞娃卡号id
    private String guaId;
    // 绑定手机号
    private String mobile;

    // 帖子数量
    private Long forumThread;
    // 留言数量
    private Long forumReply;
    // 精华帖子
    private Long forumSel;
    // 收藏数量
    private Long forumFav;


    // 直播课是否完成过
    private Boolean forumDone;
    // 最近的登录
    // 当前用户会员---cts
    private String cts;
    // 会员时间---status
    private String memberShipStatus;
    // 扭蛋币---duets
    private String memberShipDuets;

    /**
     * Transient, so neither is part of the entity's saved state. Both are set only through
     * setDaoSession; while null, delete, update, refresh and the first access to babies or groups
     * throw DaoException.
     */
    private transient DaoSession daoSession;
    private transient UserInfoDao userInfoDao;

    // to-many relations, loaded lazily from the session
    private List<BabyInfo> babies;
    private List<GroupInfo> groups;

    /**
     * Leaves the DAO session unset, so the new object is detached until setDaoSession is called.
     */
    public UserInfo() {
    }

    /**
     * Only uid is set; every other field stays null.
     */
    public UserInfo(String UID) {
        this.uid = UID;
    }

    /**
     * Also leaves the session unset; an entity built here stays detached until setDaoSession runs,
     * even if its uid matches a stored row.
     */
    public UserInfo(String UID, String NICK, String ACCESS_TOKEN, String J_TOKEN, String AVA, String TYP, String TTS, String U, Boolean IS_NEW, String SEGP, String SEGTYPE, String CITY, String DESC, String BG, String TAG_STRS, Boolean KEY_GRPTASK, String GUAID, String MOBILE, Long FORUM_THREAD, Long FORUM_REPLY, Long FORUM_SEL, Long FORUM_FAV, Boolean FORUM_DONE, String CTS, String MEMBER_SHIP_STATUS, String MEMBER_SHIP_DUETS) {
        this.uid = UID;
        this.nick = NICK;
        this.accessToken = ACCESS_TOKEN;
        this.jToken = J_TOKEN;
        this.ava = AVA;
        this.typ = TYP;
        this.tts = TTS;
        this.uValue = U;
        this.isNew = IS_NEW;
        this.segp = SEGP;
        this.segType = SEGTYPE;
        this.city = CITY;
        this.desc = DESC;
        this.bg = BG;
        this.tagStrs = TAG_STRS;
        this.keyGrpTask = KEY_GRPTASK;
        this.guaId = GUAID;
        this.mobile = MOBILE;
        this.forumThread = FORUM_THREAD;
        this.forumReply = FORUM_REPLY;
        this.forumSel = FORUM_SEL;
        this.forumFav = FORUM_FAV;
        this.forumDone = FORUM_DONE;
        this.cts = CTS;
        this.memberShipStatus = MEMBER_SHIP_STATUS;
        this.memberShipDuets = MEMBER_SHIP_DUETS;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: the DAO is cleared together with the session, so later
        // calls fail fast instead of using a stale DAO.
        userInfoDao = daoSession != null ? daoSession.getUserInfoDao() : null;
    }

    /**
     * 用户uid
     * 用户ID号
     */
    public String getUid() {
        return uid;
    }

    /**
     * 用户uid
     * 用户ID号
     */
    public void setUid(String UID) {
        this.uid = UID;
    }

    /**
     * 用户注册成功的昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 用户注册成功的昵称
     */
    public void setNick(String NICK) {
        this.nick = NICK;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String ACCESS_TOKEN) {
        this.accessToken = ACCESS_TOKEN;
    }

    public String getJToken() {
        return jToken;
    }

    public void setJToken(String J_TOKEN) {
        this.jToken = J_TOKEN;
    }

    /**
     * 头像
     */
    public String getAva() {
        return ava;
    }

    /**
     * 头像
     */
    public void setAva(String AVA) {
        this.ava = AVA;
    }

    /**
     * 用户类型(家长&老师)
     */
    public String getTyp() {
        return typ;
    }

    /**
     * 用户类型(家长&老师)
     */
    public void setTyp(String TYP) {
        this.typ = TYP;
    }

    /**
     * tts 开关
     */
    public String getTts() {
        return tts;
    }

    /**
     * tts 开关
     */
    public void setTts(String TTS) {
        this.tts = TTS;
    }

    public String getUValue() {
        return uValue;
    }

    public void setUValue(String U) {
        this.uValue = U;
    }

    /**
     * 新手用户指引
     */
    public Boolean getIsNew() {
        return isNew;
    }

    /**
     * 新手用户指引
     */
    public void setIsNew(Boolean IS_NEW) {
        this.isNew = IS_NEW;
    }

    /**
     * 用户段位
     */
    public String getSegp() {
        return segp;
    }

    /**
     * 用户段位
     */
    public void setSegp(String SEGP) {
        this.segp = SEGP;
    }

    /**
     * 用户类型(普通&钻石用户)
     */
    public String getSegType() {
        return segType;
    }

    /**
     * 用户类型(普通&钻石用户)
     */
    public void setSegType(String SEGTYPE) {
        this.segType = SEGTYPE;
    }

    /**
     * 所居城市
     */
    public String getCity() {
        return city;
    }

    /**
     * 所居城市
     */
    public void setCity(String CITY) {
        this.city = CITY;
    }

    /**
     * 用户描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 用户描述
     */
    public void setDesc(String DESC) {
        this.desc = DESC;
    }

    /**
     * 背景图片
     */
    public String getBg() {
        return bg;
    }

    /**
     * 背景图片
     */
    public void setBg(String BG) {
        this.bg = BG;
    }

    /**
     * 选择兴趣标签
     */
    public String getTagStrs() {
        return tagStrs;
    }

    /**
     * 选择兴趣标签
     */
    public void setTagStrs(String TAG_STRS) {
        this.tagStrs = TAG_STRS;
    }

    public Boolean getKeyGrpTask() {
        return keyGrpTask;
    }

    public void setKeyGrpTask(Boolean KEY_GRPTASK) {
        this.keyGrpTask = KEY_GRPTASK;
    }

    /**
     * 绑定妞娃卡号id
     */
    public String getGuaId() {
        return guaId;
    }

    /**
     * 绑定妞娃卡号id
     */
    public void setGuaId(String GUAID) {
        this.guaId = GUAID;
    }

    /**
     * 绑定手机号
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * 绑定手机号
     */
    public void setMobile(String MOBILE) {
        this.mobile = MOBILE;
    }

    /**
     * 帖子数量
     */
    public Long getForumThread() {
        return forumThread;
    }

    /**
     * 帖子数量
     */
    public void setForumThread(Long FORUM_THREAD) {
        this.forumThread = FORUM_THREAD;
    }

    /**
     * 留言数量
     */
    public Long getForumReply() {
        return forumReply;
    }

    /**
     * 留言数量
     */
    public void setForumReply(Long FORUM_REPLY) {
        this.forumReply = FORUM_REPLY;
    }

    /**
     * 精华帖子
     */
    public Long getForumSel() {
        return forumSel;
    }

    /**
     * 精华帖子
     */
    public void setForumSel(Long FORUM_SEL) {
        this.forumSel = FORUM_SEL;
    }

    /**
     * 收藏数量
     */
    public Long getForumFav() {
        return forumFav;
    }

    /**
     * 收藏数量
     */
    public void setForumFav(Long FORUM_FAV) {
        this.forumFav = FORUM_FAV;
    }

    /**
     * 直播课是否完成过
     */
    public Boolean getForumDone() {
        return forumDone;
    }

    /**
     * 直播课是否完成过
     */
    public void setForumDone(Boolean FORUM_DONE) {
        this.forumDone = FORUM_DONE;
    }

    /**
     * 最近的登录
     * 当前用户会员---cts
     */
    public String getCts() {
        return cts;
    }

    /**
     * 最近的登录
     * 当前用户会员---cts
     */
    public void setCts(String CTS) {
        this.cts = CTS;
    }

    /**
     * 会员时间---status
     */
    public String getMemberShipStatus() {
        return memberShipStatus;
    }

    /**
     * 会员时间---status
     */
    public void setMemberShipStatus(String MEMBER_SHIP_STATUS) {
        this.memberShipStatus = MEMBER_SHIP_STATUS;
    }

    /**
     * 扭蛋币---duets
     */
    public String getMemberShipDuets() {
        return memberShipDuets;
    }

    /**
     * 扭蛋币---duets
     */
    public void setMemberShipDuets(String MEMBER_SHIP_DUETS) {
        this.memberShipDuets = MEMBER_SHIP_DUETS;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<BabyInfo> getBabies() {
        // Loads once, then serves the cached list until resetBabies. The query runs outside the
        // lock, so two threads may both query; only the first result is stored, and every caller
        // gets that same list.
        if (babies == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BabyInfoDao targetDao = daoSession.getBabyInfoDao();
            // The query uses uid as it is now; changing uid afterwards does not reload the list
            // until resetBabies is called.
            List<BabyInfo> userToBabiesNew = targetDao.queryByUser(uid);
            synchronized (this) {
                if(babies == null) {
                    babies = userToBabiesNew;
                }
            }
        }
        // Callers share this one list instance until a reset, so edits made through it are seen by
        // every holder of it.
        return babies;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBabies() {
        // Synchronized on this, like the store in getBabies, so a reset cannot interleave with the
        // null check and assignment there.
        babies = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GroupInfo> getGroups() {
        // Same lazy, once-only load as getBabies, keyed on uid and cleared by resetGroups.
        if (groups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupInfoDao targetDao = daoSession.getGroupInfoDao();
            List<GroupInfo> userToGroupsNew = targetDao.queryByUser(uid);
            synchronized (this) {
                if(groups == null) {
                    groups = userToGroupsNew;
                }
            }
        }
        return groups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGroups() {
        groups = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checks userInfoDao rather than daoSession; setDaoSession always sets or clears both
        // together, so either one shows whether the entity is attached.
        if (userInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        userInfoDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (userInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        userInfoDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (userInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        userInfoDao.refresh(this);
    }

}
