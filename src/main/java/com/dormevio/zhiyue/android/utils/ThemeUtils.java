/*
 * Maps the app's default drawable and color resource ids to theme attributes, so a themed screen
 * can swap in the resource its current theme assigns. getThemeRes picks a style resource from the
 * prefix of a theme name. themingResInFrame then resolves a resource id against a context styled
 * with that theme, through the static table filled once at class load. A resource missing from the
 * table, or an attribute the theme leaves unset, falls back to the id passed in.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dormevio.zhiyue.android.R;

import java.util.HashMap;

/**
 * Theme相关工具类
 * 
 */
public class ThemeUtils {

	static final String TAG = "ThemeUtils";

	/**
	 * Keys are plain drawable or color resource ids and values are attribute ids; a resource not
	 * listed here is never themed.
	 */
	static HashMap<Integer, Integer> resAttrMap = new HashMap<Integer, Integer>();

	static {
		// HEADER
		resAttrMap.put(R.drawable.ico_arrowleft, R.attr.cuttHeaderBtnArrowleft);
		resAttrMap.put(R.drawable.ico_refresh, R.attr.cuttHeaderBtnRefresh);
		resAttrMap.put(R.drawable.postnew__ios7, R.attr.cuttHeaderBtnPostnew);

		// BANNER
		resAttrMap.put(R.drawable.btn_style0, R.attr.cuttBannerBtnViceStyle);
		resAttrMap.put(R.drawable.article_like__ios7, R.attr.cuttArticleBannerBtnLike);
		resAttrMap.put(R.drawable.article_liked__ios7, R.attr.cuttArticleBannerBtnLiked);

		// CHATTING
		resAttrMap.put(R.drawable.find_near, R.attr.cuttChattingFindNear);
		resAttrMap.put(R.drawable.find_interest_recommend, R.attr.cuttChattingFindInterestRecommend);

		// NAV_FIX
		resAttrMap.put(R.drawable.nav_fix_article_select, R.attr.cuttNavFixArticleSelect);
		resAttrMap.put(R.drawable.nav_fix_article_cancel, R.attr.cuttNavFixArticleCancel);
		resAttrMap.put(R.drawable.nav_fix_community_select, R.attr.cuttNavFixCommunitySelect);
		resAttrMap.put(R.drawable.nav_fix_community_cancel, R.attr.cuttNavFixCommunityCancel);
		resAttrMap.put(R.drawable.nav_fix_vip_select, R.attr.cuttNavFixVipSelect);
		resAttrMap.put(R.drawable.nav_fix_vip_cancel, R.attr.cuttNavFixVipCancel);
		resAttrMap.put(R.drawable.nav_fix_chatting_select, R.attr.cuttNavFixChattingSelect);
		resAttrMap.put(R.drawable.nav_fix_chatting_cancel, R.attr.cuttNavFixChattingCancel);

		resAttrMap.put(R.drawable.nav_fix_more_select, R.attr.cuttNavFixMoreSelect);
		resAttrMap.put(R.drawable.nav_fix_more_cancel, R.attr.cuttNavFixMoreCancel);

		resAttrMap.put(R.drawable.nav_fix_plugin_cancel, R.attr.cuttNavFixPluginCancel);
		resAttrMap.put(R.drawable.nav_fix_plugin_select, R.attr.cuttNavFixPluginSelect);

		resAttrMap.put(R.drawable.nav_fix_publish_cancel, R.attr.cuttNavFixPublishCancel);
		resAttrMap.put(R.drawable.nav_fix_publish_select, R.attr.cuttNavFixPublishSelect);
		resAttrMap.put(R.drawable.nav_fix_qrappscan_cancel, R.attr.cuttNavFixQrappscanCancel);
		resAttrMap.put(R.drawable.nav_fix_qrappscan_select, R.attr.cuttNavFixQrappscanSelect);

		resAttrMap.put(R.drawable.nav_fix_privated_cancel, R.attr.cuttNavFixPrivatedCancel);
		resAttrMap.put(R.drawable.nav_fix_privated_select, R.attr.cuttNavFixPrivatedSelect);
		resAttrMap.put(R.drawable.nav_fix_like_cancel, R.attr.cuttNavFixLikeCancel);
		resAttrMap.put(R.drawable.nav_fix_like_select, R.attr.cuttNavFixLikeSelect);
		resAttrMap.put(R.drawable.nav_fix_order_cancel, R.attr.cuttNavFixOrderCancel);
		resAttrMap.put(R.drawable.nav_fix_order_select, R.attr.cuttNavFixOrderSelect);
		resAttrMap.put(R.drawable.nav_fix_district_square_cancel, R.attr.cuttNavFixSquareCancel);
		resAttrMap.put(R.drawable.nav_fix_district_square_select, R.attr.cuttNavFixSquareSelect);
		resAttrMap.put(R.drawable.nav_fix_sp_cancel, R.attr.cuttNavFixSpCancel);
		resAttrMap.put(R.drawable.nav_fix_sp_select, R.attr.cuttNavFixSpSelect);

		resAttrMap.put(R.drawable.nav_fix_shareapp_cancel, R.attr.cuttNavFixShareAppCancel);
		resAttrMap.put(R.drawable.nav_fix_shareapp_select, R.attr.cuttNavFixShareAppSelect);
		resAttrMap.put(R.drawable.nav_fix_search_cancel, R.attr.cuttNavFixSearchCancel);
		resAttrMap.put(R.drawable.nav_fix_search_select, R.attr.cuttNavFixSearchSelect);
		resAttrMap.put(R.drawable.nav_fix_setting_cancel, R.attr.cuttNavFixSettingCancel);
		resAttrMap.put(R.drawable.nav_fix_setting_select, R.attr.cuttNavFixSettingSelect);
		resAttrMap.put(R.drawable.nav_fix_tougao_cancel, R.attr.cuttNavFixTougaoCancel);
		resAttrMap.put(R.drawable.nav_fix_tougao_select, R.attr.cuttNavFixTougaoSelect);

		// COMMUNITY ITEM
		resAttrMap.put(R.drawable.ico_community_like, R.attr.cuttCommunityItemLike);
		resAttrMap.put(R.drawable.ico_community_comment, R.attr.cuttCommunityItemComment);

		// COLOR
		resAttrMap.put(R.color.iOS7_b, R.attr.cuttColorTextSub);
		// Color ids share the table with drawables; the id returned for them is whatever resource
		// the theme's attribute references.
		resAttrMap.put(R.color.iOS7_d, R.attr.cuttColorTextLink);
		resAttrMap.put(R.color.nav_fix_footer_font_select_black, R.attr.cuttNavFixItemFontSelect);
		resAttrMap.put(R.color.nav_fix_footer_font_cancel_black, R.attr.cuttNavFixItemFontCancel);

	}

	/**
	 * Prefixes are checked in order and the first match wins; an unmatched name, and "blue_shq"
	 * explicitly, gets the District style. A null theme throws NullPointerException at startsWith.
	 */
	public static int getThemeRes(String theme) {
		int res = R.style.cuttThemeStyle_District;

		if (theme.startsWith("blue_st01")) {
			res = R.style.cuttThemeStyle_Blue;

		} else if (theme.startsWith("pink_st01")) {
			res = R.style.cuttThemeStyle_Pink;

		} else if (theme.startsWith("red_ckxx01")) {
			res = R.style.cuttThemeStyle_Red_ckxx01;

		} else if (theme.startsWith("blue_shq")) {
			res = R.style.cuttThemeStyle_District;
		}

		return res;
	}

	/**
	 * 在Theme相关的Activity中方便地提供主题化资源引用
	 * 
	 * 传入需要主题化的定义好的资源ID，通过theme找到相应的测底资源ID
	 */
	public static int themingResInFrame(Context themedContext, int attrResId) {
		// The input id is the default result, returned unchanged when it has no attribute in the
		// table.
		int resId = attrResId;
		int attr = resToAttr(attrResId);

		if (attr != 0) {
			int[] attribute = new int[] { attr };
			// obtainStyledAttributes reads attr from the context's theme. getResourceId falls back
			// to attrResId when the theme leaves it unset, so ico_refresh stays ico_refresh under
			// a style without cuttHeaderBtnRefresh.
			TypedArray array = themedContext.obtainStyledAttributes(attribute);
			resId = array.getResourceId(0, attrResId);
			// The TypedArray is a pooled object and must be recycled once its value has been read.
			array.recycle();
		}

		// Logs every call at debug level, including unmapped ids, where both numbers are the same.
		Log.d(TAG, "themingRes from " + attrResId + " to " + resId);
		return resId;
	}

	private static int resToAttr(int attrResId) {
		Integer attribute = resAttrMap.get(attrResId);
		// 0 marks "no attribute", since no valid Android attribute id is 0.
		return attribute == null ? 0 : attribute;
	}

}
