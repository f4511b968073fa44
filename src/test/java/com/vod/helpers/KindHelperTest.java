/*
 * Feeds KindHelper's shared instance a kinds JSON and checks what it derives from it: areas and
 * years, whether a kind came from the server, and how a child kind with groupParams fills a
 * QueryKeyHelper. It runs as plain JUnit, with no Robolectric.
 */
package com.vod.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.query.QueryKeyHelper;

import com.vod.db.datas.VodKind;

import java.util.List;

import org.junit.Test;

public class KindHelperTest {

    @Test
    public void kindsFromTheServerFeedTheFiltersAndTheQuery() {
        KindHelper.Ins().update("{\"kinds\":[{\"name\":\"电影\",\"jsonFieldName\":\"type_id\",\"jsonFieldValue\":\"1\","
                + "\"children\":[{\"name\":\"粤语片\",\"jsonFieldName\":\"type_class\",\"jsonFieldValue\":\"粤语\","
                + "\"groupParams\":{\"vod_language\":\"粤语\"}}],\"area\":[{\"name\":\"香港\"}]}],\"years\":[\"2024\"]}");
        List<VodKind> areas = KindHelper.Ins().getAreaCache("电影");
        areas.add(0, new VodKind());                 // AreaKindSource puts "latest updates" first
        // There is still one area, so inserting into the list returned above left the cache as it
        // was parsed.
        assertEquals(1, KindHelper.Ins().getAreaCache("电影").size());
        assertEquals("2024", KindHelper.Ins().getYearsCache().get(0).getJsonFieldValue());

        VodKind movies = KindHelper.Ins().getPKinds().get(0);
        assertTrue(KindHelper.Ins().kindFromSer(movies));
        VodKind custom = new VodKind();
        custom.setName("电影");
        // A locally built kind with the same name gives false, so the name alone does not decide.
        assertFalse(KindHelper.Ins().kindFromSer(custom));

        // MoviesFragment: a sub-kind adds its field and its group fields to the query
        VodKind sub = KindHelper.Ins().getCKinds("电影").get(0);
        QueryKeyHelper params = new QueryKeyHelper();
        params.put(sub.getJsonFieldName(), sub.getJsonFieldValue());
        sub.restoreGroupParamsToCfg(params);
        params.put("area", "");                      // the "all" entry of a row adds nothing
        assertEquals(List.of("粤语"), params.params.get("vod_language"));
        // The empty area value adds no field, and put keeps values as lists, as the check above
        // shows.
        assertEquals("{\"type_class\":\"粤语\",\"vod_language\":\"粤语\"}", params.build());
    }
}
