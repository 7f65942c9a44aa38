/*
 * Keeps the signed-in user for the app and routes every user-related request through the ZhiyueApi
 * singleton. Profile loads and account binds turn a VoUserMe into a User, store it under a
 * read/write lock, and save its id to UserSettings. Bind flows that return a new token then call
 * handleTokenChanged, which fetches fresh app key and salt and re-uploads the device push id. IM
 * connection via RongCloudWrapper happens only for non-anonymous users that have an IM token.
 * Sign-in, score, contact and wallet calls mostly pass straight through to the API.
 */
package com.dormevio.zhiyue.android.model.manager;

import android.net.Uri;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.TokenMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.PhoneUtils;
import com.dormevio.zhiyue.android.utils.PushMsgManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserManager {
	/**
	 * Current user, read and written under userLocker by the accessors; null until queryUser or
	 * setUser stores one.
	 */
	User user;
	/**
	 * Held in memory only; nothing in this class reads it beyond the getter.
	 */
	String weiXinToken;
	/**
	 * Read lock for getUser and getVendors, write lock for queryUser and setUser, so readers never
	 * see a user whose settings id is still being written.
	 */
	ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
	UserSettings userSettings;
	AppClipManager appClipManager;
	/**
	 * Cached contact, filled only by contactUpdate; while null, contactGet asks the API each time
	 * and does not store the answer.
	 */
	Contact contact;

	public UserManager(UserSettings userSettings,
					   AppClipManager appClipManager) {
		this.userSettings = userSettings;
		this.appClipManager = appClipManager;
		contact = null;
	}

	/**
	 * Loads any user by id without touching the stored current user; a non-null answer also
	 * refreshes that id's cached IM name and avatar.
	 */
	public User getUser(String id, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		VoUserMe u = ZhiyueApi.getInstance().getUser(id, excuteType);
		if (u != null) {
			// The avatar URL is built at the width50dp by height50dp size model before being
			// handed to the IM cache.
			RongCloudWrapper.refreshUserInfoCache(id, u.getName(), Uri.parse(ZhiyueUrl.genImageUrl0(u.getAvatar(), ImageLoaderZhiyue.SizeModel.width50dp, ImageLoaderZhiyue.SizeModel.height50dp)));
		}
		return u != null ? new User(u) : null;
	}

	/**
	 * The navi and fixNav flags only matter when the response carries navigation clips; they are
	 * passed into the ClipMetaList given to appClipManager.
	 */
	public User queryUser(ContentProviderTemplateMethod.ExcuteType excuteType, boolean navi, boolean fixNav)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// On a null response the previously held user is returned unchanged and no settings or
		// clips are touched; a failed request throws before the lock is taken.
		VoUserMe me = ZhiyueApi.getInstance().userMe(excuteType);
		// The write lock stays held through the settings write, clip update and IM connect call,
		// so getUser blocks until all of them finish.
		userLocker.writeLock().lock();
		try {
			if (me != null) {
				user = new User(me);
				userSettings.setUserId(user.getId());
				if (me.getNavi() != null) {
					appClipManager.setAppClips(new ClipMetaList(me.getNavi(),
							navi, fixNav));
				}
				// Anonymous users and users with a blank IM token are stored but never connected
				// to IM.
				if (!user.isAnonymous() && StringUtils.isNotBlank(user.getImToken())) {
					RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
						@Override
						public void onSuccess() {
							// 连接融云成功
						}

						@Override
						public void onFailed() {
							// 连接融云失败
						}
					});
				}
			}
			return user;
		} finally {
			userLocker.writeLock().unlock();
		}
	}

	/**
	 * A null argument is ignored, so the previous user and saved id stay in place.
	 */
	public void setUser(User user) {
		try {
			userLocker.writeLock().lock();
			if (user != null) {
				this.user = user;
				userSettings.setUserId(user.getId());
			}
		} finally {
			userLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns the shared User object itself, so callers such as updateUserShop change it outside
	 * the lock.
	 */
	public User getUser() {
		try {
			userLocker.readLock().lock();
			return user;
		} finally {
			userLocker.readLock().unlock();
		}
	}

	/**
	 * Null when no user is stored yet.
	 */
	public String getUserId() {
		User user = getUser();
		return user != null ? user.getId() : null;
	}

	public Vendors getVendors() {
		try {
			userLocker.readLock().lock();
			return user != null ? user.getVendors() : null;
		} finally {
			userLocker.readLock().unlock();
		}
	}

	/**
	 * The key is sent twice to userBind; the last argument reuses it.
	 */
	public BindUser userBind(String vendor, String vendorName, String vendorId,
			String key, String secret) throws HttpException, DataParserException {

		BindUser r = ZhiyueApi.getInstance().userBind(vendor, vendorName,
				vendorId, key, secret, key);

		// When the server asks for a phone bind, the result goes back to the caller with no user,
		// token or IM change.
		if (r != null && !r.isNeedBindPhone()) {
			VoUserMe u = r.getMe();
			if (u != null) {
				setUser(new User(u));
			}

			// The token is applied even when the response had no profile; handleTokenChanged can
			// throw, and the exception reaches the caller before any IM connect.
			if (StringUtils.isNotBlank(r.getToken())) {
				ZhiyueApi.getInstance().setNewToken(r.getToken());
				handleTokenChanged();
			}

			// No user yet and no profile in the answer: there is no one to connect to IM.
			if (user != null && !user.isAnonymous() && StringUtils.isNotBlank(user.getImToken())) {
				RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
					@Override
					public void onSuccess() {
						// 连接融云成功
					}

					@Override
					public void onFailed() {
						// 连接融云失败
					}
				});
			}
		}
		return r;
	}

	/**
	 * Unlike userBind, the token and IM steps here run only when the response includes a profile.
	 */
	public BindUser wxuserBind(String vendor, String vendorId, String nickname,
			String accessToken, String unionid, String refreshToken) throws HttpException, DataParserException {

		BindUser r = ZhiyueApi.getInstance().userBindWx(vendor,vendorId, nickname, accessToken,unionid,refreshToken);

		if (r != null&& !r.isNeedBindPhone()) {
			VoUserMe u = r.getMe();
			if (u != null) {
				setUser(new User(u));

				// A blank token leaves the current API token as it was, and no key, salt or push
				// id refresh follows.
				if (StringUtils.isNotBlank(r.getToken()) ) {
					ZhiyueApi.getInstance().setNewToken(r.getToken());
					handleTokenChanged();
				}

				if (!user.isAnonymous() && StringUtils.isNotBlank(user.getImToken())) {
					RongCloudWrapper.connect(user.getImToken(), user, new RongCloudWrapper.ConnectCallback() {
						@Override
						public void onSuccess() {
							// 连接融云成功
						}

						@Override
						public void onFailed() {
							// 连接融云失败
						}
					});
				}
			}
		}
		return r;
	}

	public WxAccessToken getWxAccessToken(String appid, String secret,
			String code, String grant_type)
			throws HttpException, DataParserException {
		return ZhiyueApi.getInstance().getWxAccessToken(appid, secret, code,
				grant_type);
	}
	public  WxUserInfo getWxUserInfo(String access_token,String openid) throws HttpException, DataParserException{
		return ZhiyueApi.getInstance().getWxUserInfo(access_token,openid);
	}

	/**
	 * Read order: the contactUpdate cache first, then the anonymous endpoint when no user is
	 * stored, else the user's contact with LOCAL_FIRST.
	 */
	public Contact contactGet() throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		if (contact != null)
			return contact;
		if (user == null) {
			return ZhiyueApi.getInstance().contactGet();
		} else {
			return ZhiyueApi.getInstance().contactGet(user.getId(),
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		}

	}

	/**
	 * Whatever the API returns, even null, becomes the cache that contactGet checks first.
	 */
	public Contact contactUpdate(String userName, String address, String phone)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException, JsonFormaterException {
		contact = ZhiyueApi.getInstance().contactUpdate(userName, address,
				phone);
		return contact;
	}

	/**
	 * Every exception is swallowed, including a NullPointerException from getUser() when no user
	 * is stored; the local shop changes only after the API call succeeds.
	 */
	public void updateUserShop(final int shop) {
		try {
			ZhiyueApi.getInstance().updateUserShop(shop);
			getUser().setShop(shop);
		} catch (final Exception e) {
			// Nothing to do.
		}
	}

	/**
	 * Same pattern as updateUserShop: the local score is set only if the server call returned
	 * without throwing.
	 */
	public void updateUserScore(final VoScore score) {
		try {
			ZhiyueApi.getInstance().updateUserScore(score);
			getUser().setScore(score);
		} catch (final Exception e) {
			// Nothing to do.
		}
	}

	public String getWeiXinToken() {
		return weiXinToken;
	}

	public void setWeiXinToken(String weiXinToken) {
		this.weiXinToken = weiXinToken;
	}

	/**
	 * 签到
	 *
	 * @return
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public VoUserSign userSign() throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().userSign();
	}

	public ActionMessage userSignRemind(String open)
			throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().userSignRemind(open);
	}

	public List<UserSignLog> getUserSignLogs(String uid)
			throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().getUserSignLogs(uid);
	}

	/**
	 * 获取积分
	 *
	 * @return
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public VoScore getUserSorce() throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().getUserSorce();
	}

	/**
	 * 获取签到记录
	 *
	 * @return
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public Map<String, String> getUserSignLog(String ym)
			throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().getUserSignLog(ym);
	}

	/**
	 * 补签
	 *
	 * @return
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public VoUserSign userSupplementSign(boolean isRemind, String date,
			String uid) throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().userSupplementSign(isRemind, date, uid);
	}

	/**
	 * 签到信息
	 *
	 * @return
	 * @throws DataParserException
	 * @throws HttpException
	 */
	public VoUserSign userSignInfo() throws DataParserException, HttpException {
		return ZhiyueApi.getInstance().userSignInfo();
	}

	/**
	 * Order matters: app key and salt are renewed before the push id is sent. Returns true or
	 * throws; it never returns false.
	 */
	public boolean handleTokenChanged() throws HttpException,
			DataParserException {
		getTokenInShop();
		postPushCid();
		return true;
	}

	/**
	 * Returns the raw TokenMeta in all cases, so a caller can still inspect a non-zero code.
	 */
	public TokenMeta getTokenInShop() throws HttpException, DataParserException {
		TokenMeta tokenMeta = ZhiyueApi.getInstance().getTokenInShop();
		// New credentials are saved only when code is 0 and both app_key and salt are non-blank;
		// otherwise the old pair stays in use.
		if (tokenMeta != null && tokenMeta.getCode() == 0
				&& tokenMeta.getData() != null
				&& StringUtils.isNotBlank(tokenMeta.getData().getApp_key())
				&& StringUtils.isNotBlank(tokenMeta.getData().getSalt())) {
			// 保存 app_key 和 salt
			ZhiyueApi.getInstance().setNewAppKey(tokenMeta.getData().getApp_key());
			ZhiyueApi.getInstance().setNewSalt(tokenMeta.getData().getSalt());
		}
		return tokenMeta;
	}

	public void postPushCid() throws HttpException, DataParserException {
		//推送token上传
		ZhiyueApplication application=ZhiyueApplication.getApplication();
		AppParams appParams=application.getAppParams();
		// Empty defaults mean a null AppParams fails both vendor tests below and falls through to
		// the generic branch.
		String miPushAppId="";
		String miPushAppKey="";
		String huaweiPushAppId="";
		if(appParams!=null){
			miPushAppId=appParams.getMiPushAppId();
			miPushAppKey=appParams.getMiPushAppKey();
			huaweiPushAppId=appParams.getHWPushAppId();
		}

		// At most one branch runs. A device where isXiaoMi is true but miPushAppKey is blank goes
		// on to the isHuaWei test and then to the generic branch.
		if (PhoneUtils.isXiaoMi() && StringUtils.isNotBlank(miPushAppId)
				&& StringUtils.isNotBlank(miPushAppKey)) {
			String xiaoMiToken=application.getBaseUserSettings().getLastXiaoMiCid();
			if(StringUtils.isNotBlank(xiaoMiToken)){
				ZhiyueApi.getInstance().commitToken(xiaoMiToken,PushMsgManager.PUSH_TYPE_XIAOMI);
			}
		}else if (PhoneUtils.isHuaWei()
				&& StringUtils.isNotBlank(huaweiPushAppId)) {
			String huaWeiToken=application.getBaseUserSettings().getLastHuaWeiCid();
			if(StringUtils.isNotBlank(huaWeiToken)){
				ZhiyueApi.getInstance().commitToken(huaWeiToken,PushMsgManager.PUSH_TYPE_HUAWEI);
			}
		}else{
			// Outside the two vendor branches, up to three ids are sent, one per push type; for
			// example, a blank baidu id with getui and umeng set gives two commitToken calls.
			String getuiToken=application.getBaseUserSettings().getLastCid();
			String baiduToken=application.getBaseUserSettings().getLastBaiduCid();
			String umengToken=application.getBaseUserSettings().getLastUmengToken();
			// Each non-blank token is sent with its own push type. HashMap gives no fixed iteration
			// order, so the order of these commits can vary.
			HashMap<String, String> tokenMap=new HashMap<String, String>();
			tokenMap.put(PushMsgManager.PUSH_TYPE_GETUI, getuiToken);
			tokenMap.put(PushMsgManager.PUSH_TYPE_BAIDU, baiduToken);
			tokenMap.put(PushMsgManager.PUSH_TYPE_UMENG, umengToken);
			for(Map.Entry<String, String> entry:tokenMap.entrySet()){
				String type=entry.getKey();
				String tokenValue=entry.getValue();
				// A failing commitToken throws out of the loop, so ids still waiting in the map
				// are not sent.
				if(StringUtils.isNotBlank(tokenValue)){
					Log.p("UserManager","is do commit "+type+" token");
					ZhiyueApi.getInstance().commitToken(tokenValue,type);
				}
			}
		}
	}

	/**
	 * Direct pass-through; no result is cached here.
	 */
	public WalletMeta myWallet() throws HttpException, DataParserException{
		return ZhiyueApi.getInstance().myWallet();
	}
}
