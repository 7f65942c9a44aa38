/*
 * Checks how the app sorts the server's navigation list into channel groups. The @Before step
 * swaps the test server's navigation for twelve crafted clips, and @After puts the saved list
 * back, so each test sees the same fixture. The first test refreshes the user remotely and reads
 * the list the clip manager holds, checking the main, fixed-bar, more and collection groupings and
 * the lookups by id. The second test builds ClipMetaList directly from the user response with each
 * value of its first flag.
 */
package com.dormevio.zhiyue.android.model;

import static appserver.AppServerStub.clip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The channel list built from the server's navigation list, held by AppClipManager. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends TestSupport {
    private List<Map<String, Object>> seeded;

    @Before
    public void navi() {
        awaitStartup();
        // Keeps the server's own list so restore can put it back; without it, later test classes
        // would inherit this fixture.
        seeded = server().navi();
        List<Map<String, Object>> n = new ArrayList<>();
        // Clip a carries one tag, which getTagName later finds by clip id and tag id.
        Map<String, Object> a = clip("a", "本地", 3, 0, 0, 2, 1);
        a.put("tags", List.of(Map.of("id", "t1", "name", "街坊")));
        n.add(a);
        n.add(clip("b", "聊天", 0, 2, 0, 0, 0));
        n.add(clip("c", "动态", 6, 1, 0, 0, 0));       // hpos 1, type without a bar item
        n.add(clip("d", "插件", 4, 1, 0, 0, 0));
        n.add(clip("e", "发布", 16, 7, 1, 0, 0));      // centre
        n.add(clip("f", "设置", 14, 12, 0, 1, 1));
        n.add(clip("g", "", 12, 0, 0, 0, 0));         // splitter
        Map<String, Object> h = clip("h", "投稿", 1, 0, 0, 2, 2);
        // Only h gets a template value, and the test expects h back from getSecondHandClip.
        h.put("template", "3");
        n.add(h);
        n.add(clip("i", "头条", 3, 5, 0, 1, 2));
        n.add(clip("j", "未知", 99, 0, 0, 0, 0));
        Map<String, Object> k = clip("k", "坏子类", 3, 0, 0, 0, 0);
        // A sub of 7 is the unknown case: the test expects getClip("k") to return null.
        k.put("sub", 7);
        n.add(k);
        Map<String, Object> l = clip("l", "商城", 3, 0, 0, 3, 1);
        // With sub 1, l is expected as the only shop clip.
        l.put("sub", 1);
        n.add(l);
        server().setNavi(n);
    }

    @After
    public void restore() {
        server().setNavi(seeded);
    }

    /**
     * Joins the ids in order. Every fixture id is one character, so "ahl" means exactly a, h, l in
     * that order.
     */
    private static String ids(List<ClipMeta> clips) {
        StringBuilder sb = new StringBuilder();
        for (ClipMeta c : clips) {
            sb.append(c.getId());
        }
        return sb.toString();
    }

    @Test
    public void fixNavListFromServerHeldByClipManager() throws Exception {
        // Queries the user from the server only, so the clip list read next reflects the
        // navigation just seeded rather than the one start-up loaded.
        app().getZhiyueModel().getUserManager().queryUser(ExcuteType.REMOTE_ONLY, false, true);
        ClipMetaList clips = app().getZhiyueModel().getAppClipManager().getAppClips();
        // Of the clips with hpos 0, g, j and k are missing: g is a splitter kept only for lookup
        // by id, and j and k are dropped as unknown.
        assertEquals("ahl", ids(clips));                       // hpos 0
        // The centre clip e lands third among the four fixed clips and then reads back hpos 3.
        assertEquals("dbei", ids(clips.getFixClip()));         // hpos 1–9 with a bar item, centre, by hpos
        assertEquals("cf", ids(clips.getMoreClip()));          // ≥10, or no bar item
        assertEquals("e", clips.getCenterClipMeta().getId());
        assertEquals(3, clips.getCenterClipMeta().getHpos());
        assertEquals("fia", ids(clips.getFixCollectionClip())); // by lnkPos, ties in arrival order
        // assertSame requires the first fixed clip to be the very object found by id, not an equal
        // copy.
        assertSame(clips.getFirstFixClip(), clips.getClip("d"));
        assertTrue(clips.inFix("b") && clips.inMore("f") && !clips.inFix("a"));
        assertNotNull(clips.getClip("g"));                      // splitter: by id only
        assertNull(clips.getClip("j"));                         // unknown type dropped
        assertNull(clips.getClip("k"));                         // unknown sub dropped
        assertSame(clips.getClip("a"), clips.getGroupClip("a"));
        assertNull(clips.getGroupClip("x"));
        assertEquals("街坊", clips.getTagName("a", "t1"));
        assertEquals("头条", clips.getClipName("i"));
        assertEquals("聊天", clips.getChattingTitle());
        assertEquals("投稿", clips.getContribTitle());
        assertFalse(clips.isForbidContrib());
        assertEquals("l", ids(clips.getShopClips()));
        assertSame(clips.getClip("h"), clips.getSecondHandClip());
    }

    @Test
    public void naviAndPlainPlacement() throws Exception {
        List<ClipMeta> metas = ZhiyueApi.getInstance().userMe(ExcuteType.REMOTE_ONLY).getNavi();
        // With the first flag true, the list holds a to l minus e, f, g, j and k, and the fixed
        // and more groups stay empty.
        ClipMetaList navi = new ClipMetaList(metas, true, false);
        assertEquals("abcdhil", ids(navi));
        assertTrue(navi.getFixClip().isEmpty() && navi.getMoreClip().isEmpty());
        // With the flag false, the splitter g is kept in the main list.
        ClipMetaList plain = new ClipMetaList(metas, false, false);
        assertEquals("abcdghil", ids(plain));                  // no publish / setting in the plain list
        assertNull(plain.getCenterClipMeta());
    }
}
