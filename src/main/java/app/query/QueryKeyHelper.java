/*
 * Collects the parameters of one content query and turns them into a JSON text that names the
 * query's list of movies. Fields that mean the same thing are read through method() and page(),
 * which take the first non-empty one in declaration order. put() gathers filter values per field,
 * and build() writes the key from them. The history and favourites helpers copy a query's method
 * and kind into this object before building the shared list's key. All state is public and
 * mutable, so a helper reused for another query needs reset() first.
 */
package app.query;

import com.google.gson.JsonObject;
import com.vod.cfgs.VodVoiceCfg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one content query, and the key under which its movies are kept
 * (VodMovie.queryKey, VodTagDBMgr's cached movies). The pages fill it under their own field names;
 * the names on one line below mean the same thing.
 */
public class QueryKeyHelper {
    /**
     * These topic names become the key's topicName for the history and favourites lists.
     */
    public static final String TOPIC_HISTORY = "历史";
    public static final String TOPIC_FAV = "收藏";

    // the method (page code) of the content API, e.g. "1-1-33"
    public String index, code, position, pageId, version;
    // the page asking
    public String source, pageTag, tag, pageName, logTag;
    // true: the list is the shared one of its topic and kind, so the page stays out of the key
    public boolean enabled;
    public String topic, kind;
    // filter fields (a field may take several values)
    public Map<String, List<String>> params = new LinkedHashMap<>();
    public String keyword, language;
    public int mode, type, searchType, sortMode, sortOrder;
    public VodVoiceCfg voiceCfg;
    // paging: the page asked for, the first page, the size, the last page
    public int pageNo, currentPage, pageIndex, pageStart, startPage, pageSize, maxPage, pageLimit;
    // answers: the number of movies and of pages
    public int total, totalCount, pageCount;
    public boolean hasMore, loadable, paging, dirty, newQuery, debug;

    public QueryKeyHelper() {
    }

    public void reset() {
        index = code = position = pageId = version = null;
        source = pageTag = tag = pageName = logTag = null;
        enabled = hasMore = loadable = paging = dirty = newQuery = debug = false;
        topic = kind = keyword = language = null;
        params.clear();
        mode = type = searchType = sortMode = sortOrder = 0;
        voiceCfg = null;
        pageNo = currentPage = pageIndex = pageStart = startPage = pageSize = maxPage = pageLimit = 0;
        total = totalCount = pageCount = 0;
    }

    public void init() { reset(); }

    public void initialize() { reset(); }

    /**
     * Returns the first argument that is neither null nor empty, or null when there is none; for
     * example, first(null, "", "1-1-33") gives "1-1-33".
     */
    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    public String method() { return first(index, code, position, pageId, version); }

    public String page() { return first(source, pageTag, tag, pageName); }

    /** Adds a filter value; an empty field or value (the "all" entry of a filter row) adds nothing. */
    public void put(String field, String value) {
        if (field == null || field.isEmpty() || value == null || value.isEmpty()) return;
        // Each field keeps its values in the order they were first added, without duplicates, so
        // putting the same value again leaves the key unchanged.
        List<String> values = params.get(field);
        if (values == null) params.put(field, values = new ArrayList<>());
        if (!values.contains(value)) values.add(value);
    }

    /** The key of the list: {"topicId":kind,"method":…,"topicName":topic}, then the page, filters and keyword. */
    public String build() {
        // Properties go in a fixed order and filters follow the map's insertion order, so equal
        // parameters give an equal string, but the same filters put in another order give a
        // different key.
        JsonObject key = new JsonObject();
        if (kind != null) key.addProperty("topicId", kind);
        if (method() != null) key.addProperty("method", method());
        if (topic != null) key.addProperty("topicName", topic);
        if (!enabled && page() != null) key.addProperty("pageName", page());
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            // A field's values are joined with commas, so values [a, b] under field area become
            // "area":"a,b".
            key.addProperty(e.getKey(), String.join(",", e.getValue()));
        }
        if (keyword != null && !keyword.isEmpty()) key.addProperty("keyword", keyword);
        return key.toString();
    }

    /**
     * Overwrites index, kind, enabled and topic on this object, so afterwards it describes the
     * topic list; with a null source only topic and enabled change. Filters and keyword already on
     * this object still go into the key.
     */
    private String topicKey(QueryKeyHelper from, String topicName) {
        if (from != null) {
            index = from.method();
            kind = from.kind;
        }
        enabled = true;
        topic = topicName;
        return build();
    }

    /** The key of the favourites list. */
    public String getFavQueryKey(QueryKeyHelper from) { return topicKey(from, TOPIC_FAV); }

    /** The key of the history list. */
    public String getHistoryQueryKey(QueryKeyHelper from) { return topicKey(from, TOPIC_HISTORY); }
}
