/*
 * Describes one category row: its display name, an optional key for nested levels, and the JSON
 * node and attribute to read. It also holds the presenter and layout id used to show it, a layout
 * type, and a status with a second saved status that wrapStatus swaps with it. Equality and
 * hashing depend on showName alone, so in hash-based collections rows with the same name collapse
 * into one.
 */
package com.models.vod.datas;

import android.text.TextUtils;

import androidx.leanback.widget.Presenter;

public class VodKindEx implements IPresenterRow {
    /**
     * status defaults to 0 and oldSatus to 2, so the first wrapStatus call sets status to 2.
     */
    private int status;
    private int oldSatus = 2;
    private int contentLayoutType = 1;//使用layout的类型
    private int presenterLayoutId;
    //要显示的名字
    private String showName;
    // 如果有多级, 对应当前的key
    private String keyName;
    //需要解析的json字段(节点)
    private String jsonFieldName;
    //需要获取的属性名
    private String jsonFieldValue;
    /**
     * 在 列表中显示的 presenter
     */
    private Presenter presenter;

    public VodKindEx() {
    }

    /**
     * This constructor leaves keyName null and contentLayoutType at its default of 1.
     */
    public VodKindEx(String showName, String jsonFieldName, String jsonFieldValue, int status) {
        this.showName = showName;
        this.jsonFieldName = jsonFieldName;
        this.jsonFieldValue = jsonFieldValue;
        this.status = status;
    }

    public VodKindEx(String keyName, String showName, String jsonFieldName, String jsonFieldValue, int status, int contentLayoutType) {
        this.keyName = keyName;
        this.showName = showName;
        this.jsonFieldName = jsonFieldName;
        this.jsonFieldValue = jsonFieldValue;
        this.status = status;
        this.contentLayoutType = contentLayoutType;
    }

    public int getContentLayoutType() {
        return contentLayoutType;
    }

    public String getJsonFieldName() {
        return jsonFieldName;
    }

    public String getJsonFieldValue() {
        return jsonFieldValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getOldSatus() {
        return oldSatus;
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    public int getPresenterLayoutId() {
        return presenterLayoutId;
    }

    public String getShowName() {
        return showName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 获取刷新时是否需要刷新 背景
     */
    public boolean isRefreshBg() {
        // With the default type of 1 this returns false.
        return this.contentLayoutType == 2;
    }

    //    当前页面的类型, 显示不同的布局
    public void setContentLayoutType(int contentLayoutType) {
        this.contentLayoutType = contentLayoutType;
    }

    public void setJsonFieldName(String jsonFieldName) {
        this.jsonFieldName = jsonFieldName;
    }

    public void setJsonFieldValue(String jsonFieldValue) {
        this.jsonFieldValue = jsonFieldValue;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setOldSatus(int oldSatus) {
        this.oldSatus = oldSatus;
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public void setPresenterLayoutId(int presenterLayoutId) {
        this.presenterLayoutId = presenterLayoutId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Swaps the two values, so with status 1 and oldSatus 2 it gives status 2 and oldSatus 1; a
     * second call restores them.
     */
    public void wrapStatus() {
        int temp = oldSatus;
        oldSatus = status;
        status = temp;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or empty showName yields false for any VodKindEx; a non-VodKindEx argument falls
        // through to identity comparison.
        if (obj instanceof VodKindEx) {
            VodKindEx vodKind = (VodKindEx) obj;
            // 只要showName 一样就认为相等
            return !TextUtils.isEmpty(showName) && showName.equals(vodKind.showName);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // showName alone, as in equals
        return showName == null ? 0 : showName.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field except the presenter.
        return "VodKindEx{" +
                "status=" + status +
                ", oldSatus=" + oldSatus +
                ", contentLayoutType=" + contentLayoutType +
                ", presenterLayoutId=" + presenterLayoutId +
                ", showName='" + showName + '\'' +
                ", keyName='" + keyName + '\'' +
                ", jsonFieldName='" + jsonFieldName + '\'' +
                ", jsonFieldValue='" + jsonFieldValue + '\'' +
                '}';
    }
}
