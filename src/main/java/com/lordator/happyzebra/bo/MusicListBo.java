/*
 * Sends the requests for music libraries, music lists and a user's favorites. Each method builds a
 * GsonRequestBuilder for an AppConfig URL and an entity class, attaches it to the given fragment,
 * wires the success and error listeners, adds parameters, then builds and sends. Replies arrive
 * only through those listeners, since nothing is returned.
 */
package com.lordator.happyzebra.bo;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.CacheMusicEntity;
import com.lordator.happyzebra.entity.CollectionEntity;
import com.lordator.happyzebra.entity.MusicLibraryEntity;
import com.lordator.happyzebra.volley.CacheWithRefreshPolicy;
import com.lordator.happyzebra.volley.ResultCachePolicy;

public class MusicListBo {

	private static final String TAG = "TablatureListBo";

	/**
	 * Uses CacheWithRefreshPolicy and adds flag and filter unconditionally, so a null or empty
	 * filter is still passed to addParam. A flag of 3 is sent as "3".
	 */
	public void getMusicLibraries(Fragment fragment, Response.Listener<MusicLibraryEntity> listener, Response.ErrorListener errListener, int flag, String filter) {
		GsonRequestBuilder.create(AppConfig.GETMUSICLIBRARY, MusicLibraryEntity.class)
			.attach(fragment)
			.cache(new CacheWithRefreshPolicy<MusicLibraryEntity>())
			.response(listener)
			.error(errListener)
			.addParam("flag", String.valueOf(flag))
			.addParam("filter", filter)
			.build()
			.send();
	}

	/**
	 * The only request here that sets GET explicitly, and it sets no cache policy.
	 */
	public void getMusicList(Fragment fragment, Response.Listener<CacheMusicEntity> listener, Response.ErrorListener errListener, String libraryid) {
		GsonRequestBuilder<CacheMusicEntity> requestBuilder = GsonRequestBuilder.create(AppConfig.GETMUSICLIST, CacheMusicEntity.class)
			.method(Request.Method.GET)
			.attach(fragment)
			.response(listener)
			.error(errListener);

		// TextUtils.isEmpty is true for both null and "", so in either case libraryid is left off
		// entirely rather than sent blank.
		if(!TextUtils.isEmpty(libraryid)){
			requestBuilder.addParam("libraryid", libraryid);
		}
		requestBuilder.build()
			.send();
	}

	/**
	 * Each of phone, userid and filter is added only when non-empty; for example, phone "", userid
	 * "42" and filter null send just userid=42.
	 */
	public void getCollectionList(Fragment fragment, Response.Listener<CollectionEntity> listener, Response.ErrorListener errListener, String phone, String filter, String userid) {
		GsonRequestBuilder<CollectionEntity> requestBuilder = GsonRequestBuilder.create(AppConfig.GETFAVOR, CollectionEntity.class)
			.attach(fragment)
			.cache(new ResultCachePolicy<CollectionEntity>())
			.response(listener)
			.error(errListener);

		if(!TextUtils.isEmpty(phone)){
			requestBuilder.addParam("phone", phone);
		}
		if(!TextUtils.isEmpty(userid)){
			requestBuilder.addParam("userid", userid);
		}
		if(!TextUtils.isEmpty(filter)){
			requestBuilder.addParam("filter", filter);
		}

		requestBuilder.build()
			.send();
	}

	/**
	 * Follows the same pattern as getCollectionList, with musicid in place of filter. A call with
	 * all three values empty sends the request with no parameters.
	 */
	public void delCollection(Fragment fragment, Response.Listener<CollectionEntity> listener, Response.ErrorListener errListener, String phone, String musicid, String userid) {
		GsonRequestBuilder<CollectionEntity> requestBuilder = GsonRequestBuilder.create(AppConfig.DELETEFAVOR, CollectionEntity.class)
			.attach(fragment)
			.cache(new ResultCachePolicy<CollectionEntity>())
			.response(listener)
			.error(errListener);

		if(!TextUtils.isEmpty(phone)){
			requestBuilder.addParam("phone", phone);
		}
		if(!TextUtils.isEmpty(userid)){
			requestBuilder.addParam("userid", userid);
		}
		if(!TextUtils.isEmpty(musicid)){
			requestBuilder.addParam("musicid", musicid);
		}

		requestBuilder.build()
			.send();
	}

	/**
	 * Unlike delCollection, this takes no phone, so only userid and musicid can be sent, each
	 * skipped when empty.
	 */
	public void addCollection(Fragment fragment, Response.Listener<CollectionEntity> listener, Response.ErrorListener errListener, String musicid, String userid) {
		GsonRequestBuilder<CollectionEntity> requestBuilder = GsonRequestBuilder.create(AppConfig.ADDFAVOR, CollectionEntity.class)
			.attach(fragment)
			.cache(new ResultCachePolicy<CollectionEntity>())
			.response(listener)
			.error(errListener);

		if(!TextUtils.isEmpty(userid)){
			requestBuilder.addParam("userid", userid);
		}
		if(!TextUtils.isEmpty(musicid)){
			requestBuilder.addParam("musicid", musicid);
		}

		requestBuilder.build()
			.send();
	}
}
