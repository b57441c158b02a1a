/*
 * Stores and reads cached strings in one private preferences file, "cacheData", addressed through
 * Key, whose value strings are the stored key names. Every write uses commit, so it runs
 * synchronously and returns whether it was saved. The list load-more mode is kept as the LoadMore
 * constant's name under its own key.
 */
package com.lorvilio.jxtp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvalin.aic.view.XListView.LoadMore;

public class SharedPreferencesUtil {

    private SharedPreferences mSp;
    private Context mContext;

    private final String fileName = "cacheData";

    public SharedPreferencesUtil(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean cacheData(Key key, String data) {
        return mSp.edit().putString(key.getValue(), data).commit();
    }

    public boolean removeCacheData(Key key) {
        return mSp.edit().remove(key.getValue()).commit();
    }

    public boolean clearCacheData() {
        // Removes every entry in the file, including the load-more mode and all other Key entries.
        return mSp.edit().clear().commit();
    }

    public String getCacheData(Key key) {
        // Returns null when nothing is stored under the key.
        return mSp.getString(key.getValue(), null);
    }

    public LoadMore getLoadMore() {
        String data = mSp.getString(Key.List_Load_More_Type.getValue(), null);
        // Only a stored "MANUAL" selects manual mode; a missing or any other value falls back to
        // AUTOMATIC.
        if (LoadMore.MANUAL.name().equals(data)) {
            return LoadMore.MANUAL;
        }
        return LoadMore.AUTOMATIC;
    }

    public boolean setLoadMore(LoadMore loadMore) {
        return mSp.edit().putString(Key.List_Load_More_Type.getValue(), loadMore.name()).commit();
    }

    /**
     * Entries are found by the value string, not the constant name, so changing a value string
     * leaves data saved under the old one unread.
     */
    public enum Key {
        //是否显示引导页
        Guide_IS_Showed("guid_v1.0"),
        //最后一次登录的账号
        Last_login_accunt("LastLoginAccount"),
        //当前登录的用户
        Current_Login_user("CurrentLoginUser"),
        //推送消息开关按钮
        Push_Msg_toggle("pushMsgToggle"),
        //首页主页面广告缓存
        Home_Adv("homeAdvCache"),
        //弹窗广告缓存
        Window_Adv("WindowAdvCache"),
        //首页第一个界面上的商品数据
        Home_Goods_Type("homeGoodsTypeCache"),
        //首页第二个界面上的商家数据
        Home_Shop_List("homeShopListCache"),
        //首页第二个界面上的商品数据
        Home_Goods_List("homeGoodsListCache"),
        //App 缓存加载图片
        App_Loading_Img("appLoadingImg"),
        //当前位置信息
        Location_Data("locationData"),
        //列表加载更多的类型
        List_Load_More_Type("listDoadMoreType");


        Key(String value) {
            this.value = value;
        }

        private final String value;

        public String getValue() {
            return value;
        }
    }
}
