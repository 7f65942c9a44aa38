/*
 * Sorts a flat list of clip metas into buckets and lookup maps, all filled once by the constructor
 * and read back through getters that hand out the internal collections themselves. Every input
 * entry is indexed by id in groupClips; entries with a column type and a subtype other than MAX
 * are also indexed in clipMap and may set the contrib, chatting and service flags. The navi and
 * fixNav flags then pick one routing scheme: the list itself, moreClip, fixClip (sorted by hpos),
 * cTimeClips and fixCollectionClip (sorted by lnkPos). Equality compares the sizes and members of
 * the list itself, moreClip and fixClip.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClipMetaList extends ArrayList<ClipMeta> {
    /**
     * Filled only in fixNav mode: entries with hpos of 10 or more, plus hpos 1..9 entries whose
     * column type Navigation does not support.
     */
    private ArrayList<ClipMeta> moreClip = new ArrayList<ClipMeta>();
    /**
     * Written once, at the end of the constructor, from the hpos-sorted cacheFixClip.
     */
    private List<ClipMeta> fixClip = new CopyOnWriteArrayList<ClipMeta>();
    /**
     * Only subjectItem entries seen in fixNav mode; they are still routed to the other buckets as
     * well.
     */
    private ArrayList<ClipMeta> cTimeClips = new ArrayList<ClipMeta>();
    /**
     * Every input entry by id, including those skipped for a null column type or MAX subtype; a
     * later duplicate id overwrites an earlier one.
     */
    Map<String, ClipMeta> groupClips;
    /**
     * Entries that passed the null-type and MAX-subtype checks, whatever bucket they land in, so
     * splitters and the center clip are found here too.
     */
    private Map<String, ClipMeta> clipMap = new HashMap<String, ClipMeta>();
    private boolean forbidContrib = true;
    /**
     * Kept ascending by lnkPos by addFixCollectionClipSortByLnkPos; entries arrive only in fixNav
     * mode.
     */
    private LinkedList<ClipMeta> fixCollectionClip = new LinkedList<ClipMeta>();
    private boolean enableServiceProvider = false;

    /**
     * Concatenates the list itself, moreClip and fixClip in that order into a new list; cTimeClips
     * and fixCollectionClip are not included.
     */
    public List<ClipMeta> dumpList() {
        List<ClipMeta> clipMetas = new ArrayList<ClipMeta>(this.size() + this.moreClip.size() + this.fixClip.size());
        clipMetas.addAll(this);
        clipMetas.addAll(this.moreClip);
        clipMetas.addAll(this.fixClip);
        return clipMetas;
    }

    /**
     *
     * @param groupMetaList   父及分组集合
     * @param navi            是否进入为导航频道展示，默认不进入
     * @param fixNav          是否有导航条
     */
    public ClipMetaList(List<ClipMeta> groupMetaList, boolean navi, boolean fixNav) {
        ArrayList<ClipMeta> cacheFixClip = new ArrayList<>();
        groupClips = new HashMap<String, ClipMeta>();
        Iterator<ClipMeta> itor = groupMetaList.iterator();
        while (itor.hasNext()) {
            ClipMeta clipMeta = itor.next();
            groupClips.put(clipMeta.getId(), clipMeta);
            if (clipMeta.getColumnType() == null) {
                continue;
            }
            if (clipMeta.toSubType(clipMeta.getSub()) == ClipMeta.SubType.MAX) {
                continue;
            }

            // Runs before the routing below and does not depend on navi or fixNav; if several
            // chatting or contrib columns occur, the last name wins.
            switch (clipMeta.getColumnType()) {
                case chatting:
                    chattingTitle = clipMeta.getName();
                    break;
                case contrib:
                    contribTitle = clipMeta.getName();
                    forbidContrib = false;
                    break;
                case servicearound:
                    enableServiceProvider = true;
                    break;
            }
            clipMap.put(clipMeta.getId(), clipMeta);
            // 导航频道
            if (navi) {
                // Navigation mode adds only these types to the list itself; moreClip, fixClip,
                // cTimeClips and fixCollectionClip stay empty.
                switch (clipMeta.getColumnType()) {
                    case normal:
                    case plugin:
                    case privated:
                    case feed:
                    case user:
                    case qr:
                    case post:
                    case order:
                    case contrib:
                    case chatting:
                        add(clipMeta);
                        break;
                }
            } else {
                //是否有导航条
                if (fixNav) {
                    if (clipMeta.getColumnType() == ClipMeta.ColumnType.subjectItem) {
                        cTimeClips.add(clipMeta);
                    }
                    if (clipMeta.getColumnType() == ClipMeta.ColumnType.splitter) {
                        continue;
                    }
                    // Only one center clip is kept: a later entry with centerPos 1 replaces an
                    // earlier one, which then stays only in the maps.
                    if (clipMeta.getCenterPos() == 1) {
                        centerClipMeta = clipMeta;
                        continue;
                    }
                    // Example: hpos 0 goes to the list itself, hpos 12 to moreClip, and hpos 3 to
                    // cacheFixClip if Navigation supports its type, otherwise to moreClip.
                    int hpos = clipMeta.getHpos();
                    if (hpos == 0) {
                        add(clipMeta);
                    } else if (hpos >= 10) {
                        moreClip.add(clipMeta);
                    } else {// 导航频道展示
                        if (Navigation.supportedType(clipMeta.getColumnType())) {
                            cacheFixClip.add(clipMeta);
                        } else {
                            moreClip.add(clipMeta);
                        }
                    }

                    // Reached by every fixNav entry that is neither a splitter nor the center
                    // clip, whichever hpos bucket it went to.
                    addFixCollectionClipSortByLnkPos(clipMeta);
                } else {
                    // Without a navigation bar, every type except those listed goes to the list
                    // itself.
                    switch (clipMeta.getColumnType()) {
                        case article:
                        case setting:
                        case usercenter:
                        case publish:
                        case shareApp:
                        case sp:
                        case street:
                            break;
                        default:
                            add(clipMeta);
                            break;
                    }
                }
            }
        }

        if (centerClipMeta != null) {
            // The center clip is forced to hpos 3. Because Collections.sort is stable, the insert
            // index only matters among hpos-3 ties: with [1, 3x] it goes in at index 2 and stays
            // after x; with [1, 5] the sort moves it between them.
            centerClipMeta.setHpos(3);
            cacheFixClip.add(Math.min(2, cacheFixClip.size()), centerClipMeta);
        }

        if (cacheFixClip != null && cacheFixClip.size() > 0) {
            Collections.sort(cacheFixClip, new Comparator<ClipMeta>() {
                @Override
                public int compare(ClipMeta a, ClipMeta b) {
                    // Orders by ascending hpos.
                    return a.getHpos() - b.getHpos();
                }
            });
            fixClip.addAll(cacheFixClip);
        }
    }

    /**
     * Insertion sort into fixCollectionClip for entries with positive lnkPos that the filter
     * keeps. The new entry goes before the first one with a strictly greater lnkPos, so ties keep
     * arrival order: with [1, 3, 3], a new 3 is appended and a new 2 lands at index 1.
     */
    private void addFixCollectionClipSortByLnkPos(ClipMeta clipMeta) {
        if (clipMeta.getLnkPos() > 0 && !filterCollectionClip(clipMeta)) {
            if (fixCollectionClip.size() == 0) {
                fixCollectionClip.add(clipMeta);
                return;
            }

            for (int i = 0; i < fixCollectionClip.size(); i++) {
                ClipMeta currentClipMeta = fixCollectionClip.get(i);
                if (currentClipMeta.getLnkPos() > clipMeta.getLnkPos()) {
                    fixCollectionClip.add(i, clipMeta);
                    return;
                }
            }

            fixCollectionClip.addLast(clipMeta);
        }
    }

    private ClipMeta centerClipMeta;

    public ClipMeta getCenterClipMeta() {
        return centerClipMeta;
    }

    /**
     * 返回true表示该频道不加入收藏列表
     *
     * @param clipMeta
     * @return
     */
    private boolean filterCollectionClip(ClipMeta clipMeta) {
        // Kept (false is returned) only with subtype NO_SUB and a non-zero contrib that is either
        // 1 or paired with the normal type's ordinal. Example: contrib 2 with the normal type is
        // kept; contrib 2 with any other type is filtered.
        boolean list = clipMeta.toSubType(clipMeta.getSub()).equals(ClipMeta.SubType.NO_SUB) && clipMeta.getContrib() != 0
                && (clipMeta.getContrib() == 1 || clipMeta.getType() == ClipMeta.ColumnType.normal.ordinal());
        return !list;
    }

    private String chattingTitle;

    private String contribTitle;

    public boolean isForbidContrib() {
        return forbidContrib;
    }

    public boolean isEnableServiceProvider() {
        return enableServiceProvider;
    }

    public List<ClipMeta> getFixClip() {
        return fixClip;
    }

    /**
     * Scans for the smallest hpos rather than taking index 0, so it still holds if the list
     * returned by getFixClip was changed; ties keep the earlier entry, and an empty list gives
     * null.
     */
    public ClipMeta getFirstFixClip() {
        ClipMeta ret = null;
        for (ClipMeta m : fixClip) {
            if (ret == null || ret.getHpos() > m.getHpos()) {
                ret = m;
            }
        }
        return ret;
    }

    public ArrayList<ClipMeta> getMoreClip() {
        return moreClip;
    }

    public String getContribTitle() {
        return contribTitle;
    }

    public String getChattingTitle() {
        return chattingTitle;
    }

    @Override
    public boolean equals(Object o) {
        // Anything but a ClipMetaList is unequal; hashCode below depends only on what this compares.
        if (!(o instanceof ClipMetaList)) {
            return false;
        }
        ClipMetaList list = (ClipMetaList) o;

        // Cheap size checks on the three compared lists first; cTimeClips, fixCollectionClip, the
        // maps and the flags are not compared.
        if (this.size() != list.size()) {
            return false;
        }
        if (getMoreClip().size() != list.getMoreClip().size()) {
            return false;
        }
        if (getFixClip().size() != list.getFixClip().size()) {
            return false;
        }

        // Membership uses ClipMeta.equals and ignores order.
        for (ClipMeta clipMeta : list) {
            if (!contains(this, clipMeta)) {
                return false;
            }
        }

        for (ClipMeta clipMeta : this.moreClip) {
            if (!contains(list.getMoreClip(), clipMeta)) {
                return false;
            }
        }

        for (ClipMeta clipMeta : this.fixClip) {
            if (!contains(list.getFixClip(), clipMeta)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Equal lists have equal main-list sizes, so this stays consistent with equals, at the
        // cost of many collisions.
        return size();
    }

    public boolean inMore(String clipId) {
        return contains(moreClip, clipId);
    }

    public boolean inFix(String clipId) {
        return contains(fixClip, clipId);
    }

    /**
     * Matches by id, unlike the overload below, which matches by ClipMeta.equals.
     */
    private static boolean contains(List<ClipMeta> clips, String clipId) {
        for (ClipMeta clip : clips) {
            if (clip.getId().equals(clipId))
                return true;
        }
        return false;
    }

    private static boolean contains(List<ClipMeta> clips, ClipMeta clip) {
        for (ClipMeta c : clips) {
            if (c.equals(clip))
                return true;
        }
        return false;
    }

    /*
     * 从当前列表中获取指定ID的ClipMeta对象 如果没有相应ID的ClipMeta对象，返回null
     */
    public ClipMeta getClip(String clipId) {
        if (clipId == null)
            return null;

        // Reads clipMap only, so an entry with a null column type or MAX subtype gives null here
        // but is found by getGroupClip.
        return clipMap.get(clipId);
    }

    /*
     * 获取组Clip
     */
    public ClipMeta getGroupClip(String clipId) {
        if (clipId == null)
            return null;

        return groupClips.get(clipId);
    }

    /**
     * 从当前列表中获取指定ID的频道名称 如果没有相应ID的频道名称，返回空字符串
     *
     * @param clipId 频道ID
     * @return 返回频道名称字符串
     */
    public String getClipName(String clipId) {
        if (clipId == null)
            return "";

        ClipMeta clip = clipMap.get(clipId);

        if (clip == null)
            return "";

        return clip.getName();
    }



    /**
     * 获得clip下的子频道名称
     *
     * @param clipId
     * @param tagId
     * @return
     */
    public String getTagName(String clipId, String tagId) {
        // A blank clip or tag id, an unknown clip, no tags or no matching tag all give "";
        // otherwise the first tag with that id wins.
        if (StringUtils.isBlank(clipId) || StringUtils.isBlank(tagId))
            return "";
        ClipMeta clip = clipMap.get(clipId);
        if (clip == null) {
            return "";
        }
        List<ClipMeta.Tag> tags = clip.getTags();
        if (tags != null)
            for (ClipMeta.Tag t : tags) {
                if (StringUtils.equals(tagId, t.getId())) {
                    return t.getName();
                }
            }
        return "";
    }

    /**
     * Scans only the list itself, not moreClip or fixClip; the same holds for getSecondHandClip
     * and getProductClips.
     */
    public List<ClipMeta> getShopClips() {
        List<ClipMeta> shopClips = new ArrayList<ClipMeta>();
        Iterator<ClipMeta> itor = this.iterator();
        while (itor.hasNext()) {
            ClipMeta clipMeta = itor.next();
            if (clipMeta.toSubType(clipMeta.getSub()).equals(ClipMeta.SubType.ORDER)) {
                shopClips.add(clipMeta);
            }
        }
        return shopClips;
    }

    public ClipMeta getSecondHandClip() {
        Iterator<ClipMeta> itor = this.iterator();
        while (itor.hasNext()){
            ClipMeta clipMeta = itor.next();
            // Templates that ShowType cannot map fall back to MAX, so they never match; the first
            // match in list order is returned.
            if(CardLink.ShowType.getType(clipMeta.getTemplate(), CardLink.ShowType.MAX).equals(CardLink.ShowType.SECOND_HAND)){
                return clipMeta;
            }
        }
        return null;
    }


    public List<ClipMeta> getProductClips() {
        List<ClipMeta> productClips = new ArrayList<ClipMeta>();
        Iterator<ClipMeta> itor = this.iterator();
        while (itor.hasNext()) {
            ClipMeta clipMeta = itor.next();
            if (clipMeta.toSubType(clipMeta.getSub()).equals(ClipMeta.SubType.PRODUCT)) {
                productClips.add(clipMeta);
            }
        }
        return productClips;
    }

    public LinkedList<ClipMeta> getFixCollectionClip() {
        return fixCollectionClip;
    }

    public void setFixCollectionClip(LinkedList<ClipMeta> fixCollectionClip) {
        // Replaces the list without re-sorting it, so the caller must keep it in lnkPos order.
        this.fixCollectionClip = fixCollectionClip;
    }

    public ArrayList<ClipMeta> getcTimeClips() {
        return cTimeClips;
    }

}
