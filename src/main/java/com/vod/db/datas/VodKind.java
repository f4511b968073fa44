/*
 * Describes one category node from the content server, or a filter entry under it, and holds what
 * it adds to a content query: one field/value pair plus any group fields. restoreGroupParamsToCfg
 * copies those group fields into a QueryKeyHelper. Each node may hold child, area and language
 * lists of the same type, so the kinds form a tree. Identity rests on the name alone, with null
 * read as empty, so equals and hashCode agree for sets and maps. The transient presenter is set by
 * whatever row code displays the kind.
 */
package com.vod.db.datas;

import androidx.leanback.widget.Presenter;

import app.query.QueryKeyHelper;

import com.models.vod.datas.IPresenterRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One kind (category) of the content server, or a filter entry under it.
 * JSON: {"name":"电影","uiName":"电影","typeId":"1","jsonFieldName":"type_id","jsonFieldValue":"1",
 * "noWithChild":false,"groupParams":{"vod_language":"粤语"},"children":[kind...],"area":[kind...],"lang":[kind...]}.
 * name is its identity: two kinds with the same name are equal.
 */
public class VodKind implements IPresenterRow {
    private String name;
    private String uiName;
    private String typeId;
    // 0 selected, 2 not selected (the presenters colour by it)
    private int status;
    // 1 default layout, 2 movies, 3 variety shows, 4 live
    private int contentLayoutType = 1;
    // the field and value that this kind adds to a content query
    private String jsonFieldName;
    private String jsonFieldValue;
    // a kind whose own field gives way to its children's
    private boolean noWithChild;
    // further query fields that come with this kind
    private Map<String, String> groupParams;
    private List<VodKind> children;
    private List<VodKind> area;
    private List<VodKind> lang;
    private transient Presenter presenter;

    public VodKind() {
    }

    /**
     * A null name becomes "", so two kinds with no name are equal and hash alike.
     */
    public String getName() { return name == null ? "" : name; }

    public void setName(String name) { this.name = name; }

    /**
     * A null or empty uiName falls back to the name; for example, uiName "" with name "A" gives
     * "A".
     */
    public String getUiName() { return uiName == null || uiName.isEmpty() ? getName() : uiName; }

    public void setUiName(String uiName) { this.uiName = uiName; }

    public String getTypeId() { return typeId; }

    public void setTypeId(String typeId) { this.typeId = typeId; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public int getContentLayoutType() { return contentLayoutType; }

    public void setContentLayoutType(int contentLayoutType) { this.contentLayoutType = contentLayoutType; }

    /** Only the movies layout (type 2) refreshes the page background. */
    public boolean isRefreshBg() { return contentLayoutType == 2; }

    public String getJsonFieldName() { return jsonFieldName; }

    public void setJsonFieldName(String jsonFieldName) { this.jsonFieldName = jsonFieldName; }

    public String getJsonFieldValue() { return jsonFieldValue; }

    public void setJsonFieldValue(String jsonFieldValue) { this.jsonFieldValue = jsonFieldValue; }

    public boolean isNoWithChild() { return noWithChild; }

    public void setNoWithChild(boolean noWithChild) { this.noWithChild = noWithChild; }

    /**
     * Null lists give a new empty list on each call, so adding to the result does not attach
     * children to this kind; the same holds for getArea and getLang.
     */
    public List<VodKind> getChildren() { return children == null ? new ArrayList<>() : children; }

    public List<VodKind> getArea() { return area == null ? new ArrayList<>() : area; }

    public List<VodKind> getLang() { return lang == null ? new ArrayList<>() : lang; }

    /** Puts this kind's group fields into the query. */
    public void restoreGroupParamsToCfg(QueryKeyHelper cfg) {
        // With no group fields nothing is put, and the query keeps what it already had.
        if (groupParams == null) return;
        // Entries are copied in the map's order, which is insertion order when the map came from
        // putGroupParam.
        for (Map.Entry<String, String> e : groupParams.entrySet()) {
            cfg.put(e.getKey(), e.getValue());
        }
    }

    public void putGroupParam(String field, String value) {
        // The map is made only on first use, as a LinkedHashMap so fields keep the order they were
        // added in; a repeated field keeps its first position and takes the new value.
        if (groupParams == null) groupParams = new LinkedHashMap<>();
        groupParams.put(field, value);
    }

    @Override
    public Presenter getPresenter() { return presenter; }

    @Override
    public void setPresenter(Presenter presenter) { this.presenter = presenter; }

    @Override
    public boolean equals(Object obj) {
        // Compares names only, so two kinds from different lists with the same name are equal
        // whatever their status, layout or field values.
        return obj instanceof VodKind && getName().equals(((VodKind) obj).getName());
    }

    @Override
    public int hashCode() { return getName().hashCode(); }

    @Override
    public String toString() {
        // Prints the raw name and uiName, so an unset one shows as "null", unlike the getters.
        return "VodKind{name='" + name + "', uiName='" + uiName + "', status=" + status
                + ", contentLayoutType=" + contentLayoutType + ", " + jsonFieldName + "=" + jsonFieldValue + "}";
    }
}
