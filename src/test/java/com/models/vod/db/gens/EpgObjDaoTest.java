/*
 * Writes three guide rows for two channels into a file database and checks that a query by ForeId,
 * ordered by PlayTimestamp, returns only that channel's rows, in start order.
 */
package com.models.vod.db.gens;

import static org.junit.Assert.assertEquals;

import com.models.live.datas.EpgObj;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpgObjDaoTest {

    @Test
    public void guideIsQueriedByChannel() {
        // Opens a named database file in the test application and builds a session over it.
        DaoSession session = new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "epg-test.db")
                .getWritableDb()).newSession();
        EpgObjDao dao = session.epgObjDao;
        dao.insert(new EpgObj(null, "cctv1", "早间新闻", 1000L, 2000L));
        dao.insert(new EpgObj(null, "cctv2", "财经", 1000L, 2000L));
        dao.insert(new EpgObj(null, "cctv1", "新闻联播", 2000L, 3000L));

        // as LivePage's bottom bar asks: the programmes of the channel's guide id
        List<EpgObj> list = dao.queryBuilder().where(EpgObjDao.Properties.ForeId.eq("cctv1"))
                .orderAsc(EpgObjDao.Properties.PlayTimestamp).list();
        // Two of the three rows are cctv1. Ordered by start, 1000 comes before 2000, so 新闻联播,
        // which ends at 3000, is second.
        assertEquals(2, list.size());
        assertEquals("新闻联播", list.get(1).getTitle());
        assertEquals(Long.valueOf(3000L), list.get(1).getEndTimestamp());
    }
}
