package com.lorvilio.jxtp.fragment;

import android.support.v4.app.Fragment;

/**
 * 主页各选项卡 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
