package com.elrevan.paysdk.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 发起支付的时候，初始化的支持的支付类型的接口，根据设置的类型，优先级判断，初始化不同的view，实现对应的页面显示，获取选择后的支付类型
 */
public abstract class BaseController {
	/**
	 * 显示，初始化数据
	 * @param context 上下文
	 * @param rootView 放置view的ViewGroup容器
	 */
	public abstract void initView(Context context, ViewGroup rootView);

	/**
	 * 用于获取页面选中的信息，或者是相对应的值，用于获取后台具体的渠道信息等
	 * @return 选择的信息
	 */
	public abstract String getSelectedValue();

}
