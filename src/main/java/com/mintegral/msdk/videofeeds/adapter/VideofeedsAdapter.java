/*
 * Loads video-feed ads for one unit id and builds the view that shows them. load2 either reports
 * success at once from campaigns already cached for the unit and ad source, or starts a worker
 * thread that gathers ttc ids and exclude ids. A 90-second TimeoutTask on the main-looper handler
 * races that worker, and whichever wins under the adapter's monitor posts the message that runs
 * requestAd. requestAd's callback filters the returned campaigns, advances the per-unit offset,
 * caches the campaigns on another thread and starts video downloads. Load results reach the
 * listener only through handler messages, and isReady and show read the download state that
 * loading fills.
 */
package com.mintegral.msdk.videofeeds.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mintegral.msdk.b.b;
import com.mintegral.msdk.base.b.i;
import com.mintegral.msdk.base.controller.a;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.CampaignUnit;
import com.mintegral.msdk.base.entity.e;
import com.mintegral.msdk.base.utils.CommonMD5;
import com.mintegral.msdk.base.utils.h;
import com.mintegral.msdk.base.utils.l;
import com.mintegral.msdk.base.utils.o;
import com.mintegral.msdk.base.utils.t;
import com.mintegral.msdk.videocommon.download.c;
import com.mintegral.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class VideofeedsAdapter {
    /**
     * Keys under which show stores the download task, the show listener and the unit setting into
     * devMap before handing the map to the view.
     */
    public static String unitSettingKey = "unitSetting";
    public static String showVfInnerListenerKey = "showVfInnerListener";
    public static String campaignTaskKey = "campaignTask";
    Context context;
    String unitId;
    /**
     * Set through setLoadListener; while it is null, the handler drops both load-success and
     * load-failure messages.
     */
    private com.mintegral.msdk.videofeeds.c.b loadListener;
    private Map<String, Object> devMap;
    private com.mintegral.msdk.videofeeds.c.d showListener;
    /**
     * Posted by load2 with a 90-second delay; GetTtcTask removes it from the handler when the ids
     * arrive first.
     */
    private TimeoutTask timeoutTask;
    /**
     * These two flags are read and written only inside synchronized (VideofeedsAdapter.this) by
     * GetTtcTask and TimeoutTask, and each side checks the other's flag, so only the first to
     * finish posts a message. load2 resets both to false before each race.
     */
    private boolean ttcExcIdsSuccess = false;
    private boolean ttcExcIdsTimeout = false;
    /**
     * Written by GetTtcTask on its worker thread and read by requestAd; they keep their earlier
     * values, or stay null, when the worker has not written them yet.
     */
    private String ttcIds;
    private String excludes;
    /**
     * tnum is copied from reqTnum at the start of each requestAd; filterCampaigns and the offset
     * advance both read it.
     */
    private int tnum;
    private int offset;
    private com.mintegral.msdk.b.d unitSetting;
    private int adSourceId;
    /**
     * When true, requestAd sends req_type 2 instead of 3.
     */
    private boolean isRefresh;
    private int reqTnum;
    // 1: ids fetched, 2: id fetch timed out, 3: load succeeded, 4: load failed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Exceptions thrown from a listener are printed and swallowed here, so one bad
            // callback does not end message handling.
            try {
                switch (msg.what) {
                    // Messages 1 and 2 both run requestAd on the main thread and differ only in
                    // their log text; the request uses whatever ttcIds and excludes hold at that
                    // moment.
                    case 1:
                        h.b("VideofeedsAdapter", "handler id获取成功 开始load mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                        VideofeedsAdapter.this.requestAd();
                        break;
                    case 2:
                        h.b("VideofeedsAdapter", "handler id获取超时  开始load mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                        VideofeedsAdapter.this.requestAd();
                        break;
                    case 3:
                        if (VideofeedsAdapter.this.loadListener != null) {
                            h.b("VideofeedsAdapter", "handler 数据load成功");
                            VideofeedsAdapter.this.loadListener.a();
                        }
                        break;
                    case 4:
                        if (VideofeedsAdapter.this.loadListener != null) {
                            h.b("VideofeedsAdapter", "handler 数据load失败");
                            // A failure message whose obj is not a String never reaches the
                            // listener; notifyLoadFailed always puts a String there.
                            if (msg.obj != null && msg.obj instanceof String) {
                                String message = (String) msg.obj;
                                VideofeedsAdapter.this.loadListener.a(message);
                            }
                        }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Keeps the context, unit id and caller's devMap, then looks up the unit setting by app id and
     * unit id. When that lookup returns null, com.mintegral.msdk.b.d.c(unitId) supplies one, so
     * later null checks on unitSetting fail only if that call also returns null.
     */
    public VideofeedsAdapter(Context context, String unitId, Map<String, Object> devMap) {
        this.context = context;
        // When a.d().i() returns null and a context was given, the application context, not the
        // given one, is passed to a.d().a.
        if (a.d().i() == null && this.context != null) {
            a.d().a(this.context.getApplicationContext());
        }

        this.unitId = unitId;
        this.devMap = devMap;
        String appId = a.d().k();
        b.a();
        this.unitSetting = b.c(appId, unitId);
        if (this.unitSetting == null) {
            h.b("VideofeedsAdapter", "获取默认的unitsetting");
            this.unitSetting = com.mintegral.msdk.b.d.c(this.unitId);
        }

    }

    /**
     * Registers campaigns that the campaign cache holds for this unit (second argument 1) with the
     * download manager first, so that its b(unitId) answer also covers campaigns cached earlier.
     * Returns false when the unit id check fails, the manager instance is null, or anything
     * throws.
     */
    public final boolean isReady() {
        boolean videoReady = false;

        try {
            h.b("VideofeedsAdapter", "进来 isReady");
            c instance = c.getInstance();
            if (t.b(this.unitId) && instance != null) {
                List<CampaignEx> cache = com.mintegral.msdk.videocommon.a.a.a().a(this.unitId, 1);
                if (cache != null && cache.size() > 0) {
                    instance.createUnitCache(this.context, this.unitId, cache, 2, null);
                }

                videoReady = instance.b(this.unitId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            h.d("VideofeedsAdapter", "isReady 出错");
        }

        h.b("VideofeedsAdapter", "结果 isReady：" + videoReady);
        return videoReady;
    }

    /**
     * Returns null on every failure path, each after reporting its reason to the listener; a view
     * comes back only when context, unit id, devMap and a download task for the unit are all
     * present. The listener is stored in the field before any check, so it also receives the error
     * text from the catch block.
     */
    public final VideoFeedsAdView show(com.mintegral.msdk.videofeeds.c.d showVfInnerListener) {
        VideoFeedsAdView vfAdView = null;

        try {
            h.b("VideofeedsAdapter", "show 进来");
            this.showListener = showVfInnerListener;
            if (this.context == null) {
                if (this.showListener != null) {
                    this.showListener.a("context is null");
                }

                h.b("VideofeedsAdapter", "show context null");
            } else {
                if (!t.a(this.unitId)) {
                    if (this.devMap == null) {
                        if (this.showListener != null) {
                            this.showListener.a("devmap is null");
                        }
                    } else {
                        com.mintegral.msdk.videocommon.download.a task = c.getInstance().a(this.unitId);
                        if (task == null) {
                            if (this.showListener != null) {
                                this.showListener.a("campaingDownTask is null");
                            }
                        } else {
                            h.b("VideofeedsAdapter", "show isReady true 开始组装adView");
                            VideoFeedsAdView adView = new VideoFeedsAdView(this.context);
                            // devMap is the caller's own map and is changed in place; a second
                            // show overwrites these three keys with the current values.
                            this.devMap.put(campaignTaskKey, task);
                            this.devMap.put(showVfInnerListenerKey, this.showListener);
                            this.devMap.put(unitSettingKey, this.unitSetting);
                            adView.setDatas(this.devMap);
                            vfAdView = adView;
                        }
                    }
                } else {
                    if (this.showListener != null) {
                        this.showListener.a("unitid is null");
                    }

                    h.b("VideofeedsAdapter", "show unitid null");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (this.showListener != null) {
                this.showListener.a("can't show because unknow error");
            }
        }

        return vfAdView;
    }

    /**
     * Stores ad source, refresh flag and requested count in fields, because requestAd may run
     * later from a handler message instead of from this call. Every failure here goes through
     * notifyLoadFailed, so the listener hears about it on the main thread after load2 returns.
     */
    public final void load2(int adSourceId, int tNum, boolean isRefresh) {
        this.adSourceId = adSourceId;
        this.isRefresh = isRefresh;
        this.reqTnum = tNum;
        if (this.context == null) {
            this.notifyLoadFailed("context is null");
        } else if (t.a(this.unitId)) {
            this.notifyLoadFailed("unitid is null");
        } else if (this.unitSetting == null) {
            this.notifyLoadFailed("unitSetting is null please call load");
        } else {
            int apiNum = this.unitSetting.o();
            // A unitSetting.o() value of -1 or 0 ends the load with a failure; any other value
            // continues, including -2, which requestAd turns into tnum.
            if (apiNum != -1 && apiNum != 0) {
                try {
                    // This map is static in videofeeds.b.a, so clearing it affects every adapter
                    // instance, not only this unit.
                    if (com.mintegral.msdk.videofeeds.b.a.e != null) {
                        Map<String, Long> expiredMap = com.mintegral.msdk.videofeeds.b.a.e;
                        if (expiredMap != null && expiredMap.size() > 0) {
                            expiredMap.clear();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                h.b("VideofeedsAdapter", "load 开始清除过期数据");
                if (com.mintegral.msdk.videocommon.a.a.a() != null) {
                    b.a();
                    // Falls back to b.b() when no setting exists for the app id. The az() value is
                    // multiplied by 1000 before use: for example az() of 3600 gives 3600000 passed
                    // with the unit id.
                    com.mintegral.msdk.b.a defaultUnitSetting = b.b(a.d().k());
                    if (defaultUnitSetting == null) {
                        b.a();
                        defaultUnitSetting = b.b();
                    }

                    long abts = defaultUnitSetting.az() * 1000L;
                    com.mintegral.msdk.videocommon.a.a.a().a(abts, this.unitId);
                }

                // Cache hit: success is posted at once and downloads are started for the cached
                // list, with no network request. The listener still hears of it only after load2
                // returns, because the success is a queued message.
                List cacheList = this.getCacheCampaigns();
                if (cacheList != null && cacheList.size() > 0) {
                    h.b("VideofeedsAdapter", "load 本地已有缓存数量：" + cacheList.size());
                    this.notifyLoadSuccess();
                    this.downloadVideos(cacheList);
                } else {
                    // Resetting both flags before starting the worker keeps a previous load's
                    // outcome from deciding this race.
                    this.ttcExcIdsSuccess = false;
                    this.ttcExcIdsTimeout = false;
                    GetTtcTask ttcTask = new GetTtcTask();
                    (new Thread(ttcTask)).start();
                    if (this.handler != null) {
                        this.timeoutTask = new TimeoutTask();
                        // The delay is 90000 ms, that is 90 seconds, before TimeoutTask runs on
                        // the main looper.
                        this.handler.postDelayed(this.timeoutTask, 90000L);
                    } else {
                        h.b("VideofeedsAdapter", "handler 为空 直接load");
                        this.requestAd();
                    }
                }

            } else {
                h.b("VideofeedsAdapter", "aqn为-1和0 不请求 直接返回失败 apiRepNum：" + apiNum);
                this.notifyLoadFailed("controller don\'t request ad");
            }
        }
    }

    /**
     * Runs from handler messages 1 and 2 or straight from load2, and repeats load2's guards
     * because it is public and can be called on its own. ad_num comes from unitSetting.o(), with
     * -2 meaning use tnum: for reqTnum 5 and o() of -2, ad_num is 5; for o() of 3, ad_num is 3
     * while tnum stays 5.
     */
    public final void requestAd() {
        try {
            if (this.context == null) {
                this.notifyLoadFailed("context is null");
            } else if (t.a(this.unitId)) {
                this.notifyLoadFailed("unitid is null");
            } else if (this.unitSetting == null) {
                this.notifyLoadFailed("unitSetting is null please call load");
            } else {
                h.b("VideofeedsAdapter", "load 开始准备请求参数");
                String appID = a.d().k();
                String appkey = a.d().k();
                String appSecret = a.d().l();
                // The sign parameter is the MD5 of the a.d().k() string followed by the a.d().l()
                // string.
                String sign2 = CommonMD5.getMD5(appkey + appSecret);
                int req_type = 3;
                if (this.isRefresh) {
                    req_type = 2;
                }

                this.tnum = this.reqTnum;
                int ad_num = this.unitSetting.o();
                if (ad_num == -2) {
                    ad_num = this.tnum;
                }

                String mExcludes = this.excludes;
                String mTtcIds = this.ttcIds;
                String displayListStr = getDisplayCids();
                String installAppIdList = getInstallIds();
                // Kept in the field, not only sent, because the success callback advances this
                // same value by tnum.
                this.offset = getCurrentOffset();
                String sessionId = getSessionId();
                int adSourceId = this.adSourceId;
                com.mintegral.msdk.base.common.net.l requestParams = new com.mintegral.msdk.base.common.net.l();
                o.a(requestParams, "app_id", appID);
                o.a(requestParams, "unit_id", this.unitId);
                o.a(requestParams, "sign", sign2);
                o.a(requestParams, "req_type", String.valueOf(req_type));
                o.a(requestParams, "ad_num", String.valueOf(ad_num));
                o.a(requestParams, "tnum", "" + this.tnum);
                o.a(requestParams, "only_impression", "1");
                o.a(requestParams, "ping_mode", "1");
                o.a(requestParams, "ttc_ids", mTtcIds);
                o.a(requestParams, "display_cids", displayListStr);
                o.a(requestParams, "exclude_ids", mExcludes);
                o.a(requestParams, "install_ids", installAppIdList);
                o.a(requestParams, "ad_source_id", String.valueOf(adSourceId));
                o.a(requestParams, "session_id", sessionId);
                o.a(requestParams, "ad_type", "95");
                o.a(requestParams, "offset", "" + this.offset);
                com.mintegral.msdk.videofeeds.d.a loadDataMgr = new com.mintegral.msdk.videofeeds.d.a(this.context);
                // The callback reads and writes adapter fields, so overlapping requests on one
                // adapter share offset and tnum.
                loadDataMgr.a(com.mintegral.msdk.base.common.a.h, requestParams, new com.mintegral.msdk.videofeeds.d.b() {
                    @Override
                    public final void a(CampaignUnit campaignUnit) {
                        try {
                            h.b("VideofeedsAdapter", "onLoadCompaginSuccess 数据刚请求回来");
                            l.a(campaignUnit.getAds());
                            // Success or failure is decided by the filtered count, not the raw
                            // count: four returned ads with no video URL give "no ads available".
                            List filterList = VideofeedsAdapter.this.filterCampaigns(campaignUnit);
                            if (filterList.size() > 0) {
                                h.b("VideofeedsAdapter", "onload load成功 size:" + filterList.size());
                                VideofeedsAdapter.this.notifyLoadSuccess();
                            } else {
                                h.b("VideofeedsAdapter", "onload load失败 返回的compaign 没有带视频素材");
                                VideofeedsAdapter.this.notifyLoadFailed("no ads available");
                            }

                            // A session id that passes t.b is kept in the static videofeeds.b.a.a,
                            // which getSessionId sends with the next request from any adapter.
                            if (campaignUnit != null) {
                                String sessionID = campaignUnit.getSessionId();
                                if (t.b(sessionID)) {
                                    h.b("VideofeedsAdapter", "onload sessionId:" + sessionID);
                                    com.mintegral.msdk.videofeeds.b.a.a = sessionID;
                                }
                            }

                            try {
                                h.b("VideofeedsAdapter", "onload offset相加前 " + VideofeedsAdapter.this.offset + " mTnum:" + VideofeedsAdapter.this.tnum);
                                // The offset wraps to 0 once it passes the maximum: with offset 0,
                                // tnum 5 and maximum 12, the stored offsets run 5, 10, then 15 >
                                // 12 gives 0. With no maximum stored for the unit, getMaxOffset
                                // gives 1, so 0 + 5 > 1 and the offset stays 0.
                                VideofeedsAdapter.this.offset = VideofeedsAdapter.this.offset + VideofeedsAdapter.this.tnum;
                                int maxOffset = VideofeedsAdapter.this.getMaxOffset();
                                if (VideofeedsAdapter.this.offset > maxOffset) {
                                    h.b("VideofeedsAdapter", "onload 重置offset为0 :" + maxOffset);
                                    VideofeedsAdapter.this.offset = 0;
                                }

                                h.b("VideofeedsAdapter", "onload 算出 下次的offset是:" + VideofeedsAdapter.this.offset);
                                if (t.b(VideofeedsAdapter.this.unitId)) {
                                    com.mintegral.msdk.videofeeds.b.a.a(VideofeedsAdapter.this.unitId, VideofeedsAdapter.this.offset);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // CacheThread copies the filtered list and does its work off this
                            // thread; downloads start here right away without waiting for it.
                            new Thread(VideofeedsAdapter.this.new CacheThread(filterList, campaignUnit)).start();
                            VideofeedsAdapter.this.downloadVideos(filterList);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            h.b("VideofeedsAdapter", "onLoadCompaginSuccess 数据刚请求失败");
                            VideofeedsAdapter.this.notifyLoadFailed("can't show because unknow error");
                            VideofeedsAdapter.this.resetOffset();
                        }

                    }

                    @Override
                    public final void a(int errorCode, String message) {
                        h.d("VideofeedsAdapter", message);
                        h.b("VideofeedsAdapter", "onLoadCompaginFailed load失败 errorCode:" + errorCode + " msg:" + message);
                        VideofeedsAdapter.this.notifyLoadFailed(message);
                        VideofeedsAdapter.this.resetOffset();
                    }
                });
            }
        } catch (Exception ex) {
            // Errors while building the request are reported like network failures, including the
            // offset reset.
            ex.printStackTrace();
            this.notifyLoadFailed("can't show because unknow error");
            this.resetOffset();
        }

    }

    /**
     * Posts message 3, which the handler turns into loadListener.a() on the main thread.
     */
    private void notifyLoadSuccess() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(3);
        }

    }

    /**
     * The failure text travels in msg.obj, which the handler hands to loadListener.a(String).
     */
    private void notifyLoadFailed(String message) {
        try {
            if (this.handler != null) {
                Message ms = Message.obtain();
                ms.obj = message;
                ms.what = 4;
                this.handler.sendMessage(ms);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns a string made by l.a from a JSON array of campaign ids read from the database, but
     * only when the app's setting has aE() equal to 1. Returns the empty string when that setting
     * is missing, aE() is any other value, no ids come back, or anything throws.
     */
    private static String getExcludes() {
        String excludeStr = "";

        try {
            b.a();
            com.mintegral.msdk.b.a commonSetting = b.b(a.d().k());
            JSONArray exIds = new JSONArray();
            if (commonSetting != null && commonSetting.aE() == 1) {
                h.b("VideofeedsAdapter", "excludes cfc:" + commonSetting.aE());
                com.mintegral.msdk.base.b.l mBigOfferSdkDB = com.mintegral.msdk.base.b.l.a(i.a(a.d().i()));
                long[] campaignIds = mBigOfferSdkDB.c();
                if (campaignIds != null) {
                    for (long id : campaignIds) {
                        h.b("VideofeedsAdapter", "excludes campaignIds:" + campaignIds);
                        exIds.put(id);
                    }
                }
            }

            if (exIds.length() > 0) {
                excludeStr = l.a(exIds);
            }

            h.b("VideofeedsAdapter", "get excludes:" + excludeStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return excludeStr;
    }

    /**
     * Returns null when the cache instance is null or the lookup throws; load2 treats null and an
     * empty list the same way, as a cache miss.
     */
    private List<CampaignEx> getCacheCampaigns() {
        List<CampaignEx> cacheAds = null;

        try {
            if (com.mintegral.msdk.videocommon.a.a.a() != null) {
                cacheAds = com.mintegral.msdk.videocommon.a.a.a().a(this.unitId, this.adSourceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cacheAds;
    }

    public final void setLoadListener(com.mintegral.msdk.videofeeds.c.b loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * The keep limit comes from unitSetting.p(): 0 or -1 give an empty list, -2 means tnum, -3
     * means every returned ad, and any other value is used as it stands. At most tnum ads are
     * examined, from the front: with 10 returned, tnum 6 and p() 3, at most the first 6 are looked
     * at and at most 3 are kept. An empty or null ad list returns an empty list before p() is
     * read.
     */
    private List<CampaignEx> filterCampaigns(CampaignUnit campaignUnit) {
        List<CampaignEx> filterList = new ArrayList();

        try {
            if (campaignUnit != null && campaignUnit.getAds() != null && campaignUnit.getAds().size() > 0) {
                ArrayList allCampaignExList = campaignUnit.getAds();
                h.b("VideofeedsAdapter", "onload 总共返回 的compaign有：" + allCampaignExList.size());
                int apiRepNum = this.unitSetting.p();
                if (apiRepNum == 0 || apiRepNum == -1) {
                    h.b("VideofeedsAdapter", "acn为-1或者0 直接返回 acn:" + apiRepNum);
                    return filterList;
                }

                if (apiRepNum == -2) {
                    h.b("VideofeedsAdapter", "acn为tnum：" + this.tnum);
                    apiRepNum = this.tnum;
                } else if (apiRepNum == -3) {
                    h.b("VideofeedsAdapter", "acn为-3 直接返回 allCampaignExList.size():" + allCampaignExList.size());
                    apiRepNum = allCampaignExList.size();
                }

                for(int i = 0; i < allCampaignExList.size() && i < this.tnum && filterList.size() < apiRepNum; ++i) {
                    CampaignEx campaignEx = (CampaignEx)allCampaignExList.get(i);
                    // A campaign needs a non-null entry whose getVideoUrlEncode() passes t.b and
                    // an offer type other than 99. It is then kept when l.a(context, packageName)
                    // is false, or, when that is true, only if l.a(campaign) is true.
                    if (campaignEx != null && t.b(campaignEx.getVideoUrlEncode()) && campaignEx.getOfferType() != 99) {
                        if (!l.a(this.context, campaignEx.getPackageName())) {
                            filterList.add(campaignEx);
                        } else if (l.a(campaignEx)) {
                            filterList.add(campaignEx);
                        }
                    }
                }

                h.b("VideofeedsAdapter", "onload 返回有以下带有视频素材的compaign：" + filterList.size());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return filterList;
    }

    /**
     * Registers the list with the download manager and then calls load for the unit; a null or
     * empty list, or a null manager instance, starts nothing.
     */
    private void downloadVideos(List<CampaignEx> mFilterList) {
        try {
            h.b("VideofeedsAdapter", "===准备下载");
            if (mFilterList != null && mFilterList.size() > 0) {
                h.b("VideofeedsAdapter", "onload 开始下载视频素材 size:" + mFilterList.size());
                if (c.getInstance() != null) {
                    c.getInstance().createUnitCache(this.context, this.unitId, mFilterList, 2, null);
                    c.getInstance().load(this.unitId);
                }
            } else {
                h.b("VideofeedsAdapter", "onload 不用下载视频素材 size为0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the unit's maximum from the static map in videofeeds.b.a.d; a missing entry or a value
     * of 0 or below gives 1. A null value stored under the key throws on unboxing, and the catch
     * leaves the result at 1.
     */
    private int getMaxOffset() {
        int offset = 1;

        try {
            Map<String, Integer> maxOffsetMap = com.mintegral.msdk.videofeeds.b.a.d;
            if (t.b(this.unitId) && maxOffsetMap != null && maxOffsetMap.containsKey(this.unitId)) {
                offset = maxOffsetMap.get(this.unitId);
            }

            if (offset <= 0) {
                offset = 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return offset;
    }

    /**
     * A stored offset above the current maximum is treated as 0: with 15 stored and a maximum of
     * 12, the request sends offset 0.
     */
    private int getCurrentOffset() {
        int offset = 0;

        try {
            if (t.b(this.unitId)) {
                offset = com.mintegral.msdk.videofeeds.b.a.a(this.unitId);
            }

            if (offset > this.getMaxOffset()) {
                offset = 0;
            }

            h.b("VideofeedsAdapter", "getCurrentOffset:" + offset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return offset;
    }

    /**
     * Sets the unit's stored offset to 0; both failure paths in requestAd call it, so a failed
     * request restarts paging.
     */
    private void resetOffset() {
        try {
            if (t.b(this.unitId)) {
                com.mintegral.msdk.videofeeds.b.a.a(this.unitId, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the session id shared through videofeeds.b.a.a, returning the empty string when that
     * value fails t.b.
     */
    private static String getSessionId() {
        String sessionId = "";

        try {
            if (t.b(com.mintegral.msdk.videofeeds.b.a.a)) {
                sessionId = com.mintegral.msdk.videofeeds.b.a.a;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sessionId;
    }

    /**
     * Uses List.toString, so the parameter looks like "[a, b]" rather than the l.a output the
     * other id lists use; the empty string means no ids for this unit.
     */
    private String getDisplayCids() {
        try {
            if (com.mintegral.msdk.videofeeds.b.a.b != null) {
                Map<String, List<String>> map = com.mintegral.msdk.videofeeds.b.a.b;
                if (t.b(this.unitId) && map.containsKey(this.unitId)) {
                    List<String> list = map.get(this.unitId);
                    if (list != null && list.size() > 0) {
                        return list.toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Turns the static list from a.g() into a JSON array passed through l.a; no ids, or an
     * exception, give the empty string.
     */
    private static String getInstallIds() {
        try {
            JSONArray installAppIds = new JSONArray();
            a.d();
            List<Long> installedApp = a.g();
            if (installedApp != null && installedApp.size() > 0) {
                for (Long installId : installedApp) {
                    installAppIds.put(installId.longValue());
                }
            }

            if (installAppIds.length() > 0) {
                return l.a(installAppIds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Does nothing when the cache instance is null.
     */
    private static void saveCampaigns(String unitId, List<CampaignEx> campaigns) {
        if (com.mintegral.msdk.videocommon.a.a.a() != null) {
            com.mintegral.msdk.videocommon.a.a.a().a(unitId, campaigns);
        }
    }

    /**
     * For each non-null campaign: when l.a(context, packageName) is true, a new e(id, packageName)
     * is added to a.c() and the change is flagged. Otherwise, when bigOfferSdkDB.a(id) is false, a
     * new record with the campaign's fca, fcb and the current time is stored. a.d().f() runs once
     * after the loop and only if at least one campaign was added to a.c().
     */
    private void updateInstalledCampaigns(List<CampaignEx> campaigns) {
        h.b("VideofeedsAdapter", "onload 开始 更新本机已安装广告列表");
        if (this.context != null && campaigns != null && campaigns.size() != 0) {
            com.mintegral.msdk.base.b.l bigOfferSdkDB = com.mintegral.msdk.base.b.l.a(i.a(this.context));
            boolean installListChanged = false;
            for (int index = 0; index < campaigns.size(); index++) {
                CampaignEx campaignEx = campaigns.get(index);
                if (campaignEx != null) {
                    if (l.a(this.context, campaignEx.getPackageName())) {
                        if (a.c() != null) {
                            e installedCampaign = new e(campaignEx.getId(), campaignEx.getPackageName());
                            a.c().add(installedCampaign);
                            installListChanged = true;
                        }
                    } else if (bigOfferSdkDB != null && !bigOfferSdkDB.a(campaignEx.getId())) {
                        com.mintegral.msdk.base.entity.d frequence = new com.mintegral.msdk.base.entity.d();
                        frequence.a(campaignEx.getId());
                        frequence.a(campaignEx.getFca());
                        frequence.b(campaignEx.getFcb());
                        frequence.g();
                        frequence.e();
                        frequence.a(System.currentTimeMillis());
                        bigOfferSdkDB.a(frequence);
                    }
                }
            }

            if (installListChanged) {
                h.b("VideofeedsAdapter", "更新安装列表");
                a.d().f();
            }
        } else {
            h.b("VideofeedsAdapter", "onload 列表为空 不做更新本机已安装广告列表");
        }
    }

    /**
     * Copies the list when built, so later changes to the caller's list do not reach it. run
     * updates the installed list first and saves the campaigns only when the copy is non-empty and
     * the campaign unit is not null.
     */
    private class CacheThread implements Runnable {
        List<CampaignEx> cacheList = new ArrayList();
        CampaignUnit lastLoadCampaignUnit;

        CacheThread(List<CampaignEx> campaignExList, CampaignUnit campaignUnit) {
            this.cacheList.addAll(campaignExList);
            this.lastLoadCampaignUnit = campaignUnit;
        }

        @Override
        public final void run() {
            try {
                VideofeedsAdapter.this.updateInstalledCampaigns(this.cacheList);
                if (this.cacheList != null && this.cacheList.size() > 0) {
                    if (this.lastLoadCampaignUnit != null) {
                        h.b("VideofeedsAdapter", "开始缓存");
                        saveCampaigns(VideofeedsAdapter.this.unitId, this.cacheList);
                    }
                } else {
                    h.b("VideofeedsAdapter", "带有缓存的campaign数量是0");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs on its own thread, started by load2. It reads the unit's ttc ids through the
     * shared-preferences store and the exclude ids, writing both fields before it checks the race.
     */
    public final class GetTtcTask implements Runnable {
        @Override
        public final void run() {
            try {
                h.b("VideofeedsAdapter", "=====getTtcRunnable 开始获取 mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                i mSharedPreferencesUtils;
                com.mintegral.msdk.base.b.d mBigOfferSdkCache;
                if (VideofeedsAdapter.this.context != null) {
                    mSharedPreferencesUtils = i.a(VideofeedsAdapter.this.context);
                    if (mSharedPreferencesUtils != null) {
                        mBigOfferSdkCache = com.mintegral.msdk.base.b.d.a(mSharedPreferencesUtils);
                        mBigOfferSdkCache.c();
                        VideofeedsAdapter.this.ttcIds = mBigOfferSdkCache.a(VideofeedsAdapter.this.unitId);
                    }
                }

                VideofeedsAdapter.this.excludes = VideofeedsAdapter.getExcludes();
                h.b("VideofeedsAdapter", "=====getTtcRunnable 获取完毕 mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                // Holds the same monitor as TimeoutTask, so reading one flag and setting the other
                // cannot interleave. When the timeout already won, the fields are still written
                // but no message is sent, and the request from message 2 used whatever values the
                // fields held when it ran.
                synchronized (VideofeedsAdapter.this) {
                    if (VideofeedsAdapter.this.ttcExcIdsTimeout) {
                        h.b("VideofeedsAdapter", "=====getTtcRunnable 获取ttcid和excludeids超时 mIsGetTtcExcIdsTimeout：" + VideofeedsAdapter.this.ttcExcIdsTimeout + " mIsGetTtcExcIdsSuccess:" + VideofeedsAdapter.this.ttcExcIdsSuccess);
                    } else {
                        h.b("VideofeedsAdapter", "=====getTtcRunnable 获取ttcid和excludeids没有超时 mIsGetTtcExcIdsTimeout:" + VideofeedsAdapter.this.ttcExcIdsTimeout + " mIsGetTtcExcIdsSuccess:" + VideofeedsAdapter.this.ttcExcIdsSuccess);
                        if (VideofeedsAdapter.this.timeoutTask != null) {
                            h.b("VideofeedsAdapter", "=====getTtcRunnable 删除 获取ttcid的超时任务");
                            // Removing the pending timeout keeps it from running later; if it is
                            // already waiting on the monitor, the success flag set below makes it
                            // skip.
                            VideofeedsAdapter.this.handler.removeCallbacks(VideofeedsAdapter.this.timeoutTask);
                        }

                        VideofeedsAdapter.this.ttcExcIdsSuccess = true;
                        h.b("VideofeedsAdapter", "=====getTtcRunnable 给handler发送消息 mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                        if (VideofeedsAdapter.this.handler != null) {
                            VideofeedsAdapter.this.handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs on the main looper 90 seconds after load2 posted it, unless GetTtcTask removed it
     * first. If success is not yet set, it marks the timeout and posts message 2, so requestAd
     * runs with whatever ttcIds and excludes hold, possibly values from an earlier load or null.
     */
    public final class TimeoutTask implements Runnable {
        @Override
        public final void run() {
            try {
                h.b("VideofeedsAdapter", "=====超时task 开始执行 mTtcIds:" + VideofeedsAdapter.this.ttcIds + "  mExcludes:" + VideofeedsAdapter.this.excludes);
                synchronized (VideofeedsAdapter.this) {
                    if (VideofeedsAdapter.this.ttcExcIdsSuccess) {
                        h.b("VideofeedsAdapter", "超时task 已经成功获取ttcid excludeids mIsGetTtcExcIdsTimeout:" + VideofeedsAdapter.this.ttcExcIdsTimeout + " mIsGetTtcExcIdsSuccess:" + VideofeedsAdapter.this.ttcExcIdsSuccess + "超时task不做处理");
                    } else {
                        h.b("VideofeedsAdapter", "获取ttcid excludeids超时 mIsGetTtcExcIdsTimeout:" + VideofeedsAdapter.this.ttcExcIdsTimeout + " mIsGetTtcExcIdsSuccess:" + VideofeedsAdapter.this.ttcExcIdsSuccess);
                        VideofeedsAdapter.this.ttcExcIdsTimeout = true;
                        if (VideofeedsAdapter.this.handler != null) {
                            VideofeedsAdapter.this.handler.sendEmptyMessage(2);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
